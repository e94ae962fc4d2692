package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameEngineTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    // /engine-test.ddl (src/test/resources), a DDL as loadDdl reads it: 300 of 320 shorts (302 at 257, 1 image
    // at 258, -5 at 262, 1234 at 270), 4 ids (260, 270, 299), no sub-images, a string pool with one image
    // name (/picture), one image's offsets (7, -3) and replacement, one save range (270, 4), no debug data.
    @Test
    public void setupAndFramesLoadTheDdlAndTranslations() {
        synchronized (GameScreen.lock) {
            GameEngine running = GameEngine.instance;
            GameEngine e = new GameEngine();
            GameEngine.instance = running;
            e.setup("/engine-test.ddl", "/trans_english.ddl", 176, 220);
            for (int i = 0; i < 10 && e.loadPhase != 10; i++) {
                e.nextFrame();
            }
            assertEquals(10, e.loadPhase);
            assertEquals(320, e.ddlData.length);
            assertEquals(300, e.ddlSize);
            assertEquals(-5, e.ddlData[262]);
            assertEquals(300, e.resetThreshold);
            assertEquals(4, e.idCount);
            assertEquals(260, e.idToIndex[1]);
            assertEquals(1234, e.ddlData[e.getEventForId((short) 2)]);
            assertEquals(299, e.idToIndex[3]);
            assertEquals(0, e.getEventForId((short) 4));
            assertEquals(1, e.imageCount);
            assertEquals("/picture", new String(e.stringPool, e.imageNameOffsets[0] + 3, e.stringPool[e.imageNameOffsets[0]]));
            assertEquals(7, e.imageOffsets[2]);
            assertEquals(-3, e.imageOffsets[3]);
            assertEquals(2, e.saveRangeLength);
            assertEquals(270, e.saveRanges[0]);
            assertEquals(64, e.measureImageWidth(0));
            // translations: index 0 empty, the version replaces MIDLETVER in 41
            assertEquals(null, e.translations[0]);
            assertEquals("PROGRAM", e.translations[1]);
            assertFalse(e.translations[41].indexOf("MIDLETVER") >= 0);
            assertTrue(e.menuController != null && e.menuController.core == e);
        }
    }

    @Test
    public void keysReachTheControllerOnlyOnceLoaded() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            e.loadPhase = 3;
            e.queueKey(8388608, -6);
            assertFalse(e.keyPending);
            e.loadPhase = 10;
            // the '2' key's bit stands for up
            e.queueKey(1048576, 50);
            assertEquals(1073741824, e.queuedKey);
            // the left soft key opens the pause menu: events pushed, controller in the menu
            e.queueKey(8388608, -6);
            Engines.frame(e);
            assertTrue(e.menuController.inPauseMenu);
            assertTrue(e.eventsPushed);
            assertFalse(e.keyPending);
            // while a text box is open, down scrolls it and is no game key
            e.textViews[0] = new TextView(null);
            e.textViews[0].lines = new int[1][3];
            e.activeTextView = 1;
            e.queueKey(536870912, -2);
            assertEquals(1, e.textViews[0].topLine);
            assertFalse(e.keyPending);
        }
    }
}
