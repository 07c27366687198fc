/*
 * Follows a round trip from play back to the menu and into play again: startGame puts stage 1 on
 * screen, SOFT1 opens the in-game menu (mode 1), RIGHT then FIRE returns to the main menu, and
 * FIRE there enters the stage again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The billing SDK's paid answer, MainMenu.startGame, called by the test alone. */
public class ActivatedStartTest {
    @Test
    public void thePaidAnswerEntersGameplayAndALaterStartGoesStraightIn() throws Exception {
        GameCanvas2 canvas = Emulator.play(1);
        assertSame(canvas.stage, canvas.scene);
        Emulator.press(Emulator.SOFT1);
        Emulator.frames(16);
        assertEquals("in-game menu", 1, canvas.stage.mode);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertSame(canvas.menu, canvas.scene);
        // Clears the message so the null check below can only see a prompt sent by this second
        // start.
        Platform.instance().message = null;
        Emulator.frames(7);
        Emulator.press(Emulator.FIRE);
        assertNull("no activation prompt", Platform.instance().message);
        // Enough frames for the change of scene to finish, after which the stage is the scene
        // again.
        Emulator.frames(43);
        assertSame(canvas.stage, canvas.scene);
    }
}
