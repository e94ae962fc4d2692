package unnamed;

// Grid movement minigame: the player leaves a trail behind, collects reward
// cells and the round ends once the player is boxed in, runs out of rewards
// or runs into a cell that is set to end the round.
// Cell values: 0=free, 1=reward, 2=wall, 3=obstacle, 4=trail.
public final class SoundHandler extends CellCommand {

	public char index;
	public GameEngine level;
	public short[] mapData;

	// tileY is the first grid cell in mapData.
	public char tileX, tileY;
	public char listOffset, statusOffset;
	public char iconTile, spawnTile, targetTile, exitTile;
	// Total grid size including border walls.
	public short gridWidth, gridHeight;
	// Pixel size of one cell.
	public short cellW, cellH;
	public short gridSize;
	// Grid coordinates in wall-border cell space.
	public short posX, posY;
	public short nextSlot, lastSlot, evictIndex;
	public short maxCount, countStep;
	public short liveCount;
	public short defaultState;
	public short remaining;
	// 1=left, 2=right, 3=up, 4=down.
	public short direction;
	// Cooldown between moves in ticks.
	public short delay;
	public int nextMoveTime, fireTime;
	// Resource change per move.
	public short resourceDelta;
	public short speed, costLimit;
	// When nonzero, moving against a cell of value 2, 3 or 4 ends the round.
	public short triggerOne, triggerTwo, triggerThree;
	// Respawn interval for collected rewards; 0 disables respawning.
	public short reloadTicks;
	public int nextReload;
	public char resourceId;
	public boolean awaitingReply;
	public short pendingAmount;
	public short baseRate;
	public static int nextActionTime = 0;
	// Points of two lines across the canvas, computed at setup.
	public int[] tickGrow;
	public int[] pointRotate;
	public int lineStrokeMax;

	/**
	 * Sets up a round from the node at index. It precomputes two canvas diagonals, reads the
	 * header, builds the grid and sets the starting resource. The return value index + 35 is the
	 * size of the node in cells.
	 */
	public final char apply(char index, GameEngine level) {
		this.index = index;
		this.level = level;
		mapData = this.level.ddlData;

		// Both tables get one entry per pixel along the longer canvas side, so the loops below
		// fill every slot.
		if (GameEngine.screenHeight > GameEngine.screenWidth) {
			tickGrow = new int[GameEngine.screenHeight];
			pointRotate = new int[GameEngine.screenHeight];
			lineStrokeMax = GameEngine.screenHeight;
		} else {
			tickGrow = new int[GameEngine.screenWidth];
			pointRotate = new int[GameEngine.screenWidth];
			lineStrokeMax = GameEngine.screenWidth;
		}

		// Line from (0, 0) to (canvasW, canvasH).
		{
			short startX = 0;
			short endX = GameEngine.screenWidth;
			short startY = 0;
			short endY = GameEngine.screenHeight;
			// When the line is steeper than 45 degrees the axes are swapped, so x is always the
			// major axis and y changes by at most one per step.
			if (Math.abs(endY - startY) > Math.abs(endX - startX)) {
				short swap = startX;
				startX = startY;
				startY = swap;
				swap = endX;
				endX = endY;
				endY = swap;
			}

			// This makes the line run left to right, so the loop can step x upward only.
			if (startX > endX) {
				short swap = startX;
				startX = endX;
				endX = swap;
				swap = startY;
				startY = endY;
				endY = swap;
			}

			int deltaX = Math.abs(endX - startX);
			int deltaY = Math.abs(endY - startY);
			int error = 0;
			int stepY = startY;
			int stepDir;
			if (startY < endY) {
				stepDir = 1;
			} else {
				stepDir = -1;
			}

			// Each step stores one y value. y advances when twice the accumulated error reaches
			// deltaX. Example for a 240x320 canvas: after the swap deltaX=320 and deltaY=240, so y
			// advances on 3 of every 4 steps.
			for (int i = 0; i <= lineStrokeMax - 1; ++i) {
				tickGrow[i] = stepY;
				error += deltaY;
				if (2 * error >= deltaX) {
					stepY += stepDir;
					error -= deltaX;
				}
			}
		}

		// Line from (0, canvasH) to (canvasW, 0).
		{
			short startX = 0;
			short endX = GameEngine.screenWidth;
			short startY = GameEngine.screenHeight;
			short endY = 0;
			if (Math.abs(endY - startY) > Math.abs(endX - startX)) {
				short swap = startX;
				startX = startY;
				startY = swap;
				swap = endX;
				endX = endY;
				endY = swap;
			}

			if (startX > endX) {
				short swap = startX;
				startX = endX;
				endX = swap;
				swap = startY;
				startY = endY;
				endY = swap;
			}

			int deltaX = Math.abs(endX - startX);
			int deltaY = Math.abs(endY - startY);
			int error = 0;
			int stepY = startY;
			int stepDir;
			if (startY < endY) {
				stepDir = 1;
			} else {
				stepDir = -1;
			}

			// The stepping is the same as above. Here the start point is swapped to the far end,
			// so stepDir is -1 and the values count down (from 240 on a 240x320 canvas).
			for (int i = 0; i <= lineStrokeMax - 1; ++i) {
				pointRotate[i] = stepY;
				error += deltaY;
				if (2 * error >= deltaX) {
					stepY += stepDir;
					error -= deltaX;
				}
			}
		}

		// Copy standard map header fields.
		this.level.triggerEvent((short) 746);
		// The grid starts 10 cells past tileX. Cells of value 0..4 live in mapData[tileY .. tileY
		// + gridSize - 1].
		tileX = (char) (DdlData.shortToChar(mapData[this.index + 15]) + 2);
		tileY = (char) (tileX + 10);
		listOffset = DdlData.shortToChar(mapData[this.index + 5]);
		statusOffset = DdlData.shortToChar(mapData[this.index + 6]);
		iconTile = DdlData.shortToChar(mapData[this.index + 16]);
		spawnTile = DdlData.shortToChar(mapData[this.index + 20]);
		targetTile = DdlData.shortToChar(mapData[this.index + 17]);
		exitTile = DdlData.shortToChar(mapData[this.index + 18]);
		resourceId = DdlData.shortToChar(mapData[this.index + 26]);
		// Use a one-cell border around the playable field.
		gridWidth = (short) (2 + mapData[this.index + 2]);
		gridHeight = (short) (mapData[this.index + 1] + 2);
		cellW = mapData[this.index + 4];
		cellH = mapData[this.index + 3];
		delay = mapData[this.index + 24];
		resourceDelta = mapData[this.index + 25];
		defaultState = mapData[this.index + 21];
		gridSize = (short) (gridWidth * gridHeight);
		// The player starts in the middle column on the last playable row. Example: gridWidth 12
		// gives posX (10 >> 1) + 1 = 6.
		posX = (short) ((gridWidth - 2 >> 1) + 1);
		posY = (short) (gridHeight - 2);
		nextSlot = 0;
		direction = 0;
		nextMoveTime = 0;
		fireTime = 0;

		remaining = mapData[this.index + 19];
		maxCount = mapData[this.index + 23];
		countStep = mapData[this.index + 28];
		evictIndex = 0;
		// -1 means no trail marker has been placed yet, so moveTo skips the exit event on the
		// first move.
		lastSlot = -1;
		liveCount = 0;
		triggerOne = mapData[this.index + 29];
		triggerTwo = mapData[this.index + 30];
		triggerThree = mapData[this.index + 32];
		reloadTicks = mapData[this.index + 31];
		nextReload = 0;
		speed = mapData[this.index + 33];
		awaitingReply = false;
		pendingAmount = 0;
		baseRate = 176;
		// Example: speed 50 gives 176 * 50 / 100 = 88.
		costLimit = (short) ((short) (baseRate * this.speed) / 100);
		// Build the grid with walls, obstacles and rewards.
		placeObstacles();
		if (mapData[this.index + 19] > 0) {
			NumberDrawer.setValue(resourceId, this.level, 7500);
		} else {
			NumberDrawer.setValue(resourceId, this.level, 5000);
		}

		return (char) (this.index + 35);
	}

	/**
	 * Runs once per tick. Every path returns index + 35.
	 */
	public final char applyTo(char index, char extra, GameEngine level) {
		this.index = index;
		this.level = level;
		char statusPtr = this.level.getEventForId((short) 812);
		if ((this.mapData[statusPtr] & 256) == 0) {
			// Game not active: skip movement, spawning and progression.
			return (char) (this.index + 35);
		} else if (awaitingReply) {
			// Round won: count pendingAmount into the resource, then finish.
			char dataPtr = this.level.getEventForId((short) 807);
			if (pendingAmount >= 0) {
				this.mapData[dataPtr + 13] = pendingAmount;
			}

			// The win screen sets nextActionTime to now + 1000, so the first unit is paid after
			// more than 2000 ticks and each further unit 500 ticks later. There is an extra
			// 1000-tick pause after the last unit.
			if (this.level.gameTime - nextActionTime > 1000) {
				nextActionTime += 500;
				if (pendingAmount > 0) {
					int value = NumberDrawer.getValue(resourceId, this.level);
					NumberDrawer.setValue(resourceId, this.level, value + 1000);
					if (pendingAmount == 1) {
						nextActionTime += 1000;
					}

					--pendingAmount;
				} else if (pendingAmount == 0) {
					this.level.triggerEvent((short) 809);
					this.level.menuController.registerScore(this.level,
							(short) NumberDrawer.getValue(resourceId, this.level), true);
					this.level.addEvent(DdlData.shortToChar(this.mapData[index + 34]));
				}
			}

			return (char) (this.index + 35);
		} else {
			char guardPtr = this.level.getEventForId((short) 811);
			// Round already over.
			if (this.mapData[guardPtr + 2] == 1) {
				return (char) (this.index + 35);
			} else {
				// Keep moving in the last direction once the move delay has passed,
				// unless a direction key is held.
				if (delay != 0 && direction != 0 && (!this.level.currentKeyPressed
						|| (this.level.currentKey != 268435456 && this.level.currentKey != 134217728)
								&& this.level.currentKey != 1073741824
								&& this.level.currentKey != 536870912)
						&& (this.level.gameTime > nextMoveTime || this.level.gameTime
								- this.level.previousTime > 90)) {
					this.level.currentKeyPressed = true;
					// This fakes a held key from the last direction so the move switch below
					// handles auto-repeat the same way as input.
					switch (direction) {
						case 1:
							this.level.currentKey = 268435456;
							break;
						case 2:
							this.level.currentKey = 134217728;
							break;
						case 3:
							this.level.currentKey = 1073741824;
							break;
						case 4:
							this.level.currentKey = 536870912;
					}
				}

				// Value of the cell the player tried to enter.
				short caughtEnemies = 0;
				// A move happens only onto a cell of value 0 or 1. When the cell is blocked,
				// caughtEnemies keeps its value for the trigger checks further down.
				if (this.level.currentKeyPressed) {
					switch (this.level.currentKey) {
						case 134217728:
							if ((caughtEnemies = cellValue(posX + 1, posY)) <= 1) {
								direction = 2;
								// moveTo must run before posX/posY change, because it marks the
								// cell being left as trail and places the marker there.
								moveTo(posX, posY);
								++posX;
							}
							break;
						case 268435456:
							if ((caughtEnemies = cellValue(posX - 1, posY)) <= 1) {
								direction = 1;
								moveTo(posX, posY);
								--posX;
							}
							break;
						case 536870912:
							if ((caughtEnemies = cellValue(posX, posY + 1)) <= 1) {
								direction = 4;
								moveTo(posX, posY);
								++posY;
							}
							break;
						case 1073741824:
							if ((caughtEnemies = cellValue(posX, posY - 1)) <= 1) {
								direction = 3;
								moveTo(posX, posY);
								--posY;
							}
					}
				}

				// Once moving, drain 5 from the resource every 1000 ticks.
				if (fireTime > 0 && fireTime < this.level.gameTime) {
					fireTime = this.level.gameTime + 1000;
					int value;
					// A resource below 5 is left unchanged.
					if ((value = NumberDrawer.getValue(resourceId, this.level)) >= 5) {
						NumberDrawer.setValue(resourceId, this.level, value - 5);
					}
				}

				// Respawn one hidden reward at a random free cell.
				if (nextReload > 0 && nextReload < this.level.gameTime) {
					nextReload = this.level.gameTime + reloadTicks;

					// This finds the first hidden reward slot (bit 256 set). spawnPtr stays 0 when
					// no slot is hidden, and then nothing respawns.
					char ptr = ElementDrawer.nextIndex(spawnTile, this.level);
					short count = this.mapData[spawnTile + 4];
					char spawnPtr = 0;

					for (int spawnTriesSelect = 0; spawnTriesSelect < count; ++spawnTriesSelect) {
						spawnPtr = DdlData.shortToChar(this.mapData[ptr + spawnTriesSelect]);
						if ((this.mapData[spawnPtr] & 256) != 0) {
							break;
						}

						spawnPtr = 0;
					}

					int spawnTries = 0;
					while (spawnPtr != 0 && spawnTries++ < 100) {
						++spawnTries;
						// Random cell inside the border, x in 1..gridWidth-2. The player's own cell
						// reads 0 until it is left, so it is passed over.
						short spawnX = (short) (RandomUtil.randomBelow(gridWidth - 2) + 1);
						short spawnY = (short) (RandomUtil.randomBelow(gridHeight - 2) + 1);
						if (cellValue(spawnX, spawnY) == 0 && (spawnX != posX || spawnY != posY)) {
							setCell(spawnX, spawnY, (short) 1);
							// -257 clears bit 256, which shows the reward at the pixel origin of
							// its cell.
							this.mapData[spawnPtr] = (short) (this.mapData[spawnPtr] & -257);
							this.mapData[spawnPtr + 2] = (short) ((spawnX - 1) * cellW);
							this.mapData[spawnPtr + 3] = (short) ((spawnY - 1) * cellH);
							this.mapData[spawnPtr + 1] = defaultState;
							++remaining;
							break;
						}
					}
				}

				// Player sprite position in pixels.
				this.mapData[statusOffset + 2] = (short) ((posX - 1) * cellW - 2);
				this.mapData[statusOffset + 3] = (short) ((posY - 1) * cellH - 2);
				boolean pendingState = false;
				if (isSurrounded()) {
					pendingState = true;
				}

				// Reward cell: add 500 to the resource and hide the collected reward.
				if (caughtEnemies == 1) {
					int value = NumberDrawer.getValue(resourceId, this.level);
					NumberDrawer.setValue(resourceId, this.level, value + 500);
					--remaining;
					if (remaining == 0) {
						pendingState = true;
					}

					// liveCount is compared with maxCount for trail eviction and with costLimit
					// when the round ends.
					liveCount += countStep;
					short tickPosX = (short) ((posX - 1) * cellW);
					short tickPosY = (short) ((posY - 1) * cellH);
					char listPtr = ElementDrawer.nextIndex(spawnTile, this.level);
					short count = this.mapData[spawnTile + 4];

					// This finds the reward object at the pixel origin of the player's new cell
					// and hides it.
					for (int i = 0; i < count; ++i) {
						char cellIndex = DdlData.shortToChar(this.mapData[listPtr + i]);
						if (this.mapData[cellIndex + 2] == tickPosX
								&& this.mapData[cellIndex + 3] == tickPosY) {
							this.mapData[cellIndex] |= 256;
							break;
						}
					}

					// Start the respawn timer on the first collected reward.
					if (nextReload == 0 && reloadTicks > 0) {
						nextReload = this.level.gameTime + reloadTicks;
					}
				}

				if (caughtEnemies == 2 && triggerOne != 0) {
					pendingState = true;
				}

				if (caughtEnemies == 3 && triggerTwo != 0) {
					pendingState = true;
				}

				if (caughtEnemies == 4 && triggerThree != 0) {
					pendingState = true;
				}

				if (pendingState) {
					// Without respawning (reloadTicks 0) the round is won only once liveCount >=
					// costLimit. With respawning it is won only once remaining is 0. Any other
					// ending takes the 747 path.
					if ((liveCount < costLimit || reloadTicks != 0)
							&& (remaining != 0 || reloadTicks == 0)) {
						this.level.triggerEvent((short) 747);
						this.level.addEvent(DdlData.shortToChar(this.mapData[this.index + 27]));
					} else {
						this.level.triggerEvent((short) 743);
						char statusCellPtr = this.level.getEventForId((short) 752);
						pendingAmount = this.mapData[statusCellPtr + 2];
						nextActionTime = this.level.gameTime + 1000;
						// When MenuController.loaded is false there is no payout phase, and the
						// score is submitted at once.
						if (MenuController.loaded) {
							awaitingReply = true;
							this.level.triggerEvent((short) 808);
						} else {
							this.level.menuController.registerScore(this.level,
									(short) NumberDrawer.getValue(resourceId, this.level), true);
							this.level.addEvent(DdlData.shortToChar(this.mapData[index + 34]));
						}
					}
				}

				return (char) (this.index + 35);
			}
		}
	}

	/**
	 * Rebuilds the grid in order: clear, border walls, obstacles, rewards, hide trail markers.
	 * Walls must come before obstacles so that isAreaFree rejects spots touching the border.
	 */
	private void placeObstacles() {
		char eventPtr;
		char firstEventPtr;
		char enemyPtr;

		// Clear the whole grid.
		for (int i = 0; i < gridSize; ++i) {
			this.mapData[tileY + i] = 0;
		}

		// Set outer wall cells to 2 (matches blocked-cell check in the movement section).
		eventPtr = (char) (tileY + (gridHeight - 1) * gridWidth);

		for (int i = 0; i < gridWidth; ++i) {
			this.mapData[tileY + i] = 2;
			this.mapData[eventPtr + i] = 2;
		}

		enemyPtr = tileY;
		// Last cell of the top row, which steps down the right column.
		eventPtr = (char) (tileY + gridWidth - 1);

		for (int i = 0; i < gridHeight; ++i) {
			this.mapData[enemyPtr] = 2;
			this.mapData[eventPtr] = 2;
			enemyPtr += gridWidth;
			eventPtr += gridWidth;
		}

		// Place 4×4 obstacles only into free 6×6 regions.
		firstEventPtr = ElementDrawer.nextIndex(listOffset, this.level);
		short count = this.mapData[listOffset + 4];
		int obstaclePlaced = 0;
		int obstacleTries = 0;

		// The try counter caps the loop, so a grid too small for every obstacle still ends.
		// Obstacles that were not placed are hidden below.
		while (obstaclePlaced < count && obstacleTries++ < 100) {
			++obstacleTries;
			// The top-left corner stays in 1..gridWidth-6, so the 4-wide block ends inside the
			// border.
			short obstX = (short) (RandomUtil.randomBelow(gridWidth - 2 - 4) + 1);
			short obstY = (short) (RandomUtil.randomBelow(gridHeight - 2 - 4) + 1);
			// The 6x6 check covers a one-cell ring around the block. Placed obstacles therefore
			// keep at least one free cell between each other and the border.
			if (isAreaFree(obstX - 1, obstY - 1, 6, 6)) {
				fillArea(obstX, obstY, 4, 4, (short) 3);
				char observed = DdlData.shortToChar(this.mapData[firstEventPtr + obstaclePlaced]);
				this.mapData[observed] &= -257;
				// The obstacle sprite is drawn 3 pixels right and 1 pixel down from the cell
				// origin.
				this.mapData[observed + 2] = (short) ((obstX - 1) * cellW + 3);
				this.mapData[observed + 3] = (short) ((obstY - 1) * cellH + 1);
				++obstaclePlaced;
			}
		}

		// If there were fewer free spots, hide the remaining obstacles.
		while (obstaclePlaced < count) {
			char observed = DdlData.shortToChar(this.mapData[firstEventPtr + obstaclePlaced]);
			this.mapData[observed] |= 256;
			++obstaclePlaced;
		}

		// Place rewards, each on an empty cell of its own other than the player's start.
		firstEventPtr = ElementDrawer.nextIndex(spawnTile, this.level);
		short enemyCount = this.mapData[spawnTile + 4];
		int enemiesPlaced = 0;
		int enemyTries = 0;
		// Header slot 19 also limits how many rewards are placed, on top of the slot count.
		int enemiesLeft = this.mapData[this.index + 19];

		while (enemiesPlaced < enemyCount && enemyTries++ < 100 && enemiesLeft > 0) {
			++enemyTries;
			short enemyX = (short) (RandomUtil.randomBelow(gridWidth - 2) + 1);
			short enemyY = (short) (RandomUtil.randomBelow(gridHeight - 2) + 1);
			if (cellValue(enemyX, enemyY) == 0 && (enemyX != posX || enemyY != posY)) {
				setCell(enemyX, enemyY, (short) 1);
				char spawnedEnemy = DdlData.shortToChar(this.mapData[firstEventPtr + enemiesPlaced]);
				this.mapData[spawnedEnemy] &= -257;
				this.mapData[spawnedEnemy + 2] = (short) ((enemyX - 1) * cellW);
				this.mapData[spawnedEnemy + 3] = (short) ((enemyY - 1) * cellH);
				this.mapData[spawnedEnemy + 1] = defaultState;
				++enemiesPlaced;
				--enemiesLeft;
			}
		}

		// Hide the reward slots that were not placed.
		while (enemiesPlaced < enemyCount) {
			char observedEnemy = DdlData.shortToChar(this.mapData[firstEventPtr + enemiesPlaced]);
			this.mapData[observedEnemy] |= 256;
			++enemiesPlaced;
		}

		// Hide all trail markers.
		char markerList = ElementDrawer.nextIndex(iconTile, this.level);
		short markerCount = this.mapData[iconTile + 4];

		for (int i = 0; i < markerCount; ++i) {
			char marker = DdlData.shortToChar(this.mapData[markerList + i]);
			this.mapData[marker] |= 256;
		}

	}

	/**
	 * Returns false if any cell in the WxH area is blocked (value > 1).
	 */
	private boolean isAreaFree(int baseX, int baseY, int sizeX, int sizeY) {
		for (int dy = 0; dy < sizeY; ++dy) {
			char cellPtr = (char) (tileY + (baseY + dy) * gridWidth);

			for (int dx = 0; dx < sizeX; ++dx) {
				if (mapData[cellPtr + baseX + dx] > 1) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns false if the single cell is blocked (value > 1).
	 */
	private boolean isCellFree(int x, int y) {
		// Value 1 (reward) counts as free. No bounds check is made, so the caller keeps x and y
		// inside the grid.
		char cellPtr = (char) (tileY + y * gridWidth + x);
		return mapData[cellPtr] > 1 ? false : true;
	}

	/**
	 * Reads the cell value (0=free, 1=reward, >=2=blocked).
	 */
	private short cellValue(int x, int y) {
		char cellPtr = (char) (tileY + y * gridWidth + x);
		return mapData[cellPtr];
	}

	/**
	 * Returns true if all 4 cardinal neighbours are occupied/blocked.
	 */
	private boolean isSurrounded() {
		// Trail (4), walls and obstacles block. A neighbouring reward leaves a way out.
		return !isCellFree(posX + 1, posY) && !isCellFree(posX, posY + 1) && !isCellFree(posX - 1, posY) && !isCellFree(posX, posY - 1);
	}

	/**
	 * Fills a WxH area with a given cell value.
	 */
	private void fillArea(int baseX, int baseY, int sizeX, int sizeY, short value) {
		for (int dy = 0; dy < sizeY; ++dy) {
			char cellPtr = (char) (tileY + (baseY + dy) * gridWidth);

			for (int dx = 0; dx < sizeX; ++dx) {
				mapData[cellPtr + baseX + dx] = value;
			}
		}

	}

	/**
	 * Sets a single cell value.
	 */
	private void setCell(int x, int y, short value) {
		char cellPtr = (char) (tileY + y * gridWidth + x);
		mapData[cellPtr] = value;
	}

	/**
	 * (col, row) is the cell being left. The caller updates posX/posY only after this returns.
	 */
	private void moveTo(int col, int row) {
		// Start the resource drain on the first move.
		if (fireTime == 0) {
			fireTime = level.gameTime + 1000;
		}

		// Arm the movement cooldown so the next auto-repeat waits delay ticks.
		nextMoveTime = level.gameTime + delay;
		if (resourceDelta != 0) {
			int value;
			// The resource is clamped at 0 instead of going negative.
			if ((value = NumberDrawer.getValue(resourceId, level)) + resourceDelta < 0) {
				NumberDrawer.setValue(resourceId, level, 0);
			} else {
				NumberDrawer.setValue(resourceId, level, value + resourceDelta);
			}
		}

		// Take the next trail marker slot (round-robin).
		char listPtr = ElementDrawer.nextIndex(iconTile, level);
		short count = this.mapData[iconTile + 4];
		char marker = DdlData.shortToChar(this.mapData[listPtr + nextSlot]);

		// Move the marker to the pixel origin of the cell being left.
		this.mapData[marker + 2] = (short) ((posX - 1) * cellW);
		this.mapData[marker + 3] = (short) ((posY - 1) * cellH);

		// The new marker goes into slot 8 of targetTile before that node runs. The previous marker
		// goes into slot 2 of exitTile.
		this.mapData[targetTile + 8] = DdlData.charToShort(marker);
		level.addEvent(targetTile);
		if (lastSlot != -1) {
			char previous = DdlData.shortToChar(this.mapData[listPtr + lastSlot]);
			this.mapData[exitTile + 2] = DdlData.charToShort(previous);
			level.addEvent(exitTile);
		}

		// Advance the round-robin slot pointer; wrap to 0 past the last slot.
		lastSlot = nextSlot;
		++nextSlot;
		if (nextSlot >= count) {
			nextSlot = 0;
		}

		// When the trail gets longer than maxCount, remove its oldest segment.
		++liveCount;
		if (liveCount > maxCount) {
			char oldest = DdlData.shortToChar(this.mapData[listPtr + evictIndex]);
			--liveCount;
			++evictIndex;
			if (evictIndex >= count) {
				evictIndex = 0;
			}

			this.mapData[oldest] |= 256;
			// Free the grid cell of the removed segment.
			setCell((short) (this.mapData[oldest + 2] / cellW + 1), (short) (this.mapData[oldest + 3] / cellH + 1),
					(short) 0);
		}

		// Mark the cell being left as trail.
		setCell(col, row, (short) 4);
	}
}
