package unnamed;

/**
 * Global flag bits. setFlags also records the bits in a second mask that is
 * never cleared.
 */
public final class FlagStore {
	private static int store;
	private static int everSet;

	public static void setFlags(int value) {
		store |= value;
		everSet |= value;
	}

	public static void clearFlags(int value) {
		store &= ~value;
	}


	/**
	 * This clears only the current bits. everSet keeps every bit ever set.
	 */
	public static void resetFlags() {
		store = 0;
	}
}
