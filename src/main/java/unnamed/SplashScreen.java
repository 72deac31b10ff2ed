/*
 * Splash scene that shows a resource logo centred on black; after 3 s it sets the owning MIDlet's
 * state to 1 and ends runLoop. runLoop repaints roughly every 10 ms and checks the timeout on
 * fixed 20 ms steps of frameClock.
 */
package unnamed;

import com.veldator.sudokuXmas.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseCanvas {

  public GameMIDlet midlet;
  public boolean running = false;
  /**
   * This is static, so the step clock carries over between instances.
   */
  public static long frameClock;
  public long lastFrameTime = 0L;
  public long startTime = 0L;
  public Image logo;

  public SplashScreen(GameMIDlet parent) {
    this.midlet = parent;
    loadLogo();
    BaseCanvas.show(this);
    this.startTime = System.currentTimeMillis();
  }

  public final void loadLogo() {
    this.logo = ResourceManager.getInstance().getImage("logo.png");
  }

  public final void releaseLogo() {
    this.logo = null;
    System.gc();
  }

  public final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    if (this.logo != null)
      g.drawImage(this.logo, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
  }

  public final void checkTimeout() {
    // The timeout uses the real clock from construction, so the step timing only sets how often it
    // is checked.
    if (System.currentTimeMillis() - this.startTime > 3000L) {
      this.midlet.state = 1;
      this.running = false;
    }
  }

  public final void runLoop() {
    try {
      this.running = true;
      while (this.running) {
        long now = System.currentTimeMillis();
        long elapsed = now - this.lastFrameTime;
        // drop backlog beyond 60 ms, then advance in fixed 20 ms steps
        if (elapsed - frameClock > 60L) {
          // For example, with frameClock 1000 and elapsed 1150, lastFrameTime gains 90, elapsed
          // becomes 1060, and the inner loop steps to 1020, 1040 and 1060.
          this.lastFrameTime += elapsed - frameClock - 60L;
          elapsed -= elapsed - frameClock - 60L;
        }
        while (frameClock < elapsed && this.running) {
          frameClock += 20L;
          checkTimeout();
        }
        requestRepaint();
        BaseCanvas.canvas.serviceRepaints();
        try {
          Thread.sleep(10L);
        } catch (InterruptedException e) {
        }
      }
      // Draws one last frame after the loop ends.
      requestRepaint();
      BaseCanvas.canvas.serviceRepaints();
    } catch (Exception e) {
    }
  }

}
