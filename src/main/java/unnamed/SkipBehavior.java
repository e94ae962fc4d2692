/*
 * A two-word command that, only when lastElement is set, sends the signal stored at i+1. The
 * engine's currentIndex and cycleRestarted are restored afterwards, so the enclosing chain still
 * sees the values an earlier TimeSlot set.
 */
package unnamed;

public final class SkipBehavior extends CellCommand {

   public final char apply(char i, GameEngine instance) {
      return (char) (i + 2);
   }

   public final char applyTo(char i, char parent, GameEngine
instance) {
      // Sends the signal only when lastElement is set.
      if (instance.lastElement) {
         char activeSlot = instance.currentIndex;
         boolean restarted = instance.cycleRestarted;
         instance.sendSignal(instance.ddlData[i + 1]);
         instance.currentIndex = activeSlot;
         instance.cycleRestarted = restarted;
      }
      return (char) (i + 2);
   }
}
