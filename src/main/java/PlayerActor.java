/**
 * Drives one non-player actor that confronts the player. start places and arms it. tick, called
 * once per frame, checks bounds, applies the player's scroll offsets, runs the routine chosen by
 * behavior (0 slash then walk, 1 timed shots, 2 patrol, 3 timed bolts) and draws the frame for
 * state. The routines set state while draw advances the animation counters, so some transitions
 * complete in draw, such as the slash handing over to walking. Shots use one body Sprite and bolts
 * one effect Sprite. Both are updated, tested through onHit against the player's position with a
 * 27 by 32 size, and drawn every tick, even after the actor turns inactive. The actor reads and
 * changes PlayerCharacter's static fields directly.
 */
public final class PlayerActor
{
    /**
     * Animation indices: idleFrame walks idleFrames in state 0, slashFrame walks slashFrames in
     * state 2, trailStep walks trailFrames in state 3 with -1 meaning none, and shotStep walks
     * shotFrames in state 4.
     */
    public int idleFrame;
    public int slashFrame;
    public int trailStep;
    public int shotStep;
    /**
     * deadFrame counts ticks spent in state 5.
     */
    public int deadFrame;
    /**
     * Width of one frame of shotSheet, set in the constructor. It serves as the actor's width in
     * the forward wall probe and the off-screen margin.
     */
    public int stepWidth;
    /**
     * The full height of shotSheet, used for the ground probe below the actor and for the bottom
     * bound.
     */
    public int stageHeight;
    public GameCanvas2 world;
    public Sprite[] bodies;
    public Sprite[] effects;
    public int bodyCount;
    public int effectCount;
    public int posX;
    public int posY;
    public int levelIndex;
    /**
     * Pixels moved per walking tick. The field is static, so changing it affects every actor.
     */
    public static int MOVE_SPEED = 8;
    public int screenHeight;
    public int screenWidth;
    /**
     * Passed unchanged to both sprites' startAnimation.
     */
    public int attackType;
    public int hitPoints = 100;
    public boolean active;
    /**
     * Selects the draw case: 0 cycles idleFrames, 1 shows one fixed frame, 2 plays slashFrames, 3
     * trailFrames, 4 shotFrames, 5 one explodeSheet frame, and 6 the shrinking hitSheet sequence
     * that ends with active false.
     */
    public int state;
    /**
     * 0 or 1. A value of 1 flips the drawn sprite and launches sprites from posX + 28 with the
     * speed unnegated.
     */
    public int facing;
    public int behavior;
    /**
     * Timer for behaviour 1, where 0 means not armed. Nothing in this class clears it once it is
     * set.
     */
    private long chargeStartMs = 0L;
    private int chargeSeconds = 0;
    /**
     * Timer for behaviour 3, cleared by start.
     */
    public long hitStartMs;
    public int hitTime;
    /**
     * doneFlag and fireQueued form a handshake between updateRetreat and draw's state 4, traced at
     * updateRetreat.
     */
    public boolean doneFlag = false;
    public boolean fireQueued = false;
    /**
     * draw reads each row as [i][0] and [i][1] and passes them to drawSprite with a height fixed
     * per state.
     */
    public int[][] idleFrames = { { 28, 28 }, { 56, 28 }, { 90, 22 }, { 112, 28 } };
    public int[][] slashFrames = { { 250, 26 }, { 203, 26 }, { 156, 27 }, { 95, 47 }, { 50, 44 }, { 6, 39 } };
    public int[][] shotFrames = { { 8, 22 }, { 44, 39 }, { 87, 45 } };
    /**
     * Indexed by shotStep - 1 and subtracted from posX in state 4. hitOffsets applies when facing
     * is 1, shotOffsets otherwise.
     */
    public int[] shotOffsets = { 9, 22 };
    public int[] hitOffsets = { 8, -1 };
    public int[][] trailFrames = { { 0, 39 }, { 39, 39 } };
    /**
     * State 6 counters. draw restores them to 0 and 22 when the sequence ends, so a restarted
     * actor plays it in full again.
     */
    public int explodeFrame = 0;
    public int explodeHeight = 22;
    private SpriteSheet bodySheet;
    private SpriteSheet shotSheet;
    private SpriteSheet flashSheet;
    private SpriteSheet explodeSheet;
    private SpriteSheet hitSheet;
    private SpriteSheet laserSheet;
    
    /**
     * n is the number of frames across shotSheet, so it must be nonzero. One body Sprite is built
     * from sprite and sprite2, and one effect Sprite from sprite3 and sprite4.
     */
    public PlayerActor(final GameCanvas2 world, final SpriteSheet bodySheet, final SpriteSheet shotSheet, final SpriteSheet laserSheet, final SpriteSheet flashSheet, final SpriteSheet explodeSheet, final SpriteSheet hitSheet, final SpriteSheet sprite, final SpriteSheet sprite2, final SpriteSheet sprite3, final SpriteSheet sprite4, final int n, final int unitLimit, final int ammoCount, final int maxActive, final int extraArg) {
        this.world = world;
        this.bodySheet = bodySheet;
        this.shotSheet = shotSheet;
        this.laserSheet = laserSheet;
        this.hitSheet = hitSheet;
        this.flashSheet = flashSheet;
        this.explodeSheet = explodeSheet;
        this.active = false;
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.stepWidth = shotSheet.width / n;
        this.stageHeight = shotSheet.height;
        this.bodyCount = 1;
        this.effectCount = 1;
        this.bodies = new Sprite[this.bodyCount];
        this.effects = new Sprite[this.effectCount];
        for (int i = 0; i < this.bodyCount; ++i) {
            this.bodies[i] = new Sprite(world, sprite, sprite2);
        }
        for (int j = 0; j < this.effectCount; ++j) {
            this.effects[j] = new Sprite(world, sprite3, sprite4);
        }
    }
    
    /**
     * Launches from the first inactive body sprite and does nothing if none is free, so with one
     * body only one shot is in flight at a time. speedX is negated when facing is 0, and the start
     * y is 15 px below posY.
     */
    private void fireShot(int speedX, int speedY) {
        final int unitType = 7;
        int startX = 0;
        int startY = 0;
        for (int i = 0; i < this.bodyCount; ++i) {
            if (!this.bodies[i].active) {
                if (this.facing == 0) {
                    startX = this.posX;
                    startY = this.posY + 15;
                    speedX = -speedX;
                }
                else if (this.facing == 1) {
                    startX = this.posX + 28;
                    startY = this.posY + 15;
                }
                this.bodies[i].startAnimation(startX, startY, this.attackType, speedX, speedY, 1, 1, unitType);
                break;
            }
        }
    }
    
    /**
     * Same launch rule as fireShot, applied to the effect sprite. It passes 4 where fireShot
     * passes 1, and unit type 6 instead of 7.
     */
    private void fireBolt(int speedX, int speedY) {
        final int unitType = 6;
        int startX = 0;
        int startY = 0;
        for (int i = 0; i < this.effectCount; ++i) {
            if (!this.effects[i].active) {
                if (this.facing == 0) {
                    startX = this.posX;
                    startY = this.posY + 15;
                    speedX = -speedX;
                }
                else if (this.facing == 1) {
                    startX = this.posX + 28;
                    startY = this.posY + 15;
                }
                this.effects[i].startAnimation(startX, startY, this.attackType, speedX, speedY, 4, 1, unitType);
                break;
            }
        }
    }
    
    /**
     * tick runs this whether or not the actor is active. Unlike updateEffects, it also calls
     * checkBounds on each body.
     */
    private void updateBodies() {
        for (int i = 0; i < this.bodyCount; ++i) {
            this.bodies[i].update();
            this.bodies[i].onHit(PlayerCharacter.screenX, PlayerCharacter.screenY, 27, 32);
            this.bodies[i].checkBounds();
            this.bodies[i].draw();
        }
    }
    
    private void updateEffects() {
        for (int i = 0; i < this.effectCount; ++i) {
            this.effects[i].update();
            this.effects[i].onHit(PlayerCharacter.screenX, PlayerCharacter.screenY, 27, 32);
            this.effects[i].draw();
        }
    }
    
    /**
     * Returns the actor to state 0 with no trail, shot frame or queued bolt, and activates it.
     */
    public final void start(final int posX, final int posY, final int hitPoints, final int attackType, final int levelIndex, final int behavior) {
        this.attackType = attackType;
        this.hitPoints = hitPoints;
        this.levelIndex = levelIndex;
        this.behavior = behavior;
        this.posX = posX;
        this.posY = posY;
        this.state = 0;
        this.idleFrame = 0;
        this.shotStep = 0;
        this.trailStep = -1;
        this.hitStartMs = 0L;
        this.doneFlag = false;
        this.fireQueued = false;
        this.active = true;
    }
    
    // A tile is free unless it holds one of the theme's solid tiles.
    private static boolean isTileFree(final int n, final int n2) {
        // n and n2 are map pixel coordinates. Dividing by 24 gives the column and row in
        // TileMap.groundTiles, after n2 is lowered by 12 in modes 2 and 3. Example in mode 2: n
        // 100 and n2 60 read groundTiles[2][4]. Both indices must fall inside the map.
        int n3 = 0;
        if (GameCanvas2.screenMode == 3) {
            for (int i = 0; i < GameplayScreen.themeSprites.length; ++i) {
                if (GameplayScreen.themeSprites[i] == TileMap.groundTiles[(n2 - 12) / 24][n / 24]) {
                    return false;
                }
            }
            return true;
        }
        if (GameCanvas2.screenMode == 2) {
            n3 = 12;
        }
        for (int j = 0; j < GameplayScreen.themeSprites.length; ++j) {
            if (GameplayScreen.themeSprites[j] == TileMap.groundTiles[(n2 - n3) / 24][n / 24]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Adds PlayerCharacter.scrollStep and resetCount on every active tick; these are the same
     * offsets EntityGroup.draw subtracts from barrel positions. In state 6 the actor only drifts
     * with them and no behaviour runs.
     */
    private void applyScroll() {
        if (!this.active) {
            return;
        }
        this.posX += PlayerCharacter.scrollStep;
        this.posY += PlayerCharacter.resetCount;
        if (this.state == 6) {
            return;
        }
        // A behavior value outside 0 to 3 runs nothing and leaves state unchanged.
        switch (this.behavior) {
            case 0: {
                this.chooseFacing();
                break;
            }
            case 1: {
                this.updateCharge();
                break;
            }
            case 2: {
                this.updateWalk();
                break;
            }
            case 3: {
                this.updateRetreat();
                break;
            }
        }
    }
    
    /**
     * Behaviour 0 enters state 2 with facing set opposite to PlayerCharacter.facing. Once
     * slashFrame leaves 0, draw advances it and at the end sets behavior to 2, so the slash plays
     * once.
     */
    private void chooseFacing() {
        if (this.slashFrame == 0) {
            this.state = 2;
            if (PlayerCharacter.facing == 1) {
                this.facing = 0;
            }
            else {
                this.facing = 1;
            }
        }
    }
    
    /**
     * facing tracks the player on every tick and is 0 while posX is greater than
     * PlayerCharacter.screenX.
     */
    private void updateCharge() {
        if (!this.active) {
            return;
        }
        if (this.posX - PlayerCharacter.screenX > 0) {
            this.facing = 0;
        }
        else {
            this.facing = 1;
        }
        // States 5 and 3 are held until their counters run out: deadFrame after six ticks, and
        // trailStep on reaching trailFrames.length - 1, which is 1.
        if (this.state == 5) {
            ++this.deadFrame;
            if (this.deadFrame > 5) {
                this.deadFrame = 0;
                this.state = 1;
            }
            return;
        }
        if (this.state == 3) {
            ++this.trailStep;
            if (this.trailStep >= this.trailFrames.length - 1) {
                this.trailStep = -1;
                this.state = 1;
            }
            return;
        }
        this.state = 1;
        // The first idle tick only arms the timer, with a delay in seconds taken from
        // world.randomInt(2, 3).
        if (this.chargeStartMs == 0L) {
            this.chargeStartMs = System.currentTimeMillis();
            this.chargeSeconds = this.world.randomInt(2, 3);
            return;
        }
        for (int i = 0; i < this.bodies.length; ++i) {
            if (this.bodies[i].active) {
                return;
            }
        }
        // chargeStartMs stays set after firing, so once the delay has passed a shot at speed 10
        // goes out on each tick the body sprite is free.
        if (System.currentTimeMillis() - this.chargeStartMs > this.chargeSeconds * 1000) {
            this.fireShot(10, 0);
        }
    }
    
    // Walks while there is ground below and no wall ahead; turns around otherwise or after touching the player.
    private void updateWalk() {
        if (this.state == 5) {
            ++this.deadFrame;
            if (this.deadFrame > 5) {
                this.deadFrame = 0;
                this.state = 0;
            }
            return;
        }
        if (this.state == 3) {
            ++this.trailStep;
            if (this.trailStep >= this.trailFrames.length - 1) {
                this.trailStep = -1;
                this.state = 0;
            }
            return;
        }
        this.state = 0;
        if (this.facing == 0) {
            // Probes use map pixels: cameraCol * 24 - cameraX converts the screen x. Example:
            // cameraCol 3, cameraX 6, posX 50 and speed 8 probe x 72 - 6 + 42 = 108, column 4. The
            // probe stageHeight + 10 below posY must hit a solid tile and the probe at posY must
            // be free.
            if (!isTileFree(GameplayScreen.cameraCol * 24 - GameplayScreen.cameraX + this.posX - PlayerActor.MOVE_SPEED, GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY + this.posY + this.stageHeight + 10) && isTileFree(GameplayScreen.cameraCol * 24 - GameplayScreen.cameraX + this.posX - PlayerActor.MOVE_SPEED, GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY + this.posY)) {
                // Reaching x 0 turns the actor before it steps past the left screen edge.
                if (this.posX - PlayerActor.MOVE_SPEED <= 0) {
                    this.facing = 1;
                }
                else if (inRange(this.posX - PlayerActor.MOVE_SPEED, this.posY, 28, 40, PlayerCharacter.screenX + 14, PlayerCharacter.screenY, 13, 45)) {
                    // Contact puts the player in state 5 unless it is already in state 5 or 6 or
                    // invincible. A player in state 1 is first raised 18 px on screen and in the
                    // world. The actor turns around in every contact case.
                    if (PlayerCharacter.state != 6 && PlayerCharacter.state != 5 && !PlayerCharacter.invincible) {
                        if (PlayerCharacter.state == 1) {
                            PlayerCharacter.screenY -= 18;
                            PlayerCharacter.worldY -= 18;
                        }
                        PlayerCharacter.state = 5;
                    }
                    this.facing = 1;
                }
                else {
                    this.posX -= PlayerActor.MOVE_SPEED;
                }
            }
            else {
                this.facing = 1;
            }
        }
        else if (this.facing == 1) {
            // Facing 1 probes the leading edge at posX + MOVE_SPEED + stepWidth and turns at
            // screenWidth, 240.
            if (!isTileFree(GameplayScreen.cameraCol * 24 - GameplayScreen.cameraX + this.posX + PlayerActor.MOVE_SPEED + this.stepWidth, GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY + this.posY + this.stageHeight + 10) && isTileFree(GameplayScreen.cameraCol * 24 - GameplayScreen.cameraX + this.posX + PlayerActor.MOVE_SPEED + this.stepWidth, GameplayScreen.cameraRow * 24 - GameplayScreen.cameraY + this.posY)) {
                if (this.posX + PlayerActor.MOVE_SPEED + this.stepWidth >= this.screenWidth) {
                    this.facing = 0;
                }
                else if (inRange(this.posX + PlayerActor.MOVE_SPEED, this.posY, 28, 40, PlayerCharacter.screenX, PlayerCharacter.screenY, 13, 45)) {
                    if (PlayerCharacter.state != 6 && PlayerCharacter.state != 5 && !PlayerCharacter.invincible) {
                        if (PlayerCharacter.state == 1) {
                            PlayerCharacter.screenY -= 18;
                            PlayerCharacter.worldY -= 18;
                        }
                        PlayerCharacter.state = 5;
                    }
                    this.facing = 0;
                }
                else {
                    this.posX += PlayerActor.MOVE_SPEED;
                }
            }
            else {
                this.facing = 0;
            }
        }
    }
    
    /**
     * Shot cycle with draw's state 4: once the timer has expired and the effect sprite is free,
     * doneFlag turns true. draw then shows shotFrames 1 and 2 on two ticks and sets fireQueued on
     * frame 2. The next update clears doneFlag, fires a bolt at speed 5, 5 and clears fireQueued.
     * draw resets shotStep to 1 and shows frame 0 until the bolt ends, then the cycle repeats.
     */
    private void updateRetreat() {
        if (!this.active) {
            return;
        }
        if (this.state == 3) {
            ++this.trailStep;
            if (this.trailStep >= this.trailFrames.length - 1) {
                this.trailStep = -1;
                this.state = 4;
            }
            return;
        }
        if (this.posX - PlayerCharacter.screenX > 0) {
            this.facing = 0;
        }
        else {
            this.facing = 1;
        }
        this.state = 4;
        // Only start clears hitStartMs, so the random delay is waited out once per start.
        if (this.hitStartMs == 0L) {
            this.hitStartMs = System.currentTimeMillis();
            this.hitTime = this.world.randomInt(2, 3);
            return;
        }
        for (int i = 0; i < this.effects.length; ++i) {
            if (this.effects[i].active) {
                return;
            }
        }
        if (System.currentTimeMillis() - this.hitStartMs > this.hitTime * 1000) {
            if (!this.fireQueued) {
                this.doneFlag = true;
            }
            else {
                this.doneFlag = false;
            }
        }
        if (this.fireQueued) {
            this.fireBolt(5, 5);
            this.fireQueued = false;
        }
    }
    
    private void checkBounds() {
        // Example with stepWidth 28: x must stay within [-28, 292] and y within [0, 320 +
        // stageHeight].
        if (this.posX < -this.stepWidth || this.posX > this.screenWidth + this.stepWidth + 24 || this.posY < 0 || this.posY > this.screenHeight + this.stageHeight) {
            // Leaving the area returns a unit to UnitGroup.spawnCounts at levelIndex, which must be
            // a valid index there.
            ++UnitGroup.spawnCounts[this.levelIndex];
            this.active = false;
        }
    }
    
    /**
     * Inclusive overlap test of the box against the rectangle at x, y. For example, boxX 100,
     * boxWidth 28, x 120 and width 13 give dx = 20, which lies within [-13, 28]. Touching edges
     * count.
     */
    private static boolean inRange(final int boxX, final int boxY, final int boxWidth, final int boxHeight, final int x, final int y, final int width, final int height) {
        return x - boxX >= -width && x - boxX <= boxWidth && y - boxY >= -height && y - boxY <= boxHeight;
    }
    
    /**
     * tick calls this after the behaviour, so state changes made there show in the same frame.
     */
    private void draw() {
        if (!this.active) {
            return;
        }
        switch (this.state) {
            case 0: {
                // idleFrame wraps at idleFrames.length - 1, cycling 0, 1, 2.
                this.world.drawSprite(this.posX, this.posY, this.shotSheet, this.idleFrames[this.idleFrame][0], 0, this.idleFrames[this.idleFrame][1], 45, this.facing == 1);
                ++this.idleFrame;
                if (this.idleFrame >= this.idleFrames.length - 1) {
                    this.idleFrame = 0;
                    break;
                }
                break;
            }
            case 1: {
                this.world.drawSprite(this.posX, this.posY, this.shotSheet, 0, 0, 28, 45, this.facing == 1);
                break;
            }
            case 2: {
                // On wrap the slash hands over to walking by setting behavior to 2 and state to 0.
                this.world.drawSprite(this.posX, this.posY, this.bodySheet, this.slashFrames[this.slashFrame][0], 0, this.slashFrames[this.slashFrame][1], 36, this.facing == 1);
                ++this.slashFrame;
                if (this.slashFrame >= this.slashFrames.length - 1) {
                    this.slashFrame = 0;
                    this.behavior = 2;
                    this.state = 0;
                    break;
                }
                break;
            }
            case 3: {
                // With trailStep at -1 the state becomes 6 and the array access below throws. The
                // catch skips this frame's drawing.
                if (this.trailStep == -1) {
                    this.state = 6;
                }
                try {
                    this.world.drawSprite(this.posX, this.posY - 10, this.laserSheet, this.trailFrames[this.trailStep][0], 0, this.trailFrames[this.trailStep][1], 56, this.facing == 1);
                    break;
                }
                catch (final Exception ex) {
                    break;
                }
            }
            case 4: {
                if (this.doneFlag) {
                    final boolean flipped = this.facing == 1;
                    int n;
                    if (flipped) {
                        // shotStep is at least 1 here, because the first state 4 tick after arming
                        // returns early in updateRetreat while the branch below sets shotStep to
                        // 1.
                        n = this.hitOffsets[this.shotStep - 1];
                    }
                    else {
                        n = this.shotOffsets[this.shotStep - 1];
                    }
                    this.world.drawSprite(this.posX - n, this.posY, this.flashSheet, this.shotFrames[this.shotStep][0], 0, this.shotFrames[this.shotStep][1], 46, flipped);
                    if (this.shotStep >= this.shotFrames.length - 1) {
                        this.fireQueued = true;
                    }
                    ++this.shotStep;
                    break;
                }
                this.shotStep = 1;
                this.world.drawSprite(this.posX, this.posY, this.flashSheet, this.shotFrames[0][0], 0, this.shotFrames[0][1], 46, this.facing == 1);
                break;
            }
            case 5: {
                // One explodeSheet frame, drawn 18 px below posY.
                this.world.drawSprite(this.posX, this.posY + 18, this.explodeSheet, 0, 0, 26, 28, this.facing == 1);
                break;
            }
            case 6: {
                // Example: tick 1 draws at posY, tick 2 at posY + 21, then each tick 5 px lower
                // with heights 22, 17, 12, 7 and 2. After the 2 px draw the height reaches -3, the
                // counters reset and the actor deactivates without touching UnitGroup.spawnCounts.
                ++this.explodeFrame;
                if (this.explodeFrame == 1) {
                    this.world.drawSprite(this.posX, this.posY, this.hitSheet, 0, 0, 50, 27, this.facing == 1);
                    break;
                }
                if (this.explodeFrame == 2) {
                    this.world.drawSprite(this.posX, this.posY + 21, this.hitSheet, 0, 0, 50, 27, this.facing == 1);
                    break;
                }
                if (this.explodeFrame > 2) {
                    this.world.drawSprite(this.posX, this.posY + 21 + (this.explodeFrame - 2) * 5, this.hitSheet, 0, 0, 50, this.explodeHeight, this.facing == 1);
                    this.explodeHeight -= 5;
                    if (this.explodeHeight < 0) {
                        this.explodeFrame = 0;
                        this.explodeHeight = 22;
                        this.active = false;
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * checkBounds may deactivate the actor before applyScroll moves it, and the behaviour must run
     * before draw advances the animation.
     */
    public final void tick() {
        if (this.active) {
            this.checkBounds();
            this.applyScroll();
            this.draw();
        }
        this.updateBodies();
        this.updateEffects();
    }
}
