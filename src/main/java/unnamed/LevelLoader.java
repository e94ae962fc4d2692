/*
 * Implements a two-short level-load command. The operand names a level, and that level's shorts
 * are streamed into the engine's shared data array from the reset threshold onward. They come from
 * the saved-state store or a bundled resource, and the read is skipped when that level is already
 * the current one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LevelLoader extends CellCommand {
    /**
     * Shared across instances; holds the last level requested, so a repeat request skips
     * reloading.
     */
    public static short currentLevel = 0;

    /**
     * Advances past the opcode and its one operand, e.g. index 10 gives 12.
     */
    public final char apply(char index, GameEngine engine) {
        return (char) (index + 2);
    }

    public final char applyTo(char index, char unused, GameEngine engine) {
        short[] data = engine.ddlData;
        try {
            // Events and cached images are cleared even when the level is unchanged.
            engine.clearEventsAtOrAbove();
            engine.clearImageCache();
            if (currentLevel != data[index + 1]) {
                // Set before reading, so a failed read still marks this level as current.
                currentLevel = data[index + 1];
                String path = "/layout.part" + data[index + 1] + ".ddl";
                DataInputStream stream = null;
                if (GameEngine.fromStore) {
                    // A saved-state stream takes priority; the bundled resource is tried only when
                    // this returns null.
                    stream = GameEngine.openStateStream();
                }
                if (stream == null) {
                    InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
                    stream = resourceAsStream == null ? null : new DataInputStream(resourceAsStream);
                    System.out.println("Reading level " + data[index + 1] + ": " + path);
                }
                if (stream != null) {
                    int dataPos = engine.resetThreshold;
                    // Reads shorts until the stream ends; the end-of-file exception leaves the loop,
                    // and the stream is closed on the way out
                    try {
                        while (true) {
                            data[dataPos++] = stream.readShort();
                        }
                    } finally {
                        stream.close();
                    }
                }
                // Reached only when neither source gave a stream, since a non-null stream always
                // leaves through the end-of-file exception.
                System.out.println("!!!!ERROR in LoadLevelE, cant read " + path + " !!!!!");
                return (char) (index + 2);
            }
        } catch (IOException e) {
            // End of file lands here and ends a successful read; any other read error returns the
            // same next index.
            return (char) (index + 2);
        }
        return (char) (index + 2);
    }
}
