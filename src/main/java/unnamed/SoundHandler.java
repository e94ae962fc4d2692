package unnamed;

// Grid movement minigame: the player leaves a trail behind, collects reward
// cells and the round ends once the player is boxed in, runs out of rewards
// or runs into a cell that is set to end the round.
// Cell values: 0=free, 1=reward, 2=wall, 3=obstacle, 4=trail.
public final class SoundHandler extends CellCommand {

	public char index;
	public GameEngine engine;
	public short[] data;

	// bodyOffset is the first grid cell in data.
	public char headerOffset, bodyOffset;
	public char obstacleList, player;
	public char trailList, rewardList, markEvent, unmarkEvent;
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
	public int nextMoveTime, nextDrainTime;
	// Resource change per move.
	public short resourceDelta;
	public short targetPercent, threshold;
	// When nonzero, moving against a cell of value 2, 3 or 4 ends the round.
	public short wallEndsRound, obstacleEndsRound, trailEndsRound;
	// Respawn interval for collected rewards; 0 disables respawning.
	public short spawnInterval;
	public int nextRespawn;
	public char resourceId;
	public boolean payingOut;
	public short pendingAmount;
	public short baseRate;
	public static int nextActionTime = 0;
	// Points of two lines across the canvas, computed at setup.
	public int[] mainDiagonal;
	public int[] antiDiagonal;
	public int diagonalLength;

	/**
	 * Sets up a round from the node at index. It precomputes two canvas diagonals, reads the
	 * header, builds the grid and sets the starting resource. The return value index + 35 is the
	 * size of the node in cells.
	 */
	public final char apply(char index, GameEngine engine) {
		this.index = index;
		this.engine = engine;
		data = this.engine.ddlData;

		// Both tables get one entry per pixel along the longer canvas side, so the loops below
		// fill every slot.
		if (GameEngine.screenHeight > GameEngine.screenWidth) {
			mainDiagonal = new int[GameEngine.screenHeight];
			antiDiagonal = new int[GameEngine.screenHeight];
			diagonalLength = GameEngine.screenHeight;
		} else {
			mainDiagonal = new int[GameEngine.screenWidth];
			antiDiagonal = new int[GameEngine.screenWidth];
			diagonalLength = GameEngine.screenWidth;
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
			for (int i = 0; i <= diagonalLength - 1; ++i) {
				mainDiagonal[i] = stepY;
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
			for (int i = 0; i <= diagonalLength - 1; ++i) {
				antiDiagonal[i] = stepY;
				error += deltaY;
				if (2 * error >= deltaX) {
					stepY += stepDir;
					error -= deltaX;
				}
			}
		}

		// Copy standard map header fields.
		this.engine.triggerEvent((short) 746);
		// The grid starts 10 cells past headerOffset. Cells of value 0..4 live in
		// data[bodyOffset .. bodyOffset + gridSize - 1].
		headerOffset = (char) (DdlData.shortToChar(data[this.index + 15]) + 2);
		bodyOffset = (char) (headerOffset + 10);
		obstacleList = DdlData.shortToChar(data[this.index + 5]);
		player = DdlData.shortToChar(data[this.index + 6]);
		trailList = DdlData.shortToChar(data[this.index + 16]);
		rewardList = DdlData.shortToChar(data[this.index + 20]);
		markEvent = DdlData.shortToChar(data[this.index + 17]);
		unmarkEvent = DdlData.shortToChar(data[this.index + 18]);
		resourceId = DdlData.shortToChar(data[this.index + 26]);
		// Use a one-cell border around the playable field.
		gridWidth = (short) (2 + data[this.index + 2]);
		gridHeight = (short) (data[this.index + 1] + 2);
		cellW = data[this.index + 4];
		cellH = data[this.index + 3];
		delay = data[this.index + 24];
		resourceDelta = data[this.index + 25];
		defaultState = data[this.index + 21];
		gridSize = (short) (gridWidth * gridHeight);
		// The player starts in the middle column on the last playable row. Example: gridWidth 12
		// gives posX (10 >> 1) + 1 = 6.
		posX = (short) ((gridWidth - 2 >> 1) + 1);
		posY = (short) (gridHeight - 2);
		nextSlot = 0;
		direction = 0;
		nextMoveTime = 0;
		nextDrainTime = 0;

		remaining = data[this.index + 19];
		maxCount = data[this.index + 23];
		countStep = data[this.index + 28];
		evictIndex = 0;
		// -1 means no trail marker has been placed yet, so layTrail skips the unmark event on the
		// first move.
		lastSlot = -1;
		liveCount = 0;
		wallEndsRound = data[this.index + 29];
		obstacleEndsRound = data[this.index + 30];
		trailEndsRound = data[this.index + 32];
		spawnInterval = data[this.index + 31];
		nextRespawn = 0;
		targetPercent = data[this.index + 33];
		payingOut = false;
		pendingAmount = 0;
		baseRate = 176;
		// Example: targetPercent 50 gives 176 * 50 / 100 = 88.
		threshold = (short) ((short) (baseRate * this.targetPercent) / 100);
		// Build the grid with walls, obstacles and rewards.
		placeEntities();
		if (data[this.index + 19] > 0) {
			NumberDrawer.setValue(resourceId, this.engine, 7500);
		} else {
			NumberDrawer.setValue(resourceId, this.engine, 5000);
		}

		return (char) (this.index + 35);
	}

	/**
	 * Runs once per tick. Every path returns index + 35.
	 */
	public final char applyTo(char index, char sourceIndex, GameEngine engine) {
		this.index = index;
		this.engine = engine;
		char statusPtr = this.engine.getEventForId((short) 812);
		if ((this.data[statusPtr] & 256) == 0) {
			// Game not active: skip movement, spawning and progression.
			return (char) (this.index + 35);
		} else if (payingOut) {
			// Round won: count pendingAmount into the resource, then finish.
			char dataPtr = this.engine.getEventForId((short) 807);
			if (pendingAmount >= 0) {
				this.data[dataPtr + 13] = pendingAmount;
			}

			// The win screen sets nextActionTime to now + 1000, so the first unit is paid after
			// more than 2000 ticks and each further unit 500 ticks later. There is an extra
			// 1000-tick pause after the last unit.
			if (this.engine.gameTime - nextActionTime > 1000) {
				nextActionTime += 500;
				if (pendingAmount > 0) {
					int value = NumberDrawer.getValue(resourceId, this.engine);
					NumberDrawer.setValue(resourceId, this.engine, value + 1000);
					if (pendingAmount == 1) {
						nextActionTime += 1000;
					}

					--pendingAmount;
				} else if (pendingAmount == 0) {
					this.engine.triggerEvent((short) 809);
					this.engine.menuController.registerScore(this.engine,
							(short) NumberDrawer.getValue(resourceId, this.engine), true);
					this.engine.addEvent(DdlData.shortToChar(this.data[index + 34]));
				}
			}

			return (char) (this.index + 35);
		} else {
			char guardPtr = this.engine.getEventForId((short) 811);
			// Round already over.
			if (this.data[guardPtr + 2] == 1) {
				return (char) (this.index + 35);
			} else {
				// Keep moving in the last direction once the move delay has passed,
				// unless a direction key is held.
				if (delay != 0 && direction != 0 && (!this.engine.currentKeyPressed
						|| (this.engine.currentKey != 268435456 && this.engine.currentKey != 134217728)
								&& this.engine.currentKey != 1073741824
								&& this.engine.currentKey != 536870912)
						&& (this.engine.gameTime > nextMoveTime || this.engine.gameTime
								- this.engine.previousTime > 90)) {
					this.engine.currentKeyPressed = true;
					// This fakes a held key from the last direction so the move switch below
					// handles auto-repeat the same way as input.
					switch (direction) {
						case 1:
							this.engine.currentKey = 268435456;
							break;
						case 2:
							this.engine.currentKey = 134217728;
							break;
						case 3:
							this.engine.currentKey = 1073741824;
							break;
						case 4:
							this.engine.currentKey = 536870912;
					}
				}

				// Value of the cell the player tried to enter.
				short hitValue = 0;
				// A move happens only onto a cell of value 0 or 1. When the cell is blocked,
				// hitValue keeps its value for the trigger checks further down.
				if (this.engine.currentKeyPressed) {
					switch (this.engine.currentKey) {
						case 134217728:
							if ((hitValue = cellValue(posX + 1, posY)) <= 1) {
								direction = 2;
								// layTrail must run before posX/posY change, because it marks the
								// cell being left as trail and places the marker there.
								layTrail(posX, posY);
								++posX;
							}
							break;
						case 268435456:
							if ((hitValue = cellValue(posX - 1, posY)) <= 1) {
								direction = 1;
								layTrail(posX, posY);
								--posX;
							}
							break;
						case 536870912:
							if ((hitValue = cellValue(posX, posY + 1)) <= 1) {
								direction = 4;
								layTrail(posX, posY);
								++posY;
							}
							break;
						case 1073741824:
							if ((hitValue = cellValue(posX, posY - 1)) <= 1) {
								direction = 3;
								layTrail(posX, posY);
								--posY;
							}
					}
				}

				// Once moving, drain 5 from the resource every 1000 ticks.
				if (nextDrainTime > 0 && nextDrainTime < this.engine.gameTime) {
					nextDrainTime = this.engine.gameTime + 1000;
					int value;
					// A resource below 5 is left unchanged.
					if ((value = NumberDrawer.getValue(resourceId, this.engine)) >= 5) {
						NumberDrawer.setValue(resourceId, this.engine, value - 5);
					}
				}

				// Respawn one hidden reward at a random free cell.
				if (nextRespawn > 0 && nextRespawn < this.engine.gameTime) {
					nextRespawn = this.engine.gameTime + spawnInterval;

					// This finds the first hidden reward slot (bit 256 set). spawnPtr stays 0 when
					// no slot is hidden, and then nothing respawns.
					char ptr = ElementDrawer.nextIndex(rewardList, this.engine);
					short count = this.data[rewardList + 4];
					char spawnPtr = 0;

					for (int slot = 0; slot < count; ++slot) {
						spawnPtr = DdlData.shortToChar(this.data[ptr + slot]);
						if ((this.data[spawnPtr] & 256) != 0) {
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
							this.data[spawnPtr] = (short) (this.data[spawnPtr] & -257);
							this.data[spawnPtr + 2] = (short) ((spawnX - 1) * cellW);
							this.data[spawnPtr + 3] = (short) ((spawnY - 1) * cellH);
							this.data[spawnPtr + 1] = defaultState;
							++remaining;
							break;
						}
					}
				}

				// Player sprite position in pixels.
				this.data[player + 2] = (short) ((posX - 1) * cellW - 2);
				this.data[player + 3] = (short) ((posY - 1) * cellH - 2);
				boolean finished = false;
				if (isSurrounded()) {
					finished = true;
				}

				// Reward cell: add 500 to the resource and hide the collected reward.
				if (hitValue == 1) {
					int value = NumberDrawer.getValue(resourceId, this.engine);
					NumberDrawer.setValue(resourceId, this.engine, value + 500);
					--remaining;
					if (remaining == 0) {
						finished = true;
					}

					// liveCount is compared with maxCount for trail eviction and with threshold
					// when the round ends.
					liveCount += countStep;
					short hitX = (short) ((posX - 1) * cellW);
					short hitY = (short) ((posY - 1) * cellH);
					char listPtr = ElementDrawer.nextIndex(rewardList, this.engine);
					short count = this.data[rewardList + 4];

					// This finds the reward object at the pixel origin of the player's new cell
					// and hides it.
					for (int i = 0; i < count; ++i) {
						char cellIndex = DdlData.shortToChar(this.data[listPtr + i]);
						if (this.data[cellIndex + 2] == hitX
								&& this.data[cellIndex + 3] == hitY) {
							this.data[cellIndex] |= 256;
							break;
						}
					}

					// Start the respawn timer on the first collected reward.
					if (nextRespawn == 0 && spawnInterval > 0) {
						nextRespawn = this.engine.gameTime + spawnInterval;
					}
				}

				if (hitValue == 2 && wallEndsRound != 0) {
					finished = true;
				}

				if (hitValue == 3 && obstacleEndsRound != 0) {
					finished = true;
				}

				if (hitValue == 4 && trailEndsRound != 0) {
					finished = true;
				}

				if (finished) {
					// Without respawning (spawnInterval 0) the round is won only once liveCount >=
					// threshold. With respawning it is won only once remaining is 0. Any other
					// ending takes the 747 path.
					if ((liveCount < threshold || spawnInterval != 0)
							&& (remaining != 0 || spawnInterval == 0)) {
						this.engine.triggerEvent((short) 747);
						this.engine.addEvent(DdlData.shortToChar(this.data[this.index + 27]));
					} else {
						this.engine.triggerEvent((short) 743);
						char statusCellPtr = this.engine.getEventForId((short) 752);
						pendingAmount = this.data[statusCellPtr + 2];
						nextActionTime = this.engine.gameTime + 1000;
						// When MenuController.loaded is false there is no payout phase, and the
						// score is submitted at once.
						if (MenuController.loaded) {
							payingOut = true;
							this.engine.triggerEvent((short) 808);
						} else {
							this.engine.menuController.registerScore(this.engine,
									(short) NumberDrawer.getValue(resourceId, this.engine), true);
							this.engine.addEvent(DdlData.shortToChar(this.data[index + 34]));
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
	private void placeEntities() {
		char edgeCell;
		char listPtr;
		char leftCell;

		// Clear the whole grid.
		for (int i = 0; i < gridSize; ++i) {
			this.data[bodyOffset + i] = 0;
		}

		// Set outer wall cells to 2 (matches blocked-cell check in the movement section).
		edgeCell = (char) (bodyOffset + (gridHeight - 1) * gridWidth);

		for (int i = 0; i < gridWidth; ++i) {
			this.data[bodyOffset + i] = 2;
			this.data[edgeCell + i] = 2;
		}

		leftCell = bodyOffset;
		// Last cell of the top row, which steps down the right column.
		edgeCell = (char) (bodyOffset + gridWidth - 1);

		for (int i = 0; i < gridHeight; ++i) {
			this.data[leftCell] = 2;
			this.data[edgeCell] = 2;
			leftCell += gridWidth;
			edgeCell += gridWidth;
		}

		// Place 4×4 obstacles only into free 6×6 regions.
		listPtr = ElementDrawer.nextIndex(obstacleList, this.engine);
		short count = this.data[obstacleList + 4];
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
				char obstacle = DdlData.shortToChar(this.data[listPtr + obstaclePlaced]);
				this.data[obstacle] &= -257;
				// The obstacle sprite is drawn 3 pixels right and 1 pixel down from the cell
				// origin.
				this.data[obstacle + 2] = (short) ((obstX - 1) * cellW + 3);
				this.data[obstacle + 3] = (short) ((obstY - 1) * cellH + 1);
				++obstaclePlaced;
			}
		}

		// If there were fewer free spots, hide the remaining obstacles.
		while (obstaclePlaced < count) {
			char obstacle = DdlData.shortToChar(this.data[listPtr + obstaclePlaced]);
			this.data[obstacle] |= 256;
			++obstaclePlaced;
		}

		// Place rewards, each on an empty cell of its own other than the player's start.
		listPtr = ElementDrawer.nextIndex(rewardList, this.engine);
		short rewardCount = this.data[rewardList + 4];
		int rewardsPlaced = 0;
		int rewardTries = 0;
		// Header slot 19 also limits how many rewards are placed, on top of the slot count.
		int rewardsLeft = this.data[this.index + 19];

		while (rewardsPlaced < rewardCount && rewardTries++ < 100 && rewardsLeft > 0) {
			++rewardTries;
			short rewardX = (short) (RandomUtil.randomBelow(gridWidth - 2) + 1);
			short rewardY = (short) (RandomUtil.randomBelow(gridHeight - 2) + 1);
			if (cellValue(rewardX, rewardY) == 0 && (rewardX != posX || rewardY != posY)) {
				setCell(rewardX, rewardY, (short) 1);
				char reward = DdlData.shortToChar(this.data[listPtr + rewardsPlaced]);
				this.data[reward] &= -257;
				this.data[reward + 2] = (short) ((rewardX - 1) * cellW);
				this.data[reward + 3] = (short) ((rewardY - 1) * cellH);
				this.data[reward + 1] = defaultState;
				++rewardsPlaced;
				--rewardsLeft;
			}
		}

		// Hide the reward slots that were not placed.
		while (rewardsPlaced < rewardCount) {
			char reward = DdlData.shortToChar(this.data[listPtr + rewardsPlaced]);
			this.data[reward] |= 256;
			++rewardsPlaced;
		}

		// Hide all trail markers.
		char markerList = ElementDrawer.nextIndex(trailList, this.engine);
		short markerCount = this.data[trailList + 4];

		for (int i = 0; i < markerCount; ++i) {
			char marker = DdlData.shortToChar(this.data[markerList + i]);
			this.data[marker] |= 256;
		}

	}

	/**
	 * Returns false if any cell in the WxH area is blocked (value > 1).
	 */
	private boolean isAreaFree(int baseX, int baseY, int sizeX, int sizeY) {
		for (int dy = 0; dy < sizeY; ++dy) {
			char cellPtr = (char) (bodyOffset + (baseY + dy) * gridWidth);

			for (int dx = 0; dx < sizeX; ++dx) {
				if (data[cellPtr + baseX + dx] > 1) {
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
		char cellPtr = (char) (bodyOffset + y * gridWidth + x);
		return data[cellPtr] > 1 ? false : true;
	}

	/**
	 * Reads the cell value (0=free, 1=reward, >=2=blocked).
	 */
	private short cellValue(int x, int y) {
		char cellPtr = (char) (bodyOffset + y * gridWidth + x);
		return data[cellPtr];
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
			char cellPtr = (char) (bodyOffset + (baseY + dy) * gridWidth);

			for (int dx = 0; dx < sizeX; ++dx) {
				data[cellPtr + baseX + dx] = value;
			}
		}

	}

	/**
	 * Sets a single cell value.
	 */
	private void setCell(int x, int y, short value) {
		char cellPtr = (char) (bodyOffset + y * gridWidth + x);
		data[cellPtr] = value;
	}

	/**
	 * (col, row) is the cell being left. The caller updates posX/posY only after this returns.
	 */
	private void layTrail(int col, int row) {
		// Start the resource drain on the first move.
		if (nextDrainTime == 0) {
			nextDrainTime = engine.gameTime + 1000;
		}

		// Arm the movement cooldown so the next auto-repeat waits delay ticks.
		nextMoveTime = engine.gameTime + delay;
		if (resourceDelta != 0) {
			int value;
			// The resource is clamped at 0 instead of going negative.
			if ((value = NumberDrawer.getValue(resourceId, engine)) + resourceDelta < 0) {
				NumberDrawer.setValue(resourceId, engine, 0);
			} else {
				NumberDrawer.setValue(resourceId, engine, value + resourceDelta);
			}
		}

		// Take the next trail marker slot (round-robin).
		char listPtr = ElementDrawer.nextIndex(trailList, engine);
		short count = this.data[trailList + 4];
		char marker = DdlData.shortToChar(this.data[listPtr + nextSlot]);

		// Move the marker to the pixel origin of the cell being left.
		this.data[marker + 2] = (short) ((posX - 1) * cellW);
		this.data[marker + 3] = (short) ((posY - 1) * cellH);

		// The new marker goes into slot 8 of markEvent before that node runs. The previous marker
		// goes into slot 2 of unmarkEvent.
		this.data[markEvent + 8] = DdlData.charToShort(marker);
		engine.addEvent(markEvent);
		if (lastSlot != -1) {
			char previous = DdlData.shortToChar(this.data[listPtr + lastSlot]);
			this.data[unmarkEvent + 2] = DdlData.charToShort(previous);
			engine.addEvent(unmarkEvent);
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
			char oldest = DdlData.shortToChar(this.data[listPtr + evictIndex]);
			--liveCount;
			++evictIndex;
			if (evictIndex >= count) {
				evictIndex = 0;
			}

			this.data[oldest] |= 256;
			// Free the grid cell of the removed segment.
			setCell((short) (this.data[oldest + 2] / cellW + 1), (short) (this.data[oldest + 3] / cellH + 1),
					(short) 0);
		}

		// Mark the cell being left as trail.
		setCell(col, row, (short) 4);
	}
}
