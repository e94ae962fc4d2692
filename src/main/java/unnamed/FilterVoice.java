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
	public final char applyTo(char patchAddr, char chanAddr, GameEngine ctx) {
		short[] s = ctx.ddlData;
		final int span = ctx.gameTime - ctx.previousTime;	// elapsed time

		// rate source depends on the 0x400 flag
		long sVel;
		if((s[patchAddr+0]&0x400) == 0)
			sVel = s[patchAddr+7];
		else
			sVel = s[patchAddr+1];
		// Rate times elapsed span, scaled by 128 and divided by 1000; for example rate 10 over
		// span 50 gives 10*6400/1000 = 64.
		int phaseVel = (int)((sVel * (span << 7)) / 1000);

		// new velocity, scaled inside a middle band
		int speed = (s[patchAddr+3] << 7) + phaseVel;
		if(speed > 20000 && speed < 140000) {
			// Inside the band the magnitude grows by 1/20, e.g. 40000 becomes 42000; the negative
			// branch also subtracts speed>>10.
			speed += speed / 20;
		} else if(speed < -20000 && speed > -140000) {
			speed = speed - speed / 20 - (speed >> 10);
		}

		// position in 1/32768 units
		int phaseStart = s[patchAddr+6] + ((s[chanAddr+3]<<7) << 8) - (s[patchAddr+13]<<15);
		int phaseNow = phaseStart + (int)(((speed * span) << 7) / 1000);

		final int phaseMax = s[patchAddr+2] << 15;

		// passed the limit: set the flag and turn back
		if(phaseNow > phaseMax) {
			s[patchAddr+0] |= 0x400;
			s[patchAddr+13] = 0;

			final int prevSustainDist = (phaseNow - phaseStart);
			final int curRateDist = phaseNow - phaseMax;
			// Rate at the crossing point, found by taking back the share of phaseVel that belongs
			// to the overshoot.
			final int prevRateDist = (int)(speed - (((long)phaseVel*curRateDist)/prevSustainDist));

			// mirror the overshoot and reverse the velocity
			phaseNow = phaseMax - curRateDist;
			speed = -prevRateDist;

			// A nonzero slot 5 is passed to seek after subtracting 1, so zero means no seek.
			if(s[patchAddr+5] != 0)
				ctx.playSound(s[patchAddr+5]-1);
		}

		// choose the channel's image by position while the flag is clear
		if((s[patchAddr+0]&0x400) == 0 && s[patchAddr+8] != 0) {
			int fVel = 0;
			if(s[patchAddr+9] != 0 && (phaseNow>>15) < s[patchAddr+11] ) {
				// This repeats the outer test, so it always holds here.
				if((phaseNow>>15) < s[patchAddr+11]) {
					s[chanAddr+1] = s[patchAddr+9];
					fVel = ((s[patchAddr+11]<<15) - phaseNow)>>1;	//half the distance between origin and the limit
				}

				if(s[patchAddr+10] != 0 && (phaseNow+fVel)>>15 < s[patchAddr+12]) {
					s[chanAddr+1] = s[patchAddr+10];
					fVel += (((s[patchAddr+12]<<15) - (phaseNow+fVel))>>1);
				}
			} else {
				s[chanAddr+1] = s[patchAddr+8];
				fVel = 0;
			}

			phaseNow += fVel;

			s[patchAddr+13] = (short)(fVel>>15);
		}

		// final
		s[patchAddr+6] = (short)(phaseNow&0x7fff);
		// Speed and position are stored with the 7 and 15 fractional bits removed; slot 6 keeps
		// the 15-bit remainder.
		s[patchAddr+3] = (short)(speed>>7);
		s[chanAddr+3] = (short)(phaseNow>>15);
		return (char) (patchAddr+14);
	}
}
