package unnamed;

public final class ChoiceState extends CellCommand {
   public short maxIndex;
   public boolean full;
   public short savedMaxIndex;
   public boolean savedFull;

   /**
    * Keeps a copy of maxIndex and full so restore() can bring them back.
    */
   public final void save() {
      savedMaxIndex = maxIndex;
      savedFull = full;
   }

   public final void restore() {
      maxIndex = savedMaxIndex;
      full = savedFull;
   }

   public final char apply(char pos, GameEngine engine) {
      short[] elementData = engine.ddlData;
      elementData[pos + 4] = 0;
      elementData[pos + 3] = 0;
      // The slot count is one less than the extra-child count of the element in field pos+1.
      short slotLimit = (short)(elementData[DdlData.shortToChar(elementData[pos + 1]) + 4] - 1);
      maxIndex = slotLimit;
      short count = countItems(engine, pos);
      short first = 0;
      short second = 0;
      boolean bigItem = elementData[engine.getEventForId((short)737) + 2] > 0;
      // With more than two items, the spacing between the first two is used to find the first item
      // that would fall off screen; that item becomes maxIndex.
      if (count > 2) {
         short it = 0;
         while (it <= count) {
            if (it < slotLimit) {
               char nextIdx = ElementDrawer.nextIndex(DdlData.shortToChar(elementData[pos + 1]), engine);
               short itemPos = elementData[DdlData.shortToChar(elementData[nextIdx + it + 1]) + 2];
               if (it == 0) {
                  first = itemPos;
               }
               else if (it == 1) {
                  second = itemPos;
               }
               else {
                  // Layout 737 decides the margin. Example: a spacing of 20 needs 35 pixels below
                  // the item when the flag is set, and 50 when it is not.
                  boolean fits = bigItem ? (itemPos + (((second - first) * 7) >> 2) <= GameEngine.screenHeight) : (itemPos + (((second - first) * 5) >> 1) <= GameEngine.screenHeight);
                  if (!fits) {
                     maxIndex = it;
                     break;
                  }
               }
            }
            else {
               break;
            }
            it++;
         }
      }
      // Record length is 19 plus the item list length stored in pos+15.
      return (char)(pos + 19 + engine.ddlData[pos + 15]);
   }

   public final char applyTo(char pos, char arg1, GameEngine engine) {
      short[] elementData = engine.ddlData;
      short flags = elementData[pos + 0];
      if ((flags & 256) != 0) {
         return (char)(pos + 19 + engine.ddlData[pos + 15]);
      }
      short steps = maxIndex;
      short maxIdx = elementData[DdlData.shortToChar(elementData[pos + 1]) + 4];
      maxIdx = (short)(maxIdx - 1);
      short clickEventId = 0;
      short soundId = 0;
      short selected = elementData[pos + 3];
      short count = countItems(engine, pos);
      short vidx = elementData[pos + 4];
      // Up and down keys move the highlight; the other keys fire their configured event.
      if (engine.currentKeyPressed && engine.currentKey != 0 && (flags & 256) == 0) {
         if (engine.currentKey == 1073741824) {
            vidx = (short)(vidx - 1);
            clickEventId = elementData[pos + 13];
            soundId = elementData[pos + 5];
         }
         else if (engine.currentKey == 536870912) {
            vidx = (short)(vidx + 1);
            clickEventId = elementData[pos + 13];
            soundId = elementData[pos + 5];
         }
         else if (engine.currentKey == 8388608) {
            clickEventId = elementData[pos + 10];
            soundId = elementData[pos + 6];
         }
         else if (engine.currentKey == 16777216) {
            clickEventId = elementData[pos + 11];
            soundId = elementData[pos + 6];
         }
         else if (engine.currentKey == 67108864) {
            // Item pairs start at pos+19: the event id first, then the label value.
            clickEventId = elementData[(pos + 19) + (elementData[pos + 4] << 1)];
            soundId = elementData[pos + 6];
         }
         else if (engine.currentKey == 33554432) {
            clickEventId = elementData[pos + 12];
            soundId = elementData[pos + 6];
         }
      }
      engine.getEventForId((short)769);
      // Moving past either end wraps, and wrapping to the top also resets the scroll.
      if (vidx >= count) {
         vidx = 0;
         selected = 0;
      }
      if (vidx < 0) {
         vidx = (short)(count - 1);
      }
      elementData[pos + 4] = vidx;
      // Scrolls so the highlighted item stays within the visible window of size steps.
      if (vidx >= selected + steps) {
         selected = (short)((vidx - steps) + 1);
      }
      if (vidx < selected) {
         selected = vidx;
      }
      elementData[pos + 3] = selected;
      char nextIdx = ElementDrawer.nextIndex(DdlData.shortToChar(elementData[pos + 1]), engine);
      char srcId = DdlData.shortToChar(elementData[nextIdx + vidx - selected + 1]);
      char dstId = DdlData.shortToChar(elementData[pos + 2]);
      elementData[dstId + 2] = elementData[srcId + 1];
      elementData[dstId + 3] = elementData[srcId + 2];
      short count2 = countItems(engine, pos);
      char decAnim = DdlData.shortToChar(elementData[pos + 7]);
      char incAnim = DdlData.shortToChar(elementData[pos + 8]);
      // Flag 256 hides the arrows: the next arrow at the end of the list, the previous arrow at
      // the top.
      if (selected >= count2 - steps) {
         elementData[incAnim] = (short)(elementData[incAnim] | 256);
      }
      else {
         elementData[incAnim] = (short)(elementData[incAnim] & -257);
      }
      if (selected == 0) {
         elementData[decAnim] = (short)(elementData[decAnim] | 256);
      }
      else {
         elementData[decAnim] = (short)(elementData[decAnim] & -257);
      }
      // A fired event consumes the key so other handlers do not see it.
      if (clickEventId != 0) {
         engine.currentKeyPressed = false;
         engine.keyPending = false;
         if (clickEventId != 0) {
            engine.addEvent(DdlData.shortToChar(clickEventId));
         }
         if (soundId != 0) {
            engine.playSound(soundId - 1);
         }
      }
      char titleIdx = ElementDrawer.nextIndex(DdlData.shortToChar(elementData[pos + 1]), engine);
      char iconIdx = ElementDrawer.nextIndex(DdlData.shortToChar(elementData[pos + 16]), engine);
      char anim3Idx = ElementDrawer.nextIndex(DdlData.shortToChar(elementData[pos + 17]), engine);
      char anim4Idx = ElementDrawer.nextIndex(DdlData.shortToChar(elementData[pos + 18]), engine);
      elementData[DdlData.shortToChar(elementData[titleIdx]) + 8] = elementData[pos + 9];
      titleIdx = (char)(titleIdx + 1);
      int slot = 0;
      while (slot < maxIdx) {
         boolean usePaging = false;
         int srcIdx2 = slot + selected;
         // Unused slots are hidden. Empty slots inside the visible window show the paging children
         // instead.
         if (slot >= maxIndex || srcIdx2 >= count2) {
            elementData[DdlData.shortToChar(elementData[titleIdx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[titleIdx + slot])] | 256);
            elementData[DdlData.shortToChar(elementData[iconIdx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[iconIdx + slot])] | 256);
            if (slot < maxIndex) {
               usePaging = true;
            }
         }
         else {
            elementData[DdlData.shortToChar(elementData[titleIdx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[titleIdx + slot])] & -257);
            elementData[DdlData.shortToChar(elementData[iconIdx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[iconIdx + slot])] & -257);
            elementData[DdlData.shortToChar(elementData[titleIdx + slot]) + 8] = elementData[(pos + 19) + (srcIdx2 << 1) + 1];
         }
         if (usePaging) {
            if (anim3Idx != 0) {
               elementData[DdlData.shortToChar(elementData[anim3Idx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[anim3Idx + slot])] & -257);
            }
            if (anim4Idx != 0) {
               elementData[DdlData.shortToChar(elementData[anim4Idx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[anim4Idx + slot])] & -257);
            }
         }
         else {
            if (anim3Idx != 0) {
               elementData[DdlData.shortToChar(elementData[anim3Idx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[anim3Idx + slot])] | 256);
            }
            if (anim4Idx != 0) {
               elementData[DdlData.shortToChar(elementData[anim4Idx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[anim4Idx + slot])] | 256);
            }
         }
         slot++;
      }
      return (char)(pos + 19 + engine.ddlData[pos + 15]);
   }

   private static short countItems(GameEngine engine, char index) {
      short[] elementData = engine.ddlData;
      short len = elementData[index + 15];
      int base = index + 19;
      short i = 0;
      while (i < len) {
         // A zero event id ends the list; each item takes two shorts.
         if (elementData[base + i] == 0) {
            return (short)(i >> 1);
         }
         i += 2;
      }
      return (short)(i >> 1);
   }

   public static int removeItem(GameEngine engine, char index, char itemId) {
      short[] elementData = engine.ddlData;
      short offset = 0;
      short len = elementData[index + 15];
      int base = index + 19;
      short search = DdlData.charToShort(itemId);
      // Shifts the following pairs down over each match; offset counts the removed shorts.
      for (int pos = 0; pos < len; pos += 2) {
         while (pos < len - offset && elementData[base + pos + offset] == search) {
            offset = (short)(offset + 2);
         }
         if (pos < len - offset) {
            elementData[base + pos] = elementData[base + pos + offset];
            elementData[(base + pos) + 1] = elementData[((base + pos) + 1) + offset];
         }
      }
      // Zeroes the tail freed by the shift so countItems stops at the new end.
      for (int i = len - offset; i < len; i++) {
         elementData[base + i] = 0;
      }
      return offset >> 1;
   }
}
