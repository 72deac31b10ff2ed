package unnamed;

import javax.microedition.lcdui.Graphics;

// a screen of the game: the one GameCanvas paints its scene and hands it the keys
public abstract class BaseCanvas {

  public static GameCanvas canvas = new GameCanvas();

  static {
    canvas.scene = new FillScreen();
  }

  public static final void show(BaseCanvas scene) {
    canvas.scene = scene;
  }

  public final void requestRepaint() {
    canvas.repaint();
  }

  public final void fillBackground(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }

  public abstract void paint(Graphics g);

  public void showNotify() {
  }

  public void hideNotify() {
  }

  public void pressKey(int keyCode) {
  }

  public void releaseKey(int keyCode) {
  }

}
