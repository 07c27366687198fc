/*
 * Checks each stage's map and landing, a full crossing of all three stages with a stage switch
 * after each, and the game-clear message. land() enters a stage shielded. cross() plays it by
 * holding right and getting itself unstuck, for at most 400 frames, until GameCanvas2.screenMode
 * changes. The crossing test runs cross() three times in one game, so lives and the loaded stage
 * carry from one stage to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The three stages: their maps, crossing them to x 1830, the stage switch and the game clear. */
public class StagesTest {
    /** Enters the stage with no key held, shielded, and paints until the opening jump lands. */
    private static GameCanvas2 land(int stage) throws Exception {
        GameCanvas2 canvas = Emulator.play(stage, true);
        Emulator.frames(16);
        return canvas;
    }

    /** The scripted player: holds right and jumps where it is stuck, until the stage ends. */
    private static void cross(GameCanvas2 canvas) {
        // While playing, screenMode holds the stage number, so a change in it marks the end of the
        // stage.
        int stage = GameCanvas2.screenMode;
        int last = -1;
        int stuck = 0;
        canvas.keyPressed(Emulator.RIGHT);
        for (int i = 0; i < 400 && GameCanvas2.screenMode == stage; i++) {
            Emulator.frame();
            boolean still = PlayerCharacter.worldX == last;
            last = PlayerCharacter.worldX;
            // stuck counts the frames in a row with no change in x while the player is neither
            // jumping (9) nor falling (4).
            stuck = still && PlayerCharacter.state != 9 && PlayerCharacter.state != 4 ? stuck + 1 : 0;
            // When x stops during a fall, right is released for one frame and pressed again.
            if (still && PlayerCharacter.state == 4) {
                canvas.keyReleased(Emulator.RIGHT);
                Emulator.frame();
                canvas.keyPressed(Emulator.RIGHT);
            } else if (stuck == 2) {
                canvas.keyReleased(Emulator.RIGHT);
                canvas.keyPressed('2');
                Emulator.frame();
                canvas.keyReleased('2');
                Emulator.frames(2);
                canvas.keyPressed(Emulator.RIGHT);
            }
        }
        assertNotEquals("stage " + stage + " crossed to x 1830", stage, GameCanvas2.screenMode);
        // After the stage switch, the key that cross() held is no longer down.
        assertFalse("the held key is dropped", Controls.right);
    }

    @Test
    public void eachStageLoadsItsMapAndThePlayerLandsOnItsGround() throws Exception {
        for (int stage = 1; stage <= 3; stage++) {
            GameCanvas2 canvas = land(stage);
            int y = PlayerCharacter.worldY;
            Image screen = Emulator.frames(3);
            assertEquals(stage, canvas.stage.stage);
            assertEquals("idle", 2, PlayerCharacter.state);
            assertEquals(y, PlayerCharacter.worldY);
            // The feet row is screenY + 50, plus 48 on stages 1 and 2. The pixel above it is the
            // player's and the pixel on it is the ground tile's.
            int feet = PlayerCharacter.screenY + 50 + (stage == 3 ? 0 : 48);
            assertEquals(Emulator.colour(0), Emulator.pixel(screen, 60, feet - 1));
            assertEquals("ground", Emulator.pixel(TileMap.tileImages[0], 0, 0), Emulator.pixel(screen, 60, feet));
        }
        // Shifted 10 px down, stage 3's ground (row 8, y 192) starts at y 202.
        Image shifted = Image.createImage(240, 320);
        ((TileMap) Emulator.field(Emulator.canvas.stage, "tileMap")).draw(shifted.getGraphics(), 0, 0, 0, 10);
        // Row 201 is still the white of the fresh image.
        assertEquals(0xffffff, Emulator.pixel(shifted, 5, 201));
        assertEquals(Emulator.pixel(TileMap.tileImages[0], 0, 0), Emulator.pixel(shifted, 5, 202));
    }

    @Test
    public void walkingToX1830LoadsStages2And3ThenTheClearedGameGoesBackToTheMenu() throws Exception {
        GameCanvas2 canvas = land(1);
        int lives = canvas.lives;
        for (int stage = 1; stage < 3; stage++) {
            cross(canvas);
            // The frame after the switch shows the progress bar. One image then loads per frame,
            // so resources.size() - 1 more frames finish the load.
            assertEquals("the progress bar", 0xff8000, Emulator.pixel(Emulator.frame(), 33, 157));
            Emulator.frames(canvas.stage.resources.size() - 1);
            assertSame(canvas.stage, canvas.scene);
            assertEquals(stage + 1, canvas.stage.stage);
            assertEquals("stage 1's skeletons stay behind", 0, ((EntityGroup) Emulator.field(canvas.stage, "entityGroup")).skeletons.length);
            // The new stage starts at worldX 50 with the same lives.
            assertEquals(50, PlayerCharacter.worldX);
            assertEquals(lives, canvas.lives);
            // The shield is renewed on each new stage.
            Emulator.shield(true);
            Emulator.frames(16);
        }
        cross(canvas);
        assertTrue(canvas.stage.gameCleared);
        // The message holds the stage as the scene for 17 frames, and the 18th frame shows the
        // menu. The next start is then stage 1.
        Emulator.frames(17);
        assertSame("the cleared message shows 17 frames", canvas.stage, canvas.scene);
        Emulator.frame();
        assertSame(canvas.menu, canvas.scene);
        Emulator.frames(2);
        assertEquals("the next start is stage 1", 1, GameCanvas2.screenMode);
    }

    @Test
    public void theClearedMessageShowsOverTheField() throws Exception {
        GameCanvas2 canvas = land(3);
        // Setting x 1830 ends stage 3 on the next frame.
        PlayerCharacter.worldX = 1830;
        Emulator.frame();
        Image screen = Emulator.frame();
        // Collects the colours the field can draw: 0x483828, the ground tile and one colour per
        // image index. Pixels in the band that match none of them are counted as message text.
        Set<Integer> drawn = new HashSet<>();
        drawn.add(0x483828);
        drawn.add(Emulator.pixel(TileMap.tileImages[0], 0, 0));
        for (int i = 0; i < canvas.stage.resources.size(); i++) {
            drawn.add(Emulator.colour(i));
        }
        int text = 0;
        for (int y = 160; y < 176; y++) {
            for (int x = 20; x < 220; x++) {
                text += drawn.contains(Emulator.pixel(screen, x, y)) ? 0 : 1;
            }
        }
        Emulator.frames(17);
        assertTrue("text pixels where the message stands", text > 20);
    }
}
