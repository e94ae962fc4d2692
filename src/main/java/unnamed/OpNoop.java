package unnamed;

/**
 * Skips 7 cells and does nothing.
 */
public final class OpNoop extends CellCommand {
    public final char getLength(char pc, ChannelContext ctx) {
        return (char)(pc + 7);
    }

    public final char run(char pc, char stateIndex, ChannelContext ctx) {
        return (char)(pc + 7);
    }
}
