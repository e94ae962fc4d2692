package unnamed;

// Blocks (returns 0) until the current node's stored pair of values reaches
// the required pair; a required first value of -1 compares only the second.
public final class MenuHandler extends CellCommand {

	public final char apply(char index, GameEngine engine) {
		return (char) (index + 3);
	}

	public final char applyTo(char index, char target, GameEngine engine) {
		short[] cells = engine.ddlData;
		char idx = engine.currentIndex;
		short major = cells[idx + 6];
		short minor = cells[idx + 5];
		short requiredMajor = cells[index + 1];
		short requiredMinor = cells[index + 2];
		if (requiredMajor == -1) {
			if (minor < requiredMinor) {
				return '\u0000';
			}
		} else if (major < requiredMajor || major == requiredMajor && minor < requiredMinor) {
			return '\u0000';
		}

		return (char) (index + 3);
	}
}
