/*
 * A command of 2 + n cells, with n in the cell after the opcode; both entry points skip it, and
 * applyTo may first play its n sound ids.
 */
package unnamed;

public final class OpcodeSkip extends CellCommand {
	
	@Override
	public final char apply(char index, GameEngine engine) {
		return (char) (index + 2 + engine.ddlData[index + 1]);
	}

	@Override
	public final char applyTo(char index, char target, GameEngine engine) {
		// Plays each listed sound only when lastElement is set.
		if (engine.lastElement) {
			for (int i = 0; i < engine.ddlData[index + 1]; i++) {
				char audioId = DdlData.shortToChar(engine.ddlData[index + 2 + i]);
				engine.playSound(audioId);
			}
		}
		
		return (char) (index + 2 + engine.ddlData[index + 1]);
	}
}
