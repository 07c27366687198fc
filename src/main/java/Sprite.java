/**
 * Represents one animated object whose state, 0 to 7, picks the sheet and region that draw uses.
 * startAnimation places it, makes it active and sets its speed, its frame count and, for states 0
 * to 6, its frame size from the chosen sheet. update moves it by its speed plus the shared
 * PlayerCharacter scroll values. attackNearby damages overlapping enemies and player actors, onHit
 * tests it against a target box for the player, and checkBounds deactivates it once it leaves the
 * 240 by 320 area. State 6 rises and falls until it meets a ground tile, then plays landing frames
 * and deactivates.
 */
public final class Sprite {
    private SpriteSheet idleImage;
    private SpriteSheet runImage;
    private SpriteSheet attackImage;
    private SpriteSheet hitImage;
    private SpriteSheet deathImage;
    private SpriteSheet fallImage;
    private SpriteSheet spareImage;
    private SpriteSheet extraImage;
    /**
     * The draw, startAnimation and update code handles 0 to 7. Values outside that draw nothing
     * and move by speed.
     */
    private int state = 0;
    private int frameIndex = 0;
    /**
     * Used only in state 6: it becomes true on landing, and then draw plays the landing frames
     * from runImage.
     */
    private boolean waiting = false;
    public GameCanvas2 canvas;
    public int width;
    public int height;

    public boolean active = false;
    public int frameWidth;
    public int frameHeight;
    public int posX;
    public int posY;
    public int speedX;
    public int speedY;
    private int frameCount;
    private int animFrame = 0;
    /**
     * Starts at 20 and falls by speedY on each update in state 6. It is reset to 20 on landing.
     */
    public int jumpTimer = 20;
    public int hitCount = 0;
    public int offsetY = 0;
    public int hitDamage = 0;

    public Sprite(GameCanvas2 canvas, SpriteSheet idle, SpriteSheet run) {
        this.idleImage = idle;
        this.runImage = run;
        this.spareImage = spareImage;
        this.extraImage = extraImage;
        this.canvas = canvas;
        this.width = 240;
        this.height = 320;
    }

    public Sprite(GameCanvas2 canvas,
                  SpriteSheet idle, SpriteSheet run,
                  SpriteSheet attack, SpriteSheet hit,
                  SpriteSheet death, SpriteSheet fall) {
        this.idleImage   = idle;
        this.runImage    = run;
        this.attackImage = attack;
        this.hitImage    = hit;
        this.deathImage  = death;
        this.fallImage   = fall;
        this.canvas      = canvas;
        this.width       = 240;
        this.height      = 320;
    }

    public final void draw() {
        if (!this.active) {
            return;
        }

        if (this.state == 0) {
            this.canvas.drawSprite(this.posX, this.posY, this.idleImage,
                                   0, 0, 10, 8, true);
            return;
        }

        if (this.state == 1) {
            this.canvas.drawSprite(this.posX, this.posY, this.runImage,
                                   0, 0, 24, 5, true);
            return;
        }

        if (this.state == 2) {
            this.canvas.drawSprite(this.posX, this.posY, this.attackImage,
                                   0, 0, 32, 5, true);
            return;
        }

        if (this.state == 3) {
            // States 3 and 4 use the 24 by 8 region that starts 24 pixels into the sheet, mirrored
            // unless PlayerCharacter.facing is 1.
            this.canvas.drawSprite(this.posX, this.posY, this.hitImage,
                                   24, 0, 24, 8,
                                   PlayerCharacter.facing == 1);
            return;
        }

        if (this.state == 4) {
            this.canvas.drawSprite(this.posX, this.posY, this.deathImage,
                                   24, 0, 24, 8,
                                   PlayerCharacter.facing == 1);
            return;
        }

        if (this.state == 5) {
            this.canvas.drawSprite(this.posX, this.posY, this.fallImage,
                                   0, 5, 32, 5, true);
            return;
        }

        if (this.state != 6) {
            if (this.state == 7) {
                // The whole run sheet is drawn, mirrored when speedX is zero or positive, since
                // drawSprite mirrors only when its last argument is false.
                this.canvas.drawSprite(this.posX, this.posY, this.runImage,
                    0, 0, this.runImage.width, this.runImage.height,
                        this.speedX < 0);
            }
            return;
        }

        if (!this.waiting) {
            // Before landing, the sprite steps through four 8-pixel frames of the idle sheet, one
            // per draw.
            this.canvas.drawSprite(this.posX, this.posY, this.idleImage,
                                   this.animFrame * 8, 0, 8, 8, true);
            this.animFrame++;
            if (this.animFrame > 3) {
                this.animFrame = 0;
            }
        } else {
            // The landing frames are drawn 32 pixels above posY, one frame per draw. After
            // frameCount frames the sprite deactivates itself.
            this.canvas.drawSprite(this.posX, this.posY - 32, this.runImage,
                                   this.frameIndex * this.frameWidth, 0,
                                   this.frameWidth, this.frameHeight, true);
            this.frameIndex++;
            if (this.frameIndex >= this.frameCount) {
                this.frameIndex = 0;
                this.waiting = false;
                this.active = false;
            }
        }
    }

    /**
     * Frame size is the sheet size divided by the column and row counts: a 96-pixel-wide sheet
     * with 4 columns gives frames 24 wide. A count of zero throws ArithmeticException. State 7 has
     * no branch here, so it keeps the earlier frame size, which the collision checks still use.
     */
    public final void startAnimation(int x, int y, int reserved, int speedX, int speedY, int columns, int rows, int state) {
        this.posX = x;
        this.posY = y;
        this.active = true;
        this.speedX = speedX;
        this.speedY = speedY;
        this.frameCount = columns;
        this.state = state;
        if (this.state == 0) {
            this.frameWidth = this.idleImage.width / columns;
            this.frameHeight = this.idleImage.height / rows;
        } else if (this.state == 1) {
            this.frameWidth = this.runImage.width / columns;
            this.frameHeight = this.runImage.height / rows;
        } else if (this.state == 2) {
            this.frameWidth = this.attackImage.width / columns;
            this.frameHeight = this.attackImage.height / rows;
        } else if (this.state == 3) {
            this.frameWidth = this.hitImage.width / columns;
            this.frameHeight = this.hitImage.height / rows;
        } else if (this.state == 4) {
            this.frameWidth = this.deathImage.width / columns;
            this.frameHeight = this.deathImage.height / rows;
        } else if (this.state == 5) {
            this.frameWidth = this.fallImage.width / columns;
            this.frameHeight = this.fallImage.height / rows;
        } else if (this.state == 6) {
            this.frameWidth = this.runImage.width / columns;
            this.frameHeight = this.runImage.height / rows;
        }

    }

    public final void update() {
        if (!this.active) {
            return;
        }
        if (this.state == 6) {
            if (!this.waiting) {
                if (this.jumpTimer >= 0) {
                    // With speedY 4, offsetY goes -16, -12, -8, -4, 0 and then 4, so the sprite
                    // rises ever more slowly and then starts down. The tile probe begins once the
                    // timer is negative.
                    this.jumpTimer -= this.speedY;
                    this.offsetY = -this.jumpTimer;
                } else {
                    // The next position is shifted by the camera terms, cameraCol * 24 - cameraX
                    // and the matching row terms, before it is tested against the tile grid.
                    int probeX = GameplayScreen.cameraCol * 24 - GameplayScreen.cameraX + this.posX + this.speedX;
                    int probeY = GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY + this.posY + this.offsetY;
                    // Once the timer is negative, the tile at the next position is probed. While
                    // the probed tile is free, the sprite falls 12 per update. Otherwise it
                    // lands, and waiting hands control to the landing frames in draw.
                    if (isTileFree(probeX, probeY)) {
                        this.offsetY = 12;
                        this.hitCount++;
                    } else {
                        int extraOffset = 0;
                        if (GameCanvas2.screenMode == 2 || GameCanvas2.screenMode == 3) {
                            extraOffset = 12;
                        }

                        // snap down to the next tile boundary
                        this.offsetY = (24 - (GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY + this.posY) % 24) % 24 + extraOffset;
                        this.jumpTimer = 20;
                        this.waiting = true;
                        this.hitCount = 0;
                    }
                }

                // The PlayerCharacter terms move the sprite along with the scrolling screen on top
                // of its own motion.
                this.posY = this.posY + this.offsetY + PlayerCharacter.resetCount;
                this.posX = this.posX + this.speedX + PlayerCharacter.scrollStep;
                return;
            }

            // After landing, the sprite moves only with the shared scroll while the landing frames
            // play.
            this.posY += PlayerCharacter.resetCount;
            this.posX += PlayerCharacter.scrollStep;
            return;
        }
        // Every state but 6 moves straight by its speed each update.
        this.posY = this.posY + this.speedY + PlayerCharacter.resetCount;
        this.posX = this.posX + this.speedX + PlayerCharacter.scrollStep;
    }

    /**
     * x and y become tile indices by dividing by 24, so they must be non-negative and inside the
     * map. For non-negative values the position test always holds, so the result depends only on
     * whether the tile of TileMap.groundTiles matches one of themeSprites.
     */
    private static boolean isTileFree(int x, int y) {
        int index;
        int tileTop;
        if (GameCanvas2.screenMode == 3) {
            for (index = 0; index < GameplayScreen.themeSprites.length; ++index) {
                if (GameplayScreen.themeSprites[index] == TileMap.groundTiles[y / 24][x / 24]) {
                    tileTop = y / 24 * 24;
                    int tileLeft = x / 24 * 24;
                    if (y >= tileTop && x >= tileLeft && x <= tileLeft + 24) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            for (index = 0; index < GameplayScreen.themeSprites.length; ++index) {
                if (GameplayScreen.themeSprites[index] == TileMap.groundTiles[y / 24][x / 24]) {
                    tileTop = y / 24 * 24;
                    int tileLeft = x / 24 * 24;
                    if (y >= tileTop && x >= tileLeft && x <= tileLeft + 24) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public final void attackNearby(PlayerActor[] actors, Enemy[] enemies) {
        if (!this.active) {
            return;
        }
        int index;
        for (index = 0; index < enemies.length; ++index) {
            // The enemy box is 24 by 34, starting 42 pixels above its y. Each overlapping visible
            // enemy loses one hit point per call.
            if (enemies[index].alive && inRange(enemies[index].x, enemies[index].y - 42, 24, 34, this.posX, this.posY, this.frameWidth, this.frameHeight)) {
                --enemies[index].hitPoints;
                if (enemies[index].hitPoints <= 0) {
                    enemies[index].exploding = true;
                }

                // Every enemy hit by this call gets barrelFrame 1, even one that is still alive.
                enemies[index].barrelFrame = 1;
            }
        }

        // Damage comes from the player's item type. Any other value keeps the damage from the
        // previous call.
        switch (PlayerCharacter.itemtype) {
            case 0:
                this.hitDamage = 2;
                break;
            case 1:
                this.hitDamage = 4;
                break;
            case 2:
                this.hitDamage = 2;
                break;
            case 3:
                this.hitDamage = 10;
                break;
            case 4:
                this.hitDamage = 20;
                break;
            case 5:
                this.hitDamage = 5;
        }

        // At most one actor is affected per call, because the loop returns at the first
        // overlapping actor.
        for (index = 0; index < actors.length; ++index) {
            PlayerActor actor = actors[index];
            if (actor.active) {
                // An active actor in state 6 is passed over.
                if (actor.state == 6) {
                    continue;
                }

                int topTrim = 0;
                if (actor.state == 5) {
                    // The box of an actor in state 5 loses 19 pixels from its top.
                    topTrim = 19;
                }

                if (inRange(actor.posX, actor.posY + topTrim, actor.stepWidth, actor.stageHeight - topTrim, this.posX, this.posY, this.frameWidth, this.frameHeight)) {
                    int roll = this.canvas.randomInt(1, 10);
                    // The roll lies in 1..10, so four values in ten put the actor into state 5
                    // with no damage, and the sprite stays active.
                    if (roll == 2 || roll == 8 || roll == 4 || roll == 6) {
                        actor.state = 5;
                        return;
                    }

                    actor.hitPoints = actor.hitPoints - this.hitDamage;
                    if (actor.hitPoints <= 0) {
                        actor.state = 6;
                    } else {
                        actor.state = 3;
                    }

                    // A hit that deals damage uses up the sprite.
                    this.active = false;
                    return;
                }
            }
        }

    }

    /**
     * Edges that touch count as overlap. With a box at x 100 that is 24 wide and a sprite 10 wide,
     * any x from 90 to 124 passes.
     */
    private static boolean inRange(int boxX, int boxY, int boxWidth, int boxHeight, int x, int y, int width, int height) {
        if (x - boxX >= -width && x - boxX <= boxWidth && y - boxY >= -height && y - boxY <= boxHeight) {
            return true;
        } else {
            return false;
        }
    }

    public final void onHit(int targetX, int targetY, int targetWidth, int targetHeight) {
        if (!this.active) {
            return;
        }
        // No test is made while the player is in state 5 or 6. Sprites not in state 6 also skip it
        // while the player is in state 1.
        if (PlayerCharacter.state != 6 && PlayerCharacter.state != 5) {
            if (this.state != 6 && PlayerCharacter.state == 1) {
                return;
            }

            if (inRange(targetX, targetY, targetWidth, targetHeight, this.posX, this.posY, this.frameWidth, this.frameHeight)) {
                if (this.state == 6) {
                    // A state 6 sprite that hits skips the rest of its fall and starts its landing
                    // frames at once. Other sprites deactivate.
                    this.jumpTimer = 20;
                    this.waiting = true;
                    this.hitCount = 0;
                } else {
                    this.active = false;
                }

                // Gold is taken on every hit, whether or not the player is invincible.
                this.canvas.gold -= 10;
                if (!PlayerCharacter.invincible) {
                    if (PlayerCharacter.state == 1) {
                        // A player in state 1 is moved up 18 pixels in both screen and world y
                        // before entering state 5.
                        PlayerCharacter.screenY -= 18;
                        PlayerCharacter.worldY -= 18;
                    }

                    PlayerCharacter.state = 5;
                }
            }
        }

    }

    public final void checkBounds() {
        if (!this.active) {
            return;
        }
        // The edges count as outside: a posX of 0 or 240 deactivates the sprite.
        if (this.posY <= 0 || this.posY >= this.height || this.posX <= 0 || this.posX >= this.width) {
            this.active = false;
        }

    }
}
