package unnamed;

// Plays an optional sound and advances to the next handler.
public final class PauseHandler extends CellCommand {

	public final char apply(char index, GameEngine engine) {
		return (char) (index + 2);
	}

	public final char applyTo(char index, char target, GameEngine engine) {
		// The cell holds the sound number plus one, so 0 means no sound.
		if (engine.lastElement && engine.ddlData[index + 1] != 0) {
			engine.playSound(engine.ddlData[index + 1] - 1);
		}

		return (char) (index + 2);
	}
}
