package unnamed;

/**
 * Each call uses a 14-slot record at index and returns the index just past it, so records are
 * walked in sequence.
 */
public final class FilterVoice extends CellCommand {
	public final char apply(char index, GameEngine ctx) {
		short[] s = ctx.ddlData;

		// Copies slot 4 into slot 3 and clears slots 6 and 13 and the 0x400 flag, so the next
		// applyTo call starts from a clean state.
		s[index+3] = s[index+4];
		s[index+6] = 0;
		s[index+13] = 0;

		s[index+0] &= ~0x400;
		return (char)(index+14);
	}
	public final char applyTo(char index, char target, GameEngine ctx) {
		short[] s = ctx.ddlData;
		final int span = ctx.gameTime - ctx.previousTime;	// elapsed time

		// rate source depends on the 0x400 flag
		long accel;
		if((s[index+0]&0x400) == 0)
			accel = s[index+7];
		else
			accel = s[index+1];
		// Rate times elapsed span, scaled by 128 and divided by 1000; for example rate 10 over
		// span 50 gives 10*6400/1000 = 64.
		int speedGain = (int)((accel * (span << 7)) / 1000);

		// new velocity, scaled inside a middle band
		int speed = (s[index+3] << 7) + speedGain;
		if(speed > 20000 && speed < 140000) {
			// Inside the band the magnitude grows by 1/20, e.g. 40000 becomes 42000; the negative
			// branch also subtracts speed>>10.
			speed += speed / 20;
		} else if(speed < -20000 && speed > -140000) {
			speed = speed - speed / 20 - (speed >> 10);
		}

		// position in 1/32768 units
		int startPos = s[index+6] + ((s[target+3]<<7) << 8) - (s[index+13]<<15);
		int pos = startPos + (int)(((speed * span) << 7) / 1000);

		final int maxPos = s[index+2] << 15;

		// passed the limit: set the flag and turn back
		if(pos > maxPos) {
			s[index+0] |= 0x400;
			s[index+13] = 0;

			final int stepDist = (pos - startPos);
			final int overshoot = pos - maxPos;
			// Rate at the crossing point, found by taking back the share of speedGain that belongs
			// to the overshoot.
			final int crossingSpeed = (int)(speed - (((long)speedGain*overshoot)/stepDist));

			// mirror the overshoot and reverse the velocity
			pos = maxPos - overshoot;
			speed = -crossingSpeed;

			// A nonzero slot 5 is passed to playSound after subtracting 1, so zero plays nothing.
			if(s[index+5] != 0)
				ctx.playSound(s[index+5]-1);
		}

		// choose the target's image by position while the flag is clear
		if((s[index+0]&0x400) == 0 && s[index+8] != 0) {
			int shift = 0;
			if(s[index+9] != 0 && (pos>>15) < s[index+11] ) {
				// This repeats the outer test, so it always holds here.
				if((pos>>15) < s[index+11]) {
					s[target+1] = s[index+9];
					shift = ((s[index+11]<<15) - pos)>>1;	//half the distance between origin and the limit
				}

				if(s[index+10] != 0 && (pos+shift)>>15 < s[index+12]) {
					s[target+1] = s[index+10];
					shift += (((s[index+12]<<15) - (pos+shift))>>1);
				}
			} else {
				s[target+1] = s[index+8];
				shift = 0;
			}

			pos += shift;

			s[index+13] = (short)(shift>>15);
		}

		// final
		s[index+6] = (short)(pos&0x7fff);
		// Speed and position are stored with the 7 and 15 fractional bits removed; slot 6 keeps
		// the 15-bit remainder.
		s[index+3] = (short)(speed>>7);
		s[target+3] = (short)(pos>>15);
		return (char) (index+14);
	}
}
