/*
 * Creates the game's first screen: a new RootScreen on every call.
 */
package unnamed;

public final class ObjectFactory {

    public static GameScreen create() {
        return new RootScreen();
    }
}
