/*
 * Pressing FIRE on the main menu without activation sends a prompt and leaves the player on the
 * menu: the canvas stays on screen in mode 0, and 45 more frames never enter gameplay, so the
 * stage's game field stays null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Start while the game is not activated: the billing stand-in answers unpaid. */
public class ActivationPromptTest {
    @Test
    public void startWhileNotActivatedSendsThePromptAndReturnsToTheMenu() throws Exception {
        GameCanvas2 canvas = Emulator.start();
        Emulator.frames(7);
        Emulator.press(Emulator.FIRE);
        assertNotNull(Platform.instance().message);
        assertNotNull("the unpaid answer restarts the frame loop", GameCanvas2.gameThread);
        // The unpaid answer restarted the loop, so it is stopped again and only the test's own
        // frames paint from here on.
        Emulator.stopLoop();
        assertSame(canvas, GameMid.display.getCurrent());
        assertSame(canvas.menu, canvas.scene);
        assertEquals(0, canvas.menu.mode);
        Emulator.frames(45);
        assertSame(canvas.menu, canvas.scene);
        assertNull("gameplay is never entered", canvas.stage.game);
    }
}
