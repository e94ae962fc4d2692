package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The shipped data started with a JAD (more.jad: C2M-BuySetup "menu", C2M-URL-en-GB, C2M-Label-en-GB),
 * driven by keys as AppFlowTest does. Without the JAD the item is gone (AppFlowTest).
 */
public class MoreGamesTest {
    static final int UP = 1073741824;

    @Test
    public void moreGamesItemShowsTheJadLabelOpensItsUrlAndExits() throws Exception {
        final StringBuffer messages = new StringBuffer();
        // the headless emulator reports a platformRequest as a message
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.append(text);
            }
        });
        Emulator.start("--propertiesjad", new File(MoreGamesTest.class.getResource("/more.jad").toURI()).getPath());
        AppFlowTest.start();
        final GameEngine e = AppFlowTest.e;
        assertTrue(AppFlowTest.until(AppFlowTest.menuShown(true)));
        AppFlowTest.press(UP);
        // up wraps to the last item, 12, which the list scrolls into its last row (10 of 0..10)
        assertEquals(12, e.ddlData[AppFlowTest.choice + 4]);
        int row = e.ddlData[ElementDrawer.nextIndex((char) e.ddlData[AppFlowTest.choice + 1], e) + 11];
        assertEquals(0, e.ddlData[row] & 0x100);
        assertEquals(133, e.ddlData[row + 8]);
        assertEquals("Extra games", e.translations[133]);
        AppFlowTest.press(AppFlowTest.FIRE);
        assertTrue(AppFlowTest.until(() -> GameScreen.getInstance().destroyRequested
                && messages.indexOf("http://example.com/games") >= 0));
    }
}
