/*
 * Shared static settings: screen size and a replaceable key map that mapKey forwards key codes to.
 */
package unnamed;

public final class GameConfig {

  public static KeyMap keyMap;

  static {
    // Set at class load, so mapKey has a map before any caller assigns one.
    keyMap = new DefaultKeyMap();
  }

  public static int screenWidth = 128;
  public static int screenHeight = 128;

  public GameConfig() {
  }

  public static final char mapKey(int keyCode) {
    return keyMap.mapKey(keyCode);
  }

}
