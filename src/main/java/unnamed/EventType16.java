/*
 * Two-cell command. During replay, a nonzero value at +1 finishes event value - 1; zero does
 * nothing.
 */
package unnamed;

public final class EventType16 extends CellCommand {
    public final char apply(char index, GameState state) {
        return (char) (index + 2);
    }

    public final char applyTo(char index, char sourceIndex, GameState state) {
        PlayState game = (PlayState) state;

        if (game.replaying && state.memory[index + 1] != 0) {
            GameState.finishEvent(state.memory[index + 1] - 1);
        }
        return (char) (index + 2);
    }
}
