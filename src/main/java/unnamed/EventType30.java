/*
 * Runs a symbol-guessing puzzle kept in the shared memory array. apply draws a random hidden code
 * and a starting guess, and applyTo then runs once per call to handle pen and key input, the
 * countdown score, and the tallies once the code is found. The command record at index is 50 cells
 * long and holds parameters. The state block at baseIndex holds the cursor at +0, the guess at
 * +10, the code at +20, a changed-since-submit flag at +30 and a bonus counter at +31. Most round
 * state is static, and apply must run before applyTo because it sets cells, baseIndex and the
 * touch tables.
 */
package unnamed;

public final class EventType30 extends CellCommand
{
    /**
     * Values of the static state field: filling while guesses are edited, perfect once an exact
     * match starts the turn tally. STATE_FILLING also serves as the 0 value of the +30 flag.
     */
    private static final short STATE_FILLING = 0;
    private static final short STATE_PERFECT = 1;
	
	/**
	 * Set only when the perfect-round tally ends while MenuController.loaded is true; it then
	 * takes priority over every other branch of applyTo.
	 */
	public boolean bonusMode;
	
	/**
	 * Shared round state: nextAllowed gates the next tally step, score holds the points shown,
	 * clock is the adjusted start time for the countdown, lastTick is the previous frame time, and
	 * remaining is the number of turns left.
	 */
	public static int nextAllowed,score,clock, lastTick, remaining;
	/**
	 * Per-row x positions of the two screen diagonals, which split the screen into four touch
	 * triangles; lineLength is the table size.
	 */
	public int[] mainDiagonal, antiDiagonal;
	public int lineLength;
	public static int state = STATE_FILLING;
    public static boolean hintPending = false;

	public  short[] cells;
	public char baseIndex;
    public final char apply( char index, GameEngine engine )
    {
    	cells = engine.ddlData;
    	// The state block starts two cells past the address held at +7.
    	baseIndex = (char) (DdlData.shortToChar(cells[index + 7] ) + 2);
    	engine.triggerEvent((short) 747);
    	cells[baseIndex + 30] = 0;
    	cells[baseIndex + 31] = 0;
    	bonusMode = false;
    	boolean genCode = true;
    	// Rerolls the code and the starting guess until at least one position differs, because
    	// evaluateGuess returns true only on an exact match; this keeps the round from opening
    	// already solved.
    	while( genCode )
    	{
    		for( int i=0; i<cells[index + 4]; i++ )
    		{
    			
    			// The guess goes to +10 and the hidden code to +20, one cell per position; the
    			// position count comes from +4 and the symbol range from +5.
    			cells[baseIndex + 10 + i] = (short) RandomUtil.randomBelow( cells[index + 5] );
    			cells[baseIndex + 20 + i] = (short) RandomUtil.randomBelow( cells[index + 5] );
    		}
    		if( !evaluateGuess( index, engine, true) ) genCode = false;
    	}
    	// The turn allowance comes from +48 and is shown in text slot 1264.
    	remaining = cells[index + 48];
    	engine.setTranslation(1264, "" + remaining);
    	// The cursor starts at position 0 before advanceCursor queues its events.
    	cells[baseIndex + 0] = 0;
   	 advanceCursor( index, engine );
   	syncSymbols( index, engine );
   	// With ignore true, the opening feedback shows counts without a verdict prefix.
   	evaluateGuess( index, engine, true);
   	 // Starting clock at the current frame time puts the time score at its cap.
   	 clock = engine.gameTime;
    	EventType30.state = STATE_FILLING;
   	 // Zero makes applyTo treat the next frame time as its first tick.
   	 lastTick = 0;
        // precompute line intersections to save speed
       if( GameEngine.screenHeight > GameEngine.screenWidth )
        {
           // Both tables get one entry per unit of the longer screen side.
           mainDiagonal = new int[GameEngine.screenHeight];
           antiDiagonal = new int[GameEngine.screenHeight];
           lineLength = GameEngine.screenHeight;
        }
        else
        {
           mainDiagonal = new int[GameEngine.screenWidth];
           antiDiagonal = new int[GameEngine.screenWidth];
           lineLength = GameEngine.screenWidth;
        }
        // start
        int x = 0;
        short x1 = 0;
        short y1 = 0;
        short x2 = GameEngine.screenWidth;
        short y2 = GameEngine.screenHeight;
        // Bresenham line from (0,0) to (width,height). On a screen at least as tall as wide the axes
        // are swapped, so the loop walks rows and ty tracks x, making each entry the diagonal's x
        // at that row; on a wider screen it walks columns and files each x under its row ty.
        // Example on 240x320: dx is 320, dy is 240, and ty rises about three times every four
        // rows, nearing 240 by the last row.
        boolean steep = Math.abs(y2 - y1) >= Math.abs(x2 - x1);
        short temp;
        if (steep) {
            temp = x1;x1 = y1;y1 = temp;
            temp = x2;x2 = y2; y2 = temp; 
        }
        if (x1 > x2) {
            temp = x1;x1 = x2;x2 = temp;
            temp = y1;y1 = y2;y2 = temp;
        }
        int dx = Math.abs(x2 - x1);
        int  dy = Math.abs(y2 - y1);
        int error = 0;
        int ystep;
        int ty = y1;
        if (y1 < y2) {ystep = 1; } else { ystep = -1; };
        for (x = 0; x < lineLength; x++) {
            
            if (steep) {
                mainDiagonal[x] = ty;
            }
            else {
                mainDiagonal[ty] = x;
            }
            error += dy;
            // Doubling the error before comparing with dx rounds each step to the nearest pixel.
            if (2 * error >= dx) {ty += ystep;error -= dx;}
        }
        
         // Second diagonal, from (0,height) to (width,0). After both swaps on a tall screen, ty
         // starts at width and ystep is -1, so antiDiagonal falls from width toward 0 as the row
         // grows.
         x1 = 0;
         y1 = GameEngine.screenHeight;
         x2 = GameEngine.screenWidth;
         y2 = 0;
        steep = Math.abs(y2 - y1) >= Math.abs(x2 - x1);
        if (steep) {
            temp = x1; x1 = y1;y1 = temp;
            temp = x2;x2 = y2; y2 = temp;
        }
        if (x1 > x2) {
            temp = x1; x1 = x2;x2 = temp;
            temp = y1; y1 = y2; y2 = temp;
        }
        dx = Math.abs(x2 - x1);
        dy = Math.abs(y2 - y1);
        error = 0;
        ty = y1;

        if (y1 < y2) {
            ystep = 1;
        }
        else {
            ystep = -1;
        }
        for (x = 0; x < lineLength; x++) {
            if (steep) {
                antiDiagonal[x] = ty;
            }
            else {
                antiDiagonal[ty] = x;
            }
            error += dy;
            if (2 * error >= dx) {ty += ystep;error -= dx;}
        }
    	// Returning index + 50 skips the whole 50-cell record.
    	return (char) (index + 50);
	}
	
    public final char applyTo( char index, char sourceIndex, GameEngine engine )
    {		
    	// Input and timing run only while the cells resolved from 844 and 842 have bit 0x100 set
    	// and the cell two past the one from 843 is not 1; otherwise the call just skips the
    	// record.
    	char statusPtr = engine.getEventForId((short) 844);
    	if((cells[statusPtr ] & 0x100) ==0) 
    	{
    		return (char) (index + 50);
    	}
    	if( cells[engine.getEventForId((short) 843) + 2] ==1 ) 
    	{
    		return (char) (index + 50);
    	}
				
    	char secondStatusPtr =  engine.getEventForId((short) 842);
			if((cells[secondStatusPtr ] & 0x100) ==0) 
	    		{
			return (char) (index + 50);
		}
			
    	// The cursor is read through the baseIndex left by the previous call, before it is
    	// recomputed; both point to the same block while cell +7 is unchanged.
    	short cursor = 	cells[baseIndex+0];
    	baseIndex = (char) (DdlData.shortToChar(cells[index + 7] ) + 2);
    	
    	// The score is written to cell +13 of this target.
    	char destIndex = DdlData.shortToChar( cells[index + 42] );
    	// cheat mode
    	if( bonusMode )
    	{
    		char balance = engine.getEventForId((short) 837);
    		char coins = engine.getEventForId((short) 838);
    		// The bonus counter is mirrored to a display cell while it is not negative.
    		if( cells[baseIndex + 31] 	 >= 0 )
    		{
    			cells[coins + 13] = cells[baseIndex + 31];
    		}
    		// A step runs only once the frame time is more than a second past nextAllowed. Each
    		// step adds 1000 points per remaining count, and the last point step adds an extra
    		// 1000 ms delay. At 0 the step fires 840 and drops the counter to -1, and the next
    		// step reports the final score and queues the end event at +2.
    		if( engine.gameTime - nextAllowed  > 1000 )
    		{
    			nextAllowed+=500;
	    		if( cells[baseIndex + 31] >0 )
	    		{				
	    			score+=1000;
	    			cells[destIndex + 13] = (short) score;
	    			if( cells[baseIndex + 31] ==1 ) nextAllowed+=1000;
	    			cells[baseIndex + 31]-=1;
	    		}
	    		else if( 	cells[baseIndex + 31] ==0  )
	    		{
	    			engine.triggerEvent((short) 840 );
	    			cells[baseIndex + 31]-=1;
	    			nextAllowed+=1000;
	    		}	else
	    		{
	    			
	    			engine.menuController.registerScore( engine,cells[ destIndex + 13], true );
	    			engine.addEvent( DdlData.shortToChar( cells[ index + 2 ]) );
	    		}
    		}
    	}
    	else if( EventType30.state == STATE_PERFECT )
    	{
    		// Each leftover turn becomes 200 points at half-second steps; for example, 3 turns
    		// left add 600 to the time score.
    		if( engine.gameTime - nextAllowed  > 500)
    		{
    			
    			nextAllowed+=500;
    		if( remaining>0)
    		{
    			remaining--;
    			engine.setTranslation(1264, "" + remaining);
    			score+=200;
    			cells[destIndex + 13] = (short) score;
    			if( remaining ==1 ) nextAllowed+=1000;
    		} 
    		else
    		{
    			// When no turns remain, the bonus counter is loaded from the cell two past the one
    			// resolved from 755.
    			char coins = engine.getEventForId((short) 755);
    			   			    			
    			cells[baseIndex + 31]= cells[ coins + 2];
    			// Bonus steps need more than a second past nextAllowed, so the first one comes
    			// about 1100 ms from now.
    			nextAllowed = engine.gameTime+100;
	    			if (MenuController.loaded)
	    			{
	    				bonusMode = true;
	        			engine.triggerEvent((short) 839);
	    			}
	    			else
	    			{
	    				engine.menuController.registerScore( engine,cells[ destIndex + 13], true );
	        			engine.addEvent( DdlData.shortToChar( cells[ index + 2 ]) );
	    			}
    		}
    			
		}
    	}
    	 else
			{
    		boolean syncMarker = false;
    		boolean syncSymbol = false;
			// A tap in the bottom-centre strip (middle third of the width, within 100 px of the
			// bottom) is turned into the submit action handled by the switch below. Any other tap
			// is placed by comparing pen x with both diagonals at the pen's row.
			if( engine.wasPressed )
			{
				// apply to list selection	
				int penX = engine.lastPenX;
				int penY = engine.lastPenY;
		          if (penX > GameEngine.screenWidth / 3 && penX < GameEngine.screenWidth - GameEngine.screenWidth / 3 && penY > GameEngine.screenHeight - 100)
		          {
		             engine.currentKeyPressed = true;
		             engine.currentKey = 67108864;
		          }
		          else if (penX > mainDiagonal[penY])
		          {
		        	  if (penX < antiDiagonal[penY] )
		        	  {
			            engine.triggerEvent((short)751 );
			            cells[baseIndex + 10 + cursor]++;
			            if( cells[baseIndex + 10 + cursor] >= cells[index + 5] )
			            {
			               cells[baseIndex + 10 + cursor] = 0;
			            }
			            syncSymbol = true;
		        	  	}
		        	  	else 
		        	  	{
		        	  		if( cursor+1 < cells[index + 4] )
		        	  		{
		        	  			cursor++;
		        	  			syncMarker = true;
		        	  		}  	  		
		        	  	}
		          }
		          else if (penX < antiDiagonal[penY])
		          	{
		        	  // Left triangle: moves the cursor left, stopping at position 0.
		        	  if( cursor > 0 )
		        	  {
		        		  cursor--;
		        		  syncMarker = true;
		        	  }
		          }
		          else
		          {
		        	  // Bottom triangle: steps the symbol down, wrapping from 0 to cells[index +
		        	  // 5] - 1.
		        	  engine.triggerEvent((short)751 );
			           cells[baseIndex + 10 + cursor]--;
			           if( cells[baseIndex + 10 + cursor] <0)
			           {
			              cells[baseIndex + 10 + cursor] = (short) (cells[index + 5]-1);
			           }
			           syncSymbol = true;
		          }
			}
			if( engine.currentKeyPressed )
			{
				// Key actions mirror the touch regions: submit, cursor right, cursor left, symbol
				// down and symbol up, in case order.
				switch( engine.currentKey )
				{
					case 67108864:
			            if( engine.pointerMoved )
			            {
			               engine.pointerMoved = false; 
			            }
			            // The event at +40 is queued on every submit, but a turn is spent and the
			            // guess judged only when the guess changed since the last submit. At zero
			            // turns the text is left as it was, and finishGuess handles the end.
			            engine.addEvent( DdlData.shortToChar( cells[ index + 40 ]) );
			            if( cells[baseIndex+30] == 1 )
			            {
				            	remaining--;
				            	String st = "" + remaining;
				            	if( remaining>0)
				            	{
				            		engine.setTranslation(1264, st);
				            	} 
				            finishGuess( index, engine );
			            }
					break;
				case 134217728:
					if (cursor + 1 < cells[index + 4])
            		{
						cursor++;
            			syncMarker = true;
            		}
					
					break;
				case 268435456:
					if (cursor > 0)
            		{
						cursor--;
						syncMarker = true;  
            		}
					break;
				case 536870912:
					engine.triggerEvent((short)751 );
			           cells[baseIndex + 10 + cursor]--;
			           if( cells[baseIndex + 10 + cursor] <0)
			           {
			              cells[baseIndex + 10 + cursor] = (short) (cells[index + 5]-1);
			           }
			           syncSymbol = true;
					break;
				case 1073741824:
					engine.triggerEvent((short)751 );
		            cells[baseIndex + 10 + cursor]++;
		            if( cells[baseIndex + 10 + cursor] >= cells[index + 5] )
		            {
		               cells[baseIndex + 10 + cursor] = 0;
		            }
		            syncSymbol = true;
					break;
				}
			}
      // The cursor is written back only when it moved, and advanceCursor then queues the events
      // for the new position.
      if( syncMarker )
      {
         cells[baseIndex+0] = cursor;
         advanceCursor( index, engine );
      }
      if( syncSymbol )
      {
         syncSymbols( index, engine );
         // Any symbol change marks the guess as changed, so the next submit costs a turn.
         if( cells[baseIndex + 30] == STATE_FILLING )
         {
            cells[baseIndex + 30] = 1;
         }
      }
      // A frame gap longer than 100 ms is added to clock, so such gaps do not count against the
      // player; shorter gaps do. For example, a 2000 ms stall adds 2000 to clock and leaves the
      // time score unchanged.
      if( lastTick == 0 )
      {
         lastTick = engine.gameTime;
      }
      if( (engine.gameTime - (long)lastTick) > 100L )
      {
         clock += engine.gameTime - lastTick;
      }
      lastTick = engine.gameTime;
      // 50 points for each whole second left, capped at 3000
      long timeLeft = (clock - engine.gameTime+65000 );
      score =  (int) (timeLeft/1000) * 100>>1;   
      if( score > 3000 ) score = 3000;
      if( score < 0 ) score = 0;
      cells[destIndex + 13] =(short) score;
			}
        // Every path returns index + 50, so the caller always steps over the full record.
        return (char) (index + 50);
    }
    /**
     * Queues the shared cursor event at +3, then the per-position event from the table at +10
     * indexed by the cursor.
     */
    private void advanceCursor( char index, GameEngine engine )
    {
    	engine.addEvent( DdlData.shortToChar( cells[ index + 3 ]) );
    	engine.addEvent( DdlData.shortToChar( cells[ index + 10+ cells[baseIndex+0] ]) );
    }
    /**
     * For each position, looks up the symbol's value in the table at +30 and writes it into cell
     * +1 of that position's target from +20. Example: symbol 2 at position 0 copies cells[index +
     * 32] into the target named by cells[index + 20].
     */
    private void syncSymbols( char index, GameEngine engine )
    {
    	for( int i=0; i<cells[index + 4];i++ )
    	{
    		char target = DdlData.shortToChar( cells[index + 20 + i ] );
    		short symbol = cells[ baseIndex + 10+ i];
    		cells[target + 1] = cells[ index + 30 + symbol ];
    	}
    }
    /**
     * Runs after a changed submit, once remaining has been decremented. An exact match switches to
     * the perfect state, fires 744, holds the tally for one second and queues +49. Otherwise, with
     * no turns left it queues +9 and returns. With turns left it queues +47 if the guess had
     * misplaced symbols or +8 if it did not, then queues +1.
     */
    private void finishGuess( char index, GameEngine engine )
    {
        if( evaluateGuess( index, engine, false ) )
        {
        	EventType30.state = STATE_PERFECT;
        	engine.triggerEvent((short) 744 );
        	nextAllowed= engine.gameTime+1000;
        	 engine.addEvent( DdlData.shortToChar( cells[ index + 49 ]) );
            if( cells[baseIndex+30] == 0 )
            {
               engine.addEvent( DdlData.shortToChar( cells[index + 40]) );
            }
        }
        else
        {
          
        	if( remaining == 0 )
        	{
        		 engine.addEvent( DdlData.shortToChar( cells[ index + 9 ]) );
        		 return;
        	}
        	else if( cells[baseIndex+30] == 1 )
            {
           	   if( hintPending  )
           	   {
           		engine.addEvent( DdlData.shortToChar( cells[index + 47]) );
           	   }
           	   else
           	   {
           		engine.addEvent( DdlData.shortToChar( cells[index + 8]) );
           	   }
           	   hintPending = false;
               cells[baseIndex+30] = 0;
            }
            engine.addEvent( DdlData.shortToChar( cells[ index + 1 ]) );
        }
    }
    /**
     * Scores the guess against the code in two passes. First it counts exact positions. Then each
     * non-exact guess position is matched to the first unused code position elsewhere that holds
     * the same symbol, and that match counts as misplaced. The match arrays hold ten entries, so
     * the position count at +4 must not exceed ten. Returns true only when every position is
     * exact.
     */
    private boolean evaluateGuess( char index, GameEngine engine, boolean ignore )
    {
        short correctCount = 0;
        short halfCount = 0;
        boolean allExact = false;
        byte[] codeMatches = { 0,0,0,0,0,0,0,0,0,0 };
        byte[] playerMatches = { 0,0,0,0,0,0,0,0,0,0 };
        for( short i=0; i<cells[index+4]; i++ )
        {
            if( cells[baseIndex + 10 + i] == cells[baseIndex + 20 + i]  )
            {
                codeMatches[i] = 1;
                playerMatches[i] = 1;
                correctCount++;
            }
        }
        // Example: with code A B C and guess A C D, A is exact and C matches code position 2. That
        // gives 1 exact and 1 misplaced, and the feedback reads "Nice Try! 2 symbols are correct,"
        // followed by " of which, 1 is in the wrong place.".
        if( correctCount != cells[index+4])
        {
	        for( short i=0; i<cells[index+4]; i++ )
	        {
	            if( playerMatches[i] == 0 )
	            {
	                for( short j=0; j<cells[index+4]; j++ )
	                {
	                    if( i != j && codeMatches[j] == 0 && 
	                       (cells[baseIndex + 10 + i] == cells[baseIndex + 20 + j]) )
	                    {
	                        codeMatches[j] = 1;
	                        playerMatches[0] = 1;
	                        halfCount++;
	                        break;
	                    }
	                }
	            }
	        }
        }
        else allExact = true;
        // Slot 1246 gets the exact count and slot 1245 the total of correct symbols.
        engine.setTranslation( 1246, "" + correctCount );
        engine.setTranslation( 1245, "" + (halfCount + correctCount));
        // hintPending ends true only when at least one symbol is exact and at least one is
        // misplaced.
        hintPending = false;
        String shortString = "";
        String shortString2 = "";
        String padding = "";
        String detail = "";


        // The verdict prefix is written only for real submits; apply passes ignore true.
        if( !ignore )
        {
           if( correctCount ==0 && halfCount == 0 ) 
           {
           	shortString = "Sorry.. ";
               shortString2 = "Sorry.. ";
           }   
        	else if( correctCount == cells[index+4] )
           {
        	   // perfect match
               shortString = "You got it!";
               shortString2 = "You got it!";
           }
           else
           {
               shortString = "Nice Try! ";
               shortString2 = "Nice Try! ";
           }
        }

        if( correctCount ==0 && halfCount == 0 )
        {
        	detail =  "These symbols are all wrong...";
        	if( ignore )
        	{
        		 shortString2 =  "Sorry.. ";
        	}
        }
        else if( correctCount == 0 && halfCount==1 )
        {
            shortString += "1 symbol is correct,";
            shortString2 += "1 symbol is correct";
            padding += "                              ";
            detail += " but it is in the wrong place.";
        }
        else if( correctCount ==0  && halfCount>1 )
        {
            shortString += (halfCount==0?"":""+halfCount ) + " symbols are correct,";
            shortString2 += (halfCount==0?"":""+halfCount ) + " symbols are correct";
            padding +=  "                                      ";
            detail =  "" + detail + " but they are all in the wrong places.";
        }
        // at least 1 symbol is in the list
        else if( correctCount != cells[index+4] )
        {
        	if( correctCount +  halfCount==1) 
        	{
        		shortString += "1 symbol is correct";
        		shortString2 += "1 symbol is correct";
        	}
        	else if( correctCount +  halfCount>1)
        	{
        		shortString += "" + (correctCount +  halfCount) + " symbols are correct";
        		shortString2 += "" + (correctCount +  halfCount) + " symbols are correct";
        	}
        	if( halfCount == 1 )
        	{
        		shortString += ",";
        		padding += "                                   ";
            	detail += " of which, 1 is in the wrong place.";
            	hintPending = true;
        	}
        	else if(  halfCount >1 ) 
        	{
        		shortString += ",";
        		padding += "                                    ";
            	detail += " of which " + halfCount + 
            	" are in the wrong places.";
            	hintPending = true;
        	}
        	else if( halfCount == 0 )
        	{
        		shortString += (halfCount==0?"":""+halfCount );
        		shortString2 += (halfCount==0?"":""+halfCount );
        		padding += "                                    ";
        		detail += " and in the right place.";
        		
        	}
        	else
        	{
        		shortString += ".";
        		shortString2 += ".";
        	}
        }
        // Slots 24 and 25 both start with the short text: 24 adds the padding spaces and 25 adds
        // the detail sentence. Slots 1265 and 1266 get the two parts separately.
        engine.setTranslation(24 , shortString +padding );
        engine.setTranslation(25 , shortString+detail );
        engine.setTranslation(1265 , shortString2 );
        engine.setTranslation(1266 , detail );
        // On a real submit with misplaced symbols, the totals go into cell +1 of the targets at
        // +45 and +46, and the cell four past each is zeroed. Otherwise the NumberDrawer targets
        // at +43 and +44 get the totals.
        if( hintPending && !ignore )
        {
        	char scoreA =  DdlData.shortToChar( engine.ddlData[index + 45 ] );
        	char scoreB =  DdlData.shortToChar( engine.ddlData[index + 46 ] );
        	engine.ddlData[scoreA + 1] = (short) (correctCount + halfCount);
        	engine.ddlData[scoreA + 1+ 4] = 0;
        	engine.ddlData[scoreB + 1] = halfCount;
        	engine.ddlData[scoreB + 1+ 4 ] = 0;
        	
        }
        else
        {
        	
        	NumberDrawer.setValue( DdlData.shortToChar( cells[index + 43] ), engine, correctCount + halfCount );
        	NumberDrawer.setValue( DdlData.shortToChar( cells[ index + 44] ), engine, halfCount );
        }
        return allExact;
    }
}
