package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameEngineTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    // A DDL as loadDdl reads it: 300 of 320 shorts, 4 ids, no sub-images, a string pool with one
    // image name, one image's offsets and replacement, one save range, no debug data.
    private static byte[] smallDdl() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(300);
        out.writeShort(320);
        for (int i = 0; i < 300; i++) {
            out.writeShort(i == 257 ? 302 : i == 258 ? 1 : i == 262 ? -5 : i == 270 ? 1234 : 0);
        }
        out.writeShort(4);
        out.writeShort(260);
        out.writeShort(270);
        out.writeShort(299);
        byte[] name = "/picture".getBytes("US-ASCII");
        int poolSize = 4 + 3 + name.length;
        out.write(new byte[] {(byte) (poolSize >> 7), (byte) (poolSize & 0x7F), 0, 0, (byte) name.length, 0, 0});
        out.write(name);
        out.write(new byte[] {2, 0});
        out.writeShort(7);
        out.writeShort(-3);
        out.writeShort(0);
        out.writeChar(2);
        out.writeChar(270);
        out.writeChar(4);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    @Test
    public void setupAndFramesLoadTheDdlAndTranslations() throws Exception {
        File dir = new File(GameEngineTest.class.getResource("/layout.ddl").toURI()).getParentFile();
        FileOutputStream file = new FileOutputStream(new File(dir, "engine-test.ddl"));
        file.write(smallDdl());
        file.close();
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
            assertTrue(e.assetLoader != null && e.assetLoader.core == e);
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
            assertEquals(1073741824, e.keyCode);
            // the left soft key opens the pause menu: events pushed, controller in the menu
            e.queueKey(8388608, -6);
            Engines.frame(e);
            assertTrue(e.assetLoader.inPauseMenu);
            assertTrue(e.eventsPushed);
            assertFalse(e.keyPending);
        }
    }

    @Test
    public void pointerPressDragAndReleaseReachTheEngineThroughTheScreen() {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameEngine.instance != null && GameEngine.instance.loadPhase == 10;
            }
        }, 20000);
        synchronized (GameScreen.lock) {
            GameScreen screen = GameScreen.getInstance();
            GameEngine e = GameEngine.instance;
            screen.dispatchPointerPressed(10, 20);
            assertTrue(e.wasPressed);
            assertFalse(e.pointerMoved);
            assertEquals(10, e.penStartX);
            screen.dispatchPointerDragged(40, 90);
            assertTrue(e.wasPointer && e.pointerMoved);
            assertEquals(30, e.dragDeltaX);
            assertEquals(70, e.dragDeltaY);
            assertEquals(90, e.targetY);
            screen.dispatchPointerReleased(41, 91);
            assertTrue(e.wasReleased && e.wasDragging);
            assertEquals(41, e.lastPenX);
            assertEquals(91, e.lastPenY);
            // the touch state lasts one frame of the handlers
            Engines.frame(e);
            assertFalse(e.wasPressed || e.wasPointer || e.wasReleased || e.wasDragging);
        }
    }
}
