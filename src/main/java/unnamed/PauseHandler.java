package unnamed;

// Plays an optional sound and advances to the next handler.
public final class PauseHandler extends CellCommand {

	public final char apply(char index, GameEngine level) {
		return (char) (index + 2);
	}

	public final char applyTo(char index, char prev, GameEngine level) {
		// The cell holds the sound number plus one, so 0 means no sound.
		if (level.lastElement && level.ddlData[index + 1] != 0) {
			level.playSound(level.ddlData[index + 1] - 1);
		}

		return (char) (index + 2);
	}
}
