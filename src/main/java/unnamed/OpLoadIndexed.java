/*
 * Copies one of n table entries into a field of the target record, unless flag 0x100 is set.
 */
package unnamed;

public final class OpLoadIndexed extends CellCommand {
    public final char apply(char pc, GameEngine ctx) {
        return (char)(pc + 3 + ctx.ddlData[pc + 1]);
    }

    public final char applyTo(char pc, char target, GameEngine ctx) {
        short[] data;
        int num;
        short n = (data = ctx.ddlData)[pc + 1];

        if(((data[pc + 0] & 0x100) != 0)) return (char)(pc + 3 + n);
        num = data[ctx.currentIndex + 5];
        // Scales a 0..32767 value to 0..n-1: n 4 with value 16384 gives index 2.
        num = (num * n) >> 15;
        data[target + data[pc + 2]] = data[pc + 3 + num];
        return (char)(pc + 3 + n);
    }
}
