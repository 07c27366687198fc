import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One slot of GameCanvas2's sprite pool: an Image loaded from a resource path, with its size.
 */
public final class SpriteSheet {
    public Image image;
    public int width;
    public int height;

    public final void load(final String path) {
        try {
            this.image = Image.createImage(path);
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        } catch (IOException e) {
            System.out.println("create image error: " + path);
        }
    }

    public final void release() {
        this.image = null;
        this.width = 0;
        this.height = 0;
    }
}
