/*
 * Moves a field of an element toward a target along an envelope read from word 5 of the current
 * event, where 32767 means complete and values act as a 15-bit fraction. apply resets the captured
 * start word and skips the six-word command. applyTo then writes the value, either interpolated
 * from a captured start (flag 0x400) or added as a delta to what is already there.
 */
package unnamed;

public final class EnvelopeProcessor extends CellCommand
{
	public final char apply(char pc, GameEngine ctx)
	{
		// In absolute mode the start word gets the marker so applyTo captures it fresh; in
		// relative mode it holds the total applied so far, starting at zero.
		if( ( ctx.ddlData[pc + 0] & 0x400 ) != 0 )
		{
			ctx.ddlData[pc + 2] = -32767;
		}
		else
		{
			ctx.ddlData[pc + 2] = 0;
		}

		return (char) ( pc + 6 );
	}

	public final char applyTo(char pc, char element, GameEngine ctx)
	{
		int index = 0;

		short[] data = ctx.ddlData;

		int envelope = data[ctx.currentIndex + 5];

		int flags = data[pc + 0];

		short anchor = data[pc + 5];
		short adjust = 0;

		if( anchor != 0 )
		{
			short w = 0;
			short h = 0;

			// Only these anchor bits need the image size; the image index in element word 1 is
			// one-based.
			if( ( anchor & 0x78F0 ) != 0 )
			{
				index = data[element + 1] - 1;

				w = (short) ctx.getImageWidth( index );

				h = (short) ctx.getImageHeight( index );
			}

			short base = (short) ( 0 + GameEngine.computeAnchorX( anchor, w ) );
			adjust = (short) ( base + GameEngine.computeAnchorY( anchor, h ) );
		}

		if( ( flags & 0x400 ) != 0 )
		{
			short target = (short) ( data[pc + 1] + adjust );
			int startValue = data[pc + 2];

			// -32767 marks a start value that has not been captured yet
			if( startValue == -32767 )
			{
				// Word 4 holds the offset of the driven field within the element.
				startValue = data[element + DdlData.shortToChar( data[pc + 4] )];
				data[pc + 2] = (short) startValue;
			}

			// At full envelope the target is written directly, because the shift would round down
			// and leave it one short: a difference of 200 times 32767, shifted right by 15, gives
			// 199.
			if( envelope == 32767 )
			{
				data[element + DdlData.shortToChar( data[pc + 4] )] = target;
			}
			else
			{
				data[element + DdlData.shortToChar( data[pc + 4] )] = (short) ( startValue + ( ( ( target - startValue ) * envelope ) >> 15 ) );
			}
		}
		else
		{
			int target = 0;

			if( envelope == 32767 )
			{
				target = data[pc + 1] + adjust;
			}
			else
			{
				target = ( envelope * ( data[pc + 1] + adjust ) ) >> 15;
			}

			// Example: target 100 at envelope 16384 gives 50; if 30 was already applied, 20 is
			// added.
			int delta = target - data[pc + 2];

			if( delta != 0 )
			{
				data[element + DdlData.shortToChar( data[pc + 4] )] += delta;
			}

			// The applied total moves once, on the event's last target, so every target of the
			// event gets the same delta.
			if( ctx.lastElement )
			{
				data[pc + 2] += (short) delta;
			}
		}

		return (char) ( pc + 6 );
	}
}
