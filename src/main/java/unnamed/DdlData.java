/*
 * Holds a loaded program's data in public fields that start empty: a short-cell array, a byte
 * string pool, an id-to-index table, debug tables, save ranges, image caches, translations and
 * timing flags. The two static helpers convert values between char and short cells.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class DdlData {

	public byte[] stringPool = null;
	public char stringPoolSize = 0;
	public short[] ddlData = null;
	public char ddlSize = 0;
	public char[] idToIndex = null;
	public char idCount = 0;
	public byte[] debugData = null;
	public int[] debugTable = null;
	public int debugCount = 0;
	public char[] saveRanges = null;
	public char saveRangeLength = 0;
	public long startTime = 0;

	public int gameTime = 0;
	public int previousTime = 0;
	public boolean lastElement = false;

	public Image[] images = null;
	public short[] imageNameOffsets = null;
	public short[] imageOffsets = null;
	public short[] imageReplacements = null;
	public int[] imageLastUsed = null;
	public char[] imagePendingEvent = null;
	public int lastSwapTime = 0;
	public String[] translations = null;
	public boolean[] translationSet = null;
	public boolean eventFinished = false;
	// Currently executed node index.
	public char currentIndex = 0;
	public short[] imageIndex = null;
	public short[] imageRects = null;

	// Chars above 0x7fff map to negative shorts; shortToChar is the inverse.
	public static short charToShort(char value) {
		// Example: 40000 becomes -(40000 - 32767) = -7233, and shortToChar(-7233) gives 7233 +
		// 32767 = 40000 again.
		return value <= 32767 ? (short) value : (short) -(value - 32767);
	}

	public static char shortToChar(short value) {
		return value < 0 ? (char) (-value + 32767) : (char) value;
	}
}
