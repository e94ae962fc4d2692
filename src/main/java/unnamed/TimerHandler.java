package unnamed;

public final class TimerHandler extends CellCommand {

	/**
	 * The node is a count at index + 1 followed by that many event ids, so its size is count + 2.
	 */
	public final char apply(char index, GameEngine engine) {
		return (char) (index + 2 + engine.ddlData[index + 1]);
	}

	// Runs each listed event while keeping the current node index and flag.
	public final char applyTo(char index, char target, GameEngine engine) {
		short[] cells = engine.ddlData;
		// When lastElement is not set, the node is skipped without running any event.
		if (engine.lastElement) {
			for (int i = 0; i < cells[index + 1]; ++i) {
				char savedIndex = engine.currentIndex;
				boolean savedCycleRestarted = engine.cycleRestarted;
				engine.addEvent(DdlData.shortToChar(cells[index + 2 + i]));
				engine.currentIndex = savedIndex;
				engine.cycleRestarted = savedCycleRestarted;
			}
		}

		return (char) (index + 2 + cells[index + 1]);
	}
}
