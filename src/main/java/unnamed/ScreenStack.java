/*
 * Holds up to 32 screens, with top as the index of the visible one (-1 when empty). requestReplace is
 * deferred: it sets pendingOp 2, which replaces the top screen. update applies pending work before
 * and after the top screen's update, so a request made during that update takes effect before the
 * next paint. Only one request is held at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenStack {
    public Screen[] screens = new Screen[32];
    public int top = -1;

    // deferred nav
    public int pendingOp = -1;
    public Screen pendingScreen = null;

    public final void requestReplace(Screen screen) {
        // ignore duplicate/Invalid requests
        if (pendingOp != -1) return;

        pendingOp = 2;
        pendingScreen = screen;
    }

    public final Screen peek() {
        if (top == -1) {
            return null;
        } else {
            return screens[top];
        }
    }

    private void replace(Screen screen) {
        if (peek() != null) {
            popNow();
        }

        pushNow(screen);
    }

    private void pushNow(Screen screen) {
        if (top >= 32) {
            return;
        }

        top++;
        screens[top] = screen;
    }

    private void popNow() {
        if (peek() == null) {
            return;
        }

        top--;
    }

    private void processPending() {
        int op;
        Screen target;

        while (pendingOp != -1) {
            op = pendingOp;
            target = pendingScreen;

            // Pending state is cleared before acting, so the operation can itself lead to a new
            // request, which the loop then runs.
            pendingOp = -1;
            pendingScreen = null;

            if (op == 2) {
                replace(target);
            } else if (op == 0) {
                pushNow(target);
            } else if (op == 1) {
                popNow();
            }
        }
    }

    public final void update() {
        Screen current;

        processPending();

        if ((current = peek()) != null) {
            current.update();
        }

        processPending();
    }

    public final void paint(Graphics graphics) {
        Screen current;

        if ((current = peek()) != null) {
            current.paint(graphics);
        }
    }

    /**
     * Empties the stack but leaves any pending request, which the next update still applies.
     */
    public final void clear() {
        top = -1;
    }
}
