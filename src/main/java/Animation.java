/*
 * Steps through an array of Sequence frames on a countdown. Each frame's timestamp becomes the
 * timer duration, and update() moves to the next frame once the time left reaches zero. A loop
 * count limits how many wraps happen: -1 repeats forever and 0 stops stepping. The listener hears
 * each wrap through onFrameEnd, and the inherited onChange is signalled only when the timer was
 * already running. Drawing, equality and copying all work on the frame array and the current
 * index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation extends CountdownTimer {
    public final String      name;
    public final Sequence[]  frames;
    public String label;
    private int frameIndex;
    private StateDef[] sprites;
    private int loopCount;
    public Platform   listener;
    /**
     * Starts with a zero duration; when frames exist, the duration becomes the timestamp of the
     * starting frame, so frame must then be a valid index or the array access throws. The name
     * field takes the description argument and label takes the name argument.
     */
    public Animation(final Sequence[] sequences, final String description, final String name, final int numLoops, final int frame, final StateDef[] sprites, final Platform listener) {
        super(0L);
        this.frames = sequences;
        this.name = description;
        this.label = name;
        this.loopCount = numLoops;
        this.frameIndex = frame;
        this.sprites = sprites;
        this.listener = listener;
        if (this.frames.length > 0) {
            this.durationMs = this.frames[frame].timestamp;
        }
    }

    public final void update() {
        // Only a running timer that has fully counted down steps forward, so calling this more
        // often than frames expire changes nothing.
        if (super.running && super.remainingMs() == 0) {
            this.advance();
        }
    }

    public final Sequence currentFrame() {
        return (this.frames.length > 0) ? this.frames[this.frameIndex] : null;
    }

    /**
     * Jumps to a frame and restarts its timer; an index outside 0 to length-1 throws, e.g.
     * setFrame(3) on three frames. The change is signalled only if the timer was running before
     * start() was called.
     */
    public final void setFrame(final int frame) throws IllegalArgumentException {
        if (frame >= 0 && frame < this.frames.length) {
            if (this.frames.length > 0) {
                final boolean flag = !super.running;
                this.frameIndex = frame;
                this.durationMs = this.frames[this.frameIndex].timestamp;
                super.start();
                if (!flag) {
                    super.onChange();
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }
    private void advance() {
        // Example: with three frames and loopCount 2, indices run 0,1,2,0 (count 1, onFrameEnd,
        // onChange), then 1,2,0 (count 0, onFrameEnd, no onChange); after that every expiry
        // returns here without restarting, so the animation rests on frame 0.
        if (this.frames.length > 0 && this.loopCount != 0) {
            // Captured before start() below, so the notification reflects whether the timer was
            // running when the frame expired.
            boolean paused = !super.running;
            if (this.frameIndex < this.frames.length - 1) {
            	this.frameIndex++;
            } else {
            	this.frameIndex = 0;
                if (this.loopCount == -1) {
                    if (this.listener != null) {
                        this.listener.onFrameEnd();
                    }
                } else {
                    --this.loopCount;
                    if (this.listener != null) {
                        this.listener.onFrameEnd();
                    }
                    // last loop finished: skip the change notification
                    if (this.loopCount == 0) {
                        paused = true;
                    }
                }
            }
            this.durationMs = this.frames[this.frameIndex].timestamp;
            super.start();
            if (!paused) {
                super.onChange();
            }
        }
    }
    
    public final int getFrameIndex() {
        // -1 marks an animation without frames.
        return (this.frames.length > 0) ? this.frameIndex : -1;
    }
    public final void draw(final Graphics g, final Image[] images, final int x, final int y, final int ex, final int ey, final int framew, final int frameh, final Animator animator) {
        if (this.frames.length > 0) {
            // The current frame's level and count are added to x and y as offsets, and its label
            // is passed through to the state's draw.
            this.frames[this.frameIndex].getState().draw(g, images, this.frames[this.frameIndex].level + x, this.frames[this.frameIndex].count + y, ex, ey, framew, frameh, this.frames[this.frameIndex].label, animator);
        }
    }
    
    /**
     * Equal only to another Animation whose sprites and frames match element by element through
     * their equals; loop count, index, name, label and listener are not compared.
     */
    public final boolean equals(final Object o) {
        if (o instanceof Animation) {
            final Animation animation = (Animation)o;
            if (this.sprites.length == animation.sprites.length && this.frames.length == animation.frames.length) {
                for (int i = 0; i < this.sprites.length; ++i) {
                    if (!this.sprites[i].equals(animation.sprites[i])) {
                        return false;
                    }
                }
                for (int j = 0; j < this.frames.length; ++j) {
                    if (!this.frames[j].equals(animation.frames[j])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uses Sequence.isSameAs rather than equals and ignores sprites; a null argument throws.
     */
    public final boolean sameFrames(final Animation animation) {
        if (this.frames.length != animation.frames.length) {
            return false;
        }
        for (int i = 0; i < this.frames.length; ++i) {
            if (!this.frames[i].isSameAs(animation.frames[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each Sequence goes through its own copy(), while the same sprites array and listener are
     * handed to the new instance; name, label, remaining loops and current index carry over, and
     * the constructor sets the timer duration from the current frame.
     */
    public final Animation copy() {
        final Sequence[] array = new Sequence[this.frames.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = this.frames[i].copy();
        }
        return new Animation(array, this.name, this.label, this.loopCount, this.frameIndex,sprites, this.listener);
    }
}
