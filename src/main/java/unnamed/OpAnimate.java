/*
 * Cycles an index stored in the record at pc, posting the record's events and the entry for the
 * current index each time it fires.
 */
package unnamed;

public final class OpAnimate extends CellCommand {
    public final char apply(char pc, GameEngine ctx) {
        ctx.ddlData[pc + 4] = 0;
        short f;

        if((f = ctx.ddlData[pc + 2]) != 0) {
            ctx.addEvent(DdlData.shortToChar(f));
        }

        // A record is 5 header shorts followed by n = data[pc+1] entries; both methods return the
        // position after it.
        return (char)(pc + 5 + ctx.ddlData[pc + 1]);
    }

    public final char applyTo(char pc, char target, GameEngine ctx) {
        short[] data;
        short flags = (data = ctx.ddlData)[pc + 0];

        // Fires on a press with the FIRE mask or a pointer release without movement, unless flag
        // 0x100 is set, and consumes the key press.
        if(((ctx.currentKeyPressed && ctx.currentKey == 67108864) || (ctx.wasReleased && !ctx.pointerMoved))  &&  ((flags & 0x100) == 0)) {
            short v = data[pc + 4];
            short newValue;
            ctx.currentKeyPressed = false;
            short f1;
            if((f1 = ctx.ddlData[pc + 2]) != 0) ctx.addEvent(DdlData.shortToChar(f1));
            short f2;
            if((f2 = ctx.ddlData[pc + 3]) != 0) ctx.addEvent(DdlData.shortToChar(f2));
            ctx.addEvent(DdlData.shortToChar(ctx.ddlData[pc + 5 + v]));
            newValue = (short)(v + 1);
            short n = data[pc + 1];

            // With n 3, index 2 advances to 3 and wraps to 0.
            if(newValue >= n) newValue = 0;
            if(newValue < 0) newValue = (short)(n - 1);
            ctx.ddlData[pc + 4] = newValue;
        }

        return (char)(pc + 5 + ctx.ddlData[pc + 1]);
    }
}
