/*
 * Scrolls a horizontal strip of items past the screen centre, driven by left and right keys or by
 * taps on either half of the screen. The clamped position is written into the parent and into up
 * to two follower cells. The item under the centre has its linked cell shown and up to four of its
 * values copied to target cells, while other linked cells are hidden. The record keeps its bounds
 * at i+1 and i+2, the item count at i+7, the width at i+8, the event at i+10, followers at i+11
 * and i+12, targets at i+14 to i+17, and items from i+20. Scroll state is static, so every
 * instance shares it.
 */
package unnamed;

public final class ListScroller extends CellCommand {

   /**
    * These static fields are shared by all ListScroller instances, so two active lists would
    * overwrite each other's scroll state.
    */
   public static short scrollDir = 0;
   public static short scrollX = 0;
   public static short scrollY = 0;
   public static short overshoot = 0;
   public static short needsInit = 0;

   public static boolean hidden = false;

   /**
    * Per-instance bounds come from data[i+18] and data[i+19], widened in apply by half the spare
    * screen width.
    */
   public short leftBound = 0;
   public short rightBound = 0;

   public final char apply(char i, GameEngine engine) {
      short[] data = engine.ddlData;
      if ((data[i + 0] & 0x100) != 0) {
         // The record spans 20 words plus one word per item.
         return (char) (i + 20 + engine.ddlData[i + 7]);
      }
      refreshTargets(i, engine);

      rightBound = data[i + 18];
      leftBound = data[i + 19];

      //get the spare screen width beside the list, both sides together
      int overscrollMarginX = GameEngine.screenWidth - engine.ddlData[i + 8];

      //if it's above 0
      if ( overscrollMarginX > 0 )
      {
         //take half
         short overscrollDiffX = (short) ( overscrollMarginX / 2 );

         //add it to the left bound and the right bound
         rightBound += overscrollDiffX;
         // With a 240-pixel screen and data[i+8] of 200, the margin is 40 and both bounds grow by
         // 20.
         leftBound += overscrollDiffX;
      }

      //sync the scroll position on the next update
      needsInit = 1;
      return (char) (i + 20 + engine.ddlData[i + 7]);
   }

   public final char applyTo(char i, char parent, GameEngine engine) {
      short[] data = engine.ddlData;
      if ((data[i + 0] & 0x100) != 0) {
         // hidden stays true only for frames where the record is skipped; the end of a normal pass
         // clears it.
         hidden = true;
         return (char) (i + 20 + engine.ddlData[i + 7]);
      }
      boolean eventFired = false;

      overshoot = 0;

      // Without a parent, keys and taps do not move the scroll, but the items and followers are
      // still updated.
      if (parent != 0) {
         if (needsInit != 0) {
            // sync our starting scrollX and scrollY with the target's position
            scrollX = data[parent + 2];
            scrollY = data[parent + 3];
         }

         //scroll step from the elapsed frame time
         int timeOffset = (engine.gameTime - engine.previousTime) >> 2;

         // Example: an elapsed time of 40 gives a timeOffset of 10, and with a width of 256 the
         // step is 10*256>>8 = 10. Key bits 28 and 18 raise scrollX up to data[i+2]+rightBound.
         if (engine.currentKey == 1 << 28 || engine.currentKey == 1 << 18) {
            scrollX += (timeOffset * engine.ddlData[i + 8]) >> 8;

            if (scrollX > data[i + 2] + rightBound) {
               scrollX = (short) (data[i + 2] + rightBound);
            }
         }
         else if (engine.currentKey == 1 << 27 || engine.currentKey == 1 << 16) {
            // Key bits 27 and 16 lower scrollX down to data[i+1]+screenWidth-leftBound.
            scrollX -= (timeOffset * engine.ddlData[i + 8]) >> 8;

            if (scrollX < data[i + 1] + GameEngine.screenWidth - leftBound) {
               scrollX = (short) (data[i + 1] + GameEngine.screenWidth - leftBound);
            }
         }
         else if (engine.wasReleased && engine.lastPenX < GameEngine.screenWidth / 2
               && engine.lastPenY < GameEngine.screenHeight - 52) {
            //touched on the left half
            scrollX += (timeOffset * engine.ddlData[i + 8]) >> 8;

            if (scrollX > data[i + 2] + rightBound) {
               scrollX = (short) (data[i + 2] + rightBound);
            }
         }

         //touched on the right half
         else if (engine.wasReleased && engine.lastPenX > GameEngine.screenWidth / 2
               && engine.lastPenY < GameEngine.screenHeight - 52) {

            scrollX -= (timeOffset * engine.ddlData[i + 8]) >> 8;

            if (scrollX < data[i + 1] + GameEngine.screenWidth - leftBound) {
               scrollX = (short) (data[i + 1] + GameEngine.screenWidth - leftBound);
            }
         }
      }

      // centreX is the list coordinate under the screen centre. With scrollX -100 and a width of
      // 240 it is 220.
      short centreX = (short) (-scrollX + (GameEngine.screenWidth >> 1));

      //show the items under the screen centre, hide the others
      for (int j = 0; j < itemCount(data, i); j++) {
         char item = DdlData.shortToChar(data[j + i + 20]);
         // Items with flag 0x100 or 0x800 are ignored, and their linked cells keep their state.
         if ((data[item] & 0x900) == 0) {
            char linked = DdlData.shortToChar(data[item + 1]);

            // The item spans from data[item+2]+data[item+4] to data[item+2]+data[item+5], with
            // both ends included.
            short itemLeft = (short) (data[item + 2] + data[item + 4]);
            short itemWidth = (short) (data[item + 5] - data[item + 4]);

            boolean scrollerHit = centreX >= itemLeft && centreX <= itemLeft + itemWidth;

            if(scrollerHit) {
               if(linked != 0){
                  // Values are copied only while the linked cell is still hidden, which is the
                  // frame the item becomes centred. Each target then gets one update and one event
                  // per change. At most min(4, data[linked+4]) values are read, starting at
                  // ElementDrawer.nextIndex(linked), into target+8.
                  if((data[linked] & 0x100) != 0){
                     //copy up to four values of the item to the targets
                     short valueCount = data[linked + 4];
                     for (int buffIndex = 0; buffIndex < 4; ++buffIndex)
                     {
                        if(buffIndex >= valueCount) {
                           break; //breaks for
                        }
                        char target = DdlData.shortToChar(data[buffIndex + i + 14]);
                        if(target != 0){
                           data[target + 8] = data[ElementDrawer.nextIndex(linked, engine) + buffIndex];
                           engine.addEvent(target);
                        }
                     }
                  }
                  data[linked] &= ~0x100;

               }

               // A pressed select key (bit 26) or item flag 0x400 raises the item's event and
               // signal 752, and the position is not written on this frame.
               if ((engine.currentKeyPressed && engine.currentKey == 1 << 26) || (data[item] & 0x400) != 0) {
                  engine.currentKeyPressed = false;
                  char idx = DdlData.shortToChar(data[item + 10]);
                  if(idx != 0) {
                     engine.addEvent(idx);
                     engine.triggerEvent((short) 752);
                     eventFired = true;
                  }

                  // Hides every linked cell again, so the centred item copies its values once more
                  // on the next frame.
                  refreshTargets(i, engine);
               }
            }
            else if (linked != 0) {
               // An item away from the centre gets its linked cell hidden.
               data[linked] |= 0x100;
            }
         }


      }

      if(!eventFired)
      {
         short x = scrollX;
         short y = scrollY;

         short maxX = data[i + 2];
         short minX = (short) (data[i + 1] + GameEngine.screenWidth);

         //clamp to the bounds and remember how far we went past them
         if (x > maxX) {
            // scrollX itself is not clamped here. Keys let it move up to rightBound past maxX, and
            // that excess appears as overshoot. For example, maxX 0 and x 15 give an overshoot of
            // -15 and x 0. The lower bound is checked second, so it wins when both apply.
            overshoot = (short) (maxX - x);
            x = maxX;
         }
         if (x < minX) {
            overshoot = (short) (minX - x);
            x = minX;
         }

         if (parent != 0) {
            data[parent + 2] = x;
            data[parent + 3] = y;
         }

         // The followers at i+11 and i+12 receive the same clamped position.
         for (int j = 11; j < 13; j++) {
            if (data[i + j] != 0) {
               char cell = DdlData.shortToChar(data[i + j]);

               data[cell + 2] = x;
               data[cell + 3] = y;

            }
         }

         // scrollDir is set only on a sync frame: 1 near the maximum side, -1 near the minimum
         // side, and 0 in between.
         if (needsInit != 0) {
            if (scrollX > data[i + 2] + rightBound - (GameEngine.screenWidth >> 1)) {
               scrollDir = 1;
            }
            else if (scrollX < data[i + 1] + GameEngine.screenWidth - leftBound
                  + (GameEngine.screenWidth >> 1)) {
               scrollDir = -1;
            }
            else {
               scrollDir = 0;
            }
            overshoot = 0;
         }

         // needsInit is cleared only here, so after a frame that fires an event, the next frame
         // resyncs from the parent again.
         engine.addEvent(DdlData.shortToChar(data[i + 10]));
         needsInit = 0;
      }
      hidden = false;
      return (char) (i + 20 + engine.ddlData[i + 7]);
   }

   private static short itemCount(short[] data, char i) {
      return data[i + 7];
   }

   private static void refreshTargets(char i, GameEngine
      engine) {
      short[] data = engine.ddlData;
      // Hides the linked cell of every item.
      for (int j = 0; j < data[i + 7]; j++) {
         char linked = DdlData.shortToChar(data[DdlData.shortToChar(data[j + i + 20]) + 1]);
         if (linked != 0) {
            data[linked] |= 0x100;
         }
      }
   }

}
