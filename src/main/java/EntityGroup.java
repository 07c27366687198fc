/**
 * Builds and draws a stage's fixed entities from per-stage coordinate tables. The constructor
 * reads GameCanvas2.screenMode and points the shared static active* tables at this instance's
 * arrays for screen modes 1 to 3. It then creates one Enemy per table entry, passing each group
 * its own type code. update advances every Enemy. draw turns each entry's tile column and row into
 * pixels relative to GameplayScreen's camera and draws the visible entries whose Enemy is not
 * alive. Because the active* fields are static, the most recently constructed group decides which
 * tables every draw call reads.
 */
public final class EntityGroup {
	/**
	 * One Enemy array per table set, each sized from its matching active table at construction.
	 * Pairs: barrels with activeIds, shieldItems with activeBullXs, lifeItems with activeCXs,
	 * elevators with activeDXs, mines with activeRowXs, skeletons with activeXs.
	 */
	public Enemy[] barrels, shieldItems, lifeItems, elevators, mines, skeletons;
	/**
	 * activeXs, activeSizes, activeCounts and activeFrames are parallel per-skeleton tables and
	 * must have equal lengths.
	 */
	public static int activeXs[] = {};
    /**
     * activeCounts holds remaining draws and activeFrames the value passed to drawAt in place of a
     * barrel's step.
     */
    public static int activeSizes[] = {}, activeCounts[] = {}, activeFrames[] = {};
    /**
     * Screen mode 1 skeletons: three at columns 44, 59 and 77 on row 8, each drawn once, all with
     * frame value 0.
     */
    public int stage0Xs[] = { 44, 59, 77 }, stage0Sizes[] = { 8, 8, 8 }, stage0Counts[] = {1,1,1}, stage0Frames[] = new int[3];
	/**
	 * Parallel barrel tables: tile column, tile row, remaining draws and the step value passed to
	 * drawAt. Because they are static, they alias the stage arrays below, so draw's decrements
	 * change those arrays too.
	 */
	public static int activeIds[] = {}, activeWidths[] = {}, activeHits[] = {}, activeSteps[] = {};
	/**
	 * Screen mode 1 uses eleven barrels, all on row 8.
	 */
	public int stage1Ids[] = { 6, 7, 8, 24, 25, 37, 54, 55, 56, 57, 68 }, stage1Widths[] = { 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 }, stage1Hits[] = { 1,1,1,1,1,1,1,1,1,1,1 }, stage1Steps[] = { 3,3,3,3,3,3,3,3,3,3,3 };
	/**
	 * Screen mode 2 uses seven barrels whose rows vary from 4 to 7.
	 */
	public int stage2Ids[] = { 17, 18, 29, 30, 47, 72, 78 }, stage2Widths[] = { 7, 7, 6, 6, 4, 7, 7 }, stage2Hits[] = { 1,1,1,1,1,1,1 }, stage2Steps[] = { 3,3,3,3,3,3,3 };
	/**
	 * Screen mode 3 uses four barrels, all on row 8.
	 */
	public int stage3Ids[] = { 17, 29, 47, 72 }, stage3Widths[] = { 8, 8, 8, 8}, stage3Hits[] = { 1,1,1,1 }, stage3Steps[] = { 3,3,3,3 };
	/**
	 * Parallel mine tables: tile column, tile row, remaining draws and the step value passed to
	 * drawAt.
	 */
	public static int[] activeRowXs = {}, activeRowYs = {}, activeRowHits = {}, activeRowSteps = {};	
    /**
     * Screen mode 1 mines: four entries on row 9, each drawn once.
     */
    public int stage0RowXs[] = { 16, 33, 48, 63 }, stage0RowYs[] = {9, 9, 9, 9}, stage0RowHits[] = {1, 1, 1, 1}, stage0RowSteps[] = {3, 3, 3, 3};
    public int[] stage1RowXs = {}, stage1RowYs = {}, stage1RowHits = {}, stage1RowSteps = {};
    public int[] stage2RowXs = {}, stage2RowYs = {}, stage2RowHits = {}, stage2RowSteps = {};
    /**
     * Shield item tables (column, row, frame). The stage0 set feeds screen mode 1, stage1 feeds
     * mode 2 and stage2 feeds mode 3.
     */
    public static int[] activeBullXs = {}, activeBullYs = {}, activeBullFrames = {};
    public int[] stage0BullXs = {}, stage0BullYs = {}, stage0BullZs = {}, stage0BullFrames = {};
	public int[] stage1BullXs = {}, stage1BullYs = {}, stage2BullIds = {}, stage1BullFrames = {};
	public int[] stage2BullXs = {}, stage2BullYs = {}, stage3BullIds = {}, stage2BullFrames = {};
	/**
	 * Life item tables (column, row, frame), mapped to screen modes the same way as the shield
	 * item tables.
	 */
	public static int[] activeCXs = {}, activeCYs = {}, activeCFrames = {};
	public int[] stage0CXs = {}, stage0CYs = {}, stage0CIds = {}, stage0CFrames = {};
	public int[] stage1CXs = {}, stage1CYs = {}, stage1CIds = {}, stage1CFrames = {};
	public int[] stage2CXs = {}, stage2CYs = {}, stage2CIds = {}, stage2CFrames = {};
	/**
	 * Elevator tables (column, row, frame) read by draw.
	 */
	public static int[] activeDXs = {}, activeDYs = {}, activeDFrames = {};
    
    /**
     * g and the eleven sheets are forwarded unchanged to every Enemy this constructor creates.
     */
    public EntityGroup(GameCanvas2 g, SpriteSheet fg, SpriteSheet s1, SpriteSheet s2, SpriteSheet s3, SpriteSheet s4, SpriteSheet s5, SpriteSheet s6, SpriteSheet s7, SpriteSheet s8, SpriteSheet s9) {
    	// Barrel tables follow the mode number, but the item, mine and skeleton tables use index
    	// mode minus one, so mode 1 reads stage0 arrays. Any other mode leaves every static table
    	// as the previous construction set it, or empty if none ran.
    	if (GameCanvas2.screenMode == 1) {
    		activeIds = stage1Ids;
    		activeWidths = stage1Widths;
    		activeHits = stage1Hits;
    		activeSteps = stage1Steps;
    		
    		activeBullXs = stage0BullXs;
    		activeBullYs = stage0BullYs;
    		activeBullFrames = stage0BullFrames;
    		
    		activeCXs = stage0CXs;
    		activeCYs = stage0CYs;
    		activeCFrames = stage0CFrames;

    		activeRowXs = stage0RowXs;
    		activeRowYs = stage0RowYs;
    		activeRowHits = stage0RowHits;
    		activeRowSteps = stage0RowSteps;
    		
    		activeXs = stage0Xs;
    		activeSizes = stage0Sizes;
    		activeCounts = stage0Counts;
    		activeFrames = stage0Frames;
    	} else if (GameCanvas2.screenMode == 2) {
    		activeIds = stage2Ids;
    		activeWidths = stage2Widths;
    		activeHits = stage2Hits;
    		activeSteps = stage2Steps;
    		
    		activeBullXs = stage1BullXs;
    		activeBullYs = stage1BullYs;
    		activeBullFrames = stage1BullFrames;
    		
    		activeCXs = stage1CXs;
    		activeCYs = stage1CYs;
    		activeCFrames = stage1CFrames;

    		activeRowXs = stage1RowXs;
    		activeRowYs = stage1RowYs;
    		activeRowHits = stage1RowHits;
    		activeRowSteps = stage1RowSteps;
    		// Stages 2 and 3 have no skeletons.
    		activeXs = activeSizes = activeCounts = activeFrames = new int[0];
		} else if (GameCanvas2.screenMode == 3) {
			activeIds = stage3Ids;
    		activeWidths = stage3Widths;
    		activeHits = stage3Hits;
    		activeSteps = stage3Steps;
    		
    		activeBullXs = stage2BullXs;
    		activeBullYs = stage2BullYs;
    		activeBullFrames = stage2BullFrames;
    		
    		activeCXs = stage2CXs;
    		activeCYs = stage2CYs;
    		activeCFrames = stage2CFrames;
    		
    		activeRowXs = stage2RowXs;
    		activeRowYs = stage2RowYs;
    		activeRowHits = stage2RowHits;
    		activeRowSteps = stage2RowSteps;
    		activeXs = activeSizes = activeCounts = activeFrames = new int[0];
    	}
    	
    	// Sizing must come after the branch, because each length is read from the table it just
    	// chose. In screen mode 1 that gives 11 barrels, 4 mines and 3 skeletons.
    	barrels = new Enemy[activeIds.length];
    	shieldItems = new Enemy[activeBullXs.length];
    	lifeItems = new Enemy[activeCXs.length];
		elevators = new Enemy[activeDXs.length];
		mines = new Enemy[activeRowXs.length];
		skeletons = new Enemy[activeXs.length];
		
		// Each loop fills every slot, so update and draw can call into any index without a null
		// check.
		for (int i = 0; i < activeIds.length; i++) {
			barrels[i] = new Enemy(g, fg, s1, s2, s3, s4, s5, s6, s7, s8, s9, 4);
		}
		

		for (int i = 0; i < activeBullXs.length; i++) {
			shieldItems[i] = new Enemy(g, fg, s1, s2, s3, s4, s5, s6, s7, s8, s9, 0);
		}
		
		for (int i = 0; i < activeCXs.length; i++) {
			lifeItems[i] = new Enemy(g, fg, s1, s2, s3, s4, s5, s6, s7, s8, s9, 1);
		}
		
		for (int i = 0; i < activeDXs.length; i++) {
			elevators[i] = new Enemy(g, fg, s1, s2, s3, s4, s5, s6, s7, s8, s9, 2);
		}
		
		for (int i = 0; i < activeRowXs.length; i++) {
			mines[i] = new Enemy(g, fg, s1, s2, s3, s4, s5, s6, s7, s8, s9, 3);
		}
		
		for (int i = 0; i < activeXs.length; i++) {
			skeletons[i] = new Enemy(g, fg, s1, s2, s3, s4, s5, s6, s7, s8, s9, 11);
		}
    }
    
    /**
     * Advances each Enemy once per call, group by group. draw does not call update, so the caller
     * runs both every frame.
     */
    public final void update() {
    	for (int i = 0; i < shieldItems.length; i++) {
			shieldItems[i].update();
		}
		
		for (int i = 0; i < lifeItems.length; i++) {
			lifeItems[i].update();
		}
		
		for (int i = 0; i < elevators.length; i++) {
			elevators[i].update();
		}
		
		for (int i = 0; i < mines.length; i++) {
			mines[i].update();
		}

		for (int i = 0; i < barrels.length; i++) {
			barrels[i].update();
		}
		
		for (int i = 0; i < skeletons.length; i++) {
			skeletons[i].update();
		}
    }
    
    // Only entities whose tile lies inside the visible 10x11 tile window are drawn.
    public final void draw() {
    	// i2 is shared by the mine and skeleton loops below.
    	int i2;
    	// activeIds holds the tile column and activeWidths the tile row for each barrel.
    	for (int i = 0; i < activeIds.length; i++) {
			// activeHits counts the remaining draws. With the stage tables all at 1, each barrel is
			// drawn once and then skipped.
			if (activeHits[i] > 0) {
				if (activeIds[i] >= GameplayScreen.cameraCol && activeIds[i] <= GameplayScreen.cameraCol + 9 && (activeWidths[i] >= GameplayScreen.cameraRow && activeWidths[i] <= GameplayScreen.cameraRow + 10)) {
					int addMap = 0;
					// Modes 2 and 3 draw barrels 12 px lower.
					if (GameCanvas2.screenMode == 2 || GameCanvas2.screenMode == 3) addMap = 12;
					// Tiles are 24 px. Example: column 7, cameraCol 5, cameraX 6 and scrollStep 0
					// give ex = 2 * 24 + 6 = 54. Mines and skeletons also omit the scroll offsets
					// subtracted here.
					int ex = (activeIds[i] - GameplayScreen.cameraCol) * 24 + GameplayScreen.cameraX - PlayerCharacter.scrollStep;
					// Example in mode 2: row 8, cameraRow 4, cameraY 10 and resetCount 2 give ey =
					// 96 + 10 - 2 + 12 = 116.
					int ey = (activeWidths[i] - GameplayScreen.cameraRow) * 24 + GameplayScreen.cameraY - PlayerCharacter.resetCount + addMap;
					
					// Mines and skeletons make the same six-argument call but pass 1, 1 where
					// barrels pass 2, 1.
					if (!barrels[i].alive) {
						barrels[i].drawAt(ex, ey, 2, 1, activeSteps[i], i);
						// The count drops only on a frame that actually drew the barrel. Off-screen
						// or hidden barrels keep their count.
						activeHits[i]--;
					}
				}
			}
			
    	}
		
		for(int i = 0; i < activeBullXs.length; i++) {
			if (activeBullXs[i] >= GameplayScreen.cameraCol && activeBullXs[i] <= GameplayScreen.cameraCol + 9 && activeBullYs[i] >= GameplayScreen.cameraRow && activeBullYs[i] <= GameplayScreen.cameraRow + 10) {
				// Shield and life items ignore the scroll offsets that barrels subtract.
				int px = (activeBullXs[i] - GameplayScreen.cameraCol) * 24 + GameplayScreen.cameraX;
				int py = (activeBullYs[i] - GameplayScreen.cameraRow) * 24 + GameplayScreen.cameraY;
				// Items have no remaining-draw table and are drawn on every frame they are visible
				// and their Enemy is not alive.
				if (!shieldItems[i].alive) shieldItems[i].drawAt(px, py, activeBullFrames[i]);
			}
		}
		
		for(int i = 0; i < activeCXs.length; i++) {
			if (activeCXs[i] >= GameplayScreen.cameraCol && activeCXs[i] <= GameplayScreen.cameraCol + 9 && activeCYs[i] >= GameplayScreen.cameraRow && activeCYs[i] <= GameplayScreen.cameraRow + 10) {
				int px = (activeCXs[i] - GameplayScreen.cameraCol) * 24 + GameplayScreen.cameraX;
				int py = (activeCYs[i] - GameplayScreen.cameraRow) * 24 + GameplayScreen.cameraY;
				if (!lifeItems[i].alive) lifeItems[i].drawAt(px, py, activeCFrames[i]);
			}
		}
		
		// The elevator array was sized from activeDXs, so activeDYs and activeDFrames must be at
		// least as long.
		for (int l = 0; l < activeDXs.length; l++) {
			if (activeDXs[l] >= GameplayScreen.cameraCol && activeDXs[l] <= GameplayScreen.cameraCol + 9 && activeDYs[l] >= GameplayScreen.cameraRow && activeDYs[l] <= GameplayScreen.cameraRow + 10) {
				int px = (activeDXs[l] - GameplayScreen.cameraCol) * 24 + GameplayScreen.cameraX;
				// Elevators are drawn 12 px above their tile.
				int py = (activeDYs[l] - GameplayScreen.cameraRow) * 24 + GameplayScreen.cameraY - 12;
				if (!elevators[l].alive) elevators[l].drawAt(px, py, activeDFrames[l]);
			}
		}
		
		// The bound is mines.length, which matches activeRowXs only while no later EntityGroup has
		// replaced the static tables.
		for (i2 = 0; i2 < mines.length; i2++) {
			// Same count-down rule as barrels: a mine is skipped once its count reaches zero.
			if (activeRowHits[i2] > 0) {
				if (activeRowXs[i2] >= GameplayScreen.cameraCol && activeRowXs[i2] <= GameplayScreen.cameraCol + 9 && activeRowYs[i2] >= GameplayScreen.cameraRow && activeRowYs[i2] <= GameplayScreen.cameraRow + 10) {
					int px = (activeRowXs[i2] - GameplayScreen.cameraCol) * 24 + GameplayScreen.cameraX;
					int py = (activeRowYs[i2] - GameplayScreen.cameraRow) * 24 + GameplayScreen.cameraY;
					if (!mines[i2].alive) {
						mines[i2].drawAt(px, py, 1, 1, activeRowSteps[i2], i2);
						activeRowHits[i2]--;
					}
				}
			}
			
		}	
		
		// The bound is skeletons.length, tied to activeXs as sized at construction.
		for (i2 = 0; i2 < skeletons.length; i2++) {
			if (activeCounts[i2] > 0) {
				// activeXs holds the tile column and activeSizes the tile row for each skeleton.
				if (activeXs[i2] >= GameplayScreen.cameraCol && activeXs[i2] <= GameplayScreen.cameraCol + 9 && (activeSizes[i2] >= GameplayScreen.cameraRow && activeSizes[i2] <= GameplayScreen.cameraRow + 10)) {
					int px = (activeXs[i2] - GameplayScreen.cameraCol) * 24 + GameplayScreen.cameraX;
					int py = (activeSizes[i2] - GameplayScreen.cameraRow) * 24 + GameplayScreen.cameraY;
					if (!skeletons[i2].alive) {
						// activeFrames takes the place that activeSteps holds in the barrel call.
						skeletons[i2].drawAt(px, py, 1, 1, activeFrames[i2], i2);
						activeCounts[i2]--;
					}
				}
			}
		}
    }
}
