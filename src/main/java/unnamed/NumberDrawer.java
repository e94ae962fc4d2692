package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a stored number as a row of digit frames.
 */
public final class NumberDrawer extends Drawable {
    // Stores a 30 bit number split across two 15 bit shorts.
    public static void setValue(char index, GameEngine ctx, int value) {
        ctx.ddlData[index + 13] = (short)(value & 0x7FFF);
        ctx.ddlData[index + 14] = (short)(value >> 15);
    }

    // Reconstructs the stored 30 bit number back into an int.
    public static int getValue(char index, GameEngine ctx) {
        // Both halves are shorts, so values must stay within 0 to 2^30 - 1 for this to round-trip.
        return ctx.ddlData[index + 13] |
               (ctx.ddlData[index + 14] << 15);
    }

    public final void draw(Graphics g, int index, GameEngine ctx) {
        short[] data;

        if((((data = ctx.ddlData)[index + 0]) & 0x100) != 0)
            return;

        // Reconstruct the numeric value being displayed.
        int value = data[index + 13] | (data[index + 14] << 15);

        // Base frame ID for digit 0. Each digit uses a consecutive frame.
        int baseFrame = data[index + 5] - 1;

        // Position is the stored offset shifted by the context's offsets.
        int x = data[index + 1] + ctx.offsetX;
        int y = data[index + 2] + ctx.offsetY;

        short charSpace = data[index + 11];  // Additional horizontal gap
        short vOffset   = data[index + 12];  // Vertical offset between digits

        // At least one pixel between digits.
        if(charSpace < 1) charSpace = 1;

        int[] digits = new int[10];

        int remaining = value;
        int pow = 1000000000; // highest power of 10 that fits in 32 bits
        // Starting at 9 means a zero value still draws its last digit.
        int firstDigit = 9;   // leading zeros will be skipped

        // Extract individual digits by successively dividing by the
        // current power of 10.
        for(int i = 0; i < 10; i++) {
            // Example: 305 gives digits ending 0,0,3,0,5 with firstDigit 7, so "305" is drawn.
            digits[i] = remaining / pow;
            remaining -= digits[i] * pow;

            // Record the first non zero digit so leading zeros can be skipped.
            if(digits[i] > 0 && firstDigit == 9) firstDigit = i;

            pow /= 10;
        }

        // Draw each digit starting at the first non zero position.
        for(int i = firstDigit; i < 10; i++) {
            // Each digit is an individual frame, offset from the base frame.
            ctx.drawImage(g, baseFrame + digits[i], x, y);

            // Advance to the next digit position using the width of the
            // current digit frame plus the configured spacing.
            x += charSpace + ctx.getImageWidth(baseFrame + digits[i]);

            // Apply vertical offset between digits.
            y += vOffset;
        }
    }
}
