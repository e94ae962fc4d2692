/*
 * Script command holding a count at pos + 1, followed by that many event references. Both methods
 * return pos + 2 + count, so the whole list is skipped. Only applyTo queues the events.
 */
package unnamed;

public final class EventType5 extends CellCommand {
    public final char apply(final char pos, final ChannelContext context) {
        return (char)(pos + 2 + context.hasTranslation[pos + 1]);
    }

    // While replaying, runs each listed event and restores the script state afterwards
    public final char applyTo(final char pos, final char cell0, final ChannelContext context) {
        final short[] data = context.hasTranslation;
        if (((CharTable)context).replaying) {
            for (int idx = 0; idx < data[pos + 1]; ++idx) {
                // scriptPos and loaded are saved and restored around each queueEvent, so running
                // an event leaves this script's position and loaded flag as they were.
                final char savedPos = ((CharTable)context).scriptPos;
                final boolean savedLoaded = context.loaded;
                context.queueEvent(CharTable.toChar(data[pos + 2 + idx]));
                ((CharTable)context).scriptPos = savedPos;
                context.loaded = savedLoaded;
            }
        }

        return (char)(pos + 2 + data[pos + 1]);
    }
}
