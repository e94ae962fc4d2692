/*
 * Global settings held in static fields. Fullscreen, touch support and the soft-key codes come
 * from DeviceProfile, with -6 and -7 as the soft keys when it has no custom codes.
 */
package unnamed;

public final class Config {
    public static boolean doubleBuffer = DeviceProfile.fullscreen;
    public static boolean soundOn = true;
    public static boolean debug = false;
    public static boolean qwerty = DeviceProfile.touchScreen;
    public static String  username = null;
    public static boolean portraitOnly = true;
    public static boolean suppressed = true;
    public static int     clearKeyCode = 0;
    public static int     leftSoftKey = DeviceProfile.customSoftKeys ? DeviceProfile.softKeyLeftCode : -6;
    public static int     rightSoftKey = DeviceProfile.customSoftKeys ? DeviceProfile.softKeyRightCode : -7;
    public static int     ignoredKeyCode = -10;
    public static boolean ignoreKeyEnabled = false;
    public static boolean swapSoftKeys = false;
}
