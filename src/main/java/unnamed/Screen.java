/*
 * Abstract base with empty update, paint, pause and resume hooks for subclasses to override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public void update() {
    }

    public void paint(final Graphics graphics) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
