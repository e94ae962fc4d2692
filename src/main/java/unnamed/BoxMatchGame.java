package unnamed;

// note: static fields are really no good idea

public final class BoxMatchGame extends CellCommand
{
	public boolean debug = false;
	
	//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ defaults ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
	
	public short cellSize; 			// default size for each location
	public static short arrowOffset; 			// default arrow offset
	public short[] screenData;
	
	//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ original ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
	
	public GameEngine context;
	public char slot; 					
	
	
	//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ variables ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
	
	public short[][] colorGrid; 				// color map of the boxes
	public boolean[][] visited; 			// used for checking groups
	public short matchColor; 					// match color
	public short cursorX, cursorY; 				// current selected box indexes
	public short cols, rows; 					// board sizes
	public int cellCount; 			    // board count
	public short startX;
	public short startY; 		// boxes start position
	public char boardSlot, cursorSlot, arrowSlot,scoreSlot,explodeSlot; 		// refs to the boxes, select marker, arrow marker, score marker text and explosions
	public short dropEvent, explodeEvent;
	public boolean arrowShown, matchAtCursor, matchAtTarget;
	public boolean bonusPhase = false; 		// flag for time bonus
	public int score; 			// players score
	public short pointsPerBox = 10; 	// default points
	public short bonusCount; 		// time bonus counter
	public short matchTotal; 			// total number of matches in level
	public char tileSlot;
	public short chainCount;
	public static int nextTick = 0;
	public int startTime, deadline; 	// start time and deadline
	public short moveCount;
	public short mode; 					// current game mode
	public boolean modeOne, modeTwo, modeThree; // flags for game modes
	public int dragStartX = 0;
	public int dragStartY = 0;
	public boolean actedThisFrame = false;
	public boolean dragging = false;
	
	public BoxMatchGame ()
	{
		super();
	}
	
	//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^

	/*
	 * initialize the stages data
	 */
	public final char apply (char initSlot, GameEngine game)
	{
		slot = initSlot;
		context = game;
		
		// The board works directly in the shared short array from the game state. Every offset
		// below is a field position within a record in that array.
		screenData = context.ddlData;
		
		mode = screenData[slot+19]; 		// get game mode
		modeOne = mode == 1;
		modeTwo = mode == 2;
		modeThree = mode == 3;
		
		cols = screenData[slot+2]; 			// get columns
		rows = screenData[slot+1];			// get rows
		cellCount = rows * cols; 	// box count
	
		dropEvent = screenData[slot+20]; // first drop event
		explodeEvent = screenData[slot+24];
		
		matchColor = -1; 					// initially no color
		score = 0; 							// initially no score
		
		updateScore();
		chainCount = 0;
		moveCount = 0;
		startTime = 0;
		deadline = 0;
		bonusCount = 0;
		matchTotal = 0;
		arrowShown = false;
		matchAtCursor = false;
		matchAtTarget = false;
		
		// set up empty color grid
		
		colorGrid = new short[cols][rows];
		visited = new boolean[cols][rows];
		
		for (short row = 0; row < rows; row++)
		{							
			for (short col = 0; col < cols; col++)
			{		
				colorGrid[col][row] = -1;
				visited[col][row] = false;
			}
		}
		
		moveCursorTo((short)0,(short)0);
		
		// refs
		
		boardSlot = DdlData.shortToChar(screenData[slot + 5]);
		cursorSlot = DdlData.shortToChar(screenData[(char)(slot +6)]);
		arrowSlot = DdlData.shortToChar(screenData[(char)(slot +18)]);
		scoreSlot = DdlData.shortToChar(screenData[slot + 27]); 	// get time score slot
		explodeSlot = DdlData.shortToChar(screenData[(char)(slot + 29)]);
		
		// get dimensions for boxes
		
		tileSlot = context.getEventForId((short)885);
		cellSize = screenData[tileSlot+2];
		
		char offsetSlot = context.getEventForId((short)886);
		// arrowOffset is static, so each board that initialises overwrites it for every instance.
		arrowOffset = screenData[offsetSlot+2];
		
		startX = screenData[cursorSlot+2];
		startY = screenData[cursorSlot+3];
	
		// fill board
		
		randomizeBoard();
	
		// rebuild parent box
		
		for (int i=0; i < cellCount;i++)
		{
			char boxSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context) + i]);
			// Clearing bit 0x100 makes each box visible. hideArrow uses the same bit set to 1 to
			// hide.
			screenData[boxSlot+0] &= (~ 0x100);  // showBoxMarker
		}
		
		// get mode
		
		
		if (modeTwo) // time
		{
			startTime = context.gameTime;
			// Mode 2 gives a 45,000 ms (45 s) time limit, and applyTo resets it until the game
			// is running.
			deadline = startTime + 45000;
		}
		
		// Each board record takes 31 entries of screenData, and the returned slot points past this
		// one.
		return (char)(slot+31);
	}
	
	/*
	 * update game 
	 */
	public final char applyTo(char recordSlot, char calleeSlot, GameEngine game)
	{
		slot = recordSlot;
		context = game;
		
		// are we currently running?
		
		char tickSlot = context.getEventForId((short) 893);
		// While bit 0x100 of this slot is clear, the game is not running. The timer is re-armed
		// each frame, so the 45-second limit counts from when play actually starts.
		if ((screenData[tickSlot] & 0x100)==0)
		{
			startTime = context.gameTime;
			deadline = startTime + 45000;
			return (char)(slot+31);
		}
		
		// is level over?
		
		char resultSlot = context.getEventForId((short) 895);
		if ((screenData[resultSlot] & 0x100) == 0)
			return (char)(slot+31);
		
		// is game over?
		
		char levelSlot = context.getEventForId((short) 892);
		if (screenData[levelSlot+2] == 1)
			return (char)(slot+31);
		
		// not bonus mode? then game continues...
		
		if (!bonusPhase)
		{
			if (modeTwo) 	// time
			{
				if (context.gameTime >= deadline) 	// time out
				{
					// In timed mode the level is won by reaching at least 1000 points before time
					// runs out.
					if (score >= 1000)
					{
						endLevel(true);
					}
					else
					{
						endLevel(false);
					}
					
				}
				else
				{
					String text = "";
					// Seconds left, using integer division. For example, 12,400 ms left shows as
					// 12.
					short secondsLeft = (short)((deadline - context.gameTime)/1000); 
					text += secondsLeft;
					context.setTranslation(1275, text);
				}
			}
			else if (modeThree)
			{
				String text = "";
				text += moveCount;
				context.setTranslation(1275, text);
			}
			
			// pointer pressed?
			
			if (context.wasPressed && !arrowShown)
			{
				context.wasPressed = false;
					
				dragStartX = screenData[cursorSlot + 2];
				dragStartY = screenData[cursorSlot + 3];
				dragging = true;
				
				// find touched box
				
				char firstCell = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+0]);
				// Converts the pen position into box coordinates by undoing the half-screen and
				// half-tile centring and the board's vertical offset. The same conversion is used
				// for targetX and targetY below.
				int pointerX = context.lastPenX-GameEngine.screenWidth/2+context.getImageWidth(screenData[firstCell+1]-1)/2;
				int pointerY = context.lastPenY-(-screenData[firstCell+3]);
				
				for (int index=0; index < cellCount; index++)
				{
					char cellSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+index]);
					if ((pointerX > screenData[cellSlot + 2]) && (pointerX < (screenData[cellSlot + 2] + context.getImageWidth(screenData[cellSlot+1]-1))))
					{
						if ((pointerY > screenData[cellSlot + 3]) && (pointerY < (screenData[cellSlot + 3] + context.getImageHeight(screenData[cellSlot+1]-1))))
						{
							// box pressed!
							
							// move cursor
							
							screenData[cursorSlot+ 2] = screenData[cellSlot+2];
							screenData[cursorSlot+ 3] = screenData[cellSlot+3];
							
							// move arrow
							
							screenData[arrowSlot + 2] = screenData[cursorSlot + 2];	// x
							screenData[arrowSlot + 3] = (short)(screenData[cursorSlot + 3] - arrowOffset); // y
							
							char firstSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+0]);
								
							// Cursor y is made relative to the first box so that dividing by
							// cellSize gives a row index. The x coordinate gets the same treatment
							// on the next line.
							screenData[cursorSlot+ 3] -= screenData[firstSlot+3];
							cursorX = (short)((screenData[cursorSlot+2] - screenData[firstSlot+2])/cellSize);
							cursorY = (short)((screenData[cursorSlot+3]/cellSize));
						}
					}
				}
			}
			
			// pointer dragging end?
			
			if (context.wasReleased) dragging = false;
			
			if (context.wasReleased && !context.pointerMoved)
			{
				actedThisFrame = false;
				
				if (screenData[cursorSlot+2] == dragStartX &&
					screenData[cursorSlot+3] == dragStartY)
				{
					switch (mode)
					{
						case 1:
							
							 // set current color
						
							matchColor = colorGrid[cursorX][cursorY];
							
							// check for match
							
							boolean hasMatch = hasMatchAt(cursorX,cursorY);
							
							// has a match?
							
							if (matchColor != -1 && hasMatch)
							{
								// explode boxes
								
								if (debug) System.out.println("BOXCOLOR = " + colorGrid[cursorX][cursorY]);
								if (debug) System.out.println("HASMATCH = " + hasMatch);
								
								clearSelected();
								
								// collapse box array, shift boxes down,  
								// reset chains
								
								collapseColumns();
								shiftDown();
								chainCount = 0;
								
								// update score
								
								updateScore();
								
								// check for any further possible moves, otherwise end level
								
								if (!hasAnyMove())
								{
									// In mode 1 the level ends once no group remains, and it is
									// won only if at least 30 boxes were cleared in total.
									if (matchTotal >= 30)
									{
										endLevel(true);
									}
									else
									{
										endLevel(false);
									}
								}	
							}
							
							break;
					
						case 2:
						case 3: // show arrow
							
							if (arrowShown)
							{
								arrowShown = false;
								hideArrow();	
							}
							else if (colorGrid[cursorX][cursorY] == 5)
								randomizeBoard();
							else 
							{
								arrowShown = true;
								showArrow();
							}
							
							break;
					}
				}
			}
			else // reset pointerMoved flag
				context.pointerMoved = false;
			
			// pointer action?
			
			if (context.wasDragged)
			{
				if (arrowShown && !actedThisFrame)
				{
					context.wasDragged = false;
					
					// A drag of 25 px or more in one axis turns into one arrow-key event, and
					// penStart moves by 25 so that a longer drag can fire again. Vertical movement
					// is tested before horizontal.
					if (context.dragDeltaY >= 25)
					{
						context.penStartY += 25;
						context.currentKeyPressed = true;
						context.currentKey = 536870912; // down
						actedThisFrame = true;
					}
					else if (context.dragDeltaY <= -25)
					{
						context.penStartY -= 25;
						context.currentKeyPressed = true;
						context.currentKey = 1073741824; // up
						actedThisFrame = true;
						
					}
					else if (context.dragDeltaX <= -25)
					{
						context.penStartX -= 25;
						context.currentKeyPressed = true;
						context.currentKey = 268435456; // left
						actedThisFrame = true;
						
					}
					else if (context.dragDeltaX >= 25)
					{
						context.penStartX += 25;
						context.currentKeyPressed = true;
						context.currentKey = 134217728; // right
						actedThisFrame = true;
					}
				}
				else
				{
					// select cursor position
							
					char firstCell = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+0]);
					int pointerX = context.targetX-GameEngine.screenWidth/2+context.getImageWidth(screenData[firstCell+1]-1)/2;
					int pointerY = context.targetY-(-screenData[firstCell+3]);
					
					for (int index=0; index < cellCount; index++)
					{
						char cellSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+index]);
						if ((pointerX > screenData[cellSlot + 2]) && (pointerX < (screenData[cellSlot + 2] + context.getImageWidth(screenData[cellSlot+1]-1))))
						{
							if ((pointerY > screenData[cellSlot + 3]) && (pointerY < (screenData[cellSlot + 3] + context.getImageHeight(screenData[cellSlot+1]-1))))
							{
								// match!
								
								// set cursor
								
								screenData[cursorSlot + 2] = screenData[cellSlot + 2];
								screenData[cursorSlot + 3] = (short)(screenData[cellSlot+3] + screenData[boardSlot + 3]);
							
							}
						}				
					}
				}
			}
			
			// key pressed?
			
			if (context.currentKeyPressed)
			{						
				if (debug) System.out.println("### key pressed ###");
				
				switch (context.currentKey)
				{
					case 536870912: // down
						
						// ###### movement ######
						
						if (cursorY < rows-1)
						{
							if ((modeTwo || modeThree) && arrowShown) // can only do stuff when arrow is shown
							{
								short nextY = (short)(cursorY+1);
			
								// Colour 6 wipes out every box of the neighbour's colour instead
								// of swapping with it. The colour-6 box itself is then emptied.
								if (colorGrid[cursorX][cursorY] == 6) // destroy
								{
									matchColor = colorGrid[cursorX][nextY];
									removeColor();
									
									colorGrid[cursorX][cursorY] = -1;
									arrowShown = false;
									hideArrow();
																
									shiftDown();
									refillGrid();
								}
								else if (trySwap(cursorX,nextY)) // switch box
								{
									matchColor = colorGrid[cursorX][cursorY];
									if (matchAtCursor)
										clearSelected();
						
									moveCursorTo(cursorX,nextY);
					
									matchColor = colorGrid[cursorX][nextY];
									if (matchAtTarget)
										clearSelected();
				
									finishSwap();
								}
							}
							else moveCursorDown();
						}
						
						break;
						
					case 1073741824: // up
						
						// ###### movement ######
						
						if (cursorY > 0)
						{
							if ((modeTwo || modeThree) && arrowShown) // can only do stuff when arrow is shown
							{
								short nextY = (short)(cursorY-1);
						
								if (colorGrid[cursorX][cursorY] == 6) // destroy
								{
									matchColor = colorGrid[cursorX][nextY];
									removeColor();
									
									colorGrid[cursorX][cursorY] = -1;
									arrowShown = false;
									hideArrow();
																	
									shiftDown();
									refillGrid();
								}
								else if (trySwap(cursorX,nextY))// switch box
								{
									matchColor = colorGrid[cursorX][cursorY];
									if (matchAtCursor)
										clearSelected();
						
									moveCursorTo(cursorX,nextY);
					
									matchColor = colorGrid[cursorX][nextY];
									if (matchAtTarget)
										clearSelected();
						
									finishSwap();
								}
							}
							else moveCursorUp();
						}
						break;
						
					case 134217728: // right
						
						// ###### movement ######
						
						if (cursorX < cols-1)
						{
							if ((modeTwo || modeThree) && arrowShown) // can only do stuff when arrow is shown 
							{
								short nextX = (short)(cursorX+1);
								
								if (colorGrid[cursorX][cursorY] == 6) // destroy
								{
									matchColor = colorGrid[nextX][cursorY];
									removeColor();
									
									colorGrid[cursorX][cursorY] = -1;
									arrowShown = false;
									hideArrow();
														
									shiftDown();
									refillGrid();
								}
								else if (trySwap(nextX,cursorY)) // switch box
								{
									matchColor = colorGrid[cursorX][cursorY];
									if (matchAtCursor)
										clearSelected();
						
									moveCursorTo(nextX,cursorY);
					
									matchColor = colorGrid[nextX][cursorY];
									if (matchAtTarget)
										clearSelected();
									
									finishSwap();
								}
							}
							else moveCursorRight();
						}
						break;
						
					case 268435456: // left
						
						// ###### movement ######
						
						if (cursorX > 0)
						{
							if ((modeTwo || modeThree) && arrowShown) // can only do stuff when arrow is shown
							{
								short nextX = (short)(cursorX-1);
								
								if (colorGrid[cursorX][cursorY] == 6) // destroy
								{
									matchColor = colorGrid[nextX][cursorY];
									removeColor();
									
									colorGrid[cursorX][cursorY] = -1;
									arrowShown = false;
									hideArrow();
														
									shiftDown();
									refillGrid();
									chainCount = 0;
								}
								else if (trySwap(nextX,cursorY)) // switch box
								{										
									matchColor = colorGrid[cursorX][cursorY];
									if (matchAtCursor)
										clearSelected();
						
									moveCursorTo(nextX,cursorY);
					
									matchColor = colorGrid[nextX][cursorY];
									if (matchAtTarget) 
										clearSelected();
									
									finishSwap();
								}
							}
							else moveCursorLeft();
						}
						
						break;
						
					case 67108864: // select
						
						if (debug) System.out.println("SELECT");
						
						if (context.pointerMoved)
						{
							context.pointerMoved = false;
							break;
						}
						
						switch (mode)
						{
							case 1:
								
								 // set current color
							
								matchColor = colorGrid[cursorX][cursorY];
									
								// check for match
								
								boolean hasMatch = hasMatchAt(cursorX,cursorY);
								
								// has a match?
								
								if (matchColor != -1 && hasMatch)
								{
									// explode boxes
									
									if (debug) System.out.println("BOXCOLOR = " + colorGrid[cursorX][cursorY]);
									if (debug) System.out.println("HASMATCH = " + hasMatch);
									
									clearSelected();
									
									// collapse box array, shift boxes down,  
									// reset chains
									
									collapseColumns();
									shiftDown();
									chainCount = 0;
									
									// update score
									
									updateScore();
									
									// check for any further possible moves, otherwise end level
									
									if (!hasAnyMove())
									{
										if (matchTotal >= 30)
											endLevel(true);
										else endLevel(false);
									}	
								}
								
								break;
						
							case 2:
							case 3: // show arrow
								
								if (arrowShown)
								{
									arrowShown = false;
									hideArrow();	
								}
								else if (colorGrid[cursorX][cursorY] == 5)
									randomizeBoard();
								else 
								{
									arrowShown = true;
									showArrow();
								}
								
								break;
						}
						
						break;
				}
			}
		}
		else
		{
			// count the time bonuses into the score
			
			char bonusSlot = context.getEventForId((short) 889);
			// bonusCount is shown for any value zero or above, so the last decrement to 0 is also
			// displayed.
			if (bonusCount >= 0)
				screenData[bonusSlot+13] = bonusCount;
			
			// After the first tick, bonuses pay every 500 ms. The final one adds an extra 1000 ms
			// pause before the score is saved.
			if (context.gameTime - nextTick > 1000)
			{
				// nextTick is static, so every instance shares this timer.
				nextTick += 500;
				
				if (bonusCount > 0)
				{
					score += 1000;
					updateScore();
					if (bonusCount == 1)
						nextTick += 1000;
					bonusCount--;
				}
				else if (bonusCount == 0)
				{
					context.menuController.registerScore(context,(short)score,true);
					context.triggerEvent((short) 891);
					context.addEvent(DdlData.shortToChar(screenData[slot+25]));
					bonusPhase = false;
				}
			}
		}
		
		return (char)(slot+31);
	}
	
	
	//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ internal methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
	
	/*
	 * move cursor
	 */
	private void moveCursorTo (short targetX, short targetY)
	{
		cursorX = targetX;
		cursorY = targetY;
	
		screenData[cursorSlot+2] = (short)(startX + cursorX * cellSize);      
		screenData[cursorSlot+3] = (short)(startY + cursorY * cellSize);
	}
	
	/*
	 * randomize the board
	 */
	private void randomizeBoard()
	{
		for (short row = 0; row < rows; row++)
		{							
			for (short col = 0; col < cols; col++)
			{
				// Colours are drawn from 0 up to the value at slot+7, exclusive. The special
				// values 4, 5 and 6 are placed separately below, and refreshTiles only maps the
				// values -1 through 6.
				colorGrid[col][row] = (short) RandomUtil.randomBelow(screenData[slot+7]);
				if (debug) System.out.println("[" + col + "][" + row + "] = " + colorGrid[col][row]);
			}
		}
		
		if (modeTwo)
		{
			short x = (short)RandomUtil.randomBelow(cols);
			short y = (short)RandomUtil.randomBelow(rows);
			
			colorGrid[x][y] = 5; // shuffles the board when selected
			
			x = (short)RandomUtil.randomBelow(cols);
			y = (short)RandomUtil.randomBelow(rows);
			
			colorGrid[x][y] = 6; // removes a whole color when moved
		}
		else if (modeThree)
		{
			// Mode 3 always places its two colour-4 boxes in opposite corners, and finishSwap ends
			// the level once they touch.
			colorGrid[0][0] = 4;
			colorGrid[cols-1][rows-1] = 4;
		}
			
		refreshTiles();
	}
	
	/*
	 * set the tile image of every box from its color
	 */
	private void refreshTiles()
	{
		short index = 0;
		
		for (short row = 0; row < rows; row++)
		{
			for (short col = 0; col < cols; col++)
			{
				char boxSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context) + index]);
				
				if (colorGrid[col][row] == 0)
					screenData[boxSlot+1] = screenData[slot+8];
				else if (colorGrid[col][row] == 1)
					screenData[boxSlot+1] = screenData[slot+9];
				else if (colorGrid[col][row] == 2)
					screenData[boxSlot+1] = screenData[slot+10];
				else if (colorGrid[col][row] == 3)
					screenData[boxSlot+1] = screenData[slot+11];
				else if (colorGrid[col][row] == -1) // empty
					screenData[boxSlot+1] = 0;
				else if (colorGrid[col][row] == 4)
					screenData[boxSlot+1] = screenData[slot+15];
				else if (colorGrid[col][row] == 5)
					screenData[boxSlot+1] = screenData[slot+13];
				else if (colorGrid[col][row] == 6)
					screenData[boxSlot+1] = screenData[slot+14];
				
				index++;
				
				if (debug)
				{
					System.out.print(colorGrid[col][row] + " ");
					if (index > 0 && index % cols == 0)
						System.out.print("\n");
				}
			}
		}
	}
	
	/*
	 * clear checkboard array
	 */
	private void clearVisited ()
	{
		for (short row = 0; row < rows; row++)
		{							
			for (short col = 0; col < cols; col++)
			{		
				visited[col][row] = false;
			}
		}
		
	}
	
	/*
	 * move cursor left
	 */
	private void moveCursorLeft ()
	{
		if (debug) System.out.println("moveCursorLeft");
		
		if (cursorX > 0)
			moveCursorTo((short)(cursorX-1),cursorY);
	}
	
	/*
	 * move cursor right
	 */
	private void moveCursorRight ()
	{
		if (debug) System.out.println("moveCursorRight");
		
		if (cursorX < cols-1)
			moveCursorTo((short)(cursorX+1),cursorY);
	}
	
	/*
	 * move cursor up
	 */
	private void moveCursorUp ()
	{
		if (debug) System.out.println("moveCursorUp");
		
		if (cursorY > 0)
			moveCursorTo(cursorX,(short)(cursorY-1));
	}
	
	/*
	 * move cursor down
	 */
	private void moveCursorDown ()
	{
		if (debug) System.out.println("moveCursorDown");
		
		if (cursorY < rows-1)
			moveCursorTo(cursorX,(short)(cursorY+1));
	}

	/*
	 * check for matching boxes at (x|y)
	 */
	private boolean hasMatchAt (short x, short y)
	{
		if (colorGrid[x][y] == -1) // empty, no match
			return false;
			
		boolean hasMatches = false;
				
		// The || short-circuits. Only the first direction that matches gets its neighbour marked
		// in visited, and clearVisited runs right after anyway.
		if (matchesLeft(x,y) || matchesRight(x,y) || matchesAbove(x,y) || matchesBelow(x,y))
			hasMatches = true;
		
		clearVisited();
		
		if (debug) System.out.println("[" + x + "][" + y + "] hasMatch=" + hasMatches);
		
		return hasMatches;
	}
	
	/*
	 * check for chain moves
	 */
	private boolean hasChainAt (short x, short y)
	{
		// A chain needs the swapped box to match, and also a matching neighbour that itself has a
		// match. hasMatchAt clears visited each time it returns, so the marks set here do not
		// carry over between the direction checks.
		if (colorGrid[x][y] == -1) // empty, no match
			return false;
			
		if (!hasMatchAt(x,y)) // no match
			return false;
		
		boolean hasMatches = false;
		
		visited[x][y] = true;
				
		// stop as soon as a chain was found
		
		if (matchesLeft(x,y) && (x > 0) && hasMatchAt((short) (x-1),y))
			hasMatches = true;
		
		if (!hasMatches && matchesRight(x,y) && x < cols-1 && hasMatchAt((short) (x+1),y))
			hasMatches = true;
		
		if (!hasMatches && matchesAbove(x,y) && y > 0 && hasMatchAt(x,(short) (y-1)))
			hasMatches = true;
		
		if (!hasMatches && matchesBelow(x,y) && y < rows-1 && hasMatchAt(x,(short) (y+1)))
			hasMatches = true;
		
		clearVisited();
		
		if (debug) System.out.println("hasMatches=" + hasMatches);
		
		return hasMatches;
	}
	
	/*
	 * explode all marked boxes
	 */
	private void clearSelected()
	{
		if (debug) System.out.println("X = " + cursorX);
		if (debug) System.out.println("Y = " + cursorY);
		if (debug) System.out.println("selectedColor = " + colorGrid[cursorX][cursorY]);
		
		// Flat box index in row-major order, matching the order of the board's child references.
		short index = (short)(cursorX+cursorY*cols);
		char boxSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+index]);
		screenData[boxSlot+1] = 0;
		
		clearConnected(cursorX,cursorY);
		// The colour is cleared only after clearConnected runs, because that walk compares
		// neighbours against matchColor, not against this cell.
		colorGrid[cursorX][cursorY] = -1;
	
		// explode
		
		explodeBox (cursorX,cursorY);
		
		// update match total score
		
		matchTotal++;
	
		clearVisited();
	}
	
	/*
	 * finish swap
	 */
	private void finishSwap ()
	{
		shiftDown();
		refillGrid();
		chainCount = 0;
		// moveCount only rises in mode 3, and the value shown on screen comes from updateScore.
		if (modeThree)
		{
			moveCount++;
			// In mode 3, moves past rows+cols cost points. For example, on a 6x6 board the 14th
			// move subtracts (14-12)*10 = 20, so the penalty grows with each extra move.
			int limit = rows + cols;
			if (moveCount > limit)
				score -= (moveCount-limit)*pointsPerBox;
		}
		updateScore();
		matchAtCursor = false;
		matchAtTarget = false;
		chainCount = 0;
		
		if (modeThree) // check if black boxes are connected
		{
			if (hasBlackPairMatch()) // yes?!
				endLevel(true);
		}
	}

	/*
	 * clear connected to x|y in different directions
	 */
	private void clearConnected (short thisX, short thisY)
	{
		// Recursive flood fill over same-coloured neighbours of matchColor. Each matches* call
		// marks the neighbour in visited before it is cleared, which stops the walk from
		// revisiting cells. The recursion depth grows with the group size.
		short chekX, chekY;
		
		visited[thisX][thisY] = true;
		
		short index = (short)(thisX+thisY*cols);
		
		if (matchesLeft(thisX,thisY)) // explode #1
		{
			// update total chain count
			
			chainCount++;
			matchTotal++;
			// Each cleared neighbour scores pointsPerBox. Once the running chain passes 2 (mode 1)
			// or 3 (modes 2 and 3), each one scores double. For example, with 10 points per box,
			// mode 1 pays 10, 10, 20, 20 and so on.
			if ((modeOne && chainCount > 2) || ((modeTwo || modeThree) && chainCount > 3))
				score += 2*pointsPerBox;
			else score += pointsPerBox;
		
			colorGrid[thisX-1][thisY] = -1;
			chekX = (short)(thisX-1); 
			chekY = thisY; 
			explodeBox(chekX,chekY);
			
			if (debug) System.out.println("** LEFT MATCH **");
			if (debug) System.out.println("thisX=" + thisX + " thisY=" + thisY + " boxPosition=" + index);
			if (debug) System.out.println("chekX=" + chekX + " chekY=" + chekY + " boxPosition=" + ((chekX+chekY*cols)));
				
			clearConnected(chekX,chekY);
			
			// The flat index is col + row*cols, so the left neighbour is index-1, the row above is
			// index-cols, and the row below is index+cols.
			char boxSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+(index-1)]);
			screenData[boxSlot+1] = 0;				
		}
								
		if (matchesRight(thisX,thisY)) // explode #2
		{
			// update total chain count
			
			chainCount++;
			matchTotal++;
			if ((modeOne && chainCount > 2) || ((modeTwo || modeThree) && chainCount > 3))
				score += 2*pointsPerBox;
			else score += pointsPerBox;
			
			colorGrid[thisX+1][thisY] = -1;
			chekX = (short)(thisX+1); 
			chekY = thisY; 
			explodeBox(chekX,chekY);
			
			if (debug) System.out.println("** RIGHT MATCH **");
			if (debug) System.out.println("thisX=" + thisX + " thisY=" + thisY + " boxPosition=" + index);
			if (debug) System.out.println("chekX=" + chekX + " chekY=" + chekY + " boxPosition=" + ((chekX+chekY*cols)));
			
			clearConnected(chekX,chekY);
			
			char boxSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+(index+1)]);
			screenData[boxSlot+1] = 0;
		}
			
		if (matchesAbove(thisX,thisY)) // explode #3
		{
			// update total chain count
			
			chainCount++;
			matchTotal++;
			if ((modeOne && chainCount > 2) || ((modeTwo || modeThree) && chainCount > 3))
				score += 2*pointsPerBox;
			else score += pointsPerBox;
			
			colorGrid[thisX][thisY-1] = -1;
			chekX = thisX; 
			chekY = (short)(thisY-1); 
			explodeBox(chekX,chekY);
			
			if (debug) System.out.println("** ABOVE MATCH **");
			if (debug) System.out.println("thisX=" + thisX + " thisY=" + thisY + " boxPosition=" + index);
			if (debug) System.out.println("chekX=" + chekX + " chekY=" + chekY + " boxPosition=" + ((chekX+chekY*cols)));
			
			clearConnected(chekX,chekY);
			
			char boxSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+(index-cols)]);
			screenData[boxSlot+1] = 0;
		}
	
		if (matchesBelow(thisX,thisY)) // explode #4
		{
			// update total chain count
			
			chainCount++;
			matchTotal++;
			if ((modeOne && chainCount > 2) || ((modeTwo || modeThree) && chainCount > 3))
				score += 2*pointsPerBox;
			else score += pointsPerBox;
					
			colorGrid[thisX][thisY+1] = -1;
			chekX = thisX; 
			chekY = (short)(thisY+1); 
			explodeBox(chekX,chekY);
			
			if (debug)  System.out.println("** BELOW MATCH **");
			if (debug)  System.out.println("thisX=" + thisX + " thisY=" + thisY + " boxPosition=" + index);
			if (debug)  System.out.println("chekX=" + chekX + " chekY=" + chekY + " boxPosition=" + ((chekX+chekY*cols)));
			
			clearConnected(chekX,chekY);
			
			char boxSlot = DdlData.shortToChar(screenData[ElementDrawer.nextIndex(boardSlot,context)+(index+cols)]);
			screenData[boxSlot+1] = 0;
		}
	}

	/*
	 * check if there are matches on the left side
	 */
	private boolean matchesLeft (short thisX, short thisY)
	{
		boolean hasMatches = false;
					
		if (thisX > 0) // not at edge
		{
			if (debug)  System.out.println("check [" + (thisX-1) +"][" + thisY +"]");
		
			// A neighbour that was already visited returns false at once. Callers therefore see a
			// match only the first time a cell is reached during one search.
			if (!visited[thisX-1][thisY])
			{
				if (colorGrid[thisX-1][thisY] == matchColor)				
				{
					hasMatches = true;
					if (debug)  System.out.println("SET CHECKED!!! [" + (thisX-1) +"][" + thisY +"]");
					visited[thisX-1][thisY] = true;
				}
			}
			else 
			{
				if (debug)  System.out.println("[" + (thisX-1) +"][" + thisY +"] -- box already checked");
				return false;
			}
		}
		
		return hasMatches;
	}
	
	/*
	 * check if there are matches on the right side
	 */
	private boolean matchesRight (short thisX, short thisY)
	{
		boolean hasMatches = false;
					
		if (thisX < cols - 1) // not at edge
		{
			if (debug)  System.out.println("check [" + (thisX+1) +"][" + thisY +"]");
		
			if (!visited[thisX+1][thisY])
			{
				if (colorGrid[thisX+1][thisY] == matchColor)
				{
					hasMatches = true;
					if (debug)  System.out.println("SET CHECKED!!! [" + (thisX+1) +"][" + thisY +"]");
					visited[thisX+1][thisY] = true;
				}
			}
			else 
			{
				if (debug)  System.out.println("[" + (thisX+1) +"][" + thisY +"] -- box already checked");
				return false;
			}
		}
		
		return hasMatches;
	}
	
	/*
	 * check if there are matches at the top
	 */
	private boolean matchesAbove (short thisX, short thisY)
	{
		boolean hasMatches = false;
					
		if (thisY > 0) // not at edge
		{
			if (debug)  System.out.println("check [" + (thisX) +"][" + (thisY-1) +"]");
			
			if (!visited[thisX][thisY-1])
			{
				if (colorGrid[thisX][thisY-1] == matchColor)
				{
					hasMatches = true;
					if (debug)  System.out.println("SET CHECKED!!! [" + (thisX) +"][" + (thisY-1) +"]");
					visited[thisX][thisY-1] = true;
				}
			}
			else 
			{
				if (debug)  System.out.println("[" + (thisX) +"][" + (thisY-1) +"] -- box already checked");
				return false;
			}
		}
		
		return hasMatches;
	}
	
	/*
	 * check if there are matches at the bottom
	 */
	private boolean matchesBelow (short thisX, short thisY)
	{
		boolean hasMatches = false;
					
		if (thisY < rows-1) // not at edge
		{
			if (debug) System.out.println("check [" + (thisX) +"][" + (thisY+1) +"]");
	
			if (!visited[thisX][thisY+1])
			{
				if (colorGrid[thisX][thisY+1] == matchColor)
				{
					hasMatches = true;
					if (debug) System.out.println("SET CHECKED!! [" + (thisX) +"][" + (thisY+1) +"]");
					visited[thisX][thisY+1] = true;
				}
			}
			else 
			{
				if (debug)  System.out.println("[" + (thisX) +"][" + (thisY+1) +"] -- box already checked");
				return false;
			}
		}
		
		return hasMatches;
	}
	
	
	
	/*
	 * make sure every box of a certain color disappears
	 */
	private void removeColor ()
	{
		for (short row = 0; row < rows; row++)
		{							
			for (short col = 0; col < cols; col++)
			{		
				if (colorGrid[col][row] == matchColor)
					colorGrid[col][row] = -1;
			}
		}
		
		refreshTiles();
	}
	
	/*
	 * make boxes drop
	 */
	private void shiftDown()
	{
		if (debug) System.out.println("SHIFT DOWN");
		
		// Works bottom-up and stops before row 0, because row 0 has no row above it to drop from.
		// Each empty cell takes at most one box per call.
		for (short row = (short) (rows-1); row > 0; row--)
		{	
			for (short col = (short) (cols-1); col >= 0; col--)
			{
				if (debug) System.out.println("["+col+"]["+row+"]");
				
				if (colorGrid[col][row] == -1) //empty
				{
					if (debug) System.out.println("EMPTY!!");
					
					if (row > 0)
					{
						if (colorGrid[col][row-1] != -1) // not empty
						{
							if (debug) System.out.println("next one NOT EMPTY!");
							
							colorGrid[col][row] = colorGrid[col][row-1]; // drop block
							colorGrid[col][row-1] = -1;
							
							dropBox(col,row,1);
						}
						else
						{
							if (debug) System.out.println("next one IS EMPTY! call recursively");
							
							// ## recursive method ##
							
							short freeRow;
							// The box directly above is also empty, so the search for a filled box
							// starts two rows up. A result of -1 means the column is empty from
							// row-2 up to the top, and nothing drops into this cell.
							if ((freeRow = findFreeRow(col,(short) (row-2))) >= 0) // freeRow is valid
							{
								colorGrid[col][row] = colorGrid[col][freeRow]; // drop block
								dropBox(col,row,(row - freeRow));
								colorGrid[col][freeRow] = -1;
							}
						}
					}
				}
			}
		}
		
		refreshTiles();
	}
	
	/*
	 * make a box drop
	 */
	private void dropBox (int x, int y, int drop)
	{
		int index = y * cols + x;
		int endPos, startPos;
		
		// While a drag is active the end position leaves out the extra offset stored at slot+23.
		if (dragging)
			endPos = screenData[tileSlot+2] * (y+1);
		else endPos = screenData[slot+23] + screenData[tileSlot+2] * (y+1); // move down
		// Pixel offset the box falls from. For example, a drop of 3 with a cell size of 40 gives
		// 120.
		startPos = 1 * (drop) * screenData[tileSlot+2];
		
		// Both animation slots are found by adding the board index to base ids stored in the stage
		// data, so those id ranges must hold at least cellCount entries.
		char slotOne = context.getEventForId((short) (screenData[slot+21] + index));
		char slotTwo = context.getEventForId((short) (screenData[slot+22] + index));
		
		screenData[slotTwo+1] = (short) (endPos - startPos);
		screenData[slotOne+1] = (short) (0 + startPos);
	
		context.triggerEvent((short) (dropEvent + index));
		
		if (debug) System.out.println("*********************DROP boxposition ["+x+"]["+y+"] x " + drop + " = " + index);
	}
	
	/*
	 * explode a box
	 */
	private void explodeBox (int x, int y)
	{
		if (explodeSlot != 0)
		{
			int index = y * cols + x;
			
			context.triggerEvent((short) (explodeEvent + index));
			
			if (debug) System.out.println("*********************EXPLODE boxposition ["+x+"]["+y+"] = " + index);
		}
	}

	/*
	 * recursive function for finding potential free space in a column
	 */
	private short findFreeRow(short col, short row)
	{
		// Walks upward from row while cells are empty. It returns the first non-empty row, or -1
		// if it reaches row 0 and that row is empty too. If row is already negative, it is
		// returned unchanged and the caller's >= 0 test rejects it.
		short returnRow = row;
		
		if (row >= 0)
		{
			if (col >= 0)
			{
				if (colorGrid[col][row] == -1) // is it free?
				{
					if (row == 0) // otherwise return illegal value (-1)
						returnRow = -1;
					else returnRow = findFreeRow(col,(short)(row-1));
				}
			}
		}
		
		if (debug) System.out.println("RETURN Y = " + returnRow);
		return returnRow;
	}
	
	/*
	 * collapse box array
	 */
	private void collapseColumns ()
	{
		if (debug) System.out.println("SHIFT LEFT");
		
		// Scans from the right so that a shift does not skip over a column that has just been
		// moved in. An empty rightmost column is left as it is, since there is nothing to pull
		// into it.
		for (short col = (short) (cols-1); col >= 0; col--)
		{
			if (isColumnEmpty(col))
			{
				if (col < cols-1)
				{
					if (debug) System.out.println("EMPTY!!");
					shiftColumnLeft(col);
				}
			}
		}
		
		refreshTiles();
	}
	
	/*
	 * shift columns to the left
	 */
	private void shiftColumnLeft (short emptyCol)
	{
		if (debug) System.out.println("shiftColumnsLeft starting from " + emptyCol);
		
		// Every column right of emptyCol moves one step left, and the last column is then filled
		// with -1. For example, with 5 columns and emptyCol=2, columns 3 and 4 move into 2 and 3,
		// and column 4 is emptied.
		for (short x=emptyCol; x < cols-1; x++)
		{
			for (short y=0; y < rows; y++)
			{
				colorGrid[x][y] = colorGrid[x+1][y];
			}
		}
		
		// set last column empty
		
		for (short y=0; y < rows; y++)
		{
			colorGrid[cols-1][y] = -1;
		}
	}
	
	/*
	 * return if column is empty or not
	 */
	private boolean isColumnEmpty (short col)
	{
		boolean empty = true;
		
		for (short y=(short) (rows-1); empty && y >= 0; y--)
		{
			if (colorGrid[col][y] != -1)
				empty = false;
		}
		
		return empty;
	}

	/*
	 * make sure all empty fields get filled
	 */
	private void refillGrid()
	{
		if (debug) System.out.println("REFILL GRID");
		
		// Every remaining empty cell gets a new random colour below the count stored at slot+7.
		// Its drop distance is row+1 cells, so it falls in from above the board.
		for (short row = (short) (rows-1); row >= 0; row--)
		{							
			for (short col = (short) (cols-1); col >= 0; col--)
			{
				if (debug) System.out.println("["+col+"]["+row+"]");
				
				if (colorGrid[col][row] == -1)
				{
					colorGrid[col][row] = (short) RandomUtil.randomBelow(screenData[slot+7]);
					dropBox(col,row,(row+1));
				}
			}
		}
		
		refreshTiles();
	}

	/*
	 * show selection arrow above cursor
	 */
	private void showArrow ()
	{
		if (debug) System.out.println("++showArrowBox");
		
		screenData[arrowSlot + 2] = screenData[cursorSlot + 2];			    // x
		screenData[arrowSlot + 3] = (short)(screenData[cursorSlot + 3] - arrowOffset); 	// y
				
		// show
		
		screenData[arrowSlot+0] &= (~ 0x100); 
	}
	
	/*
	 * hide selection arrow
	 */
	private void hideArrow ()
	{		
		if (debug) System.out.println("--hideArrowBox");
		
		screenData[arrowSlot+0] |= 0x100;	
	}
	
	/*
	 * try swapping a box with the selected one
	 */
	private boolean trySwap (short targetX, short targetY)
	{	
		if (targetX >= cols)
			return false;
		if (targetY >= rows)
			return false;
		
		boolean valid = false;
		
		short cursorColor = colorGrid[cursorX][cursorY];
		short targetColor = colorGrid[targetX][targetY];
		
		colorGrid[targetX][targetY] = cursorColor;
		colorGrid[cursorX][cursorY] = targetColor;
	
		// check if there's a match at all the involved boxes
		
		matchColor = cursorColor;
		matchAtTarget = hasChainAt(targetX,targetY);
		
		matchColor = targetColor;
		matchAtCursor = hasChainAt(cursorX,cursorY);
		
		refreshTiles();
		
		if (matchAtCursor || matchAtTarget) // has a match
		{
			if (debug) System.out.println("SWITCH - has a match");
			arrowShown = false;
			hideArrow();
			valid = true;
		}
		else // switch back!
		{
			if (debug) System.out.println("SWITCH - NO match");
			colorGrid[targetX][targetY] = targetColor;
			colorGrid[cursorX][cursorY] = cursorColor;
			arrowShown = false;
			hideArrow();
			refreshTiles();
		}	
		
		return valid;
	}
	
	/*
	 * update the score
	 */
	private void updateScore()
	{	
		if (debug) System.out.println("SCORE = " + score);
		screenData[scoreSlot+13] = (short) score;
		
		// update move 
		
		if (modeThree)
		{
			String text = "";
			text += moveCount;
			context.setTranslation(1275, text);
		}
	}

	/*
	 * check if there's still moves possible on the board
	 */
	private boolean hasAnyMove()
	{
		// matchColor is reused as the scan colour for every cell, so the caller's value is saved
		// and restored on both return paths.
		short savedColor = matchColor;
		
		// go through whole grid and look for matches
		
		for (short row = 0; row < rows; row++)
		{							
			for (short col = 0; col < cols; col++)
			{
				matchColor = colorGrid[col][row];
			
				if (hasMatchAt(col,row))
				{
					if (debug) System.out.println("YES, THERE ARE MOVES! [" + col + "][" + row + "]");
					matchColor = savedColor;
					return true;
				}
			}
		}
		
		matchColor = savedColor;
		return false;
	}

	/*
	 * check if black boxes are connected vertically or horizontally in mode 3 (only one pair allowed!)
	 */
	private boolean hasBlackPairMatch()
	{
		boolean blackMatch = false;
		
		// find black boxes
		
		short count = 0;
		short black1X = -1;
		short black1Y = -1;
		short black2X = -1;
		short black2Y = -1;
		
		// Scans row-major until two colour-4 boxes are found or the board ends; past the last
		// column of the last row y leaves the board, which ends the loop.
		for (short x=0, y=0; (count < 2 && y < rows && x < cols);)
		{
			if (colorGrid[x][y] == 4)
			{
				if (count == 0)
				{
					black1X = x;
					black1Y = y;
					count++;
				}
				else
				{
					black2X = x;
					black2Y = y;
					count++;
				}
			}
			if (x < cols-1)
				x++;
			else
			{
				x = 0;
				y++;
			}
		}
			
		if (debug) System.out.println("black 1 = [" + black1X + "][" + black1Y + "]");
		
		if (debug) System.out.println("black 2 = [" + black2X + "][" + black2Y + "]");
		
		// match ?
		
		if (count == 2)
		{
			// The second half of each test uses <= 1 rather than == 1, so any two colour-4 boxes
			// in the same column or row count as a pair whenever the second lies at most one step
			// past the first. Because the scan finds black1 first in row-major order, black2 is
			// never before it.
			if ((black1X == black2X && (black1Y - black2Y == 1 || black2Y - black1Y <= 1))
				|| (black1Y == black2Y && (black1X - black2X == 1 || black2X - black1X <= 1)))
				blackMatch = true;
		}
		
		if (debug) System.out.println("blackMatch=" + blackMatch);
		
		return blackMatch;
	}
	
	/*
	 * end the level with victory if won == true, defeat otherwise
	 */
	private void endLevel(boolean won)
	{
		if (won)
		{
			if (debug) System.out.println("YOU WON ****");
	
			context.triggerEvent((short) 884);
		
			char bonusCountSlot = context.getEventForId((short)755);
			// The bonus count is read from stage data when the level is won. It is paid out at
			// 1000 points each during the bonus phase.
			bonusCount = screenData[bonusCountSlot+2]; // set time bonuses
			
			nextTick = context.gameTime + 1000;
				
			// Without a running controller there is no bonus countdown, so the score is saved and
			// the win event is queued straight away.
			if (MenuController.loaded) // count the bonuses first
			{
				bonusPhase = true;
	
				context.triggerEvent((short) 890);
			}
			else // finish the level right away
			{
				context.menuController.registerScore(context,(short)score,true);
				context.addEvent(DdlData.shortToChar(screenData[slot+25]));
			}
		}
		else
		{
			if (debug) System.out.println("YOU LOST ****");
			
			context.addEvent(DdlData.shortToChar(screenData[slot+26]));
		}
	}

}
