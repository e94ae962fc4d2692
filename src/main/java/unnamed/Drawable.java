package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything drawable from a record index in the shared data of a ChannelContext.
 */
public abstract class Drawable {

  public abstract void draw(Graphics g, int index, ChannelContext ctx);
}
