/*
 * Handles a three-cell command whose second cell holds a bit mask and whose third holds an offset;
 * applyTo clears those mask bits in the cell at cellIndex plus offset.
 */
package unnamed;

public final class ShiftMapper extends CellCommand {

	public final char apply(char cmd, GameEngine engine) {
		return (char) (cmd + 3);
	}

	public final char applyTo(char cmd, char cellIndex, GameEngine engine) {
		// Example: mask 0x0005 gives clearMask 0xFFFA, so the AND below clears bits 0 and 2 and
		// keeps the rest.
		short clearMask = (short) (~engine.ddlData[cmd + 1]);
		char targetIdx = (char) (cellIndex
				+ DdlData
						.shortToChar(engine.ddlData[cmd + 2]));
		engine.ddlData[targetIdx] = (short) (engine.ddlData[targetIdx] & clearMask);
		// The command occupies three cells, matching apply.
		return (char) (cmd + 3);
	}
}
