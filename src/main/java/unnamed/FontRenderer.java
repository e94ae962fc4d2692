package unnamed;

import javax.microedition.lcdui.Graphics;

// Draws one text block through a cached menu slot.
// Cell layout: [flags][x][y][w][h][font][tagLow][tagHigh][label][alignFlags][spacing][menuSlot][sizeAnchor][positionAnchor].
// A block without a valid menu slot allocates one and sets up its style,
// bounds and text; every frame the bounds and text are refreshed and the
// menu is painted.
public final class FontRenderer extends Drawable {

	public final void draw(Graphics g, int idx, GameEngine ctx) {
		short[] cells;
		short flags;
		// Hidden blocks are not drawn.
		if (((flags = (cells = ctx.ddlData)[idx + 0]) & 256) != 0) {
			return;
		}

		BitmapFont font;
		(font = ctx.fonts[cells[idx + 5] - 1]).charSpacing = cells[idx + 10] + 2;
		int x = cells[idx + 1] + ctx.offsetX;
		int y = cells[idx + 2] + ctx.offsetY;
		int width = cells[idx + 3];
		int height = cells[idx + 4];
		// Adjust the block rect by its anchors before menu allocation.
		short sizeAnchor = cells[idx + 12];
		short positionAnchor = cells[idx + 13];
		// The size anchor is applied first, so the position anchor works from the adjusted width
		// and height.
		if (sizeAnchor != 0) {
			width += GameEngine.computeAnchorX(sizeAnchor, (short) width);
			height += GameEngine.computeAnchorY(sizeAnchor, (short) height);
		}

		if (positionAnchor != 0) {
			x += GameEngine.computeAnchorX(positionAnchor, (short) width);
			y += GameEngine.computeAnchorY(positionAnchor, (short) height);
		}

		TextView menu = null;
		// The menu slot is 1-based, and 0 means no slot.
		if (cells[idx + 11] > 0) {
			menu = ctx.textViews[cells[idx + 11] - 1];
		}

		// No slot yet or an empty slot: allocate and set up a new menu.
		if (cells[idx + 11] == 0 || menu == null) {
			cells[idx + 11] = ctx.allocateTextView();
			// Allocation can fail and return 0. The block is then skipped this frame and tried
			// again on the next draw.
			if (cells[idx + 11] == 0) {
				return;
			}

			int baseFlags = 0;
			if ((flags & 1024) != 0) {
				baseFlags = 256;
			}

			int alignBits = cells[idx + 9] & 7;
			int modeBits = cells[idx + 9] & 56;
			int styleFlags;
			switch (alignBits) {
				case 2:
					styleFlags = baseFlags | 65536;
					break;
				case 4:
					styleFlags = baseFlags | 524288;
					break;
				default:
					styleFlags = baseFlags | 262144;
			}

			switch (modeBits) {
				case 16:
					styleFlags |= 131072;
					break;
				case 32:
					break;
				default:
					styleFlags |= 131072;
			}

			if ((cells[idx + 9] & 64) != 0) {
				styleFlags |= 4;
			}

			menu = ctx.textViews[cells[idx + 11] - 1];
			if (modeBits == 8) {
				menu.startAutoScroll(400);
			}

			// tagHigh is shifted by 15 bits. Example: tagLow 5 and tagHigh 1 give 32773.
			menu.textColor = cells[idx + 6] | cells[idx + 7] << 15;
			menu.borderColor = 0;
			menu.thumbColor = 0;
			menu.font = font;
			menu.styleFlags = styleFlags;
			menu.useLargeMargin();
			menu.setBounds(x, y, width, height, true);
			menu.setText(ctx.translations[cells[idx + 8]]);
			menu.hideThumb();
			menu.visible = true;
		}

		// textChanged resets topLine and is passed to setBounds, then cleared, so it applies
		// only once.
		if (menu.textChanged) {
			menu.topLine = 0;
		}

		menu.setBounds(x, y, width, height, menu.textChanged);
		menu.textChanged = false;
		menu.setText(ctx.translations[cells[idx + 8]]);
		menu.visible = true;
		menu.paint(g);
		// Records the slot painted last.
		ctx.requestedTextView = cells[idx + 11];
	}
}
