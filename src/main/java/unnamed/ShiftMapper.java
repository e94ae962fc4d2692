package unnamed;

public final class ShiftMapper extends CellCommand {

	public final char apply(char cmd, GameEngine state) {
		return (char) (cmd + 3);
	}

	public final char applyTo(char cmd, char cellIndex, GameEngine state) {
		// Cell cmd+1 holds the bits to clear; cell cmd+2 the target offset from cellIndex.
		short clearMask = (short) (~state.ddlData[cmd + 1]);
		char targetIdx = (char) (cellIndex
				+ DdlData
						.shortToChar(state.ddlData[cmd + 2]));
		state.ddlData[targetIdx] = (short) (state.ddlData[targetIdx] & clearMask);
		// The command occupies three cells, matching apply.
		return (char) (cmd + 3);
	}
}
