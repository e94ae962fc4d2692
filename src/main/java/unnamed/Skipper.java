package unnamed;

public final class Skipper extends Action {

    /**
     * The descriptor is two words plus a count of entries, so the next one starts after them.
     */
    public final char start(char info, GameState state) {
        return (char) (2 + info + state.hasTranslation[info + 1]);
    }

    public final char update(char info, char target, GameState state) {
        // Loads each listed translation only when the state is batched.
        if (((PlayState) state).batched) {
            for (int i = 0; i < state.hasTranslation[info + 1]; i++) {
                state.loadTranslations(PlayState.toIndex(state.hasTranslation[info + 2 + i]));
            }
        }
        return (char) (2 + info + state.hasTranslation[info + 1]);
    }
}
