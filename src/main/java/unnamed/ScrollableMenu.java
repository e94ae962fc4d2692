/*
 * Runs a list menu stored as a ddlData record. Word 3 is the scroll top, word 4 the selection, and
 * word 15 the length of a table of (action, label) pairs starting at word 19; other words point to
 * the list, cursor, arrow and row elements. apply resets scroll and selection and measures how
 * many rows fit on screen. applyTo runs each frame: it handles keys, pen taps and drags, wraps and
 * clamps the selection, places the cursor, sets or clears the 0x100 bit on the arrows and rows,
 * and queues the chosen action and sound.
 */
package unnamed;

public final class ScrollableMenu extends CellCommand
{
	/**
	 * Set by apply and read by applyTo as the height of the window.
	 */
	public short visibleRows;
	/**
	 * Set after a drag moves the list, so the release that ends the drag does not also select a
	 * row.
	 */
	public boolean scrolled;

	public short savedVisibleRows;
	public boolean savedScrolled;

	/**
	 * saveState and restoreState snapshot and restore only the two instance fields.
	 */
	public final void saveState(){
		savedVisibleRows = visibleRows;
		savedScrolled = scrolled;
	}

	public final void restoreState(){
		visibleRows = savedVisibleRows;
		scrolled = savedScrolled;
	}

	public final char apply(char pc, GameEngine ctx)
	{
		short[] data = ctx.ddlData;
		data[pc + 4] = 0;
		data[pc + 3] = 0;

		// The row count is word 4 of the list element, minus one.
		short rowCount = (short) (data[DdlData.shortToChar(data[pc + 1]) + 4] - 1);
		this.visibleRows = rowCount;
		short itemCount = countItems(ctx, pc);

		short firstY = 0;
		short secondY = 0;

		// selects the wider row spacing estimate
		int wideSpacing = data[ctx.getEventForId((short) 737) + 2] > 0 ? 1 : 0;

		// With two or fewer items, every row counts as visible.
		if (itemCount > 2) {
			for (short row = 0; row <= itemCount && row < rowCount; row++) {
				short y = data[DdlData.shortToChar(data[ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 1]), ctx) + row + 1]) + 2];
				// Rows 0 and 1 set the row pitch. From row 2 on, a row ends the window when its y
				// plus 2.5 pitches (1.75 when event 737's word 2 is positive) passes the screen
				// height. Example: pitch 20 and y 260 on a 300-pixel screen gives 310, so
				// visibleRows becomes that row index.
				if (row == 0) {
					firstY = y;
				}
				else if (row == 1) {
					secondY = y;
				}
				else if (wideSpacing == 0 && y + ((secondY - firstY) * 5 >> 1) > GameEngine.screenHeight
						|| wideSpacing != 0 && y + ((secondY - firstY) * 7 >> 2) > GameEngine.screenHeight) {
					// the first row that no longer fits on screen limits the visible rows
					this.visibleRows = row;
					break;
				}
			}
		}

		// The next command starts after the 19 header words plus the action table.
		return (char) (pc + 19 + ctx.ddlData[pc + 15]);
	}


	public final char applyTo(char pc, char word, GameEngine ctx)
	{
		short[] data = ctx.ddlData;
		short flags = data[pc + 0];

		// bit 0x100 marks a hidden element
		if ((flags & 0x100) != 0) {
			return (char) (pc + 19 + ctx.ddlData[pc + 15]);
		}

		short visibleRows = this.visibleRows;
		short rowCount = (short) (data[DdlData.shortToChar(data[pc + 1]) + 4] - 1);
		short scrollTop = data[pc + 3];
		short action = 0;
		short soundId = 0;
		short itemCount = countItems(ctx, pc);
		short selected = data[pc + 4];
		short actionsLen = data[pc + 15];

		// The two key codes 0x40000000 and 0x20000000 move the selection and use the move action
		// in word 13 and sound in word 5; the other codes take words 10 to 12, or the selected
		// pair's action, with the sound in word 6.
		if (ctx.currentKeyPressed && ctx.currentKey != 0 && (flags & 0x100) == 0) {
			if (ctx.currentKey == 0x40000000) {
				selected--;
				action = data[pc + 13];
				soundId = data[pc + 5];
			} else if (ctx.currentKey == 0x20000000) {
				selected++;
				action = data[pc + 13];
				soundId = data[pc + 5];
			} else if (ctx.currentKey == 0x00800000) {
				action = data[pc + 10];
				soundId = data[pc + 6];
			} else if (ctx.currentKey == 0x01000000) {
				action = data[pc + 11];
				soundId = data[pc + 6];
			} else if (ctx.currentKey == 0x04000000) {
				ctx.pointerMoved = false;
				action = data[pc + 19 + (data[pc + 4] << 1)];
				soundId = data[pc + 6];
			} else if (ctx.currentKey == 0x02000000) {
				action = data[pc + 12];
				soundId = data[pc + 6];
			}
		}

		char header = ctx.getEventForId((short) 787);
		int rowHeight;

		// When event 787 is shown, the row height is the y distance between the first two row
		// elements; otherwise it is fixed at 48.
		if ((data[header] & 0x100) == 0) {
			char first = DdlData.shortToChar(data[ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 1]), ctx) + 1]);
			rowHeight = data[DdlData.shortToChar(data[ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 1]), ctx) + 2]) + 2] - data[first + 2];
		}
		else {
			rowHeight = 48;
		}

		if (ctx.wasPressed || ctx.wasReleased) {
			ctx.pointerMoved = false;

			if (ctx.wasPressed) {
				scrolled = false;
			}

			// A release that ends a drag-scroll skips hit testing.
			if (!scrolled || !ctx.wasReleased) {
				int penX = ctx.lastPenX;
				int penY = ctx.lastPenY;
				ctx.wasReleased = false;
				int offset = 0;

				// The hit offset adds word 3 of the header event, and of whichever footer event is
				// shown.
				if ((data[header] & 0x100) == 0 && !ctx.menuController.loaded) {
					char footer = ctx.getEventForId((short) 790);
					char altFooter = ctx.getEventForId((short) 788);

					offset = data[header + 3];

					if ((data[footer] & 0x100) == 0) {
						offset += data[ctx.getEventForId((short) 791) + 3];
					} else if ((data[altFooter] & 0x100) == 0) {
						offset += data[ctx.getEventForId((short) 789) + 3];
					}
				}

				for (int row = 0; row < rowCount; row++) {
					if ((data[header] & 0x100) == 0) {
						char item = DdlData.shortToChar(data[ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 1]), ctx) + 1 + row]);

						// A tap selects a row only within the middle half of the screen width (60
						// to 180 on a 240-wide screen), within that row's band, and only if the
						// row maps to an existing item.
						if (penX > GameEngine.screenWidth >> 2
								&& penX < GameEngine.screenWidth - (GameEngine.screenWidth >> 2)
								&& penY > data[item + 2] + offset
								&& penY < data[item + 2] + offset + rowHeight
								&& row + scrollTop >= 0 && row + scrollTop < itemCount) {
							data[pc + 4] = selected = (short) (row + scrollTop);
							action = data[pc + 19 + (data[pc + 4] << 1)];
							soundId = data[pc + 6];
						}
					} else {
						// With the header hidden, rows are taken from the list in word 16, without
						// the leading skip word.
						char item = DdlData.shortToChar(data[ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 16]), ctx) + row]);

						if (penX > GameEngine.screenWidth >> 2
								&& penX < GameEngine.screenWidth - (GameEngine.screenWidth >> 2)
								&& penY > data[item + 2] + offset
								&& penY < data[item + 2] + offset + rowHeight
								&& row + scrollTop >= 0 && row + scrollTop < itemCount) {
							data[pc + 4] = selected = (short) (row + scrollTop);
							action = data[pc + 19 + (data[pc + 4] << 1)];
							soundId = data[pc + 6];
						}
					}
				}
			}

			// A press only selects; the action fires on release, and flag 0x400 suppresses it
			// entirely.
			if (ctx.wasPressed || (flags & 0x400) != 0) {
				action = 0;
				soundId = 0;
			}

			scrolled = false;

			ctx.wasPressed = false;
		}

		// When the table's pair count differs from the visible rows, a drag scrolls the window;
		// otherwise a drag moves only the selection.
		if ((actionsLen >> 1) != visibleRows) {
			if (ctx.wasDragged) {
				ctx.wasDragged = false;

				// Resetting the pen start means each further row needs another full row height of
				// drag.
				if (ctx.dragDeltaY >= rowHeight) {
					scrolled = true;
					if (scrollTop > 0) {
						scrollTop--;
						ctx.penStartY = ctx.targetY;

						if (selected > 0) {
							selected--;
							action = data[pc + 13];
							soundId = data[pc + 5];
						}
					}
				} else if (ctx.dragDeltaY <= -rowHeight) {
					scrolled = true;
					if (scrollTop < itemCount - visibleRows) {
						scrollTop++;
						ctx.penStartY = ctx.targetY;

						if (selected < itemCount - 1) {
							selected++;
							action = data[pc + 13];
							soundId = data[pc + 5];
						}
					}
				}
			}
		} else if (ctx.wasDragged) {
			ctx.wasDragged = false;

			// In this branch a downward drag increases the selection.
			if (ctx.dragDeltaY >= rowHeight) {
				if (selected < itemCount - 1) {
					ctx.penStartY = ctx.targetY;
					selected++;

					action = data[pc + 13];
					soundId = data[pc + 5];
					scrolled = true;
				}
			} else if (ctx.dragDeltaY <= -rowHeight && selected > 0) {
				ctx.penStartY = ctx.targetY;
				selected--;

				action = data[pc + 13];
				soundId = data[pc + 5];
				scrolled = true;
			}
		}

		// wrap the selection around the item list
		if (selected >= itemCount) {
			// Wrapping past the end also resets the scroll.
			selected = 0;
			scrollTop = 0;
		}
		if (selected < 0) {
			selected = (short) (itemCount - 1);
		}
		data[pc + 4] = selected;

		// keep the selection inside the visible window
		if (selected >= scrollTop + visibleRows) {
			// Example: with 4 visible rows and selection 5, the scroll top becomes 2, showing
			// items 2 to 5.
			scrollTop = (short) (selected - visibleRows + 1);
		}
		if (selected < scrollTop) {
			scrollTop = selected;
		}
		data[pc + 3] = scrollTop;

		// The cursor takes words 1 and 2 of the row element showing the selection.
		char current = DdlData.shortToChar(data[ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 1]), ctx) + selected - scrollTop + 1]);
		char cursor = DdlData.shortToChar(data[pc + 2]);

		data[cursor + 2] = data[current + 1];
		data[cursor + 3] = data[current + 2];

		short count = countItems(ctx, pc);

		char upArrow = DdlData.shortToChar(data[pc + 7]);
		char downArrow = DdlData.shortToChar(data[pc + 8]);

		// Each arrow is hidden with 0x100 when the window already reaches that end of the list.
		if (scrollTop >= count - visibleRows) {
			data[downArrow] |= 0x100;
		} else {
			data[downArrow] &= ~0x100;
		}

		if (scrollTop == 0) {
			data[upArrow] |= 0x100;
		} else {
			data[upArrow] &= ~0x100;
		}

		// Clearing the key state stops the same key from being handled again.
		if (action != 0) {
			ctx.currentKeyPressed = false;
			ctx.keyPending = false;
			if (action != 0) {
				ctx.addEvent(DdlData.shortToChar(action));
			}
			if (soundId != 0) {
				// Sound ids are stored one-based, with 0 meaning none.
				ctx.playSound(soundId - 1);
			}
		}

		char listPtr = ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 1]), ctx);
		char highlightPtr = ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 16]), ctx);
		char extraPtr = ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 17]), ctx);
		char extraPtr2 = ElementDrawer.nextIndex(DdlData.shortToChar(data[pc + 18]), ctx);

		// Word 9 of the menu is copied into word 8 of the list's first element.
		data[DdlData.shortToChar(data[listPtr]) + 8] = data[pc + 9];

		char itemsPtr = (char) (listPtr + 1);

		// Rows with an item in the window are shown and take the pair's second word. Visible rows
		// without an item are hidden, and the optional extra elements are shown in their place.
		for (int row = 0; row < rowCount; row++) {
			int emptyRow = 0;
			int itemIndex = row + scrollTop;

			if (row < this.visibleRows && itemIndex < count) {
				data[DdlData.shortToChar(data[itemsPtr + row])] &= ~0x100;
				data[DdlData.shortToChar(data[highlightPtr + row])] &= ~0x100;
				data[DdlData.shortToChar(data[itemsPtr + row]) + 8] = data[pc + 19 + (itemIndex << 1) + 1];
			} else {
				data[DdlData.shortToChar(data[itemsPtr + row])] |= 0x100;
				data[DdlData.shortToChar(data[highlightPtr + row])] |= 0x100;
				if (row < this.visibleRows) {
					emptyRow = 1;
				}
			}

			if (emptyRow == 1) {
				// A zero pointer means there is no extra list.
				if (extraPtr != '\0') {
					data[DdlData.shortToChar(data[extraPtr + row])] &= ~0x100;
				}
				if (extraPtr2 != '\0') {
					data[DdlData.shortToChar(data[extraPtr2 + row])] &= ~0x100;
				}
			} else {
				if (extraPtr != '\0') {
					data[DdlData.shortToChar(data[extraPtr + row])] |= 0x100;
				}
				if (extraPtr2 != '\0') {
					data[DdlData.shortToChar(data[extraPtr2 + row])] |= 0x100;
				}
			}
		}

		return (char) (pc + 19 + ctx.ddlData[pc + 15]);
	}

	/**
	 * Counts pairs up to the first zero action. Example: actions 5, 7, 0 in an 8-word table give
	 * 2.
	 */
	private static short countItems(GameEngine ctx, char pc)
	{
		int actionsLen = ctx.ddlData[pc + 15];
		int actionsStart = pc + 19;
		int i;

		for (i = 0; i < actionsLen; i += 2) {
			if (ctx.ddlData[actionsStart + i] == 0) {
				return (short) (i >> 1);
			}
		}
		return (short)(i >> 1);
	}

	/**
	 * Compacts the table by removing pairs whose action equals code, zeroes the freed tail, and
	 * returns the number removed. Example: pairs A,B,A,C with code A leave B,C,0,0 and return 2.
	 */
	public static int removeItem(GameEngine ctx, char pc, char code)
	{
		int removed = 0;
		int actionsLen = ctx.ddlData[pc + 15];
		int actionsStart = pc + 19;
		int targetCode = DdlData.charToShort(code);

		for (int i = 0; i < actionsLen; i += 2) {
			// Each matching pair is skipped by widening the gap by two words; later pairs move down
			// by that gap.
			while (i < actionsLen - removed && ctx.ddlData[actionsStart + i + removed] == targetCode)
				removed += 2;
			if (i < actionsLen - removed) {
				ctx.ddlData[actionsStart + i] = ctx.ddlData[actionsStart + i + removed];
				ctx.ddlData[actionsStart + i + 1] = ctx.ddlData[actionsStart + i + 1 + removed];
			}
		}

		for (int i = actionsLen - removed; i < actionsLen; i++) {
			ctx.ddlData[actionsStart + i] = 0;
		}
		return removed >> 1;
	}
}
