package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	/**
	 * Delimiter characters used for word wrapping.
	 */
	private static final char[] WORD_BREAKS =
			new char[] { ' ', ',', ';', '.', '!',
			'?', '-' };

	/**
	 * Color used for shadowed text effects.
	 */
	public static int shadowColor = 0xff000000;

	/**
	 * Draws a single glyph and returns the advance width.
	 */
	private static int drawCharacter(Graphics g, char code, BitmapFont font, int x, int y, long flags) {
		// Bit 0x2000000 selects bold glyphs, 0x4000000 italic.
		boolean bold = (flags & 0x2000000L) != 0;
		boolean italic = (flags & 0x4000000L) != 0;
		byte[] glyph = font.glyphBytes(code, bold, italic);
		drawStyledGlyph(g, glyph, flags, x, y);
		// The extra pixel matches the second copy drawn one column right in drawStyledGlyph.
		return font.charWidth(code) + font.charSpacing
				+ ((flags & 0x1000000L) != 0 ? 1 : 0);
	}

	/**
	 * Draws a rendered glyph with styling effects.
	 * Applies shadow offset and optional combined shadow
	 * when the styleFlags include bits 0x100 and 0x1000000.
	 */
	private static final void drawStyledGlyph(Graphics g, byte[] data,
			long styleFlags, int posX, int posY) {
		if (data == null) {
			return;
		}
		// The shadow sits one pixel down and right of the glyph.
		int shadowX = posX + 1;
		int shadowY = posY + 1;
		// Draw a shadow beneath the glyph if requested
		if ((styleFlags & 0x100) != 0) {
			int origColor = g.getColor();
			g.setColor(shadowColor);
			// With the widened style, the shadow is drawn twice and one pixel lower, covering both
			// copies of the glyph.
			if ((styleFlags & 0x1000000L) != 0) {
				drawSegments(g, shadowX, shadowY + 1, data);
				drawSegments(g, shadowX + 1, shadowY + 1, data);
			} else {
				drawSegments(g, shadowX, shadowY, data);
			}
			// Restored so the glyph itself keeps the caller's colour.
			g.setColor(origColor);
		}
		// Draw the glyph a second time one pixel to the right
		if ((styleFlags & 0x1000000L) != 0) {
			drawSegments(g, posX + 1, posY, data);
		}
		drawSegments(g, posX, posY, data);
	}

	/**
	 * Draws independent line segments, each stored as four signed bytes
	 * (x1, y1, x2, y2) relative to the offset.
	 * Segments beyond the eleventh are drawn in a loop, the last eleven
	 * by falling through the cases.
	 */
	private static final void drawSegments(Graphics g, int offsetX, int offsetY, byte[] data) {
		// Starts at -1 because each read pre-increments.
		int idx = -1;		// index into coordinate data
		
		// Integer division by 4 to get number of segments
		switch(data.length >> 2) {
		case 0:
			return;
		default:
			// Draws segments above eleven first, e.g. 13 segments run the loop twice, then cases
			// 11 to 1 draw the rest in data order.
			for(int i=data.length>>2; i > 11; i--) {
				idx++;	
				int x1 = offsetX + data[idx];

				idx++;	
				int y1 = offsetY + data[idx];

				idx++;
				int x2 = offsetX + data[idx];

				idx++;
				g.drawLine(x1, y1, x2, offsetY + data[idx]);
			}
		// No break statements: each case falls through to the next, drawing one segment per case.
		case 11:			
			idx++;
			int x1 = offsetX + data[idx];

			idx++;
			int y1 = offsetY + data[idx];

			idx++;
			int x2 = offsetX + data[idx];

			idx++;
			g.drawLine(x1, y1, x2, offsetY + data[idx]);		
		case 10:
			idx++;
			int x3 = offsetX + data[idx];

			idx++;
			int y3 = offsetY + data[idx];

			idx++;
			int x4 = offsetX + data[idx];

			idx++;
			g.drawLine(x3, y3, x4, offsetY + data[idx]);		
		case 9:
			idx++;
			int x5 = offsetX + data[idx];

			idx++;
			int y5 = offsetY + data[idx];

			idx++;
			int x6 = offsetX + data[idx];

			idx++;
			g.drawLine(x5, y5, x6, offsetY + data[idx]);		
		case 8:
			idx++;
			int x7 = offsetX + data[idx];

			idx++;
			int y7 = offsetY + data[idx];

			idx++;
			int x8 = offsetX + data[idx];

			idx++;
			g.drawLine(x7, y7, x8, offsetY + data[idx]);		
		case 7:
			idx++;
			int x9 = offsetX + data[idx];

			idx++;
			int y9 = offsetY + data[idx];

			idx++;
			int x10 = offsetX + data[idx];

			idx++;
			g.drawLine(x9, y9, x10, offsetY + data[idx]);		
		case 6:
			idx++;
			int x11 = offsetX + data[idx];

			idx++;
			int y11 = offsetY + data[idx];

			idx++;
			int x12 = offsetX + data[idx];

			idx++;
			g.drawLine(x11, y11, x12, offsetY + data[idx]);		
		case 5:
			idx++;
			int x13 = offsetX + data[idx];

			idx++;
			int y13 = offsetY + data[idx];

			idx++;
			int x14 = offsetX + data[idx];

			idx++;
			g.drawLine(x13, y13, x14, offsetY + data[idx]);		
		case 4:
			idx++;
			int x15 = offsetX + data[idx];

			idx++;
			int y15 = offsetY + data[idx];

			idx++;
			int x16 = offsetX + data[idx];

			idx++;
			g.drawLine(x15, y15, x16, offsetY + data[idx]);		
		case 3:
			idx++;
			int x17 = offsetX + data[idx];

			idx++;
			int y17 = offsetY + data[idx];

			idx++;
			int x18 = offsetX + data[idx];

			idx++;
			g.drawLine(x17, y17, x18, offsetY + data[idx]);		
		case 2:
			idx++;
			int x19 = offsetX + data[idx];

			idx++;
			int y19 = offsetY + data[idx];

			idx++;
			int x20 = offsetX + data[idx];

			idx++;
			g.drawLine(x19, y19, x20, offsetY + data[idx]);
		case 1:
			idx++;
			int x21 = offsetX + data[idx];

			idx++;
			int y21 = offsetY + data[idx];

			idx++;
			int x22 = offsetX + data[idx];

			idx++;
			g.drawLine(x21, y21, x22, offsetY + data[idx]);		
		}
	}

	/**
	 * Draws text at (x, y) with styling, clipping to maxWidth.
	 * When flag bit 0x8 set, adds ellipsis if needed.
	 */
	public static final void drawText(Graphics g, BitmapFont font, String text,
			int x, int y, long styleFlags, int maxWidth) {
		int charCount = text.length();
		if ((styleFlags & 8) > 0) {
			int textWidth = font.measureString(text);
			if (textWidth > maxWidth) {
				int ellipsisWidth = font.measureString("...");
				// One character is always dropped once the text overflows, so the ellipsis is
				// drawn even if the text alone would fit with it.
				charCount--;
				// Stops at zero width so an ellipsis wider than maxWidth cannot drive charCount
				// below zero forever.
				while ((textWidth + ellipsisWidth + font.charSpacing > maxWidth)
						&& (textWidth > 0)) {
					charCount--;
					textWidth = font.measureRange(text, 0, charCount);
				}
			}
			for (int i = 0; i < charCount; i++) {
				x += drawCharacter(g, text.charAt(i), font, x, y, styleFlags);
			}
			// The ellipsis follows the last drawn character and is not itself clipped to maxWidth.
			if (charCount < text.length()) {
				drawTextAt(g, font, "...", x, y, styleFlags);
			}
			return;
		}
		for (int i = 0; i < charCount; i++) {
			x += drawCharacter(g, text.charAt(i), font, x, y, styleFlags);
		}
	}

	/**
	 * Draws a substring text range starting at offset,
	 * with length charCount, at (x, y) and styling flags.
	 */
	private static void drawCharRange(Graphics g, BitmapFont font,
			String text, int startIndex, int charCount, int x, int y, long styleFlags) {
		for (int i = startIndex; i < startIndex + charCount; i++) {
			x += drawCharacter(g, text.charAt(i), font, x, y, styleFlags);
		}
	}

	/**
	 * Draws a string literally at origin (x, y) with styling flags.
	 */
	private static void drawTextAt(Graphics g, BitmapFont font, String text,
			int x, int y, long styleFlags) {
		drawCharRange(g, font, text, 0, text.length(), x, y, styleFlags);
	}

	/**
	 * Handles alignment of text within (x, y, width, height).
	 * Chooses wrapped drawing if flag 0x4 set; else single-line modes.
	 */
	public static final void drawAligned(BitmapFont font, Graphics g, String text,
			int x, int y, int width, int height, int styleFlags, int[][] wrapResult, int endLine) {
		// Wrapped mode ignores the single-line alignment checks below; drawWrapped applies them
		// per line.
		if ((styleFlags & 4) != 0) {
			drawWrappedLines(g, font, text, wrapResult, endLine,
					x, y, width, height, styleFlags);
			return;
		}
		// Vertical centering if flag bit 0x20000 set
		if ((styleFlags & 0x20000) != 0) {
			int lineHeightTotal = font.baseline + font.lineGap;
			if (lineHeightTotal < height) {
				// Half the spare height, e.g. height 20 with a line of 12 moves y down by 4.
				y += (height - lineHeightTotal) >> 1;
			}
		}
		// Horizontal centering if flag bit 0x10000
		if ((styleFlags & 0x10000) != 0) {
			int center = x + (width >> 1);
			int halfText = font.measureString(text) >> 1;
			drawText(g, font, text, center - halfText, y, styleFlags, width);
			return;
		}
		// Left-aligned if flag bit 0x40000
		if ((styleFlags & 0x40000) != 0) {
			drawText(g, font, text, x, y, styleFlags, width);
			return;
		}
		// Right-aligned if flag bit 0x80000
		if ((styleFlags & 0x80000) != 0) {
			drawText(g, font, text, x + width - font.measureString(text) - 1,
					y, styleFlags, width);
			// With none of the alignment bits set, nothing is drawn.
			return;
		}
	}

	/**
	 * Draws multiple wrapped lines.
	 * Line segmentation arrays in wrapResult describe break positions and line widths.
	 */
	private static void drawWrappedLines(Graphics g, BitmapFont font, String text,
			int[][] wrapResult, int endLine, int x, int y, int width, int height, long styleFlags) {
		int lineCount = wrapResult[0].length;
		// Zero means draw every line.
		if (endLine == 0) {
			endLine = lineCount;
		}
		drawWrapped(g, font, text, wrapResult, 0, endLine, x, y,
				width, height, styleFlags);
	}

	/**
	 * Draws sequence of wrapped text lines, honoring clip and centering.
	 */
	public static final void drawWrapped(Graphics g, BitmapFont font, String text,
			int[][] wrapResult, int startLine, int endLine, int x, int y,
			int width, int height, long styleFlags) {
		int currentY = y;
		int clipTop = g.getClipY();
		int clipBottom = clipTop + g.getClipHeight();
		int[] breakArr = wrapResult[0];
		int[] widthArr = wrapResult[1];

		int segmentStart = 0;
		if (startLine > 0) {
			// Each break entry is the end index of its line, so the previous entry is where this
			// line starts.
			segmentStart = breakArr[startLine - 1];
		}
		if ((styleFlags & 0x20000) != 0) {
			int lineHeight = font.baseline + font.lineGap;
			int totalHeight = (endLine - startLine) * lineHeight;
			if (totalHeight < height) {
				currentY += (height - totalHeight) >> 1;
			}
		}
		for (int i = startLine; i < endLine; i++) {
			// Stops once past the clip bottom or past the last wrapped line.
			if ((currentY > clipBottom) || (i >= widthArr.length)) {
				return;
			}
			int currentX;
			if ((styleFlags & 0x10000) != 0) {
				currentX = x + ((width - widthArr[i]) >> 1);
			} else if ((styleFlags & 0x80000) != 0) {
				// Unlike drawAligned, right alignment here has no one-pixel margin.
				currentX = (x + width) - widthArr[i];
			} else {
				currentX = x;
			}
			// Lines fully above the clip are skipped but still advance segmentStart and currentY.
			if (currentY + font.baseline > clipTop) {
				drawCharRange(g, font, text, segmentStart,
						breakArr[i] - segmentStart, currentX, currentY, styleFlags);
			}
			segmentStart = breakArr[i];
			currentY += font.baseline + font.lineGap;
		}
	}

	/**
	 * Returns true if ch matches any word-break delimiter.
	 */
	private static boolean isBreakChar(char ch) {
		for (int j = 0; j < WORD_BREAKS.length; j++) {
			if (ch == WORD_BREAKS[j]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps a String by converting to char array
	 * then calls wrapChars.
	 */
	public static final int[][] wrapText(String text, BitmapFont font,
			int maxWidth, int styleFlags) {
		if (text == null) {
			return new int[2][0];
		}
		return wrapChars(text.toCharArray(), font, maxWidth, styleFlags);
	}

	/**
	 * Implements character wrapping logic
	 * using stacks for break indices and widths.
	 * Returns arrays [breaks[], widths[]].
	 */
	private static int[][] wrapChars(char[] charsIn, BitmapFont font,
			int maxWidth, int styleFlags) {
		// Widths of 5 or less yield no lines at all rather than one character per line.
		if ((charsIn != null) && (maxWidth > 5)) {
			ObjectStack breakStack = new ObjectStack();
			ObjectStack widthStack = new ObjectStack();
			int lineStart = 0;
			int currentWidth = 0;
			int baseSpacing = font.charSpacing;
			if ((styleFlags & 0x1000000) != 0) {
				baseSpacing += 1;
			}
			int totalLen = charsIn.length;
			for (int i = 0; i < totalLen; i++) {
				char currentChar = charsIn[i];
				// handle explicit newline breaks
				if ((currentChar == '\n') || (currentChar == '\r')) {
					// The break index is the newline itself, so the next line starts after it.
					breakStack.push(new Integer(i));
					widthStack.push(new Integer(currentWidth));
					lineStart = i + 1;
					currentWidth = 0;
				} else {
					// measure this character
					currentWidth += font.charWidth(currentChar) + baseSpacing;
					int measuredWidth = currentWidth;

					// if exceeding maxWidth, push candidate breakpoint; a glyph that fills the line
					// alone stays on it, since a break before it would start the next line with it again
					if (currentWidth >= maxWidth && currentWidth > font.charWidth(currentChar) + baseSpacing) {
						int j = i - 1;
						boolean usedBreak = false;
						// scan backward to previous break char
						while (j > lineStart) {
							currentWidth -= font.charWidth(charsIn[j + 1])
									+ baseSpacing;
							if (isBreakChar(charsIn[j])) {
								// The break lands just after the delimiter, so it stays on the
								// line that ends here.
								if (j + 1 < totalLen) {
									j = j + 1;
								}
								widthStack.push(new Integer(currentWidth));
								breakStack.push(new Integer(j));
								// Decremented because the loop's i++ resumes scanning at j.
								i = j;
								if (i > 0) {
									i--;
								}
								lineStart = j;
								currentWidth = 0;
								usedBreak = true;
								break;
							}
							j--;
						}

						// if no break char found, force breaks before current char
						if (!usedBreak) {
							// Forced break before the overflowing character; i-- makes the loop
							// measure it again as the first of the next line.
							int widthBeforeForce = measuredWidth - (font.charWidth(charsIn[i--]) + baseSpacing);
							widthStack.push(new Integer(widthBeforeForce));
							breakStack.push(new Integer(i + 1));
							// lineStart is left unchanged here, so a later backward scan may reach
							// into the previous line.
							currentWidth = 0;
						}
					}
				}
			}
			// final remaining segment
			widthStack.push(new Integer(currentWidth));
			// The final entry always equals the text length, even for empty input.
			breakStack.push(new Integer(totalLen));

			// build result arrays
			int[][] result = new int[2][breakStack.size];
			for (int i = 0; i < breakStack.size; i++) {
				result[0][i] = ((Integer) breakStack.get(i)).intValue();
				result[1][i] = ((Integer) widthStack.get(i)).intValue();
			}
			widthStack.clear();
			breakStack.clear();
			return result;
		}
		return new int[2][0];
	}
}
