package unnamed;

/**
 * Resizes a framed panel: from one target size it rewrites widths, heights and tile counts in the
 * records of the panel's parts.
 */
public final class WallPatcher extends CellCommand {

  @Override
  public char apply(char cell, GameEngine ctx) {
    // This command takes three cells: itself and two parameters.
    return (char) (cell + 3);
  }

  public char applyTo(char baseIndex, char patchSlotIndex, GameEngine ctx) {
    short[] data = ctx.ddlData;
    // Edge unit horizontally and thickness vertically, read from the two cells after the command.
    short unit = data[baseIndex+1];
    short thk = data[baseIndex+2];

    // Each slot is the translated index of a part record; slots 11 and 12 are never read or
    // written.
    final char slot0 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 0]);
    final char slot1 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 1]);
    final char slot2 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 2]);
    final char slot3 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 3]);
    final char slot4 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 4]);
    final char slot5 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 5]);
    final char slot6 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 6]);
    final char slot7 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 7]);
    final char slot8 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 8]);
    final char slot9 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 9]);
    final char slot10 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 10]);

    final char slot13 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 13]);
    final char slot14 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 14]);
    final char slot15 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 15]);
    final char slot16 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 16]);
    final char slot17 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 17]);
    final char slot18 = DdlData.shortToChar(data[ElementDrawer.nextIndex(patchSlotIndex, ctx) + 18]);

    final short totalW = data[patchSlotIndex+2];
    final short totalH = data[patchSlotIndex+3];

    // Middle width is the reference part's width minus one unit and the fixed width; the height
    // subtracts two thicknesses.
    short midW = (short) (data[slot17 + 2] - unit - totalW);
    short midH = (short) (data[slot17 + 3] - thk - thk - totalH);

    // Clamped to at least two units or thicknesses, so the subtractions below stay positive and
    // each tile count is at least 2.
    if (midW < (unit << 1)) {
      midW = (short) (unit << 1);
    }
    if (midH < (thk << 1)) {
      midH = (short) (thk << 1);
    }

    data[slot0 + 3] = midW;
    data[slot0 + 4] = midH;

    data[slot18 + 4] = (short) (midH + thk);
    data[slot18 + 3] = (short) (midW - unit);

    data[slot13 + 2] = midW;
    data[slot14 + 3] = midH;
    data[slot15 + 2] = midW;
    data[slot15 + 3] = midH;

    data[slot8 + 2] = midH;
    data[slot10 + 1] = midW;

    data[slot16 + 2] = (short) (-unit);
    // Fixed offset of 15 up from the bottom of the middle area.
    data[slot16 + 3] = (short) (midH - 15);

    data[slot1 + 4] = (short) (midW - unit);
    data[slot1 + 5] = (short) (midH - thk);

    data[slot3 + 4] = (short) (midW - unit);

    data[slot7 + 4] = (short) (midW - unit);
    data[slot5 + 5] = (short) (midH - thk);

    data[slot9 + 5] = (short) (midH - thk);

    // Whole tiles that fit, rounded down; e.g. midW 50 with unit 8 gives 6.
    short bw = (short) (midW / unit);
    short bh = (short) (midH / thk);
    data[slot2 + 4] = bw;
    data[slot4 + 4] = bw;
    data[slot6 + 5] = bh;
    data[slot8 + 4] = bw;
    data[slot10 + 5] = bh;
    return (char) (baseIndex + 3);
  }

}
