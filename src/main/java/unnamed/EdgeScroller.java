package unnamed;

/**
 * Turns drag distance into one of four swipe events, and a completed drag into a tap event, then
 * follows the matching link of the current node.
 */
public final class EdgeScroller extends CellCommand {

   // Set once a swipe has raised its event, so the same drag does not raise it again
   public boolean scrollLocked;

   public final char advance(char i, ChannelContext instance) {
      // Each new pass clears the lock so the first swipe of the next drag can raise its event
      // again.
      scrollLocked = false;
      // Slot i+2 holds the current node and starts again from the node stored at i+1.
      instance.hasTranslation[i + 2] = instance.hasTranslation[i + 1];
      return (char) (i + 5);
   }

   public final char update(char i, char parent, ChannelContext instance) {
      short[] data = instance.hasTranslation;
      // Flag 0x100 in the header skips the whole cell and leaves the stored state as it is.
      if ((data[i + 0] & 0x100) != 0) {
         return (char) (i + 5);
      }
      final short DISMISSDRAGDIVIDER = 60;
      if (instance.wasPointer && !scrollLocked) {

         // Vertical movement is tested first, so a diagonal drag of 60 on both axes counts as
         // vertical.
         if (instance.dragDeltaY >= DISMISSDRAGDIVIDER) {
            instance.currentPressed = true;
            instance.currentEvent = 1 << 30;
            scrollLocked = true;
         }
         else if (instance.dragDeltaY <= -DISMISSDRAGDIVIDER) {
            instance.currentPressed = true;
            instance.currentEvent = 1 << 29;
            scrollLocked = true;
         }
         else if (instance.dragDeltaX >= DISMISSDRAGDIVIDER) {
            instance.currentPressed = true;
            instance.currentEvent = 1 << 28;
            scrollLocked = true;
         }
         else if (instance.dragDeltaX <= -DISMISSDRAGDIVIDER) {
            instance.currentPressed = true;
            instance.currentEvent = 1 << 27;
            scrollLocked = true;
         }
      }
      if (instance.wasDragging) {
         if (!scrollLocked) {
            // A tap in the bottom 52 pixels sets the event but does not press, so no tap event is
            // queued from that strip.
            if (instance.lastPenY < ChannelContext.screenHeight - 52) {
               instance.currentPressed = true;
            }
            instance.currentEvent = 1 << 26;
         }
         else {
            scrollLocked = false;
         }
      }
      final char node = CharTable.unpack(data[i + 2]);
      if (instance.currentPressed && instance.currentEvent != 0) {

         // A swipe moves on only when the node has a target link; with a zero link the press stays
         // pending.
         if (instance.currentEvent == 1 << 28 && instance.hasTranslation[node + 6] != 0) {
            instance.currentPressed = false;
            instance.queueEvent(CharTable.unpack(instance.hasTranslation[node + 1]));
            data[i + 2] = instance.hasTranslation[node + 6];
         }
         else if (instance.currentEvent == 1 << 27 && instance.hasTranslation[node + 7] != 0) {
            instance.currentPressed = false;
            instance.queueEvent(CharTable.unpack(instance.hasTranslation[node + 2]));
            data[i + 2] = instance.hasTranslation[node + 7];
         }
         else if (instance.currentEvent == 1 << 30 && instance.hasTranslation[node + 8] != 0) {
            instance.currentPressed = false;
            instance.queueEvent(CharTable.unpack(instance.hasTranslation[node + 3]));
            data[i + 2] = instance.hasTranslation[node + 8];
         }
         else if (instance.currentEvent == 1 << 29 && instance.hasTranslation[node + 9] != 0) {
            instance.currentPressed = false;
            instance.queueEvent(CharTable.unpack(instance.hasTranslation[node + 4]));
            data[i + 2] = instance.hasTranslation[node + 9];
         }
         else if (instance.currentEvent == 1 << 26) {
            instance.currentPressed = false;
            // Node flag 0x1000 suppresses the tap event while still consuming the press.
            if ((instance.hasTranslation[node + 0] & 0x1000) == 0) {
               instance.queueEvent(CharTable.unpack(instance.hasTranslation[node + 5]));
            }
         }
         else if (instance.currentEvent == 1 << 24) {
            instance.currentPressed = false;
            instance.queueEvent(CharTable.unpack(instance.hasTranslation[node + 11]));
         }
         else if (instance.currentEvent == 1 << 23) {
            instance.currentPressed = false;
            instance.queueEvent(CharTable.unpack(instance.hasTranslation[node + 10]));
         }
         else if (instance.currentEvent == 1 << 24) {
            instance.currentPressed = false;
            instance.queueEvent(CharTable.unpack(instance.hasTranslation[i + 4]));
         }
         else if (instance.currentEvent == 1 << 23) {
            instance.currentPressed = false;
            instance.queueEvent(CharTable.unpack(instance.hasTranslation[i + 3]));
         }
      }
      return (char) (i + 5);
   }
}
