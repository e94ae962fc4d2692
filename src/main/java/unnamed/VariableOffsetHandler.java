package unnamed;

public final class VariableOffsetHandler extends Action
{
	public final char init(char pc, ChannelContext ctx) {
		// Word 1 holds the payload length, so the record is 2 + length words long.
		pc += 2 + ctx.hasTranslation[pc + 1];

		return pc;
	}

	public final char execute(char pc, char word, ChannelContext ctx)
	{
		ctx.dirty = true;

		// A hidden record ends the run by returning address 0.
		if ((ctx.hasTranslation[pc + 0] & 0x100) != 0) {
			pc = 0;
		} else
		{
			pc += 2 + ctx.hasTranslation[pc + 1];
		}

		return pc;
	}
}
