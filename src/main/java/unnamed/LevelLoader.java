package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LevelLoader extends CellCommand {
    public static short currentLevel = 0;

    public final char apply(char index, GameEngine engine) {
        return (char) (index + 2);
    }

    public final char applyTo(char index, char unused, GameEngine engine) {
        short[] levelData = engine.ddlData;
        try {
            engine.clearEventsAtOrAbove();
            engine.clearImageCache();
            // A load happens only when the requested level differs from currentLevel, so repeating
            // the current level just clears events and images.
            if (currentLevel != levelData[index + 1]) {
                currentLevel = levelData[index + 1];
                String path = new StringBuffer().append("/layout.part").append(levelData[index + 1]).append(".ddl").toString();
                DataInputStream stream = null;
                Object unusedObject = null;
                if (GameEngine.fromStore) {
                    stream = GameEngine.openStateStream();
                }
                if (stream == null) {
                    InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
                    stream = resourceAsStream == null ? null : new DataInputStream(resourceAsStream);
                    System.out.println(new StringBuffer().append("Reading level ").append(levelData[index + 1]).append(": ").append(path).toString());
                }
                if (stream != null) {
                    int resetThreshold = engine.resetThreshold;
                    // Reads shorts until the stream ends; the end-of-file exception leaves the loop,
                    // and the stream is closed on the way out
                    try {
                        while (true) {
                            // Each short read is written in order from engine.resetThreshold onward,
                            // overwriting the tail of the same array the level number was read from;
                            // the loop only exits through the IOException at end of stream.
                            levelData[resetThreshold++] = stream.readShort();
                        }
                    } finally {
                        stream.close();
                    }
                }
                // Reached only if the stream is null; every path returns index + 2.
                System.out.println(new StringBuffer().append("!!!!ERROR in LoadLevelE, cant read ").append(path).append(" !!!!!").toString());
                return (char) (index + 2);
            }
        } catch (IOException e) {
            return (char) (index + 2);
        }
        return (char) (index + 2);
    }
}
