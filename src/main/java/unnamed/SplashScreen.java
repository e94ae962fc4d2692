/*
 * Shows a timed splash sequence: the c2mlogo in phase -1, the niclogo in phase 0, then the ologo
 * strip played forward and back, after which the game screen's onLoad is called. update advances
 * the phase each time the timer reaches splashDelay, restarting the timer each step; paint chooses
 * the image and background from the phase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Screen {
    private int splashDelay;
    private Sprite logoSprite;
    private Sprite niclogoSprite;
    private Sprite c2mLogoSprite;
    private int backgroundColor;
    private int phase;
    private Timer timer;

    public SplashScreen() {
        this.splashDelay = 2000;
        this.c2mLogoSprite = null;
        this.backgroundColor = 0;
        this.logoSprite = new Sprite("/ologo.png");
        // frameCount is still 1 here, so this tests the whole image height: an image shorter than
        // 50 pixels is treated as a single-frame logo.
        if (this.logoSprite.frameHeight < 50) {
            this.logoSprite.setFrameCount(1);
        } else {
            this.logoSprite.setFrameCount(4);
        }
        this.niclogoSprite = new Sprite("/niclogo.png");
        this.c2mLogoSprite = new Sprite("/c2mlogo.png");
        this.phase = -1;
        // The timer registers with the game screen on its first start.
        this.timer = new Timer(true);
        this.timer.start(this.splashDelay);
    }

    public final void update() {
        if (this.timer.getElapsed() >= this.splashDelay) {
            this.timer.start(this.splashDelay);
            switch (phase) {
                case -1:
                    this.phase++;
                    return;
                case 0:
                    this.phase++;
                    this.splashDelay = 125;
                    // A single-frame logo skips the animation phases.
                    if (this.logoSprite.frameHeight < 50) {
                        this.phase = 3;
                        return;
                    }
                    break;
                case 1:
                    // With 4 frames this shows frames 0 to 2, holds for 1000 ms, then phase 3
                    // steps back down to frame 0.
                    if (this.logoSprite.currentFrame < this.logoSprite.frameCount - 2) {
                        this.logoSprite.nextFrame();
                        return;
                    } else {
                        this.phase++;
                        this.splashDelay = 1000;
                        return;
                    }
                case 2:
                    this.phase++;
                    this.splashDelay = 125;
                    return;
                case 3:
                    if (this.logoSprite.currentFrame > 0) {
                        this.logoSprite.setCurrentFrame(this.logoSprite.currentFrame - 1);
                        return;
                    } else {
                        this.phase++;
                        // The last frame is shown for the final 1000 ms.
                        this.logoSprite.setCurrentFrame(this.logoSprite.frameCount - 1);
                        this.splashDelay = 1000;
                        return;
                    }
                case 4:
                    GameScreen.getInstance().onLoad();
                    this.niclogoSprite = null;
                    this.logoSprite = null;
                    break;
                default:
                    break;
            }
        }

    }

    public final void paint(Graphics graphics) {
        // The ologo is centred as if it were 120 by 58 pixels.
        int logoX = (GameScreen.screenWidth - 120) / 2;
        int logoY = (GameScreen.screenHeight - 58) / 2;
        this.logoSprite.setPosition(logoX, logoY);
        // The subtraction binds before the shift, so this is half of the free space.
        int nicX = GameScreen.screenWidth - this.niclogoSprite.frameWidth >> 1;
        int nicY = GameScreen.screenHeight - this.niclogoSprite.frameHeight >> 1;
        this.niclogoSprite.setPosition(nicX, nicY);
        this.niclogoSprite.setFrameCount(1);
        int c2mX = GameScreen.screenWidth - this.c2mLogoSprite.frameWidth >> 1;
        int c2mY = GameScreen.screenHeight - this.c2mLogoSprite.frameHeight >> 1;
        this.c2mLogoSprite.setPosition(c2mX, c2mY);
        this.c2mLogoSprite.setFrameCount(1);
        // A single-frame logo gets a fixed background colour except while the niclogo is shown.
        if ((this.logoSprite.frameHeight < 50) && this.phase != 0) {
            graphics.setColor(3030086);
        } else {
            graphics.setColor(this.backgroundColor);
        }

        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (this.phase == -1) {
            if (this.c2mLogoSprite != null) {
                this.c2mLogoSprite.draw(graphics);
            }
        } else if (this.phase == 0) {
            if (this.niclogoSprite != null) {
                this.niclogoSprite.draw(graphics);
            }
        } else if (this.logoSprite != null) {
            this.logoSprite.draw(graphics);
        }

    }
}
