/*
 * Three-cell command that ORs the mask at +1 into the cell at sourceIndex plus the offset at +2.
 */
package unnamed;

public final class EventType6 extends CellCommand {
    public final char apply(char index, GameEngine engine) {
        return (char) (index + 3);
    }

    public final char applyTo(char index, char sourceIndex, GameEngine engine) {
        // sets the given flag bits on a cell relative to the source
        short mask = engine.ddlData[index + 1];
        char target = (char) (sourceIndex + DdlData.shortToChar(engine.ddlData[index + 2]));

        // Bits can only be added here, never cleared; for example, mask 0x100 on 0x001 gives
        // 0x101.
        engine.ddlData[target] = (short) (engine.ddlData[target] | mask);
        return (char) (index + 3);
    }
}
