/*
 * Commands read a record at index and return the index of the next record.
 */
package unnamed;

public abstract class CellCommand {
	public abstract char apply(char index, GameEngine engine);

    public abstract char applyTo( char index, char sourceIndex, GameEngine engine );
}
