package unnamed;

public final class PendingCharSetter extends CellCommand {

  public static char pendingChar = 0;

  @Override
  public char apply(char cell, GameEngine ctx) {
    // Takes two cells: the command and its argument.
    return (char) (cell + 1);
  }

  public char applyTo(char cell, char arg, GameEngine ctx) {
    // Stores the argument for a later command to pick up.
    pendingChar = arg;
    return (char) (cell + 1);
  }

}
