/*
 * What the handset offers, read once by Config for its initial values: no fullscreen double
 * buffering, no touch screen, and the usual soft keys.
 */
package unnamed;

public final class DeviceProfile {
    public static final boolean fullscreen = false;
    public static final boolean touchScreen = false;
    public static final boolean customSoftKeys = false;
    public static final int softKeyLeftCode = -6;
    public static final int softKeyRightCode = -7;
}
