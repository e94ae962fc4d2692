/*
 * Two-word command: while replaying, a nonzero word at pos + 1 loads translation set word - 1, so
 * 0 loads nothing. Both methods return pos + 2.
 */
package unnamed;

public final class EventType15 extends CellCommand {
    public final char apply(final char pos, final ChannelContext context) {
        return (char)(pos + 2);
    }

    public final char applyTo(final char pos, final char cell0, final ChannelContext context) {
        if (((CharTable)context).replaying && context.hasTranslation[pos + 1] != 0) {
            context.loadTranslations(context.hasTranslation[pos + 1] - 1);
        }

        return (char)(pos + 2);
    }
}
