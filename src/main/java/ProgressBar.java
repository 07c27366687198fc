/*
 * Draws a loading screen: a percentage label and a bar filled in proportion to n out of n2,
 * centered on the current GameSettings origin.
 */
import javax.microedition.lcdui.Graphics;

public abstract class ProgressBar {
    public static void drawProgress(final Graphics graphics, final int n, final int n2) {
        final GameSettings current;
        // The bar is three quarters of the screen width, e.g. 180 of 240. With n 1 and n2 4, the
        // label reads 25% and the fill is 44 px wide; an n2 of 0 throws.
        final int n3 = (current = GameSettings.current()).width - (current.width >> 2);
        graphics.fillRect(0, 0, current.width, current.height);
        graphics.setColor(8421504);
        graphics.drawString(n * 100 / n2 + "%", current.originX + (n3 >> 1), current.originY + 3, 24);
        graphics.fillRect(current.originX - (n3 >> 1) + 2, current.originY - 3, n3, 5);
        graphics.setColor(15658734);
        graphics.fillRect(current.originX - (n3 >> 1), current.originY - 5, n3, 5);
        graphics.setColor(16744448);
        graphics.fillRect(current.originX - ((n3 >> 1) - 1), current.originY - 4, n * (n3 - 2) / n2, 3);
    }
}
