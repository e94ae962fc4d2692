package unnamed;

import com.meldador.j2mecore.OMApp;

import java.util.stream.Stream;

import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet once per test JVM in headless MicroEmulator; more arguments
 * (such as --propertiesjad and a JAD's location) follow the MIDlet's class name.
 */
final class Emulator {
    private static boolean started;

    static synchronized void start(final String... more) {
        if (!started) {
            started = true;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Headless.main(Stream.concat(Stream.of("--rms", "memory", "--appclassloader", "system",
                            "com.meldador.j2mecore.OMApp"), Stream.of(more)).toArray(String[]::new));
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
