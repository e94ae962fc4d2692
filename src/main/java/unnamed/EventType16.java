/*
 * Two-cell command. While lastElement is set, a nonzero value at +1 stops sound value - 1; zero does
 * nothing.
 */
package unnamed;

public final class EventType16 extends CellCommand {
    public final char apply(char index, GameEngine state) {
        return (char) (index + 2);
    }

    public final char applyTo(char index, char sourceIndex, GameEngine state) {
        GameEngine game = state;

        if (game.lastElement && state.ddlData[index + 1] != 0) {
            SoundManager.getInstance().stopSound(state.ddlData[index + 1] - 1);
        }
        return (char) (index + 2);
    }
}
