/*
 * Keeps two static bit sets. addFlags sets bits in both, while clearFlags and reset touch only
 * pendingFlags, so accumulatedFlags keeps every bit ever added.
 */
package unnamed;

public final class FlagSet {
    private static int pendingFlags = 0;
    private static int accumulatedFlags = 0;

    public static void addFlags(final int flags) {
        pendingFlags |= flags;
        accumulatedFlags |= flags;
    }

    public static void clearFlags(final int flags) {
        pendingFlags &= ~flags;
    }

    public static void reset() {
        pendingFlags = 0;
    }
}
