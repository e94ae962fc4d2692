package unnamed;

/**
 * Picks one of n following values by a 15-bit fraction; length is 3 plus n.
 */
public final class OpLoadIndexed extends CellCommand {
    public final char getLength(char pc, ChannelContext ctx) {
        return (char)(pc + 3 + ctx.hasTranslation[pc + 1]);
    }

    public final char run(char pc, char stateIndex, ChannelContext ctx) {
        short[] hasTranslation;
        int num;
        short n = (hasTranslation = ctx.hasTranslation)[pc + 1];

        if(((hasTranslation[pc + 0] & 0x100) != 0)) return (char)(pc + 3 + n);
        num = hasTranslation[((CharTable) ctx).frameIndex + 5];
        // Scales the fraction by n; with n 4 and 16384 (half) it picks entry 2.
        num = (num * n) >> 15;
        hasTranslation[stateIndex + hasTranslation[pc + 2]] = hasTranslation[pc + 3 + num];
        return (char)(pc + 3 + n);
    }
}
