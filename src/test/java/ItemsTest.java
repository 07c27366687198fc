/*
 * Checks on stage 1 how barrels and mines behave and what a barrel's item gives the player,
 * driving the game through Emulator. play() enters the stage and reads the stage's entityGroup
 * field by name; take() and touchMine() then work on its barrels and mines arrays. Every test must
 * call play() first, because canvas and entities are set only there. Each test then checks static
 * PlayerCharacter fields, canvas.lives and painted pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Barrels, mines and the items that barrels leave, on stage 1. */
public class ItemsTest {
    private GameCanvas2 canvas;
    private EntityGroup entities;

    /**
     * Fourteen frames are enough for the opening jump to land, the same count PlayTest waits
     * before it asserts the idle state.
     */
    private void play(boolean shielded) throws Exception {
        canvas = Emulator.play(1, shielded);
        Emulator.frames(14);
        entities = (EntityGroup) Emulator.field(canvas.stage, "entityGroup");
    }

    /** Turns barrel i into an item of the given kind at the player's feet, as its blast does. */
    private Image take(int i, int kind) {
        Enemy item = entities.barrels[i];
        item.kind = kind;
        // The pickup happens on the frame painted after drawAt, so the returned screen is the one
        // that shows the item's effect, such as the shield colour.
        item.drawAt(60, 168, 3);
        Image screen = Emulator.frame();
        assertFalse("taken", item.alive);
        return screen;
    }

    /** Puts mine i next to the player, as EntityGroup.draw does, and waits out its warning. */
    private Enemy touchMine(int i) {
        Enemy mine = entities.mines[i];
        mine.drawAt(80, 192, 1, 1, 3, i);
        // Waits up to 10 frames for the mine to start its warning phase.
        Emulator.until(() -> mine.phaseStartTime != 0, 10);
        assertTrue("the warning shows", mine.explosionTextOn);
        // Moving the phase start back one second lets the warning's wait pass at once, so the
        // blast follows within 3 frames.
        mine.phaseStartTime -= 1000;
        Emulator.until(() -> mine.readyToRemove, 3);
        return mine;
    }

    @Test
    public void shotBarrelsExplodeIntoItemsThePlayerPicksUp() throws Exception {
        play(false);
        Enemy barrel = entities.barrels[0];
        canvas.keyPressed(Emulator.FIRE);
        Emulator.frame();
        canvas.keyReleased(Emulator.FIRE);
        boolean blast = false;
        // A kind of 4 means the barrel has not yet turned into an item, so pixels are sampled for
        // the blast colour only while it stands, for at most 20 frames.
        for (int i = 0; i < 20 && barrel.kind == 4; i++) {
            blast |= Emulator.pixel(Emulator.frame(), barrel.x + 12, barrel.y + 48 - 20) == Emulator.colour(36);
        }
        assertTrue("the blast is drawn", blast);
        assertTrue(barrel.alive);
        // The kind read after the blast picks the effect to check: 0 is the shield, 1 an extra
        // life, and any other kind the ammo slot kind - 5. For example, kind 6 checks slot 1.
        int kind = barrel.kind;
        int lives = canvas.lives;
        canvas.keyPressed(Emulator.RIGHT);
        // Holding right walks the player onto the item until it is taken.
        Emulator.until(() -> !barrel.alive, 20);
        canvas.keyReleased(Emulator.RIGHT);
        if (kind == 0) {
            assertTrue(PlayerCharacter.invincible);
        } else if (kind == 1) {
            assertTrue(canvas.lives > lives);
        } else {
            assertEquals(PlayerCharacter.ammoCapacity[kind - 5], PlayerCharacter.ammo[kind - 5]);
        }
    }

    @Test
    public void aTouchedMineWarnsThenGoesOffAndHurts() throws Exception {
        play(false);
        Enemy mine = touchMine(0);
        assertEquals("the blast", Emulator.colour(34), Emulator.pixel(Emulator.frame(), 120, 133));
        // State 5 is the hurt state that the test name refers to.
        assertEquals(5, PlayerCharacter.state);
        Emulator.until(() -> !mine.alive, 4);
    }

    @Test
    public void itemsGiveAmmoALifeOrAFifteenSecondShield() throws Exception {
        play(false);
        int lives = canvas.lives;
        // Kind 6 refills slot 1 to 200.
        take(0, 6);
        assertEquals("the machine gun's ammo", 200, PlayerCharacter.ammo[1]);
        take(1, 1);
        assertEquals(lives + 1, canvas.lives);
        int x = PlayerCharacter.screenX + 5;
        int y = PlayerCharacter.screenY + 48 + 5;
        // Before the shield, the pixel beside the player's feet is the player's own colour. After
        // take(2, 0) it is the shield's colour.
        assertEquals(Emulator.colour(0), Emulator.pixel(Emulator.frame(), x, y));
        assertEquals("the shield", Emulator.colour(37), Emulator.pixel(take(2, 0), x, y));
        assertTrue(PlayerCharacter.invincible);
        // Moving the start back past 15 seconds ends the shield on the next frame.
        PlayerCharacter.invincibleSince -= 15001;
        assertEquals(Emulator.colour(0), Emulator.pixel(Emulator.frame(), x, y));
        assertFalse(PlayerCharacter.invincible);
    }

    @Test
    public void aBarrelBlocksTheWayAndItsBlastHurtsAPlayerNextToIt() throws Exception {
        play(false);
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.frames(12);
        canvas.keyReleased(Emulator.RIGHT);
        // 6 * 24 - 27 = 117, so the player's right edge, 27 px past worldX, stops at column 6's
        // left side at x 144.
        assertEquals("against column 6", 6 * 24 - 27, PlayerCharacter.worldX);
        Enemy barrel = entities.barrels[0];
        canvas.keyPressed(Emulator.FIRE);
        Emulator.until(() -> barrel.exploding, 12);
        canvas.keyReleased(Emulator.FIRE);
        Emulator.until(() -> PlayerCharacter.state == 5, 8);
    }

    @Test
    public void aShieldedPlayerIsNotHurtByAMine() throws Exception {
        play(true);
        Enemy mine = touchMine(1);
        Emulator.until(() -> !mine.alive, 5);
        // State 2 (idle) means the shield kept the blast from hurting the player.
        assertEquals(2, PlayerCharacter.state);
    }

    @Test
    public void anAmmoItemRefillsItsWeaponAfterTheWheelTurns() throws Exception {
        play(false);
        // The orbs rows are copied so that turning the wheel cannot change the shared arrays. The
        // finally block puts them back and resets itemtype and weaponWheel, because these are
        // static and would carry into later tests.
        int[][] orbs = PlayerCharacter.orbs;
        PlayerCharacter.orbs = new int[orbs.length][];
        for (int i = 0; i < orbs.length; i++) {
            PlayerCharacter.orbs[i] = orbs[i].clone();
        }
        try {
            // After the wheel moves away from weapon 1, a kind 6 item still refills slot 1 and
            // leaves slot 0 at 500.
            Emulator.press('1');
            Emulator.until(() -> PlayerCharacter.itemtype != 1, 10);
            take(0, 6);
            assertEquals("the machine gun's ammo", 200, PlayerCharacter.ammo[1]);
            assertEquals(500, PlayerCharacter.ammo[0]);
        } finally {
            PlayerCharacter.orbs = orbs;
            PlayerCharacter.itemtype = 1;
            Controls.weaponWheel = false;
        }
    }
}
