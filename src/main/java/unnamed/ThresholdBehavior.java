/*
 * A four-word command that lets processing continue only while the parent's field at offset
 * data[i+1] is greater than data[i+2]. Otherwise it returns 0 instead of the next index.
 */
package unnamed;

public final class ThresholdBehavior extends CellCommand {

   public final char apply(char i, GameEngine
      instance) {
      return (char) (i + 4);
   }

   public final char applyTo(char i, char parent, GameEngine
      instance) {
      short[] data = instance.ddlData;
      // An equal value fails: a field of 5 against a threshold of 5 returns 0.
      if (data[parent + data[i + 1]] > data[i + 2]) {
         return (char) (i + 4);
      }
      return 0;
   }
}
