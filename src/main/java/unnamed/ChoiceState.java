/*
 * Runs a scrolling choice list stored as a record in the engine's shared short array ddlData,
 * starting at pos: header fields at pos+0 to pos+18, then two shorts per item, with the item area
 * length in pos+15. apply resets selection and scroll and works out how many rows fit on screen
 * into maxIndex. applyTo uses that maxIndex: it handles one key press, wraps and scrolls the
 * selection, queues the mapped event and sets the visibility and values of the row elements. Both
 * return the index just past the record. countItems and removeItem read and compact the item
 * pairs; save and restore snapshot maxIndex and scrolled.
 */
package unnamed;

public final class ChoiceState extends CellCommand {
   /**
    * Number of rows shown at once; set by apply and used by applyTo as the scroll window size, so
    * apply has to run before applyTo.
    */
   public short maxIndex;
   public boolean scrolled;
   public short savedMaxIndex;
   public boolean savedScrolled;

   /**
    * Keeps a copy of maxIndex and scrolled so restore() can bring them back.
    */
   public final void save() {
      savedMaxIndex = maxIndex;
      savedScrolled = scrolled;
   }

   public final void restore() {
      maxIndex = savedMaxIndex;
      scrolled = savedScrolled;
   }

   /**
    * Resets the selected index (pos+4) and scroll top (pos+3), then measures how many rows fit on
    * screen.
    */
   public final char apply(char pos, GameEngine engine) {
      short[] elementData = engine.ddlData;
      elementData[pos + 4] = 0;
      elementData[pos + 3] = 0;
      // Child count of the list element at pos+1, less one because its first child is the title
      // rather than a row; this is the most rows that can ever show.
      short slotLimit = (short)(elementData[DdlData.shortToChar(elementData[pos + 1]) + 4] - 1);
      maxIndex = slotLimit;
      short count = countItems(engine, pos);
      short first = 0;
      short second = 0;
      // Picks the tighter margin of 7/4 of the row spacing, instead of 5/2, when the element found
      // for event id 737 has a positive value at offset 2.
      boolean bigItem = elementData[engine.getEventForId((short)737) + 2] > 0;
      // With two or fewer items every row fits, so maxIndex stays at slotLimit.
      if (count > 2) {
         short it = 0;
         while (it <= count) {
            if (it < slotLimit) {
               char nextIdx = ElementDrawer.nextIndex(DdlData.shortToChar(elementData[pos + 1]), engine);
               // Offset 2 of the row child at slot it; the +1 skips the title child.
               short itemPos = elementData[DdlData.shortToChar(elementData[nextIdx + it + 1]) + 2];
               if (it == 0) {
                  first = itemPos;
               }
               else if (it == 1) {
                  second = itemPos;
               }
               else {
                  // Example: rows at 20 and 40 give a spacing of 20 and a margin of 50 (5/2) or 35
                  // (7/4). A row at 200 on a screen 240 high fails the 5/2 test because 250 > 240,
                  // so maxIndex becomes that slot.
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
      // The 19 header shorts plus the item area length at pos+15 give the start of the next
      // record.
      return (char)(pos + 19 + engine.ddlData[pos + 15]);
   }

   public final char applyTo(char pos, char arg1, GameEngine engine) {
      short[] elementData = engine.ddlData;
      short flags = elementData[pos + 0];
      // Bit 256 is the flag ElementDrawer skips drawing for, and a list with it set ignores input
      // here.
      if ((flags & 256) != 0) {
         return (char)(pos + 19 + engine.ddlData[pos + 15]);
      }
      short visibleRows = maxIndex;
      short rowCount = elementData[DdlData.shortToChar(elementData[pos + 1]) + 4];
      rowCount = (short)(rowCount - 1);
      short clickEventId = 0;
      short soundId = 0;
      short scrollTop = elementData[pos + 3];
      short count = countItems(engine, pos);
      short selected = elementData[pos + 4];
      // The two stepping keys move the selection and use the event at pos+13 with the sound at
      // pos+5. The other keys leave the selection alone, take their event from pos+10, pos+11,
      // pos+12 or the selected item's own event id, and use the sound at pos+6.
      if (engine.currentKeyPressed && engine.currentKey != 0 && (flags & 256) == 0) {
         if (engine.currentKey == 1073741824) {
            selected = (short)(selected - 1);
            clickEventId = elementData[pos + 13];
            soundId = elementData[pos + 5];
         }
         else if (engine.currentKey == 536870912) {
            selected = (short)(selected + 1);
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
            // Item pairs start at pos+19, two shorts each, with the event id first.
            clickEventId = elementData[(pos + 19) + (elementData[pos + 4] << 1)];
            soundId = elementData[pos + 6];
         }
         else if (engine.currentKey == 33554432) {
            clickEventId = elementData[pos + 12];
            soundId = elementData[pos + 6];
         }
      }
      engine.getEventForId((short)769);
      // Stepping past the last item wraps to the first and resets the scroll. Stepping before the
      // first wraps to the last, and the scroll step below then moves the window to show it.
      if (selected >= count) {
         selected = 0;
         scrollTop = 0;
      }
      if (selected < 0) {
         selected = (short)(count - 1);
      }
      elementData[pos + 4] = selected;
      // Scrolls so the highlighted item stays within the visible window of size visibleRows.
      if (selected >= scrollTop + visibleRows) {
         // Example: visibleRows 4, scrollTop 0 and selected 5 give scrollTop 2, so items 2 to 5
         // show.
         scrollTop = (short)((selected - visibleRows) + 1);
      }
      if (selected < scrollTop) {
         scrollTop = selected;
      }
      elementData[pos + 3] = scrollTop;
      char nextIdx = ElementDrawer.nextIndex(DdlData.shortToChar(elementData[pos + 1]), engine);
      // Row child at visible slot selected - scrollTop. Its shorts at offsets 1 and 2 go to
      // offsets 2 and 3 (the x and y that ElementDrawer reads) of the element referenced at pos+2.
      char srcId = DdlData.shortToChar(elementData[nextIdx + selected - scrollTop + 1]);
      char dstId = DdlData.shortToChar(elementData[pos + 2]);
      elementData[dstId + 2] = elementData[srcId + 1];
      elementData[dstId + 3] = elementData[srcId + 2];
      short count2 = countItems(engine, pos);
      char upArrow = DdlData.shortToChar(elementData[pos + 7]);
      char downArrow = DdlData.shortToChar(elementData[pos + 8]);
      // Setting bit 256 hides the down arrow once the window reaches the last items, and the up
      // arrow while the window is at the top; -257 is ~256, which shows the arrow again.
      if (scrollTop >= count2 - visibleRows) {
         elementData[downArrow] = (short)(elementData[downArrow] | 256);
      }
      else {
         elementData[downArrow] = (short)(elementData[downArrow] & -257);
      }
      if (scrollTop == 0) {
         elementData[upArrow] = (short)(elementData[upArrow] | 256);
      }
      else {
         elementData[upArrow] = (short)(elementData[upArrow] & -257);
      }
      // The key is consumed only when it maps to an event, so an unmapped key stays pending. The
      // sound id is stored plus one, so 0 means no sound.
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
      // The title child takes the value from pos+9, and titleIdx then moves past it so slot
      // numbers line up with rows; the icon list from pos+16 starts at slot 0.
      elementData[DdlData.shortToChar(elementData[titleIdx]) + 8] = elementData[pos + 9];
      titleIdx = (char)(titleIdx + 1);
      int slot = 0;
      while (slot < rowCount) {
         boolean usePaging = false;
         int itemIndex = slot + scrollTop;
         // A slot past maxIndex or past the last item hides its row and icon. A slot inside the
         // window that has no item also shows its pos+17 and pos+18 elements, which are hidden for
         // every other slot.
         if (slot >= maxIndex || itemIndex >= count2) {
            elementData[DdlData.shortToChar(elementData[titleIdx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[titleIdx + slot])] | 256);
            elementData[DdlData.shortToChar(elementData[iconIdx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[iconIdx + slot])] | 256);
            if (slot < maxIndex) {
               usePaging = true;
            }
         }
         else {
            elementData[DdlData.shortToChar(elementData[titleIdx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[titleIdx + slot])] & -257);
            elementData[DdlData.shortToChar(elementData[iconIdx + slot])] = (short)(elementData[DdlData.shortToChar(elementData[iconIdx + slot])] & -257);
            // The row's offset 8 gets the item's second short.
            elementData[DdlData.shortToChar(elementData[titleIdx + slot]) + 8] = elementData[(pos + 19) + (itemIndex << 1) + 1];
         }
         if (usePaging) {
            // nextIndex returns 0 for a 0 reference, so a list that isn't set is skipped.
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

   /**
    * Counts item pairs up to the first pair whose event id is 0, or to the end of the area.
    * Example: len 8 with [5,a,7,b,0,0,0,0] stops at i 4 and returns 2.
    */
   private static short countItems(GameEngine engine, char index) {
      short[] elementData = engine.ddlData;
      short len = elementData[index + 15];
      int base = index + 19;
      short i = 0;
      while (i < len) {
         if (elementData[base + i] == 0) {
            return (short)(i >> 1);
         }
         i += 2;
      }
      return (short)(i >> 1);
   }

   /**
    * Drops each pair whose first short equals itemId by copying later pairs forward by offset,
    * which grows by 2 per match. The freed tail is zeroed and the number of dropped pairs
    * returned. Example: [3,x,9,y,3,z,4,w] with itemId 3 becomes [9,y,4,w,0,0,0,0] and returns 2.
    */
   public static int removeItem(GameEngine engine, char index, char itemId) {
      short[] elementData = engine.ddlData;
      short offset = 0;
      short len = elementData[index + 15];
      int base = index + 19;
      short search = DdlData.charToShort(itemId);
      for (int pos = 0; pos < len; pos += 2) {
         while (pos < len - offset && elementData[base + pos + offset] == search) {
            offset = (short)(offset + 2);
         }
         if (pos < len - offset) {
            elementData[base + pos] = elementData[base + pos + offset];
            elementData[(base + pos) + 1] = elementData[((base + pos) + 1) + offset];
         }
      }
      for (int i = len - offset; i < len; i++) {
         elementData[base + i] = 0;
      }
      return offset >> 1;
   }
}
