/*
 * Draws a text object from its memory record. Flag 256 at +0 hides it and flag 1024 turns on
 * the shadow. +1 and +2 give the position, +3 and +4 the box size, and +5 the 1-based font. +6 and
 * +7 hold the color, +8 the translation index, +9 the alignment bits and +10 the extra spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RenderType2 extends Drawable {

    public void draw(Graphics graphics, int metaIndex, GameEngine ctx) {
        // draws a text object

        short[] cells = ctx.ddlData;
        short objectFlags = cells[metaIndex + 0];

        if ((objectFlags & 256) != 0) {
            return;
        }

        ctx.fonts[((cells[metaIndex + 5]) - 1)].charSpacing = cells[metaIndex + 10] + 2;
        String text;

        if ((text = ctx.translations[cells[metaIndex + 8]]) == null) {
            return;
        }

        int alignment = cells[metaIndex + 9];
        // The low three bits choose horizontal alignment and bits 3 to 5 vertical; bit 64 adds
        // flag 4.
        int horizontalAlignment = alignment & 0x07;
        int verticalAlignment = alignment & 0x38;
        int shadowFlag = 0;

        int alignFlags;

        if ((objectFlags & 1024) != 0) {
            shadowFlag |= 0x100;
        }

        switch (horizontalAlignment) {
        case 2:
            alignFlags = (0x01 << 16) | shadowFlag;
            break;
        case 4:
            alignFlags = (0x1 << 19) | shadowFlag;
            break;
        default:
            alignFlags = (0x1 << 18) | shadowFlag;
            break;
        }

        switch (verticalAlignment) {
        case 16:
            alignFlags |= 0x02 << 16;
            break;
        default:
            break;
        }

        if ((cells[metaIndex + 9] & 64) != 0) {
            alignFlags |= 4;
        }

        // The color is split across two shorts with 15 bits in the low one; for example, 0xFF0000
        // is stored as 0 at +6 and 0x1FE at +7.
        graphics.setColor(cells[metaIndex + 6] | (cells[metaIndex + 7] << 15));

        // Lines that fit, with 2 px of spacing each, minus one. Example: a 60 px box with a 10 px
        // font gives 5, then 4, which is then capped at the wrapped line count.
        byte maxLines = (byte) (cells[metaIndex + 4] / (ctx.fonts[(cells[metaIndex + 5] - 1)].baseline + 2));

        maxLines--;

        int[][] lineInfo = TextRenderer.wrapText(text, ctx.fonts[((cells[metaIndex + 5]) - 1)],
                cells[metaIndex + 3], alignFlags);

        if (lineInfo[0].length < maxLines) {
            maxLines = (byte) lineInfo[0].length;
        }

        TextRenderer.drawAligned(ctx.fonts[((cells[metaIndex + 5]) - 1)], graphics, text,
                ctx.offsetX + cells[metaIndex + 1], ctx.offsetY + cells[metaIndex + 2],
                cells[metaIndex + 3], cells[metaIndex + 4], alignFlags, lineInfo,
                maxLines);

    }
}
