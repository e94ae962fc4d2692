package unnamed;

public final class SkipBehavior extends CellCommand {

   public final char apply(char i, GameEngine instance) {
      return (char) (i + 2);
   }

   public final char applyTo(char i, char parent, GameEngine
instance) {
      // Outside time-step mode the asset is not notified.
      if (instance.lastElement) {
         char activeSlot = instance.currentIndex;
         boolean loaded = instance.reloaded;
         instance.notifyAsset(instance.ddlData[i + 1]);
         instance.currentIndex = activeSlot;
         instance.reloaded = loaded;
      }
      return (char) (i + 2);
   }
}
