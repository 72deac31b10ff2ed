package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

  public BaseCanvas scene;

  public GameCanvas() {
    super.setFullScreenMode(true);
  }

  public final void paint(Graphics g) {
    scene.paint(g);
  }

  public final void hideNotify() {
    scene.hideNotify();
  }

  public final void keyPressed(int keyCode) {
    scene.pressKey(keyCode);
  }

  public final void keyReleased(int keyCode) {
    scene.releaseKey(keyCode);
  }

  public final void keyRepeated(int keycode) {
  }

  public final void pointerDragged(int i, int i1) {
  }

  public final void pointerPressed(int i, int i1) {
  }

  public final void pointerReleased(int i, int i1) {
  }

  public final void showNotify() {
    scene.showNotify();
  }
}
