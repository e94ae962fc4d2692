/*
 * A timer record. Its start time is split into 15-bit halves at i+3 and i+4, its period is stored
 * at i+2 in units of 8, its progress (0 to 32767) at i+5, its cycle counter at i+6 and its repeat
 * count at i+7. apply stamps the start time. applyTo computes the progress and reports restarts
 * and completion through the engine's cycleRestarted and eventFinished flags. setSlot changes the
 * duration while keeping the same fraction of progress.
 */
package unnamed;

public final class TimeSlot extends CellCommand {

   public final char apply(char i, GameEngine instance) {
      final short[] data = instance.ddlData;
      // Shifting left by 17 and then unsigned right by 17 keeps the low 15 bits. A gameTime of
      // 70000 is stored as a high part of 2 and a low part of 4464.
      final short low = (short) ((instance.gameTime << 32 - 15) >>> 32 - 15);
      data[i + 3] = (short) (instance.gameTime >> 15);
      data[i + 4] = low;
      data[i + 6] = 0;
      return (char) ((i + 8) + data[i + 1]);
   }

   public final char applyTo(char i, char parent, GameEngine instance) {
      int time;
      final short[] data = instance.ddlData;
      time = (data[i + 3] << 15) + data[i + 4];
      if ((data[i + 0] & 0x100) != 0) {
         // Flag 0x100 pauses the timer. The start time moves forward by the frame's elapsed time,
         // so progress stays frozen.
         time += (instance.gameTime - instance.previousTime);
         final short low = (short) ((time << 32 - 15) >>> 32 - 15);
         data[i + 3] = (short) (time >> 15);
         data[i + 4] = low;
         return 0;
      }
      time = instance.gameTime - time;
      // Flag 0x2000 pins the time at 0, so progress stays at the start.
      if ((data[i + 0] & 0x2000) != 0) {
         time = 0;
      }
      // Example: data[i+2] of 125 gives a period of 1000. An elapsed time of 2500 then gives 2
      // cycles, a remainder of 500 and a progress of 16384.
      final int period = data[i + 2] << 3;
      final int cycles = time / period;
      final int remainder = time % period;
      final int progress = (remainder << 15) / period;
      short repeatCount = data[i + 7];
      instance.cycleRestarted = false;
      // A single-run timer that has completed a cycle, or has a period of 8 (data[i+2] of 1), is
      // pinned at 32767 and marked finished.
      if ((period == 8 || cycles > 0) && repeatCount == 1) {
         data[i + 5] = 32767;
         instance.eventFinished = true;
      }
      else {
         // Progress updates normally while the counter matches the cycle number or the timer
         // repeats forever (repeatCount of 1 or less).
         if (data[i + 6] == (short) cycles || repeatCount <= 1) {
            data[i + 5] = (short) progress;
         }
         else {
            // A new cycle below the repeat count sets cycleRestarted so the enclosing chain restarts,
            // otherwise the count stops at its last value.
            if (cycles < repeatCount) {
               instance.cycleRestarted = true;
            }
            else {
               instance.eventFinished = true;
               // The counter is clamped to the last allowed cycle.
               data[i + 6] = (short) (repeatCount - 1);
            }
            data[i + 5] = 32767;

         }
      }
      // ChainLayout uses currentIndex to increment data[currentIndex+6] when it restarts the
      // chain.
      instance.currentIndex = i;
      return (char) ((i + 8) + data[i + 1]);

   }

   /**
    * Rescales the elapsed time by duration over period in 12-bit fixed point and moves the start
    * time, so the fraction of progress stays the same. With a period of 1000, an elapsed time of
    * 500 and a duration of 2000, the scale is 8192 and the elapsed time becomes 1000. The duration
    * is stored divided by 8, and with a period of 0 only the new duration is stored.
    */
   static public void setSlot(char i, int duration, GameEngine instance) {
      final short[] data = instance.ddlData;
      int time = (data[i + 3] << 15) + data[i + 4];
      time = instance.gameTime - time;
      final int period = data[i + 2] << 3;
      if (period > 0) {
         final int scale = (duration << 12) / period;
         time *= scale;
         time = time >> 12;
         time = instance.gameTime - time;
         final short low = (short) ((time << 32 - 15) >>> 32 - 15);
         data[i + 3] = (short) (time >> 15);
         data[i + 4] = low;
      }
      data[i + 2] = (short) (duration >> 3);
   }
}
