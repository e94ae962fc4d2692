/*
 * A shared Random plus a helper that returns a value from 0 to max-1.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {

   public static final Random random = new Random();

   // returns a non-negative value below max
   public static final int randomBelow(int max) {
      // The remainder lies strictly between -max and max, and flipping its sign folds it into 0 to
      // max-1. A max of 0 throws ArithmeticException.
      int randomInt = random.nextInt() % max;
      randomInt = randomInt > 0 ? randomInt : -randomInt;
      return randomInt;
   }
}
