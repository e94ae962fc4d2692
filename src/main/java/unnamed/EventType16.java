/*
 * Two-cell command. While lastElement is set, a nonzero value at +1 stops sound value - 1; zero does
 * nothing.
 */
package unnamed;

public final class EventType16 extends CellCommand {
    public final char apply(char index, GameEngine engine) {
        return (char) (index + 2);
    }

    public final char applyTo(char index, char sourceIndex, GameEngine engine) {
        if (engine.lastElement && engine.ddlData[index + 1] != 0) {
            SoundManager.getInstance().stopSound(engine.ddlData[index + 1] - 1);
        }
        return (char) (index + 2);
    }
}
