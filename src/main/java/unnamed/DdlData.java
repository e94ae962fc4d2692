package unnamed;

import javax.microedition.lcdui.Image;

public class DdlData {

	public byte[] rawData = null;
	public char rawIndex = 0;
	public short[] gridValues = null;
	public char gridIndex = 0;
	public char[] charBuffer = null;
	public char charIndex = 0;
	public byte[] byteBuffer = null;
	public int[] intBuffer = null;
	public int cellCount = 0;
	public char[] charTable = null;
	public char charCursor = 0;
	public long seedValue = 0;

	public int gameTicks = 0;
	public int elapsedTicks = 0;
	public boolean executing = false;

	public Image[] images = null;
	public short[] tileOffsets = null;
	public short[] tileRows = null;
	public short[] tileCols = null;
	public int[] colors = null;
	public char[] spriteIds = null;
	public int lastId = 0;
	public String[] labels = null;
	public boolean[] flags = null;
	public boolean dirty = false;
	// Currently executed node index.
	public char currentIndex = 0;
	public short[] ownerIds = null;
	public short[] stateValues = null;

	// Chars above 0x7fff map to negative shorts; shortToChar is the inverse.
	public static short charToShort(char value) {
		// Example: 32768 becomes -1 and 65535 becomes -32768. Values up to 32767 pass through
		// unchanged.
		return value <= 32767 ? (short) value : (short) -(value - 32767);
	}

	/**
	 * Example: -1 becomes 32768. Values of 0 or more pass through unchanged.
	 */
	public static char shortToChar(short value) {
		return value < 0 ? (char) (-value + 32767) : (char) value;
	}
}
