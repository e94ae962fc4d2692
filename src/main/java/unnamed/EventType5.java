/*
 * Script command holding a count at pos + 1, followed by that many event references. Both methods
 * return pos + 2 + count, so the whole list is skipped. Only applyTo queues the events.
 */
package unnamed;

public final class EventType5 extends CellCommand {
    public final char apply(final char pos, final GameEngine engine) {
        return (char)(pos + 2 + engine.ddlData[pos + 1]);
    }

    // While lastElement is set, runs each listed event and restores the script state afterwards
    public final char applyTo(final char pos, final char target, final GameEngine engine) {
        final short[] data = engine.ddlData;
        if (engine.lastElement) {
            for (int idx = 0; idx < data[pos + 1]; ++idx) {
                // currentIndex and cycleRestarted are saved and restored around each addEvent, so running
                // an event leaves this script's position and cycleRestarted flag as they were.
                final char savedIndex = engine.currentIndex;
                final boolean savedCycleRestarted = engine.cycleRestarted;
                engine.addEvent(DdlData.shortToChar(data[pos + 2 + idx]));
                engine.currentIndex = savedIndex;
                engine.cycleRestarted = savedCycleRestarted;
            }
        }

        return (char)(pos + 2 + data[pos + 1]);
    }
}
