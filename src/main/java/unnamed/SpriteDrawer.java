package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a text box from a record at idx, creating its TextView the first time and reusing it on
 * later frames.
 */
public final class SpriteDrawer extends Drawable {

  @Override
  public void draw(Graphics g, int idx, GameEngine ctx) {
    final short[] cells = ctx.ddlData;
    final short flags = cells[idx + 0];

    // Flag 0x100 hides the record.
    if ((flags & 0x100) != 0) {
      return;
    }

    // Font and menu numbers in the record are 1-based; 0 means none.
    final BitmapFont font = ctx.fonts[cells[idx + 5] - 1];

    // Stored spacing is relative to the default of 2.
    font.charSpacing = cells[idx + 10] + 2;

    int baseX = cells[idx + 1] + ctx.offsetX;
    int baseY = cells[idx + 2] + ctx.offsetY;
    int w = cells[idx + 3];
    int h = cells[idx + 4];

    final short sizeAnchor = cells[idx + 12];

    short positionAnchor = cells[idx + 13];

    // The size anchor adjusts the size; the position anchor then moves the origin using that
    // adjusted size.
    if (sizeAnchor != 0) {
      w += GameEngine.computeAnchorX(sizeAnchor, (short) w);
      h += GameEngine.computeAnchorY(sizeAnchor, (short) h);
    }

    if (positionAnchor != 0) {
      baseX += GameEngine.computeAnchorX(positionAnchor, (short) w);
      baseY += GameEngine.computeAnchorY(positionAnchor, (short) h);
    }

    TextView menu = null;

    if (cells[idx + 11] > 0) {
      menu = ctx.textViews[cells[idx + 11] - 1];
    }

    if (cells[idx + 11] == 0 || menu == null) {
      // The new menu number is written back so later frames reuse it; 0 means none was free, and
      // nothing is drawn.
      cells[idx + 11] = ctx.allocateTextView();
      if (cells[idx + 11] == 0) {
        return;
      }
      int styleFlags = 0;
      if ((flags & 0x400) != 0) {
        styleFlags |= 0x100;
      }
      int alignH = cells[idx + 9] & 7;
      int alignV = cells[idx + 9] & 0x38;

      switch (alignH) {
        case 2:
          styleFlags |= 0x10000;
          break;
        case 4:
          styleFlags |= 0x80000;
          break;
        default:
          styleFlags |= 0x40000;
      }

      switch (alignV) {
        case 0x10:
          styleFlags |= 0x20000;
          break;
        case 0x20:
          break;
        default:
          styleFlags |= 0x20000;
      }

      if ((cells[idx + 9] & 0x40) != 0) {
        styleFlags |= 4;
      }

      menu = ctx.textViews[cells[idx + 11] - 1];

      if (alignV == 8) {
        menu.startAutoScroll(400);
      }

      // Colour is split across two cells, the second shifted left by 15.
      menu.textColor = (cells[idx + 6]) | (cells[idx + 7] << 15);
      menu.borderColor = 0;
      menu.thumbColor = 0;
      menu.font = font;
      menu.styleFlags = styleFlags;
      menu.useLargeMargin();
      menu.setBounds(baseX, baseY, w, h, true);
      menu.setText(ctx.translations[cells[idx + 8]]);
      menu.hideThumb();
      menu.visible = true;
    }

    // New text scrolls back to the start, and bounds are re-laid out only when text changed.
    if (menu.textChanged) {
      menu.topLine = 0;
    }
    menu.setBounds(baseX, baseY, w, h, menu.textChanged);
    menu.textChanged = false;
    menu.setText(ctx.translations[cells[idx + 8]]);
    menu.visible = true;
    menu.paint(g);
    // Records which menu was drawn last.
    ctx.requestedTextView = cells[idx + 11];
  }

}
