package unnamed;

/**
 * Cell 1 holds the operand count; the record is that many cells plus two.
 */
public final class OpcodeSkip extends BaseLoader {
	
	@Override
	public final char setup(char index, GameEngine engine) {
		return (char) (index + 2 + engine.memory[index + 1]);
	}

	@Override
	public final char update(char index, char ch, GameEngine engine) {
		// Plays each listed sound only while recording.
		if (engine.recording) {
			for (int i = 0; i < engine.memory[index + 1]; i++) {
				char audioId = DdlData.toIndex(engine.memory[index + 2 + i]);
				engine.playSound(audioId);
			}
		}
		
		return (char) (index + 2 + engine.memory[index + 1]);
	}
}
