/*
 * Draws an edit box described by a record. The box is created in the engine's edit-box pool the
 * first time it is needed, and its 1-based handle is kept in data[i+9]. Flag 0x100 hides the box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * rendering an edit box
 */
public final class EditBoxRenderer extends Drawable {
  public final void draw(Graphics g, int i, GameEngine ctx) {
    final short[] data = ctx.ddlData;
    if ((data[i + 0] & 0x100) != 0) {
      return;
    }

    EditBox menu = null;
    // A handle of 0 means no box exists yet. A handle that points to a null pool entry causes the
    // box to be created again.
    if(data[i + 9] > 0) {
       menu = ctx.editBoxes[data[i + 9] - 1];
    }
    if (data[i + 9] == 0 || menu == null) {
      // The font index is 1-based. Word 6 supplies the low 15 bits of the combined value and word
      // 7 the bits above. The position is shifted by the engine's current offset.
      data[i + 9] =
          ctx.createEditBox(ctx.fonts[data[i + 5] - 1], 0L, data[i + 6]
              | (data[i + 7] << 15), data[i + 1] + ctx.offsetX,
              data[i + 2] + ctx.offsetY, data[i + 3], data[i + 4], data[i + 8]);
      if (data[i + 9] == 0) {
        System.out.println("Out of edit boxxes!!!!");
        return;
      }
      menu = ctx.editBoxes[data[i + 9] - 1];
    }
    menu.paint(g);
    // The engine's requestedEditBox receives the handle of the box just painted.
    ctx.requestedEditBox = data[i + 9];
  }
}
