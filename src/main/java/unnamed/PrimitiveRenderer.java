/*
 * Draws one primitive described by a ddlData record: a line, an outlined or filled rectangle, an
 * outlined or filled arc, or one of three gradient kinds. Word 0 holds flags and, from bit 11 up,
 * the type; words 1 to 4 hold two corners, and words 5 and 6 the colour. The corners are shifted
 * by the context offset and culled horizontally against the screen width before the type is
 * dispatched.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PrimitiveRenderer extends Drawable
{
	public final void draw(Graphics graphics, int base, GameEngine ctx)
	{
		// Bit 0x100 hides the primitive.
		if( ( ctx.ddlData[base + 0] & 0x100 ) != 0 )
		{
			return;
		}
		int x1 = ctx.ddlData[base + 1] + ctx.offsetX;
		int y1 = ctx.ddlData[base + 2] + ctx.offsetY;
		int x2 = ctx.ddlData[base + 3] + ctx.offsetX;
		int y2 = ctx.ddlData[base + 4] + ctx.offsetY;
		int type = ctx.ddlData[base + 0] >> 11;

		int shear;

		if( type == 7 )
		{
			// For type 7 the cull is widened by the absolute shear in word 7, so slanted lines
			// that reach onto the screen are still drawn.
			if( ( shear = ctx.ddlData[base + 7] ) < 0 ) shear = -shear;

			if( x1 - shear > GameEngine.screenWidth || x2 + shear < 0 )
			{
				return;
			}
		}
		else if( x1 > GameEngine.screenWidth || x2 < 0 )
		{
			return;
		}

		int width = x2 - x1;
		int height = y2 - y1;
		// The colour's low 15 bits come from word 5 and its higher bits from word 6.
		graphics.setColor( ctx.ddlData[base + 5] | ctx.ddlData[base + 6] << 15 );

		switch( type )
		{
			case 0:
				graphics.drawLine( x1, y1, x2, y2 );
				break;

			case 1:
				graphics.drawRect( x1, y1, width, height );
				break;

			case 2:
				graphics.fillRect( x1, y1, width, height );
				break;

			case 3:
				graphics.drawArc( x1, y1, width, height, ctx.ddlData[base + 7], ctx.ddlData[base + 8] );
				break;

			case 4:
				graphics.fillArc( x1, y1, width, height, ctx.ddlData[base + 7], ctx.ddlData[base + 8] );
				break;

			case 5:
			case 6:
			case 7:
				// Types 5 and 7 step the colour once per row; type 6 steps it once per column, and
				// the end colour is in words 9 and 10.
				int startColor = ( ( ctx.ddlData[base + 5] ) | ( ctx.ddlData[base + 6] << 15 ) );

				// colour channels are kept in the upper bits as fixed point for the gradient steps
				int sr = ( ( startColor << 7 ) & 0x7F800000 );
				int sg = ( ( startColor << 15 ) & 0x7F800000 );
				int sb = ( ( startColor << 23 ) & 0x7F800000 );

				int endColor = ( ( ctx.ddlData[base + 9] ) | ( ctx.ddlData[base + 10] << 15 ) );

				int fr = ( ( endColor << 7 ) & 0x7F800000 );
				int fg = ( ( endColor << 15 ) & 0x7F800000 );
				int fb = ( ( endColor << 23 ) & 0x7F800000 );

				// Rows or columns are counted inclusively, so a zero height or width still gives a
				// divisor of 1.
				int divisor = 0;
				if( type == 5 || type == 7 )
				{
					divisor = height + 1;
				}
				else
				{
					divisor = width + 1;
				}

				// Example: red going from 0 to 255 over a height of 254 gives a divisor of 255, so
				// each row adds 1<<23, which is one red step.
				int vr = ( fr - sr ) / divisor;
				int vg = ( fg - sg ) / divisor;
				int vb = ( fb - sb ) / divisor;

				if( type == 5 || type == 7 )
				{
					int dx = 0;
					int dy = 0;

					if( type == 7 )
					{
						dx = ctx.ddlData[base + 7];
						dy = ctx.ddlData[base + 8];
					}

					// horizontal shear per row in 16.16 fixed point; a zero-height gradient has one row
					int step = height == 0 ? 0 : ( dx << 16 ) / height;
					int offset = 0;
					int dispOffset = 0;
					int adjustedY = y2;

					// Clamps the bottom edge to the screen; a positive dy then adds dy more rows.
					if( adjustedY > GameEngine.screenHeight )
					{
						adjustedY = GameEngine.screenHeight;
					}

					if( dy > 0 )
					{
						adjustedY += dy;
					}

					int y = y1;
					for( ; y <= adjustedY; y++ )
					{
						graphics.setColor( ( sr & 0x7F800000 ) >> 7 | ( sg & 0x7F800000 ) >> 15 | ( sb & 0x7F800000 ) >> 23 );
						sr += vr;
						sg += vg;
						sb += vb;
						// The integer part of the accumulated shear. For example, dx 10 over a
						// height of 20 gives a step of 32768, which is half a pixel per row.
						dispOffset = offset >> 16;
						offset += step;

						// A nonzero dy makes each line slope down by dy pixels across its width.
						graphics.drawLine( x1 + dispOffset, y, x2 + dispOffset, y + dy );

					}
				}
				else
				{
					int endX = x2;

					// The right edge is clamped to the screen width.
					if( endX > GameEngine.screenWidth )
					{
						endX = GameEngine.screenWidth;
					}

					int x = x1;
					for( ; x <= endX; x++ )
					{
						graphics.setColor( ( sr & 0x7F800000 ) >> 7 | ( sg & 0x7F800000 ) >> 15 | ( sb & 0x7F800000 ) >> 23 );
						sr += vr;
						sg += vg;
						sb += vb;
						graphics.drawLine( x, y1, x, y2 );
					}
				}
				break;
		}
	}
}
