/*
 * Drawable whose draw method draws nothing and changes no state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyRenderer extends Drawable {
    public final void draw(Graphics g, int index, GameEngine ctx) { }
}
