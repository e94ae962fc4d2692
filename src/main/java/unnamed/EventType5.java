/*
 * Script command holding a count at pos + 1, followed by that many event references. Both methods
 * return pos + 2 + count, so the whole list is skipped. Only applyTo queues the events.
 */
package unnamed;

public final class EventType5 extends CellCommand {
    public final char apply(final char pos, final GameEngine context) {
        return (char)(pos + 2 + context.ddlData[pos + 1]);
    }

    // While lastElement is set, runs each listed event and restores the script state afterwards
    public final char applyTo(final char pos, final char cell0, final GameEngine context) {
        final short[] data = context.ddlData;
        if (context.lastElement) {
            for (int idx = 0; idx < data[pos + 1]; ++idx) {
                // currentIndex and reloaded are saved and restored around each addEvent, so running
                // an event leaves this script's position and reloaded flag as they were.
                final char savedPos = context.currentIndex;
                final boolean savedLoaded = context.reloaded;
                context.addEvent(DdlData.shortToChar(data[pos + 2 + idx]));
                context.currentIndex = savedPos;
                context.reloaded = savedLoaded;
            }
        }

        return (char)(pos + 2 + data[pos + 1]);
    }
}
