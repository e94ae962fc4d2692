/*
 * Shows a start-up splash sequence: one logo, then another, then a primary logo animated forward
 * and back through its frames, before handing off to GameScreen. update is a state machine on
 * phase that advances only once the timer reports at least splashDelay. Each step restarts the
 * timer and may change splashDelay, so that value sets how long the current step lasts. paint
 * draws the logo chosen by phase over a filled background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScene extends Scene {
   /**
    * Length of the current step; it starts at 2000, so phases -1 and 0 each hold that long.
    */
   private int splashDelay = 2000;
   private Sprite primaryLogo;
   private Sprite secondaryLogo;
   private Sprite tertiaryLogo = null;
   private int bgColor = 0;
   /**
    * -1 shows tertiaryLogo, 0 shows secondaryLogo, and 1 to 4 show primaryLogo.
    */
   private int phase;
   private Timer timer;

   @Override
   public final void update() {
      if (timer.getElapsed() >= splashDelay) {
         timer.start(splashDelay);
         switch (phase) {
            case -1:
               phase++;
               break;
            case 0:
               phase++;
               splashDelay = 125;
               // A primary image under 50 high gets one frame in the constructor, so the forward
               // animation is skipped and phase 3 moves on to phase 4 once currentFrame is 0.
               if (primaryLogo.frameHeight < 50) {
                  phase = 3;
                  break;
               }
               break;
            case 1:
               // Steps forward every 125 until frame frameCount - 2, then holds 1000 in phase 2
               // before stepping back in phase 3.
               if (primaryLogo.currentFrame < primaryLogo.frameCount - 2) {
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
               if (primaryLogo.currentFrame > 0) {
                  primaryLogo.setCurrentFrame(primaryLogo.currentFrame - 1);
                  break;
               }
               phase++;
               // Shows the last frame for the final 1000 before onLoad runs.
               primaryLogo.setCurrentFrame(primaryLogo.frameCount - 1);
               splashDelay = 1000;
               break;
            case 4:
               GameScreen.getInstance().onLoad();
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
      // Centres primaryLogo as a 120 by 58 area, not by its frame size.
      int x = (GameScreen.screenWidth - 120) / 2;
      int y = (GameScreen.screenHeight - 58) / 2;
      primaryLogo.setPosition(x, y);
      x = GameScreen.screenWidth - secondaryLogo.frameWidth >> 1;
      y = GameScreen.screenHeight - secondaryLogo.frameHeight >> 1;
      secondaryLogo.setPosition(x, y);
      secondaryLogo.setFrameCount(1);
      x = GameScreen.screenWidth - tertiaryLogo.frameWidth >> 1;
      y = GameScreen.screenHeight - tertiaryLogo.frameHeight >> 1;
      tertiaryLogo.setPosition(x, y);
      tertiaryLogo.setFrameCount(1);
      // The one-frame logo gets a fixed dark background in every phase except 0.
      if (primaryLogo.frameHeight < 50 && phase != 0) {
         g.setColor(0x2E3C46);
      } else {
         g.setColor(bgColor);
      }
      g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      if (phase == -1) {
         if (tertiaryLogo != null) {
            tertiaryLogo.draw(g);
         }
      } else if (phase == 0) {
         if (secondaryLogo != null) {
            secondaryLogo.draw(g);
         }
      } else if (primaryLogo != null) {
         primaryLogo.draw(g);
      }
   }

   public SplashScene() {
      this.primaryLogo = new Sprite("/ologo.png");
      if (primaryLogo.frameHeight < 50) {
         primaryLogo.setFrameCount(1);
      } else {
         primaryLogo.setFrameCount(4);
      }
      this.secondaryLogo = new Sprite("/niclogo.png");
      this.tertiaryLogo = new Sprite("/c2mlogo.png");
      this.phase = -1;
      this.timer = new Timer(true);
      timer.start(splashDelay);
   }
}
