package unnamed;

public final class MaskClearOp extends BaseLoader {
   public final char begin(char pos, GameEngine engine) {
      return (char)(pos + 3);
   }

   public final char step(char pos, char arg1, GameEngine engine) {
      // Clears the bits of field pos+1 in the element at arg1 plus the offset in pos+2; each
      // record is three shorts.
      short mask = (short)(~engine.elementData[pos + 1]);
      char target = (char)(arg1 + DdlData.toChar(engine.elementData[pos + 2]));
      engine.elementData[target] = (short)(engine.elementData[target] & mask);
      return (char)(pos + 3);
   }
}
