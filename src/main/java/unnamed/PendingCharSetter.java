package unnamed;

public final class PendingCharSetter extends CellCommand {

  @Override
  public char advance(char cell, ChannelContext ctx) {
    // Takes two cells: the command and its argument.
    return (char) (cell + 1);
  }

  public char execute(char cell, char arg, ChannelContext ctx) {
    // Stores the argument for a later command to pick up.
    ctx.pendingChar = arg;
    return (char) (cell + 1);
  }

}
