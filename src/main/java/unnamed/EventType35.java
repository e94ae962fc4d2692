/*
 * Runs a grid game as a script command. apply reads a 35-word parameter block from the shared
 * data array, builds the board and sets the starting score. Each call to applyTo then turns
 * key or pen input into at most one single-cell move. Each move goes through layTrail, which lays a
 * trail segment, charges the move penalty and trims the trail to limit. applyTo itself handles
 * item pickup, timed respawns, the per-second score drain and the end checks. Grid cells hold 0
 * for empty, 1 for an item, 2 for a wall, 3 for an obstacle and 4 for trail. apply must run before
 * applyTo, which relies on the fields and diagonal tables that apply sets.
 */
package unnamed;

public final class EventType35 extends CellCommand {
    /**
     * Shared script and object data; the grid lives inside it from bodyOffset onward, one short
     * per cell in row-major order.
     */
    public short[]        data;
    public GameEngine engine;
    public char           headerOffset;
    /**
     * Start of the grid in data, ten words past headerOffset; cell (x, y) is at bodyOffset +
     * y * gridWidth + x.
     */
    public char           bodyOffset;
    public char           offset;
    public char           trailList;
    public char           rewardList;
    public char           markEvent;
    public char           unmarkEvent;
    /**
     * Interior width from the parameter block plus two, so column 0 and column gridWidth - 1 are
     * the border walls; gridHeight follows the same rule for rows.
     */
    public short          gridWidth;
    public short          gridHeight;
    public short          cellStrideX;
    public short          cellStrideY;
    public short          gridArea;
    public char           obstacleList;
    public char           player;
    /**
     * Current grid cell of the player; interior cells run from 1 to gridWidth - 2, and the pixel
     * position is (cellX - 1) * cellStrideX.
     */
    public short          cellX;
    public short          cellY;
    /**
     * tailIndex, headIndex and lastIndex index a ring of trail glyphs whose size is
     * data[trailList + 4]. They mark the oldest segment, the slot the next segment uses, and
     * the newest segment; lastIndex is -1 before the first move.
     */
    public short          tailIndex;
    public short          headIndex;
    public short          lastIndex;
    /**
     * Maximum trail length; each collected item adds growth to it.
     */
    public short          limit;
    public short          growth;
    public short          length;
    public short          defaultState;
    public short          count;
    /**
     * Direction of the last successful move: 1 left, 2 right, 3 up, 4 down, and 0 before any move.
     */
    public short          lastDir;
    public short          delay;
    /**
     * Frame time after which auto-repeat may move again; it is set to gameTime + delay on every
     * move.
     */
    public int            cooldownEnd;
    /**
     * Next time the score drain applies; it stays 0 until the first move starts it.
     */
    public int            nextDrainTime;
    public short          penalty;
    public short          targetPercent;
    public short          wallEndsRound;
    public short          obstacleEndsRound;
    public short          trailEndsRound;
    public short          spawnInterval;
    /**
     * Next item respawn time; it stays 0 until the first pickup, and is only started when
     * spawnInterval is positive.
     */
    public int            nextRespawn;
    public char           resourceId;
    /**
     * Set once a won round enters the bonus payout; from then on applyTo runs only the payout.
     */
    public boolean        payingOut;
    /**
     * Payouts of 1000 points still to make in the bonus phase, also written into word 13 of the
     * 847 object.
     */
    public short          burstLeft;
    public short          threshold;
    public short          baseValue;
    /**
     * Static, so every instance shares it; it paces the bonus payouts against gameTime.
     */
    public static int     nextEventTime = 0;
    /**
     * mainDiagonal[k] and antiDiagonal[k] hold the x of the main diagonal and of the anti-diagonal
     * on row k; on a screen wider than it is tall the loop walks the columns and files each x under
     * its row.
     */
    public int[]          mainDiagonal;
    public int[]          antiDiagonal;
    public int            diagonalLength;

    /**
     * Initialises the round from the parameter block at cell and returns the index just past its
     * 35 words.
     */
    public final char apply(char cell, GameEngine engine) {
        offset = cell;
        this.engine = engine;
        data = this.engine.ddlData;
        // The tables get one entry per step of the longer screen side, so every index along that
        // side can be looked up.
        if (GameEngine.screenHeight > GameEngine.screenWidth) {
            mainDiagonal = new int[GameEngine.screenHeight];
            antiDiagonal = new int[GameEngine.screenHeight];
            diagonalLength = GameEngine.screenHeight;
        } else {
            mainDiagonal = new int[GameEngine.screenWidth];
            antiDiagonal = new int[GameEngine.screenWidth];
            diagonalLength = GameEngine.screenWidth;
        }
        // Rasterise both screen diagonals; a pen press is mapped to a direction by comparing against them
        short x0 = 0;
        // The first line runs from the top-left corner (0, 0) to the bottom-right corner.
        short x1 = GameEngine.screenWidth;
        short y0 = 0;
        short y1 = GameEngine.screenHeight;
        // steep is 1 when the height is at least the width; the axes are then swapped, so k walks
        // the rows and the stored value is an x coordinate.
        int steep = Math.abs(y1 - y0) >= Math.abs(x1 - x0) ? 1 : 0;
        int err = 0;
        if (steep != 0) {
            short t = x0;
            x0 = y0;
            y0 = t;
            t = x1;
            x1 = y1;
            y1 = t;
        }
        if (x0 > x1) {
            short t = x0;
            x0 = x1;
            x1 = t;
            t = y0;
            y0 = y1;
            y1 = t;
        }
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int yPos = y0;
        int yStep = y0 < y1 ? 1 : -1;
        // Bresenham step: err grows by dy on every step, and the stored coordinate moves one unit
        // once 2 * err reaches dx. Example for width 176 and height 208 (steep, so dx is 208 and
        // dy is 176): at k = 0 err becomes 176, and since 352 >= 208 the x rises from 0 to 1 for
        // the next row; over 208 rows it reaches 176.
        for (int k = 0; k <= diagonalLength - 1; k++) {
            if (steep != 0) {
                mainDiagonal[k] = yPos;
            } else {
                mainDiagonal[yPos] = k;
            }
            err += dy;
            if (2 * err >= dx) {
                yPos += yStep;
                err -= dx;
            }
        }
        // The second line runs from the bottom-left to the top-right. After the swaps it starts at
        // x = width and counts down, giving the anti-diagonal's x for each row.
        x0 = 0;
        x1 = GameEngine.screenWidth;
        y0 = GameEngine.screenHeight;
        y1 = 0;
        steep = Math.abs(y1 - y0) >= Math.abs(x1 - x0) ? 1 : 0;
        err = 0;
        if (steep != 0) {
            short t = x0;
            x0 = y0;
            y0 = t;
            t = x1;
            x1 = y1;
            y1 = t;
        }
        if (x0 > x1) {
            short t = x0;
            x0 = x1;
            x1 = t;
            t = y0;
            y0 = y1;
            y1 = t;
        }
        dx = Math.abs(x1 - x0);
        dy = Math.abs(y1 - y0);
        yPos = y0;
        yStep = y0 < y1 ? 1 : -1;
        for (int k = 0; k <= diagonalLength - 1; k++) {
            if (steep != 0) {
                antiDiagonal[k] = yPos;
            } else {
                antiDiagonal[yPos] = k;
            }
            err += dy;
            if (2 * err >= dx) {
                yPos += yStep;
                err -= dx;
            }
        }
        this.engine.triggerEvent((short) 747);
        // Parameter-block words are read at fixed offsets from offset; tile and object references
        // are stored as shorts and turned back into chars with DdlData.shortToChar.
        headerOffset = (char) (DdlData.shortToChar(data[this.offset + 15]) + 2);
        bodyOffset = (char) (headerOffset + 10);
        obstacleList = DdlData.shortToChar(data[this.offset + 5]);
        player = DdlData.shortToChar(data[this.offset + 6]);
        trailList = DdlData.shortToChar(data[this.offset + 16]);
        rewardList = DdlData.shortToChar(data[this.offset + 20]);
        markEvent = DdlData.shortToChar(data[this.offset + 17]);
        unmarkEvent = DdlData.shortToChar(data[this.offset + 18]);
        resourceId = DdlData.shortToChar(data[this.offset + 26]);
        gridWidth = (short)(data[this.offset + 2] + 2);
        gridHeight = (short)(data[this.offset + 1] + 2);
        cellStrideX = data[this.offset + 4];
        cellStrideY = data[this.offset + 3];
        delay = data[this.offset + 24];
        penalty = data[this.offset + 25];
        defaultState = data[this.offset + 21];
        gridArea = (short)(gridWidth * gridHeight);
        // The player starts in the middle interior column on the bottom interior row. For an
        // interior 20 wide, gridWidth is 22 and cellX is (20 >> 1) + 1 = 11.
        cellX = (short)(((gridWidth - 2 >> 1) + 1));
        cellY = (short)(gridHeight - 2);
        headIndex = 0;
        lastDir = 0;
        cooldownEnd = 0;
        nextDrainTime = 0;
        count = data[this.offset + 19];
        limit = data[this.offset + 23];
        growth = data[this.offset + 28];
        tailIndex = 0;
        lastIndex = -1;
        length = 0;
        wallEndsRound = data[this.offset + 29];
        obstacleEndsRound = data[this.offset + 30];
        trailEndsRound = data[this.offset + 32];
        spawnInterval = data[this.offset + 31];
        nextRespawn = 0;
        targetPercent = data[this.offset + 33];
        payingOut = false;
        burstLeft = 0;
        baseValue = 176;
        // Target trail length for a win without respawning is 176 * targetPercent / 100, for example
        // 88 at targetPercent 50.
        threshold = (short)((short)(baseValue * targetPercent) / 100);
        // placeEntities needs bodyOffset, the grid size and the tile references set above, so it
        // must come after them.
        placeEntities();
        // The starting score is 7500 when the block asks for items and 5000 otherwise.
        if (data[this.offset + 19] > 0) {
            NumberDrawer.setValue(resourceId, this.engine, 75 * 100);
        } else {
            NumberDrawer.setValue(resourceId, this.engine, 50 * 100);
        }
        return (char)(this.offset + 35);
    }

    /**
     * Runs one step of the round and always returns the index past the 35-word block. Nothing else
     * happens while bit 256 of the 852 object is clear, or while word 2 of the 851 object is 1.
     */
    public final char applyTo(char cell, char sourceIndex, GameEngine engine) {
        offset = cell;
        this.engine = engine;
        char controlObj = this.engine.getEventForId((short) 852);
        if ((data[controlObj] & 256) == 0) {
            return (char)(offset + 35);
        } else if (payingOut) {
            char scoreObj = this.engine.getEventForId((short) 847);
            // Negative counts taken from the result object are not shown.
            if (burstLeft >= 0) {
                data[scoreObj + 13] = burstLeft;
            }

            if (this.engine.gameTime - nextEventTime > 1000) {
                nextEventTime += 500;
                if (burstLeft > 0) {
                    int score = NumberDrawer.getValue(resourceId, this.engine);
                    NumberDrawer.setValue(resourceId, this.engine, score + 100 * 10);
                    if (burstLeft == 1) {
                        nextEventTime += 1000;
                    }

                    --burstLeft;
                } else if (burstLeft == 0) {
                    this.engine.triggerEvent((short) 849);
                    this.engine.menuController.registerScore(this.engine, (short) NumberDrawer.getValue(resourceId, this.engine), true);
                    this.engine.addEvent(DdlData.shortToChar(data[offset + 34]));
                }
            }

            return (char)(offset + 35);
        } else {
            char pauseObj = this.engine.getEventForId((short) 851);
            if (data[pauseObj + 2] == 1) {
                return (char)(offset + 35);
            } else {
                // A pen press picks a direction by the triangle between the two diagonals it falls
                // in. Right of the main diagonal and left of the anti-diagonal is up (y - 1),
                // right of both is right, left of both is left, and the rest is down. Example on a
                // 176 by 208 screen: a press at (100, 20) lies right of the main diagonal's x,
                // near 17, and left of the anti-diagonal's x, near 159, so it moves up.
                if (this.engine.wasPressed) {
                    int penX = this.engine.lastPenX;
                    int penY = this.engine.lastPenY;
                    if (penX > mainDiagonal[penY]) {
                        if (penX < antiDiagonal[penY]) {
                            this.engine.currentKeyPressed = true;
                            this.engine.currentKey = 1073741824;
                        } else {
                            this.engine.currentKeyPressed = true;
                            this.engine.currentKey = 134217728;
                        }
                    } else if (penX < antiDiagonal[penY]) {
                        this.engine.currentKeyPressed = true;
                        this.engine.currentKey = 268435456;
                    } else {
                        this.engine.currentKeyPressed = true;
                        this.engine.currentKey = 536870912;
                    }
                }

                // Keep moving in the last direction when no direction key is held
                if (delay != 0 && lastDir != 0 && (!this.engine.currentKeyPressed || this.engine.currentKey != 268435456 && this.engine.currentKey != 134217728 && this.engine.currentKey != 1073741824 && this.engine.currentKey != 536870912)
                        && (this.engine.gameTime > cooldownEnd || this.engine.gameTime - this.engine.previousTime > 90)) {
                    // A repeat fires only once the move delay has passed, or when more than 90 of
                    // frame time separates gameTime from engine.previousTime. It uses the same
                    // direction codes that the switch below handles.
                    this.engine.currentKeyPressed = true;
                    switch (lastDir) {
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

                short hitValue = 0;
                // The player moves into the target cell only when it is empty (0) or holds an item
                // (1). layTrail runs before the coordinate changes, so the cell being left becomes
                // trail.
                if (this.engine.currentKeyPressed) {
                    switch (this.engine.currentKey) {
                        case 134217728:
                            hitValue = cellValue(cellX + 1, cellY);
                            if (hitValue <= 1) {
                                lastDir = 2;
                                layTrail(cellX, cellY);
                                ++cellX;
                            }
                            break;
                        case 268435456:
                            hitValue = cellValue(cellX - 1, cellY);
                            if (hitValue <= 1) {
                                lastDir = 1;
                                layTrail(cellX, cellY);
                                --cellX;
                            }
                            break;
                        case 536870912:
                            hitValue = cellValue(cellX, cellY + 1);
                            if (hitValue <= 1) {
                                lastDir = 4;
                                layTrail(cellX, cellY);
                                ++cellY;
                            }
                            break;
                        case 1073741824:
                            hitValue = cellValue(cellX, cellY - 1);
                            if (hitValue <= 1) {
                                lastDir = 3;
                                layTrail(cellX, cellY);
                                --cellY;
                            }
                    }
                }

                // Once the first move starts it, the score drops by 5 every 1000 of frame time. It
                // never goes below zero, because the 5 is only taken when at least 5 remain.
                if (nextDrainTime > 0 && nextDrainTime < this.engine.gameTime) {
                    nextDrainTime = this.engine.gameTime + 1000;
                    int score;
                    if ((score = NumberDrawer.getValue(resourceId, this.engine)) >= 5) {
                        NumberDrawer.setValue(resourceId, this.engine, score - 5);
                    }
                }

                // Item respawn: finds the first item glyph with bit 256 set, then tries random
                // interior cells. On an empty cell other than the player's (which reads 0 until it
                // is left) it writes 1, places the glyph there with bit 256 cleared, and raises
                // count. With no hidden glyph nothing respawns.
                if (nextRespawn > 0 && nextRespawn < this.engine.gameTime) {
                    nextRespawn = this.engine.gameTime + spawnInterval;
                    char glyphBase = ElementDrawer.nextIndex(rewardList, this.engine);
                    short glyphCount = data[rewardList + 4];
                    char freeGlyph = 0;
                    for (int idx = 0; idx < glyphCount; ++idx) {
                        freeGlyph = DdlData.shortToChar(data[glyphBase + idx]);
                        if ((data[freeGlyph] & 256) != 0) {
                            break;
                        }

                        freeGlyph = 0;
                    }

                    for (int attempt = 0; freeGlyph != 0 && attempt < 100; ++attempt) {
                        ++attempt;
                        short spawnX = (short)(RandomUtil.randomBelow(gridWidth - 2) + 1);
                        short spawnY = (short)(RandomUtil.randomBelow(gridHeight - 2) + 1);
                        if (cellValue(spawnX, spawnY) == 0 && (spawnX != cellX || spawnY != cellY)) {
                            setCell(spawnX, spawnY, (short) 1);
                            data[freeGlyph] &= -257;
                            data[freeGlyph + 2] = (short)((spawnX - 1) * cellStrideX);
                            data[freeGlyph + 3] = (short)((spawnY - 1) * cellStrideY);
                            data[freeGlyph + 1] = defaultState;
                            ++count;
                            break;
                        }
                    }
                }

                // The player sprite follows the new cell, drawn 2 pixels up and to the left of the
                // cell's pixel position.
                data[player + 2] = (short)((cellX - 1) * cellStrideX - 2);
                data[player + 3] = (short)((cellY - 1) * cellStrideY - 2);
                boolean finished = false;
                // When no neighbour holds a value below 2 (walls, obstacles or trail on all four
                // sides), the player can't move, so the round ends.
                if (isSurrounded()) {
                    finished = true;
                }

                // Item taken: +500 points, one fewer item to collect, and the trail allowance
                // grows by growth. The item glyph at the player's new pixel position is hidden by
                // setting bit 256.
                if (hitValue == 1) {
                    int score = NumberDrawer.getValue(resourceId, this.engine);
                    NumberDrawer.setValue(resourceId, this.engine, score + 500);

                    --count;
                    if (count == 0) {
                        finished = true;
                    }

                    limit += growth;
                    short hitX = (short)((cellX - 1) * cellStrideX);
                    short hitY = (short)((cellY - 1) * cellStrideY);
                    char glyphBase = ElementDrawer.nextIndex(rewardList, this.engine);
                    short glyphCount = data[rewardList + 4];
                    for (int idx = 0; idx < glyphCount; ++idx) {
                        char glyph = DdlData.shortToChar(data[glyphBase + idx]);
                        if (data[glyph + 2] == hitX && data[glyph + 3] == hitY) {
                            data[glyph] |= 256;
                            break;
                        }
                    }

                    // The first pickup starts the respawn timer when respawning is configured.
                    if (nextRespawn == 0 && spawnInterval > 0) {
                        nextRespawn = this.engine.gameTime + spawnInterval;
                    }
                }

                // Bumping a wall (2), an obstacle (3) or trail (4) ends the round only when the
                // matching word is nonzero; otherwise the move is just refused.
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
                    // Win rule: without respawning, the trail must reach threshold; with
                    // respawning, every item must be collected. A win starts the bonus phase when
                    // MenuController.loaded is set, or else records the score at once. A loss
                    // queues the event in word 27.
                    if (length >= threshold && spawnInterval == 0 || count == 0 && spawnInterval != 0) {
                        this.engine.triggerEvent((short) 744);
                        char resultObj = this.engine.getEventForId((short) 755);
                        burstLeft = data[resultObj + 2];
                        nextEventTime = this.engine.gameTime + 1000;
                        if (MenuController.loaded) {
                            payingOut = true;
                            this.engine.triggerEvent((short) 848);
                        } else {
                            this.engine.menuController.registerScore(this.engine, (short) NumberDrawer.getValue(resourceId, this.engine), true);
                            this.engine.addEvent(DdlData.shortToChar(data[offset + 34]));
                        }
                    } else {
                        this.engine.triggerEvent((short) 748);
                        this.engine.addEvent(DdlData.shortToChar(data[offset + 27]));
                    }
                }

                return (char)(offset + 35);
            }
        }
    }

    /**
     * Builds the board: clears the grid, walls the border, then places obstacles and items at
     * random free spots. Every glyph that got no spot is hidden with bit 256, and so is every
     * trail glyph.
     */
    private void placeEntities() {
        for (int idx = 0; idx < gridArea; ++idx) {
            data[bodyOffset + idx] = 0;
        }

        // Index of column 0 of the last row; together with the first row, it gets wall value 2 on
        // every column.
        char bottomRow = (char)(bodyOffset + (gridHeight - 1) * gridWidth);

        // Walls around the border
        for (int col = 0; col < gridWidth; ++col) {
            data[bodyOffset + col] = 2;
            data[bottomRow + col] = 2;
        }

        // leftCell and rightCell step down the first and last column one row at a time.
        char leftCell = bodyOffset;
        char rightCell = (char)(bodyOffset + gridWidth - 1);

        for (int row = 0; row < gridHeight; ++row) {
            data[leftCell] = 2;
            data[rightCell] = 2;
            leftCell += gridWidth;
            rightCell += gridWidth;
        }

        char obstacleBase = ElementDrawer.nextIndex(obstacleList, this.engine);
        short obstacleCount = data[obstacleList + 4];
        int placed = 0;

        // Each obstacle is a 4 by 4 block of 3 placed inside the interior. The free check covers a
        // 6 by 6 area around it, so the block also needs a one-cell gap from walls and other
        // obstacles. Placement ends once all are placed or the attempt limit is reached.
        for (int attempts = 0; placed < obstacleCount && attempts++ < 100; ++attempts) {
            short ox = (short)(RandomUtil.randomBelow(gridWidth - 2 - 4) + 1);
            short oy = (short)(RandomUtil.randomBelow(gridHeight - 2 - 4) + 1);
            if (isAreaFree(ox - 1, oy - 1, 6, 6)) {
                fillArea(ox, oy, 4, 4, (short) 3);
                char glyph = DdlData.shortToChar(data[obstacleBase + placed]);
                data[glyph] &= -257;
                data[glyph + 2] = (short)((ox - 1) * cellStrideX + 3);
                data[glyph + 3] = (short)((oy - 1) * cellStrideY + 1);
                ++placed;
            }
        }

        // Glyphs from index placed onward got no spot and are hidden with bit 256.
        for (int idx = placed; idx < obstacleCount; ++idx) {
            char glyph = DdlData.shortToChar(data[obstacleBase + idx]);
            data[glyph] |= 256;
        }

        char itemBase = ElementDrawer.nextIndex(rewardList, this.engine);
        short itemCount = data[rewardList + 4];
        int placedItems = 0;
        // Item placement stops when the parameter count, the glyph count or the attempt limit runs
        // out; each item takes an empty cell of its own other than the player's start.
        int remaining = data[offset + 19];

        for (int attempts = 0; placedItems < itemCount && attempts++ < 100 && remaining > 0; ++attempts) {
            short ix = (short)(RandomUtil.randomBelow(gridWidth - 2) + 1);
            short iy = (short)(RandomUtil.randomBelow(gridHeight - 2) + 1);
            if (cellValue(ix, iy) == 0 && (ix != cellX || iy != cellY)) {
                setCell(ix, iy, (short) 1);
                char glyph = DdlData.shortToChar(data[itemBase + placedItems]);
                data[glyph] &= -257;
                data[glyph + 2] = (short)((ix - 1) * cellStrideX);
                data[glyph + 3] = (short)((iy - 1) * cellStrideY);
                data[glyph + 1] = defaultState;
                ++placedItems;
                --remaining;
            }
        }

        for (int idx = placedItems; idx < itemCount; ++idx) {
            char glyph = DdlData.shortToChar(data[itemBase + idx]);
            data[glyph] |= 256;
        }

        // Trail glyphs all start with bit 256 set; the tail trim in layTrail sets the same bit
        // again when a segment leaves.
        char trailBase = ElementDrawer.nextIndex(trailList, this.engine);
        short trailCount = data[trailList + 4];

        for (int idx = 0; idx < trailCount; ++idx) {
            char glyph = DdlData.shortToChar(data[trailBase + idx]);
            data[glyph] |= 256;
        }
    }

    /**
     * Returns false as soon as any cell in the rectangle holds a value above 1, so empty and item
     * cells count as free. Callers must keep the rectangle inside the grid.
     */
    private boolean isAreaFree(int x, int y, int width, int height) {
        for (int row = y; row < y + height; ++row) {
            char rowStart = (char)(bodyOffset + row * gridWidth);

            for (int col = x; col < width + x; ++col) {
                if (data[rowStart + col] > 1) {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean isCellFree(int x, int y) {
        char cell = (char)(bodyOffset + y * gridWidth + x);
        return data[cell] > 1 ? false : true;
    }

    /**
     * Returns the raw cell value. Neighbour lookups around the player stay inside the grid because
     * the player never enters the border, which holds 2.
     */
    private short cellValue(int x, int y) {
        char cell = (char)(bodyOffset + y * gridWidth + x);
        return data[cell];
    }

    private boolean isSurrounded() {
        if (isCellFree(cellX + 1, cellY) || isCellFree(cellX, cellY + 1) || isCellFree(cellX - 1, cellY) || isCellFree(cellX, cellY - 1)) {
            return false;
        }
        return true;
    }

    private void fillArea(int x, int y, int width, int height, short value) {
        for (int row = y; row < y + height; ++row) {
            char rowStart = (char)(bodyOffset + row * gridWidth);

            for (int col = x; col < width + x; ++col) {
                data[rowStart + col] = value;
            }
        }
    }

    private void setCell(int x, int y, short value) {
        char cell = (char)(bodyOffset + y * gridWidth + x);
        data[cell] = value;
    }

    /**
     * Called before the player's coordinates change, with x and y naming the cell being left. It
     * starts the score drain on the first move, sets the auto-repeat cooldown, and applies the
     * per-move penalty with the score clamped at 0. It then places the next trail glyph at the
     * current cell and passes the new and previous glyphs to the markEvent and unmarkEvent events.
     */
    private void layTrail(int x, int y) {
        if (nextDrainTime == 0) {
            nextDrainTime = this.engine.gameTime + 1000;
        }

        cooldownEnd = this.engine.gameTime + delay;
        if (penalty != 0) {
            int score;
            if ((score = NumberDrawer.getValue(resourceId, this.engine)) + penalty < 0) {
                NumberDrawer.setValue(resourceId, this.engine, 0);
            } else {
                NumberDrawer.setValue(resourceId, this.engine, score + penalty);
            }
        }

        char trailBase = ElementDrawer.nextIndex(trailList, this.engine);
        short trailCount = data[trailList + 4];
        char head = DdlData.shortToChar(data[trailBase + headIndex]);
        data[head + 2] = (short)((cellX - 1) * cellStrideX);
        data[head + 3] = (short)((cellY - 1) * cellStrideY);
        data[markEvent + 8] = DdlData.charToShort(head);
        this.engine.addEvent(markEvent);
        if (lastIndex != -1) {
            char previous = DdlData.shortToChar(data[trailBase + lastIndex]);
            data[unmarkEvent + 2] = DdlData.charToShort(previous);
            this.engine.addEvent(unmarkEvent);
        }

        // headIndex wraps to 0 after the last trail glyph; with 10 glyphs, slot 9 is followed by
        // slot 0.
        lastIndex = headIndex;
        ++headIndex;
        if (headIndex >= trailCount) {
            headIndex = 0;
        }

        ++length;
        // Trail too long: drop the oldest segment and free its cell
        if (length > limit) {
            // The tail cell is recovered from its glyph's pixel position: with cellStrideX 8, an x
            // pixel of 40 gives cell 40 / 8 + 1 = 6. This runs before the current cell is marked.
            char tail = DdlData.shortToChar(data[trailBase + tailIndex]);
            --length;
            ++tailIndex;
            if (tailIndex >= trailCount) {
                tailIndex = 0;
            }

            data[tail] |= 256;
            setCell((short)(data[tail + 2] / cellStrideX + 1), (short)(data[tail + 3] / cellStrideY + 1), (short) 0);
        }

        // Marks the cell being left as trail (4), so it blocks later moves until the tail trim
        // clears it.
        setCell(x, y, (short) 4);
    }
}
