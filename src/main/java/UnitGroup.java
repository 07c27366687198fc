/**
 * Holds the enemy units of one stage and starts them as their spawn points come into view. The
 * constructor fills per-stage tables of spawn column, row, remaining count and enemy type.
 * loadStage then points the static tables at the set that GameCanvas2.screenMode selects and
 * builds one unit for each spawn point. GameplayScreen.render calls spawn before drawing and
 * updateUnits after, and spawnVisible tests every spawn point against GameplayScreen's camera
 * statics.
 */
public final class UnitGroup
{
    /**
     * One unit per spawn point, reused: a spawn takes the first unit whose active flag is false.
     */
    public PlayerActor[] units;
    public int tick;
    /**
     * Static and shared: each loadStage repoints these at the current group's stage tables. They
     * start empty, so the spawn loop does nothing before a group is built.
     */
    public static int[] spawnCols = new int[0];
    public static int[] spawnRows = new int[0];
    public static int[] spawnCounts = new int[0];
    public static int[] enemyTypes = new int[0];
    /**
     * Points at a stageNSpawns array. These are created all zero, which selects case 0 in
     * spawnVisible.
     */
    public static int[] spawnTypes = new int[0];
    public static int unitCount;
    /**
     * Parallel tables: entry i gives one spawn point's tile column, tile row, units left to spawn
     * and enemy type; stage 1 has 13 points.
     */
    public int[] stage1Cols = { 12, 22, 69, 70, 20, 45, 51, 78, 29, 40, 60, 67, 74 };
    public int[] stage1Rows = { 6, 6, 6, 6, 6, 3, 6, 3, 6, 6, 3, 6, 6 };
    public int[] stage1Counts = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    public int[] stage1Types = { 0, 0, 0, 0, 1, 3, 1, 3, 3, 3, 3, 3, 3 };
    public int[] stage1Spawns = new int[13];
    public int[] stage2Cols;
    public int[] stage2Rows;
    public int[] stage2Counts;
    public int[] stage2Types;
    public int[] stage2Spawns;
    public int[] stage3Cols;
    public int[] stage3Rows;
    public int[] stage3Counts;
    public int[] stage3Types;
    public int[] stage3Spawns;
    
    public UnitGroup(final GameCanvas2 game, final SpriteSheet bullet, final SpriteSheet enemy, final SpriteSheet weapon, final SpriteSheet anim, final SpriteSheet bullet2, final SpriteSheet anim2, final SpriteSheet weapon2, final SpriteSheet anim3, final SpriteSheet bullet3, final SpriteSheet bullet4) {
        // Stages 2 and 3 have 17 points each. All tables belong to the instance, so a new group
        // starts with every count at 1.
        this.stage2Cols = new int[] { 5, 8, 21, 41, 48, 55, 71, 19, 27, 32, 64, 77, 16, 40, 51, 57, 74 };
        this.stage2Rows = new int[] { 6, 6, 6, 4, 3, 5, 6, 6, 5, 5, 5, 6, 6, 4, 3, 5, 6 };
        this.stage2Counts = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
        this.stage2Types = new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3 };
        this.stage2Spawns = new int[17];
        this.stage3Cols = new int[] { 5, 19, 21, 41, 48, 55, 71, 8, 15, 32, 58, 74, 27, 39, 51, 64, 77 };
        this.stage3Rows = new int[] { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
        this.stage3Counts = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
        this.stage3Types = new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3 };
        this.stage3Spawns = new int[17];
        this.tick = 0;
        this.loadStage(game, bullet, enemy, weapon, anim, bullet2, anim2, weapon2, anim3, bullet3, bullet4);
    }
    
    private void loadStage(final GameCanvas2 game, final SpriteSheet bullet, final SpriteSheet enemy, final SpriteSheet weapon, final SpriteSheet anim, final SpriteSheet bullet2, final SpriteSheet anim2, final SpriteSheet weapon2, final SpriteSheet anim3, final SpriteSheet bullet3, final SpriteSheet bullet4) {
        // The stage is read from the same screenMode that GameplayScreen.enter uses, so the tables
        // match the loaded map.
        final int screenMode = GameCanvas2.screenMode;
        if (screenMode == 1) {
            UnitGroup.spawnCols = this.stage1Cols;
            UnitGroup.spawnRows = this.stage1Rows;
            UnitGroup.spawnCounts = this.stage1Counts;
            UnitGroup.enemyTypes = this.stage1Types;
            UnitGroup.spawnTypes = this.stage1Spawns;
            UnitGroup.unitCount = UnitGroup.spawnCols.length;
            this.units = new PlayerActor[UnitGroup.unitCount];
            for (int i = 0; i < UnitGroup.unitCount; ++i) {
                this.units[i] = new PlayerActor(game, bullet, enemy, weapon, anim, bullet2, anim2, weapon2, anim3, bullet3, bullet4, 5, 3, 6, 2, 0);
            }
        }
        else if (screenMode == 2) {
            UnitGroup.spawnCols = this.stage2Cols;
            UnitGroup.spawnRows = this.stage2Rows;
            UnitGroup.spawnCounts = this.stage2Counts;
            UnitGroup.enemyTypes = this.stage2Types;
            UnitGroup.spawnTypes = this.stage2Spawns;
            UnitGroup.unitCount = UnitGroup.spawnCols.length;
            this.units = new PlayerActor[UnitGroup.unitCount];
            for (int j = 0; j < UnitGroup.unitCount; ++j) {
                this.units[j] = new PlayerActor(game, bullet, enemy, weapon, anim, bullet2, anim2, weapon2, anim3, bullet3, bullet4, 5, 3, 6, 2, 0);
            }
        }
        else if (screenMode == 3) {
            UnitGroup.spawnCols = this.stage3Cols;
            UnitGroup.spawnRows = this.stage3Rows;
            UnitGroup.spawnCounts = this.stage3Counts;
            UnitGroup.enemyTypes = this.stage3Types;
            UnitGroup.spawnTypes = this.stage3Spawns;
            UnitGroup.unitCount = UnitGroup.spawnCols.length;
            this.units = new PlayerActor[UnitGroup.unitCount];
            for (int k = 0; k < UnitGroup.unitCount; ++k) {
                this.units[k] = new PlayerActor(game, bullet, enemy, weapon, anim, bullet2, anim2, weapon2, anim3, bullet3, bullet4, 5, 3, 6, 2, 0);
            }
        }
    }
    
    // every second call, activates a free unit for each spawn point inside the visible tile window
    private void spawnVisible() {
        // tick alternates 1, 0, 1, 0, and the scan runs only when it is 0, so spawning happens
        // every second frame.
        this.tick = (++this.tick) % 2;
        if (this.tick == 0) {
            this.tick = 0;
            for (int i = 0; i < UnitGroup.spawnCols.length; ++i) {
                // The window is inclusive: columns cameraCol to cameraCol + 8 and rows cameraRow
                // to cameraRow + 10. With cameraCol 10, columns 10 to 18 qualify, so the stage 1
                // point at column 12 spawns if its count is still above 0.
                if (UnitGroup.spawnCols[i] >= GameplayScreen.cameraCol && UnitGroup.spawnCols[i] <= GameplayScreen.cameraCol + 8 && UnitGroup.spawnCounts[i] > 0 && UnitGroup.spawnRows[i] >= GameplayScreen.cameraRow && UnitGroup.spawnRows[i] <= GameplayScreen.cameraRow + 10) {
                    int offset = 0;
                    // Stages 2 and 3 place spawned units 12 pixels higher.
                    if (GameCanvas2.screenMode == 2 || GameCanvas2.screenMode == 3) {
                        offset = 12;
                    }
                    // Converts tiles to pixels with 24-pixel tiles plus the camera's pixel offset.
                    // Column 12 with cameraCol 10 and cameraX -5 gives 2 * 24 - 5 = 43, and row 6
                    // with cameraRow 0 and cameraY 0 in stage 2 gives 144 - 12 = 132.
                    final int x = (UnitGroup.spawnCols[i] - GameplayScreen.cameraCol) * 24 + GameplayScreen.cameraX;
                    final int y = (UnitGroup.spawnRows[i] - GameplayScreen.cameraRow) * 24 + GameplayScreen.cameraY - offset;
                    switch (UnitGroup.spawnTypes[i]) {
                        case 0: {
                            // The first free unit takes the spawn, and the count drops so the
                            // point fires once. If no unit is free, the count is left as it is and
                            // the point is tried again two frames later.
                            for (int j = 0; j < UnitGroup.unitCount; ++j) {
                                if (!this.units[j].active) {
                                    // Passes the spawn index i and its enemy type along with the
                                    // position.
                                    this.units[j].start(x, y, 20, 12, i, UnitGroup.enemyTypes[i]);
                                    UnitGroup.spawnCounts[i]--;
                                    break;
                                }
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public final void spawn(final GameCanvas2 game) {
        this.spawnVisible();
    }
    
    public final void updateUnits() {
        // Ticks each of unitCount units, active or not. unitCount is static and was set by the
        // latest loadStage, which for the same stage equals units.length.
        for (int i = 0; i < UnitGroup.unitCount; ++i) {
            this.units[i].tick();
        }
    }
}
