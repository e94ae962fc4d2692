/*
 * Writes this command's values into the destination's parameter slots starting at +8, zero-filling
 * any slots past them. The record is three cells plus a value count at +1, and the destination's
 * own slot count is at its +1. A destination of 0 falls back to the current script position.
 */
package unnamed;

// Copies this command's parameters into the target's parameter slots, clearing the rest.
public final class EventType17 extends CellCommand
{
    public final char apply( char index, GameEngine engine )
    {
        // The record length is 3 plus the count, so apply only skips the record.
        return (char) (index + 3 + engine.ddlData[index + 1]);
    }
    public final char applyTo( char index, char sourceIndex, GameEngine engine )
    {
        short[] cells = engine.ddlData;
        char destinationIndex = DdlData.shortToChar( cells[index + 2] );

        // error correction
        if ( destinationIndex == 0 ) destinationIndex = engine.currentIndex;

        short slotCount = cells[destinationIndex + 1];
        short count = cells[index + 1];
        // If the command holds more values than the destination has slots, the copy is cut to the
        // destination's size; for example, 5 values into 3 slots copies the first 3.
        if( slotCount < count )
        {
        	System.out.println("!!!!!!!Error, ChangeApplyTo list is larger then parent list!!!!!!");
        	count =slotCount;
        	
        }
        // The loop covers every destination slot, so slots beyond the copied values are cleared to
        // 0.
        for( int i=0; i<slotCount; i++ )
        {
        	if( i < count )
	        {
	            cells[ destinationIndex + 8 + i ] = cells[index + 3 + i];
	        }
	        else
	        {
	            cells[ destinationIndex + 8 + i ] = 0;
	        }
        }
        // The skip uses the uncut count, so the next record is found even after truncation.
        return (char) (index + 3 + cells[index + 1]);
    }
}
