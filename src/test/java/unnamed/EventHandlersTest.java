package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.Test;

public class EventHandlersTest {
    @BeforeClass public static void start() { Emulator.start(); }

    // Head 300 [1, 1 param, 200 ms, start, start, progress, cycle, repeat 1, 500] + [6 set 2 at param] + 9;
    // 400: same with a stored period of 1.
    @Test public void timeSlotRunsItsChainEachFrameUntilTheOneShotPeriodEnds() throws Exception { Engines.clocked(50, e -> {
        Engines.put(e, 300, 1, 1, 25, 0, 0, 0, 0, 1, 500, 6, 2, 0, 9);
        e.addEvent((char) 300);
        assertTrue(Engines.running(e, 300));
        assertEquals(2, e.ddlData[500]);
        e.ddlData[500] = 0;
        e.ddlData[300] |= 0x100;       // hidden: chain skipped, time frozen
        Engines.frame(e);
        assertEquals(0, e.ddlData[500]);
        e.ddlData[300] = 1;
        Engines.frame(e);              // t=100, 50 ms counted
        assertEquals(2, e.ddlData[500]);
        assertEquals(8192, e.ddlData[305]);
        Engines.frame(e);
        Engines.frame(e);
        assertTrue(Engines.running(e, 300));
        Engines.frame(e);              // 200 ms counted: expired
        assertEquals(32767, e.ddlData[305]);
        assertFalse(Engines.running(e, 300));
        Engines.put(e, 400, 1, 1, 1, 0, 0, 0, 0, 1, 510, 6, 2, 0, 9);
        e.addEvent((char) 400);
        assertEquals(2, e.ddlData[510]);
        assertFalse(Engines.running(e, 400));
    }); }

    // Head 300 (1 s, endless, param 500) + [2, offset 1, limit 10, 0] + [6 set 4 at param] + 9.
    @Test public void thresholdBlocksTheChainUntilTheValuePassesTheLimit() throws Exception { Engines.clocked(50, e -> {
        Engines.put(e, 300, 1, 1, 125, 0, 0, 0, 0, 0, 500, 2, 1, 10, 0, 6, 4, 0, 9);
        e.ddlData[501] = 10;
        e.addEvent((char) 300);
        Engines.frame(e);
        assertEquals(0, e.ddlData[500]);
        e.ddlData[501] = 11;
        Engines.frame(e);
        assertEquals(4, e.ddlData[500]);
    }); }

    // Head 300 (params 500, 510) + [3 clear 0x0F at param+1] + [6 set 0x30 at param+1] + 9.
    @Test public void maskRecordsClearAndSetBitsOnEachParam() throws Exception { Engines.clocked(50, e -> {
        Engines.put(e, 300, 1, 2, 125, 0, 0, 0, 0, 0, 500, 510, 3, 0x0F, 1, 6, 0x30, 1, 9);
        e.ddlData[501] = 0x10F;
        e.ddlData[511] = 0x11;
        e.addEvent((char) 300);
        assertEquals(0x130, e.ddlData[501]);
        assertEquals(0x30, e.ddlData[511]);
    }); }

    // One-shot head 300 + [4, image 2+1, name at 10, dx 7, dy -4, 0] + [4, image 3+1, name 10, 5, 6, 0] + 9;
    // string pool at 10: length -10 (read as 10), "/hourglass".
    @Test public void loadImageSwapsTheNamedImageIn() throws Exception { Engines.clocked(50, e -> {
        e.stringPool = new byte[30];
        e.stringPool[10] = -10;
        System.arraycopy("/hourglass".getBytes(), 0, e.stringPool, 13, 10);
        e.imageReplacements[3] = 1;    // replaced: dropped, not loaded
        e.images[3] = Image.createImage(1, 1);
        Engines.put(e, 300, 1, 1, 1, 0, 0, 0, 0, 1, 500, 4, 3, 10, 7, -4, 0, 4, 4, 10, 5, 6, 0, 9);
        e.addEvent((char) 300);
        assertNotNull(e.images[2]);
        assertEquals(10, e.imageNameOffsets[2]);
        assertEquals(7, e.imageOffsets[4]);
        assertEquals(-4, e.imageOffsets[5]);
        assertNull(e.images[3]);
        assertEquals(6, e.imageOffsets[7]);
    }); }

    // One-shot head 300 + [5, 2 events: 400 (endless), 420 (one-shot)] + 9; each listed event sets bit 1
    // at its param. 300 ends on its own head's flag though the events it starts clear the shared one.
    @Test public void oneShotEventRunsItsListedEventsAndLeavesItsSlot() throws Exception { Engines.clocked(50, e -> {
        Engines.put(e, 300, 1, 1, 1, 0, 0, 0, 0, 1, 500, 5, 2, 400, 420, 9);
        Engines.put(e, 400, 1, 1, 125, 0, 0, 0, 0, 0, 600, 6, 1, 0, 9);
        Engines.put(e, 420, 1, 1, 1, 0, 0, 0, 0, 1, 610, 6, 1, 0, 9);
        e.addEvent((char) 300);
        assertEquals(1, e.ddlData[600]);
        assertEquals(1, e.ddlData[610]);
        assertFalse(Engines.running(e, 300));
        assertTrue(Engines.running(e, 400));
        assertFalse(Engines.running(e, 420));
        assertEquals(300, e.currentIndex);   // the caller's timer is kept
    }); }

    // Head 300 (1 s, endless) + [7, -1, progress 16384] + [6 set 1] + 9;
    // head 330 + [7, cycle 1, progress 0] + [6 set 1 at 510] + 9.
    @Test public void menuHandlerWaitsForTheTimersPosition() throws Exception { Engines.clocked(50, e -> {
        Engines.put(e, 300, 1, 1, 125, 0, 0, 0, 0, 0, 500, 7, -1, 16384, 6, 1, 0, 9);
        Engines.put(e, 330, 1, 1, 125, 0, 0, 0, 0, 0, 510, 7, 1, 0, 6, 1, 0, 9);
        e.addEvent((char) 300);
        e.addEvent((char) 330);
        for (int i = 0; i < 9; i++) Engines.frame(e);   // t=450
        assertEquals(0, e.ddlData[500]);
        Engines.frame(e);                                // t=500: half the period
        assertEquals(1, e.ddlData[500]);
        assertEquals(0, e.ddlData[510]);
        e.ddlData[336] = 1;                              // cycle 1
        Engines.frame(e);
        assertEquals(1, e.ddlData[510]);
    }); }

    // One-shot head 300 (params 500, 501) + [15, sound 2+1] + [15, 0 = none] + [12, 2 sounds: 4, 5] + 9.
    @Test public void soundRecordsPlayOnceOnTheLastParam() throws Exception { Engines.clocked(50, e -> {
        final StringBuilder log = new StringBuilder();
        SoundManager sm = SoundManager.getInstance();
        int current = sm.currentSound;
        boolean on = Config.soundOn;
        try {
            Config.soundOn = true;
            for (final int k : new int[] {2, 4, 5}) {
                SoundManager.players[k] = (Player) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[] {Player.class}, (p, m, a) -> {
                            if (m.getName().equals("start")) log.append(k);
                            return null;
                        });
            }
            Engines.put(e, 300, 1, 2, 1, 0, 0, 0, 0, 1, 500, 501, 15, 3, 15, 0, 12, 2, 4, 5, 9);
            e.addEvent((char) 300);
            assertEquals("245", log.toString());
            e.soundEnabled = false;
            e.addEvent((char) 300);
            assertEquals("245", log.toString());
        } finally {
            SoundManager.players[2] = SoundManager.players[4] = SoundManager.players[5] = null;
            sm.currentSound = current;
            Config.soundOn = on;
        }
    }); }

    // Head 300 [13, 1 param 500] + [6 set 1 at param] + 9: run once, no slot; 320: the same head hidden
    // runs no chain; 340: endless head (param 520) + hidden [13, 1 word, 0] + [6 set 1] + 9: the chain
    // stops there and the event runs on.
    @Test public void endHeadRunsTheEventOnceAndAHiddenEndRecordStopsTheChain() throws Exception { Engines.clocked(50, e -> {
        Engines.put(e, 300, 13, 1, 500, 6, 1, 0, 9);
        Engines.put(e, 320, 13 | 0x100, 1, 510, 6, 1, 0, 9);
        Engines.put(e, 340, 1, 1, 125, 0, 0, 0, 0, 0, 520, 13 | 0x100, 1, 0, 6, 1, 0, 9);
        e.addEvent((char) 300);
        e.addEvent((char) 320);
        e.addEvent((char) 340);
        assertEquals(1, e.ddlData[500]);
        assertEquals(0, e.ddlData[510]);
        assertEquals(0, e.ddlData[520]);
        assertFalse(Engines.running(e, 300));
        assertFalse(Engines.running(e, 320));
        assertTrue(Engines.running(e, 340));
    }); }

    // One-shot head 300 (params 500, 501) + [20, signal 21 = sound on/off] + 9.
    @Test public void skipBehaviorSendsItsSignalToTheController() throws Exception { Engines.clocked(50, e -> {
        Engines.put(e, 300, 1, 2, 1, 0, 0, 0, 0, 1, 500, 501, 20, 21, 9);
        e.addEvent((char) 300);
        assertFalse(e.menuController.soundEnabled);
        assertFalse(e.soundEnabled);
        e.addEvent((char) 300);
        assertTrue(e.menuController.soundEnabled);
        assertTrue(e.soundEnabled);
    }); }
}
