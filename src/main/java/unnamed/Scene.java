/*
 * Base screen class with empty init, paint, hide and update hooks for subclasses to override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
	public void init() {
	}

	public void paint(Graphics g) {
	}

	public void hide() {
	}

	public void update() {
	}
}
