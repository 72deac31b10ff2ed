/*
 * Full-screen MIDP canvas that hands painting, show and hide notifications, and key presses and
 * releases to whichever scene is current; key repeats and all pointer events are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

  /**
   * Must be non-null before the canvas is shown or receives keys, because each forwarding method
   * calls it directly.
   */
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

  public final void keyRepeated(int keyCode) {
  }

  public final void pointerDragged(int x, int y) {
  }

  public final void pointerPressed(int x, int y) {
  }

  public final void pointerReleased(int x, int y) {
  }

  public final void showNotify() {
    scene.showNotify();
  }
}
