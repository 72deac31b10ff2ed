/*
 * Checks what Phone recorded while the midlet started, then the main menu's keys, the options and
 * their store, and the scrolling text pages. The start checks read the static lists that Phone
 * filled once per JVM, so they hold whatever order the tests run in. Each test ends back on the
 * main menu, state 0.
 */
package unnamed;

import static org.junit.Assert.*;

import com.veldator.sudokuXmas.GameMIDlet;
import java.io.DataInputStream;
import java.util.Arrays;
import org.junit.Test;

// start, the main menu, options; the wrapped texts and the keypad scheme
public class StartTest extends Phone {

  @Test
  public void startReadsTheStoresShowsSplashThenLoadingThenTheMainMenu() throws Exception {
    // A FillScreen, the scene BaseCanvas sets first, may come before the splash.
    int first = scenesShown.get(0) instanceof FillScreen ? 1 : 0;
    assertTrue(scenesShown.get(first) instanceof SplashScreen);
    assertTrue(scenesShown.get(first + 1) instanceof ProgressScreen);
    assertTrue(scenesShown.get(first + 2) instanceof SudokuGameScreen);
    // Times are taken when Phone's polling loop notices a scene, so the check allows half a second
    // of slack.
    assertTrue("the splash stays 3 s", sceneTimes.get(first + 1) - sceneTimes.get(first) >= 2500);
    assertEquals(midlet.labels[0], loadingLabel);
    assertFalse(loadingLabel.isEmpty());
    // New game, options, statistics and exit, without the resume item.
    assertArrayEquals(new String[]{menus().strings[0], menus().strings[2], menus().strings[21], menus().strings[3]},
            firstMainMenu);
    assertNotNull(midlet.edgeImage);
    assertNotNull(menus().titleImage);
    assertNotNull(menus().iconsImage);
    // no stores on the first start: the difficulties come from diffi.dat and are stored
    byte[] difficulties = ResourceManager.getInstance().getBytes("diffi.dat");
    DataInputStream info = GameMIDlet.readRecord("sudokuInfo");
    // 12 header bytes, then 16 bytes per puzzle, starting with its difficulty as an int.
    info.skip(12);
    for (int i = 0; i < 20; ++i) {
      assertEquals(difficulties[i], midlet.puzzleData[i][0]);
      assertEquals(difficulties[i], info.readInt());
      info.skip(12);
    }
  }

  @Test
  public void mainMenuMovesAndWrapsSelectsAndGoesBack() throws Exception {
    SudokuGameScreen menu = menus();
    // Up from the first item wraps to the last, and down wraps back. '8' moves down to item 1, and
    // '2' twice goes up to 0 and wraps to the last item.
    press(UP);
    assertEquals(menu.menuItems.length - 1, menu.selectedIndex);
    press(DOWN);
    assertEquals(0, menu.selectedIndex);
    press('8');
    assertEquals(1, menu.selectedIndex);
    press('2', '2');
    assertEquals(menu.menuItems.length - 1, menu.selectedIndex);
    select(2);
    // '5' opens the selected options item, state 2; on statistics, the left soft key opens state
    // 10.
    press('5');
    assertEquals(2, menu.screenState);
    press(RIGHT_SOFT);
    assertEquals(0, menu.screenState);
    select(21);
    press(LEFT_SOFT);
    assertEquals(10, menu.screenState);
    press(RIGHT_SOFT);
    assertEquals(0, menu.screenState);
  }

  @Test
  public void optionsChangeHelpMusicAndControlsSaveThemAndOpenTheTexts() throws Exception {
    SudokuGameScreen menu = menus();
    choose(2);
    // strings[15] toggles help and shows state 11, and fire returns to the options; if help ended
    // up off, it is toggled again so the game at the end has it on.
    boolean help = menu.showCandidates;
    choose(15);
    assertEquals(11, menu.screenState);
    assertEquals(!help, menu.showCandidates);
    press(FIRE);
    assertEquals(2, menu.screenState);
    if (!menu.showCandidates) {
      choose(15);
      press(FIRE);
    }
    // strings[17] toggles music: off stops the player (-1), and on restarts the menu music.
    choose(17);
    assertFalse(menu.musicOn);
    assertEquals(-1, SoundPlayer.getInstance().getPlaying());
    choose(17);
    assertTrue(menu.musicOn);
    assertEquals(menu.menuMusicId, SoundPlayer.getInstance().getPlaying());
    // strings[16] opens the controls chooser on the current scheme; left and right flip between
    // its two choices, so two presses come back.
    choose(16);
    assertEquals(3, menu.screenState);
    assertEquals(menu.controlsIndex, menu.selectedIndex);
    press(LEFT);
    assertEquals(1 - menu.controlsIndex, menu.selectedIndex);
    press(RIGHT, RIGHT);
    assertEquals(1 - menu.controlsIndex, menu.selectedIndex);
    while (menu.selectedIndex != 0)
      press(RIGHT);
    press(FIRE);
    assertEquals(2, menu.screenState);
    assertEquals(0, menu.controlsIndex);
    // The option bytes are music, help and controls: 1, 1, 0.
    assertArrayEquals(new byte[]{1, 1, 0}, record("sudokuOption"));
    // read back as the next start does
    menu.musicOn = false;
    menu.showCandidates = false;
    menu.controlsIndex = 1;
    midlet.loadOptions();
    assertTrue(menu.musicOn && menu.showCandidates);
    assertEquals(0, menu.controlsIndex);

    choose(20);
    assertEquals(9, menu.screenState);
    press(RIGHT_SOFT);
    // strings[22] opens a submenu, state 5, whose items 29 and 30 open pages 7 and 6; three right
    // soft keys then climb back to the main menu.
    choose(22);
    assertEquals(5, menu.screenState);
    choose(29);
    assertEquals(7, menu.screenState);
    press(RIGHT_SOFT);
    choose(30);
    assertEquals(6, menu.screenState);
    press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(0, menu.screenState);

    // in the game: help offers the candidates, the keypad scheme moves with 2/4/6/8 and 5 opens the strip
    play(0);
    SudokuScreen game = board();
    assertTrue(game.showCandidates && game.arrowsSwapped);
    // In scheme 0, '6' and '8' take the cursor to 1, 1, and '4' and '2' bring it back to 0, 0.
    press('6', '8');
    assertEquals(1, game.cursorRow);
    assertEquals(1, game.cursorCol);
    press('4', '2');
    assertEquals(0, game.cursorRow);
    assertEquals(0, game.cursorCol);
    int[] cell = emptyCell();
    moveTo(cell[0], cell[1]);
    // '3' enters nothing here, while '5' opens the strip, which with help lists only the cell's
    // candidates, the solution digit among them.
    type("3");
    assertEquals(0, game.cells[cell[0]][cell[1]][0]);
    type("5");
    assertTrue(game.entryActive);
    assertEquals(String.valueOf(game.candidatesFor(cell[0], cell[1])), game.entryText);
    assertTrue(game.entryText.indexOf('0' + game.solution[cell[0]][cell[1]]) >= 0);
    press(RIGHT_SOFT);
    saveAndExit();
  }

  @Test
  public void scrollingTextsWrapWithinTheirWidthAndScrollToTheirEnd() throws Exception {
    SudokuGameScreen menu = menus();
    choose(2);
    choose(20);
    char[] text = menu.strings[34].toCharArray();
    StringBuilder words = new StringBuilder();
    for (short[] line : menu.textLines) {
      char[] chars = Arrays.copyOfRange(text, line[0], line[1]);
      // Each wrapped line fits the screen width less 40, and joining the lines gives back every
      // word in order.
      assertTrue(menu.font.measureWidth(chars) <= GameConfig.screenWidth - 40);
      words.append(chars).append(' ');
    }
    // Whitespace is collapsed on both sides, so spaces and '\n' dropped at line breaks do not
    // count.
    assertEquals(String.join(" ", menu.strings[34].split("\\s+")), words.toString().trim().replaceAll("\\s+", " "));
    assertTrue(menu.textLines.length > menu.linesPerPage);
    // A down press for every line overshoots the end: scrollOffset stops at lines + 1 -
    // linesPerPage, so 12 lines at 5 per page stop at 8, and up goes to 7.
    for (int i = 0; i < menu.textLines.length; ++i)
      press(DOWN);
    assertEquals(menu.textLines.length + 1 - menu.linesPerPage, menu.scrollOffset);
    press(UP);
    assertEquals(menu.textLines.length - menu.linesPerPage, menu.scrollOffset);
    press(RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(0, menu.screenState);
  }
}
