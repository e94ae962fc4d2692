/*
 * Places a target element horizontally from ListScroller's scroll state and queues turn events.
 * When ListScroller.needsInit is nonzero it snaps the target to the side of mid-screen given by
 * scrollDir and stores its offset from scrollX at info + 6; otherwise it follows scrollX by that
 * offset. The static direction keeps the last side chosen, and info + 8 the last side reported.
 */
package unnamed;

public final class Steering extends CellCommand {
    public static short direction = 1;

    public final char apply(char info, GameEngine engine) {
        return (char) (9 + info);
    }

    /**
     * Keeps the target within the band around mid-screen given by info + 5, and queues a turn
     * event only when it crosses to a new side.
     */
    public final char applyTo(char info, char target, GameEngine engine) {
        short[] memory = engine.ddlData;
        int value = memory[info + 0];

        // A set bit 256 on the descriptor's first entry skips the update.
        if ((value & 256) != 0) {
            return (char) (9 + info);
        }

        if (ListScroller.hidden) {
            memory[info + 8] = 0;
        }

        if (ListScroller.needsInit != 0) {
            value = memory[info + 5];
            if (ListScroller.scrollDir == 1) {
                engine.addEvent(DdlData.shortToChar(memory[info + 3]));
                direction = 1;
            } else if (ListScroller.scrollDir == -1) {
                engine.addEvent(DdlData.shortToChar(memory[info + 2]));
                direction = -1;
            }
            // direction carries over between calls, so when scrollDir is neither 1 nor -1 the
            // target goes to the side chosen before.
            if (direction == 1) {
                memory[target + 2] = (short) ((GameEngine.screenWidth >> 1) - value);
            } else if (direction == -1) {
                memory[target + 2] = (short) ((GameEngine.screenWidth >> 1) + value);
            }
            memory[info + 6] = (short) (memory[target + 2] - ListScroller.scrollX);
            memory[info + 8] = 0;
            engine.addEvent(DdlData.shortToChar(memory[info + 4]));
        } else {
            int position = (short) (ListScroller.scrollX + memory[info + 6]);
            int baseline = memory[info + 5];
            int status = 0;
            int delta = 0;
            // With screenWidth 240 and a band of 30, position 160 gives 40, so delta is 10 and the
            // target sits at 150 plus overshoot, while info + 6 shrinks by 10 so the clamp holds
            // on later frames.
            value = (short) (position - (GameEngine.screenWidth >> 1));
            if (value > baseline) {
                delta = (short) (value - baseline);
                status = 1;
            }
            if (value < -baseline) {
                delta = (short) (value + baseline);
                status = -1;
            }
            memory[info + 6] -= delta;
            memory[target + 2] = (short) ((short) (position - delta) + ListScroller.overshoot);
            // An event is queued only when the side differs from info + 8: -1 queues info + 3 and
            // sets direction 1, 1 queues info + 2 and sets -1, and 0 queues info + 4.
            if (status == -1 && memory[info + 8] != -1) {
                memory[info + 8] = -1;
                engine.addEvent(DdlData.shortToChar(memory[info + 3]));
                direction = 1;
            } else if (status == 1 && memory[info + 8] != 1) {
                memory[info + 8] = 1;
                engine.addEvent(DdlData.shortToChar(memory[info + 2]));
                direction = -1;
            } else if (status == 0 && memory[info + 8] != 0) {
                memory[info + 8] = 0;
                engine.addEvent(DdlData.shortToChar(memory[info + 4]));
            }
        }

        return (char) (9 + info);
    }
}
