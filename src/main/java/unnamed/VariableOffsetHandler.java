/*
 * Skips a command whose word 1 gives its payload length. applyTo also sets eventFinished and
 * returns 0 when bit 0x100 is set.
 */
package unnamed;

public final class VariableOffsetHandler extends CellCommand
{
	public final char apply(char pc, GameEngine ctx) {
		pc += 2 + ctx.ddlData[pc + 1];

		return pc;
	}

	public final char applyTo(char pc, char target, GameEngine ctx)
	{
		ctx.eventFinished = true;

		if ((ctx.ddlData[pc + 0] & 0x100) != 0) {
			pc = 0;
		} else
		{
			pc += 2 + ctx.ddlData[pc + 1];
		}

		return pc;
	}
}
