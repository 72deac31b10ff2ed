/*
 * Scene that clears the whole screen to backgroundColor; setColor ignores the top byte, so the
 * default 0xFF000000 paints black.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FillScreen extends BaseCanvas {

  public int backgroundColor = 0xFF000000;

  public final void paint(Graphics g) {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }

}
