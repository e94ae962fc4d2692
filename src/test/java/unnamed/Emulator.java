package unnamed;

import com.meldador.j2mecore.OMApp;

import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet once per test JVM in headless MicroEmulator.
 */
final class Emulator {
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            started = true;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            "com.meldador.j2mecore.OMApp"});
                }
            });
            t.setDaemon(true);
            t.start();
        }
        waitFor(new Condition() {
            public boolean holds() {
                return OMApp.instance != null && GameScreen.getInstance() != null
                        && GameScreen.getInstance().canvas != null;
            }
        }, 20000);
    }

    interface Condition {
        boolean holds();
    }

    static boolean waitFor(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return c.holds();
    }
}
