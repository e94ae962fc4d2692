/*
 * Its draw does nothing, so this Drawable renders no output.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NullLayer extends Drawable {
	public final void draw(Graphics g, int resIndex, GameEngine ctx) {
	}
}
