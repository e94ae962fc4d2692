/*
 * Two-word command: while lastElement is set, a nonzero word at pos + 1 plays sound word - 1, so
 * 0 plays nothing. Both methods return pos + 2.
 */
package unnamed;

public final class EventType15 extends CellCommand {
    public final char apply(final char pos, final GameEngine engine) {
        return (char)(pos + 2);
    }

    public final char applyTo(final char pos, final char target, final GameEngine engine) {
        if (engine.lastElement && engine.ddlData[pos + 1] != 0) {
            engine.playSound(engine.ddlData[pos + 1] - 1);
        }

        return (char)(pos + 2);
    }
}
