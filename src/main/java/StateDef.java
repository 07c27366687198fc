import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame's pieces, as LevelData reads them. A clip is five ints: the image index, then the x,
 * y, width and height of a region of that image; all states share one clip table. A piece is a
 * clip index, its x and y offset from the frame's origin, and a transform (a signed byte holding
 * one of the Sprite.TRANS_ values).
 */
public final class StateDef {
    private final int[][] clips;
    private final int[][] faces;

    public StateDef(final int[][] clips, final int[][] faces) {
        this.clips = clips;
        this.faces = faces;
    }

    /**
     * Equal when the clip tables and the pieces match value by value.
     */
    public final boolean equals(final Object o) {
        if (!(o instanceof StateDef)) {
            return false;
        }
        final StateDef state = (StateDef) o;
        return sameRows(this.clips, state.clips) && sameRows(this.faces, state.faces);
    }

    private static boolean sameRows(final int[][] a, final int[][] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; ++i) {
            if (a[i].length != b[i].length) {
                return false;
            }
            for (int j = 0; j < a[i].length; ++j) {
                if (a[i][j] != b[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Draws each piece's clip at x, y plus the piece's offset, inside the visible bounds clipX,
     * clipY, clipW, clipH; the clip the graphics had is restored afterwards. label and animator
     * are handed on by the callers and not read here.
     */
    public final void draw(final Graphics g, final Image[] images, final int x, final int y, final int clipX, final int clipY, final int clipW, final int clipH, final String label, final Animator animator) {
        final int oldX = g.getClipX();
        final int oldY = g.getClipY();
        final int oldW = g.getClipWidth();
        final int oldH = g.getClipHeight();
        g.clipRect(clipX, clipY, clipW, clipH);
        for (int i = 0; i < this.faces.length; ++i) {
            final int[] clip = this.clips[this.faces[i][0]];
            g.drawRegion(images[clip[0]], clip[1], clip[2], clip[3], clip[4], this.faces[i][3], x + this.faces[i][1], y + this.faces[i][2], Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(oldX, oldY, oldW, oldH);
    }
}
