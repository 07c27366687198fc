/*
 * Plays stages 1 to 3 headless and checks enemy units through the live UnitGroup, read by
 * reflection. It covers spawning as tiles scroll into view, each unit type's attack, damage from
 * the held fire key, and the player's death and respawn. Tests either find a unit by its spawn
 * point or start a free pool unit themselves. They fake elapsed charge or hit time by moving a
 * start timestamp back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Enemy units: spawning, their attacks by type, the player's bullets, and the lives they cost. */
public class FoesTest {
    private GameCanvas2 canvas;

    private void play(int stage, boolean shielded) throws Exception {
        canvas = Emulator.play(stage, shielded);
    }

    /** Stage 1 has no unit near its start: tests place theirs once the opening jump lands. */
    private void landOnStage1(boolean shielded) throws Exception {
        play(1, shielded);
        Emulator.frames(14);
    }

    private Object stageField(String name) {
        try {
            return Emulator.field(canvas.stage, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The active unit spawned from spawn point i, or null. */
    private PlayerActor unit(int point) {
        // Only active units count; levelIndex is the spawn point the unit came from.
        for (PlayerActor unit : ((UnitGroup) stageField("unitGroup")).units) {
            if (unit.active && unit.levelIndex == point) {
                return unit;
            }
        }
        return null;
    }

    /** Starts a free unit of the live group, as UnitGroup.spawn does. */
    private PlayerActor place(int x, int y, int type) {
        for (PlayerActor unit : ((UnitGroup) stageField("unitGroup")).units) {
            if (!unit.active) {
                unit.start(x, y, 20, 12, 0, type);
                return unit;
            }
        }
        throw new AssertionError("no free unit");
    }

    /** Moves a unit's charge start back, as if its 2-3 s had passed. */
    private static void charged(PlayerActor shooter) throws Exception {
        Field start = PlayerActor.class.getDeclaredField("chargeStartMs");
        start.setAccessible(true);
        start.setLong(shooter, 1L);
    }

    @Test
    public void unitsSpawnAsTheirTileComesIntoViewAndGiveThePointBackWhenTheyLeaveIt() throws Exception {
        play(3, true);
        Emulator.frames(2);
        // Spawn point 0 sits in column 5 and tiles are 24 px wide, so it appears at x 120; its
        // spawn count stays 0 while it is alive.
        assertEquals("column 5 is in the first view", 5 * 24, unit(0).posX);
        assertEquals(0, UnitGroup.spawnCounts[0]);
        assertNull("column 15 is not", unit(8));
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.until(() -> unit(8) != null, 40);
        // Column 15 comes in as the right edge of the view: cameraCol = 15 - 8 = 7.
        assertEquals("columns cameraCol..+8 are in view", 15 - 8, GameplayScreen.cameraCol);
        // Screen x is the column's offset from cameraCol times 24, plus cameraX.
        assertEquals((15 - GameplayScreen.cameraCol) * 24 + GameplayScreen.cameraX, unit(8).posX);
        // Scrolling goes on until the unit from point 7 (column 8) goes inactive.
        Emulator.until(() -> unit(7) == null, 20);
        canvas.keyReleased(Emulator.RIGHT);
        assertEquals("column 8's shooter left on the left", 1, UnitGroup.spawnCounts[7]);
    }

    @Test
    public void unitsSlashThenWalkShootOrFlashABoltByType() throws Exception {
        play(3, true);
        Image screen = Emulator.frames(2);
        PlayerActor slasher = unit(0);
        // Two frames in, the slasher is in state 2 and drawn with pool image 8, checked by colour
        // 5 px inside its corner.
        assertEquals(2, slasher.state);
        assertEquals(Emulator.colour(8), Emulator.pixel(screen, slasher.posX + 5, slasher.posY + 5));
        Emulator.frames(4);
        assertEquals("after the slash it walks", 2, slasher.behavior);
        int x = slasher.posX;
        screen = Emulator.frame();
        // While walking it moves 8 px left per frame and is drawn with image 9.
        assertEquals("towards the player", x - 8, slasher.posX);
        assertEquals(Emulator.colour(9), Emulator.pixel(screen, slasher.posX + 5, slasher.posY + 5));
        charged(unit(7));
        // Unit 7's shot is its first body sprite and fires within two frames once charged.
        Sprite shot = unit(7).bodies[0];
        Emulator.until(() -> shot.active, 2);
        x = shot.posX;
        Emulator.frame();
        assertTrue("the shot flies at the player", shot.posX < x);
        // A type-3 unit on the slasher's row; a hit start of 1 ms lets its bolt, its first effect
        // sprite, go off within five frames.
        PlayerActor bolter = place(200, slasher.posY, 3);
        Emulator.frame();
        bolter.hitStartMs = 1;
        Sprite bolt = bolter.effects[0];
        Emulator.until(() -> bolt.active, 5);
        x = bolt.posX;
        Emulator.frame();
        assertTrue("the bolt flies at the player", bolt.posX < x);
    }

    @Test
    public void bulletsHurtAUnitUntilItDies() throws Exception {
        landOnStage1(true);
        PlayerActor unit = place(100, 120, 1);
        // Fire stays held for the whole loop; the unit has to pass through state 3 at least once
        // before it goes inactive.
        canvas.keyPressed(Emulator.FIRE);
        boolean hurt = false;
        for (int i = 0; i < 100 && unit.active; i++) {
            Emulator.frame();
            hurt |= unit.state == 3;
        }
        canvas.keyReleased(Emulator.FIRE);
        assertTrue(hurt);
        assertFalse("dead", unit.active);
        assertTrue(unit.hitPoints <= 0);
    }

    @Test
    public void aHitCostsTheWeaponsDamageOrKnocksTheUnitBackForNothing() throws Exception {
        landOnStage1(true);
        PlayerActor unit = place(100, 120, 1);
        // 1000 hit points keep the unit alive through as many as 300 frames, until both outcomes
        // have been seen.
        unit.hitPoints = 1000;
        canvas.keyPressed(Emulator.FIRE);
        int hits = 0;
        int knocks = 0;
        for (int i = 0; i < 300 && (hits == 0 || knocks == 0); i++) {
            int hitPoints = unit.hitPoints;
            int state = unit.state;
            Emulator.frame();
            // In each frame the unit either loses exactly 4 points and enters state 3, or keeps
            // its points and turns to state 5 from another state.
            if (unit.hitPoints != hitPoints) {
                hits++;
                assertEquals("the machine gun costs 4", hitPoints - 4, unit.hitPoints);
                assertEquals(3, unit.state);
            } else if (unit.state == 5 && state != 5) {
                knocks++;
            }
        }
        canvas.keyReleased(Emulator.FIRE);
        assertTrue(hits > 0 && knocks > 0);
    }

    @Test
    public void aCrouchingPlayerDucksShotsButNotBolts() throws Exception {
        landOnStage1(false);
        canvas.keyPressed(Emulator.DOWN);
        PlayerActor shooter = place(120, 120, 1);
        Emulator.frame();
        charged(shooter);
        Sprite shot = shooter.bodies[0];
        Emulator.until(() -> shot.active, 2);
        Emulator.until(() -> !shot.active, 20);
        // State 1 holds through the shot's whole flight; the bolt later brings state 5.
        assertEquals("the shot flew over", 1, PlayerCharacter.state);
        PlayerActor bolter = place(110, 120, 3);
        Emulator.frame();
        bolter.hitStartMs = 1;
        Emulator.until(() -> PlayerCharacter.state == 5, 15);
        canvas.keyReleased(Emulator.DOWN);
    }

    @Test
    public void aUnitsHitKillsThePlayerWhoRespawnsWithOneLifeFewer() throws Exception {
        play(2, false);
        canvas.lives = 3;
        Object units = stageField("unitGroup");
        Emulator.until(() -> PlayerCharacter.state == 6, 40);
        int dying = 1;
        // dying counts from the frame that showed state 6; lives drop on the 14th frame after it,
        // leaving dying at 15.
        for (; canvas.lives == 3 && dying < 20; dying++) {
            Emulator.frame();
        }
        assertEquals(2, canvas.lives);
        assertEquals("15 frames of dying", 15, dying);
        // The respawn puts the player at x 50 with a new shield and a new UnitGroup; 14 frames
        // later the player stands at y 180 in state 2.
        assertEquals(50, PlayerCharacter.worldX);
        assertTrue("a 15 s shield", PlayerCharacter.invincible);
        assertNotSame("the units start over", units, stageField("unitGroup"));
        Emulator.frames(14);
        assertEquals("back on stage 2's floor", 2, PlayerCharacter.state);
        assertEquals(180, PlayerCharacter.worldY);
    }

    @Test
    public void aDeathWithNoLivesLeftReturnsToTheMenuWithThreeLives() throws Exception {
        play(3, false);
        canvas.lives = 0;
        // With no lives left the death ends on the menu within 80 frames, with lives reset to 3
        // and the next start at stage 1.
        Emulator.until(() -> canvas.scene == canvas.menu, 80);
        assertEquals(3, canvas.lives);
        assertEquals("the next start is stage 1", 1, GameCanvas2.screenMode);
    }
}
