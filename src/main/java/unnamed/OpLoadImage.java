/*
 * On the last element, loads the PNG named by a string-pool entry into image slot data[pc+1]-1;
 * apply just skips the six-short record.
 */
package unnamed;

public final class OpLoadImage extends CellCommand {
    public final char apply(char pc, GameEngine ctx) {
        return (char)(pc + 6);
    }

    public final char applyTo(char pc, char target, GameEngine ctx) {
        short[] data = ctx.ddlData;
        if(ctx.lastElement) {
            int sz;
            // A negative length is taken as its absolute value.
            if((sz = ctx.stringPool[data[pc + 2]]) < 0) sz = -sz;
            String fn = new String(ctx.stringPool, data[pc + 2] + 3, sz);
            ctx.swapInImage(fn + ".png", (short)(data[pc + 1] - 1), pc);
        }

        return (char)(pc + 6);
    }
}
