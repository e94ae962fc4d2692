package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteRenderer extends Drawable {

	/**
	 * Returns the index of the first child entry after the sprite's
	 * header (4 cells when bit 0x200 is set, otherwise 6).
	 */
	public static char nextIndex(char index, GameEngine engine) {
		// Guard against zero sprite value
		if (index == '\0') {
			return '\0';
		}

		short flags = engine.ddlData[index];
		if ((flags & 0x200) != 0) {
			// Header size is 4 cells when bit 0x200 is set, otherwise 6, where cells +4 and +5
			// hold child count and anchor.
			return (char) (index + 4);
		}
		return (char) (index + 6);
	}

	/**
	 * Draws a single sprite cell to the provided Graphics context.
	 * Accounts for clipping, anchors, offsets, and optional wrapping/mirroring.
	 */
	public final void draw(Graphics g, int index, GameEngine engine) {
		short flags = engine.ddlData[index];
		// Bit 0x100 hides the sprite and all its children.
		if ((flags & 0x100) != 0) {
			return;
		}

		short childCount = 0;
		if ((flags & 0x200) == 0) {
			childCount = engine.ddlData[index + 4];
		}
		short posX = engine.ddlData[index + 2];
		short posY = engine.ddlData[index + 3];

		int originX = posX + engine.offsetX;
		int originY = posY + engine.offsetY;

		int anchorX = 0;
		int anchorY = 0;
		int imageIndex = engine.ddlData[index + 1] - 1;

		short frameWidth = engine.measureImageWidth(imageIndex);
		// Valid only because measureImageWidth has just been called for this frame.
		short frameHeight = engine.lastImageHeight; // Last computed frame height

		if ((imageIndex < engine.imageCount) && (imageIndex >= 0)) {
			int baseIdx = (imageIndex << 1);
			anchorX = engine.imageOffsets[baseIdx];
			anchorY = engine.imageOffsets[baseIdx + 1];
		}

		if ((flags & 0x800) != 0) {
			anchorX -= (frameWidth >> 1);
			anchorY -= (frameHeight >> 1);
		}

		short alignFlags = 0;
		if ((flags & 0x200) == 0) {
			alignFlags = engine.ddlData[index + 5];
		}

		if (alignFlags != 0) {
			originX += GameEngine.computeAnchorX(alignFlags, frameWidth);
			originY += GameEngine.computeAnchorY(alignFlags, frameHeight);
		}

		if ((flags & 0x400) != 0) {
			// With bit 0x400 the position wraps in steps of twice the screen size until it lies
			// within one screen of the origin.
			while (originX + anchorX > GameEngine.screenWidth) {
				originX -= (GameEngine.screenWidth << 1);
			}
			while (originX + anchorX < -GameEngine.screenWidth) {
				originX += (GameEngine.screenWidth << 1);
			}
			while (originY + anchorY > GameEngine.screenHeight) {
				originY -= (GameEngine.screenHeight << 1);
			}
			while (originY + anchorY < -GameEngine.screenHeight) {
				originY += (GameEngine.screenHeight << 1);
			}
		}

		// For the selected sprite, records how far it lies from the horizontal screen centre,
		// offset by valueApplied.
		if (engine.valueEventId == index) {
			engine.valueGoal = (short) -(originX + anchorX
					- (GameEngine.screenWidth >> 1) - engine.valueApplied);
		}

		if (frameWidth > 0) {
			if ((flags & 0x2000) != 0) {
				// Horizontal mirror: one clipped column at a time, with the
				// frame shifted so that its columns appear in reverse order
				if ((originX + anchorX < GameEngine.screenWidth)
						&& (originY + anchorY < GameEngine.screenHeight)
						&& (originX + anchorX + frameWidth > 0)
						&& (originY + anchorY + frameHeight > 0)) {
					int targetX = originX + anchorX;
					int startX = targetX - frameWidth + 1;
					short clipStart = engine.clipX;
					int clipEnd = engine.clipX + engine.clipWidth - 1;
					for (int i = 0; i < frameWidth; i++) {
						int currentX = i + targetX;
						if (currentX < clipStart || currentX > clipEnd) {
							continue;
						}
						g.setClip(currentX, engine.clipY, 1, engine.clipHeight);
						// Column i of the screen shows frame column frameWidth-1-i, since startX +
						// 2i + (frameWidth-1-i) = targetX + i.
						engine.drawImage(g, imageIndex, startX + (i << 1),
								originY + anchorY);
					}
					// Restores the full clip that the single-column clips replaced.
					g.setClip(engine.clipX, engine.clipY, engine.clipWidth,
							engine.clipHeight);
				}
			} else if ((originX + anchorX < GameEngine.screenWidth)
					&& (originY + anchorY < GameEngine.screenHeight)
					&& (originX + anchorX + frameWidth > 0)
					&& (originY + anchorY + frameHeight > 0)) {
				engine.drawImage(g, imageIndex, originX + anchorX, originY
						+ anchorY);
			}
		}

		if (childCount <= 0) {
			return;
		}

		int dx = originX - engine.offsetX;
		int dy = originY - engine.offsetY;
		// Children are drawn relative to this sprite's final position; the offset is undone after
		// the loop.
		engine.offsetX += dx;
		engine.offsetY += dy;

		for (int i = 0; i < childCount; i++) {
			engine.renderHandle(g, DdlData.shortToChar(engine.ddlData[nextIndex(
					(char) index, engine) + i]));
		}
		engine.offsetX -= dx;
		engine.offsetY -= dy;
	}
}
