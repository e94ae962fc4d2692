package unnamed;

import com.meldador.j2mecore.OMApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet once per test JVM in headless MicroEmulator.
 */
final class Emulator {
    private static boolean started;

    /** Starts it once; extra arguments follow the MIDlet's class (--propertiesjad file: a JAD's properties). */
    static synchronized void start(String... extra) {
        if (!started) {
            started = true;
            final List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader",
                    "system", "com.meldador.j2mecore.OMApp"));
            args.addAll(Arrays.asList(extra));
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Headless.main(args.toArray(new String[0]));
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
