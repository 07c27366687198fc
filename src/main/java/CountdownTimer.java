public class CountdownTimer {
  public CountdownTimer(long durationMs) {
    this.durationMs = durationMs;
    start();
  }

  /**
   * Resets both time marks to now, discarding any paused time.
   */
  public final void start() {
    running = true;
    lastStartMs = System.currentTimeMillis();
    accumulatedMs = lastStartMs;
  }

  public final long remainingMs() {
    long now = System.currentTimeMillis();
    // Counts from the start mark to now, or to the pause mark while paused.
    long remaining = lastStartMs + durationMs - (running ? now : accumulatedMs);
    // Clamped so an expired timer reports 0, never a negative value.
    return remaining > 0 ? remaining : 0;
  }

  public final void pause() {
    if (running) {
      running = false;
      accumulatedMs += System.currentTimeMillis() - lastStartMs;
    }
  }

  /**
   * Called when the timed value changes; does nothing here.
   */
  public void onChange() {}

  public long durationMs;
  private long accumulatedMs;
  private long lastStartMs;
  public boolean running;
}
