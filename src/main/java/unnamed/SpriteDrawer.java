package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a text box from a record at fi, creating its TextView the first time and reusing it on
 * later frames.
 */
public final class SpriteDrawer extends Drawable {

  @Override
  public void draw(Graphics g, int fi, GameEngine ctx) {
    final short[] hasTranslation = ctx.ddlData;
    final short fontInfo = hasTranslation[fi + 0];

    // Flag 0x100 hides the record.
    if ((fontInfo & 0x100) != 0) {
      return;
    }

    // Font and slider numbers in the record are 1-based; 0 means none.
    final BitmapFont font = ctx.fonts[hasTranslation[fi + 5] - 1];

    // Stored spacing is relative to the default of 2.
    font.charSpacing = hasTranslation[fi + 10] + 2;

    int baseX = hasTranslation[fi + 1] + ctx.offsetX;
    int baseY = hasTranslation[fi + 2] + ctx.offsetY;
    int w = hasTranslation[fi + 3];
    int h = hasTranslation[fi + 4];

    final short anchorI = hasTranslation[fi + 12];

    short anchorO = hasTranslation[fi + 13];

    // The inner anchor adjusts the size; the outer anchor then moves the origin using that
    // adjusted size.
    if (anchorI != 0) {
      w += GameEngine.computeAnchorX(anchorI, (short) w);
      h += GameEngine.computeAnchorY(anchorI, (short) h);
    }

    if (anchorO != 0) {
      baseX += GameEngine.computeAnchorX(anchorO, (short) w);
      baseY += GameEngine.computeAnchorY(anchorO, (short) h);
    }

    TextView slider = null;

    if (hasTranslation[fi + 11] > 0) {
      slider = ctx.textViews[hasTranslation[fi + 11] - 1];
    }

    if (hasTranslation[fi + 11] == 0 || slider == null) {
      // The new slider number is written back so later frames reuse it; 0 means none was free, and
      // nothing is drawn.
      hasTranslation[fi + 11] = ctx.allocateTextView();
      if (hasTranslation[fi + 11] == 0) {
        return;
      }
      int mode = 0;
      if ((fontInfo & 0x400) != 0) {
        mode |= 0x100;
      }
      int alignH = hasTranslation[fi + 9] & 7;
      int alignV = hasTranslation[fi + 9] & 0x38;

      switch (alignH) {
        case 2:
          mode |= 0x10000;
          break;
        case 4:
          mode |= 0x80000;
          break;
        default:
          mode |= 0x40000;
      }

      switch (alignV) {
        case 0x10:
          mode |= 0x20000;
          break;
        case 0x20:
          break;
        default:
          mode |= 0x20000;
      }

      if ((hasTranslation[fi + 9] & 0x40) != 0) {
        mode |= 4;
      }

      slider = ctx.textViews[hasTranslation[fi + 11] - 1];

      if (alignV == 8) {
        slider.attach(400);
      }

      // Colour is split across two cells, the second shifted left by 15.
      slider.textColor = (hasTranslation[fi + 6]) | (hasTranslation[fi + 7] << 15);
      slider.highlightColor = 0;
      slider.thumbColor = 0;
      slider.font = font;
      slider.scale = mode;
      slider.useLargeMargin();
      slider.setBounds(baseX, baseY, w, h, true);
      slider.setText(ctx.translations[hasTranslation[fi + 8]]);
      slider.hideThumb();
      slider.visible = true;
    }

    // New text scrolls back to the start, and bounds are re-laid out only when text changed.
    if (slider.textChanged) {
      slider.cursor = 0;
    }
    slider.setBounds(baseX, baseY, w, h, slider.textChanged);
    slider.textChanged = false;
    slider.setText(ctx.translations[hasTranslation[fi + 8]]);
    slider.visible = true;
    slider.paint(g);
    // Records which slider was drawn last.
    ctx.requestedTextView = hasTranslation[fi + 11];
  }

}
