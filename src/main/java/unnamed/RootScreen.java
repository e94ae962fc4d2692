/*
 * The root screen drives a ScreenStack: entering requests a SplashScreen, loading clears the stack
 * and requests an AppScreen, and painting and updates go to the stack. Key and pointer input reach
 * GameEngine.instance only while one exists, pause and resume go to the top of the stack, and exit
 * ends the MIDlet.
 */
package unnamed;

import com.meldador.j2mecore.OMApp;

import javax.microedition.lcdui.Graphics;

/**
 * Top-level screen that starts on a splash screen and forwards input to the running engine.
 */
public final class RootScreen extends GameScreen {
    public BitmapFont[] fonts;

    public RootScreen() {
        // Set here as well as in start, so getInstance returns this screen before start is called.
        GameScreen.current = this;
        fonts = new BitmapFont[1];
        fonts[0] = null;
    }

    public final void onEnter() {
        screenManager.requestReplace(new SplashScreen());
    }

    public final void onPaint(Graphics g) {
        screenManager.paint(g);
    }

    public final void onKeyMask(int key, int keyCode) {
        if(GameEngine.instance != null) GameEngine.instance.queueKey(key, keyCode);
    }

    public final void onKeyReleased(int key) {
        // Only signals a release; the key mask is not passed on.
        if(GameEngine.instance != null) GameEngine.instance.releaseKey();
    }

    public final void onPointerPressed(int x, int y) {
        if(GameEngine.instance != null) GameEngine.instance.onPointerPressed(x, y);
    }

    public final void onPointerReleased(int x, int y) {
        if(GameEngine.instance != null) GameEngine.instance.onPointerReleased(x, y);
    }

    public final void onPointerDragged(int x, int y) {
        if(GameEngine.instance != null) GameEngine.instance.onPointerDragged(x, y);
    }

    public final void onUpdate() {
        screenManager.update();
    }

    public final void onLoad() {
        super.onLoad();
        // super.onLoad clears the stack before the AppScreen is requested.
        screenManager.requestReplace(new AppScreen());
    }

    public final void onExit() {
        OMApp.instance.notifyDestroyed();
    }

    public final void onPause() {
        // AppScreen passes pause and resume on to GameEngine.pause and resume.
        screenManager.peek().pause();
    }

    /**
     * The resume hook reaches the top screen only from the first update after resume().
     */
    public final void onResume() {
        (screenManager.peek()).resume();
    }
}
