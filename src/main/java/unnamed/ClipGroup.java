/*
 * Sets or narrows the clip from a record in ctx.ddlData (flags, child count, a rectangle relative
 * to the context offset, a saved clip and child handles), then draws the children. Flag 0x0800
 * resets the clip to the full screen, and a clear 0x0400 replaces it outright; both cases return
 * without drawing any children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClipGroup extends Drawable {
	public final void draw(Graphics g, int resIndex, GameEngine ctx) {
		short[] data = ctx.ddlData;
		short flags = data[resIndex+0];
		short componentCount = data[resIndex+1];

		// reset clipping
		if((flags & 0x0800) != 0) {
			ctx.clipX = 0;
			ctx.clipY = 0;
			ctx.clipWidth = GameEngine.screenWidth;
			ctx.clipHeight = GameEngine.screenHeight;
			g.setClip(ctx.clipX, ctx.clipY, ctx.clipWidth, ctx.clipHeight);
			return;
		} else if((flags & 0x0400) == 0) {
			// just set clipping
			ctx.clipX = (short)(data[resIndex+2] + ctx.offsetX);
			ctx.clipY = (short)(data[resIndex+3] + ctx.offsetY);
			ctx.clipWidth = data[resIndex+4];
			ctx.clipHeight = data[resIndex+5];
			g.setClip(ctx.clipX, ctx.clipY, ctx.clipWidth, ctx.clipHeight);
			return;
		} else if((flags & 0x0100) == 0) {
			// shrink clipping
			short cx, cy;
			cx = (short)(data[resIndex+2] + ctx.offsetX);
			cy = (short)(data[resIndex+3] + ctx.offsetY);

			// save old clipping
			data[resIndex+6] = ctx.clipX;
			data[resIndex+7] = ctx.clipY;
			data[resIndex+8] = ctx.clipWidth;
			data[resIndex+9] = ctx.clipHeight;

			// left and top
			if(cx > ctx.clipX) {
				// Example: with the clip at x 10 and the group at x 30, the width drops by 20 and
				// x becomes 30.
				ctx.clipWidth -= cx - ctx.clipX;
				ctx.clipX = cx;
			}
			if(cy > ctx.clipY) {
				ctx.clipHeight -= cy - ctx.clipY;
				ctx.clipY = cy;
			}

			// limit size to the group's right and bottom edges
			if(cx + data[resIndex+4] - ctx.clipX < ctx.clipWidth) ctx.clipWidth = (short)(cx + data[resIndex+4] - ctx.clipX);
			// If either size ends at zero or below, the children are skipped, but the saved clip
			// is still restored below.
			if(cy + data[resIndex+5] - ctx.clipY < ctx.clipHeight) ctx.clipHeight = (short)(cy + data[resIndex+5] - ctx.clipY);
			
			// empty
			if(ctx.clipWidth <= 0 || ctx.clipHeight <= 0) {
				// nothing to draw!
				componentCount = 0;
			} else
				g.setClip(ctx.clipX, ctx.clipY, ctx.clipWidth, ctx.clipHeight);
		}

		// draw components
		for(int drawCount=0; drawCount < componentCount; drawCount++) {
			ctx.renderHandle(g, DdlData.shortToChar(data[resIndex+10+drawCount]));
		}

		// restore old clipping
		if((flags & 0x0100) == 0) {
			// This is reached only in narrowing mode, because the reset case and the clear-0x0400
			// case both returned earlier.
			ctx.clipX = data[resIndex+6];
			ctx.clipY = data[resIndex+7];
			ctx.clipWidth = data[resIndex+8];
			ctx.clipHeight = data[resIndex+9];
			g.setClip(ctx.clipX, ctx.clipY, ctx.clipWidth, ctx.clipHeight);
		}
	}
}
