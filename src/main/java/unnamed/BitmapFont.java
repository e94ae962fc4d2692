package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Vector font: each glyph is a list of signed coordinate bytes, indexed from character 33 ('!').
 */
public final class BitmapFont {

  public static boolean adjustPairs = false;

  public int lineGap;
  public int charSpacing;

  public int baseline;
  public int ascent;
  public int descent;
  public int spaceWidth;
  public int capHeight;
  public int shadowOffset;

  private byte[][] glyphs;
  private int[] glyphWidthCache;
  private final byte[] emptyGlyph = new byte[0];

  private BitmapFont() {
    charSpacing = 2;
    lineGap = 2;
  }

  public final byte[] glyphBytes(char ch, boolean hasShadow, boolean hasOutline) {
    // Control characters have no glyph; space draws nothing but has a width.
    if (ch < ' ') {
      return null;
    } else if (ch == ' ') {
      return emptyGlyph;
    }
    int idx = ch - 33;
    if (idx >= glyphs.length) {
      return null;
    }
    if (!hasOutline && !hasShadow) {
      return glyphs[idx];
    }
    byte[] glyph = glyphs[idx];
    // Four extra bytes add one segment from -charSpacing to about the glyph width; shadow is
    // written after outline, so with both set the shadow values win.
    byte[] result = new byte[glyph.length + 4];
    System.arraycopy(glyph, 0, result, 0, glyph.length);

    if (hasOutline) {
      result[result.length - 4] = (byte) (0 - charSpacing);
      result[result.length - 3] = (byte) shadowOffset;
      result[result.length - 2] = (byte) (charWidth(ch) - charSpacing);
      result[result.length - 1] = (byte) shadowOffset;
    }
    if (hasShadow) {
      result[result.length - 4] = (byte) (0 - charSpacing);
      result[result.length - 3] = (byte) (baseline - descent + capHeight);
      result[result.length - 2] = (byte) (charWidth(ch) + charSpacing);
      result[result.length - 1] = (byte) (baseline - descent + capHeight);
    }
    return result;
  }

  private static int glyphSpan(byte[] glyph) {
    // Starting min at 10 means a glyph whose smallest x is above 10 is still measured from 10.
    byte min = 10;
    byte max = 0;
    for (int i = 0; i < glyph.length; i = i + 2) {
      if (glyph[i] < min) {
        min = glyph[i];
      }
      if (glyph[i] > max) {
        max = glyph[i];
      }
    }
    return max - min;
  }

  public final int charWidth(char ch) {
    if (ch == ' ') {
      return spaceWidth;
    }
    int idx = ch - 33;
    if (idx < 0 || idx >= glyphs.length) {
      return 0;
    }
    // Zero means not cached, so a zero-width glyph is measured again each call.
    if (glyphWidthCache[idx] > 0) {
      return glyphWidthCache[idx];
    }
    int width = glyphSpan(glyphs[idx]);
    glyphWidthCache[idx] = width;
    return width;
  }

  public static final BitmapFont load(String filename) {
    BitmapFont font = new BitmapFont();
    InputStream in = GameEngine.openResource(filename);
    DataInputStream stream = new DataInputStream(in);
    return read(stream, font);
  }

  public static final BitmapFont read(DataInputStream stream, BitmapFont font) {
    try {
      if (font == null) {
        font = new BitmapFont();
      }

      // Header is fixed-order bytes; the skipped bytes are read only to advance the stream.
      stream.readByte();
      font.baseline = stream.readByte();
      font.ascent = stream.readByte();
      font.descent = stream.readByte();
      font.spaceWidth = stream.readByte();
      font.shadowOffset = stream.readByte();
      stream.readByte();
      font.capHeight = stream.readByte();
      stream.readByte();
      int dataLength = stream.readInt();
      int glyphCount = stream.readInt();
      stream.readByte();

      byte[] allData = new byte[dataLength];
      font.glyphs = new byte[glyphCount][];
      font.glyphWidthCache = new int[glyphCount];

      stream.readFully(allData);
      stream.close();

      // glyphs are separated by the byte 127
      for (int i = 0, offset = 0, k = 0; offset < allData.length; offset++) {
        while (offset < allData.length && allData[offset] != 127) {
          offset++;
        }
        byte[] data = new byte[offset - k];
        System.arraycopy(allData, k, data, 0, data.length);
        k = offset + 1;

        font.glyphs[i] = data;
        if (adjustPairs) {
          // Steps four bytes per pass, two points at a time.
          for (int j = 0; j < data.length; j += 3, j++) {
            if (Math.abs(data[j] - data[j + 2]) == 1 && data[j + 1] - data[j + 3] == -1) {
              if (data[j] < data[j + 2]) {
                data[j + 2] += 1;
                if (data[j + 1] < data[j + 3]) {
                  data[j + 3] += 1;
                } else {
                  data[j + 1] -= 1;
                }
              } else {
                if (data[j + 3] < data[j + 1]) {
                  data[j + 1] -= 1;
                } else {
                  data[j + 3] += 1;
                }
                data[j + 2] -= 1;
              }
            }
          }
        }
        i++;
      }
    } catch (IOException e) {
      return null;
    }
    return font;
  }

  public final int measureRange(String text, int start, int len) {
    if (text == null) {
      return 0;
    }
    int result = 0;
    // len becomes an end index, clipped to the string length.
    len = start + len;
    if (text.length() < len) {
      len = text.length();
    }
    for (int i = start; i < len; i++) {
      result += charWidth(text.charAt(i)) + charSpacing;
    }
    return result;
  }

  public final int measureString(String text) {
    if (text == null) {
      return 0;
    }
    int result = 0;
    for (int i = 0, n = text.length(); i < n; i++) {
      result += charWidth(text.charAt(i)) + charSpacing;
    }
    return result;
  }

  public final int measureFlagged(String text, int flags) {
    // flag 0x1000000 adds one pixel per character
    int sp = (flags & 0x1000000) != 0 ? text.length() : 0;
    return measureString(text) + sp;
  }

}
