/*
 * Tests stage 1 play by holding keys for counted frames and then checking PlayerCharacter's static
 * fields, GameplayScreen's camera statics and painted pixels. stage1() gives each test the same
 * start: the player idle on the floor at worldX 50, with weapon 1. hold() and count() are shared
 * helpers, and checkPage() walks the pause menu's Help and About pages. Because the player and
 * camera state is static and carries between tests, some tests reset what they change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The player's jobs in stage 1, then the movement rules they rest on. */
public class PlayTest {
    /**
     * FLOOR is the world y of the player's feet on stage 1's ground.
     */
    private static final int SKY = 0x4CC0FF, FLOOR = 192;
    private GameCanvas2 canvas;

    /** Stage 1 entered fresh, the opening jump landed, no wheel or shield left from a test before. */
    private void stage1() throws Exception {
        canvas = Emulator.play(1, false);
        // itemtype is reset because it is static and the wheel test changes it.
        PlayerCharacter.itemtype = 1;
        Emulator.frames(14);
        assertEquals("the opening jump landed", 2, PlayerCharacter.state);
        assertEquals(FLOOR, PlayerCharacter.worldY);
    }

    /**
     * Presses the key, paints the given number of frames, then releases it. It returns the last
     * frame painted.
     */
    private static Image hold(int key, int frames) {
        Emulator.canvas.keyPressed(key);
        Image screen = Emulator.frames(frames);
        Emulator.canvas.keyReleased(key);
        return screen;
    }

    /**
     * Counts the pixels of a 240x320 screen with the given RGB value. Alpha is masked off before
     * the compare.
     */
    private static int count(Image screen, int rgb) {
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int p : pixels) {
            n += (p & 0xffffff) == rgb ? 1 : 0;
        }
        return n;
    }

    @Test
    public void enteringShowsProgressOneImagePerFrameThenStageOneWithItsHud() throws Exception {
        canvas = Emulator.start();
        GameCanvas2.screenMode = 1;
        canvas.menu.startGame();
        // With the loop stopped, only the test paints frames, so each frame loads exactly one
        // image.
        Emulator.stopLoop();
        int images = canvas.stage.resources.size();
        while (canvas.spriteCount < images) {
            int loaded = canvas.spriteCount + 1;
            Image screen = Emulator.frame();
            assertEquals(loaded, canvas.spriteCount);
            assertEquals(0x000000, Emulator.pixel(screen, 5, 5));
            // The bar is orange up to x 30 + loaded * 178 / images and grey just after, using
            // integer division. For example, 20 of 40 images puts orange at x 119 and grey at x
            // 120.
            assertEquals(0xFF8000, Emulator.pixel(screen, 30 + loaded * 178 / images, 157));
            assertEquals(0xEEEEEE, Emulator.pixel(screen, 31 + loaded * 178 / images, 157));
        }
        assertSame(canvas.stage, canvas.scene);
        Image screen = Emulator.frame();
        assertEquals(SKY, Emulator.pixel(screen, 5, 5));
        assertEquals("HUD panel", 0x000000, Emulator.pixel(screen, 100, 290));
        assertEquals("portrait", Emulator.colour(1), Emulator.pixel(screen, 15, 285));
        assertEquals("lives", Emulator.colour(31), Emulator.pixel(screen, 55, 284));
        assertEquals("weapon", Emulator.colour(15), Emulator.pixel(screen, 190, 308));
        assertEquals("ammo", Emulator.colour(31), Emulator.pixel(screen, 233, 310));
    }

    @Test
    public void leftRightAnd4And6WalkAndTheMapScrollsPastX50() throws Exception {
        stage1();
        // Both '4' and LEFT walk 9 px per frame, so two frames take worldX from 50 to 32. With the
        // camera at 0, screenX equals worldX.
        hold('4', 1);
        Image screen = hold(Emulator.LEFT, 1);
        assertEquals(32, PlayerCharacter.worldX);
        assertEquals(32, PlayerCharacter.screenX);
        assertEquals(Emulator.colour(0), Emulator.pixel(screen, 35, 190));
        assertEquals(0, GameplayScreen.cameraX);
        // Two frames of '6' bring screenX back to 50, where the camera starts to follow.
        hold('6', 2);
        assertEquals(50, PlayerCharacter.screenX);
        assertEquals(SKY, Emulator.pixel(Emulator.frame(), 130, 200));
        // Three frames to the right give worldX 77 while screenX stays at 50. The map scrolls 27
        // px, which is cameraCol 1 * 24 minus cameraX -3.
        screen = hold(Emulator.RIGHT, 3);
        assertEquals(77, PlayerCharacter.worldX);
        assertEquals(50, PlayerCharacter.screenX);
        assertEquals(1, GameplayScreen.cameraCol);
        assertEquals(-3, GameplayScreen.cameraX);
        // The barrel at x 144 is now drawn 27 px further left, so x 130 shows it instead of sky.
        assertEquals("the barrel at x 144 scrolled left", Emulator.colour(35), Emulator.pixel(screen, 130, 200));
        assertEquals(Emulator.colour(0), Emulator.pixel(screen, 55, 190));
    }

    @Test
    public void upAnd2JumpDownAnd8Crouch() throws Exception {
        stage1();
        // One frame raises the jump by 20 px into state 9, and 13 more frames land it idle on the
        // floor.
        for (int key : new int[] {Emulator.UP, '2'}) {
            Image screen = hold(key, 1);
            assertEquals(9, PlayerCharacter.state);
            assertEquals(FLOOR - 20, PlayerCharacter.worldY);
            assertEquals(Emulator.colour(5), Emulator.pixel(screen, 60, 150));
            Emulator.frames(13);
            assertEquals(2, PlayerCharacter.state);
            assertEquals(FLOOR, PlayerCharacter.worldY);
        }
        // While crouched (state 1), holding right does not walk. The head's old place at y 175
        // shows sky, and the body still covers y 200.
        for (int key : new int[] {Emulator.DOWN, '8'}) {
            canvas.keyPressed(key);
            Emulator.frame();
            Image screen = hold(Emulator.RIGHT, 1);
            assertEquals(1, PlayerCharacter.state);
            assertEquals("no walking while crouched", 50, PlayerCharacter.worldX);
            assertEquals(SKY, Emulator.pixel(screen, 60, 175));
            assertEquals(Emulator.colour(1), Emulator.pixel(screen, 60, 200));
            canvas.keyReleased(key);
            Emulator.frame();
            assertEquals(2, PlayerCharacter.state);
            assertEquals(FLOOR, PlayerCharacter.worldY);
        }
    }

    @Test
    public void fireAnd5ShootUsingAmmoAndBulletsFlyRight() throws Exception {
        stage1();
        // Slot 1 is the ammo of weapon 1, set in stage1().
        int ammo = PlayerCharacter.ammo[1];
        hold(Emulator.FIRE, 1);
        assertEquals(ammo - 1, PlayerCharacter.ammo[1]);
        int bullet = Emulator.colour(21);
        // The bullet moves 13 px per frame, from x 95 to x 108.
        assertEquals(bullet, Emulator.pixel(Emulator.frame(), 95, 185));
        Image screen = Emulator.frame();
        assertEquals(bullet, Emulator.pixel(screen, 108, 185));
        assertNotEquals(bullet, Emulator.pixel(screen, 95, 185));
        Emulator.frames(2);
        // Holding '5' for 4 frames fires once and then reloads for 3 frames. The fifth frame fires
        // again, so 3 rounds are used in all.
        canvas.keyPressed('5');
        Emulator.frames(4);
        assertEquals("one shot, then 3 frames to reload", ammo - 2, PlayerCharacter.ammo[1]);
        Emulator.frame();
        canvas.keyReleased('5');
        assertEquals(ammo - 3, PlayerCharacter.ammo[1]);
    }

    @Test
    public void key1TurnsTheWeaponWheelAndSelectsTheNextWeapon() throws Exception {
        stage1();
        // The wheel slot shows after 2 frames. itemtype stays 1 through frame 7 and changes on
        // frame 8, and the press gives no second turn after that.
        Emulator.press('1');
        Image screen = Emulator.frames(2);
        assertEquals("wheel slot left of the player", Emulator.colour(16), Emulator.pixel(screen, 31, 171));
        Emulator.frames(5);
        assertEquals(1, PlayerCharacter.itemtype);
        Emulator.frame();
        assertEquals(2, PlayerCharacter.itemtype);
        Emulator.frames(8);
        assertEquals("one turn per press", 2, PlayerCharacter.itemtype);
    }

    @Test
    public void anEmptyWeaponShowsTheOutOfAmmoText() throws Exception {
        stage1();
        // Weapon 2 has no ammo, and 0xFF5C09 is the colour of the out-of-ammo text. Firing leaves
        // the ammo at 0 and the text stays on the next frame.
        PlayerCharacter.itemtype = 2;
        assertEquals(0, PlayerCharacter.ammo[2]);
        assertEquals(0, count(Emulator.frame(), 0xFF5C09));
        Image screen = hold(Emulator.FIRE, 1);
        assertTrue(count(screen, 0xFF5C09) > 0);
        assertEquals(0, PlayerCharacter.ammo[2]);
        assertTrue(count(Emulator.frame(), 0xFF5C09) > 0);

        // A text of one line runs to its end too; its one-second hold is let pass at once.
        canvas.textPhase = canvas.textPos = canvas.textStart = canvas.textEnd = 0;
        canvas.lastTextTime = 0;
        canvas.graphics = screen.getGraphics();
        for (int i = 0; !canvas.drawText(null, new String[] {"x"}); i++) {
            assertTrue(i < 20);
            canvas.lastTextTime -= canvas.lastTextTime == 0 ? 0 : 1001;
        }
        canvas.graphics = null;
    }

    @Test
    public void leftSoftKeyClosesBarsThenTheMenuChoosesResumeHelpAboutOrMainMenu() throws Exception {
        stage1();
        GameplayScreen stage = canvas.stage;
        // After 8 frames the closing bars cover the top of the screen but not its centre. Play
        // (mode 0) lasts 15 frames and the pause menu (mode 1) opens on the 16th.
        Emulator.press(Emulator.SOFT1);
        Image screen = Emulator.frames(8);
        assertEquals("bars closing", 0x000000, Emulator.pixel(screen, 100, 10));
        assertNotEquals(0x000000, Emulator.pixel(screen, 120, 160));
        Emulator.frames(7);
        assertEquals(0, stage.mode);
        Emulator.frame();
        assertEquals(1, stage.mode);
        canvas.hideNotify();
        assertEquals("hiding pauses only play", 1, stage.mode);
        screen = Emulator.frame();
        assertEquals(0x2B8933, Emulator.pixel(screen, 80, 140));
        assertEquals(Emulator.colour(40), Emulator.pixel(screen, 120, 160));
        Emulator.press(Emulator.LEFT);
        // Mode 4 is the About page and mode 3 the Help page. Both return to mode 1.
        checkPage(4, stage.aboutText.length);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        checkPage(3, stage.helpText.length);
        Emulator.press(Emulator.LEFT);
        // Two steps left and then FIRE resume play, and one frame walks from 50 to 59.
        Emulator.press('4');
        Emulator.press(Emulator.FIRE);
        assertEquals("resumed", 0, stage.mode);
        hold(Emulator.RIGHT, 1);
        assertEquals(59, PlayerCharacter.worldX);
        Emulator.press(Emulator.SOFT1);
        Emulator.frames(16);
        Emulator.press('6');
        // After '6', the left soft key takes the game back to the intro menu.
        Emulator.press(Emulator.SOFT1);
        assertSame(canvas.menu, canvas.scene);
    }

    /**
     * Unlike the intro menu's pages, down from the last line goes to lines rather than wrapping to
     * 0. Up from the top still gives lines - 1. White pixels show that the page has text.
     */
    private void checkPage(int mode, int lines) {
        GameplayScreen stage = canvas.stage;
        Emulator.press(Emulator.FIRE);
        assertEquals(mode, stage.mode);
        Image screen = Emulator.frame();
        assertEquals(0x000000, Emulator.pixel(screen, 5, 5));
        assertTrue(count(screen, 0xFFFFFF) > 0);
        Emulator.press(Emulator.UP);
        assertEquals(lines - 1, mode == 3 ? stage.helpScroll : stage.aboutScroll);
        Emulator.press(Emulator.DOWN);
        assertEquals(lines, mode == 3 ? stage.helpScroll : stage.aboutScroll);
        Emulator.press(Emulator.SOFT2);
        assertEquals(1, stage.mode);
    }

    @Test
    public void rightSoftKeyAndHidingPauseAndRightSoftKeyResumes() throws Exception {
        stage1();
        // Right is held across the pause, yet worldX stays at 50 until the right soft key resumes
        // play. One resumed frame then walks to 59.
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.press(Emulator.SOFT2);
        Image screen = Emulator.frames(3);
        assertEquals(2, canvas.stage.mode);
        assertEquals(0x2B8933, Emulator.pixel(screen, 75, 125));
        assertEquals(0x323232, Emulator.pixel(screen, 85, 135));
        assertEquals(50, PlayerCharacter.worldX);
        Emulator.press(Emulator.SOFT2);
        Emulator.frame();
        assertEquals(0, canvas.stage.mode);
        assertEquals(59, PlayerCharacter.worldX);
        // Hiding the canvas during play gives the same pause (mode 2), and the player does not
        // move.
        canvas.hideNotify();
        Emulator.frames(2);
        assertEquals(2, canvas.stage.mode);
        assertEquals(59, PlayerCharacter.worldX);
        Emulator.press(Emulator.SOFT2);
        canvas.keyReleased(Emulator.RIGHT);
        assertEquals(0, canvas.stage.mode);
    }

    @Test
    public void scrollingStopsAtTheMapEndsWalkingAtTheLeftScreenEdgeAndAtABarrel() throws Exception {
        stage1();
        // Walking left stops at screenX 5 with the camera at the map's start.
        hold(Emulator.LEFT, 8);
        assertEquals(5, PlayerCharacter.screenX);
        assertEquals(0, GameplayScreen.cameraCol);
        assertEquals(0, GameplayScreen.cameraX);
        hold(Emulator.RIGHT, 16);
        assertEquals("stopped flush at the barrel at x 144", 144 - 27, PlayerCharacter.worldX);
        // The shield and the held fire let the player shoot the barrel and walk on. The loop
        // waits, for at most 300 frames, until screenX leaves 50, meaning the camera has hit its
        // last column.
        Emulator.shield(true);
        canvas.keyPressed(Emulator.FIRE);
        canvas.keyPressed(Emulator.RIGHT);
        for (int i = 0; i < 300 && PlayerCharacter.screenX == 50; i++) {
            Emulator.frame();
        }
        // The last camera column is mapWidth - viewCols.
        int last = TileMap.mapWidth - TileMap.viewCols;
        assertEquals(last, GameplayScreen.cameraCol);
        int x = PlayerCharacter.screenX;
        Emulator.frames(2);
        canvas.keyReleased(Emulator.RIGHT);
        canvas.keyReleased(Emulator.FIRE);
        assertEquals(last, GameplayScreen.cameraCol);
        // At the map's end the camera stops, so two frames at 9 px each move screenX by 18.
        assertEquals(x + 18, PlayerCharacter.screenX);
    }

    @Test
    public void aJumpLandsOnTheFloorRunningIfAWalkKeyIsHeld() throws Exception {
        stage1();
        // The player jumps at the left edge, and holding left through the jump never takes screenX
        // below 5. The jump lands in the walking state 0.
        hold(Emulator.LEFT, 5);
        hold(Emulator.UP, 1);
        canvas.keyPressed(Emulator.LEFT);
        for (int i = 0; i < 12; i++) {
            Emulator.frame();
            assertTrue(PlayerCharacter.screenX >= 5);
        }
        canvas.keyReleased(Emulator.LEFT);
        assertEquals(0, PlayerCharacter.state);
        assertEquals(FLOOR, PlayerCharacter.worldY);
        assertEquals(5, PlayerCharacter.screenX);
    }

    @Test
    public void aJumpWaitsForTheWalkKeyIsKeptWhenOneIsPressedAndIsNotRepeatedWhileFalling() throws Exception {
        stage1();
        // With right held, UP does not start a jump. The jump starts on the frame after right is
        // released, even though UP is already up by then.
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.frame();
        canvas.keyPressed(Emulator.UP);
        Emulator.frame();
        assertEquals(0, PlayerCharacter.state);
        assertEquals(FLOOR, PlayerCharacter.worldY);
        canvas.keyReleased(Emulator.RIGHT);
        Emulator.frame();
        canvas.keyReleased(Emulator.UP);
        assertEquals(9, PlayerCharacter.state);
        int[] keys = {Emulator.LEFT, Emulator.RIGHT, Emulator.LEFT};
        // After the jump's first 20 px frame, the next three frames rise 15, 10 and 5 px, and each
        // one also walks 9 px in the held direction.
        int[] rise = {15, 10, 5};
        for (int i = 0; i < keys.length; i++) {
            int x = PlayerCharacter.worldX, y = PlayerCharacter.worldY;
            hold(keys[i], 1);
            assertEquals("still jumping", 9, PlayerCharacter.state);
            assertEquals(y - rise[i], PlayerCharacter.worldY);
            assertEquals(x + (keys[i] == Emulator.LEFT ? -9 : 9), PlayerCharacter.worldX);
        }
        Emulator.frame();
        // State 4 is the fall. Holding UP during it gives no second jump, only a lower y on each
        // of the 6 frames.
        assertEquals(4, PlayerCharacter.state);
        canvas.keyPressed(Emulator.UP);
        for (int i = 0; i < 6; i++) {
            int y = PlayerCharacter.worldY;
            Emulator.frame();
            assertTrue("falls, no second jump", PlayerCharacter.worldY > y);
        }
        canvas.keyReleased(Emulator.UP);
        assertEquals(2, PlayerCharacter.state);
        assertEquals(FLOOR, PlayerCharacter.worldY);
    }

    @Test
    public void aFallBesideAStepGoesNoFurtherThanItsFaceOnEitherSide() throws Exception {
        // Stage 2 is entered unshielded, and 16 frames let its opening jump land.
        Emulator.play(2, false);
        Emulator.frames(16);
        // Stage 2's step on row 6 spans columns 41 to 53; each probe 9 px ahead lands in it.
        fallBesideTheStep(Emulator.RIGHT, 41 * 24 - 22 - 4);
        // 41 * 24 = 984, so the start is 958. One 9 px step would put x + 22 at 989, inside the
        // step, so the player is held at 962.
        assertEquals("the probe at x + 22 on its left face", 41 * 24 - 22, PlayerCharacter.worldX);
        // 54 * 24 = 1296, so the start is 1295. A 9 px step left would put x + 5 at 1291, inside
        // column 53, so x stays at 1295.
        fallBesideTheStep(Emulator.LEFT, 54 * 24 - 5 + 4);
        assertEquals("held off its right face", 54 * 24 - 5 + 4, PlayerCharacter.worldX);
    }

    /** Drops the player at feet y 159, beside the step and below its top, holding the key a frame. */
    private static void fallBesideTheStep(int key, int x) {
        // State 4 puts the player into a fall, and one frame drops the feet 9 px.
        PlayerCharacter.worldX = x;
        PlayerCharacter.worldY = 159;
        PlayerCharacter.state = 4;
        hold(key, 1);
        assertEquals("falls at full speed", 168, PlayerCharacter.worldY);
    }
}
