package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Test;

/** Its own emulator (each test class has its own JVM), started with clearkey.jad (FORCE_KEY_CLEAR: -8). */
public class ClearKeyTest {
    // The JAD's clear key, pressed on the canvas, gives the clear bit, which asks the game to exit.
    @Test public void clearKeyFromTheJadExitsTheGame() throws Exception {
        Emulator.start("--propertiesjad", "src/test/resources/clearkey.jad");
        final GameScreen root = GameScreen.getInstance();
        assertTrue(Emulator.waitFor(() -> GameEngine.instance != null && GameEngine.instance.loadPhase == 10,
                20000));
        Method press = root.canvas.getClass().getMethod("keyPressed", int.class);
        press.setAccessible(true);
        press.invoke(root.canvas, -8);
        assertTrue(Emulator.waitFor(() -> root.destroyRequested, 5000));
    }
}
