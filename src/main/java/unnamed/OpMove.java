/*
 * On the last element, copies one translations slot to another and marks the active text view
 * changed; records are three shorts.
 */
package unnamed;

public final class OpMove extends CellCommand {
    public final char apply(char pc, GameEngine ctx) {
        return (char)(pc + 3);
    }

    public final char applyTo(char pc, char target, GameEngine ctx) {
        if(ctx.lastElement) {
            ctx.translations[ctx.ddlData[pc + 1]] = ctx.translations[ctx.ddlData[pc + 2]];
            // activeTextView is 1-based; 0 means none.
            if(ctx.activeTextView != 0) ctx.textViews[ctx.activeTextView - 1].textChanged = true;
        }

        return (char)(pc + 3);
    }
}
