package unnamed;

/**
 * Copies one translation slot to another, 3 cells long.
 */
public final class OpMove extends CellCommand {
    public final char getLength(char pc, ChannelContext ctx) {
        return (char)(pc + 3);
    }

    public final char run(char pc, char stateIndex, ChannelContext ctx) {
        if(((CharTable) ctx).isActive) {
            ctx.translations[ctx.hasTranslation[pc + 1]] = ctx.translations[ctx.hasTranslation[pc + 2]];
            // Marks the current slider for refresh; id 0 means none.
            if(ctx.currentId != 0) ctx.sliders[ctx.currentId - 1].needsUpdate = true;
        }

        return (char)(pc + 3);
    }
}
