package unnamed;

public final class SkipBehavior extends CellCommand {

   public final char advance(char i, ChannelContext instance) {
      return (char) (i + 2);
   }

   public final char update(char i, char parent, ChannelContext
instance) {
      // Outside time-step mode the asset is not notified.
      if (((CharTable) instance).timeStep) {
         char activeSlot = ((CharTable) instance).activeSlot;
         boolean loaded = instance.loaded;
         instance.notifyAsset(instance.hasTranslation[i + 1]);
         ((CharTable) instance).activeSlot = activeSlot;
         instance.loaded = loaded;
      }
      return (char) (i + 2);
   }
}
