package unnamed;

import com.meldador.j2mecore.OMApp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Top-level screen that starts on a splash screen and forwards input to the current channel
 * context.
 */
public final class RootScreen extends GameScreen {
    public Font[] stages;

    public RootScreen() {
        GameScreen.current = this;
        stages = new Font[1];
        stages[0] = null;
    }

    public final void onEnter() {
        screenManager.setScreen(new SplashScreen());
    }

    public final void onPaint(Graphics g) {
        screenManager.paint(g);
    }

    public final void onKeyMask(int key, int keyCode) {
        if(ChannelContext.current != null) ChannelContext.current.onKeyMask(key, keyCode);
    }

    public final void onKeyReleased(int key) {
        if(ChannelContext.current != null) ChannelContext.current.onKeyReleased();
    }

    public final void onPointerPressed(int x, int y) {
        if(ChannelContext.current != null) ChannelContext.current.onPointerPressed(x, y);
    }

    public final void onPointerReleased(int x, int y) {
        if(ChannelContext.current != null) ChannelContext.current.onPointerReleased(x, y);
    }

    public final void onPointerDragged(int x, int y) {
        if(ChannelContext.current != null) ChannelContext.current.onPointerDragged(x, y);
    }

    public final void onUpdate() {
        screenManager.update();
    }

    public final void onLoad() {
        super.onLoad();
        screenManager.setScreen(new AppScreen());
    }

    public final void onExit() {
        ((MIDlet) OMApp.instance).notifyDestroyed();
    }

    public final void onPause() {
        // Calls onShow on pause and onHide on resume, exactly as written.
        screenManager.getCurrent().onShow();
    }

    public final void onResume() {
        (screenManager.getCurrent()).onHide();
    }
}
