package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LayoutLoader extends CellCommand {

  @Override
  public char apply(char cell, GameEngine ctx) {
    return (char) (cell + 2);
  }

  public char applyTo(char cell, char arg, GameEngine ctx) {
    final short[] data = ctx.ddlData;
    try {
      // Level number comes from the cell after the command, e.g. 3 gives "/layout.part3.ddl".
      final String resource = "/layout.part" + data[cell + 1] + ".ddl";
      DataInputStream in = null;
      InputStream input = null;
      if (GameEngine.fromStore) {
        in = GameEngine.openStateStream();
      }
      if (in == null) {
        input = this.getClass().getResourceAsStream(resource);
        if (input != null) {
          in = new DataInputStream(input);
        }
        System.out.println("Reading level " + data[cell + 1] + ": " + resource);
      }
      if (in == null) {
        System.out.println("!!!!ERROR in LoadLevelE, cant read " + resource + " !!!!!");
      } else {
        // Translations are reloaded even when the layout data will not fit.
        ctx.setLanguage(GameEngine.languageIndex);
        // Count of 16-bit values, trusting available() to report the whole stream.
        final int numData = (in.available() >> 1);
        // Data is appended after resetThreshold; a file larger than the space left is rejected whole,
        // and nothing is copied.
        final int maxData = data.length - ctx.resetThreshold;
        if (numData > maxData) {
          System.out.println("!!!!ERROR in LoadLevelE, out of sData room!!!!!");
        } else {
          int startData = ctx.resetThreshold;
          final int endData = startData + numData;

          final byte[] tmpBuf = new byte[numData << 1];
          in.readFully(tmpBuf, 0, numData << 1);

          short tmp = 0;
          int bufferPos = 0;

          // big-endian 16-bit values
          for (int dataPos = startData; dataPos < endData; dataPos++) {
            tmp = (short) (tmpBuf[bufferPos++] << 8);
            // A negative low byte is sign-extended, so 256 is added back; e.g. bytes 0x01, 0xFF
            // give 511.
            if (tmpBuf[bufferPos] < 0) {
              data[dataPos] = (short) (tmp + 256 + tmpBuf[bufferPos]);
            } else {
              data[dataPos] = (short) (tmp + tmpBuf[bufferPos]);
            }
            bufferPos++;
          }
        }
        in.close();
      }
    } catch (IOException e) {
      System.out.println("Error in LoadLevelE: " + e);
    }
    // Always two cells on, even on failure.
    return (char) (cell + 2);
  }

}
