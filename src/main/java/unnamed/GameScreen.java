/*
 * Base class for one MIDP screen: start() makes it the current screen, builds a full-screen Canvas
 * bound to it, shows that canvas and then calls onEnter. The canvas turns device key codes into
 * bit masks and forwards paint, key and pointer callbacks to render and the dispatch methods,
 * which call the on* hooks a subclass overrides. Painting, input dispatch and the onUpdate step
 * each hold the static lock, so these calls do not overlap each other. pause and resume toggle the
 * paused flag; the first update after resume then shifts the registered timers by the time spent
 * paused and calls onResume.
 */
package unnamed;

import com.meldador.j2mecore.OMApp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
    /**
     * Set by start() to a new anonymous Canvas on each call.
     */
    public Canvas canvas;
    /**
     * render draws nothing until this is set true.
     */
    public boolean ready = false;
    /**
     * Static and shared by all screens: -1 until the first canvas reads its size, then updated by
     * sizeChanged; render clips to it.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;

    public long frameStartTime;
    /**
     * Milliseconds between the previous and current update; onUpdate only runs when this is
     * positive.
     */
    public long frameDelta;

    public boolean destroyRequested;
    /**
     * True between pause() and resume(); render, update and key dispatch do nothing while it is
     * set, but pointer dispatch still runs.
     */
    public boolean paused;

    /**
     * Timers that update shifts by the paused time; getTimers recreates the list if it is null.
     */
    private ObjectList timers = new ObjectList();

    /**
     * Set by pause and kept after resume until the next update does the timer adjustment and calls
     * onResume, so render stays blank until then.
     */
    private boolean pausedState;
    /**
     * Time pause was called; update subtracts it from the current time to get the paused duration.
     */
    private long pauseTimeStamp;

    public static GameScreen current;

    public static boolean supportsFullScreen() {
        return true;
    }

    public static GameScreen getInstance() {
        return current;
    }

    public void onEnter() {}

    /**
     * Default clears the screen stack, so overrides that call super start from an empty stack.
     */
    public void onLoad() {
        screenManager.clear();
    }

    public void onExit() {}

    public void onPause() {}

    public void onResume() {}

    public void onUpdate() {}

    public void onPaint(Graphics g) {}

    public void onKeyMask(int key, int keyCode) {}

    public void onKeyReleased(int key) {}

    public void onPointerPressed(int x, int y) {}

    public void onPointerReleased(int x, int y) {}

    public void onPointerDragged(int x, int y) {}

    public final void resetFrameTimer() {
        frameStartTime = System.currentTimeMillis();
    }

    public final ObjectList getTimers() {
        if(timers == null) {
            timers = new ObjectList();
        }

        return timers;
    }

    public GameScreen(){
    }

    /**
     * The canvas captures this screen as owner and is shown before setupCanvas, which needs canvas
     * to be non-null, and before onEnter, so a subclass sees a live canvas and a fresh frame
     * timer.
     */
    public final void start() {
        current = this;
        canvas = new Canvas() {
            public long lastPaintTime;
            public int frameGap;
            public boolean savedFrozen;
            public boolean showingRotateNotice;
            public long stallStart;
            public long lastRecoverTime;
            public boolean stalled;
            public long totalStallTime;
            private final GameScreen owner;

            {
                owner = GameScreen.this;
                // -1 marks that no paint has happened yet; -9999 below marks stallStart and
                // lastRecoverTime as never set.
                lastPaintTime = -1L;
                frameGap = 0;
                savedFrozen = false;
                showingRotateNotice = false;
                stallStart = -9999L;
                lastRecoverTime = -9999L;
                stalled = false;
                totalStallTime = 0L;
                if(GameScreen.supportsFullScreen()) {
                    setFullScreenMode(true);
                }
                // Only the first canvas records the size; later changes arrive through
                // sizeChanged.
                if(GameScreen.screenWidth == -1) {
                    GameScreen.screenWidth = getWidth();
                    GameScreen.screenHeight = getHeight();
                }
            }

            // Updates the shared static size used by render's clip; GameEngine's short copies are
            // refreshed only when the rotate notice starts or ends.
            public final void sizeChanged(int w, int h) {
                GameScreen.screenWidth = w;
                GameScreen.screenHeight = h;
            }

            public final void paint(Graphics graphics) {
                if(FrameWatch.enabled) {
                    int gap;
                    // A gap longer than FrameWatch.maxGap since the previous paint counts as a
                    // stall. Because markStall has just set stalled, recover adds now minus
                    // stallStart, close to zero, to totalStallTime, while frameGap keeps the
                    // measured gap.
                    if(lastPaintTime != -1L && (gap = (int)(System.currentTimeMillis() - lastPaintTime)) > FrameWatch.maxGap) {
                        frameGap = gap;
                        markStall();
                        recover(false);
                    }
                    // Recorded after a stall as well, so the next gap is measured from this paint.
                    lastPaintTime = System.currentTimeMillis();
                }
                try {
                    // Portrait-only builds show a rotate notice while the handset is held in landscape.
                    if(getHeight() < getWidth() && Config.portraitOnly) {
                        // Runs once per landscape spell: the engine's frozen flag is saved before
                        // being forced on, so it can be restored later.
                        if(!showingRotateNotice) {
                            showingRotateNotice = true;
                            savedFrozen = GameEngine.frozen;
                            GameEngine.frozen = true;
                            GameEngine.screenWidth = (short)getWidth();
                            GameEngine.screenHeight = (short)getHeight();
                        }
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, getWidth(), getHeight());
                        graphics.setColor(16777215);
                        graphics.drawString("Please Reorientate Handset Screen", 10,
                                (getHeight() >> 1) - 50, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("R\u00e9orientez l\u00b4\u00e9cran s\u00b4il vous pla\u00eet", 10,
                                (getHeight() >> 1) - 20, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("Riposiziona Schermo", 10, (getHeight() >> 1) + 10, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("Bitte richte Display neu aus", 10, (getHeight() >> 1) + 40,
                                Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("Reorienta la pantalla del m\u00f3vil", 10,
                                (getHeight() >> 1) + 70, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Leaving landscape restores the saved frozen flag and the engine's screen
                        // size before the game is drawn again.
                        if(showingRotateNotice) {
                            GameEngine.frozen = savedFrozen;
                            showingRotateNotice = false;
                            GameEngine.screenWidth = (short)getWidth();
                            GameEngine.screenHeight = (short)getHeight();
                        }
                        owner.render(graphics);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            public final void keyPressed(int keyCode) {
                try {
                    // A configured ignored key code is dropped before mapping, on both press and
                    // release.
                    if(Config.ignoreKeyEnabled && keyCode == Config.ignoredKeyCode) {
                        return;
                    }
                    owner.dispatchKey(mapKey(keyCode), keyCode);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // Converts a device key code into the game's key bit mask.
            private int mapKey(int keyCode) {
                // Subtraction binds before the shift, so the shift amount is keyCode - KEY_NUM0:
                // KEY_NUM0 gives 4194304 (bit 22), KEY_NUM5 gives 4194304 >> 5 = 131072, and
                // KEY_NUM9 gives 8192.
                if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    return 4194304 >> keyCode - Canvas.KEY_NUM0;
                }
                if(keyCode == Canvas.KEY_STAR) {
                    return 4096;
                }
                if(keyCode == Canvas.KEY_POUND) {
                    return 2048;
                }
                // Checked before the left and right soft keys, so a device whose clear key code
                // matches one of them gets this bit instead.
                if(GameScreen.clearKeyEnabled && keyCode == Config.clearKeyCode) {
                    return 33554432;
                }
                // With swapSoftKeys set, the left and right soft key codes trade the bits 8388608
                // and 16777216.
                if(keyCode == Config.leftSoftKey) {
                    if(Config.swapSoftKeys) {
                        return 16777216;
                    }
                    return 8388608;
                }
                if(keyCode == Config.rightSoftKey) {
                    if(Config.swapSoftKeys) {
                        return 8388608;
                    }
                    return 16777216;
                }
                // Other codes fall back to their game action; a key with no action maps to 0.
                switch(getGameAction(keyCode)) {
                    case Canvas.UP:
                        return 1073741824;
                    case Canvas.LEFT:
                        return 268435456;
                    case Canvas.RIGHT:
                        return 134217728;
                    case Canvas.DOWN:
                        return 536870912;
                    case Canvas.FIRE:
                        return 67108864;
                    default:
                        return 0;
                }
            }

            public final void keyReleased(int keyCode) {
                try {
                    if(Config.ignoreKeyEnabled && keyCode == Config.ignoredKeyCode) {
                        return;
                    }
                    owner.dispatchKeyRelease(mapKey(keyCode));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            public final void pointerPressed(int x, int y) {
                try {
                    owner.dispatchPointerPressed(x, y);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            public final void pointerReleased(int x, int y) {
                try {
                    owner.dispatchPointerReleased(x, y);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            public final void pointerDragged(int x, int y) {
                try {
                    owner.dispatchPointerDragged(x, y);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // The paused check keeps a second hide from calling pauseApp again.
            public final void hideNotify() {
                try {
                    if(!OMApp.instance.paused) {
                        OMApp.instance.pauseApp();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            public final void showNotify() {
                try {
                    // Restarts only when the app is paused but still running.
                    if(OMApp.instance.paused && OMApp.instance.isRunning()) {
                        OMApp.instance.startApp();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // Can make this canvas current again, then adds stall time: the time since stallStart
            // if markStall was called, otherwise frameGap. With measure true and an earlier
            // recovery, frameGap is first replaced by the time since that recovery.
            private void recover(boolean measure) {
                if(FrameWatch.reattachDisplay) {
                    OMApp.instance.display.setCurrent(this);
                }
                if(measure && lastRecoverTime != -9999L) {
                    frameGap = (int)(System.currentTimeMillis() - lastRecoverTime);
                }
                if(stalled) {
                    totalStallTime += System.currentTimeMillis() - stallStart;
                } else {
                    totalStallTime += frameGap;
                }
                lastRecoverTime = System.currentTimeMillis();
                stalled = false;
            }

            private void markStall() {
                stallStart = System.currentTimeMillis();
                stalled = true;
            }
        };
        // The frame timer is reset here, so the first update's frameDelta counts from this point
        // rather than from construction.
        OMApp.instance.display.setCurrent(canvas);
        frameStartTime = System.currentTimeMillis();
        setupCanvas();
        onEnter();
    }

    private void setupCanvas() {
        updateClearKey();
        canvas.setFullScreenMode(true);
        // When the platform reports no double buffering, Config.doubleBuffer is switched on for
        // other code to read.
        if(!canvas.isDoubleBuffered()) {
            Config.doubleBuffer = true;
        }
    }

    public final void render(Graphics g) {
        if(paused) return;
        if(pausedState) return;
        if(!ready) return;
        synchronized(lock) {
            // Clips to the shared static screen size, not to the canvas's own getWidth and
            // getHeight.
            g.setClip(0, 0, screenWidth, screenHeight);
            onPaint(g);
        }
    }

    public final void dispatchKey(int key, int keyCode) {
        if(paused) return;
        // Only a press whose mask and raw code are both 0 is dropped, so an unmapped key with a
        // real code still reaches onKeyMask.
        if(key == 0 && keyCode == 0) return;

        synchronized(lock) {
            onKeyMask(key, keyCode);
            // The mask is added to FlagSet after the hook runs, under the same lock.
            FlagSet.addFlags(key);
        }
    }

    public final void dispatchKeyRelease(int key) {
        if(paused) return;
        // Unmapped keys (mask 0) are ignored on release.
        if(key == 0) return;

        synchronized(lock) {
            onKeyReleased(key);
            FlagSet.clearFlags(key);
            FlagSet.reset();
        }
    }

    public final void dispatchPointerPressed(int x, int y) {
        synchronized(lock) {
            // Pointer dispatch does not check paused, so pointer hooks run while the screen is
            // paused.
            onPointerPressed(x, y);
        }
    }

    public final void dispatchPointerReleased(int x, int y) {
        synchronized(lock) {
            onPointerReleased(x, y);
        }
    }

    public final void dispatchPointerDragged(int x, int y) {
        synchronized(lock) {
            onPointerDragged(x, y);
        }
    }

    public final void update() {
        if(paused) return;

        // First update after a pause: paused at 10000 ms and updated at 11500 ms, each timer that
        // is not stopped gets adjustOffset(-1500) before onResume.
        if(pausedState) {
            long offset = System.currentTimeMillis() - pauseTimeStamp;
            int delta = (int)offset;

            for(int i = 0; i < timers.count; i++) {
                Timer timer = (Timer)timers.get(i);
                if(!timer.stopped) timer.adjustOffset(-delta);
            }

            pausedState = false;
            onResume();
        }

        synchronized(lock) {
            long now = System.currentTimeMillis();
            frameDelta = now - frameStartTime;
            // When the clock has not advanced, returns without resetting frameStartTime, so the
            // elapsed time carries into the next call's delta.
            if(frameDelta <= 0) return;
            resetFrameTimer();
            onUpdate();
        }
    }

    public final void pause() {
        // A second pause while paused is ignored, so pauseTimeStamp keeps the first call's time.
        if(paused) return;
        paused = true;
        pausedState = true;
        pauseTimeStamp = System.currentTimeMillis();
        onPause();
    }

    public final void resume() {
        if(!paused) return;

        paused = false;
        // Resetting the frame timer keeps the pause out of the next frameDelta; pausedState is
        // left for update to clear.
        resetFrameTimer();
    }

    public final void exit() {
        // Pausing first stops render, update and key dispatch before onExit runs.
        pause();
        destroyRequested = true;
        onExit();
    }

    /**
     * Cached from Config.clearKeyCode by updateClearKey, which setupCanvas calls on each start;
     * mapKey reads it.
     */
    public static boolean clearKeyEnabled = false;

    public static void updateClearKey() {
        // A clear key code of 0 means none is configured.
        if(Config.clearKeyCode == 0) {
            clearKeyEnabled = false;
        } else {
            clearKeyEnabled = true;
        }
    }

    /**
     * One static monitor shared by every screen, held by render, input dispatch and the update
     * step.
     */
    public static final Object lock = new Object();

    /**
     * Stack of sub-screens; the default onLoad clears it.
     */
    public ScreenStack screenManager = new ScreenStack();
}
