package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class ConfigLoader {

	public static boolean flagOne = false;

	public static boolean flagTwo = false;

	public static int valueTwo = 0;

	public static boolean flagEleven = false;

	public static int valueEleven = 0;

	public static boolean flagTwentyOne = false;

	public static int valueTwentyOneA = 0;

	public static int valueTwentyOneB = 0;

	public static boolean flagTwentySix = false;

	public static boolean flagTwentyEight = false;

	public static boolean flagFortyOne = false;

	public static int valueFortyOneA = 0;

	public static int valueFortyOneB = 0;

	public static boolean flagSixtyOne = true;

	public static boolean flagSeventyFour = false;

	public static int valueSeventyFour = 0;

	public static boolean flagSeventySeven = false;

	public static boolean flagSeventyEight = false;

	public static boolean flagSeventyNine = false;

	public static boolean flagEighty = false;

	public static boolean flagEightyTwo = false;

	public static boolean flagTwoHundredEight = false;

	public static boolean flagTwoHundredThirtyOne = false;

	public static Hashtable lineTable = null;

	public static int cachedKey = -1;

	public static String currentLine;

	/**
	 * Extracts feature flags and parameter values from the loaded
	 * line table via readFlag/readInt.
	 */
	private static void loadFlags() {
		// Each line is looked up by the integer before its first comma; field 0 is that key
		// itself, so readFlag(k, 0) is true whenever line k exists.
		flagOne = readFlag(1, 0);
		flagTwo = readFlag(2, 0);
		valueTwo = readInt(2, 1);
		flagEleven = readFlag(11, 0);
		valueEleven = readInt(11, 1);
		// Results discarded here; the reads only refresh the one-line cache in readField.
		readFlag(12, 0);
		readFlag(13, 0);
		readFlag(14, 0);
		flagTwentyOne = readFlag(21, 0);
		valueTwentyOneA = readInt(21, 1);
		valueTwentyOneB = readInt(21, 2);
		readFlag(25, 0);
		flagTwentySix = readFlag(26, 0);
		flagTwentyEight = readFlag(28, 0);
		flagFortyOne = readFlag(41, 0);
		valueFortyOneA = readInt(41, 1);
		valueFortyOneB = readInt(41, 2);
		readInt(41, 3);
		readInt(41, 4);
		readInt(41, 5);
		readInt(41, 6);
		readInt(41, 7);
		readInt(41, 8);
		readInt(41, 9);
		readInt(41, 10);
		readInt(41, 11);
		readInt(41, 12);
		readInt(41, 13);
		readInt(41, 14);
		readInt(41, 15);
		readInt(41, 16);
		readInt(41, 17);
		readInt(41, 18);
		readInt(41, 19);
		// Defaults to true above, but is overwritten with false when line 61 is missing, since
		// readFlag never returns the field default.
		flagSixtyOne = readFlag(61, 0);
		readFlag(73, 0);
		flagSeventyFour = readFlag(74, 0);
		valueSeventyFour = readInt(74, 1);
		flagSeventySeven = readFlag(77, 0);
		flagSeventyEight = readFlag(78, 0);
		flagSeventyNine = readFlag(79, 0);
		flagEighty = readFlag(80, 0);
		readFlag(81, 0);
		flagEightyTwo = readFlag(82, 0);
		readFlag(83, 0);
		flagTwoHundredEight = readFlag(208, 0);
		flagTwoHundredThirtyOne = readFlag(231, 0);
	}

	/**
	 * Loads flags/values from /boxal.inf into memory.
	 * Returns true if file was loaded successfully;
	 * flagEighty is set to false if the resource can't be opened.
	 */
	public static boolean loadConfig() {
		InputStream stream;
		String rsName = "/boxal.inf";
		try {
			// The absolute path resolves against the class loader that holds the game's classes.
			if ((stream = ConfigLoader.class.
					getResourceAsStream(rsName)) == null) {
				System.out.println("no stream");
				// Only this path clears flagEighty explicitly; a parse failure leaves it at
				// whatever it held before.
				flagEighty = false;
				return false;
			}
			try {
				int nextByte;
				StringBuffer lineBuf = new StringBuffer();
				lineTable = new Hashtable();

				// Bytes are cast one by one to char, so only single-byte text is read correctly;
				// multi-byte characters are split.
				while((nextByte = stream.read()) != -1 || lineBuf.length() > 0){
					// The end of the stream ends a last line that has no newline of its own.
					char c = nextByte == -1 ? '\n' : (char) nextByte;

					if(c == '\n'){
						int indexComma;
						String line;

						line = lineBuf.toString();
						if ((indexComma = line.indexOf(',')) == -1){
							// A line with no comma uses all but its last character as the key,
							// e.g. "12\r" gives key 12; a blank line makes substring(0, -1) throw
							// and aborts loading.
							indexComma = (line.length()-1);
						}

						// A repeated key replaces the earlier line; a non-numeric key throws and
						// loading stops with loadFlags never run.
						lineTable.put(new Integer(Integer.parseInt(line.substring(0, indexComma))), line);
						lineBuf.delete(0, lineBuf.length());
					}else{
						lineBuf.append(c);
					}
				}

				stream.close();
				loadFlags();
				// Dropping the table makes any later readFlag/readInt return false/-999.
				lineTable = null;
			} catch (Exception error) {
				System.out.println(error.toString());
				stream.close();
				return false;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Returns true if the given field of the line with the given key
	 * is present and non-empty.
	 */
	private static boolean readFlag(int key, int indexField) {
		String field;

		if (lineTable == null) {
			return false;
		}

		if ((field = readField(key, indexField)) != null) {
			if (field.equals("")) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Reads an integer at given index within a record.
	 * Parses the string from the value table;
	 * uses -999 as sentinel for missing or empty values.
	 */
	private static int readInt(int key, int indexField) {
		String field;

		if (lineTable == null) {
			return -999;
		}

		if ((field = readField(key, indexField)) != null) {
			if (field.equals("")) {
				return -999;
			}
			// A non-numeric field throws NumberFormatException out of loadFlags, which loadConfig
			// catches and reports as failure.
			return Integer.valueOf(field).intValue();
		}

		return -999;
	}

	/**
	 * Helper to extract a field from multi-value strings.
	 * Looks up the line by its key, caching the last looked-up line,
	 * then locates the nth comma-delimited substring.
	 */
	private static String readField(int key, int indexField) {
		int index = -1, nextIndex;

		if (lineTable == null) {
			return null;
		}

		// The cache depends only on the key, so it is valid only while lineTable is unchanged; a
		// missing key resets it to -1.
		if (cachedKey != key) {
			currentLine = (String) lineTable.get(new Integer(key));
			if (currentLine == null) {
				cachedKey = -1;
				return null;
			}
			cachedKey = key;
		}

		// Move to the requested field index
		for (int i = 0;i < indexField;i++) {
			// After i steps, index points at the i-th comma; for field 0 it stays -1 so substring
			// starts at 0.
			index = currentLine.indexOf(',', index + 1);
			if (index == -1) {
				return null;
			}
		}

		// If no more commas, grab to end (trim whitespace)
		if ((nextIndex = currentLine.indexOf(',', index + 1)) == -1) {
			return currentLine.substring(index + 1).trim();
		} else {	// Return substring between this and next comma
			return currentLine.substring(index + 1, nextIndex).trim();
		}
	}
}
