/*
 * Handles a descriptor made of a count at index + 1 and then that many sound ids; both methods
 * return the offset just past that list.
 */
package unnamed;

public final class Skipper extends CellCommand {

    public final char apply(char index, GameEngine engine) {
        // With a count of 3 at index + 1, the next descriptor starts at index + 5.
        return (char) (2 + index + engine.ddlData[index + 1]);
    }

    public final char applyTo(char index, char target, GameEngine engine) {
        // Plays each listed sound only when lastElement is set.
        if (engine.lastElement) {
            for (int i = 0; i < engine.ddlData[index + 1]; i++) {
                engine.playSound(DdlData.shortToChar(engine.ddlData[index + 2 + i]));
            }
        }
        return (char) (2 + index + engine.ddlData[index + 1]);
    }
}
