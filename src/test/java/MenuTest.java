/*
 * Drives the intro menu with key presses through Emulator and checks canvas.menu.mode (0 menu, 1
 * Help, 2 About) and the page scroll indices. @Before starts a fresh midlet for each test, so each
 * test begins on the Start entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The intro menu's selection, and its Help and About pages. */
public class MenuTest {
    private GameCanvas2 canvas;

    @Before
    public void startTheMidlet() throws Exception {
        canvas = Emulator.start();
    }

    @Test
    public void theSelectionWrapsAtBothEnds() {
        // Seven frames match the length of the banner reveal that StartTest checks.
        Emulator.frames(7);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        // These asserts hold only if the selection wraps over four entries: left from 0 goes to 3
        // and then to 2. In the second run, left goes to 3, right wraps to 0, then right again
        // gives 1.
        assertEquals("Start, left twice: About", 2, canvas.menu.mode);
        // The right soft key leaves a page and returns to the menu.
        Emulator.press(Emulator.SOFT2);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals("Start, left, right twice: Help", 1, canvas.menu.mode);
        Emulator.press(Emulator.SOFT2);
    }

    @Test
    public void helpAndAboutScrollWrapAndGoBack() {
        Emulator.frames(7);
        checkPage(1, canvas.menu.helpText.length);
        checkPage(2, canvas.menu.aboutText.length);
    }

    /**
     * Opens the page entry steps right of Start. Up from the top line wraps to the last line, and
     * down past it wraps back to 0. The black page background at (5, 5) is gone once the menu
     * shows again.
     */
    private void checkPage(int entry, int lines) {
        for (int i = 0; i < entry; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(entry, canvas.menu.mode);
        Image screen = Emulator.frame();
        assertEquals(0x000000, Emulator.pixel(screen, 5, 5));
        Emulator.press(Emulator.UP);
        assertEquals(lines - 1, index(entry));
        Emulator.press(Emulator.DOWN);
        Emulator.frame();
        assertEquals("scrolled past the last line: back to the top", 0, index(entry));
        Emulator.press(Emulator.SOFT2);
        assertEquals(0, canvas.menu.mode);
        assertNotEquals(0x000000, Emulator.pixel(Emulator.frame(), 5, 5));
    }

    /**
     * Help and About keep separate scroll indices.
     */
    private int index(int entry) {
        return entry == 1 ? canvas.menu.helpIndex : canvas.menu.aboutIndex;
    }
}
