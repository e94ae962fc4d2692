package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shipped data run by the real MIDlet, driven by keys from its list menu (items: 0 Resume,
 * 1 Tower, 2 Trail, 3 Level part, 4 Sound, 5 Music, 6 English, 7 French, 8 Save, 9 Reset, 10 Exit,
 * 11 Scores; 12 More games only with a JAD, MoreGamesTest).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppFlowTest {
    static final int DOWN = 536870912, LEFT = 268435456, FIRE = 67108864, LEFT_SOFT = 8388608;
    static GameEngine e;
    static int choice;
    static int menu;

    @BeforeClass
    public static void start() {
        Emulator.start();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameEngine.instance != null && GameEngine.instance.loadPhase == 10;
            }
        }, 30000));
        e = GameEngine.instance;
        choice = e.getEventForId((short) 758);
        menu = e.ddlData[e.getEventForId((short) 801) + 8];
    }

    static boolean until(Emulator.Condition c) {
        boolean held = Emulator.waitFor(c, 5000);
        synchronized (GameScreen.lock) {
            return held;
        }
    }

    static void press(int key) {
        GameScreen.getInstance().dispatchKey(key, 0);
        until(new Emulator.Condition() {
            public boolean holds() {
                return !e.keyPending;
            }
        });
    }

    static void choose(int item) {
        until(menuShown(true));
        while (e.ddlData[choice + 4] != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static Emulator.Condition menuShown(final boolean shown) {
        return new Emulator.Condition() {
            public boolean holds() {
                return ((e.ddlData[menu] & 0x100) == 0) == shown;
            }
        };
    }

    @Test
    public void a_loadsAndPaintsTheRootSceneWithTheMenu() {
        assertTrue(until(menuShown(true)));
        assertTrue(e.menuController.inPauseMenu);
        synchronized (GameScreen.lock) {
            Image image = Image.createImage(176, 220);
            e.paint(image.getGraphics());
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, 2, 150, 1, 1);
            assertEquals(0x102040, pixel[0] & 0xFFFFFF);
            // the title is drawn in yellow
            int[] title = new int[176 * 14];
            image.getRGB(title, 0, 176, 0, 4, 176, 14);
            boolean yellow = false;
            for (int i = 0; i < title.length; i++) {
                yellow |= (title[i] & 0xFFFFFF) == 0xFFFF00;
            }
            assertTrue(yellow);
        }
    }

    @Test
    public void b_soundItemTogglesSoundAndItsLabel() {
        choose(4);
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return "Sound off".equals(e.translations[34]);
            }
        }));
        assertFalse(e.soundEnabled);
        choose(4);
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return "Sound on".equals(e.translations[34]) && e.soundEnabled;
            }
        }));
    }

    // with sound off, Francais shows the sound and music labels' present settings in French
    @Test
    public void c_languageItemsSwitchTheTranslations() {
        choose(4);
        choose(7);
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return "Reprendre".equals(e.translations[4]);
            }
        }));
        assertEquals(1, GameEngine.languageIndex);
        assertEquals("Son non", e.translations[34]);
        assertEquals("Musique oui", e.translations[35]);
        choose(6);
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return "Resume".equals(e.translations[4]);
            }
        }));
        choose(4);
    }

    @Test
    public void d_levelItemLoadsThePartWhoseEventShowsItsText() {
        choose(3);
        final int levelText = e.ddlData[e.resetThreshold + 8];
        assertTrue(levelText > 260);
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return (e.ddlData[levelText] & 0x100) == 0;
            }
        }));
        assertTrue(until(menuShown(false)));
        assertFalse(e.menuController.inPauseMenu);
    }

    @Test
    public void e_leftSoftKeyOpensThePauseMenuAndResumeClosesIt() {
        press(LEFT_SOFT);
        assertTrue(until(menuShown(true)));
        assertTrue(e.menuController.inPauseMenu);
        choose(0);
        assertTrue(until(menuShown(false)));
        press(LEFT_SOFT);
    }

    // plays a game from its menu item by pressing key until its end brings the menu back (its score
    // registration, which depends on timing here, is GamesTest's)
    static void play(int item, final int game, int key) {
        choose(item);
        assertTrue(until(menuShown(false)));
        assertEquals(game, e.ddlData[e.getEventForId((short) 741) + 2]);
        for (int i = 0; i < 200 && !menuShown(true).holds(); i++) {
            press(key);
            Emulator.waitFor(menuShown(true), 300);
        }
        assertTrue(until(menuShown(true)));
    }

    @Test
    public void f_towerGameRunsFromTheMenuBackToIt() {
        play(1, 0, FIRE);
    }

    @Test
    public void g_trailGameRunsFromTheMenuBackToIt() {
        play(2, 3, LEFT);
    }

    static int number(int id) {
        return NumberDrawer.getValue(e.getEventForId((short) id), e);
    }

    // two tower scores and a trail score registered as the games do (game number 0, 3); the scores
    // view's number elements 500-505 show both top threes, down scrolls its bitmap-font text box, fire
    // goes back
    @Test
    public void gs_scoresItemShowsBothTopThreesAndFireGoesBack() {
        int scores = e.getEventForId((short) 734) + 2;
        synchronized (GameScreen.lock) {
            int game = e.getEventForId((short) 741) + 2;
            e.ddlData[game] = 0;
            e.menuController.registerScore(e, (short) 32000, false);
            e.menuController.registerScore(e, (short) 31000, false);
            e.ddlData[game] = 3;
            e.menuController.registerScore(e, (short) 32000, false);
        }
        choose(11);
        assertTrue(until(menuShown(false)));
        for (int k = 0; k < 6; k++) {
            assertEquals(e.ddlData[scores + k], number(500 + k));
        }
        assertEquals(31000, number(501));
        assertEquals(32000, number(503));
        assertTrue(until(() -> e.textViews[0] != null && e.translations[15].equals(e.textViews[0].text)));
        press(DOWN);
        assertEquals(1, e.textViews[0].topLine);
        press(FIRE);
        assertTrue(until(menuShown(true)));
        assertEquals("no more-games item without the JAD", 0, e.ddlData[choice + 19 + 24]);
    }

    // a saved state (its return after a restart is SaveRestoreTest's) and the scores are gone after Reset
    @Test
    public void h_resetClearsTheSavedStateAndTheScoresAndReloads() throws Exception {
        choose(8);
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return stored("CARLYSTATE");
            }
        }));
        choose(9);
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return !stored("CARLYSTATE") && e.loadPhase == 10;
            }
        }));
        assertEquals(0, number(500) + number(503));
    }

    static boolean stored(String name) {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void i_exitItemEndsTheMidlet() {
        choose(10);
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().destroyRequested;
            }
        }));
    }
}
