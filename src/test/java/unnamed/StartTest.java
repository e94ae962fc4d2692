package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.meldador.j2mecore.OMApp;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void a_midletShowsSplashThenBuildsTheEngineAndLoadsLayout() {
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
                return root.screenManager.peek() instanceof AppScreen && ((AppScreen) root.screenManager.peek()).engine != null;
            }
        }, 15000));
        GameEngine engine = ((AppScreen) root.screenManager.peek()).engine;
        assertTrue(engine == GameEngine.instance);
        assertEquals("/layout.ddl", engine.ddlPath);
    }

    @Test
    public void b_canvasHideAndShowPauseAndResumeAndDestroyExits() throws Exception {
        final GameScreen root = GameScreen.getInstance();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameEngine.instance != null && GameEngine.instance.loadPhase == 10;
            }
        }, 20000));
        Method hide = root.canvas.getClass().getMethod("hideNotify");
        Method show = root.canvas.getClass().getMethod("showNotify");
        hide.setAccessible(true);
        show.setAccessible(true);
        hide.invoke(root.canvas);
        assertTrue(OMApp.instance.paused && root.paused);
        assertTrue(GameEngine.frozen);
        show.invoke(root.canvas);
        assertTrue(!OMApp.instance.paused && !root.paused);
        assertTrue("the first update after the pause resumes the engine", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !GameEngine.frozen;
            }
        }, 5000));
        OMApp.instance.destroyApp(true);
        assertTrue(root.destroyRequested);
    }
}
