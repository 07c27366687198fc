/**
 * A named box of an animation frame; LevelData makes x and y absolute.
 */
public final class Keyframe {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final String name;

    public Keyframe(final int x, final int y, final int width, final int height, final String name) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /**
     * Builds a new Keyframe from the same five values; the name is the same String object, not a
     * new one.
     */
    public final Keyframe copy() {
        return new Keyframe(this.x, this.y, this.width, this.height, this.name);
    }

    /**
     * Equal only to a Keyframe whose position, size and name all match, the name compared with
     * String.equals; instanceof turns away null and other types.
     */
    public final boolean equals(final Object o) {
        if (!(o instanceof Keyframe)) {
            return false;
        }
        final Keyframe keyframe = (Keyframe) o;
        return this.x == keyframe.x && this.y == keyframe.y && this.width == keyframe.width && this.height == keyframe.height && this.name.equals(keyframe.name);
    }
}
