package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScene extends Scene {
   private int splashDelay = 2000;
   private ImageSprite primaryLogo;
   private ImageSprite secondaryLogo;
   private ImageSprite tertiaryLogo = null;
   private int bgColor = 0;
   private int phase;
   private Stopwatch timer;

   @Override
   public final void update() {
      if (timer.elapsed() >= splashDelay) {
         timer.reset(splashDelay);
         // Each phase runs when its delay has elapsed, and the timer restarts with the current
         // delay.
         switch (phase) {
            case -1:
               phase++;
               break;
            case 0:
               phase++;
               splashDelay = 125;
               // A primary logo shorter than 50 pixels skips the forward animation and goes
               // straight to phase 3.
               if (primaryLogo.height < 50) {
                  phase = 3;
                  break;
               }
               break;
            case 1:
               // Plays frames forward up to the second-to-last, then holds for 1000 ms.
               if (primaryLogo.frame < primaryLogo.frameCount - 2) {
                  primaryLogo.nextFrame();
                  break;
               }
               phase++;
               splashDelay = 1000;
               break;
            case 2:
               phase++;
               splashDelay = 125;
               break;
            case 3:
               if (primaryLogo.frame > 0) {
                  primaryLogo.setFrame(primaryLogo.frame - 1);
                  break;
               }
               phase++;
               primaryLogo.setFrame(primaryLogo.frameCount - 1);
               splashDelay = 1000;
               break;
            case 4:
               // The logos are released here, but paint still uses them without checking for null.
               AppHost.getHost().release();
               secondaryLogo = null;
               primaryLogo = null;
               // fall through
            default:
               break;
         }
      }
   }

   @Override
   public final void paint(Graphics g) {
      int x = (AppHost.screenWidth - 120) / 2;
      int y = (AppHost.screenHeight - 58) / 2;
      primaryLogo.setPosition(x, y);
      x = AppHost.screenWidth - secondaryLogo.width >> 1;
      y = AppHost.screenHeight - secondaryLogo.height >> 1;
      secondaryLogo.setPosition(x, y);
      secondaryLogo.setScale(1);
      x = AppHost.screenWidth - tertiaryLogo.width >> 1;
      y = AppHost.screenHeight - tertiaryLogo.height >> 1;
      tertiaryLogo.setPosition(x, y);
      tertiaryLogo.setScale(1);
      // A small logo is painted on a fixed colour once the opening logos are done.
      if (primaryLogo.height < 50 && phase != 0) {
         g.setColor(0x2E3C46);
      } else {
         g.setColor(bgColor);
      }
      g.fillRect(0, 0, AppHost.screenWidth, AppHost.screenHeight);
      if (phase == -1) {
         if (tertiaryLogo != null) {
            tertiaryLogo.paint(g);
         }
      } else if (phase == 0) {
         if (secondaryLogo != null) {
            secondaryLogo.paint(g);
         }
      } else if (primaryLogo != null) {
         primaryLogo.paint(g);
      }
   }

   public SplashScene() {
      this.primaryLogo = new ImageSprite("/ologo.png");
      if (primaryLogo.height < 50) {
         primaryLogo.setScale(1);
      } else {
         primaryLogo.setScale(4);
      }
      this.secondaryLogo = new ImageSprite("/niclogo.png");
      this.tertiaryLogo = new ImageSprite("/c2mlogo.png");
      this.phase = -1;
      this.timer = new Stopwatch(true);
      timer.reset(splashDelay);
   }
}
