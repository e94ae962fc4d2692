package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Save, end and start again as a player does: the first start runs in this test's JVM, the second in a
 * child JVM (the emulator starts once a JVM), both with file record stores under one temporary user.home.
 */
public class SaveRestoreTest {
    static final short SCORE = 1234;

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    // sound and music off, a trail score, the trail game paused and saved; then the second start (main)
    @Test public void savedStateComesBackAfterARestartAndTheGamesRunOn() throws Exception {
        File home = temp.getRoot();
        System.setProperty("user.home", home.getPath());
        Emulator.start("--rms", "file");
        AppFlowTest.start();
        GameEngine e = AppFlowTest.e;
        AppFlowTest.choose(4);
        AppFlowTest.choose(5);
        AppFlowTest.choose(2);
        assertTrue(AppFlowTest.until(AppFlowTest.menuShown(false)));
        synchronized (GameScreen.lock) {
            e.menuController.registerScore(e, SCORE, false);
        }
        AppFlowTest.press(AppFlowTest.LEFT_SOFT);
        AppFlowTest.choose(8);
        assertTrue(AppFlowTest.until(() -> AppFlowTest.stored("CARLYSTATE")));
        Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), SaveRestoreTest.class.getName())
                .redirectOutput(new File(home, "out")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        assertEquals("the second start's assertions (its stderr)", 0, second.waitFor());
    }

    /** The second start: the saved values are back, Resume and a new trail game run on. */
    public static void main(String[] args) {
        try {
            Emulator.start("--rms", "file");
            AppFlowTest.start();
            GameEngine e = AppFlowTest.e;
            assertTrue(AppFlowTest.until(() -> e.menuController.stateRestored));
            assertTrue(AppFlowTest.until(AppFlowTest.menuShown(true)));
            assertFalse(e.menuController.soundEnabled || e.menuController.musicEnabled);
            assertEquals("Sound off", e.translations[34]);
            assertEquals(SCORE, e.ddlData[e.getEventForId((short) 734) + 2 + 3]);
            AppFlowTest.choose(0);
            assertTrue(AppFlowTest.until(AppFlowTest.menuShown(false)));
            runsOn(e);
            AppFlowTest.press(AppFlowTest.LEFT_SOFT);
            AppFlowTest.choose(2);
            int trail = e.ddlData[e.getEventForId((short) 742) + 8];
            assertTrue(AppFlowTest.until(() -> (e.ddlData[trail] & 0x100) == 0));
            runsOn(e);
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /** The game loop goes on: the engine's clock moves. */
    static void runsOn(GameEngine e) {
        int time = e.gameTime;
        assertTrue(Emulator.waitFor(() -> e.gameTime > time + 500, 5000));
    }
}
