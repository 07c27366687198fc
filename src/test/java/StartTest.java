/*
 * Starts the midlet in MicroEmulator and checks, by comparing painted pixels with the colours of
 * pool sprites, that the menu is the scene and that its banner is revealed row by row from the
 * bottom. It also checks that the menu's images fill the canvas's sprite pool in the order of its
 * resource list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** GameMid started in MicroEmulator: the menu is the canvas's scene and is painted. */
public class StartTest {
    @Test
    public void startShowsTheMenuAndRevealsTheBannerRowByRow() throws Exception {
        GameCanvas2 canvas = Emulator.start();
        assertSame(canvas.menu, canvas.scene);
        // Sprite 0 gives the background colour and sprite 1 the banner's.
        int background = Emulator.colour(canvas.getSprite(0));
        int banner = Emulator.colour(canvas.getSprite(1));
        Image screen = Emulator.frames(2);
        assertEquals(background, Emulator.pixel(screen, 5, 5));
        // After 2 frames the banner reaches row 313 but not row 301. Five more frames reveal row
        // 301 and sprite 7.
        assertEquals(banner, Emulator.pixel(screen, 100, 313));
        assertEquals(background, Emulator.pixel(screen, 100, 301));
        screen = Emulator.frames(5);
        assertEquals(banner, Emulator.pixel(screen, 100, 301));
        assertEquals(Emulator.colour(canvas.getSprite(7)), Emulator.pixel(screen, 80, 305));
    }

    @Test
    public void theMenuImagesFillThePoolInListOrder() throws Exception {
        GameCanvas2 canvas = Emulator.start();
        for (int i = 0; i < canvas.menu.resources.size(); i++) {
            // Each resource loaded straight from its path must match, at its top-left pixel, the
            // pool sprite at the same index.
            Image image = Image.createImage((String) canvas.menu.resources.elementAt(i));
            assertEquals(Emulator.pixel(image, 0, 0), Emulator.colour(canvas.getSprite(i)));
        }
    }
}
