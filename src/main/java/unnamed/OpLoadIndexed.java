package unnamed;

/**
 * Picks one of n following values by a 15-bit fraction; length is 3 plus n.
 */
public final class OpLoadIndexed extends CellCommand {
    public final char apply(char pc, GameEngine ctx) {
        return (char)(pc + 3 + ctx.ddlData[pc + 1]);
    }

    public final char applyTo(char pc, char stateIndex, GameEngine ctx) {
        short[] hasTranslation;
        int num;
        short n = (hasTranslation = ctx.ddlData)[pc + 1];

        if(((hasTranslation[pc + 0] & 0x100) != 0)) return (char)(pc + 3 + n);
        num = hasTranslation[ctx.currentIndex + 5];
        // Scales the fraction by n; with n 4 and 16384 (half) it picks entry 2.
        num = (num * n) >> 15;
        hasTranslation[stateIndex + hasTranslation[pc + 2]] = hasTranslation[pc + 3 + num];
        return (char)(pc + 3 + n);
    }
}
