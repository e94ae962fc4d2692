package unnamed;

public final class WaveVoice extends CellCommand {
	public final char apply(char index, GameEngine ctx) {
		// Both methods use a 4-slot record and return the index just past it.
		return (char)(index+4);
	}

	public final char applyTo(char index, char target, GameEngine ctx) {
		short[] s = ctx.ddlData;
		short anchorOffset = 0;

		if(s[index+3] != 0) {
			short sizeW = 0, sizeH = 0;
			// Image size is looked up only when the value in slot 3 has a bit of 0x78f0 set;
			// otherwise computeAnchorX and computeAnchorY get zero sizes.
			if((s[index+3]&0x78f0) != 0) {
				sizeW = ctx.measureImageWidth(s[target+1]-1);
				sizeH = ctx.lastImageHeight;
			}
			anchorOffset += GameEngine.computeAnchorX(s[index+3], sizeW);
			anchorOffset += GameEngine.computeAnchorY(s[index+3], sizeH);
		}

		// with the flag set, write relative to 0 instead of the given address
		if((s[index+0]&0x400) != 0)
			target = 0;
		
		// The target offset comes from slot 2 through DdlData.shortToChar; the value written is slot
		// 1 plus the anchor offset.
		s[target+DdlData.shortToChar(s[index+2])] = (short)(s[index+1] + anchorOffset);
		return (char)(index+4);
	}
}
