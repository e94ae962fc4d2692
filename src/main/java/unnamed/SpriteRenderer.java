package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteRenderer extends Drawable {

	/**
	 * Returns the index of the first child entry after the sprite's
	 * header (4 cells when bit 0x200 is set, otherwise 6).
	 */
	public static char nextGlyph(char sprite, GameEngine state) {
		// Guard against zero sprite value
		if (sprite == '\0') {
			return '\0';
		}

		short runValue = state.ddlData[sprite];
		if ((runValue & 0x200) != 0) {
			// Header size is 4 cells when bit 0x200 is set, otherwise 6, where cells +4 and +5
			// hold child count and rotation.
			return (char) (sprite + 4);
		}
		return (char) (sprite + 6);
	}

	/**
	 * Draws a single sprite cell to the provided Graphics context.
	 * Accounts for clipping, anchors, offsets, and optional wrapping/mirroring.
	 */
	public final void draw(Graphics g, int spriteIndex, GameEngine state) {
		short attrMask = state.ddlData[spriteIndex];
		// Bit 0x100 hides the sprite and all its children.
		if ((attrMask & 0x100) != 0) {
			return;
		}

		short spriteCount = 0;
		if ((attrMask & 0x200) == 0) {
			spriteCount = state.ddlData[spriteIndex + 4];
		}
		short posX = state.ddlData[spriteIndex + 2];
		short posY = state.ddlData[spriteIndex + 3];

		int originX = posX + state.offsetX;
		int originY = posY + state.offsetY;

		int anchorX = 0;
		int anchorY = 0;
		int frameIndex = state.ddlData[spriteIndex + 1] - 1;

		short frameWidth = state.measureImageWidth(frameIndex);
		// Valid only because measureImageWidth has just been called for this frame.
		short frameHeight = state.lastImageHeight; // Last computed frame height

		if ((frameIndex < state.imageCount) && (frameIndex >= 0)) {
			int baseIdx = (frameIndex << 1);
			anchorX = state.imageOffsets[baseIdx];
			anchorY = state.imageOffsets[baseIdx + 1];
		}

		if ((attrMask & 0x800) != 0) {
			anchorX -= (frameWidth >> 1);
			anchorY -= (frameHeight >> 1);
		}

		short rotMask = 0;
		if ((attrMask & 0x200) == 0) {
			rotMask = state.ddlData[spriteIndex + 5];
		}

		if (rotMask != 0) {
			originX += GameEngine.computeAnchorX(rotMask, frameWidth);
			originY += GameEngine.computeAnchorY(rotMask, frameHeight);
		}

		if ((attrMask & 0x400) != 0) {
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
		// offset by valueTarget.
		if (state.valueEventId == spriteIndex) {
			state.valueCurrent = (short) -(originX + anchorX
					- (GameEngine.screenWidth >> 1) - state.valueTarget);
		}

		if (frameWidth > 0) {
			if ((attrMask & 0x2000) != 0) {
				// Horizontal mirror: one clipped column at a time, with the
				// frame shifted so that its columns appear in reverse order
				if ((originX + anchorX < GameEngine.screenWidth)
						&& (originY + anchorY < GameEngine.screenHeight)
						&& (originX + anchorX + frameWidth > 0)
						&& (originY + anchorY + frameHeight > 0)) {
					int targetX = originX + anchorX;
					int startX = targetX - frameWidth + 1;
					short clipStart = state.clipX;
					int clipEnd = state.clipX + state.clipWidth - 1;
					for (int i = 0; i < frameWidth; i++) {
						int currentX = i + targetX;
						if (currentX < clipStart || currentX > clipEnd) {
							continue;
						}
						g.setClip(currentX, state.clipY, 1, state.clipHeight);
						// Column i of the screen shows frame column frameWidth-1-i, since startX +
						// 2i + (frameWidth-1-i) = targetX + i.
						state.drawImage(g, frameIndex, startX + (i << 1),
								originY + anchorY);
					}
					// Restores the full clip that the single-column clips replaced.
					g.setClip(state.clipX, state.clipY, state.clipWidth,
							state.clipHeight);
				}
			} else if ((originX + anchorX < GameEngine.screenWidth)
					&& (originY + anchorY < GameEngine.screenHeight)
					&& (originX + anchorX + frameWidth > 0)
					&& (originY + anchorY + frameHeight > 0)) {
				state.drawImage(g, frameIndex, originX + anchorX, originY
						+ anchorY);
			}
		}

		if (spriteCount <= 0) {
			return;
		}

		int dx = originX - state.offsetX;
		int dy = originY - state.offsetY;
		// Children are drawn relative to this sprite's final position; the offset is undone after
		// the loop.
		state.offsetX += dx;
		state.offsetY += dy;

		for (int i = 0; i < spriteCount; i++) {
			state.renderHandle(g, DdlData.shortToChar(state.ddlData[nextGlyph(
					(char) spriteIndex, state) + i]));
		}
		state.offsetX -= dx;
		state.offsetY -= dy;
	}
}
