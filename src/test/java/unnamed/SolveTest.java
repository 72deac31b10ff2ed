/*
 * Checks a finished game and what is kept of it: the score and its parts, the saved game and
 * resume, the statistics record, sound and the two key sequences. Several tests switch the fill-in
 * sequence on with cheat and off again at their end, so the other tests get normal boards. As the
 * asserts use it, puzzleData holds four ints per puzzle: difficulty, state (1 solved, 2 saved),
 * time and best score.
 */
package unnamed;

import static org.junit.Assert.*;

import com.veldator.sudokuXmas.GameMIDlet;
import java.io.DataInputStream;
import org.junit.Test;

// solving, resume and its warnings, statistics, progress, sound, key sequences; the score
public class SolveTest extends Phone {

  /**
   * 1000 for each step of the stored difficulty, counted from 0, so difficulty 2 gives 3000.
   */
  static int base(int puzzle) {
    return 1000 * (midlet.puzzleData[puzzle][0] + 1);
  }

  // on the score count: skips it and checks its parts
  static void skipScoreCount(int time, int mistakes, int hints, boolean help) throws Exception {
    // The first fire leaves the solved board, state 2, for the score count, state 3; the second
    // skips the count, so scoreParts holds its final parts.
    press(FIRE);
    assertEquals(3, board().screenState);
    press(FIRE);
    // Half the seconds, 10 a mistake and 50 a hint come off the base, and 100 is added when there
    // are no mistakes. For difficulty 1, 120 s, one mistake and one hint, that is 2000 - 60 - 10 -
    // 50 = 1880. With help, the last part is half this sum.
    int sum = base(board().levelIndex) - (time >> 1) - 10 * mistakes - 50 * hints + (mistakes == 0 ? 100 : 0);
    assertArrayEquals(new int[]{time, -10 * mistakes, -50 * hints, mistakes == 0 ? 100 : 0, help ? sum / 2 : 0},
            board().scoreParts);
  }

  @Test
  public void solvingShowsTheTimeCountsTheScoreAndMarksThePuzzleSolved() throws Exception {
    cheat(true);
    // With the fill-in sequence on, a new board has only two empty cells, so fillIn types just
    // those.
    play(8);
    fillIn();
    assertEquals(2, board().screenState);
    int time = (int) (board().elapsedTime / 1000);
    skipScoreCount(time, 0, 0, false);
    press(FIRE);
    awaitMenus();
    // Solving sets puzzle 8 to state 1 and stores its time and score, and no saved game remains in
    // the sudoku store.
    assertEquals(1, midlet.puzzleData[8][1]);
    assertEquals(time, midlet.puzzleData[8][2]);
    assertEquals(base(8) - (time >> 1) + 100, midlet.puzzleData[8][3]);
    assertFalse(GameMIDlet.recordStoreExists("sudoku"));
    cheat(false);
  }

  @Test
  public void scoreTakesOffMistakesAndHintsIsHalvedByHelpKeepsTheBestAndStaysAtLeastZero() throws Exception {
    cheat(true);
    play(9);
    SudokuScreen game = board();
    moveTo(5, 5);
    // A digit one above the solution, with 9 wrapping to 1, is a mistake and is taken back; a hint
    // then fills 5, 5.
    type(String.valueOf(game.solution[5][5] % 9 + 1));
    await(() -> game.cells[5][5][0] == 0);
    gameMenu(8);
    moveTo(6, 6);
    type(String.valueOf(game.solution[6][6]));
    int time = (int) (game.elapsedTime / 1000);
    skipScoreCount(time, 1, 1, false);
    press(FIRE);
    awaitMenus();
    // One mistake and one hint take off 10 + 50 = 60.
    int best = base(9) - (time >> 1) - 60;
    assertEquals(best, midlet.puzzleData[9][3]);

    // With help on, the same puzzle solved again scores half its sum, which does not beat the
    // stored best.
    choose(2);
    choose(15);
    press(FIRE, RIGHT_SOFT);
    play(9);
    fillIn();
    skipScoreCount((int) (board().elapsedTime / 1000), 0, 0, true);
    press(FIRE);
    awaitMenus();
    assertEquals(best, midlet.puzzleData[9][3]);

    // a hint in every empty cell of puzzle 1, with help: below zero, so 0
    cheat(false);
    // With the sequence off, the whole puzzle is open, and a hint goes into every empty cell while
    // hints counts them.
    play(0);
    int hints = 0;
    for (int[] cell = emptyCell(); cell != null; cell = emptyCell(), ++hints) {
      moveTo(cell[0], cell[1]);
      gameMenu(8);
    }
    time = (int) (board().elapsedTime / 1000);
    skipScoreCount(time, 0, hints, true);
    // The sum is below zero here, yet the stored best score is 0.
    assertTrue(base(0) - (time >> 1) - 50 * hints + 100 < 0);
    press(FIRE);
    awaitMenus();
    assertEquals(1, midlet.puzzleData[0][1]);
    assertEquals(0, midlet.puzzleData[0][3]);
    // Switches help off again.
    choose(2);
    choose(15);
    press(FIRE, RIGHT_SOFT);
  }

  @Test
  public void resumeLoadsTheSavedGameAndChoosingAPuzzleWarnsAboutIt() throws Exception {
    play(11);
    SudokuScreen game = board();
    int[] cell = emptyCell();
    moveTo(cell[0], cell[1]);
    // A wrong digit, a wait for commitTicks to drop to 0, then the right digit: one mistake is
    // counted before the value goes in.
    type(String.valueOf(game.solution[cell[0]][cell[1]] % 9 + 1));
    await(() -> game.commitTicks == 0);
    type(String.valueOf(game.solution[cell[0]][cell[1]]));
    moveTo(emptyCell()[0], emptyCell()[1]);
    gameMenu(8);
    saveAndExit();
    long time = game.elapsedTime;

    // strings[1] resumes the game: cells, mistakes and hints come back, pausedElapsed equals the
    // time at saving, and the clock runs on from there.
    choose(1);
    awaitBoard();
    assertEquals(11, board().levelIndex);
    assertArrayEquals(game.cells, board().cells);
    assertEquals(1, board().mistakes);
    assertEquals(1, board().hintsUsed);
    assertEquals(time, board().pausedElapsed);
    await(() -> board().elapsedTime > time);
    saveAndExit();

    // While a game is saved, New game opens on puzzle 11, and fire there gives state 8, which the
    // right soft key leaves. Another puzzle gives state 4, and two right soft keys return to the
    // main menu.
    SudokuGameScreen menu = menus();
    choose(0);
    assertEquals(11, menu.puzzleIndex);
    press(FIRE);
    assertEquals(8, menu.screenState);
    press(RIGHT_SOFT);
    assertEquals(1, menu.screenState);
    press(RIGHT, FIRE);
    assertEquals(4, menu.screenState);
    press(RIGHT_SOFT, RIGHT_SOFT);
    assertEquals(0, menu.screenState);
  }

  @Test
  public void statisticsCountGamesStartedPuzzlesScoredAndTheirTotal() throws Exception {
    solveWithCheat(12);
    choose(21);
    assertEquals(10, menus().screenState);
    // As read here, sudokuInfo holds the games int and 8 more bytes, then 16 bytes per puzzle
    // whose last two ints are time and score; a puzzle counts as scored when either is above zero.
    DataInputStream info = GameMIDlet.readRecord("sudokuInfo");
    int games = info.readInt();
    info.skip(8);
    int scored = 0;
    int total = 0;
    for (int i = 0; i < 20; ++i) {
      info.skip(8);
      int time = info.readInt();
      int score = info.readInt();
      scored += time > 0 || score > 0 ? 1 : 0;
      total += score;
    }
    assertTrue(games > 0 && scored > 0 && total > 0);
    assertEquals(games, midlet.gamesPlayed);
    assertEquals(scored, midlet.puzzlesScored);
    assertEquals(total, midlet.totalScore);
    press(RIGHT_SOFT);
  }

  @Test
  public void progressIsStoredAndReadBackAtTheNextStart() throws Exception {
    solveWithCheat(13);
    int[][] progress = new int[20][];
    for (int i = 0; i < 20; ++i)
      progress[i] = midlet.puzzleData[i].clone();
    int games = midlet.gamesPlayed;
    // Clears the fields and reloads them as a new start would; the values read from the store must
    // equal the copies taken before.
    midlet.puzzleData = new int[20][4];
    midlet.gamesPlayed = 0;
    midlet.loadProgress();
    assertArrayEquals(progress, midlet.puzzleData);
    assertEquals(games, midlet.gamesPlayed);
    assertEquals(1, midlet.puzzleData[13][1]);
  }

  @Test
  public void musicPlaysInTheMenusAndTheGameAndFxWhenTheScoreCountStarts() throws Exception {
    // Menu music plays from the start, soundIds[0] plays on the board, and soundIds[1] plays once
    // fire on the solved board opens the score count.
    assertTrue(menus().menuMusicId >= 0);
    assertEquals(menus().menuMusicId, SoundPlayer.getInstance().getPlaying());
    cheat(true);
    play(14);
    assertEquals(board().soundIds[0], SoundPlayer.getInstance().getPlaying());
    fillIn();
    press(FIRE);
    assertEquals(board().soundIds[1], SoundPlayer.getInstance().getPlaying());
    press(FIRE, FIRE);
    awaitMenus();
    cheat(false);
  }

  @Test
  public void keySequencesFillNewBoardsOrWriteTheCandidatesAsNotesAndTurnOffAgain() throws Exception {
    // Each sequence toggles its own flag: 14789632 the fill-in, 12369874 the notes.
    type("14789632");
    assertTrue(midlet.solveCheat);
    type("12369874");
    assertTrue(midlet.notesCheat);
    play(15);
    SudokuScreen game = board();
    // With both on, only 5, 5 and 6, 6 stay empty, every other cell holds its solution digit, and
    // the two empty cells carry candidatesFor as their notes.
    assertEquals(2, game.emptyCount);
    for (int i = 0; i < 81; ++i) {
      int[] cell = game.cells[i / 9][i % 9];
      boolean left = i == 5 * 9 + 5 || i == 6 * 9 + 6;
      assertEquals(left ? 0 : game.solution[i / 9][i % 9], cell[0]);
      if (left)
        assertEquals(game.candidatesFor(i / 9, i % 9), cell[3]);
    }
    saveAndExit();
    // Typing both again switches them off, so puzzle 16 has more than two empty cells and no
    // notes.
    type("14789632");
    type("12369874");
    assertFalse(midlet.solveCheat || midlet.notesCheat);
    play(16);
    assertTrue(board().emptyCount > 2);
    assertEquals(0, board().cells[emptyCell()[0]][emptyCell()[1]][3]);
    saveAndExit();
  }
}
