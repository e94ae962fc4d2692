package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Test helper: a fresh engine with its registries from GameEngine.setup and an empty data array, for
 * running small records through handleEvent, nextFrame and renderHandle. Callers start the emulator
 * first, then hold GameScreen.lock so the running MIDlet's own engine stands still meanwhile.
 */
final class Engines {
    static GameEngine fresh() {
        GameEngine running = GameEngine.instance;
        GameEngine e = new GameEngine();
        GameEngine.instance = running;
        e.setup("/layout.ddl", "/trans_english.ddl", 176, 220);
        e.ddlData = new short[4000];
        e.idToIndex = new char[1000];
        e.idCount = 1000;
        e.translations = new String[200];
        e.translationSet = new boolean[200];
        e.translationCount = 200;
        e.images = new Image[8];
        e.imageNameOffsets = new short[8];
        e.imageLastUsed = new int[8];
        e.imagePendingEvent = new char[8];
        e.imageReplacements = new short[8];
        e.imageOffsets = new short[16];
        e.fonts = new BitmapFont[2];
        e.menuController = new MenuController();
        e.menuController.core = e;
        e.menuController.stateRestored = true;
        e.loadPhase = 10;
        return e;
    }

    interface Body {
        void run(GameEngine e) throws Exception;
    }

    /** Runs body on a fresh engine under GameScreen.lock, on the fixed clock from 0 stepping frameStep ms
     *  a frame; the clock's statics are put back afterwards. */
    static void clocked(int frameStep, Body body) throws Exception {
        synchronized (GameScreen.lock) {
            long time = GameEngine.fixedTime;
            int step = GameEngine.frameStep;
            GameEngine.useFixedClock = true;
            GameEngine.fixedTime = 0;
            GameEngine.frameStep = frameStep;
            try {
                body.run(fresh());
            } finally {
                GameEngine.useFixedClock = false;
                GameEngine.fixedTime = time;
                GameEngine.frameStep = step;
            }
        }
    }

    /** Whether the event at index holds a slot. */
    static boolean running(GameEngine e, int index) {
        for (int s = 0; s < e.eventSlots.length; s++) {
            if (e.eventSlots[s] == index) {
                return true;
            }
        }
        return false;
    }

    /** Writes values into the data array from index on; returns the index after them. */
    static int put(GameEngine e, int index, int... values) {
        for (int i = 0; i < values.length; i++) {
            e.ddlData[index + i] = (short) values[i];
        }
        return index + values.length;
    }

    /** Runs one frame of the engine's event slots, as after a paint. */
    static void frame(GameEngine e) {
        e.frameReady = true;
        e.nextFrame();
    }
}
