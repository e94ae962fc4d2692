package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.Test;

public class InputHandlersTest {
    @BeforeClass public static void start() { Emulator.start(); }

    /** One-shot event at `at` that sets bit 1 at `target`. */
    static void mark(GameEngine e, int at, int target) {
        Engines.put(e, at, 1, 1, 1, 0, 0, 0, 0, 1, target, 6, 1, 0, 9);
    }

    /** A key press seen by the record at 309 (param 500). */
    static void key(GameEngine e, int k) {
        e.currentKey = k;
        e.currentKeyPressed = true;
        e.handleEvent((char) 309, (char) 500);
    }

    /** A pen call as the phone sends it: the canvas's pointerPressed, pointerDragged or pointerReleased. */
    static void pen(String call, int x, int y) throws Exception {
        Method m = GameScreen.getInstance().canvas.getClass().getMethod("pointer" + call, int.class, int.class);
        m.setAccessible(true);
        m.invoke(GameScreen.getInstance().canvas, x, y);
    }

    static void tap(GameEngine e, int x, int y) throws Exception {
        pen("Pressed", x, y);
        pen("Released", x, y);
        Engines.frame(e);
    }

    /** Runs body on a clocked fresh engine that the screen's pen calls reach (RootScreen -> GameEngine.instance). */
    static void touched(Engines.Body body) throws Exception { Engines.clocked(50, e -> {
        GameEngine running = GameEngine.instance;
        GameEngine.instance = e;
        try {
            body.run(e);
        } finally {
            GameEngine.instance = running;
        }
    }); }

    /** Head 300 (endless, param 500) + [8, start node 700, node, 0, 0] + 9; node [flags, 4 swipe events
     *  (right, left, down, up), tap event, 4 links]: 700 right->720 firing 800, tap 820; 720 left->700 firing
     *  840, tap 860. Events 800/820/840/860 set 900/901/902/903. */
    static void nodes(GameEngine e) {
        Engines.put(e, 300, 1, 1, 125, 0, 0, 0, 0, 0, 500, 8, 700, 0, 0, 0, 9);
        Engines.put(e, 700, 0, 800, 0, 0, 0, 820, 720, 0, 0, 0);
        Engines.put(e, 720, 0, 0, 840, 0, 0, 860, 0, 700, 0, 0);
        for (int i = 0; i < 4; i++) mark(e, 800 + 20 * i, 900 + i);
        e.addEvent((char) 300);
    }

    @Test public void edgeScrollerFollowsKeyLinksBetweenNodes() throws Exception { Engines.clocked(50, e -> {
        nodes(e);
        assertEquals(700, e.ddlData[311]);
        key(e, 1 << 28);
        assertEquals(1, e.ddlData[900]);
        assertEquals(720, e.ddlData[311]);
        assertFalse(e.currentKeyPressed);
        key(e, 1 << 28);                 // no right link: press stays pending
        assertEquals(720, e.ddlData[311]);
        assertTrue(e.currentKeyPressed);
        e.ddlData[720] = 0x1000;         // node flag: tap consumed without its event
        key(e, 1 << 26);
        assertEquals(0, e.ddlData[903]);
        assertFalse(e.currentKeyPressed);
        e.ddlData[309] |= 0x100;         // hidden record ignores keys
        key(e, 1 << 27);
        assertEquals(720, e.ddlData[311]);
        e.ddlData[309] = 8;
        key(e, 1 << 27);
        assertEquals(1, e.ddlData[902]);
        assertEquals(700, e.ddlData[311]);
    }); }

    @Test public void edgeScrollerTurnsPenSwipesAndTapsIntoMoves() throws Exception { touched(e -> {
        nodes(e);
        tap(e, 50, 200);                 // bottom 52 px: no tap
        assertEquals(0, e.ddlData[901]);
        tap(e, 50, 100);
        assertEquals(1, e.ddlData[901]);
        pen("Pressed", 50, 100);
        pen("Dragged", 100, 100);        // 50 right: not yet a swipe
        Engines.frame(e);
        assertEquals(700, e.ddlData[311]);
        pen("Dragged", 120, 110);        // 70 right
        Engines.frame(e);
        assertEquals(1, e.ddlData[900]);
        assertEquals(720, e.ddlData[311]);
        pen("Dragged", -20, 100);        // same drag, now 70 left: locked
        Engines.frame(e);
        pen("Released", -20, 100);       // the swipe's release is no tap
        Engines.frame(e);
        assertEquals(720, e.ddlData[311]);
        assertEquals(0, e.ddlData[902]);
        assertEquals(0, e.ddlData[903]);
        tap(e, 50, 100);                 // the release unlocked: a new tap works
        assertEquals(1, e.ddlData[903]);
    }); }

    // Head 300 (200 ms, repeat 3, param 500) + [10, resume, end 324] + sub-chain [6 set 1] [7 wait half]
    // [3 clear 1] [6 set 2] 9 + 9.
    @Test public void chainLayoutResumesAtItsWaitAndRestartsEachCycle() throws Exception { Engines.clocked(50, e -> {
        Engines.put(e, 300, 1, 1, 25, 0, 0, 0, 0, 3, 500, 10, 0, 324,
                6, 1, 0, 7, -1, 16384, 3, 1, 0, 6, 2, 0, 9, 9);
        e.addEvent((char) 300);
        Engines.frame(e);                // t=50
        assertEquals(1, e.ddlData[500]);
        Engines.frame(e);                // t=100: the wait passes
        assertEquals(2, e.ddlData[500]);
        e.ddlData[500] = 0;
        Engines.frame(e);                // done for this cycle
        assertEquals(0, e.ddlData[500]);
        Engines.frame(e);                // t=200: new cycle
        assertEquals(1, e.ddlData[500]);
        assertEquals(1, e.ddlData[306]);
        for (int i = 0; i < 7; i++) Engines.frame(e);
        assertTrue(Engines.running(e, 300));
        Engines.frame(e);                // t=600: third cycle over
        assertFalse(Engines.running(e, 300));
        assertEquals(2, e.ddlData[306]);
    }); }

    // Head 300 (endless, param 500) + [11, 2 values, entry 800, 0, index, events 820, 840] + 9.
    @Test public void animateAdvancesACyclingCounterOnEachPress() throws Exception { touched(e -> {
        Engines.put(e, 300, 1, 1, 125, 0, 0, 0, 0, 0, 500, 11, 2, 800, 0, 5, 820, 840, 9);
        for (int i = 0; i < 3; i++) mark(e, 800 + 20 * i, 900 + i);
        e.addEvent((char) 300);
        assertEquals(1, e.ddlData[900]);
        assertEquals(0, e.ddlData[313]);
        key(e, 1 << 26);
        assertEquals(1, e.ddlData[901]);
        assertEquals(1, e.ddlData[313]);
        assertFalse(e.currentKeyPressed);
        tap(e, 60, 60);
        assertEquals(1, e.ddlData[902]);
        assertEquals(0, e.ddlData[313]);   // wrapped
        e.ddlData[901] = 0;
        pen("Pressed", 60, 60);
        pen("Dragged", 70, 60);            // moved: no press
        pen("Released", 70, 60);
        Engines.frame(e);
        e.ddlData[309] |= 0x100;
        key(e, 1 << 26);
        assertEquals(0, e.ddlData[901]);
        assertEquals(0, e.ddlData[313]);
    }); }
}
