/*
 * Skips a seven-short record in both apply and applyTo with no other effect.
 */
package unnamed;

public final class OpNoop extends CellCommand {
    public final char apply(char pc, GameEngine ctx) {
        return (char)(pc + 7);
    }

    public final char applyTo(char pc, char target, GameEngine ctx) {
        return (char)(pc + 7);
    }
}
