/*
 * Draws a grid of images from a record in ctx.ddlData: position in words 1 and 2, tile image in 3,
 * columns and rows in 4 and 5, optional left and right images in 6 and 7 (flag 0x200) and cell
 * size in 8 and 9 (flag 0x800). Flag 0x100 hides it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TiledSprite extends Drawable {
	public final void draw(Graphics g, int resIndex, GameEngine ctx) {
		short[] data = ctx.ddlData;
		short flags = data[resIndex+0];
		if((flags&0x100) != 0)
			return;

		// Image indices are stored one-based, so a zero slot becomes -1, which the later checks
		// against zero treat as absent.
		int tileIndex = data[resIndex+3]-1;
		int layLeft=-1, layRight=-1;
		short tileWidth=0, tileHeight=0;
		if((flags&0x200) != 0) {
			layLeft = data[resIndex+6]-1;
			layRight = data[resIndex+7]-1;
		}
		if((flags & 0x800) != 0) {
			tileWidth = data[resIndex+8];
			tileHeight = data[resIndex+9];
		}

		short sizeW = ctx.measureImageWidth(tileIndex);
		if(tileWidth == 0)  tileWidth = sizeW;
		// lastImageHeight is read after the measureImageWidth call, so that call has to stay
		// first.
		if(tileHeight == 0) tileHeight = ctx.lastImageHeight;
		int layLeftWidth=ctx.getImageWidth(layLeft), layRightWidth=ctx.getImageWidth(layRight);
		if(tileWidth<=0 || tileHeight<=0)
			return;

		int drawX = ctx.offsetX + data[resIndex+1];
		int drawY = ctx.offsetY + data[resIndex+2];

		// loop, translate into clip
		if((flags & 0x400) != 0) {
			// With flag 0x400, the origin moves in steps of twice the screen size; for example,
			// with a width of 240, an x of 600 becomes 120.
			while(drawX>(GameEngine.screenWidth))
				drawX -= (GameEngine.screenWidth)<<1;
			while(drawX<-(GameEngine.screenWidth))
				drawX += (GameEngine.screenWidth)<<1;
			while(drawY>(GameEngine.screenHeight))
				drawY -= (GameEngine.screenHeight)<<1;
			while(drawY<-(GameEngine.screenHeight))
				drawY += (GameEngine.screenHeight)<<1;
		}

		// iterate through the grid
		int cellDX;	// current drawing offset
		// Rows below the screen end the loop, while rows above it are skipped but still advance
		// drawY.
		for(int cellY=0; cellY<data[resIndex+5]; cellY++, drawY+=tileHeight) {
			// (looped) beyond the bottom of the screen?
			if(drawY>=(GameEngine.screenHeight))
				break;
			// (looped) above top of the screen?
			if(drawY+tileHeight <= 0)
				continue;	// no draw

			cellDX = drawX;
			for(int cellX=0; cellX<data[resIndex+4] && cellDX<=(GameEngine.screenWidth); cellX++) {
				// The first column uses the left image and the last column uses the right image,
				// so a one-column grid that has both images gets only the left one.
				if(cellX==0 && layLeft>=0) {
					// left layer
					if(cellDX + layLeftWidth > 0)
						ctx.drawImage(g, layLeft, cellDX, drawY);
					cellDX += layLeftWidth;
				} else {
					if(cellX==data[resIndex+4]-1 && layRight>=0) {
						// right layer
						if(cellDX + layRightWidth > 0)
							ctx.drawImage(g, layRight, cellDX, drawY);
						cellDX += layRightWidth;
					} else {
						// main layer
						if(cellDX + tileWidth > 0)
							ctx.drawImage(g, tileIndex, cellDX, drawY);
						cellDX += tileWidth;
					}
				}
			}
		}
	}
}
