/*
 * A positioned sprite that plays its own started copy of an Animation. update advances the
 * animation one step and always returns true. draw offsets the camera origin by the sprite's
 * position and passes the visible rectangle on to the animation.
 */
import javax.microedition.lcdui.Graphics;

public final class ViewSprite extends BaseSprite {
  public ViewSprite(Animation source, int x, int y) {
    super(x, y);
    setAnimation(source);
  }

  private void setAnimation(Animation source) {
    // Each sprite keeps its own copy, so playing it does not step the source animation.
    this.animation = source.copy();
    this.animation.start();
  }

  public final boolean update() {
    Sequence current;
    if (this.timer != null && (current = this.animation.currentFrame()) != null && current.label != null) {
      current.label.length();
    }
    this.animation.update();
    return true;
  }

  public final void draw(Graphics g, int cx, int cy, int visLeft, int visTop, int visW, int visH) {
    this.animation.draw(
        g,
        this.frames,
        cx + this.posX,
        cy + this.posY,
        visLeft,
        visTop,
        visW,
        visH,
        this.animator);
  }

  private CountdownTimer timer;
  public Animation animation;
}
