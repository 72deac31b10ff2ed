/*
 * Drives the running midlet through Phone's key helpers and checks the fields of the menu and
 * board screens after each step. Most tests open a puzzle with play and end with saveAndExit, so
 * the next test again finds the main menu. The asserts read a cell's array this way: index 0 holds
 * the digit; index 1 is 0 when empty, 1 for a given, 2 for an entered value and 3 while marked as
 * a clash; index 3 holds the notes as decimal digits.
 */
package unnamed;

import static org.junit.Assert.*;

import com.veldator.sudokuXmas.GameMIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

// choosing a puzzle, play, the game menu, pause; clashes, the digit strip, notes
public class BoardTest extends Phone {

  @Test
  public void choosingAPuzzleWrapsThroughTheTwentyAndOpensItsBoard() throws Exception {
    SudokuGameScreen menu = menus();
    // gamesPlayed is read before a puzzle is opened, so the count can be compared as started + 1
    // at the end.
    int started = midlet.gamesPlayed;
    // strings[0] is New game; it opens the puzzle chooser, screenState 1.
    choose(0);
    assertEquals(1, menu.screenState);
    // Steps right until the chooser stands on puzzle 0, whatever puzzle it opened on, so the wrap
    // checks start from a known index.
    while (menu.puzzleIndex != 0)
      press(RIGHT);
    // Left from 0 wraps to 19, the last of the twenty puzzles, and right from 19 wraps back to 0.
    press(LEFT);
    assertEquals(19, menu.puzzleIndex);
    press(RIGHT);
    assertEquals(0, menu.puzzleIndex);
    // Digit keys move the chooser as well; the assert shows '6', '6', '4' ending on 1, as 0, 1, 2
    // and back to 1 would.
    press('6', '6', '4');
    assertEquals(1, menu.puzzleIndex);
    press(FIRE);
    // State 4 asks for a second fire before the board opens, so the test passes it whenever it
    // comes up.
    if (menu.screenState == 4)
      press(FIRE);
    awaitBoard();
    assertEquals(1, board().levelIndex);
    // In a puzzle file a negative byte is a given, and the low seven bits of every byte are the
    // solution digit. For example, 0x85 (-123 as a signed byte) is a given 5, while 0x05 is an
    // empty cell whose answer is 5.
    byte[] puzzle = ResourceManager.getInstance().getBytes("1.dat");
    for (int i = 0; i < 81; ++i) {
      // Cell i lies at row i / 9 and column i % 9, so i = 40 is the centre cell at 4, 4.
      int[] cell = board().cells[i / 9][i % 9];
      assertEquals(puzzle[i] < 0 ? 1 : 0, cell[1]);
      assertEquals(puzzle[i] < 0 ? puzzle[i] & 0x7f : 0, cell[0]);
      assertEquals(puzzle[i] & 0x7f, board().solution[i / 9][i % 9]);
    }
    assertEquals(started + 1, midlet.gamesPlayed);
    // The same count is stored as the first int of the sudokuInfo record.
    assertEquals(started + 1, GameMIDlet.readRecord("sudokuInfo").readInt());
    saveAndExit();
  }

  @Test
  public void cursorWrapsDigitsEnterValuesAndAClashIsMarkedCountedAndTakenBack() throws Exception {
    play(2);
    SudokuScreen game = board();
    // From the top-left cell, left and up wrap to column and row 8, and right and down wrap back
    // to 0.
    press(LEFT, UP);
    assertEquals(8, game.cursorCol);
    assertEquals(8, game.cursorRow);
    press(RIGHT, DOWN);
    assertEquals(0, game.cursorCol);
    assertEquals(0, game.cursorRow);

    int[] cell = emptyCell();
    moveTo(cell[0], cell[1]);
    int digit = game.solution[cell[0]][cell[1]];
    // The solution digit sets the value and marks the cell 2, and typing 0 empties it again.
    type(String.valueOf(digit));
    assertEquals(digit, game.cells[cell[0]][cell[1]][0]);
    assertEquals(2, game.cells[cell[0]][cell[1]][1]);
    type("0");
    assertEquals(0, game.cells[cell[0]][cell[1]][0]);
    type(String.valueOf(digit));
    // CLEAR empties the cell as well, which the assert shows by index 1 going back to 0.
    press(CLEAR);
    assertEquals(0, game.cells[cell[0]][cell[1]][1]);

    // the digit of a given in the same row
    int col = 0;
    // Finds a given in the empty cell's row; its digit, typed in the empty cell, clashes with it.
    while (game.cells[cell[0]][col][1] != 1)
      ++col;
    int[] given = game.cells[cell[0]][col];
    type(String.valueOf(given[0]));
    assertEquals(3, given[1]);
    assertEquals(1, game.mistakes);
    // The clash is taken back only after a delay, restoring the given to 1 and removing the typed
    // digit, so the test waits instead of asserting at once.
    await(() -> given[1] == 1 && game.cells[cell[0]][cell[1]][0] == 0);

    // Checks that the game keeps running after the clash: the time grows by more than 100 ms and
    // snowflakes[1] changes.
    long time = game.elapsedTime;
    int snowY = game.snowflakes[1];
    await(() -> game.elapsedTime > time + 100 && game.snowflakes[1] != snowY);
    saveAndExit();
  }

  @Test
  public void aClashInColumnAndBoxMarksEveryClashingCellAndTakesThemBack() throws Exception {
    play(4);
    SudokuScreen game = board();
    // an empty cell and a digit given both in its column, outside its box, and in its box
    for (int row = 0; row < 9; ++row)
      for (int col = 0; col < 9; ++col)
        for (int r = 0; r < 9 && game.cells[row][col][1] == 0; ++r)
          for (int c = col / 3 * 3; c < col / 3 * 3 + 3; ++c) {
            // The r loop runs only while the cell at row, col is empty. r covers the nine rows for
            // the column, and r % 3 picks a row of the box: for row 4 and r = 7, boxRow is 3 + 1 =
            // 4, the cell's own row, which the check rejects.
            int boxRow = row / 3 * 3 + r % 3;
            // Needs a given in the same column but another band of boxes, and a given with the
            // same digit in the same box but another row and column, so one typed digit clashes
            // with both.
            if (r / 3 != row / 3 && game.cells[r][col][1] == 1 && boxRow != row && c != col
                    && game.cells[boxRow][c][1] == 1 && game.cells[boxRow][c][0] == game.cells[r][col][0]) {
              int[] inColumn = game.cells[r][col];
              int[] inBox = game.cells[boxRow][c];
              moveTo(row, col);
              // Both givens are marked 3, yet only one mistake is counted, and both return to 1
              // after the delay.
              type(String.valueOf(inColumn[0]));
              assertEquals(3, inColumn[1]);
              assertEquals(3, inBox[1]);
              assertEquals(1, game.mistakes);
              await(() -> inColumn[1] == 1 && inBox[1] == 1);
              saveAndExit();
              // Returns after the first fitting cell, leaving the board through the game menu.
              return;
            }
          }
    // Reached only when no empty cell of the puzzle has such a pair of givens.
    fail("no such cell in puzzle 5");
  }

  @Test
  public void theDigitStripEntersTheChosenDigitAndItsCClearsTheCell() throws Exception {
    play(5);
    SudokuScreen game = board();
    int[] cell = emptyCell();
    moveTo(cell[0], cell[1]);
    int digit = game.solution[cell[0]][cell[1]];
    press(FIRE);
    assertTrue(game.entryActive);
    assertEquals("123456789", game.entryText);
    // Pressing right as many times as the solution digit selects that digit in the strip.
    for (int i = 0; i < digit; ++i)
      press(RIGHT);
    press(FIRE);
    assertFalse(game.entryActive);
    assertEquals(digit, game.cells[cell[0]][cell[1]][0]);
    // On the filled cell, fire and left put the strip cursor at entryText.length(), one past the
    // nine digits; fire there empties the cell.
    press(FIRE, LEFT);
    assertEquals(game.entryText.length(), game.noteCursor);
    press(FIRE);
    assertFalse(game.entryActive);
    assertEquals(0, game.cells[cell[0]][cell[1]][0]);
    // Two more fires open the strip and leave it, and the cell still holds no value.
    press(FIRE, FIRE);
    assertFalse(game.entryActive);
    assertEquals(0, game.cells[cell[0]][cell[1]][1]);
    saveAndExit();
  }

  @Test
  public void noteModeWritesNotesZeroTakesTheLastAndAValueTakesItsDigitFromThePeers() throws Exception {
    play(6);
    SudokuScreen game = board();
    int[] cell = emptyCell();
    // peer is the first empty cell to the right in the same row.
    int peer = cell[1] + 1;
    while (game.cells[cell[0]][peer][1] != 0)
      ++peer;
    int mine = game.solution[cell[0]][cell[1]];
    int theirs = game.solution[cell[0]][peer];
    moveTo(cell[0], cell[1]);
    // The left soft key switches on note mode, in which digits go to the notes at index 3 instead
    // of the value.
    press(LEFT_SOFT);
    assertTrue(game.noteMode);
    type("" + mine + theirs);
    // Notes build up in typing order, so notes 4 then 7 give 47.
    assertEquals(mine * 10 + theirs, game.cells[cell[0]][cell[1]][3]);
    assertEquals(0, game.cells[cell[0]][cell[1]][0]);
    // 0 takes off the last note typed, turning 47 back into 4.
    type("0");
    assertEquals(mine, game.cells[cell[0]][cell[1]][3]);
    type("" + theirs);
    press(FIRE);
    // With both digits noted, the strip offers only the seven digits not yet in the notes.
    assertEquals(7, game.entryText.length());
    assertEquals(-1, game.entryText.indexOf('0' + mine));
    assertEquals(-1, game.entryText.indexOf('0' + theirs));
    press(FIRE, LEFT_SOFT);
    assertFalse(game.noteMode);
    // Entering theirs as a value in the peer removes that digit from the first cell's notes.
    moveTo(cell[0], peer);
    type("" + theirs);
    assertEquals(mine, game.cells[cell[0]][cell[1]][3]);
    saveAndExit();
  }

  @Test
  public void withHelpOnAClashingNoteIsTakenBackAndLeavesItsCellEmpty() throws Exception {
    // Options, the help item, then fire and the right soft key back turn help on; the same steps
    // at the end turn it off for later tests.
    choose(2);
    choose(15);
    press(FIRE, RIGHT_SOFT);
    play(8);
    SudokuScreen game = board();
    assertTrue(game.showCandidates);
    // a value written over with the same digit, then a note that clashes with a given in another cell
    int[] cell = emptyCell();
    moveTo(cell[0], cell[1]);
    // The solution digit typed twice stays a value, so emptyCount read afterwards is the figure to
    // compare against at the end.
    type("" + game.solution[cell[0]][cell[1]] + game.solution[cell[0]][cell[1]]);
    int empty = game.emptyCount;
    int[] other = emptyCell();
    int col = 0;
    while (game.cells[other[0]][col][1] != 1)
      ++col;
    int given = game.cells[other[0]][col][0];
    press(LEFT_SOFT);
    moveTo(other[0], other[1]);
    type("" + given);
    int[] note = game.cells[other[0]][other[1]];
    // With help on, the clashing note marks the cell 3; once the mark is taken back the cell is
    // empty, and emptyCount is unchanged.
    assertEquals(3, note[1]);
    await(() -> note[1] != 3);
    assertEquals(0, note[0]);
    assertEquals(0, note[1]);
    assertEquals(empty, game.emptyCount);
    // Leaves note mode before going through the game menu.
    press(LEFT_SOFT);
    saveAndExit();
    choose(2);
    choose(15);
    press(FIRE, RIGHT_SOFT);
  }

  @Test
  public void gameMenuHintsClearsRestartsTogglesSoundAndSavesTheGame() throws Exception {
    play(3);
    SudokuScreen game = board();
    int[] cell = emptyCell();
    moveTo(cell[0], cell[1]);
    // The right soft key opens the six-item game menu, state 1, and fire on its first item returns
    // to play.
    press(RIGHT_SOFT);
    assertEquals(1, game.screenState);
    assertEquals(6, game.menuItems.length);
    press(FIRE);
    assertEquals(0, game.screenState);
    // texts[8] gives a hint, putting the solution digit in the cursor's cell; texts[7] then
    // empties it again.
    gameMenu(8);
    assertEquals(game.solution[cell[0]][cell[1]], game.cells[cell[0]][cell[1]][0]);
    assertEquals(1, game.hintsUsed);
    gameMenu(7);
    assertEquals(0, game.cells[cell[0]][cell[1]][0]);
    type(String.valueOf(game.solution[cell[0]][cell[1]]));
    // texts[6] restarts the board: afterwards each cell is either a given or holds no digit.
    gameMenu(6);
    for (int[][] row : game.cells)
      for (int[] c : row)
        assertTrue(c[1] == 1 || c[0] == 0);
    boolean sound = game.soundOn;
    // texts[15] toggles sound and writes the new state as the first byte of sudokuOption, 1 for
    // on.
    gameMenu(15);
    assertEquals(!sound, game.soundOn);
    assertEquals(sound ? 0 : 1, record("sudokuOption")[0]);
    press(RIGHT_SOFT);
    saveAndExit();
    // Saving leaves a sudoku store and sets puzzle 3's state to 2, where a solved puzzle gets 1.
    // The main menu then shows strings[1] as its second item, which the first main menu lacked.
    assertTrue(GameMIDlet.recordStoreExists("sudoku"));
    assertEquals(2, midlet.puzzleData[3][1]);
    assertEquals(0, menus().screenState);
    assertEquals(menus().strings[1], menus().menuItems[1]);
  }

  @Test
  public void pausingThePhoneDuringAGameOpensTheGameMenu() throws Exception {
    play(7);
    // Calls pauseApp as the platform would; during a game this opens the game menu.
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    assertEquals(1, board().screenState);
    saveAndExit();
    // in the menus there is no game to pause
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    assertEquals(0, menus().screenState);
  }
}
