package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void midletShowsSplashThenBuildsTheEngineAndLoadsLayout() {
        Emulator.start();
        final GameScreen root = GameScreen.getInstance();
        assertTrue(root instanceof RootScreen);
        assertTrue("boxal.inf read", ConfigLoader.flagTwentySix);
        assertTrue("splash first", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return root.screenManager.peek() instanceof SplashScreen;
            }
        }, 5000));
        assertTrue("splash hands over to the game screen", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return root.screenManager.peek() instanceof AppScreen && ((AppScreen) root.screenManager.peek()).state != null;
            }
        }, 15000));
        GameEngine engine = ((AppScreen) root.screenManager.peek()).state;
        assertTrue(engine == GameEngine.instance);
        assertEquals("/layout.ddl", engine.ddlPath);
    }
}
