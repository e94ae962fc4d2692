/*
 * Two-word command holding a required major and minor value, compared with words 6 and 5 at the
 * currentIndex. applyTo returns 0 when the current value is lower, otherwise pos + 3, like
 * apply.
 */
package unnamed;

public final class EventType7 extends CellCommand {
    public final char apply(final char pos, final GameEngine engine) {
        return (char)(pos + 3);
    }

    // Stops the script unless the current value reaches the required one
    public final char applyTo(final char pos, final char target, final GameEngine engine) {
        final short[] data = engine.ddlData;
        final char scriptPos = engine.currentIndex;
        final short major = data[scriptPos + 6];
        final short minor = data[scriptPos + 5];
        final short requiredMajor = data[pos + 1];
        final short requiredMinor = data[pos + 2];
        // A required major of -1 compares only the minor words. Otherwise, current 2.3 passes a
        // requirement of 2.1 but fails 3.0.
        if (requiredMajor == -1) {
            if (minor < requiredMinor) {
                return 0;
            }
        } else {
            if (major < requiredMajor) {
                return 0;
            }

            if (major == requiredMajor && minor < requiredMinor) {
                return 0;
            }
        }

        return (char)(pos + 3);
    }
}
