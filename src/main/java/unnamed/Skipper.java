package unnamed;

public final class Skipper extends CellCommand {

    /**
     * The descriptor is two words plus a count of entries, so the next one starts after them.
     */
    public final char apply(char info, GameEngine state) {
        return (char) (2 + info + state.ddlData[info + 1]);
    }

    public final char applyTo(char info, char target, GameEngine state) {
        // Plays each listed sound only when lastElement is set.
        if (state.lastElement) {
            for (int i = 0; i < state.ddlData[info + 1]; i++) {
                state.playSound(DdlData.shortToChar(state.ddlData[info + 2 + i]));
            }
        }
        return (char) (2 + info + state.ddlData[info + 1]);
    }
}
