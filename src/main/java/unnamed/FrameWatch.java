/*
 * Settings of the canvas's paint-stall watch; off, so no gap between paints counts as a stall.
 */
package unnamed;

public final class FrameWatch {
    public static boolean enabled = false;
    public static int maxGap = 1000;
    public static boolean reattachDisplay = false;
}
