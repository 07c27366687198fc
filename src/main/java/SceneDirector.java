import javax.microedition.lcdui.Graphics;

/**
 * Moves the canvas from one scene to another: leaves the old scene (which empties the sprite
 * pool), loads the new scene's image list into the pool in list order, so that getSprite(i) is
 * list entry i, enters the new scene and only then makes it the canvas's scene. With progress
 * shown, one image is loaded per painted frame and ProgressBar draws how far it has got.
 */
public final class SceneDirector {
    private GameCanvas2 canvas;
    private GameCanvas next;
    private int loaded;

    public final void bind(final GameCanvas2 canvas) {
        this.canvas = canvas;
    }

    public final void changeScreen(final GameCanvas from, final GameCanvas to, final boolean progress) {
        if (from != null) {
            from.release();
        }
        this.loaded = 0;
        if (progress) {
            this.next = to;
            return;
        }
        while (this.loadNext(to)) {
        }
    }

    /**
     * Loads one image of the scene; after the last one it enters the scene. True while images
     * remain.
     */
    private boolean loadNext(final GameCanvas to) {
        if (this.loaded < to.resources.size()) {
            this.canvas.createSprite((String) to.resources.elementAt(this.loaded++));
        }
        if (this.loaded < to.resources.size()) {
            return true;
        }
        to.enter(this.canvas);
        this.canvas.scene = to;
        return false;
    }

    /**
     * Called from paint: false when no scene is loading; otherwise loads its next image, draws
     * the progress and returns true.
     */
    public final boolean drawLoading(final Graphics g) {
        final GameCanvas to = this.next;
        if (to == null) {
            return false;
        }
        if (!this.loadNext(to)) {
            this.next = null;
        }
        ProgressBar.drawProgress(g, this.loaded, to.resources.size());
        return true;
    }
}
