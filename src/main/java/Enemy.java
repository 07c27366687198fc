/**
 * A map object whose integer kind selects its role: kinds 0, 1 and 5 to 10 are pickups, kinds 3
 * and 4 cost the player 10 gold and set PlayerCharacter.state to 5 on contact, and kinds 2 and 11
 * are only drawn. drawAt places it and picks a patrol axis. Each update while alive then culls it
 * off-screen, moves it, tests it against the player and draws it. Movement and collisions read and
 * write PlayerCharacter's static fields directly, and a moving object also carries the player
 * standing on it. Collisions set text flags that keep animating through drawTextLines after the
 * object is dead.
 */
public final class Enemy {
	public int kind = 0;
	public int axis = 0;
	public int x;
	public int y;
	public int index;
	public int screenX;
	public int screenY;
	public boolean alive;
	public GameCanvas2 canvas;
	public SpriteSheet imageIdle;
	public SpriteSheet imageShot;
	public SpriteSheet imageBig;
	public SpriteSheet imageFlash;
	public SpriteSheet imageHit;
	public SpriteSheet imageBar;
	public SpriteSheet imageBoom;
	public SpriteSheet imageEnemies;
	public SpriteSheet imageDeath;
	public int width;
	public int height;
	/**
	 * Furthest the horizontal patrol goes to the right of the screenX anchor, in pixels.
	 */
	public int moveRange = 50;
	/** y轴上跳跃的高度 */
	public int upperLimit = 70;
	/** 怪物基本速度 */
	public int speed = 9;
	public int hitPoints = 3;
	/** 处理怪物行为的状态机 */
	public int phase = 0;
	public boolean explosionTextOn = false;
	public boolean ammoTextOn = false;
	public boolean lifeTextOn = false;
	public boolean invincibleTextOn = false;
	/**
	 * Subtracted from every entry of the path tables below.
	 */
	public byte xOffsetBase = 20;
	public byte yOffsetBase = 36;
	/**
	 * X coordinates of nine points on the path that floating text glyphs follow, running right to
	 * left; with base 20 they run from 176-20+32=188 down to 12, and index 4 (x 100) is the
	 * resting point textMaxPos.
	 */
	public int[] xOffsets = new int[] { 
		176 - xOffsetBase + 32,
		172 - xOffsetBase + 32,
		156 - xOffsetBase + 32,
		123 - xOffsetBase + 32,
		88 - xOffsetBase + 32,
		53 - xOffsetBase + 32,
		20 - xOffsetBase + 32,
		4 - xOffsetBase + 32,
		0 - xOffsetBase + 32
	};
	/**
	 * Matching y coordinates; with base 36 they go 41, 49, 55, 57, 60 and back to 41, so the path
	 * dips lowest at index 4.
	 */
	public int[] yOffsets = new int[] { 
		77 - yOffsetBase,
		85 - yOffsetBase,
		91 - yOffsetBase,
		93 - yOffsetBase,
		96 - yOffsetBase,
		93 - yOffsetBase,
		91 - yOffsetBase,
		85 - yOffsetBase,
		77 - yOffsetBase 
	};
	/** 动画结束的index */
	public int textEnd = 0;
	/** 动画currrent的index */
	public int textPos = 0;
	/** 动画开始的index */
	public int textStart = 0;
	/** 动画顶点的index */
	public int textMaxPos = 4;
	/**
	 * Zero means the one-second hold in text phase 1 has not started timing yet.
	 */
	public long phaseStartTime = 0L;
	/** 动画状态 */
	public int textPhase = 0;
	/**
	 * For kind 3, true means the blast is running; showExplosionText sets it through drawTextLines
	 * and draw clears it after the last blast frame.
	 */
	public boolean readyToRemove = false;
	/**
	 * Blast frame 0 to 3 of kind 3.
	 */
	private int blastFrame = 0;
	/**
	 * Barrel explosion frame 0 to 8; checkCollision and draw both read it.
	 */
	public int explodeFrame = 0;
	public boolean exploding = false;
	/** 3-魔法球画图时使用 */
	private int mineFrame = 0;
	/** 0、1-道具画图的当前帧 */
	private int itemFrame = 0;
	/** 4-怪物画图的当前状态 */
	public int barrelFrame = 0;

	/**
	 * 初始化地图上的怪物资源
	 */
	public Enemy(GameCanvas2 canvas, SpriteSheet imgBarIdle, SpriteSheet imgBarAtk, SpriteSheet imgMagicBall, SpriteSheet imgFixture, SpriteSheet imgExpl,
			SpriteSheet imgExpl2, SpriteSheet imgbar2, SpriteSheet imgExplOfbar, SpriteSheet imgMet, SpriteSheet imgSkele, int kind) {
		// The sheets are stored by role, and draw chooses among them by kind.
		this.canvas = canvas;
		this.imageIdle = imgBarIdle;
		this.imageShot = imgBarAtk;
		this.imageBig = imgMagicBall;
		this.imageFlash = imgFixture;
		this.imageHit = imgExpl2;
		this.imageBar = imgbar2;
		this.imageBoom = imgExplOfbar;
		this.imageEnemies = imgMet;
		this.imageDeath = imgSkele;
		this.kind = kind;
	}

	/**
	 * Keeps index for the EntityGroup counters in checkBounds; row and col are passed on as the x
	 * and y of the three-argument form.
	 */
	public final void drawAt(int row, int col, int frame, int moveDir, int moveType, int index) {
		this.index = index;
		drawAt(row, col, moveType);
	}

	/** 设置怪物位置与移动类型 */
	public final void drawAt(int x, int y, int moveType) {
		this.x = x;
		this.y = y;
		//视点到怪物的屏幕距离
		screenX = GameplayScreen.cameraCol * 24 - GameplayScreen.cameraX + x;
		screenY = GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY + y;
		// Axis 1 starts moving right (phase 1) and axis 2 starts rising (phase 2); any other axis
		// keeps the phase as it is, and updateMovement then does not move it.
		axis = moveType;
		if (moveType == 1) {
			//水平平行移动
			phase = 1;
		} else if (moveType == 2) {
			//垂直（跳跃）移动
			phase = 2;
		}
		alive = true;

		// Cull limits for checkBounds, equal to the 240x320 screen.
		width = 240;
		height = 320;
	}

	/** 水平方向移动 */
	private final void moveHorizontal() {
		// The offset from the anchor is kept between 0 and moveRange. A turn takes a whole frame
		// without moving, e.g. speed 9, moveRange 50: offset 45 would become 54, so the phase
		// flips to 0 and x stays.
		if (axis != 1)
			return;
		if (phase == 0) {// 怪物向左移动
			if (((x + GameplayScreen.cameraCol * 24 - GameplayScreen.cameraX - speed) - screenX) < 0) {
				// 改变怪物移动的方向
				phase = 1;
				return;
			}
			// 活动怪物移动
			x = x - speed;
			// 带动站在上面的角色
			if (PlayerCharacter.hitBlocked) {
				if (PlayerCharacter.hitObjectId == 1) {
					PlayerCharacter.screenX = PlayerCharacter.screenX - speed;
					PlayerCharacter.worldX = PlayerCharacter.worldX - speed;
				}
			}
		} else if (phase == 1) { // 怪物向右移动
			if ((x + GameplayScreen.cameraCol * 24 - GameplayScreen.cameraX + speed) - screenX <= moveRange) {
				//变化怪物移动位置
				x = x + speed;
			} else {
				//改变方向
				phase = 0;
				return;
			}
			// 带动站在上面的角色
			if (PlayerCharacter.hitBlocked) {
				if (PlayerCharacter.hitObjectId == 1) {
					PlayerCharacter.screenX = PlayerCharacter.screenX + speed;
					PlayerCharacter.worldX = PlayerCharacter.worldX + speed;
				}
			}
		}
	}

	/** 垂直方向移动（跳动） */
	private final void moveVertical() {
		// The offset rises while it stays at or above -upperLimit and falls while it stays at or
		// below 0; with speed 9 and limit 70 it goes 0, -9 … -63, turns (-72 is too far), falls
		// back to 0 and turns again.
		if (axis != 2)
			return;
		if (phase == 2) {              // 怪物向跳跃方向移动
			if (y + GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY - speed - screenY < -upperLimit) {
				// 改变移动方向
				phase = 3;
				return;
			}
			// 改变怪的移动位置
			y = y - speed;
			// Object id 2 carries the player vertically, the same way id 1 does horizontally.
			if (PlayerCharacter.hitBlocked) {
				if (PlayerCharacter.hitObjectId == 2) {
					PlayerCharacter.screenY = PlayerCharacter.screenY - speed;
					PlayerCharacter.worldY = PlayerCharacter.worldY - speed;
				}
			}
		} else if (phase == 3) { // 怪物向落地的方向移动
			if ((y + GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY + speed) - screenY > 0) {
				//改变移动方向
				phase = 2;
				return;
			}
			// 改变怪的移动位置
			y = y + speed;
			if (PlayerCharacter.hitBlocked) {
				if (PlayerCharacter.hitObjectId == 2) {
					PlayerCharacter.screenY = PlayerCharacter.screenY + speed;
					PlayerCharacter.worldY = PlayerCharacter.worldY + speed;
				}
			}
		}
	}

	/** 移动怪物 */
	private final void updateMovement() {
		if (!alive)
			return;
		// 按地图的滚动速度修改怪物的位置
		x += PlayerCharacter.scrollStep;
		y += PlayerCharacter.resetCount;

		//怪物移动类型
		switch (axis) {
			case 1 : //水平（平行）移动
				moveHorizontal();
				break;
			case 2 : //垂直（跳动）移动
				moveVertical();
				break;
		}
	}

	/** 无可视范围 */
	private final void checkBounds() {
		// Kind 2 may go as far as x 2*width (480) before it is culled, and the other kinds as far
		// as width+24 (264); all kinds are culled when y leaves 0 to height.
		if (!alive)
			return;
		//魔法球
		if (kind == 3)
			return;
		if (kind == 2) {
			if (x < -100 || x > (2 * width) || y < 0 || y > height) {
				alive = false;
				return;
			}
		} else {
			if (x < -100 || x > (width + 24) || y < 0 || y > height) {
				if (kind == 3) {
					//魔法球
					EntityGroup.activeRowHits[index] += 1;
				} else if (kind == 0 || kind == 1 || kind == 4) {
					// Culled kinds 0, 1 and 4 add one to activeHits[index] and kind 11 adds one to
					// activeCounts[index], so index must be a valid slot.
					EntityGroup.activeHits[index] += 1;
				} else if (kind == 11) {
					//骷髅兵
					EntityGroup.activeCounts[index] += 1;
				}
				alive = false;
			}
		}
	}

	/** 碰撞界限 */
	private static final boolean hitTest(int aX, int aY, int aW, int aH, int bX, int bY, int bW, int bH) {
		// Inclusive box overlap, so touching edges count as a hit: a at x 0 with width 30 and b at
		// x 30 gives 30 <= 30, which is true.
		if (((bX - aX) >= -bW) && ((bX - aX) <= aW) && ((bY - aY) >= -bH) && ((bY - aY) <= aH))
			return true;
		else
			return false;
	}

	/** 显示引爆文字 */
	private final void showExplosionText() {
		// Passes itself, so when the hold ends drawTextLines sets readyToRemove; checkCollision
		// clears this flag once the blast starts.
		if (explosionTextOn) {
			String[] lines = { "引", "爆" };
			explosionTextOn = true;
			drawTextLines(this, lines);
		}
	}

	/** 显示药弹数量文字 */
	private final void showAmmoText() {
		// This and the next two texts pass null and clear their own flag once drawTextLines
		// returns true at the end of the text.
		if (ammoTextOn) {
			String[] lines = { "加", "弹", "药" };
			if (drawTextLines(null, lines))
				ammoTextOn = false;
		}
	}

	/** 显示加命 */
	private final void showLifeText() {
		if (lifeTextOn) {
			String[] lines = { "加", "命" };
			if (drawTextLines(null, lines))
				lifeTextOn = false;
		}
	}

	/** 显示无敌文字 */
	private final void showInvincibleText() {
		if (invincibleTextOn) {
			String[] lines = { "无", "敌" };
			if (drawTextLines(null, lines))
				invincibleTextOn = false;
		}
	}

	/** 显示动画文字 */
	private final boolean drawTextLines(Enemy enemy, String[] strs) {
		// Plays a three-stage text animation: glyphs fly in along the path, the whole word is
		// held, then the glyphs fly out. Every text flag shares these counters, so two active
		// texts step the same animation twice in one frame. It returns true only when the fly-out
		// ends.
		canvas.graphics.setColor(0xFF5C09);
		if (textPhase == 0) {
			for (int i = textStart; i <= textEnd; i++)
				canvas.graphics.drawString(strs[i], xOffsets[textPos - i + textStart], yOffsets[textPos - i + textStart], 20);
			textPos++;
			if (textPos > textMaxPos) {
				textPos = textMaxPos;
				for (int j = 0; j < textStart; j++)
					canvas.graphics.drawString(strs[j], xOffsets[textMaxPos] + j * 20, yOffsets[textMaxPos], 20);
				textStart++;
				// With two glyphs: after five frames glyph 0 arrives, textStart becomes 1, which
				// is length-1, and the hold begins.
				if (textStart == strs.length - 1)
					textPhase = 1;
			}
			// Releases one more glyph each frame, capped at the last glyph.
			textEnd++;
			if (textEnd >= strs.length)
				textEnd = strs.length - 1;
		} else if (textPhase == 1) {
			for (int k = 0; k <= textEnd; k++)
				canvas.graphics.drawString(strs[k], xOffsets[textMaxPos] + k * 20, yOffsets[textMaxPos], 20);
			if (phaseStartTime == 0L)
				phaseStartTime = System.currentTimeMillis();
			else if (System.currentTimeMillis() - phaseStartTime > 1000L) {
				// Moves on to the fly-out; textPos stays at textMaxPos, so the glyphs continue
				// along the path from the resting point.
				textPhase++;
				phaseStartTime = 0L;
				textEnd = 0;
				textStart = 0;
				// Only the explosion text passes an enemy; this starts the kind 3 blast.
				if (enemy != null) {
					enemy.readyToRemove = true;
					return false;
				}
				return false;
			}
		} else {
			for (int l = textStart; l <= textEnd; l++)
				canvas.graphics.drawString(strs[l], xOffsets[textPos - l + textStart], yOffsets[textPos - l + textStart], 20);
			textPos++;
			// Index 8 is the end of the path; each time the leading glyph reaches it, the next
			// glyph becomes the leader.
			if (textPos > (xOffsets.length - 1)) {
				textPos = xOffsets.length - 1;
				textStart++;
				if (textStart > strs.length - 1) {
					textPhase = 0;
					textEnd = 0;
					textPos = 0;
					textStart = 0;
					// Resets every counter so the next text starts from the beginning.
					return true;
				}
			} else {
				// Glyphs not yet released wait at the resting point.
				for (int i1 = textEnd + 1; i1 < strs.length; i1++)
					canvas.graphics.drawString(strs[i1], xOffsets[textMaxPos] + i1 * 20, yOffsets[textMaxPos], 20);
			}
			textEnd++;
			if (textEnd >= strs.length)
				textEnd = strs.length - 1;
		}
		return false;
	}

	/*碰撞检测 */
	private final void checkCollision() {
		//魔法球
		if (kind == 3) {
			//点燃状态
			if (readyToRemove) {
				// The blast test runs on each of the four frames the blast is drawn, so an
				// overlapping player can lose gold on more than one frame unless invincible.
				if (PlayerCharacter.invincible) {
					//释放状态
				} else {// 测试底盘和怪的碰撞
					if (hitTest(PlayerCharacter.screenX,
							PlayerCharacter.screenY, 30, 40, x - 20, y - imageHit.height, 95, 127)) {
						canvas.gold = canvas.gold - 10;
						// A player in state 1 is first lifted 18 px in both screen and world y.
						if (PlayerCharacter.state == 1) {
							PlayerCharacter.screenY = PlayerCharacter.screenY - 18;
							PlayerCharacter.worldY = PlayerCharacter.worldY - 18;
						}
						PlayerCharacter.state = 5;
					}
				}
				explosionTextOn = false;
			} else {
				if (hitTest(PlayerCharacter.screenX,
						PlayerCharacter.screenY, 30, 40, x - 20, y - imageHit.height, 95, 127)) {
					// Touching an unlit kind 3 only starts its text; the blast follows when the
					// text hold ends.
					explosionTextOn = true;
				}
			}
		} else if (kind == 4) {     //爆炸地雷
			if (exploding) {
				// Barrels only hurt during explosion frames, explodeFrame 5 to 8, using the 36x42 boom
				// box.
				if (explodeFrame > 4) {
					// 释放状态
					if (PlayerCharacter.invincible || PlayerCharacter.state == 6)
						return;
					// 测试怪和底盘的碰撞
					if (hitTest(PlayerCharacter.screenX,
							PlayerCharacter.screenY, 30, 40, x - 6, y - 42, 36, 42)) {
						canvas.gold = canvas.gold - 10;
						if (PlayerCharacter.state == 1) {
							PlayerCharacter.screenY = PlayerCharacter.screenY - 18;
							PlayerCharacter.worldY = PlayerCharacter.worldY - 18;
						}
						PlayerCharacter.state = 5;
						return;
					}
				}
			}
		} else if (kind == 0) {
			// The 15x16 box matches the sprite that draw puts at y-16.
			if (hitTest(PlayerCharacter.screenX,
					PlayerCharacter.screenY, 30, 40, x, y - 16, 15, 16)) {
				// Gives invincibility timed from invincibleSince.
				PlayerCharacter.invincible = true;
				invincibleTextOn = true;
				PlayerCharacter.invincibleSince = System.currentTimeMillis();
				alive = false;
			}
		} else if (kind == 1) {
			// Life pickup: adds one life, using a 14x13 box.
			if (hitTest(PlayerCharacter.screenX, PlayerCharacter.screenY, 30, 40, x, y - 13, 14, 13)) {
				lifeTextOn = true;
				canvas.lives += 1;
				alive = false;
			}
		} else if (kind == 5 || kind == 6 || kind == 7 || kind == 8
				|| kind == 9 || kind == 10) {
			if (hitTest(PlayerCharacter.screenX,
					PlayerCharacter.screenY, 30, 40, x, y - 16, 32, 16)) {
				// Kinds 5 to 10 map to ammo types 0 to 5. The first orb whose entry [3] equals
				// that type is reset and its ammo refilled to capacity. If no orb matches, the
				// pickup stays alive.
				for (int i = 0; i < PlayerCharacter.orbs.length; i++) {
					if (PlayerCharacter.orbs[i][3] == (kind - 5)) {
						PlayerCharacter.orbs[i][2] = 0;
						PlayerCharacter.ammo[kind - 5] = PlayerCharacter.ammoCapacity[kind - 5];
						ammoTextOn = true;
						alive = false;
						return;
					}
				}
			}
		}
	}

	//更新怪的信息
	public final void update() {
		// Bounds are checked before moving, so culling uses the position from the previous frame.
		// The texts below still play after alive turns false.
		if (alive) {
			checkBounds();
			updateMovement();
			checkCollision();
			draw();
		}

		showExplosionText();
		showAmmoText();
		showLifeText();
		showInvincibleText();
	}
	
	private void draw() {
		if (!alive) {
			return;
		} else if (kind == 0) {
			//怪的类型
			if (itemFrame++ > 1)
				itemFrame = 0;
			canvas.drawSprite(x, y - 16, imageIdle, 15 * itemFrame, 0, 15, 16, true);
		} else if (kind == 1) {
			if (itemFrame++ > 1)
				itemFrame = 0;
			canvas.drawSprite(x, y - 13, imageShot, 14 * itemFrame, 0, 14, 13, true);
		} else if (kind == 2) {
			canvas.drawSprite(x, y, imageBig, 0, 0, 45, 45, true);
		} else if (kind == 5) {
			// Kinds 5 to 10 take 32x16 cells, two columns by three rows: column (kind-5)%2, row
			// (kind-5)/2.
			canvas.drawSprite(x, y - 16, imageEnemies, 0, 0, 32, 16, true);
		} else if (kind == 6) {
			canvas.drawSprite(x, y - 16, imageEnemies, 32, 0, 32, 16, true);
		} else if (kind == 7) {
			canvas.drawSprite(x, y - 16, imageEnemies, 0, 16, 32, 16, true);
		} else if (kind == 8) {
			canvas.drawSprite(x, y - 16, imageEnemies, 32, 16, 32, 16, true);
		} else if (kind == 9) {
			canvas.drawSprite(x, y - 16, imageEnemies, 0, 32, 32, 16, true);
		} else if (kind == 10) {
			canvas.drawSprite(x, y - 16, imageEnemies, 32, 32, 32, 16, true);
		} else if (kind == 3) {
			if (readyToRemove) {
				// Four 95x127 blast frames, then the object dies.
				canvas.drawSprite(x - 20, y - imageHit.height, imageHit, 95 * blastFrame, 0, 95, 127, true);
				blastFrame += 1;
				if (blastFrame > 3) {
					blastFrame = 0;
					readyToRemove = false;
					alive = false;
				}
			} else {
				// Alternates between two 54x20 cells stacked vertically.
				canvas.drawSprite(x, y - 20, imageFlash, 0, 20 * mineFrame, 54, 20, true);
				mineFrame++;
				if (mineFrame > 1)
					mineFrame = 0;
			}
		} else if (kind == 4) {
			if (!exploding) {
				// barrelFrame is zeroed after each draw.
				canvas.drawSprite(x, y - 34, imageBar, 0, 34 * barrelFrame, 24, 34, true);
				barrelFrame = 0;
			} else {
				// Frames 0 to 4 flicker between two barrel cells using explodeFrame%2.
				if (explodeFrame <= 4)
					canvas.drawSprite(x, y - 34, imageBar, 0, 34 * (explodeFrame % 2), 24, 34, true);
				else
					canvas.drawSprite(x - 6, y - 42, imageBoom, 36 * (explodeFrame - 4), 0, 36, 42, true);
				// Frames explodeFrame 0 to 8 are drawn; 5 to 8 use boom frames at x 36 to 144.
				if (explodeFrame++ > 7) {
					explodeFrame = 0;
					exploding = false;
					// Of the values 1 to 10, seven turn the barrel into an ammo pickup (kind 5 to
					// 10), one into a life pickup (kind 1) and two into an invincibility pickup
					// (kind 0). Any other value leaves it a barrel.
					switch (canvas.randomInt(1, 10)) {
						case 1 :
						case 2 :
						case 4 :
						case 5 :
						case 6 :
						case 8 :
						case 10 :
							kind = canvas.randomInt(5, 10);
							break;
						case 3 :
							kind = 1;
							break;
						case 7 :
						case 9 :
							kind = 0;
							break;
						
						default:
							break;
					}
				}
			}
		} else if (kind == 11)
			canvas.drawSprite(x, y - 146, imageDeath, 0, 0, 68, 146, true);
	}
}
