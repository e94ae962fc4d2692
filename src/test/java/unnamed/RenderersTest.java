package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class RenderersTest {
    static final int R = 0xFF0000, G = 0x00FF00, B = 0x0000FF, W = 0xFFFFFF;

    @BeforeClass public static void start() { Emulator.start(); }

    // Puts a w*h image of one colour at e.images[k] (stored index k+1).
    private static void img(GameEngine e, int k, int w, int h, int rgb) {
        Image i = Image.createImage(w, h);
        Graphics g = i.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        e.images[k] = i;
        e.imageCount = (short) Math.max(e.imageCount, k + 1);
    }

    private static int px(Image i, int x, int y) {
        int[] p = new int[1];
        i.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    // Font: baseline 4, space 3, one glyph '!' = segment (0,0)-(2,0), width 2.
    private static BitmapFont font(GameEngine e) {
        byte[] b = {0, 4, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 1, 0, 0, 0, 2, 0};
        e.fonts[0] = BitmapFont.read(new DataInputStream(new ByteArrayInputStream(b)), null);
        return e.fonts[0];
    }

    // Type 1 [flags|1, img, x, y, childCount, anchor, children...]; flag 512: short [flags, img, x, y].
    @Test public void elementDrawsImageThenChildrenRelativeToAnchoredPosition() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            img(e, 0, 2, 2, R);
            img(e, 1, 2, 2, B);
            e.imageOffsets[0] = 1;
            Engines.put(e, 300, 1, 1, 10, 5, 2, 0x1000, 320, 330);  // anchor: x -= width -> 8
            Engines.put(e, 320, 1 | 512, 2, 3, 3);
            Engines.put(e, 330, 1 | 256, 2, 0, 0, 0, 0);            // hidden child
            Engines.put(e, 340, 1 | 1024, 1, 10 + 352, 20, 0, 0);   // wraps by 2*176
            Image im = Image.createImage(40, 30);
            Graphics g = im.getGraphics();
            e.renderHandle(g, 300);
            e.renderHandle(g, 340);
            assertEquals(R, px(im, 9, 5));
            assertEquals(R, px(im, 10, 6));
            assertEquals(W, px(im, 11, 5));
            assertEquals("hidden child skipped", W, px(im, 8, 5));
            assertEquals(B, px(im, 11, 8));
            assertEquals(B, px(im, 12, 9));
            assertEquals(0, e.offsetX);
            assertEquals(0, e.offsetY);
            assertEquals("wrapped", R, px(im, 11, 20));
        }
    }

    // An image index from 4096 up is a sub-rectangle [x, y, w, h] of an image; it stops at the clip's right edge.
    @Test public void subImageDrawsOnlyInsideTheClip() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            img(e, 0, 8, 8, R);
            e.imageIndex = new short[] {1};
            e.imageRects = new short[] {2, 2, 4, 2};
            e.clipWidth = 3;
            e.clipHeight = 10;
            Image im = Image.createImage(10, 10);
            e.drawImage(im.getGraphics(), 4096, 1, 0);
            assertEquals(R, px(im, 2, 0));
            assertEquals(W, px(im, 3, 0));
        }
    }

    // Mirrored (0x2000), centred (0x800) 4x2 image whose origin x 177 is past the 176 px screen:
    // its leftmost column, at 175, still shows.
    @Test public void elementMirroredCentredDrawsItsPartOnScreen() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            e.clipWidth = 176;
            e.clipHeight = 220;
            img(e, 0, 4, 2, R);
            Engines.put(e, 300, 1 | 0x800 | 0x2000, 1, 177, 5, 0, 0);
            Image im = Image.createImage(10, 10);
            Graphics g = im.getGraphics();
            g.translate(-170, 0);
            e.renderHandle(g, 300);
            assertEquals(R, px(im, 5, 4));
            assertEquals(W, px(im, 4, 4));
        }
    }

    // Type 2 [flags|2, x, y, w, h, font, colLo, colHi, text, align, spacing].
    @Test public void plainTextDrawsTranslationAlignedWithRecordSpacing() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            BitmapFont f = font(e);
            e.translations[3] = "!!";
            Engines.put(e, 300, 2, 5, 6, 40, 20, 1, 0, 0x1FE, 3, 0, 1);
            Engines.put(e, 320, 2, 5, 9, 40, 20, 1, 0xFF, 0, 3, 4, 0); // right aligned
            Engines.put(e, 340, 2 | 256, 5, 12, 40, 20, 1, 0xFF, 0, 3, 0, 0);
            Engines.put(e, 360, 2, 5, 15, 40, 20, 1, 0xFF, 0, 4, 0, 0); // no text
            Image im = Image.createImage(50, 20);
            Graphics g = im.getGraphics();
            e.renderHandle(g, 300);
            assertEquals(3, f.charSpacing);
            assertEquals(R, px(im, 5, 6));
            assertEquals(R, px(im, 7, 6));
            assertEquals(W, px(im, 9, 6));
            assertEquals(R, px(im, 10, 6));
            e.renderHandle(g, 320); // 5 + 40 - 8 - 1
            assertEquals(W, px(im, 35, 9));
            assertEquals(B, px(im, 36, 9));
            e.renderHandle(g, 340);
            e.renderHandle(g, 360);
            assertEquals(W, px(im, 5, 12));
            assertEquals(W, px(im, 5, 15));
        }
    }

    // Type 2 wrapped (+9 bit 64), spacing 2: "!AAAAA!" ('!' 4 px, glyphless 'A' 2 px) in a 17 px box has
    // no break before the last '!' (18 px), so the line breaks before it and it starts the second line.
    @Test public void plainTextForcedBreakStartsTheNextLineWithTheOverflowingGlyph() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            font(e);
            e.translations[3] = "!AAAAA!";
            Engines.put(e, 300, 2, 0, 0, 17, 20, 1, 0, 0x1FE, 3, 64, 0);
            Image im = Image.createImage(30, 20);
            e.renderHandle(im.getGraphics(), 300);
            assertEquals(R, px(im, 0, 6));
            assertEquals(W, px(im, 4, 6));
        }
    }

    // With spacing 4 a '!' (6 px) fills a 6 px wrap width alone: "!!" wraps to one glyph a line.
    // Wrapped outside the lock, so a wrap that never ends fails by the timeout.
    @Test(timeout = 10000) public void wrapGivesAGlyphAsWideAsTheWidthALineOfItsOwn() {
        BitmapFont f;
        synchronized (GameScreen.lock) {
            f = font(Engines.fresh());
        }
        f.charSpacing = 4;
        int[][] lines = TextRenderer.wrapText("!!", f, 6, 0);
        assertArrayEquals(new int[] {1, 2}, lines[0]);
        assertArrayEquals(new int[] {6, 6}, lines[1]);
    }

    // Type 4 [flags|4, count, x, y, w, h, saved clip x4, children...]; 0x400 = intersect.
    @Test public void clipGroupIntersectsClipDrawsChildrenAndRestores() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            e.clipWidth = 176;
            e.clipHeight = 220;
            Engines.put(e, 350, 5 | 0x1000, 0, 0, 40, 30, 0xFF, 0); // fill all blue
            Engines.put(e, 300, 4 | 0x400, 1, 5, 5, 10, 10, 0, 0, 0, 0, 350);
            Image im = Image.createImage(40, 30);
            Graphics g = im.getGraphics();
            e.renderHandle(g, 300);
            assertEquals(B, px(im, 5, 5));
            assertEquals(B, px(im, 14, 14));
            assertEquals(W, px(im, 4, 4));
            assertEquals(W, px(im, 15, 15));
            assertEquals(0, e.clipX);
            assertEquals(176, e.clipWidth);
            assertEquals(220, g.getClipHeight());
            // inside a clip from (8, 8) the group keeps its own right and bottom edges at 14
            e.clipX = e.clipY = 8;
            im = Image.createImage(40, 30);
            e.renderHandle(im.getGraphics(), 300);
            assertEquals(B, px(im, 14, 14));
            assertEquals(W, px(im, 15, 14));
            assertEquals(W, px(im, 14, 15));
        }
    }

    // Clip set (flags 0), reset (0x800) and an empty intersection that skips the children.
    @Test public void clipGroupSetResetAndEmptyIntersection() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            Image im = Image.createImage(40, 30);
            Graphics g = im.getGraphics();
            e.offsetX = 1;
            Engines.put(e, 300, 4, 0, 3, 4, 7, 8);
            e.renderHandle(g, 300);
            assertArrayEquals(new int[] {4, 4, 7, 8},
                    new int[] {e.clipX, e.clipY, e.clipWidth, e.clipHeight});
            e.offsetX = 0;
            Engines.put(e, 310, 4 | 0x800);
            e.renderHandle(g, 310);
            assertArrayEquals(new int[] {0, 0, 176, 220},
                    new int[] {e.clipX, e.clipY, e.clipWidth, e.clipHeight});
            Engines.put(e, 350, 5 | 0x1000, 0, 0, 40, 30, 0xFF, 0);
            Engines.put(e, 400, 4 | 0x400, 1, 200, 0, 10, 10, 0, 0, 0, 0, 350);
            e.renderHandle(g, 400);
            assertEquals(W, px(im, 0, 0));
            assertEquals(176, e.clipWidth);
        }
    }

    // Type 5 [shape<<11|5, x1, y1, x2, y2, colLo, colHi, a, b, endLo, endHi]; 2 fill, 6 h-gradient,
    // 5 v-gradient (here one row high).
    @Test public void primitiveFillsRectAndGradients() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            e.offsetY = 1;
            Engines.put(e, 300, 5 | 2 << 11, 1, 1, 4, 3, 0, 0x1FE);
            Engines.put(e, 320, 5 | 6 << 11, 0, 5, 3, 6, 0, 0, 0, 0, 0xFF, 0);
            Engines.put(e, 340, 5 | 5 << 11, 5, 8, 7, 8, 0, 0x1FE, 0, 0, 0xFF, 0);
            Image im = Image.createImage(10, 10);
            Graphics g = im.getGraphics();
            e.renderHandle(g, 300);
            e.renderHandle(g, 320);
            e.renderHandle(g, 340);
            assertEquals(R, px(im, 5, 9));
            assertEquals(R, px(im, 7, 9));
            assertEquals(R, px(im, 1, 2));
            assertEquals(R, px(im, 3, 3));
            assertEquals(W, px(im, 4, 2));
            assertEquals(W, px(im, 1, 1));
            assertEquals(0, px(im, 0, 6));
            assertEquals(63, px(im, 1, 7));
            assertEquals(127, px(im, 2, 6));
            assertEquals(191, px(im, 3, 7));
        }
    }

    // Hidden (0x100) and off-screen (x1 > screen width, x2 < 0) primitives draw nothing.
    @Test public void primitiveHiddenOrOffScreenDrawsNothing() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            Engines.put(e, 300, 5 | 2 << 11 | 256, 0, 0, 9, 9, 0, 0);
            Engines.put(e, 320, 5 | 2 << 11, 177, 0, 190, 9, 0, 0);
            Engines.put(e, 340, 5 | 2 << 11, -5, 0, -1, 9, 0, 0);
            Image im = Image.createImage(10, 10);
            Graphics g = im.getGraphics();
            g.translate(-180, 0);
            e.renderHandle(g, 320);
            g.translate(185, 0);
            e.renderHandle(g, 340);
            g.translate(-5, 0);
            e.renderHandle(g, 300);
            for (int x = 0; x < 10; x++) assertEquals(W, px(im, x, 5));
        }
    }

    // Type 7 [flags|7, x, y, w, h, font, colLo, colHi, text, align, spacing, slot, sizeAnchor, posAnchor].
    @Test public void fontTextBoxAllocatesTextViewAndDrawsCentredLine() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            BitmapFont f = font(e);
            e.translations[3] = "!";
            Engines.put(e, 300, 7, 10, 10, 60, 30, 1, 0, 0x1FE, 3, 0, 0, 0, 0, 0);
            Image im = Image.createImage(80, 50);
            e.renderHandle(im.getGraphics(), 300);
            assertEquals(1, e.ddlData[311]);
            TextView v = e.textViews[0];
            assertSame(f, v.font);
            assertEquals(6, v.margin);
            assertEquals(1, e.requestedTextView);
            // margin 6; one 6 px line centred in 18 px -> y 16 + 6
            assertEquals(R, px(im, 16, 22));
            assertEquals(R, px(im, 18, 22));
            assertEquals(W, px(im, 16, 21));
        }
    }

    // Same type 7 record: the slot is reused, new text skips one paint, an emptied slot is remade.
    @Test public void fontTextBoxReusesSlotAndSkipsOnePaintOnNewText() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            font(e);
            e.translations[3] = "!";
            Engines.put(e, 300, 7, 10, 10, 60, 30, 1, 0, 0x1FE, 3, 0, 0, 0, 0, 0);
            e.renderHandle(Image.createImage(80, 50).getGraphics(), 300);
            e.translations[3] = "!!";
            Image im = Image.createImage(80, 50);
            e.renderHandle(im.getGraphics(), 300);
            assertEquals(1, e.ddlData[311]);
            assertNull(e.textViews[1]);
            assertEquals(W, px(im, 16, 22));
            e.renderHandle(im.getGraphics(), 300);
            assertEquals(R, px(im, 20, 22));
            e.textViews[0] = null;
            e.renderHandle(im.getGraphics(), 300);
            assertNotNull(e.textViews[0]);
            assertEquals(1, e.ddlData[311]);
        }
    }

    // Type 8 [flags|8, x, y, tile, cols, rows, leftCap, rightCap, tileW, tileH]; 0x200 caps, 0x800 size.
    @Test public void tiledSpriteDrawsGridWithCapsAndCellSize() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            img(e, 0, 1, 2, G);
            img(e, 1, 1, 2, B);
            img(e, 2, 2, 2, R);
            Engines.put(e, 300, 8 | 0x200, 1, 1, 3, 3, 2, 2, 1); // right cap image 0
            Engines.put(e, 320, 8 | 0x800, 1, 6, 3, 2, 1, 0, 0, 3, 0);
            Image im = Image.createImage(12, 10);
            Graphics g = im.getGraphics();
            e.renderHandle(g, 300);
            e.renderHandle(g, 320);
            for (int y = 1; y <= 4; y++) {
                assertEquals(B, px(im, 1, y));
                assertEquals(R, px(im, 2, y));
                assertEquals(R, px(im, 3, y));
                assertEquals(G, px(im, 4, y));
                assertEquals(W, px(im, 5, y));
            }
            assertEquals(R, px(im, 2, 6));
            assertEquals(W, px(im, 3, 6));
            assertEquals(R, px(im, 4, 7));
        }
    }

    // Type 9 [flags|9, x, y, w, h, font, colLo, colHi, maxLength, slot]; EditBox made via createEditBox.
    @Test public void editBoxCreatedOnceThenPaintsItsFrame() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            font(e);
            Engines.put(e, 300, 9, 2, 3, 12, 8, 1, 0xFF, 0, 5, 0);
            Image im = Image.createImage(30, 20);
            Graphics g = im.getGraphics();
            e.renderHandle(g, 300);
            e.renderHandle(g, 300);
            assertEquals(1, e.ddlData[309]);
            assertNull(e.editBoxes[1]);
            assertEquals(1, e.requestedEditBox);
            // a 12x8 frame at (2, 3) in the record's colour, empty inside
            assertEquals(B, px(im, 2, 3));
            assertEquals(B, px(im, 13, 10));
            assertEquals(W, px(im, 14, 11));
            assertEquals(W, px(im, 4, 5));
        }
    }

    // Type 9 record with every edit-box slot taken: slot stays 0 and nothing is drawn.
    @Test public void editBoxOutOfSlotsDrawsNothing() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            font(e);
            while (e.createEditBox(null, 0, 0, 0, 0, 1, 1, 0) != 0) { }
            Engines.put(e, 300, 9, 2, 3, 12, 8, 1, 0xFF, 0, 5, 0);
            Image im = Image.createImage(30, 20);
            e.renderHandle(im.getGraphics(), 300);
            assertEquals(0, e.ddlData[309]);
            assertEquals(0, e.requestedEditBox);
            assertEquals(W, px(im, 2, 3));
        }
    }

    // Type 10 [flags|10, x, y, -, -, digit0Img, ..., gap(+11), dy(+12), valueLo(+13), valueHi(+14)].
    @Test public void numberDrawsDigitFramesOfThirtyBitValue() {
        synchronized (GameScreen.lock) {
            GameEngine e = Engines.fresh();
            img(e, 0, 1, 2, R);
            img(e, 1, 1, 2, G);
            img(e, 7, 1, 2, B);
            Engines.put(e, 300, 10, 2, 1, 0, 0, 1);
            NumberDrawer.setValue((char) 300, e, 70001);
            Image im = Image.createImage(20, 10);
            Graphics g = im.getGraphics();
            e.renderHandle(g, 300);
            int[] want = {B, W, R, W, R, W, R, W, G, W};
            for (int i = 0; i < want.length; i++) assertEquals("x" + i, want[i], px(im, 2 + i, 1));
            // zero still draws one digit; gap 2 and dy 1 are unused for one digit
            Engines.put(e, 320, 10, 2, 5, 0, 0, 1, 0, 0, 0, 0, 0, 2, 1, 0, 0);
            e.renderHandle(g, 320);
            assertEquals(R, px(im, 2, 5));
            assertEquals(W, px(im, 3, 5));
            // hidden
            Engines.put(e, 340, 10 | 256, 10, 5, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            e.renderHandle(g, 340);
            assertEquals(W, px(im, 10, 5));
        }
    }
}
