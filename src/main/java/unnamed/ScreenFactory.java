package unnamed;

/**
 * Single place that picks the concrete GameScreen screen implementation.
 */
public final class ScreenFactory {
    public static GameScreen createScreen() {
        // Returns a new instance on every call; nothing is cached.
        return new RootScreen();
    }
}
