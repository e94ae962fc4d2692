package unnamed;

/**
 * Single place that picks the concrete AppHost screen implementation.
 */
public final class ScreenFactory {
    public static AppHost createScreen() {
        // Returns a new instance on every call; nothing is cached.
        return new ScreenImpl();
    }
}
