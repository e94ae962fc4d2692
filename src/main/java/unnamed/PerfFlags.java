/*
 * Performance switches; garbage collection after loading and each frame stays on.
 */
package unnamed;

public final class PerfFlags {
    public static boolean gcDisabled = false;
}
