/*
 * Turns touch drags and releases into virtual key bits and moves a focus pointer through a graph
 * of nodes. The five-word record keeps its flags at i, a start node at i+1 and the current node at
 * i+2. In each focused node, offsets 6 to 9 hold the neighbours for key bits 28, 27, 30 and 29,
 * and offsets 1 to 4 hold the events raised on those moves. Offset 5 holds the select event, and
 * offsets 11 and 10 hold the events for bits 24 and 23. A key that this code handles has
 * currentKeyPressed cleared, so later commands do not act on it again.
 */
package unnamed;

public final class EdgeScroller extends CellCommand {

   // Set once a swipe has raised its event, so the same drag does not raise it again
   public boolean scrollLocked;

   public final char apply(char i, GameEngine instance) {
      // Clears the lock and puts the focus back on the start node.
      scrollLocked = false;
      instance.ddlData[i + 2] = instance.ddlData[i + 1];
      return (char) (i + 5);
   }

   public final char applyTo(char i, char parent, GameEngine instance) {
      short[] data = instance.ddlData;
      // With flag 0x100 set, nothing is processed, but the five words are still skipped.
      if ((data[i + 0] & 0x100) != 0) {
         return (char) (i + 5);
      }
      final short SWIPE_DISTANCE = 60;
      if (instance.wasDragged && !scrollLocked) {

         // Vertical drags are checked first. A drag with dy 70 and dx 80 yields bit 30, not 28.
         if (instance.dragDeltaY >= SWIPE_DISTANCE) {
            instance.currentKeyPressed = true;
            instance.currentKey = 1 << 30;
            scrollLocked = true;
         }
         else if (instance.dragDeltaY <= -SWIPE_DISTANCE) {
            instance.currentKeyPressed = true;
            instance.currentKey = 1 << 29;
            scrollLocked = true;
         }
         else if (instance.dragDeltaX >= SWIPE_DISTANCE) {
            instance.currentKeyPressed = true;
            instance.currentKey = 1 << 28;
            scrollLocked = true;
         }
         else if (instance.dragDeltaX <= -SWIPE_DISTANCE) {
            instance.currentKeyPressed = true;
            instance.currentKey = 1 << 27;
            scrollLocked = true;
         }
      }
      // A release with no swipe becomes a select (bit 26), but it is marked pressed only above the
      // bottom 52 pixels. On a 320-pixel screen a release at y 280 is not pressed. A release that
      // ends a swipe only clears the lock.
      if (instance.wasReleased) {
         if (!scrollLocked) {
            if (instance.lastPenY < GameEngine.screenHeight - 52) {
               instance.currentKeyPressed = true;
            }
            instance.currentKey = 1 << 26;
         }
         else {
            scrollLocked = false;
         }
      }
      final char node = DdlData.shortToChar(data[i + 2]);
      if (instance.currentKeyPressed && instance.currentKey != 0) {

         // The focus moves only when that neighbour is nonzero. Otherwise the key stays pressed
         // for later commands to use.
         if (instance.currentKey == 1 << 28 && instance.ddlData[node + 6] != 0) {
            instance.currentKeyPressed = false;
            instance.addEvent(DdlData.shortToChar(instance.ddlData[node + 1]));
            data[i + 2] = instance.ddlData[node + 6];
         }
         else if (instance.currentKey == 1 << 27 && instance.ddlData[node + 7] != 0) {
            instance.currentKeyPressed = false;
            instance.addEvent(DdlData.shortToChar(instance.ddlData[node + 2]));
            data[i + 2] = instance.ddlData[node + 7];
         }
         else if (instance.currentKey == 1 << 30 && instance.ddlData[node + 8] != 0) {
            instance.currentKeyPressed = false;
            instance.addEvent(DdlData.shortToChar(instance.ddlData[node + 3]));
            data[i + 2] = instance.ddlData[node + 8];
         }
         else if (instance.currentKey == 1 << 29 && instance.ddlData[node + 9] != 0) {
            instance.currentKeyPressed = false;
            instance.addEvent(DdlData.shortToChar(instance.ddlData[node + 4]));
            data[i + 2] = instance.ddlData[node + 9];
         }
         else if (instance.currentKey == 1 << 26) {
            instance.currentKeyPressed = false;
            // Node flag 0x1000 suppresses the select event, but the key is still consumed.
            if ((instance.ddlData[node + 0] & 0x1000) == 0) {
               instance.addEvent(DdlData.shortToChar(instance.ddlData[node + 5]));
            }
         }
         else if (instance.currentKey == 1 << 24) {
            instance.currentKeyPressed = false;
            instance.addEvent(DdlData.shortToChar(instance.ddlData[node + 11]));
         }
         else if (instance.currentKey == 1 << 23) {
            instance.currentKeyPressed = false;
            instance.addEvent(DdlData.shortToChar(instance.ddlData[node + 10]));
         }
         else if (instance.currentKey == 1 << 24) {
            instance.currentKeyPressed = false;
            instance.addEvent(DdlData.shortToChar(instance.ddlData[i + 4]));
         }
         else if (instance.currentKey == 1 << 23) {
            instance.currentKeyPressed = false;
            instance.addEvent(DdlData.shortToChar(instance.ddlData[i + 3]));
         }
      }
      return (char) (i + 5);
   }
}
