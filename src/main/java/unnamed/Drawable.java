package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything drawable from a record index in the shared data of the GameEngine.
 */
public abstract class Drawable {

  public abstract void draw(Graphics g, int index, GameEngine ctx);
}
