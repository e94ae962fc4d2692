package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ElementDrawer extends Drawable {
   public static char nextIndex(char index, GameEngine engine) {
      if (index == 0) {
         return '\u0000';
      }
      short flags = engine.ddlData[index + 0];
      if ((flags & 512) != 0) {
         return (char)(index + 4);
      }
      return (char)(index + 6);
   }

   public final void draw(Graphics g, int index, GameEngine engine) {
      short[] data = engine.ddlData;
      short flags = data[index + 0];
      if ((flags & 256) != 0) {
         return;
      }
      short childCount = 0;
      if ((flags & 512) == 0) {
         childCount = data[index + 4];
      }
      short baseX = data[index + 2];
      short baseY = data[index + 3];
      int drawX = baseX + engine.offsetX;
      int drawY = baseY + engine.offsetY;
      int offsetX = 0;
      int offsetY = 0;
      int imageIndex = data[index + 1] - 1;
      short width = engine.measureImageWidth(imageIndex);
      short height = engine.lastImageHeight;
      if (imageIndex < engine.imageCount && imageIndex >= 0) {
         int base = imageIndex << 1;
         offsetX = engine.imageOffsets[base];
         offsetY = engine.imageOffsets[base + 1];
      }
      if ((flags & 2048) != 0) {
         offsetX -= width >> 1;
         offsetY -= height >> 1;
      }
      short alignFlags = 0;
      if ((flags & 512) == 0) {
         alignFlags = data[index + 5];
      }
      if (alignFlags != 0) {
         drawX += GameEngine.computeAnchorX(alignFlags, width);
         drawY += GameEngine.computeAnchorY(alignFlags, height);
      }
      if ((flags & 1024) != 0) {
         while (drawX + offsetX > GameEngine.screenWidth) {
            drawX -= GameEngine.screenWidth << 1;
         }
         while (drawX + offsetX < -GameEngine.screenWidth) {
            drawX += GameEngine.screenWidth << 1;
         }
         while (drawY + offsetY > GameEngine.screenHeight) {
            drawY -= GameEngine.screenHeight << 1;
         }
         while (drawY + offsetY < -GameEngine.screenHeight) {
            drawY += GameEngine.screenHeight << 1;
         }
      }
      if (engine.valueEventId == index) {
         engine.valueGoal = (short)(-(drawX + offsetX - (GameEngine.screenWidth >> 1) - engine.valueApplied));
      }
      if (width > 0) {
         if ((flags & 8192) != 0) {
            if (drawX + offsetX < GameEngine.screenWidth && drawY + offsetY < GameEngine.screenHeight && drawX + offsetX + width > 0 && drawY + offsetY + height > 0) {
               int left = drawX + offsetX;
               int startX = left - width + 1;
               int minX = engine.clipX;
               int maxX = engine.clipX + engine.clipWidth - 1;
               int col = 0;
               while (col < width) {
                  int colX = col + left;
                  if (colX >= minX && colX <= maxX) {
                     g.setClip(colX, engine.clipY, 1, engine.clipHeight);
                     engine.drawImage(g, imageIndex, startX + (col << 1), drawY + offsetY);
                  }
                  col++;
               }
               g.setClip(engine.clipX, engine.clipY, engine.clipWidth, engine.clipHeight);
            }
         }
         else if (drawX + offsetX < GameEngine.screenWidth && drawY + offsetY < GameEngine.screenHeight && drawX + offsetX + width > 0 && drawY + offsetY + height > 0) {
            engine.drawImage(g, imageIndex, drawX + offsetX, drawY + offsetY);
         }
      }
      if (childCount > 0) {
         int dx = drawX - engine.offsetX;
         int dy = drawY - engine.offsetY;
         engine.offsetX += dx;
         engine.offsetY += dy;
         int i = 0;
         while (i < childCount) {
            engine.renderHandle(g, DdlData.shortToChar(data[nextIndex((char)index, engine) + i]));
            i++;
         }
         engine.offsetX -= dx;
         engine.offsetY -= dy;
      }
   }
}
