package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListMenuTest {
    @BeforeClass public static void start() { Emulator.start(); }

    static final int UP = 1073741824, DOWN = 536870912, FIRE = 67108864;

    // Endless head at 300 (param 500), then ChoiceState at 309: [29, list 400, highlight 490,
    // top, cursor, 0, 0, up-arrow 495, down-arrow 496, title 99, 0, 0, 0, 0, 0, len, icons 470,
    // 0, 0, (event, label) pairs...]. List 400: 4 slots at 406: title 420, slots 430/440/450
    // [_, k, y 10+20k]; icons 470 -> 480..; item k fires event 200+10k (endless head).
    private static void menu(GameEngine e, int items) {
        int at = Engines.put(e, 300, 1, 1, 125, 0, 0, 0, 0, 0, 500,
                29, 400, 490, 0, 0, 0, 0, 495, 496, 99, 0, 0, 0, 0, 0, 2 * items, 470, 0, 0);
        for (int k = 0; k < items; k++) {
            at = Engines.put(e, at, 200 + 10 * k, 11 + k);
            Engines.put(e, 200 + 10 * k, 1, 1, 125, 0, 0, 0, 0, 0, 500, 9);
        }
        e.ddlData[at] = 9;
        Engines.put(e, 400, 1, 0, 0, 0, 4, 0, 420, 430, 440, 450);
        Engines.put(e, 470, 1, 0, 0, 0, 4, 0, 480, 481, 482);
        for (int k = 0; k < 3; k++) Engines.put(e, 431 + 10 * k, k, 10 + 20 * k);
        e.addEvent((char) 300);
    }

    private static void key(GameEngine e, int key) {
        e.queueKey(key, 0);
        Engines.frame(e);
    }

    // 4 items in 3 slots: up wraps to the last, the window scrolls, down past the end wraps to 0.
    @Test public void keysMoveWrapAndScrollTheList() throws Exception {
        Engines.clocked(50, e -> {
            menu(e, 4);
            assertEquals(99, e.ddlData[428]);
            assertEquals(11, e.ddlData[438]);
            assertTrue("no previous arrow at the top", (e.ddlData[495] & 256) != 0);
            key(e, UP);
            assertEquals(3, e.ddlData[313]);
            assertEquals("window scrolled by one", 1, e.ddlData[312]);
            assertEquals(12, e.ddlData[438]);
            assertEquals(14, e.ddlData[458]);
            assertEquals("highlight on the last slot", 50, e.ddlData[493]);
            assertEquals(0, e.ddlData[495] & 256);
            assertTrue((e.ddlData[496] & 256) != 0);
            key(e, DOWN);
            assertEquals(0, e.ddlData[313]);
            assertEquals(0, e.ddlData[312]);
            assertEquals(10, e.ddlData[493]);
            Engines.frame(e);
            assertEquals("a key counts once", 0, e.ddlData[313]);
            e.ddlData[309] |= 256;
            key(e, DOWN);
            assertEquals("hidden list ignores keys", 0, e.ddlData[313]);
        });
    }

    // 3 items; fire on the second starts its event 210 and consumes the key.
    @Test public void fireTriggersTheHighlightedItemsEvent() throws Exception {
        Engines.clocked(50, e -> {
            menu(e, 3);
            key(e, DOWN);
            assertEquals(1, e.ddlData[313]);
            assertFalse(Engines.running(e, 210));
            e.queueKey(FIRE, 0);
            Engines.frame(e);
            assertTrue(Engines.running(e, 210));
            assertFalse(Engines.running(e, 200));
            assertFalse(e.currentKeyPressed);
            assertEquals(1, e.ddlData[313]);
        });
    }

    // 4 items, the first two both start event 200: removing 200 takes both out, the rest move up.
    @Test public void removeItemTakesOutEveryPairOfTheEvent() throws Exception {
        Engines.clocked(50, e -> {
            menu(e, 4);
            e.ddlData[330] = 200;
            assertEquals(2, ChoiceState.removeItem(e, (char) 309, (char) 200));
            Engines.frame(e);
            assertEquals(13, e.ddlData[438]);
            assertEquals(14, e.ddlData[448]);
            assertTrue("third row hidden", (e.ddlData[450] & 256) != 0);
        });
    }

    // One-shot head, [36, part 9]: reads layout.part9.ddl's shorts from resetThreshold on,
    // clears events at or above it; the same part again does not reload.
    @Test public void levelLoaderReadsPartFileOnceIntoTheTail() {
        synchronized (GameScreen.lock) {
            short old = LevelLoader.currentLevel;
            try {
                GameEngine e = Engines.fresh();
                LevelLoader.currentLevel = 0;
                e.resetThreshold = 3000;
                Engines.put(e, 3500, 1, 1, 125, 0, 0, 0, 0, 0, 500, 9);
                Engines.put(e, 200, 1, 1, 125, 0, 0, 0, 0, 0, 500, 9);
                e.addEvent((char) 3500);
                e.addEvent((char) 200);
                Engines.put(e, 300, 1, 1, 1, 0, 0, 0, 0, 1, 500, 36, 9, 9);
                e.addEvent((char) 300);
                assertEquals(9, LevelLoader.currentLevel);
                assertEquals(0x0102, e.ddlData[3000]);
                assertEquals(0x7fff, e.ddlData[3001]);
                assertEquals(-2, e.ddlData[3002]);
                assertEquals(0, e.ddlData[3003]);
                assertFalse(Engines.running(e, 3500));
                assertTrue(Engines.running(e, 200));
                e.ddlData[3000] = 0;
                e.addEvent((char) 300);
                assertEquals(0, e.ddlData[3000]);
            } finally {
                LevelLoader.currentLevel = old;
            }
        }
    }

    // [36, part 8] with no layout.part8.ddl: says it cannot read it, and the chain runs on to [6 set 2].
    @Test public void levelLoaderReportsAMissingPartAndRunsOn() {
        synchronized (GameScreen.lock) {
            short old = LevelLoader.currentLevel;
            PrintStream out = System.out;
            ByteArrayOutputStream said = new ByteArrayOutputStream();
            try {
                GameEngine e = Engines.fresh();
                e.resetThreshold = 3000;
                Engines.put(e, 300, 1, 1, 1, 0, 0, 0, 0, 1, 500, 36, 8, 6, 2, 0, 9);
                System.setOut(new PrintStream(said, true));
                e.addEvent((char) 300);
                assertEquals(2, e.ddlData[500]);
                assertTrue(said.toString().contains("cant read /layout.part8.ddl"));
            } finally {
                System.setOut(out);
                LevelLoader.currentLevel = old;
            }
        }
    }
}
