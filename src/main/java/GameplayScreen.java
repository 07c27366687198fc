/*
 * Runs one stage of the shooting game and its pause screen, in-game menu, help page and about
 * page, chosen by the inherited mode field (0 play, 1 menu, 2 pause, 3 help, 4 about). enter must
 * run first: it reads the stage from GameCanvas2.screenMode and builds the tile map, player,
 * UnitGroup and EntityGroup. Each render call then spawns, draws the field, draws the HUD and
 * updates, in that order. keyPressed and keyReleased turn keys into Controls flags or menu moves.
 * Camera and player state live in static fields shared with UnitGroup, TileMap and
 * PlayerCharacter.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameplayScreen extends GameCanvas {
	public int stage = 1;
	private TileMap tileMap;
	private PlayerCharacter player;
	/**
	 * Camera position shared through statics: drawBackground passes all four to TileMap.draw, and
	 * UnitGroup tests spawn tiles against cameraCol and cameraRow and offsets by cameraX and
	 * cameraY; this class only reads them.
	 */
	public static int cameraCol = 0;
	public static int cameraRow = 0;
	public static int cameraX = 0;
	public static int cameraY = 0;
	/**
	 * Set by enter from the stage, 1 for stages 1 and 3 and 2 for stage 2, together with that
	 * stage's themeSprites list.
	 */
	public static int zone;
	public static int[] themeSprites;
	private UnitGroup unitGroup;
	private EntityGroup entityGroup;
	private SpriteSheet numberSprite;
	private SpriteSheet portraitSprite;
	private SpriteSheet flashSprite;
	private SpriteSheet wordsSprite;
	private SpriteSheet weaponSprite;
	/**
	 * Nonzero while a transition runs: render then draws only drawTransition, and this value
	 * becomes the new mode once the bars close. Key 6 in play sets it to 1, the menu.
	 */
	public int pendingMode = 0;
	/**
	 * Index of the first help line shown; keys move it, and drawTextPage resets it to 0 once it
	 * reaches the line count.
	 */
	public int helpScroll = 0;
	public final String[] helpText = { "", "游戏简介：", "", "经典的横版过关", "枪战加上丰富而", "又华丽的战斗场", "景。玩家不仅可", "以在游戏中体验", "非同一般的杀敌", "快感，而且玩家", "将会获得一款又", "一款的火力武器，", "遇到一队又一队", "前来阻击的敌人，", "只有顽强地拼搏", "到最后才能发现", "背后的惊天大阴", "谋。", "", "操作说明：", "", "左右或46控制人", "物左右移动；上", "或2为人物跳跃", "下或8控制人物", "下蹲；数字键5", "或者中键为射击", "1号键切换武器。", "左软键确定", "右软键取消" };
	/**
	 * Highlighted menu entry: 0 resume, 1 quit to the menu screen at stage 1, 2 help, 3 about.
	 */
	public int menuIndex = 0;

	public final String[] aboutText = { "关于游戏", "", "公司信息：", "示例工作室", "客服电话：", "010-12345678" };
	public int aboutScroll = 0;
	/**
	 * Set once screenMode passes 3; render then counts clearTimer up and on the 18th frame resets
	 * both and shows the menu screen.
	 */
	public boolean gameCleared = false;
	public int clearTimer = 0;
	/**
	 * drawTransition counts transitionStep up once per frame from 0 and switches mode once it
	 * passes transitionSteps, so a transition lasts 16 frames.
	 */
	public int transitionStep = 0;
	public int transitionSteps = 15;

	/**
	 * Frame of the invincibility flash, cycling 0, 1, 2.
	 */
	public int flashFrame = 0;

	public GameplayScreen() {
		// Image paths in a fixed order; the getSprite numbers used in this class line up with
		// positions here counting from 0, e.g. 15 is weapon0.png, 31 num.png, 39 flash.png and 40
		// words.png.
		super.resources = new Vector();
		super.resources.addElement("/images/role0.png");
		super.resources.addElement("/images/role1.png");
		super.resources.addElement("/images/role2.png");
		super.resources.addElement("/images/role3.png");
		super.resources.addElement("/images/role4.png");
		super.resources.addElement("/images/role5.png");
		super.resources.addElement("/images/role6.png");
		super.resources.addElement("/images/role7.png");
		super.resources.addElement("/images/enemy0.png");
		super.resources.addElement("/images/enemy1.png");
		super.resources.addElement("/images/enemy2.png");
		super.resources.addElement("/images/enemy3.png");
		super.resources.addElement("/images/enemy4.png");
		super.resources.addElement("/images/tool0.png");
		super.resources.addElement("/images/tool1.png");
		super.resources.addElement("/images/weapon0.png");
		super.resources.addElement("/images/weapon1.png");
		super.resources.addElement("/images/weapon2.png");
		super.resources.addElement("/images/weapon3.png");
		super.resources.addElement("/images/weapon4.png");
		super.resources.addElement("/images/bullet0.png");
		super.resources.addElement("/images/bullet1.png");
		super.resources.addElement("/images/bullet2.png");
		super.resources.addElement("/images/bullet3.png");
		super.resources.addElement("/images/bullet4.png");
		super.resources.addElement("/images/bullet5.png");
		super.resources.addElement("/images/blom0.png");
		super.resources.addElement("/images/bolm_show.png");
		super.resources.addElement("/images/enemy5.png");
		super.resources.addElement("/images/bullet7.png");
		super.resources.addElement("/images/elevator.png");
		super.resources.addElement("/images/num.png");
		super.resources.addElement("/images/bridge.png");
		super.resources.addElement("/images/mine.png");
		super.resources.addElement("/images/mine_blust.png");
		super.resources.addElement("/images/barrel.png");
		super.resources.addElement("/images/barrel_blust.png");
		super.resources.addElement("/images/star.png");
		super.resources.addElement("/images/bullet6.png");
		super.resources.addElement("/images/flash.png");
		super.resources.addElement("/images/words.png");
		super.resources.addElement("/images/tai.png");
		return;
	}

	/**
	 * In play each key sets one Controls flag, and a small code and a digit character share each
	 * action, e.g. 3 or 52 ('4') for left. Key 7 pauses and key 6 starts the transition to the
	 * menu. The other modes use keys for menu moves or page scrolling.
	 */
	public final void keyPressed(int keyCode) {
		if (super.mode == 0) {
			if (keyCode == 3 || keyCode == 52) {
				Controls.left = true;
				return;
			}
			if (keyCode == 53 || keyCode == 5) {
				Controls.fire = true;
				return;
			}
			if (keyCode == 4 || keyCode == 54) {
				Controls.right = true;
				return;
			}
			if (keyCode == 2 || keyCode == '8') {
				Controls.crouch = true;
				return;
			}
			if (keyCode == 1 || keyCode == '2') {
				// Pressing jump also clears crouch, which otherwise only the crouch key's release
				// clears.
				Controls.crouch = false;
				Controls.jump = true;
				return;
			}
			if (keyCode == 7) {
				super.mode = 2;
				return;
			}
			if (keyCode == 6) {
				pendingMode = 1;
				return;
			}
			if (keyCode == '1') {
				// The weapon flag is only ever set here; keyReleased does not clear it.
				Controls.weaponWheel = true;
			}
			return;
		}
		if (super.mode == 1) {
			// Keys 6, 5 and 53 ('5') confirm the highlighted entry; any other key is treated as
			// navigation.
			if (keyCode == 6 || keyCode == 5 || keyCode == 53) {
				if (menuIndex == 0) {
					super.mode = 0;
					return;
				}
				if (menuIndex == 1) {
					// enter takes its stage from screenMode, so resetting it to 1 makes the next
					// run begin at stage 1.
					GameCanvas2.screenMode = 1;
					super.game.director.changeScreen(this, super.game.menu, false);
					return;
				}
				if (menuIndex == 2) {
					super.mode = 3;
					return;
				}
				if (menuIndex == 3) {
					super.mode = 4;
					return;
				}
			} else {
				// Left and right step through entries 0 to 3 with wrap-around: left from 0 gives
				// 3, right from 3 gives 0.
				if (keyCode == 3 || keyCode == 52) {
					if (--menuIndex >= 0) {
						return;
					}
					menuIndex = 3;
					return;
				}
				if (keyCode == 4 || keyCode == 54) {
					if (++menuIndex > 3) {
						menuIndex = 0;
						return;
					}
				}
			}
		} else {
			if (super.mode == 2) {
				// Only key 7 leaves the pause screen; every other key keeps mode 2.
				if (keyCode == 7) {
					super.mode = 0;
					return;
				}
				return;
			}
			if (super.mode == 3) {
				if (keyCode == 7) {
					super.mode = 1;
					return;
				}
				if (keyCode == 1) {
					if (--helpScroll >= 0) {
						return;
					}
					helpScroll = this.helpText.length - 1;
					return;
				}
				if (keyCode == 2) {
					++helpScroll;
					return;
				}
			} else if (super.mode == 4) {
				if (keyCode == 7) {
					super.mode = 1;
					return;
				}
				// Same scrolling as help: up from 0 jumps to index 5, the last of the six about
				// lines.
				if (keyCode == 1) {
					if (--aboutScroll >= 0) {
						return;
					}
					aboutScroll = this.aboutText.length - 1;
					return;
				}
				if (keyCode == 2) {
					++aboutScroll;
					return;
				}
			}
		}
		return;
	}

	private static void drawPauseScreen(Graphics graphics) {
		// A black screen with a centred 94 by 74 box and a darker 80 by 60 box inside. The label
		// is drawn with anchor 33 (HCENTER | BOTTOM), so its bottom edge sits 8 pixels below the
		// centre.
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(2853171);
		graphics.fillRect(GameCanvas.screenWidth / 2 - 47, GameCanvas.screenHeight / 2 - 37, 94, 74);
		graphics.setColor(50, 50, 50);
		graphics.fillRect(GameCanvas.screenWidth / 2 - 40, GameCanvas.screenHeight / 2 - 30, 80, 60);
		graphics.setColor(2853171);
		graphics.drawString("\u6682\u505c", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 +8, 33);
		return;
	}

	private void drawTextPage(final Graphics graphics, final String[] lines, int start, final int target) {
		// Font 64, 0, 8 is proportional, plain and small. visibleRows is how many lines fit the
		// screen height, e.g. 320 / 16 = 20 for a 16-pixel font.
		final Font font = Font.getFont(64, 0, 8);
		graphics.setFont(font);
		final int height = font.getHeight();
		final int visibleRows = GameCanvas.screenHeight / height;
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(255, 255, 255);
		if (start < 0) {
			start = 0;
		}
		// scrolled past the end: wrap back to the top
		if (start >= lines.length) {
			start = 0;
			// target picks which scroll field is reset: 0 means help, any other value means about.
			if (target == 0) {
				this.helpScroll = 0;
			}
			else {
				this.aboutScroll = 0;
			}
		}
		// Draws up to visibleRows + 1 lines, so the last may be cut at the screen edge.
		for (int i = start; i < lines.length && i - start <= visibleRows; ++i) {
			// Anchor 17 is HCENTER | TOP, so each line is centred and starts at y = row * height.
			graphics.drawString(lines[i], GameCanvas.screenWidth / 2, (i - start) * height, 17);
		}
		graphics.setColor(0);
	}

	public final void render() {
		if (super.mode == 0) {
			// While a transition runs, nothing is spawned, updated or redrawn, so play is frozen
			// until the bars close.
			if (this.pendingMode != 0) {
				this.drawTransition(super.game.graphics, this.pendingMode);
				return;
			}
			if (this.stage != 3) {
				// Stages 1 and 2 shift the whole field 48 pixels down; drawBackground starts its
				// fill at y -48 to cover the strip above.
				super.game.graphics.translate(0, 48);
			}
			if (!this.gameCleared) {
				// Stage end: at world x 1830 the movement and fire flags are cleared and
				// screenMode moves to the next stage. From stage 3 it becomes 4, which sets
				// gameCleared instead. From stage 2 it becomes 3, and game.stage is requested with
				// that value.
				if (PlayerCharacter.worldX >= 1830) {
					Controls.left = false;
					Controls.right = false;
					Controls.fire = false;
					if (++GameCanvas2.screenMode > 3) {
						this.gameCleared = true;
					}
					else {
						super.game.director.changeScreen(this, super.game.stage, true);
					}
					return;
				}
			}
			else if (++this.clearTimer > 17) {
				this.clearTimer = 0;
				this.gameCleared = false;
				GameCanvas2.screenMode = 1;
				super.game.director.changeScreen(this, super.game.menu, false);
				return;
			}
			this.unitGroup.spawn(super.game);
			this.entityGroup.draw();
			this.drawBackground();
			if (this.stage != 3) {
				// The band fill starts at screen y 264 in both layouts: 48 + 215 + 1 in the
				// shifted stages, and 264 + 0 in stage 3.
				super.game.graphics.translate(0, 215);
				super.game.graphics.setColor(0);
				super.game.graphics.fillRect(0, 1, 240, 56);
				super.game.graphics.setColor(16766976);
				super.game.graphics.drawRect(0, 1, 239, 54);
			}
			else {
				super.game.graphics.translate(0, 264);
				super.game.graphics.setColor(0);
				super.game.graphics.fillRect(0, 0, 240, 56);
				super.game.graphics.setColor(16766976);
				super.game.graphics.drawRect(0, 1, 239, 54);
			}
			this.drawHud();
			if (this.stage != 3) {
				// Removes the band offset so the updates below draw in field coordinates again.
				super.game.graphics.translate(0, -215);
			}
			else {
				super.game.graphics.translate(0, -264);
			}
			this.entityGroup.update();
			this.unitGroup.updateUnits();
			this.player.render();
			// The cleared message goes over the field, which the background has just covered.
			if (this.gameCleared) {
				super.game.graphics.drawString("恭喜你，游戏通关了！", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
			}
			// Death: once state is 6 and deathCount has reached 15, one life is taken. If lives
			// drops below 0 (0 becomes -1), lives refill to 3 and play returns to the menu at
			// stage 1. Otherwise new groups are built with the same sprites as in enter, and the
			// player restarts at (50, 168).
			if (PlayerCharacter.state == 6 && this.player.deathCount >= 15) {
				this.player.reset();
				if (--super.game.lives < 0) {
					super.game.lives = 3;
					GameCanvas2.screenMode = 1;
					super.game.director.changeScreen(this, super.game.menu, false);
					return;
				}
				// A new UnitGroup refills its spawn tables from its own initialisers, so every
				// spawn point has its count of 1 again after a death.
				this.unitGroup = new UnitGroup(super.game, super.game.getSprite(8), super.game.getSprite(9), super.game.getSprite(10), super.game.getSprite(11), super.game.getSprite(12), super.game.getSprite(28), super.game.getSprite(20), super.game.getSprite(29), super.game.getSprite(26), super.game.getSprite(27));
				this.entityGroup = new EntityGroup(super.game, super.game.getSprite(13), super.game.getSprite(14), super.game.getSprite(30), super.game.getSprite(33), super.game.getSprite(31), super.game.getSprite(34), super.game.getSprite(35), super.game.getSprite(36), super.game.getSprite(15), super.game.getSprite(41));
				this.player.start(50, 168, this.unitGroup, this.entityGroup);
			}
		}
		else if (super.mode == 2) {
			drawPauseScreen(super.game.graphics);
		}
		else if (super.mode == 3) {
			this.drawTextPage(super.game.graphics, this.helpText, this.helpScroll, 0);
		}
		else if (super.mode == 4) {
			this.drawTextPage(super.game.graphics, this.aboutText, this.aboutScroll, 1);
		}
		else if (super.mode == 1) {
			this.drawMenu(super.game.graphics);
		}
		if (this.stage != 3) {
			super.game.graphics.translate(0, -48);
		}
	}

	private static void clearScreen(final Graphics graphics) {
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		return;
	}

	// closes black bars in from all four edges, then switches to the given mode
	private void drawTransition(final Graphics graphics, final int mode) {
		graphics.setColor(0, 0, 0);
		// Each bar grows by screen size / transitionSteps per step, rounded down. A 240-wide
		// screen gives 16 pixels per step, so the side bars overlap from step 8 and the screen is
		// black before the switch.
		graphics.fillRect(0, 0, this.transitionStep * (GameCanvas.screenWidth / this.transitionSteps), GameCanvas.screenHeight);
		graphics.fillRect(GameCanvas.screenWidth - this.transitionStep * (GameCanvas.screenWidth / this.transitionSteps), 0, this.transitionStep * (GameCanvas.screenWidth / this.transitionSteps), GameCanvas.screenHeight);
		graphics.fillRect(0, 0, GameCanvas.screenWidth, this.transitionStep * (GameCanvas.screenHeight / this.transitionSteps));
		graphics.fillRect(0, GameCanvas.screenHeight - this.transitionStep * (GameCanvas.screenHeight / this.transitionSteps), GameCanvas.screenWidth, this.transitionStep * (GameCanvas.screenHeight / this.transitionSteps));
		// Each step is drawn before it is counted, so steps 0 to 15 are drawn; the 16th call
		// switches mode and clears pendingMode.
		if (++this.transitionStep > this.transitionSteps) {
			super.mode = mode;
			this.transitionStep = 0;
			this.pendingMode = 0;
		}
		return;
	}

	private void drawMenu(final Graphics graphics) {
		clearScreen(graphics);
		graphics.setColor(255, 255, 255);
		// A white 94 by 59 frame with a coloured 92 by 57 box inside it, both centred.
		graphics.fillRect(GameCanvas.screenWidth / 2 - 47, GameCanvas.screenHeight / 2 - 29, 94, 59);
		graphics.setColor(2853171);
		graphics.fillRect(GameCanvas.screenWidth / 2 - 46, GameCanvas.screenHeight / 2 - 28, 92, 57);
		int offset = -1;
		// Maps the entry to a row of the words strip: entries 0 and 1 use rows 4 and 5, entries 2
		// and 3 use rows 1 and 2.
		if (this.menuIndex == 0 || this.menuIndex == 1) {
			offset = 4;
		}
		final int item = this.menuIndex + offset;
		this.drawMenuItem(item, GameCanvas.screenWidth / 2 - 28, GameCanvas.screenHeight / 2 - 7);
	}

	private void drawMenuItem(final int index, final int x, final int y) {
		// Each word is an 82 by 15 slice of the strip, and row n starts at y 15 * n, e.g. row 5 at
		// y 75.
		this.game.drawSprite(x, y, this.wordsSprite, 0, 15 * index, 82, 15, true);
	}

	private void drawPlayerStatus() {
		// A 27 by 32 portrait at (5, 7). While invincible, a 29 by 34 flash frame is drawn over
		// it, one pixel up and left.
		this.game.drawSprite(5, 7, this.portraitSprite, 0, 0, 27, 32, true);
		if (PlayerCharacter.invincible) {
			this.game.drawSprite(4, 6, this.flashSprite, 29 * this.flashFrame, 0, 29, 34, true);
			// Post-increment test: 0 and 1 just step up, while 2 passes the test and is reset, so
			// frames 0, 1, 2 repeat.
			if (this.flashFrame++ > 1) {
				this.flashFrame = 0;
			}
		}
		this.drawLives(this.game.lives);
	}

	// the digit strip holds 1..9 followed by 0
	private void drawLives(final int lives) {
		// The glyph at x 70, after the 0, goes left of the digit. Only the last digit of lives is
		// shown: 3 picks x (3 - 1) * 7 = 14, and 10 picks 63.
		this.game.drawSprite(47 - 5, 18 - 1, this.numberSprite, 10 * 7, 0, 7, 9, true);
		this.game.drawSprite(47 + 5, 18 - 1, this.numberSprite, (lives % 10 == 0) ? 63 : (lives % 10 - 1) * 7, 0, 7, 11, true);
	}

	private void drawWeaponStatus() {
		// Cancels the 48 + 215 = 263 offset of the shifted stages, so positions below are
		// full-screen ones; in stage 3 the net offset is 1 pixel.
		this.game.graphics.translate(0, -263);
		// Weapon icons are 32 by 16, two per row: itemtype 3 takes column 1, row 1, which is
		// source (32, 16).
		this.game.drawSprite(GameCanvas.screenWidth - 66, GameCanvas.screenHeight - 15 - 5, this.weaponSprite, 32 * (PlayerCharacter.itemtype % 2), 16 * (PlayerCharacter.itemtype / 2), 32, 16, true);
		// Ammo of the selected weapon; enter gives weapon 0 500 rounds, weapon 1 100, and the
		// other four none.
		this.drawNumber(GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 15, PlayerCharacter.ammo[PlayerCharacter.itemtype]);
		this.game.graphics.translate(0, 263);
		return;
	}

	private void drawNumber(final int x, final int y, final int value) {
		// Values above 1000 draw nothing. Three digits are always drawn, zeros included, with 0 at
		// x 63 and 1 to 9 at (d - 1) * 7. For example, 105 uses x 0, 63, 28, and 500 uses 28, 63,
		// 63.
		if (value > 1000) {
			return;
		}
		this.game.drawSprite(x, y, this.numberSprite, (value / 100 == 0) ? 63 : (value / 100 - 1) * 7, 0, 7, 11, true);
		this.game.drawSprite(x + 10, y, this.numberSprite, (value / 10 % 10 == 0) ? 63 : (value / 10 % 10 - 1) * 7, 0, 7, 11, true);
		this.game.drawSprite(x + 20, y, this.numberSprite, (value % 10 == 0) ? 63 : (value % 10 - 1) * 7, 0, 7, 11, true);
		return;
	}

	private void drawHud() {
		this.drawPlayerStatus();
		this.drawWeaponStatus();
		return;
	}

	private void drawBackground() {
		// Stage colour fill. Stages 1 and 2 start at y -48 so the fill reaches the screen top
		// under the 48-pixel shift; stage 3 has no shift and starts at 0.
		if (this.stage == 1) {
			super.game.graphics.setColor(76, 192, 255);
			super.game.graphics.fillRect(0, -48, 240, 320);
		}
		else if (this.stage == 2) {
			super.game.graphics.setColor(0);
			super.game.graphics.fillRect(0, -48, 240, 320);
		}
		else if (this.stage == 3) {
			super.game.graphics.setColor(72, 56, 40);
			super.game.graphics.fillRect(0, 0, 240, 320);
		}
		this.tileMap.draw(super.game.graphics, GameplayScreen.cameraCol, GameplayScreen.cameraRow, GameplayScreen.cameraX, GameplayScreen.cameraY);
		return;
	}

	public final void keyReleased(int keyCode) {
		// Clears each action's flag on release in every mode, so a key still held when pausing or
		// opening the menu is cleared when it is let go.
		switch (keyCode) {
		case 5:
		case 53: {
			Controls.fire = false;
			break;
		}
		case 2:
		case 56: {
			Controls.crouch = false;
			break;
		}
		case 1:
		case 50: {
			Controls.jump = false;
			break;
		}
		case 3:
		case 52: {
			Controls.left = false;
			break;
		}
		case 4:
		case 54: {
			Controls.right = false;
			break;
		}
		case 6: {
			break;
		}
		}
		return;
	}

	public final void release() {
		// Runs only after enter has set game. The static map data is dropped too, since as a
		// static it would outlive this screen.
		if (super.game != null) {
			super.game.release();
			TileMap.groundTiles = null;
		}
		return;
	}

	public final void enter(final GameCanvas2 game) {
		super.game = game;
		// The stage number is read from screenMode, which callers set before entering; the tile
		// map is built for that stage.
		this.stage = GameCanvas2.screenMode;
		this.tileMap = new TileMap(this.stage);
		PlayerCharacter.scrollStep = 0;
		PlayerCharacter.resetCount = 0;
		super.mode = 0;
		// Six ammo slots, indexed by weapon; only slots 0 and 1 start with rounds.
		PlayerCharacter.ammo = null;
		final int[] ammo = new int[6];
		ammo[0] = 500;
		ammo[1] = 100;
		PlayerCharacter.ammo = ammo;
		this.weaponSprite = super.game.getSprite(15);
		this.portraitSprite = super.game.getSprite(1);
		this.flashSprite = super.game.getSprite(39);
		this.numberSprite = super.game.getSprite(31);
		this.wordsSprite = super.game.getSprite(40);
		GameplayScreen.themeSprites = null;
		// A stage outside 1 to 3 leaves themeSprites null and zone unchanged.
		if (this.stage == 1) {
			GameplayScreen.zone = 1;
			GameplayScreen.themeSprites = new int[] { 57, 51, 58, 59, 60, 66, 67 };
		}
		else if (this.stage == 2) {
			GameplayScreen.zone = 2;
			GameplayScreen.themeSprites = new int[] { 34, 33, 35, 1, 13 };
		}
		else if (this.stage == 3) {
			GameplayScreen.zone = 1;
			GameplayScreen.themeSprites = new int[] { 31, 32 };
		}
		// The player is built before the groups, and start hands it both groups and places it at
		// (50, 144); a respawn in render uses y 168 instead.
		this.player = new PlayerCharacter(super.game, super.game.getSprite(0), super.game.getSprite(1), super.game.getSprite(3), super.game.getSprite(4), super.game.getSprite(5), super.game.getSprite(6), super.game.getSprite(7), super.game.getSprite(20), super.game.getSprite(21), super.game.getSprite(22), super.game.getSprite(38), super.game.getSprite(38), super.game.getSprite(22), super.game.getSprite(23), super.game.getSprite(24), super.game.getSprite(25), super.game.getSprite(25), super.game.getSprite(25), super.game.getSprite(25), super.game.getSprite(16), super.game.getSprite(18), super.game.getSprite(19), super.game.getSprite(37));
		this.unitGroup = new UnitGroup(super.game, super.game.getSprite(8), super.game.getSprite(9), super.game.getSprite(10), super.game.getSprite(11), super.game.getSprite(12), super.game.getSprite(28), super.game.getSprite(20), super.game.getSprite(29), super.game.getSprite(26), super.game.getSprite(27));
		this.entityGroup = new EntityGroup(super.game, super.game.getSprite(13), super.game.getSprite(14), super.game.getSprite(30), super.game.getSprite(33), super.game.getSprite(31), super.game.getSprite(34), super.game.getSprite(35), super.game.getSprite(36), super.game.getSprite(15), super.game.getSprite(41));
		this.player.start(50, 144, this.unitGroup, this.entityGroup);
		return;
	}
}
