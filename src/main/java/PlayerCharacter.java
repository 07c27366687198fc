/**
 * Runs a player character one frame at a time. render() first moves and draws up to three bullets.
 * checkInput() then reads the Controls flags, moves the body, scrolls the camera and fires. Last,
 * the sprite for the current state is drawn, with a shield on top while invincible. Positions are
 * kept twice in static fields: worldX/worldY index 24-pixel tiles of TileMap.groundTiles with
 * worldY at the feet, while screenX/screenY place the sprite. start() must run before render(),
 * because it sets the bullet, unit, elevator and barrel arrays the frame code reads; reset()
 * clears them again. The state integer means 0 running, 1 and 3 crouching, 2 idle, 4 dropping, 5
 * splash, 6 death and 9 jumping.
 */
final public class PlayerCharacter {
	/**
	 * screenX alone changes when the camera scrolls, so the screen and world x values drift apart
	 * by the camera offset. All four are static and shared by every instance.
	 */
	public static int screenX = 0, screenY = 0, worldX = 0, worldY = 0;
	/**
	 * How far the camera moved this frame: negative while it follows the player right, positive
	 * while it follows left, 0 when still.
	 */
	public static int scrollStep = 0, resetCount = 0;
	private SpriteSheet jumpSprite = null, idleSprite = null,
			deathSprite = null, fadeSprite = null, crouchSprite = null,
			splashSprite = null, sinkSprite = null, bulletSprite1 = null,
			bulletSprite2 = null, bulletSprite3 = null, bulletSprite4 = null, bulletSprite5 = null,
			bulletSprite6 = null, itemSprite0 = null, itemSprite1 = null,
			itemSprite2 = null, itemSprite5 = null, orbSprite0 = null,
			orbSprite1 = null, orbSprite2 = null, shieldSprite = null;
	public static int state;
	/**
	 * Set to 240 in the constructor; camera scrolling runs only while screenX is below scrollBound
	 * - 20, that is 220.
	 */
	private int scrollBound;
	/**
	 * The screen x the camera tries to hold the player at.
	 */
	private final int centerX = 50;
	/**
	 * checkInput() sets it back to 9 each active frame. The walk handlers may shorten it to the
	 * gap before a wall, and the scroll code then moves the camera by that shorter value.
	 */
	private int moveSpeed = 9;
	/**
	 * 1 for right, -1 for left; drawSprite receives facing == 1.
	 */
	public static int facing;
	/**
	 * Makes rise() lift the player. It is set by queueJump() and start(), and cleared when the
	 * jump animation ends or when a diagonal jump meets a wall.
	 */
	private boolean queuedJump = false;
	private int walkFrame = 0;
	private int jumpFrame = 0;
	/**
	 * Index into ammo and into the weapon sprite choice; the weapon wheel sets it from the frame
	 * of the orb in slot 1.
	 */
	public static int itemtype = 1;
	/**
	 * The width 27 is the offset from worldX to the body's right edge.
	 */
	public static int[] playerSize = { 27, 27 };
	/**
	 * itemSize[0], 50, serves as the body height: start() puts screenY 50 above the feet, and the
	 * wall probes also test 25 pixels above the feet.
	 */
	public static int[] itemSize = { 50, 32 };
	/**
	 * Each entry is {x in the sprite sheet, width}; render() steps to the next one each frame.
	 */
	public int[][] runFrames = { { 34, 31 }, { 68, 34 }, { 106, 30 }, { 136, 34 } };
	/**
	 * Five entries, so a jump lasts five rendered frames.
	 */
	public int[][] jumpFrames = { { 0, 27 }, { 0, 27 }, { 29, 25 },
			{ 29, 25 }, { 55, 26 } };
	/**
	 * Three reusable bullet slots created in start(); a shot takes the first inactive one, so at
	 * most three fly at once.
	 */
	private Sprite[] bullets;
	private EntityGroup entityGroup;
	private PlayerActor[] units;
	private Enemy[] elevators;
	private Enemy[] barrels;
	/**
	 * reset() switches it on and stamps invincibleSince; checkInput() switches it off 15000 ms
	 * later; render() draws the shield while it holds.
	 */
	public static boolean invincible;
	public static long invincibleSince;
	// orb positions around the player
	public int[] orbX = { -24, -12, 12, 24, 12, -12 };
	public int[] orbY = { 0, -21, -21, 0, 21, 21 };
	// orb positions half a step further round
	public int[] orbRotX = { -21, 0, 21, 21, 0, -21 };
	public int[] orbRotY = { -12, -24, -12, 12, 24, 12 };
	// x, y, sprite sheet, frame
	public static int[][] orbs = { { -24, 0, 0, 0 }, { -12, -21, 2, 1 },
			{ 12, -21, 1, 2 }, { 24, 0, 1, 3 }, { 12, 21, 1, 4 },
			{ -12, 21, 1, 5 } };
	/**
	 * Each entry is {x, y, width, height} in the orb sheet, chosen by an orb's frame value.
	 */
	private int[][] orbFrames0 = { { 0, 0, 23, 14 }, { 23, 0, 23, 14 },
			{ 0, 14, 23, 14 }, { 23, 14, 23, 14 }, { 0, 28, 23, 14 },
			{ 23, 28, 23, 14 } };
	private int[][] orbFrames1 = { { 0, 0, 32, 16 }, { 32, 0, 32, 16 },
			{ 0, 16, 32, 16 }, { 32, 16, 32, 16 }, { 0, 32, 32, 16 },
			{ 32, 32, 32, 16 } };
	private int[][] orbFrames2 = { { 0, 0, 32, 16 }, { 32, 0, 32, 16 },
			{ 0, 16, 32, 16 }, { 32, 16, 32, 16 }, { 0, 32, 32, 16 },
			{ 32, 32, 32, 16 } };
	/**
	 * Rounds left per item type; fire() takes one from ammo[itemtype] per shot.
	 */
	public static int[] ammo = { 500, 100, 0, 0, 0, 0 };
	public static int[] ammoCapacity = { 1000, 200, 40, 60, 80, 100 };
	public GameCanvas2 view = null;
	/**
	 * Written by checkCollision2(): true when the last probe met a live elevator, and hitObjectId
	 * then holds that elevator's kind.
	 */
	public static boolean hitBlocked = false;
	public static int hitObjectId;
	/**
	 * Set by checkCollision2() when the probe stands on a kind-4 barrel column; the landing code
	 * then changes its snap offset.
	 */
	private boolean onTree = false;
	/**
	 * Pixels lifted in the current jump frame: 20 at first, then 5 less per rendered jump frame,
	 * so one jump rises 20+15+10+5+0 = 50 pixels.
	 */
	public int jumpHeight = 20;
	/**
	 * Time the weapon wheel opened, or 0 while it is closed.
	 */
	public long orbStartTime = 0L;
	/**
	 * The sheet value of the orb now in slot 1, kept while that slot is marked with sheet 2 and
	 * put back at the next rotation.
	 */
	public int heldOrbType = 0;
	/**
	 * Counts the frames the wheel has been shown; rotateOrbs() acts only at 5 and 6.
	 */
	public int orbTick = 0;
	/**
	 * Set by fire() when a free bullet meets empty ammo; render() clears it once
	 * drawOutOfAmmoText() returns true.
	 */
	public boolean outOfAmmo = false;
	/**
	 * Shot cooldown: fire() clears canFire on each shot and counts fireDelay frames until the
	 * current weapon allows the next.
	 */
	public boolean canFire = true;
	public int fireDelay = 0;
	/**
	 * Frames spent in the splash state: 0 shows the splash frame, then it stays at 1 and the sink
	 * frame shows.
	 */
	public int count = 0;
	/**
	 * Death animation frame, raised each rendered frame without a limit.
	 */
	public int deathCount = 0;
	/**
	 * Cycles 0, 1, 2 to animate the shield.
	 */
	public int shieldFrame = 0;

	/**
	 * Only stores the view and the sprite sheets; positions, bullets and the entity arrays stay
	 * unset until start().
	 */
	public PlayerCharacter(GameCanvas2 view, SpriteSheet idle, SpriteSheet crouch,
			SpriteSheet splash, SpriteSheet sink, SpriteSheet jump,
			SpriteSheet death, SpriteSheet fade, SpriteSheet bullet1,
			SpriteSheet bullet2, SpriteSheet bullet3, SpriteSheet bullet4,
			SpriteSheet bullet5, SpriteSheet bullet6, SpriteSheet item0,
			SpriteSheet item1, SpriteSheet item2, SpriteSheet item3,
			SpriteSheet item4, SpriteSheet item5, SpriteSheet orb0,
			SpriteSheet orb1, SpriteSheet orb2, SpriteSheet shield) {
		this.view = view;
		idleSprite = idle;
		crouchSprite = crouch;
		splashSprite = splash;
		sinkSprite = sink;
		jumpSprite = jump;
		deathSprite = death;
		fadeSprite = fade;
		bulletSprite1 = bullet1;
		bulletSprite2 = bullet2;
		bulletSprite3 = bullet3;
		bulletSprite4 = bullet4;
		bulletSprite5 = bullet5;
		bulletSprite6 = bullet6;
		shieldSprite = shield;
		itemSprite0 = item0;
		itemSprite1 = item1;
		itemSprite2 = item2;
		itemSprite5 = item5;
		orbSprite0 = orb0;
		orbSprite1 = orb1;
		orbSprite2 = orb2;
		scrollBound = 240;
	}

	/**
	 * render() calls this first, and it needs start() to have filled bullets. Each bullet moves,
	 * damages nearby units and barrels, checks its bounds and is drawn, in that order.
	 */
	private void updateBullets() {
		for (int x = 0; x < bullets.length; x++) {
			if (bullets[x] != null) {
				bullets[x].update();
				bullets[x].attackNearby(units, barrels);
				bullets[x].checkBounds();
				bullets[x].draw();
			}
		}
	}

	/**
	 * False when the point is blocked by a front tile or a visible barrel (kind 4). Modes 2 and
	 * 3 read the tile 12 pixels higher and block the whole column below a tree's top.
	 */
	private boolean checkCollision(int x, int y) {
		// The 12-pixel lift means a point at y = 58, for example, reads row (58 - 12) / 24 = 1
		// instead of row 2.
		int ypad = 0;
		if (GameCanvas2.screenMode == 2 || GameCanvas2.screenMode == 3) {
			ypad = 12;
		}
		// A tile is solid when it is the very same object as any of the theme sprites.
		for (int ii = 0; ii < GameplayScreen.themeSprites.length; ii++) {
			if (GameplayScreen.themeSprites[ii] == TileMap.groundTiles[(y - ypad) / 24][x / 24]) {
				return false;
			}
		}

		if (GameCanvas2.screenMode != 2 && GameCanvas2.screenMode != 3) {
			// Outside modes 2 and 3 a live kind-4 barrel blocks one tile: column activeIds[i], row
			// activeWidths[i] - 1. barrels must be at least as long as activeIds.
			for (int i = 0; i < EntityGroup.activeIds.length; i++) {
				if (entityGroup.barrels[i].kind == 4 && entityGroup.barrels[i].alive
						&& x / 24 == EntityGroup.activeIds[i]
						&& y / 24 == EntityGroup.activeWidths[i] - 1) {
					return false;
				}
			}
			return true;
		}
		// Here the barrel blocks its column from that row down: with activeWidths[i] = 5, any y
		// with y - 5 >= 96, that is y >= 101.
		for (int i = 0; i < EntityGroup.activeIds.length; i++) {
			if (entityGroup.barrels[i].kind == 4 && entityGroup.barrels[i].alive
					&& x / 24 == EntityGroup.activeIds[i]
					&& (y - 5) >= (EntityGroup.activeWidths[i] - 1) * 24) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the point can be fallen through. Also sets onTree, hitBlocked and
	 * hitObjectId, so the last probe called decides what callers read.
	 */
	private boolean checkCollision2(int x, int y) {
		// Cleared first, so the flags describe only this probe.
		onTree = false;
		hitBlocked = false;
		// Outside modes 1 and 2 a theme tile holds the player only in its lower half: for y = 60
		// the tile spans 48 to 71, and y >= 60 counts as floor.
		if (GameCanvas2.screenMode != 1 && GameCanvas2.screenMode != 2) {
			for (int i = 0; i < GameplayScreen.themeSprites.length; i++) {
				// has a wall
				if (GameplayScreen.themeSprites[i] == TileMap.groundTiles[y / 24][x / 24]) {
					// block position data
					int wallY = (y / 24) * 24;
					int wallX = (x / 24) * 24;
					if (y >= wallY + 12 && (x >= wallX && x <= wallX + 24)) {
						return false;
					}
				}
			}
		} else {
			// Mode 1 treats the whole tile as floor; mode 2 treats only its lower half, as above.
			int ypad = 0;
			if (GameCanvas2.screenMode == 2) {
				ypad = 12;
			}
			for (int i = 0; i < GameplayScreen.themeSprites.length; i++) {
				// has a wall
				if (GameplayScreen.themeSprites[i] == TileMap.groundTiles[y / 24][x / 24]) {
					// block position data
					int wallY = (y / 24) * 24;
					int wallX = (x / 24) * 24;
					if (y >= wallY + ypad && (x >= wallX && x <= wallX + 24)) {
						return false;
					}
				}
			}
		}

		// The elevator's position is shifted by cameraCol * 24 - cameraX across and by cameraRow *
		// 24 - cameraY + 23 down. The probe, taken 5 pixels above y, must then fall in a 45 by 22
		// box widened 5 pixels to the left and up.
		for (int i = 0; i < elevators.length; i++) {
			if (elevators[i].alive
					&& arePointsClose(elevators[i].x + GameplayScreen.cameraCol * 24
							- GameplayScreen.cameraX, elevators[i].y
							+ GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY
							+ 23, 45, 22, x, y - 5, 5, 5)) {
				hitObjectId = elevators[i].kind;
				hitBlocked = true;
				return false;
			}
		}

		// check if the point stands on top of a tree
		for (int i = 0; i < EntityGroup.activeIds.length; i++) {
			// A point in a live kind-4 barrel's column that lies below (activeWidths[i] - 2) * 24
			// + 13 stands on a tree; for activeWidths[i] = 5 that means y > 85.
			if (entityGroup.barrels[i].kind == 4 && entityGroup.barrels[i].alive
					&& x / 24 == EntityGroup.activeIds[i]
					&& y > ((EntityGroup.activeWidths[i] * 24) - 48) + 13) {
				int pointX = (x / 24) * 24;
				if (x >= pointX && x <= pointX + 24) {
					onTree = true;
					return false;
				}
			}
		}
		return true;
	}

	// whether a point lies in a rectangle widened by tx and ty to the left and top
	private static boolean arePointsClose(int left, int top, int width,
			int height, int pointX, int pointY, int tx, int ty) {
		// For example, left 100, top 50, width 45, height 22 and tx = ty = 5 accept x from 95 to
		// 145 and y from 45 to 72, both ends included.
		if ((pointX - left) >= -tx
				&& (pointX - left) <= width
				&& (pointY - top) >= -ty
				&& (pointY - top) <= (height)) {
			return true;
		}
		return false;
	}

	private void checkInput() {
		// In modes 2 and 3, reaching worldY 264 kills the player at once through the else branch.
		if ((GameCanvas2.screenMode != 2 && GameCanvas2.screenMode != 3)
				|| worldY < 264) {
			// In splash, sink() lowers the body each frame after the sink frame is shown; touching
			// ground ends in death.
			if (state == 5 && count >= 1 && sink()) { // Splash
				state = 6; // Death
				count = 0;
			}
			if (state != 6 && state != 5) {
				// Restored each frame because a walk handler may have shortened it in the last
				// frame.
				moveSpeed = 9;
				// Only one action is taken per frame, in this priority, so a jump is not queued
				// while left or right is held.
				if (Controls.left) {
					walkLeft();
				} else if (Controls.right) {
					walkRight();
				} else if (Controls.crouch) {
					crouch();
				} else if (Controls.jump) {
					queueJump();
				} else {
					standUp();
				}

				// Invincibility lasts 15000 ms from invincibleSince, and it only runs out in
				// states other than 5 and 6.
				if (invincible
						&& System.currentTimeMillis() - invincibleSince > 15000L) {
					invincible = false;
				}

				// Order matters: fall first, then barrels, then the queued jump, so a jump queued
				// this frame already lifts the player in this frame.
				fall();
				fire();
				// The wheel draws its orbs here, during input, so the player sprite drawn later in
				// render() covers them.
				turnWeaponWheel();
				rise();
				// Crouch's state 3 becomes 1 in the same frame. While crouch is held, crouch() and the
				// walk handlers do nothing in state 1; releasing it lets standUp raise the player 18
				// pixels back to idle.
				switch (state) {
				case 3:
					state = 1;
					break;
				}

				// map scrolling logic
				if (screenX < scrollBound - 20) {
					// With the player at least one step right of center, the player slides back
					// one step and the camera advances. Each time cameraX passes -24 it wraps by
					// 24 and cameraCol moves one tile on: -18 - 9 = -27 becomes -3. This stops at
					// the last column that still fills the view.
					if (screenX >= centerX + moveSpeed) {
						if (GameplayScreen.cameraCol >= TileMap.mapWidth
								- TileMap.viewCols) {
							scrollStep = 0; // no scrolling
						} else {
							screenX -= moveSpeed;
							scrollStep = -moveSpeed;
							GameplayScreen.cameraX -= moveSpeed;
							if (GameplayScreen.cameraX <= -24) {
								GameplayScreen.cameraX += 24;
								GameplayScreen.cameraCol++;
							}
						}
					} else if (screenX <= centerX - moveSpeed) {
						if (GameplayScreen.cameraCol <= 0) {
							scrollStep = 0;
						} else {
							screenX += moveSpeed;
							scrollStep = moveSpeed;
							GameplayScreen.cameraX += moveSpeed;
							if (GameplayScreen.cameraX > 0) {
								GameplayScreen.cameraX -= 24;
								GameplayScreen.cameraCol--;
							}
						}
					} else if (screenX - moveSpeed < centerX
							&& screenX + moveSpeed > centerX) {
						if (screenX >= centerX) {
							int change = screenX - centerX;
							screenX = centerX;
							scrollStep = -change;
							GameplayScreen.cameraX -= change;
							if (GameplayScreen.cameraX <= -24) {
								GameplayScreen.cameraX += 24;
								GameplayScreen.cameraCol++;
							}
						} else {
							if (GameplayScreen.cameraCol > 0) {
								int change = centerX - screenX;
								screenX = centerX;
								scrollStep = change;
								GameplayScreen.cameraX += change;
								if (GameplayScreen.cameraX >= 0) {
									GameplayScreen.cameraX -= 24;
									GameplayScreen.cameraCol--;
								}
							}
						}
					} else {
						scrollStep = 0;
					}
				}
			} else {
				// Splash and death states neither move nor scroll.
				scrollStep = 0;
			}
		} else {
			state = 6;
		}
	}

	/**
	 * Sets the feet at screen y and the camera at the start of row GameplayScreen.zone. State 2
	 * with queuedJump true makes the first frame begin a jump.
	 */
	public final void start(int x, int y, UnitGroup scene, EntityGroup group) {
		state = 2;
		facing = 1;
		queuedJump = true;
		count = 0; // reset timers
		deathCount = 0;
		shieldFrame = 0;
		walkFrame = 0; // reset animations

		screenX = x;
		// screenY is the sprite's top, 50 pixels above the feet at y, while worldY holds the feet
		// counted from the top world row.
		screenY = y - itemSize[0];
		worldX = x;
		worldY = GameplayScreen.zone * 24 + y;

		GameplayScreen.cameraRow = GameplayScreen.zone;
		GameplayScreen.cameraCol = 0;
		GameplayScreen.cameraX = 0;
		GameplayScreen.cameraY = 0;

		// The collision probes and the bullets read these arrays every frame.
		units = scene.units;
		elevators = group.elevators;
		barrels = group.barrels;
		this.entityGroup = group;
		bullets = new Sprite[3];
		for (int q = 0; q < bullets.length; q++) {
			bullets[q] = new Sprite(view, bulletSprite1, bulletSprite2, bulletSprite3,
					bulletSprite4, bulletSprite5, bulletSprite6);
		}
	}

	/**
	 * Drops the scene references and the bullets, so start() must run before the next render().
	 * The player becomes invincible for 15000 ms from now. Every Controls flag is cleared, so a
	 * held key does not carry over.
	 */
	public final void reset() {
		barrels = null;
		elevators = null;
		entityGroup = null;
		units = null;
		invincible = true;
		bullets = null;
		scrollStep = 0;
		resetCount = 0;
		Controls.left = false;
		Controls.right = false;
		Controls.fire = false;
		invincible = true;
		facing = 1;
		state = 2;
		invincibleSince = System.currentTimeMillis();
		Controls.fire = false;
		Controls.crouch = false;
		Controls.left = false;
		Controls.right = false;
		Controls.jump = false;
		Controls.weaponWheel = false;
	}

	/**
	 * Leaving crouch (state 1) raises the body by the 18 pixels crouch() lowered it. Drop, jump,
	 * splash and death states are left as they are; any other state becomes idle.
	 */
	private static void standUp() {
		if (state == 1) {
			screenY -= 18;
			worldY -= 18;
		}
		if (state != 4 && state != 9 && state != 5 && state != 6) {
			state = 2;
		}
	}

	/**
	 * While crouched, jumping or dropping only the facing changes; rise() and fall() handle
	 * sideways movement in the air.
	 */
	private void walkLeft() {
		facing = -1;
		if (state != 1 && state != 3) {
			if (state != 9 && state != 4) {
				// Probes at the feet after the step, under both the left and the right edge; if
				// both can be fallen through, the player starts dropping without moving.
				if (checkCollision2(worldX - moveSpeed + playerSize[0], worldY)
						&& checkCollision2(worldX - moveSpeed, worldY)) {
					// nothing underneath, start falling
					state = 4;
					walkFrame = 0;
					return;
				}
				state = 0;
				// Wall probes just above the feet and 25 pixels higher, at the new left edge.
				// screenX > 5 stops the player at the screen's left margin.
				if (checkCollision(worldX - moveSpeed, worldY - 1)
						&& checkCollision(worldX - moveSpeed, (worldY - 1)
								- (itemSize[0] / 2)) && (screenX > 5)) {
					// do not scroll past left
					screenX -= moveSpeed;
					worldX -= moveSpeed;
					return;
				}
				// When blocked, the player steps only to the tile edge: worldX 100 moves 100 % 24
				// = 4 pixels to 96, and a player already on an edge moves 0.
				if (screenX > 5) {
					moveSpeed = worldX % 24;
					screenX -= moveSpeed;
					worldX -= moveSpeed;
				}
			}
		}
	}

	private void walkRight() {
		facing = 1;
		if (state != 1 && state != 3) {
			if (state != 9 && state != 4) {
				// Same fall test as walkLeft(), at the body's edges after a step right.
				if (checkCollision2(worldX + moveSpeed + playerSize[0], worldY)
						&& checkCollision2(worldX + moveSpeed, worldY)) {
					// nothing underneath, start falling
					state = 4;
					walkFrame = 0;
					return;
				}
				state = 0;
				// Wall probes at the new right edge, worldX + 27.
				if (checkCollision(worldX + playerSize[0] + moveSpeed, worldY - 1)
						&& checkCollision(worldX + playerSize[0] + moveSpeed,
								(worldY - 1) - (itemSize[0] / 2))) {
					worldX += moveSpeed;
					screenX += moveSpeed;
					return;
				}
				// Gap from the right edge to the next tile boundary. At worldX 100 the edge is at
				// 127, so the player moves (24 - 7) % 24 = 17 to 117, putting the edge at 144. On
				// a boundary the gap is 0.
				moveSpeed = (24 - ((worldX + playerSize[0]) % 24)) % 24;
				worldX += moveSpeed;
				screenX += moveSpeed;
			}
		}
	}

	/**
	 * A jump can be queued only from the ground.
	 */
	private void queueJump() {
		if (state != 9 && state != 4) {
			queuedJump = true;
		}
	}

	/**
	 * Each frame while queuedJump holds, lifts the player by jumpHeight and sets state 9; render()
	 * shrinks jumpHeight and ends the jump. A held direction also moves the player moveSpeed
	 * pixels sideways, unless a wall at the lifted feet stops it, which turns the jump into a
	 * drop.
	 */
	private void rise() {
		if (!queuedJump) {
			return;
		}
		int movedX = 0, movedY = 0;

		if (Controls.right || Controls.left) {
			// jumping diagonally
			movedX = 1;
			movedY = moveSpeed;
		}

		if (movedX != 0) {

			if (facing == 1) {
				// The probe sits at the new right edge, at the height the feet reach after this
				// frame's lift.
				if (!checkCollision(worldX + (27) + movedY, worldY - jumpHeight)) {

					jumpFrame = 0;
					jumpHeight = 20;
					state = 4;// drop
					queuedJump = false;
					return;
				} else {
					screenX += movedY;
					worldX += movedY;
				}
			} else { // facing == -1
				if (!checkCollision(worldX - movedY, worldY - jumpHeight)) {

					jumpFrame = 0;
					jumpHeight = 20;
					state = 4;// drop
					queuedJump = false;
					return;
				} else {
					// do not scroll past left
					if (screenX > 5) {
						screenX -= movedY;
						worldX -= movedY;
					}
				}
			}
		}

		screenY -= jumpHeight;
		worldY -= jumpHeight;

		state = 9;// jump
	}

	/**
	 * Used in the splash state. It moves the body down moveSpeed pixels until the probe under the
	 * front foot finds floor, then snaps to that floor and returns true. The probe is at worldX +
	 * 22 facing right and at worldX + 5 facing left.
	 */
	private boolean sink() {
		boolean landed = false;
		if (facing == 1) {
			if (checkCollision2(worldX + (17 + 5), worldY + moveSpeed)) {

				screenY += moveSpeed;
				worldY += moveSpeed;
			} else {
				// Snaps to the next tile boundary: worldY 100 gives (24 - 4) % 24 = 20, landing at
				// 120. Modes 2 and 3 then subtract 12, matching their half-tile floor (8, landing
				// at 108), or add a net 4 on a tree. Other modes subtract 7 on a tree.
				int offset = (24 - (worldY) % 24) % 24;
				if (GameCanvas2.screenMode == 2 || GameCanvas2.screenMode == 3) {
					if (onTree) {
						offset -= 7;
						offset += 11;
					} else {
						offset -= 12;
					}
				} else {
					// if above a tree
					if (onTree) {
						offset -= 7;
					}
				}
				// landed, snap to the ground
				screenY += offset;
				worldY += offset;
				landed = true;
			}
		} else {
			if (checkCollision2(worldX + (5), worldY + moveSpeed)) {

				screenY += moveSpeed;
				worldY += moveSpeed;
			} else {
				int offset = (24 - (worldY) % 24) % 24;
				if (GameCanvas2.screenMode == 2 || GameCanvas2.screenMode == 3) {
					if (onTree) {
						offset -= 7;
						offset += 11;
					} else {
						offset -= 12;
					}
				} else {
					if (onTree) {
						offset -= 7;
					}

				}
				screenY += offset;
				worldY += offset;
				landed = true;
			}
		}
		return landed;
	}

	/**
	 * In state 4 the player drops 9 pixels a frame, because checkInput sets moveSpeed to 9 and the
	 * walk handlers leave it alone in this state. A held direction also moves the player sideways
	 * by the same amount.
	 */
	private void fall() {
		if (state != 4) {
			return;
		}
		int movedX = 0, movedY = 0;

		if (Controls.right || Controls.left) {
			// falling diagonally
			movedX = 1;
			movedY = moveSpeed;
		}

		// The landing probe sits under the front foot after the sideways step, one fall step
		// lower.
		if (facing == 1) {
			if (!checkCollision2(worldX + (17 + 5) + movedY,
					worldY + moveSpeed)) {
				// Same landing rule as sink(); afterwards the state is running if a direction is
				// held, idle otherwise.
				int offset = (24 - (worldY) % 24) % 24;
				if (GameCanvas2.screenMode == 2 || GameCanvas2.screenMode == 3) {
					if (onTree) {
						offset -= 7;
						offset += 11;
					} else {
						offset -= 12;
					}
				} else {
					// if above a tree
					if (onTree) {
						offset -= 7;
					}
				}
				// landed, snap to the ground
				screenY += offset;
				worldY += offset;
				if (movedX != 0) {
					state = 0;
				} else {
					state = 2;
				}
				return;
			}
			// Wall test at the same point, just before taking the sideways step.
			if (checkCollision(worldX + (17 + 5) + movedY,
					worldY + moveSpeed)) {
				screenX += movedY;
				worldX += movedY;
			} else {
				// Same boundary snap as walkRight, for the probe at worldX + 22: the step ends at the
				// wall, and the fall keeps its speed.
				movedY = (24 - ((worldX + (17 + 5)) % 24)) % 24;
				screenX += movedY;
				worldX += movedY;
			}
		} else {
			// Facing left, the probe sits at worldX + 5 after the step.
			if (!checkCollision2(worldX + (5) - movedY, worldY + moveSpeed)) {
				int offset = (24 - (worldY) % 24) % 24;
				if (GameCanvas2.screenMode == 2 || GameCanvas2.screenMode == 3) {
					if (onTree) {
						offset -= 7;
						offset += 11;
					} else {
						offset -= 12;
					}
				} else {
					if (onTree) {
						offset -= 7;
					}
				}
				screenY += offset;
				worldY += offset;
				if (movedX != 0) {
					state = 0;
				} else {
					state = 2;
				}
				return;
			}
			// do not scroll past left, nor into a wall
			if (screenX > 5 && checkCollision(worldX + (5) - movedY, worldY + moveSpeed)) {
				screenX -= movedY;
				worldX -= movedY;
			}
		}

		// Still in the air: drop one step.
		screenY += moveSpeed;
		worldY += moveSpeed;

	}

	private static void crouch() {
		// Only from idle or running; lowers the body 18 pixels until standUp undoes it.
		if (state != 2 && state != 0) {
			return;
		}
		state = 3;
		screenY += 18;
		worldY += 18;
	}

	/**
	 * Called each active frame. While Controls.weaponWheel is set it shows the orb ring for 3000
	 * ms, turns it, then closes it.
	 */
	private void turnWeaponWheel() {
		if (!Controls.weaponWheel) {
			return;
		}
		// Zero means not started; the first frame with weaponWheel held only stamps the time, and the
		// orbs show for 3000 ms after it.
		if (orbStartTime == 0L) {
			orbStartTime = System.currentTimeMillis();
			return;
		}
		if (System.currentTimeMillis() - orbStartTime < 3000L) {
			// The orbs follow the player and are placed on the six ring positions each frame,
			// before rotateOrbs() may move them.
			for (int i = 0; i < orbs.length; i++) {
				orbs[i][0] = (screenX + orbX[i]);
				orbs[i][1] = (screenY + orbY[i]);
			}
			rotateOrbs();
			drawOrbs();
			return;
		}
		// Closing clears the control flag, so the wheel must be requested again. It also resets
		// orbTick, so the next opening turns the ring again.
		Controls.weaponWheel = false;
		orbStartTime = 0L;
		orbTick = 0;
	}

	/**
	 * The sheet value 0, 1 or 2 picks both the sprite sheet and its frame table; any other value
	 * draws nothing.
	 */
	private void drawOrbs() {
		for (int i = 0; i < orbs.length; i++) {
			int[] frame;
			if (orbs[i][2] == 0) {
				frame = orbFrames0[orbs[i][3]];
				view.drawSprite(orbs[i][0], orbs[i][1], orbSprite0, frame[0],
						frame[1], frame[2], frame[3], true);
			} else if (orbs[i][2] == 1) {
				frame = orbFrames1[orbs[i][3]];
				view.drawSprite(orbs[i][0], orbs[i][1], orbSprite1, frame[0],
						frame[1], frame[2], frame[3], true);
			} else if (orbs[i][2] == 2) {
				frame = orbFrames2[orbs[i][3]];
				view.drawSprite(orbs[i][0], orbs[i][1], orbSprite2, frame[0],
						frame[1], frame[2], frame[3], true);
			}
		}
	}

	/**
	 * Only ticks 5 and 6 change anything, so each 3-second opening turns the ring at most one
	 * step.
	 */
	private void rotateOrbs() {
		if (orbTick == 5) {
			for (int j = 0; j < orbs.length; j++) {
				// place each orb half a step back round the circle
				int slot = j - 1;
				if (slot < 0) {
					slot += 6;
				}

				orbs[j][0] = (screenX + orbRotX[slot]);
				orbs[j][1] = (screenY + orbRotY[slot]);

				if (orbs[j][2] == 2) {
					orbs[j][2] = heldOrbType;
				}
			}
		}
		if (orbTick == 6) {
			// The sheets are copied first because each slot reads its neighbour's old value.
			int[] types = new int[orbs.length];
			for (int j = 0; j < orbs.length; j++) {
				types[j] = orbs[j][2];
			}
			for (int j = 0; j < orbs.length; j++) {

				// Each orb takes the next slot's sheet, advances its frame by one mod 6, and
				// returns to the full ring positions.
				int frame = orbs[j][3] + 1;
				int nextSlot = j + 1;
				if (frame > 5) {
					frame = frame % 6;
				}
				if (nextSlot > 5) {
					nextSlot = nextSlot % 6;
				}

				orbs[j][0] = (screenX + orbX[j]);
				orbs[j][1] = (screenY + orbY[j]);

				orbs[j][2] = types[nextSlot];
				orbs[j][3] = frame;
			}
			// the orb in slot 1 selects the item
			heldOrbType = orbs[1][2];
			orbs[1][2] = 2;
			// For example, starting with frames 0 to 5, the first turn gives slot 1 frame 2, so
			// itemtype becomes 2; later turns give 3, 4, 5, 0, 1.
			itemtype = orbs[1][3];
		}
		orbTick++;
	}

	/**
	 * Draws the weapon at the muzzle. Type 2 uses the top half of its sheet and type 5 the bottom
	 * half; types 3 and 4 draw nothing. f is false when facing right and true when facing left.
	 */
	private void drawItem(int x, int y, boolean f) {
		if (itemtype == 0) {
			view.drawSprite(x, y, itemSprite0, 0, 0, itemSprite0.width,
					itemSprite0.height, f);
		} else if (itemtype == 1) {
			view.drawSprite(x, y, itemSprite1, 0, 0, itemSprite1.width,
					itemSprite1.height, f);
		} else if (itemtype == 2) {
			view.drawSprite(x, y, itemSprite2, 0, 0, itemSprite2.width,
					(itemSprite2.height / 2), f);
		} else if (itemtype == 5) {
			view.drawSprite(x, y, itemSprite5, 0, (itemSprite5.height / 2),
					itemSprite5.width, (itemSprite5.height / 2), f);
		}
	}

	/**
	 * Returns whatever view.drawText returns for the three one-character strings; render() calls
	 * it each frame until it returns true.
	 */
	private boolean drawOutOfAmmoText() {
		String[] text = new String[3];

		text[0] = "缺";
		text[1] = "弹";
		text[2] = "药";
		return view.drawText(null, text);

	}

	/**
	 * When ready and fire is held, starts the cooldown and launches one bullet from the first free
	 * slot; otherwise it counts down the cooldown for the current item type.
	 */
	private void fire() {
		if (canFire) {
			if (Controls.fire) {
				// The cooldown starts even when no bullet is free or the ammo is empty.
				canFire = false; // disallow shooting
				int weaponY;
				int bulletY;
				// A crouched shot leaves 12 pixels below screenY, a standing shot 17.
				if (state == 1) {
					weaponY = 12;
					bulletY = 12;
				} else {
					weaponY = 17;
					bulletY = 17;
				}
				if (itemtype == 4) {
					canFire = false;
				}

				for (int w = 0; w < bullets.length; w++) {

					// use the first bullet not in flight
					if (!bullets[w].active) {
						if (ammo[itemtype] > 0) {
							ammo[itemtype]--;
							// Types 3 and 4 pass 3 rows to the bullet, the others pass 1.
							int bulletRows = itemtype != 3 && itemtype != 4 ? 1 : 3;

							if (itemtype == 0 || itemtype == 5
									|| itemtype == 2) {
								weaponY -= 5;
							}

							int deviateY = 0;

							// Types 2 and 5 offset each bullet by its slot: 0, -1 and 2 pixels.
							if (itemtype == 2 || itemtype == 5) {
								if (w % 3 == 0) {
									deviateY = 0;
								} else if (w % 3 == 1) {
									deviateY = -1;
								} else if (w % 3 == 2) {
									deviateY = 2;
								}
							}

							// The bullet starts 27 pixels out on the facing side, and the only
							// argument that depends on facing is 13 or -13. Returning here fires a
							// single bullet per shot.
							if (facing == 1) {
								bullets[w].startAnimation(screenX + 27, screenY
										+ bulletY + deviateY, 0, 13, 0, 1,
										bulletRows, itemtype);

								drawItem(screenX + 27, screenY + weaponY, false);
								return;
							}
							bullets[w].startAnimation(screenX - 27, screenY
									+ bulletY + deviateY, 0, -13, 0, 1,
									bulletRows, itemtype);
							drawItem(screenX - 27, screenY + weaponY, true);
							return;
						}
						// With empty ammo the loop goes on, but every other free slot meets the
						// same empty count.
						outOfAmmo = true;
					}
				}
			}
			return;
		}
		// delay before the next shot
		switch (itemtype) {
		case 0:
		case 2:
		case 5:
			canFire = true;
			return;
		case 1:
			fireDelay++;
			if (fireDelay > 2) {
				canFire = true;
				fireDelay = 0;
				return;
			}
			break;
		case 3:
		case 4:
			fireDelay++;
			if (fireDelay > 10) {
				canFire = true;
				fireDelay = 0;
			}
			break;
		}
	}

	/**
	 * Runs one frame; start() must have been called first.
	 */
	public final void render() {
		// Bullets draw first, so the player sprite and shield cover them.
		updateBullets();
		checkInput();
		if (outOfAmmo && drawOutOfAmmoText()) {
			outOfAmmo = false;
		}
		switch (state) {
		// Four-frame run cycle taken from the idle sheet.
		case 0: // Running
			view.drawSprite(screenX, screenY, idleSprite, runFrames[walkFrame][0],
					0, runFrames[walkFrame][1], 50, facing == 1);
			walkFrame++;
			if (walkFrame >= runFrames.length) {
				walkFrame = 0;
			}
			break;
		case 1:
		case 3:
			view.drawSprite(screenX, screenY, crouchSprite, 0, 0, 27, 32,
					facing == 1);
			break;
		case 2: // Idle
			view.drawSprite(screenX, screenY, idleSprite, 1, 0, 29, 50,
					facing == 1);
			break;
		case 4: // Drop
			view.drawSprite(screenX, screenY, jumpSprite, 0, 0, 27, 53,
					facing == 1);
			break;
		case 5: // Splash
			if (count == 0) {
				view.drawSprite(screenX, screenY, splashSprite, 0, 0, 24, 48,
						facing == 1);
			} else if (count == 1) {
				view.drawSprite(screenX, screenY, sinkSprite, 0, 0,
						31, 43, facing == 1);
			}
			count++;
			if (count > 1) {
				count = 1;
			}
			break;
		case 6: // Death
			// Death first plays three frames that shift the body back 5, then back 15 and up 10,
			// then back 5 and down 10.
			if (deathCount == 0) {
				if (facing == 1) {
					screenX -= 5;
					worldX -= 5;
				} else {
					screenX += 5;
					worldX += 5;
				}
				view.drawSprite(screenX, screenY, deathSprite, 123, 0, 31,
						47, facing == 1);
			} else if (deathCount == 1) {
				if (facing == 1) {
					screenX -= 15;
					screenY -= 10;
					worldX -= 15;
					worldY -= 10;
				} else {
					screenX += 15;
					screenY -= 10;
					worldX += 15;
					worldY -= 10;
				}
				view.drawSprite(screenX, screenY, deathSprite, 56, 0,
						57, 47, facing == 1);
			} else if (deathCount == 2) {
				if (facing == 1) {
					screenX -= 5;
					screenY += 10;
					worldX -= 5;
					worldY += 10;
				} else {
					screenX += 5;
					screenY += 10;
					worldX += 5;
					worldY += 10;
				}
				view.drawSprite(screenX, screenY, deathSprite, 0, 0,
						52, 47, facing == 1);
			} else if (deathCount >= 3) {

				// The fade strip starts at 16 rows when deathCount is 3, then loses 4 rows and
				// moves 4 pixels down each frame. For example, deathCount 5 draws 8 rows at
				// screenY + 39, and from 7 on it draws nothing.
				int fadeRows = 16 - ((deathCount - 3) * 4);
				if (fadeRows <= 0) {
					fadeRows = 0;
				}
				view.drawSprite(screenX, screenY + 31 + ((deathCount - 3) * 4),
						fadeSprite, 0, 0, 58, fadeRows, facing == 1);
			}
			deathCount++;
			break;
		case 9: // Jump
			view.drawSprite(screenX, screenY, jumpSprite, jumpFrames[jumpFrame][0], 0,
					jumpFrames[jumpFrame][1], 53, facing == 1);
			jumpFrame++;
			// After the fifth frame the jump ends: the state becomes drop and jumpHeight returns
			// to 20; otherwise the next lift is 5 pixels smaller.
			if (jumpFrame >= jumpFrames.length) {
				jumpFrame = 0;
				queuedJump = false;
				state = 4;// drop
				jumpHeight = 20;
				break;
			}
			jumpHeight -= 5;
			break;
		}
		// The shield cycles through three 30-pixel frames, is drawn last and does not depend on
		// facing.
		if (invincible) {
			shieldFrame++;
			if (shieldFrame > 2) {
				shieldFrame = 0;
			}
			view.drawSprite(screenX, screenY, shieldSprite, shieldFrame * 30, 0, 30, 40, true);
		}
	}
}
