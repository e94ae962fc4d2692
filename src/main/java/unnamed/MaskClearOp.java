package unnamed;

public final class MaskClearOp extends CellCommand {
   public final char apply(char pos, GameEngine engine) {
      return (char)(pos + 3);
   }

   public final char applyTo(char pos, char cellIndex, GameEngine engine) {
      // Clears the bits of field pos+1 in the element at cellIndex plus the offset in pos+2; each
      // record is three shorts.
      short mask = (short)(~engine.ddlData[pos + 1]);
      char target = (char)(cellIndex + DdlData.shortToChar(engine.ddlData[pos + 2]));
      engine.ddlData[target] = (short)(engine.ddlData[target] & mask);
      return (char)(pos + 3);
   }
}
