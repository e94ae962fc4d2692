/*
 * A text-entry box that GameEngine.createEditBox makes and EditBoxRenderer paints: its text in a
 * bitmap font inside a frame of its colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EditBox {
    public BitmapFont font;
    public long styleFlags;
    public int color;
    public int x;
    public int y;
    public int width;
    public int height;
    public int maxLength;
    public String text = "";

    public EditBox(BitmapFont font, long styleFlags, int color, int x, int y, int width, int height, int maxLength) {
        this.font = font;
        this.styleFlags = styleFlags;
        this.color = color;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.maxLength = maxLength;
    }

    public final void paint(Graphics g) {
        g.setColor(color);
        g.drawRect(x, y, width - 1, height - 1);
        TextRenderer.drawText(g, font, text, x + 2, y + 2, styleFlags, width - 4);
    }
}
