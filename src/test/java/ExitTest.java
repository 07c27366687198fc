/*
 * On the main menu, after seven frames, LEFT then FIRE exits the game: the canvas clears its
 * midlet, no frame-loop thread remains, and MicroEmulator's current MIDlet is no longer the
 * game's.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitOnTheMenuDestroysTheMidlet() throws Exception {
        GameCanvas2 canvas = Emulator.start();
        GameMid midlet = canvas.midlet;
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        Emulator.frames(7);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertNull(canvas.midlet);
        assertNull(GameCanvas2.gameThread);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
