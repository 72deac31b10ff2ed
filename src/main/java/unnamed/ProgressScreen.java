/*
 * Busy-indicator scene. On construction it shows itself and starts a max-priority thread that
 * slides a short highlight back and forth along a bar every 20 ms and repaints synchronously. The
 * bar sits over an optional centred image and a message in a rounded box. dispose ends the
 * thread's loop, returns to the parent scene and drops the image and message; finished turns true
 * once run has left its loop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressScreen extends BaseCanvas implements Runnable {

  public int startX;
  public int startY;
  public int offset;
  public int barWidth;
  public int speed;
  public String message;
  public BaseCanvas parent;
  public BitmapFont font;
  public boolean running;
  public boolean finished;
  public Image image;
  public Thread thread;

  public ProgressScreen(String imageName, BaseCanvas backScene, int x, int y, String message, BitmapFont font) {
    this.startX = 0;
    this.startY = 0;
    this.offset = 0;
    this.barWidth = 10;
    this.speed = 0;
    this.message = "";
    this.running = true;
    this.finished = false;
    this.parent = backScene;
    this.startX = x;
    this.startY = y;
    this.speed = 4;
    this.message = message;
    BaseCanvas.show(this);
    this.thread = new Thread(this);
    this.thread.setPriority(Thread.MAX_PRIORITY);
    this.thread.start();
    // The font is set after the thread has started, so early frames may see a null font; paint
    // skips the message until it is set.
    this.font = font;
  }

  public final void paint(Graphics g) {
    if (this.image != null)
      g.drawImage(this.image, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    g.setColor(0xFF000000);
    if (this.message != null && this.font != null) {
      // The box is the message width plus 10 by the line height plus 10, centred horizontally; for
      // example, a 100 px message on a 240 px screen gives x = 65 and width 110.
      g.fillRoundRect((GameConfig.screenWidth - this.font.measureWidth(this.message.toCharArray()) >> 1) - 5,
              this.startY - this.font.lineHeight - 5,
              this.font.measureWidth(this.message.toCharArray()) + 10, this.font.lineHeight + 10, 8, 8);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.font.drawText(g, this.message, GameConfig.screenWidth >> 1, this.startY - this.font.lineHeight - 2, Graphics.TOP | Graphics.HCENTER);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    g.setColor(0);
    // The track width is screenWidth minus startX on each side, for example 240 - 2*20 = 200; the
    // end caps of 5, 4 and 3 px are layered over it.
    g.drawRect(this.startX - 1, this.startY - 1, GameConfig.screenWidth - (this.startX << 1) + 1, 6);
    g.setColor(0);
    g.fillRect(this.startX + 2, this.startY + 2, GameConfig.screenWidth - (this.startX << 1), 5);
    g.setColor(0x0066FF);
    g.fillRect(this.startX, this.startY, GameConfig.screenWidth - (this.startX << 1), 5);
    g.setColor(0x84B5FF);
    g.fillRect(this.startX, this.startY, 5, 5);
    g.fillRect(this.startX + GameConfig.screenWidth - (this.startX << 1) - 5, this.startY, 5, 5);
    g.setColor(0x4F95FF);
    g.fillRect(5 + this.startX, this.startY, 4, 5);
    g.fillRect(this.startX + GameConfig.screenWidth - (this.startX << 1) - 9, this.startY, 4, 5);
    g.setColor(0x0066FF);
    g.fillRect(this.startX + 9, this.startY, 3, 5);
    g.fillRect(this.startX + GameConfig.screenWidth - (this.startX << 1) - 12, this.startY, 3, 5);
    g.setColor(0x84B5FF);
    // Clipping to the track makes the highlight vanish past either end instead of drawing over the
    // frame.
    g.setClip(this.startX, this.startY, GameConfig.screenWidth - (this.startX << 1), 5);
    if (this.running)
      g.fillRect(this.startX + 1 + this.offset, this.startY + 1, this.barWidth, 3);
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }

  public final void run() {
    while (this.running) {
      // The highlight moves 4 px per tick and reverses just past each end: with startX 20 on a 240
      // px screen, it turns back once offset exceeds 185 and turns forward once offset drops below
      // -25.
      this.offset += this.speed;
      if (this.startX + this.offset > GameConfig.screenWidth - (this.startX << 1) + 5)
        this.speed = -4;
      if (this.startX + this.offset + 5 < 0)
        this.speed = 4;
      requestRepaint();
      BaseCanvas.canvas.serviceRepaints();
      try {
        Thread.sleep(20L);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    this.finished = true;
  }

  public final void dispose() {
    try {
      // Clearing running ends run's loop and hides the highlight on the forced repaint before the
      // parent scene is shown.
      this.running = false;
      BaseCanvas.canvas.serviceRepaints();
      BaseCanvas.show(this.parent);
      this.image = null;
      this.message = null;
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
