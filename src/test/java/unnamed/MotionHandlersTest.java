package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class MotionHandlersTest {
    @BeforeClass public static void start() { Emulator.start(); }

    // Event head at 300: TimeSlot [1, 1 param, period/8, start, start, progress, cycle, repeat, 500].
    // Returns 309, where the record under test goes.
    private static int head(GameEngine e, int period8, int repeat) {
        return Engines.put(e, 300, 1, 1, period8, 0, 0, 0, 0, repeat, 500);
    }

    private static void frames(GameEngine e, int n) {
        for (int i = 0; i < n; i++) Engines.frame(e);
    }

    // 1000 ms once; [18|0x400 absolute, target 100, start, -, field 2, anchor 0]; element 500 x=20.
    @Test public void envelopeTweensFieldToTargetOverTimerThenEnds() throws Exception {
        Engines.clocked(100, new Engines.Body() { public void run(GameEngine e) {
            Engines.put(e, head(e, 125, 1), 18 | 0x400, 100, 0, 0, 2, 0, 9);
            e.ddlData[502] = 20;
            e.addEvent((char) 300);
            assertEquals(20, e.ddlData[502]);
            frames(e, 5);
            assertEquals("half way", 60, e.ddlData[502]);
            frames(e, 5);
            assertEquals(100, e.ddlData[502]);
            assertEquals("one-shot timer frees its slot", 0, e.eventSlots[0]);
        }});
    }

    // Relative mode [18, amount 40, applied, -, field 2, 0]: adds only the change, keeps other edits.
    @Test public void relativeEnvelopeKeepsOtherEditsToTheField() throws Exception {
        Engines.clocked(100, new Engines.Body() { public void run(GameEngine e) {
            Engines.put(e, head(e, 125, 1), 18, 40, 0, 0, 2, 0, 9);
            e.ddlData[502] = 10;
            e.addEvent((char) 300);
            frames(e, 5);
            assertEquals(30, e.ddlData[502]);
            e.ddlData[502] += 5;
            frames(e, 5);
            assertEquals(55, e.ddlData[502]);
        }});
    }

    // One-shot head, then [19, to slot 5, from slot 4]: copies translation text.
    @Test public void opMoveCopiesTextAndMarksOpenMenu() throws Exception {
        Engines.clocked(100, new Engines.Body() { public void run(GameEngine e) {
            Engines.put(e, head(e, 1, 1), 19, 5, 4, 9);
            e.translations[4] = "Hi";
            e.textViews[0] = new TextView(null);
            e.activeTextView = 1;
            e.addEvent((char) 300);
            assertEquals("Hi", e.translations[5]);
            assertTrue(e.textViews[0].textChanged);
        }});
    }

    // [22, unit 8, thickness 4]; panel 500 (flag 0x200, +2 fixed w 10, +3 fixed h 6), its 19 part
    // ids at 504.., part k at 600+10k; part 17 is the reference size.
    @Test public void wallPatcherResizesPanelPartsAndClampsMiddle() throws Exception {
        Engines.clocked(100, new Engines.Body() { public void run(GameEngine e) {
            Engines.put(e, head(e, 1, 1), 22, 8, 4, 9);
            Engines.put(e, 500, 0x201, 0, 10, 6);
            for (int k = 0; k < 19; k++) e.ddlData[504 + k] = (short) (600 + 10 * k);
            Engines.put(e, 772, 68, 50);
            e.addEvent((char) 300);
            assertEquals(50, e.ddlData[603]);   // middle width 68-8-10
            assertEquals(36, e.ddlData[604]);   // middle height 50-4-4-6
            assertEquals(6, e.ddlData[624]);    // 50/8 whole tiles
            assertEquals(9, e.ddlData[665]);    // 36/4
            assertEquals(21, e.ddlData[763]);   // 15 up from the bottom
            assertEquals(32, e.ddlData[655]);   // height - thickness
            Engines.put(e, 772, 5, 5);
            e.addEvent((char) 300);
            assertEquals(16, e.ddlData[603]);
            assertEquals(8, e.ddlData[604]);
            assertEquals(2, e.ddlData[624]);
        }});
    }

    // 1000 ms head, [24, n 4, field 2, 10, 20, 30, 40]: value picked by timer progress.
    @Test public void loadIndexedPicksKeyframeByProgressAndSkipsWhenHidden() throws Exception {
        Engines.clocked(100, new Engines.Body() { public void run(GameEngine e) {
            Engines.put(e, head(e, 125, 1), 24, 4, 2, 10, 20, 30, 40, 9);
            e.addEvent((char) 300);
            assertEquals(10, e.ddlData[502]);
            frames(e, 5);
            assertEquals(30, e.ddlData[502]);
            frames(e, 5);
            assertEquals("full progress stays on the last", 40, e.ddlData[502]);
            e.ddlData[309] |= 0x100;
            e.ddlData[502] = 0;
            e.addEvent((char) 300);
            assertEquals(0, e.ddlData[502]);
        }});
    }

    // [27|flags, value 5, field 2, anchor]; element 500 +1 = image 2 + 1, a 20x10 image.
    @Test public void waveVoicePlacesByAnchorAndImageSize() throws Exception {
        Engines.clocked(100, new Engines.Body() { public void run(GameEngine e) {
            Engines.put(e, head(e, 1, 1), 27, 5, 2, 0x1 | 0x800, 9);
            e.images[2] = Image.createImage(20, 10);
            e.ddlData[501] = 3;
            e.addEvent((char) 300);
            assertEquals("centre 88 - half width 10 + 5", 83, e.ddlData[502]);
            Engines.put(e, 309, 27 | 0x400, 7, 700, 0x8 | 0x4000);
            e.addEvent((char) 300);
            assertEquals("absolute: bottom 220 - height 10 + 7", 217, e.ddlData[700]);
        }});
    }

    // Endless head, [33, rise after bounce 0, ground 100, speed, jump -200, sound 0, frac, gravity
    // 1000, image 7, 0...]; element 500 y (+3) starts on the ground.
    @Test public void filterVoiceJumpsFallsAndBouncesOffTheGround() throws Exception {
        Engines.clocked(100, new Engines.Body() { public void run(GameEngine e) {
            Engines.put(e, head(e, 125, 0), 33, 0, 100, 0, -200, 0, 0, 1000, 7, 0, 0, 0, 0, 0, 9);
            e.ddlData[503] = 100;
            e.addEvent((char) 300);
            Engines.frame(e);
            assertTrue("goes up", e.ddlData[503] < 100);
            assertEquals(7, e.ddlData[501]);
            for (int i = 0; i < 4 && (e.ddlData[309] & 0x400) == 0; i++) {
                Engines.frame(e);
                assertTrue(e.ddlData[503] <= 100);
            }
            assertTrue("bounced", (e.ddlData[309] & 0x400) != 0);
            assertTrue("below the ground", e.ddlData[503] < 100);
            assertTrue("moving up", e.ddlData[312] < 0);
        }});
    }
}
