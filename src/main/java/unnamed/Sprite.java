/*
 * Holds an image as a vertical strip of equal-height frames, plus a position and a current frame.
 * It draws one frame by clipping the graphics context to the frame's size at the sprite's
 * position.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    public int frameCount;
    public int currentFrame;
    public int x;
    public int y;
    public Image image = null;
    public int frameWidth;
    public int frameHeight = 0;

    public Sprite() {
        this.frameWidth = 0;

        this.frameCount = 0;

        this.currentFrame = 0;
    }

    /**
     * If loading throws IOException, the image stays null and the draw methods do nothing.
     */
    public Sprite(String file) {
        this();
        this.loadImage(file);
    }

    private void setImage(Image image)
    {
        this.image = image;

        this.setFrameCount(1);
    }

    /**
     * Needs an image already set; the frame height is the image height divided by the count, for
     * example 232 / 4 = 58.
     */
    public final void setFrameCount(int frameCount)
    {
        this.frameCount = frameCount;

        this.frameWidth = image.getWidth();

        this.frameHeight = image.getHeight() / this.frameCount;
    }


    /**
     * An out-of-range frame falls back to 0, so nextFrame loops.
     */
    public final void setCurrentFrame( int frame)
    {
        if (frame < frameCount) {
            currentFrame = frame;
        } else {
            currentFrame = 0;
        }
    }

    public final void nextFrame( )
    {
        setCurrentFrame(currentFrame + 1);
    }

    public final void drawFrame( Graphics g, int frame, int x, int y )
    {
        if (this.image != null) {
            drawClipped( g, this.image, 0, frame * frameHeight, frameWidth, frameHeight, x, y );
        }
    }

    public final void draw(Graphics g )
    {
        if (this.image != null) {
            drawClipped(g, this.image, 0, currentFrame * frameHeight, frameWidth, frameHeight, x, y );
        }
    }

    public final void setPosition(int x, int y )
    {
        this.x = x;
        this.y = y;
    }

    private Image loadImage( String filename )
    {
        Image image = null;
        try {
            image = Image.createImage( filename );
            this.setImage(image);
        } catch (IOException e) {
        }
        return image;
    }

    /**
     * Clips to the destination rectangle and draws the whole image shifted so that source point
     * (x, y) lands on (dx, dy); for example, frame 2 at height 58 is drawn at dy - 116. The
     * previous clip is then restored.
     */
    private static void drawClipped(Graphics g, Image im, int x, int y, int w, int h, int dx, int dy)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(dx, dy, w, h);
        g.drawImage(im, dx-x, dy-y, Graphics.LEFT|Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }
}
