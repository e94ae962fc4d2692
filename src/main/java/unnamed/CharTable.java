package unnamed;

import javax.microedition.lcdui.Image;

public class CharTable {
    public byte[]    rawBytes = null;
    public char      cameraX = '\u0000';
    public short[]   tiles = null;
    public char      cameraY = '\u0000';
    public char[]    spriteIds = null;
    public char      frameIndex = '\u0000';
    public byte[]    packedBytes = null;
    public int[]     frameTimes = null;
    public int       cellCount = 0;
    public char[]    soundIds = null;
    public char      playerIndex = '\u0000';
    public long      seed = 0L;
    public int       frameTime = 0;
    public int       lastTime = 0;
    public boolean   replaying = false;
    public Image[]   images = null;
    public short[]   widths = null;
    public short[]   heights = null;
    public short[]   offsets = null;
    public int[]     scores = null;
    public char[]    itemIds = null;
    public int       levelCount = 0;
    public String[]  labels = null;
    public boolean[] visited = null;
    public short     volume = 0;
    public boolean   muted = false;
    public char      scriptPos = '\u0000';
    public short[]   offsetsY = null;
    public short[]   extras = null;

    // Values above 32767 are stored as negative shorts
    public static short toShort(final char value) {
        return value <= 32767 ? (short)value : (short)(-(value - 32767));
    }

    public static char toChar(final short value) {
        return value < 0 ? (char)(-value + 32767) : (char)value;
    }
}
