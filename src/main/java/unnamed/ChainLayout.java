package unnamed;

public final class ChainLayout extends CellCommand {

   /**
    * Points slot i+1 to the first child so update starts from the top.
    */
   public final char advance(char i, ChannelContext instance) {
      short[] data = instance.hasTranslation;
      data[i + 1] = CharTable.pack((char) (i + 3));
      // Slot i+2 holds the cell end, so the return skips the whole chain.
      final char result = (char) (CharTable.unpack(data[i + 2]) + 1);
		// walk the children up to the end marker
		char cur = (char) (i + 3);
		while (cur != 0) {
			// Value 9 marks the end of the child list.
			if (data[cur] != 9) {
				cur = instance.languageIndex(cur);
			} else {
				break; // while
			}
		}
      return result;
   }

   public final char update(char i, char parent, ChannelContext instance) {
      short[] data = instance.hasTranslation;
      final char result = (char) (CharTable.unpack(data[i + 2]) + 1);
      char last, cur;
      char slot = (char) (i + 1);
      cur = last = CharTable.unpack(data[i + 1]);
      while( cur != 0 ) {
         if(data[cur] != 9 ) {
            // Resumes at the stored child; a zero return stops the chain there and keeps the last
            // child.
            char newChild = instance.dispatch(cur,parent);
            if(newChild != 0) { last = newChild; }
            cur = newChild;
         } else {
            // At the end marker, a looping time slot restarts from the first child and counts one
            // more cycle.
            if(instance.loaded) {
               data[slot] = CharTable.pack((char) (i + 3));
               char activeslot = ((CharTable) instance).activeSlot;
               data[activeslot + 6]++;
               return activeslot;
            }
            break;
         }
      }

      // Only in time-step mode is the resume point saved for the next frame.
      if (((CharTable) instance).timeStep) {
         data[slot] = CharTable.pack(last);
      }
      return result;
   }
}
