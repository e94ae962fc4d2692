/*
 * Skips a three-word command in both apply and applyTo without changing any state.
 */
package unnamed;

public final class Offset3Handler extends CellCommand
{
	public final char apply(char pc, GameEngine ctx)
	{
		pc += 3;

		return pc;
	}

	public final char applyTo(char pc, char target, GameEngine ctx) {
		pc += 3;

		return pc;
	}
}
