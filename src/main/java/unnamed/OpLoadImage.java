package unnamed;

/**
 * Registers a PNG named by a length-prefixed string in the data table; 6 cells long.
 */
public final class OpLoadImage extends CellCommand {
    public final char getLength(char pc, ChannelContext ctx) {
        return (char)(pc + 6);
    }

    public final char run(char pc, char stateIndex, ChannelContext ctx) {
        short[] hasTranslation = ctx.hasTranslation;
        if(((CharTable) ctx).isActive) {
            int sz;
            // A negative length prefix is used by its absolute value.
            if((sz = ((CharTable) ctx).data[hasTranslation[pc + 2]]) < 0) sz = -sz;
            String fn = new String(((CharTable) ctx).data, hasTranslation[pc + 2] + 3, sz);
            ctx.addMenu(fn + ".png", (short)(hasTranslation[pc + 1] - 1), pc);
        }

        return (char)(pc + 6);
    }
}
