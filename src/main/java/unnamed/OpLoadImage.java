package unnamed;

/**
 * Registers a PNG named by a length-prefixed string in the data table; 6 cells long.
 */
public final class OpLoadImage extends CellCommand {
    public final char apply(char pc, GameEngine ctx) {
        return (char)(pc + 6);
    }

    public final char applyTo(char pc, char stateIndex, GameEngine ctx) {
        short[] hasTranslation = ctx.ddlData;
        if(ctx.lastElement) {
            int sz;
            // A negative length prefix is used by its absolute value.
            if((sz = ctx.stringPool[hasTranslation[pc + 2]]) < 0) sz = -sz;
            String fn = new String(ctx.stringPool, hasTranslation[pc + 2] + 3, sz);
            ctx.swapInImage(fn + ".png", (short)(hasTranslation[pc + 1] - 1), pc);
        }

        return (char)(pc + 6);
    }
}
