/*
 * Global settings held in static fields. Fullscreen, touch support and the soft-key codes come
 * from DeviceProfile, with -6 and -7 as the soft keys when it has no custom codes.
 */
package unnamed;

public final class Config {
    public static boolean supportsFullscreen = DeviceProfile.fullscreen;
    public static boolean soundOn = true;
    public static boolean debugOn = false;
    public static boolean touchEnabled = DeviceProfile.touchScreen;
    public static String  pendingUrl = null;
    public static boolean showHelp = true;
    public static boolean musicOn = true;
    public static int     highScore = 0;
    public static int     softKeyLeft = DeviceProfile.customSoftKeys ? DeviceProfile.softKeyLeftCode : -6;
    public static int     softKeyRight = DeviceProfile.customSoftKeys ? DeviceProfile.softKeyRightCode : -7;
    public static int     keyFire = -10;
    public static boolean legacyKeys = false;
    public static boolean paused = false;
}
