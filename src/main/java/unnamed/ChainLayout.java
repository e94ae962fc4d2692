/*
 * Runs a chain of child commands that start at i+3 and end at a node whose first word is 9. The
 * word at i+1 is a cursor into that chain and i+2 marks the end of the record. apply rewinds the
 * cursor, and applyTo runs children from the cursor through handleEvent. Depending on the flags
 * set by the children, applyTo can rewind the chain or move the cursor.
 */
package unnamed;

public final class ChainLayout extends CellCommand {

   /**
    * Points slot i+1 to the first child so applyTo starts from the top.
    */
   public final char apply(char i, GameEngine instance) {
      short[] data = instance.ddlData;
      data[i + 1] = DdlData.charToShort((char) (i + 3));
      // data[i+2] holds the index just before the next record, so the result is where the caller
      // continues.
      final char result = (char) (DdlData.shortToChar(data[i + 2]) + 1);
		// walk the children up to the end marker
		char cur = (char) (i + 3);
		// Steps through the children with nextEvent until it reaches one that starts with 9 or
		// nextEvent returns 0.
		while (cur != 0) {
			if (data[cur] != 9) {
				cur = instance.nextEvent(cur);
			} else {
				break; // while
			}
		}
      return result;
   }

   public final char applyTo(char i, char parent, GameEngine instance) {
      short[] data = instance.ddlData;
      final char result = (char) (DdlData.shortToChar(data[i + 2]) + 1);
      char last, cur;
      char slot = (char) (i + 1);
      cur = last = DdlData.shortToChar(data[i + 1]);
      while( cur != 0 ) {
         if(data[cur] != 9 ) {
            char newChild = instance.handleEvent(cur,parent);
            if(newChild != 0) { last = newChild; }
            cur = newChild;
         } else {
            // A child such as a TimeSlot has asked for another cycle. The cursor goes back to the
            // first child, the repeat counter at currentIndex+6 is incremented, and that slot's
            // index is returned instead of result.
            if(instance.cycleRestarted) {
               data[slot] = DdlData.charToShort((char) (i + 3));
               char activeslot = instance.currentIndex;
               data[activeslot + 6]++;
               return activeslot;
            }
            break;
         }
      }

      // The cursor moves to the last child reached only when lastElement is set, and the next call
      // resumes from there.
      if (instance.lastElement) {
         data[slot] = DdlData.charToShort(last);
      }
      return result;
   }
}
