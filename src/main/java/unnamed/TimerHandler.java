package unnamed;

public final class TimerHandler extends CellCommand {

	/**
	 * The node is a count at index + 1 followed by that many event ids, so its size is count + 2.
	 */
	public final char apply(char index, GameEngine level) {
		return (char) (index + 2 + level.ddlData[index + 1]);
	}

	// Runs each listed event while keeping the current node index and flag.
	public final char applyTo(char index, char prev, GameEngine level) {
		short[] cells = level.ddlData;
		// When the level is not executing, the node is skipped without running any event.
		if (level.lastElement) {
			for (int i = 0; i < cells[index + 1]; ++i) {
				char saveIndex = level.currentIndex;
				boolean saveFlag = level.reloaded;
				level.addEvent(DdlData.shortToChar(cells[index + 2 + i]));
				level.currentIndex = saveIndex;
				level.reloaded = saveFlag;
			}
		}

		return (char) (index + 2 + cells[index + 1]);
	}
}
