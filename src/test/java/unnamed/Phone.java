package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldator.sudokuXmas.GameMIDlet;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real GameMIDlet in MicroEmulator's headless phone, once a JVM (surefire forks one a test
// class), and presses keys on its canvas with the phone's key codes.
public abstract class Phone {

  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
          CLEAR = -8;
  static GameMIDlet midlet;
  // what the phone showed from the start until the main menu ran, with the times they came up
  static final List<BaseCanvas> scenesShown = new ArrayList<>();
  static final List<Long> sceneTimes = new ArrayList<>();
  static String loadingLabel;
  static String[] firstMainMenu;

  interface Condition {
    boolean holds() throws Exception;
  }

  @BeforeClass
  public static void startPhone() throws Exception {
    // Starts the phone once per JVM. The test methods share the midlet, so state carries from one
    // test to the next.
    if (midlet != null)
      return;
    // Record stores are kept in memory, so every fresh JVM starts with none. The screen is 128 by
    // 128.
    Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "128", "128",
            "com.veldator.sudokuXmas.GameMIDlet"});
    await(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    long end = System.currentTimeMillis() + 20000;
    // Polls every 5 ms and records each new scene and when it appeared, until the main menu runs
    // or 20 s pass. StartTest checks this record.
    while (!(BaseCanvas.canvas.scene == midlet.menuScreen && midlet.menuScreen.running)
            && System.currentTimeMillis() < end) {
      BaseCanvas scene = BaseCanvas.canvas.scene;
      if (scenesShown.isEmpty() || scenesShown.get(scenesShown.size() - 1) != scene) {
        scenesShown.add(scene);
        sceneTimes.add(System.currentTimeMillis());
        if (scene instanceof ProgressScreen)
          loadingLabel = ((ProgressScreen) scene).message;
      }
      Thread.sleep(5);
    }
    awaitMenus();
    firstMainMenu = menus().menuItems;
  }

  static void await(Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      try {
        if (condition.holds())
          return;
      } catch (RuntimeException e) {
        // the screen is not there yet
      }
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for the game");
      Thread.sleep(10);
    }
  }

  // presses and releases each key, and waits until the running screen has handled it
  static void press(int... keys) throws Exception {
    for (int key : keys) {
      BaseCanvas.canvas.keyPressed(key);
      BaseCanvas.canvas.keyReleased(key);
      // Waits until neither key buffer reports ready, so the next key is not sent before this one
      // is taken.
      await(() -> !SudokuGameScreen.t9Input.ready && !SudokuScreen.keys.ready);
    }
  }

  static void type(String digits) throws Exception {
    // A char goes in as its key code, so '0' to '9' are the keypad digits.
    for (char c : digits.toCharArray())
      press(c);
  }

  static SudokuGameScreen menus() {
    return midlet.menuScreen;
  }

  static SudokuScreen board() {
    return midlet.boardScreen;
  }

  static void awaitMenus() throws Exception {
    await(() -> BaseCanvas.canvas.scene == midlet.menuScreen && midlet.menuScreen.running);
  }

  static void awaitBoard() throws Exception {
    await(() -> BaseCanvas.canvas.scene == midlet.boardScreen && midlet.boardScreen.running);
  }

  // moves the selection of a menu to the item with the text of strings[string]
  static void select(int string) throws Exception {
    String item = menus().strings[string];
    for (int i = 0; !menus().menuItems[menus().selectedIndex].equals(item); ++i) {
      assertTrue("no menu item " + item, i < 9);
      press(DOWN);
    }
  }

  static void choose(int string) throws Exception {
    select(string);
    press(FIRE);
  }

  // from the main menu: New game, the puzzle, fire (and fire on a warning), and waits for its board
  static void play(int puzzle) throws Exception {
    choose(0);
    while (menus().puzzleIndex != puzzle)
      press(RIGHT);
    SudokuGameScreen screen = menus();
    press(FIRE);
    // States 4 and 8 are warnings before the board, and a second fire passes them.
    if (screen.screenState == 4 || screen.screenState == 8)
      press(FIRE);
    awaitBoard();
  }

  static void cheat(boolean on) throws Exception {
    // The sequence toggles the cheat, so it is typed only when the setting differs.
    if (midlet.solveCheat != on)
      type("14789632");
  }

  // enters the solution digit in every empty cell, row by row
  static void fillIn() throws Exception {
    // Stops once screenState leaves 0, as when the last digit solves the puzzle.
    for (int[] cell = emptyCell(); cell != null && board().screenState == 0; cell = emptyCell()) {
      moveTo(cell[0], cell[1]);
      type(String.valueOf(board().solution[cell[0]][cell[1]]));
    }
  }

  // with the board filled by the key sequence: solves the puzzle, skips the score count, keeps the score
  static void solveWithCheat(int puzzle) throws Exception {
    cheat(true);
    play(puzzle);
    fillIn();
    // The three fires open the score count, skip it and leave it.
    press(FIRE, FIRE, FIRE);
    awaitMenus();
    cheat(false);
  }

  static void moveTo(int row, int col) throws Exception {
    // Uses only DOWN and RIGHT and relies on the cursor wrapping.
    while (board().cursorRow != row)
      press(DOWN);
    while (board().cursorCol != col)
      press(RIGHT);
  }

  // the first cell that holds no value
  static int[] emptyCell() {
    for (int row = 0; row < 9; ++row)
      for (int col = 0; col < 9; ++col)
        if (board().cells[row][col][1] == 0)
          return new int[]{row, col};
    return null;
  }

  // the board's game menu: selects the item with the text of texts[text]
  static void gameMenu(int text) throws Exception {
    if (board().screenState != 1)
      press(RIGHT_SOFT);
    while (!board().menuItems[board().selectedIndex].startsWith(board().texts[text]))
      press(DOWN);
    press(FIRE);
  }

  static void saveAndExit() throws Exception {
    gameMenu(9);
    awaitMenus();
  }

  static byte[] record(String store) throws Exception {
    DataInputStream in = GameMIDlet.readRecord(store);
    byte[] bytes = new byte[in.available()];
    in.readFully(bytes);
    return bytes;
  }
}
