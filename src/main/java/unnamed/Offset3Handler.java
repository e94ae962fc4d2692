package unnamed;

public final class Offset3Handler extends Action
{
	public final char init(char pc, ChannelContext ctx)
	{
		pc += 3;

		return pc;
	}

	/**
	 * Skips a fixed three-word record without doing anything.
	 */
	public final char execute(char pc, char word, ChannelContext ctx) {
		pc += 3;

		return pc;
	}
}
