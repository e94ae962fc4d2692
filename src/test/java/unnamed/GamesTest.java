package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;

public class GamesTest {
    static final int UP = 1 << 30, LEFT = 1 << 28, RIGHT = 1 << 27, FIRE = 1 << 26;

    @BeforeClass public static void start() { Emulator.start(); }

    // Ids: 734 scores (game 1 top three at 3903..3905 = 9000,5000,0),
    // 741 game number 1, 735 settings, 821/812 game shown (0x100), 820/811 input (+2 = 0), 819 (+3 = -120).
    private static void eng(GameEngine e) {
        RandomUtil.random.setSeed(7);
        int[] ids = {734, 3900, 741, 3910, 735, 3920, 821, 3930, 812, 3930, 820, 3940, 811, 3940, 819, 3950};
        for (int i = 0; i < ids.length; i += 2) e.idToIndex[ids[i]] = (char) ids[i + 1];
        Engines.put(e, 3903, 9000, 5000, 0);
        e.ddlData[3912] = 1;
        e.ddlData[3930] = 0x100;
        e.ddlData[3953] = -120;
    }

    // ElementDrawer record [1, 0, 0, 0, n, 0, children...] with n shown 6-cell children right after it.
    private static void table(GameEngine e, int at, int n) {
        Engines.put(e, at, 1, 0, 0, 0, n, 0);
        for (int k = 0; k < n; k++) {
            int c = at + 6 + n + 6 * k;
            e.ddlData[at + 6 + k] = (short) c;
            e.ddlData[c] = 1;
        }
    }

    private static int child(GameEngine e, int t, int k) { return e.ddlData[t + 6 + k]; }

    private static boolean hidden(GameEngine e, int el) { return (e.ddlData[el] & 0x100) != 0; }

    private static boolean queued(GameEngine e, int ev) {
        return ev > 0 && Engines.running(e, ev);
    }

    // Up to max frames with key queued before each (0: none), stopping once event stop is queued.
    private static void run(GameEngine e, int key, int max, int stop) {
        for (int i = 0; i < max && !queued(e, stop); i++) {
            if (key != 0) e.queueKey(key, 0);
            Engines.frame(e);
        }
    }

    private static short[] scores(GameEngine e) {
        return new short[] {e.ddlData[3903], e.ddlData[3904], e.ddlData[3905]};
    }

    // Tower: head 1591 [1,1,125,0,0,0,0,0,1400] + type-26 record 1600 (45 cells), state at 2000; segment
    // table 1400 (3), miss icons 1440/1470 (2), events: right miss 1530, over 1550, next 1560; score 1570.
    private static void tower(GameEngine e, int firstX) {
        eng(e);
        table(e, 1400, 3);
        table(e, 1440, 2);
        table(e, 1470, 2);
        for (int ev : new int[] {1530, 1550, 1560}) Engines.put(e, ev, 1, 0, 125, 0, 0, 0, 0, 0, 9);
        Engines.put(e, 1591, 1, 1, 125, 0, 0, 0, 0, 0, 1400,
                26, 3, 1400, 1998, 20, 50, firstX, 50, 0, 0, 32767, 32767, 0, 3277, 0, 0, 0, 1500, 0, 1530,
                1510, 0, 0, 1550, 1440, 1470, 100, 0, 200, 10, 100, 90, 2, 0, 0, 0, 0, 0, 256, 0, 0, 0, 1570, 2,
                1560, 9);
        e.addEvent((char) 1591);
    }

    // tower(47): first segment 3 px left of the drop x; fire drops both, score goes third
    @Test
    public void towerStacksTwoSegmentsAndRegistersTheScore() throws Exception {
        Engines.clocked(50, e -> {
            tower(e, 47);
            int s0 = child(e, 1400, 0), s1 = child(e, 1400, 1), s2 = child(e, 1400, 2);
            assertEquals(47, e.ddlData[s0 + 2]);
            assertEquals(100, e.ddlData[s0 + 3]);
            assertFalse(hidden(e, s1));
            assertTrue(hidden(e, s2));
            run(e, 0, 5, 0);
            assertEquals("waits for fire", 0, e.ddlData[s1 + 3]);
            run(e, FIRE, 60, 1560);
            assertEquals(60, e.ddlData[s2 + 3]);
            // 3 px off: 170 * 2/3 -> 42 shown; dead on top: 200 -> 75
            assertEquals(117, e.ddlData[1570 + 13]);
            assertEquals(117, scores(e)[2]);
            assertEquals(5000, scores(e)[1]);
            assertTrue(queued(e, 1560));
        });
    }

    // tower(47): segment 1 lands at x 50, then the drop x moves to 53; the second landing fills the
    // 3-segment stack, which shifts down: the bottom element takes segment 1's x, the next segment 2's
    @Test
    public void towerShiftsTheFullStackDownElementByElement() throws Exception {
        Engines.clocked(50, e -> {
            tower(e, 47);
            for (int i = 0; i < 60 && e.ddlData[2016] < 1; i++) run(e, FIRE, 1, 0);
            e.ddlData[1607] = 53;
            run(e, FIRE, 60, 1560);
            assertEquals(50, e.ddlData[child(e, 1400, 0) + 2]);
            assertEquals(53, e.ddlData[child(e, 1400, 1) + 2]);
        });
    }

    // tower(20): every drop lands 30 px right (> tolerance 10); 2 misses allowed
    @Test
    public void towerEndsOnTheSecondMissWithoutScore() throws Exception {
        Engines.clocked(50, e -> {
            tower(e, 20);
            run(e, FIRE, 30, 1530);
            assertTrue(hidden(e, child(e, 1440, 0)));
            assertFalse(hidden(e, child(e, 1470, 0)));
            assertTrue(hidden(e, child(e, 1470, 1)));
            assertFalse("one miss left", queued(e, 1550));
            e.removeEvent((char) 1530);
            run(e, FIRE, 30, 1530);
            assertTrue("second miss ends it", queued(e, 1550));
            assertFalse(hidden(e, child(e, 1470, 1)));
            e.removeEvent((char) 1530);
            run(e, FIRE, 30, 0);
            assertFalse("no more drops", queued(e, 1530));
            assertFalse(queued(e, 1560));
            assertEquals(0, scores(e)[2]);
        });
    }

    // Trail: head 1300 [1,1,125,0,0,0,0,0,1180] + type-35 record 1309 (35 cells): 5x5 field of 10 px cells,
    // grid at 1012 (cell x,y at 1012 + 7y + x), reward respawn every reload ms; tables: obstacles 1100 (1), rewards 1700 (max(1, rewards)), trail 1140 (4); player 1180,
    // resource 1190; events: mark 1210 (shows param), unmark 1230, lose 1240, next 1250.
    private static void trail(GameEngine e, int rewards, int delay, int trig, int speed, int reload) {
        eng(e);
        table(e, 1100, 1);
        table(e, 1700, Math.max(1, rewards));
        table(e, 1140, 4);
        Engines.put(e, 1210, 1, 1, 1, 0, 0, 0, 0, 1, 0, 3, 0x100, 0, 9);
        Engines.put(e, 1230, 13, 1, 0, 9);
        Engines.put(e, 1240, 1, 0, 125, 0, 0, 0, 0, 0, 9, 0, 1, 0, 125, 0, 0, 0, 0, 0, 9);
        Engines.put(e, 1300, 1, 1, 125, 0, 0, 0, 0, 0, 1180,
                35, 5, 5, 10, 10, 1100, 1180, 0, 0, 0, 0, 0, 0, 0, 0, 1000, 1140, 1210, 1230, rewards, 1700, 3,
                0, 20, delay, -10, 1190, 1240, 0, trig, 0, reload, 0, speed, 1250, 9);
        e.addEvent((char) 1300);
    }

    private static int resource(GameEngine e) { return NumberDrawer.getValue((char) 1190, e); }

    // trail(1 reward, no auto-move, speed 1): walk onto the seeded reward; resource goes second
    @Test
    public void trailWalksToTheRewardAndRegistersTheResource() throws Exception {
        Engines.clocked(50, e -> {
            trail(e, 1, 0, 0, 1, 0);
            assertTrue("no 4x4 fits a 5x5 field", hidden(e, child(e, 1100, 0)));
            int r = child(e, 1700, 0), rx = e.ddlData[r + 2] / 10 + 1, ry = e.ddlData[r + 3] / 10 + 1;
            assertFalse(hidden(e, r));
            assertEquals(7500, resource(e));
            int moves = 5 - ry + Math.abs(rx - 3);
            assertTrue(moves > 0);
            for (int i = 0; i < 5 - ry; i++) run(e, UP, 1, 0);
            for (int i = 0; i < Math.abs(rx - 3); i++) run(e, rx > 3 ? RIGHT : LEFT, 1, 0);
            int m = child(e, 1140, 0);
            assertFalse("first trail marker shown", hidden(e, m));
            assertEquals(20, e.ddlData[m + 2]);
            assertEquals(40, e.ddlData[m + 3]);
            assertTrue(hidden(e, r));
            short score = (short) (7500 + 500 - 10 * moves);
            assertEquals(score, resource(e));
            run(e, 0, 3, 0);
            assertTrue(queued(e, 1250));
            assertFalse(queued(e, 1240));
            assertEquals(score, scores(e)[1]);
            assertEquals(5000, scores(e)[2]);
        });
    }

    // trail(5 rewards, 1 obstacle): all five shown on reward cells of their own; walking onto the
    // third one hides it
    @Test
    public void trailPlacesAndCollectsEveryRewardOfItsOwnTable() throws Exception {
        Engines.clocked(50, e -> {
            trail(e, 5, 0, 0, 1, 0);
            Set<Integer> cells = new HashSet<>();
            for (int k = 0; k < 5; k++) {
                int r = child(e, 1700, k), cell = 1012 + (e.ddlData[r + 3] / 10 + 1) * 7 + e.ddlData[r + 2] / 10 + 1;
                assertFalse(hidden(e, r));
                assertEquals(1, e.ddlData[cell]);
                assertTrue("a cell of its own", cells.add(cell));
            }
            int r = child(e, 1700, 2), rx = e.ddlData[r + 2] / 10 + 1, ry = e.ddlData[r + 3] / 10 + 1;
            for (int i = 0; i < 5 - ry; i++) run(e, UP, 1, 0);
            for (int i = 0; i < Math.abs(rx - 3); i++) run(e, rx > 3 ? RIGHT : LEFT, 1, 0);
            assertTrue(hidden(e, r));
        });
    }

    // trail(2 rewards, respawn every 500 ms): collect the one at (4,3), step up onto (4,2); while
    // every other free cell is walled, the player's own cell takes no reward; once they are free
    // again the reward comes back once, and with none hidden a respawn places nothing
    @Test
    public void trailRespawnsAHiddenRewardOnlyOnAFreeCell() throws Exception {
        Engines.clocked(50, e -> {
            trail(e, 2, 0, 0, 1, 500);
            SoundHandler h = (SoundHandler) e.eventHandlers[35];
            int r = child(e, 1700, 1);
            run(e, UP, 1, 0);
            run(e, UP, 1, 0);
            run(e, RIGHT, 1, 0);
            run(e, UP, 1, 0);
            assertTrue(hidden(e, r));
            int player = 1012 + 2 * 7 + 4;
            List<Integer> walled = new ArrayList<>();
            for (int c = 1012 + 8; c < 1012 + 41; c++) {
                if (e.ddlData[c] == 0 && c != player) { e.ddlData[c] = 2; walled.add(c); }
            }
            run(e, 0, 12, 0);
            assertTrue(hidden(e, r));
            assertEquals(0, e.ddlData[player]);
            for (int c : walled) e.ddlData[c] = 0;
            run(e, 0, 25, 0);
            assertFalse(hidden(e, r));
            assertEquals(2, h.remaining);
            assertEquals("nothing written at cell 0", 0, e.ddlData[1]);
        });
    }

    // trail(no reward, delay 100, wall ends round, speed 50): one UP press runs into the top wall
    @Test
    public void trailKeepsMovingAndLosesOnTheWall() throws Exception {
        Engines.clocked(50, e -> {
            trail(e, 0, 100, 1, 50, 0);
            assertEquals(5000, resource(e));
            run(e, UP, 1, 0);
            run(e, 0, 2, 0);
            assertEquals("waits the delay", 28, e.ddlData[1180 + 3]);
            run(e, 0, 40, 1240);
            assertTrue(queued(e, 1240));
            assertEquals("row 1", -2, e.ddlData[1180 + 3]);
            assertEquals(4960, resource(e));
            assertFalse(queued(e, 1250));
            assertEquals(0, scores(e)[2]);
        });
    }
}
