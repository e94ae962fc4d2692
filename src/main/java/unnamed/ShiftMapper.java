package unnamed;

public final class ShiftMapper extends CellCommand {

	public final char shiftIndex(char cmd, GameState state) {
		return (char) (cmd + 3);
	}

	public final char clearAttributes(char cmd, char cellIndex, GameState state) {
		// Cell cmd+1 holds the bits to clear; cell cmd+2 the target offset from cellIndex.
		short clearMask = (short) (~state.cells[cmd + 1]);
		char targetIdx = (char) (cellIndex
				+ PlayState
						.toIndex(state.cells[cmd + 2]));
		state.cells[targetIdx] = (short) (state.cells[targetIdx] & clearMask);
		// The command occupies three cells, matching shiftIndex.
		return (char) (cmd + 3);
	}
}
