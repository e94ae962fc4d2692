/*
 * Abstract base with empty update, paint, start and stop hooks for subclasses to override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public void update() {
    }

    public void paint(final Graphics graphics) {
    }

    public void start() {
    }

    public void stop() {
    }
}
