/*
 * Runs one sudoku puzzle on a MIDP canvas: it loads the level, takes key input, checks entries,
 * draws the board and scores the finished puzzle. gameLoop calls update in fixed 20 ms steps.
 * update drains the key queue through processInput, then advances the timer, the pending-value and
 * hint-flash countdowns, the snowfall or the score animation, depending on screenState (0 play, 1
 * menu, 2 solved message, 3 score). The board lives in the cells array and is painted once into
 * the off-screen boardImage. Edits repaint only the touched cells into boardGraphics, and paint
 * copies that image before drawing the cursor, footer, overlays and snow. A conflicting digit
 * turns its clashing peers red and records them in undoStack, and commitPendingValue rolls them
 * back after lockDelay steps.
 */
package unnamed;

import com.veldator.sudokuXmas.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends BaseCanvas, which supplies requestRepaint and the shared BaseCanvas.canvas that gameLoop
 * uses to force a repaint after each batch of updates.
 */
public final class SudokuScreen extends BaseCanvas {
   /**
    * gameLoop keeps stepping while this is true; processInput clears it when the player saves and
    * exits or confirms the score screen, which ends the loop.
    */
   public boolean running = false;
   /**
    * Static count of simulated milliseconds, advanced by 20 for every update call. It is shared by
    * every instance and also drives the snow sway angle in paintSnowflakes.
    */
   public static long frameClock = 0L;
   /**
    * Base subtracted from the system clock in gameLoop; it is pushed forward whenever the loop
    * drops lag, so that the clock minus this value stays at most 60 ms ahead of frameClock.
    */
   public long lastFrameTime = 0L;
   /**
    * Static key queue shared by all instances: pressKey and releaseKey feed it and processInput
    * drains it.
    */
   public static MultiTapInput keys = new MultiTapInput("0^1^2^3^4^5^6^7^8^9");

   // per cell: [0] value, [1] state, [2] candidates, [3] notes (digits packed into one decimal number)
   public int[][][] cells = new int[9][9][4];
   /**
    * Full solved grid read by loadPuzzle, with the given-digit flag masked off; revealCell copies
    * hint values from here.
    */
   public int[][] solution = new int[9][9];
   /**
    * Pixel x of column 0, chosen in the constructor so the 9 * cellSize + 12 pixel wide board is
    * centred on screen.
    */
   public int boardLeft = 0;
   public int cellSize;
   public int cursorCol;
   public int cursorRow;
   /**
    * Selected slot in the entry popup: -1 is the blank slot before the digits, 0 to
    * entryText.length() - 1 selects a digit, and entryText.length() is the trailing "C" slot that
    * erases the cell.
    */
   public int noteCursor;
   /**
    * Digits offered by the entry popup, one slot each, in ascending order.
    */
   public String entryText;
   public boolean showCandidates;
   /**
    * Set by updateHintTimer when the cursor cell holds more notes than a cell can show.
    * paintCursor then draws the larger notes overlay instead of the frame, and paintCell leaves
    * out that cell's small notes.
    */
   public boolean hideCursor;
   /**
    * Time of the last cursor key or typed digit; updateHintTimer waits 1000 ms after it before
    * hiding the cursor.
    */
   public long lastInputTime;
   public boolean entryActive;
   public boolean noteMode;
   /**
    * When true, processInput maps the number keys 2, 8, 4, 6 and 5 to up, down, left, right and
    * select, and typing digits straight into cells is off.
    */
   public boolean arrowsSwapped;
   public long startTime;
   /**
    * Milliseconds played, computed by updateElapsed as now - startTime + pausedElapsed.
    */
   public long elapsedTime;
   /**
    * Cells with no value. resetGame sets 81 and every given, placed or revealed digit lowers it;
    * reaching zero sets boardFull.
    */
   public int emptyCount;
   /**
    * Update steps left before commitPendingValue resolves the digit shown in red at the cursor.
    */
   public int commitTicks;
   /**
    * Update steps left for the hint colour on the cell at lastRow, lastCol; tickFlash counts it
    * down.
    */
   public int flashTicks;
   public int lastCol;
   public int lastRow;
   /**
    * Length of the red conflict display in 20 ms update steps, so 18 gives about 360 ms; the hint
    * flash lasts twice as long.
    */
   public int lockDelay;
   // triples of (row, col, previous state) for cells marked as conflicting
   public int[] undoStack;
   /**
    * Ints in use in undoStack, always a multiple of 3. Each of the row, column and box checks
    * returns at its first match, so one applyDigit records at most three cells and fits the 9-slot
    * array.
    */
   public int undoCount;
   /**
    * Each mistake costs 10 points on the score screen and cancels the 100-point no-mistake bonus.
    */
   public int mistakes;
   /**
    * Each revealed hint costs 50 points on the score screen.
    */
   public int hintsUsed;
   /**
    * Reveal stage of the score screen, from 0 to 12. At 12 the total is shown and the next select
    * key leaves the puzzle.
    */
   public int scoreStep;
   /**
    * Time the current score-screen phase began; update paces the reveal steps against it.
    */
   public long scoreStart;
   public String scoreText;
   /**
    * Seconds still to be counted into scoreParts[0] during the animated step 3.
    */
   public long scoreTime;
   /**
    * Score lines: [0] seconds played (half of it is subtracted), [1] minus 10 per mistake, [2]
    * minus 50 per hint, [3] a 100 bonus with no mistakes, [4] the candidates penalty.
    */
   public int[] scoreParts;
   /**
    * Set once emptyCount reaches zero; checkCompletion validates the full board and clears it
    * again.
    */
   public boolean boardFull;
   public boolean soundOn;
   /**
    * Elapsed time banked when the menu opens or a game loads. updateElapsed adds it back after
    * startTime is reset, so time spent in the menu is not counted.
    */
   public long pausedElapsed;
   /**
    * Screen mode: 0 playing, 1 pause menu, 2 solved message, 3 score screen.
    */
   public int screenState;
   public String[] menuItems;
   public int selectedIndex;
   /**
    * Sound handles: [0] is the looping game music, [1] the effect played when the score screen
    * opens.
    */
   public int[] soundIds;
   public GameMIDlet midlet;
   public BitmapFont smallFont;
   public BitmapFont titleFont;
   public Image iconImage;
   public Image arrowImage;
   public Image boardImage;
   public String[] texts;
   public Graphics boardGraphics;
   /**
    * Elapsed time read from the saved record, handed to pausedElapsed.
    */
   public long savedTime;
   /**
    * Left x of the score-screen labels.
    */
   public int textMarginX;
   /**
    * Set when a revealed hint clashes with earlier entries. commitPendingValue then keeps the hint
    * and clears the clashing entries, instead of undoing the cursor cell.
    */
   public boolean pendingSave;
   /**
    * Index into midlet.puzzleData and the number in the level resource name "<index>.dat".
    */
   public int levelIndex;
   /**
    * Cursor cell value before the current entry, restored by commitPendingValue when the new digit
    * conflicts; 0 means the cell was empty.
    */
   public int previousDigit;
   /**
    * Time the music last started; repeatMusic restarts it 100 s later.
    */
   public long lastMusicStart;
   /**
    * One snowflake per 5 pixels of screen width.
    */
   public final int snowCount;
   // triples of (x << 8, y << 8, speed)
   public int[] snowflakes;
   public Random random;
   // sine of 0..90 degrees scaled by 1000
   public static final long[] sinTable = {0L, 17L, 34L, 52L, 69L, 87L, 104L, 121L, 139L, 156L, 173L, 190L, 207L, 224L, 241L,
           258L, 275L, 292L, 309L, 325L, 342L, 358L, 374L, 390L, 406L, 422L, 438L, 453L, 469L, 484L, 499L, 515L, 529L,
           544L, 559L, 573L, 587L, 601L, 615L, 629L, 642L, 656L, 669L, 681L, 694L, 707L, 719L, 731L, 743L, 754L, 766L,
           777L, 788L, 798L, 809L, 819L, 829L, 838L, 848L, 857L, 866L, 874L, 882L, 891L, 898L, 906L, 913L, 920L, 927L,
           933L, 939L, 945L, 951L, 956L, 961L, 965L, 970L, 974L, 978L, 981L, 984L, 987L, 990L, 992L, 994L, 996L, 997L,
           998L, 999L, 999L, 1000L};
   // cosine of 0..90 degrees scaled by 1000
   public static final long[] cosTable = {1000L, 999L, 999L, 998L, 997L, 996L, 994L, 992L, 990L, 987L, 984L, 981L, 978L,
           974L, 970L, 965L, 961L, 956L, 951L, 945L, 939L, 933L, 927L, 920L, 913L, 906L, 898L, 891L, 882L, 874L, 866L,
           857L, 848L, 838L, 829L, 819L, 809L, 798L, 788L, 777L, 766L, 754L, 743L, 731L, 719L, 707L, 694L, 681L, 669L,
           656L, 642L, 629L, 615L, 601L, 587L, 573L, 559L, 544L, 529L, 515L, 500L, 484L, 469L, 453L, 438L, 422L, 406L,
           390L, 374L, 358L, 342L, 325L, 309L, 292L, 275L, 258L, 241L, 224L, 207L, 190L, 173L, 156L, 139L, 121L, 104L,
           87L, 69L, 52L, 34L, 17L, 0L};

   /**
    * Sets every field to its starting value and derives the board geometry from the screen width;
    * loadResources must still run before anything is painted.
    */
   public SudokuScreen(GameMIDlet midlet) {
      this.cursorCol = this.cursorRow = 0;
      this.noteCursor = -1;
      this.entryText = "";
      this.showCandidates = (this.hideCursor = false);
      this.lastInputTime = 0L;
      this.entryActive = (this.noteMode = false);
      this.arrowsSwapped = false;
      this.startTime = (this.elapsedTime = 0L);
      this.emptyCount = 0;
      this.commitTicks = (this.flashTicks = 0);
      this.lastCol = this.lastRow = 0;
      // 18 steps of 20 ms each: the red conflict display lasts about 360 ms and the hint flash
      // about 720 ms.
      this.lockDelay = 18;
      // Room for three (row, col, state) triples, one per row, column and box check.
      this.undoStack = new int[9];
      this.mistakes = (this.hintsUsed = (this.scoreStep = (this.undoCount = 0)));
      this.scoreStart = 0L;
      this.scoreText = "";
      this.scoreTime = 0L;
      this.boardFull = (this.soundOn = false);
      this.pausedElapsed = 0L;
      this.screenState = 0;
      this.selectedIndex = 0;
      this.soundIds = new int[2];
      this.savedTime = 0L;
      this.textMarginX = 4;
      this.pendingSave = false;
      this.levelIndex = 0;
      this.previousDigit = 0;
      this.lastMusicStart = 0L;
      this.snowCount = GameConfig.screenWidth / 5;
      this.snowflakes = new int[this.snowCount * 3];
      this.random = new Random();
      this.midlet = midlet;
      // Takes a 176-pixel-wide screen as a worked case: (176 - 21) / 9 - 1 = 16. The board is then
      // 9 * 16 + 12 = 156 pixels wide, counting one pixel after each cell and two extra at each
      // box border.
      this.cellSize = (GameConfig.screenWidth - 21) / 9 - 1;
      // The shift binds more loosely than the minus, so this is half the leftover width: (176 -
      // 156) >> 1 = 10.
      this.boardLeft = GameConfig.screenWidth - (this.cellSize * 9 + 12) >> 1;
   }

   /**
    * Loads the images, font, sounds and texts the screen needs, and paints the whole board once
    * into the off-screen boardImage. It must run before paint or any cell edit, since
    * boardGraphics, texts and the fonts are set only here.
    */
   public final void loadResources() {
      String[] files = new String[]{"marcov.png",
                                    "marcoh.png",
                                    "esquinas.png",
                                    "smallfont.nfont", "smallfont_reduced.nfont", "fondo_juego.png", "iconos.png", "bArrow.png"};
      // Each file is read out of the ResourceManager cache into a field and then unloaded, so only
      // the kept object stays in memory.
      ResourceManager.getInstance().preload(files);
      this.midlet.sideImage = ResourceManager.getInstance().getImage(files[0]);
      ResourceManager.getInstance().unload(files[0]);
      this.midlet.edgeImage = ResourceManager.getInstance().getImage(files[1]);
      ResourceManager.getInstance().unload(files[1]);
      this.midlet.cornerImage = ResourceManager.getInstance().getImage(files[2]);
      ResourceManager.getInstance().unload(files[2]);
      this.smallFont = BitmapFont.fromBytes(ResourceManager.getInstance().getBytes(files[3]));
      ResourceManager.getInstance().unload(files[3]);
      // The title font belongs to the midlet and is shared, not loaded here.
      this.titleFont = this.midlet.font;
      this.iconImage = ResourceManager.getInstance().getImage(files[6]);
      ResourceManager.getInstance().unload(files[6]);
      this.arrowImage = ResourceManager.getInstance().getImage(files[7]);
      ResourceManager.getInstance().unload(files[7]);
      // Off-screen copy of the board, the same size as the screen. Cell changes repaint into
      // boardGraphics and paint copies the image every frame.
      this.boardImage = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
      this.boardGraphics = this.boardImage.getGraphics();
      // Background and box fills go first, then paintGridLines paints every cell and the box lines
      // over them.
      this.paintBoard(this.boardGraphics);
      this.paintGridLines(this.boardGraphics);
      this.soundIds[0] = SoundPlayer.getInstance().load("game.mid");
      this.soundIds[1] = SoundPlayer.getInstance().load("fx.mid");
      StringUtil.loadLines("gameTexts.data");
      this.texts = StringUtil.lines;
      this.startTime = System.currentTimeMillis();
   }

   /**
    * Opens the pause menu, or closes the entry popup if one is open. The clear and hint entries
    * are left out when the cursor is on a given cell. Saving elapsedTime into pausedElapsed,
    * together with the resume action resetting startTime, keeps menu time out of the clock.
    */
   public final void openMenu() {
      if (this.entryActive) {
         this.entryActive = false;
      } else {
         // The sound entry reads texts[15] followed by texts[16] or texts[17]; processInput
         // recognises it by comparing against both forms.
         String soundLabel = this.soundOn ? this.texts[15] + " " + this.texts[16] : this.texts[15] + " " + this.texts[17];
         if (this.cells[this.cursorRow][this.cursorCol][1] != 1) {
            this.menuItems = new String[]{this.texts[5], this.texts[6], this.texts[7], this.texts[8], soundLabel, this.texts[9]};
         } else {
            this.menuItems = new String[]{this.texts[5], this.texts[6], soundLabel, this.texts[9]};
         }

         this.selectedIndex = 0;
         this.pausedElapsed = this.elapsedTime;
         this.screenState = 1;
      }
   }

   public final void onMenuKey() {
      this.openMenu();
   }

   public final void onPauseKey() {
      this.openMenu();
   }

   /**
    * Drops the screen's images, fonts and texts along with the midlet's frame images, and releases
    * all sounds so the memory can be collected. Painting or handling menus needs loadResources to
    * run again afterwards, since texts and the fonts are then null.
    */
   public final void releaseResources() {
      this.smallFont = null;
      this.titleFont = null;
      this.iconImage = null;
      this.arrowImage = null;
      this.texts = null;
      this.midlet.sideImage = null;
      this.midlet.edgeImage = null;
      this.midlet.cornerImage = null;
      SoundPlayer.getInstance().releaseAll();
      System.gc();
   }

   /**
    * Packs every digit that has no equal value elsewhere in the cell's row, column or box into one
    * decimal number. For example, if only 2, 5 and 7 fit: 7 gives 7, 5 adds 50 and 2 adds 200, so
    * the result is 257. Empty peers hold 0, and digit 0 is never tested, so they never block a
    * digit.
    */
   public final int candidatesFor(int row, int col) {
      int candidates = 0;
      int place = 1;

      // Counting down puts the largest fitting digit in the units place, so the packed number
      // reads in ascending order from the left.
      for (int digit = 9; digit > 0; --digit) {
         if (!this.conflictInRow(row, col, digit, false, false) && !this.conflictInColumn(row, col, digit, false, false) && !this.conflictInBox(row, col, digit, false, false)) {
            candidates += digit * place;
            place *= 10;
         }
      }

      if (candidates % 10 == 0) {
         candidates /= 10;
      }

      return candidates;
   }

   /**
    * Recomputes the candidates of every non-given cell; both dimensions use cells.length since the
    * grid is 9 by 9.
    */
   public final void refreshAllCandidates() {
      for (int row = 0; row < this.cells.length; ++row) {
         for (int col = 0; col < this.cells.length; ++col) {
            if (this.cells[row][col][1] != 1) {
               this.cells[row][col][2] = this.candidatesFor(row, col);
               // With this midlet flag on, each cell's notes are overwritten with its candidates.
               if (this.midlet.notesCheat) {
                  this.cells[row][col][3] = this.cells[row][col][2];
               }
            }
         }
      }

   }

   /**
    * Writes the game to the record named "sudoku": level byte, elapsed long, empty count, mistakes
    * and hints as ints, a candidates flag byte, then all four fields of the 81 cells in row-major
    * order as ints. loadGame reads the same order, so both must change together. Returns
    * writeRecord's result, or false on any exception.
    */
   public final boolean saveGame() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // write keeps only the low 8 bits, so level indexes round-trip through loadGame's read
         // only in the range 0 to 255.
         out.write(this.levelIndex);
         out.writeLong(this.elapsedTime);
         out.writeInt(this.emptyCount);
         out.writeInt(this.mistakes);
         out.writeInt(this.hintsUsed);
         out.write(this.showCandidates ? 1 : 0);

         for (int row = 0; row < this.cells.length; ++row) {
            for (int col = 0; col < this.cells[row].length; ++col) {
               for (int field = 0; field < this.cells[row][col].length; ++field) {
                  out.writeInt(this.cells[row][col][field]);
               }
            }
         }

         out.close();
         bytes.close();
         return GameMIDlet.writeRecord("sudoku", bytes);
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }

   }

   /**
    * Reads the record written by saveGame, in the same field order. loadPuzzle runs first so the
    * solution grid is filled, and the saved cells then overwrite the givens and empty count it
    * set. A failure is printed and swallowed, leaving any fields read before it in place.
    */
   public final void loadGame() {
      try {
         DataInputStream in = GameMIDlet.readRecord("sudoku");
         this.levelIndex = in.read();
         this.loadPuzzle(this.levelIndex);
         this.savedTime = in.readLong();
         this.emptyCount = in.readInt();
         this.mistakes = in.readInt();
         this.hintsUsed = in.readInt();
         this.showCandidates = in.read() == 1;

         for (int row = 0; row < this.cells.length; ++row) {
            for (int col = 0; col < this.cells[row].length; ++col) {
               for (int field = 0; field < this.cells[row][col].length; ++field) {
                  this.cells[row][col][field] = in.readInt();
               }
            }
         }

         in.close();
         // The timer resumes from the saved elapsed time once startTime is next reset.
         this.pausedElapsed = this.savedTime;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // returns the cell's notes without the given digit, packed in reverse order
   public final int removeCandidate(int row, int col, int digit) {
      // Worked case: notes 357 with digit 5 becomes the chars 3, blank, 7, rebuilt as 3 * 1 + 7 *
      // 10 = 73, which redrawPeers reverses back to 37. Only the first matching digit is blanked.
      // Notes of 0 return 0.
      int result = 0;
      if (this.cells[row][col][3] != 0) {
         char[] digits = String.valueOf(this.cells[row][col][3]).toCharArray();
         char digitChar = Integer.toString(digit).charAt(0);
         int found = 0;

         int index;
         // The loop stops at the first match, so a repeated digit would lose only one copy.
         for(index = 0; index < digits.length && found == 0; ++index) {
            if (digits[index] == digitChar) {
               found = 1;
               digits[index] = ' ';
            }
         }

         if (index <= digits.length) {
            int place = 1;

            for(int pos = 0; pos < digits.length; ++pos) {
               if (digits[pos] != ' ') {
                  result += Character.digit(digits[pos], 10) * place;
                  place *= 10;
               }
            }

            if (result % 10 == 0) {
               result /= 10;
            }
         } else {
            result = this.cells[row][col][3];
         }
      }

      return result;
   }

   /**
    * Runs after a digit is accepted. It removes that digit from the notes of every non-given cell
    * in the row, the column and the box, including the cell itself, then repaints each one into
    * the board image. Box cells that share the row or column are handled twice; the second pass
    * finds the digit gone, and its reversed result is reversed back, leaving the notes unchanged.
    */
   public final void redrawPeers(int row, int col) {
      int index;
      int pos;
      char[] digits;
      char[] reversed;
      for(index = 0; index < this.cells.length; ++index) {
         digits = null;
         if (this.cells[row][index][1] != 1) {
            // removeCandidate returns the remaining notes reversed, so the loop below restores
            // their order before storing them.
            digits = Integer.toString(this.removeCandidate(row, index, this.cells[row][col][0])).toCharArray();
         }

         if (digits != null) {
            reversed = new char[digits.length];

            for(pos = 0; pos < digits.length; ++pos) {
               reversed[digits.length - 1 - pos] = digits[pos];
            }

            this.cells[row][index][3] = Integer.parseInt(new String(reversed));
         }

         // Screen position of a cell: x = boardLeft + col * (cellSize + 1) + 2 * (col / 3); with
         // cellSize 16 and boardLeft 10, column 4 lands at 10 + 64 + 4 + 2 = 80. y uses the same
         // rule from a top offset of 13. The last argument is the parity of the box index.
         this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * index + index + (index / 3 << 1), 13 + this.cellSize * row + row + (row / 3 << 1), row, index, false, (row / 3 * 3 + index / 3) % 2 != 0);
      }

      for(index = 0; index < this.cells.length; ++index) {
         digits = null;
         if (this.cells[index][col][1] != 1) {
            digits = Integer.toString(this.removeCandidate(index, col, this.cells[row][col][0])).toCharArray();
         }

         if (digits != null) {
            reversed = new char[digits.length];

            for(pos = 0; pos < digits.length; ++pos) {
               reversed[digits.length - 1 - pos] = digits[pos];
            }

            this.cells[index][col][3] = Integer.parseInt(new String(reversed));
         }

         this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * col + col + (col / 3 << 1), 13 + this.cellSize * index + index + (index / 3 << 1), index, col, false, (index / 3 * 3 + col / 3) % 2 != 0);
      }

      int boxRow = row / 3 * 3;
      int boxCol = col / 3 * 3;

      for(int r = boxRow; r < boxRow + 3; ++r) {
         for(int c = boxCol; c < boxCol + 3; ++c) {
            char[] boxDigits = null;
            if (this.cells[r][c][1] != 1) {
               boxDigits = Integer.toString(this.removeCandidate(r, c, this.cells[row][col][0])).toCharArray();
            }

            if (boxDigits != null) {
               reversed = new char[boxDigits.length];

               for(int k = 0; k < boxDigits.length; ++k) {
                  reversed[boxDigits.length - 1 - k] = boxDigits[k];
               }

               this.cells[r][c][3] = Integer.parseInt(new String(reversed));
            }

            this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * c + c + (c / 3 << 1), 13 + this.cellSize * r + r + (r / 3 << 1), r, c, false, (r / 3 * 3 + c / 3) % 2 != 0);
         }
      }

   }

   /**
    * Recomputes the candidates of each non-given cell in the row, column and box after a value
    * there changed, since candidatesFor depends on peer values. Only field [2] is updated; nothing
    * is repainted.
    */
   public final void refreshPeerCandidates(int row, int col) {
      int index;
      for(index = 0; index < this.cells.length; ++index) {
         if (this.cells[row][index][1] != 1) {
            this.cells[row][index][2] = this.candidatesFor(row, index);
         }
      }

      for(index = 0; index < this.cells.length; ++index) {
         if (this.cells[index][col][1] != 1) {
            this.cells[index][col][2] = this.candidatesFor(index, col);
         }
      }

      int boxRow = row / 3 * 3;
      int boxCol = col / 3 * 3;

      for(int r = boxRow; r < boxRow + 3; ++r) {
         for(int c = boxCol; c < boxCol + 3; ++c) {
            if (this.cells[r][c][1] != 1) {
               this.cells[r][c][2] = this.candidatesFor(r, c);
            }
         }
      }

   }

   /**
    * Returns timers, counters, cursor and modes to a fresh-game state and re-seeds the snow.
    * emptyCount starts at 81 so loadPuzzle's one-per-given decrements leave the true number of
    * empty cells. Cells, levelIndex, showCandidates and soundOn are left as they are.
    */
   public final void resetGame() {
      this.pausedElapsed = 0L;
      this.savedTime = 0L;
      this.cursorCol = 0;
      this.cursorRow = 0;
      this.entryActive = false;
      this.boardFull = false;
      this.noteMode = false;
      this.noteCursor = -1;
      this.emptyCount = 81;
      this.startTime = System.currentTimeMillis();
      this.elapsedTime = 0L;
      this.commitTicks = (this.flashTicks = 0);
      this.undoCount = 0;
      this.screenState = 0;
      this.selectedIndex = 0;
      this.entryText = "";
      this.lastInputTime = 0L;
      this.hideCursor = false;
      this.mistakes = 0;
      this.hintsUsed = 0;
      this.initSnowflakes();
      this.lastMusicStart = System.currentTimeMillis();
   }

   /**
    * Looks for the digit in the four box cells that share neither the row nor the column; the row
    * and column checks cover the others, so callers combine all three. With mark set, the first
    * clash found is turned red and pushed on undoStack unless it is already red, so one cell is
    * never recorded twice. Returns on the first match.
    */
   public final boolean conflictInBox(int row, int col, int digit, boolean mark, boolean fromHint) {
      int boxRow = row / 3 * 3;
      int boxCol = col / 3 * 3;

      for(int r = boxRow; r < boxRow + 3; ++r) {
         for(int c = boxCol; c < boxCol + 3; ++c) {
            if (row != r && col != c && this.cells[r][c][0] == digit) {
               if (mark && this.cells[r][c][1] != 3) {
                  this.undoStack[this.undoCount] = r;
                  this.undoStack[this.undoCount + 1] = c;
                  // -1 tells commitPendingValue to clear that cell and count it empty again, since
                  // a hint shows the entry there was wrong.
                  if (fromHint) {
                     this.undoStack[this.undoCount + 2] = -1;
                  } else {
                     this.undoStack[this.undoCount + 2] = this.cells[r][c][1];
                  }

                  this.cells[r][c][1] = 3;
                  this.undoCount += 3;
                  this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * c + c + (c / 3 << 1), 13 + this.cellSize * r + r + (r / 3 << 1), r, c, false, false);
               }

               return true;
            }
         }
      }

      return false;
   }

   /**
    * Same contract as conflictInBox over the whole row, skipping the given column.
    */
   public final boolean conflictInRow(int row, int col, int digit, boolean mark, boolean fromHint) {
      for(int c = 0; c < this.cells[row].length; ++c) {
         if (c != col && this.cells[row][c][0] == digit) {
            if (mark && this.cells[row][c][1] != 3) {
               this.undoStack[this.undoCount] = row;
               this.undoStack[this.undoCount + 1] = c;
               if (fromHint) {
                  this.undoStack[this.undoCount + 2] = -1;
               } else {
                  this.undoStack[this.undoCount + 2] = this.cells[row][c][1];
               }

               this.cells[row][c][1] = 3;
               this.undoCount += 3;
               this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * c + c + (c / 3 << 1), 13 + this.cellSize * row + row + (row / 3 << 1), this.cursorRow, c, false, false);
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Same contract as conflictInRow down the column, skipping the given row. A column outside 0 to
    * 8 reports no conflict.
    */
   public final boolean conflictInColumn(int row, int col, int digit, boolean mark, boolean fromHint) {
      if (col >= 0 && col < 9) {
         for(int r = 0; r < this.cells.length; ++r) {
            if (r != row && this.cells[r][col][0] == digit) {
               if (mark && this.cells[r][col][1] != 3) {
                  this.undoStack[this.undoCount] = r;
                  this.undoStack[this.undoCount + 1] = col;
                  if (fromHint) {
                     this.undoStack[this.undoCount + 2] = -1;
                  } else {
                     this.undoStack[this.undoCount + 2] = this.cells[r][col][1];
                  }

                  this.cells[r][col][1] = 3;
                  this.undoCount += 3;
                  this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * col + col + (col / 3 << 1), 13 + this.cellSize * r + r + (r / 3 << 1), r, col, false, false);
               }

               return true;
            }
         }
      }

      return false;
   }

   /**
    * Clears every player cell, or every cell including the givens when clearAll is set. emptyCount
    * is then recomputed from the givens kept, and the whole board image is repainted. Candidates
    * are rebuilt first if they are shown or the notes flag is on.
    */
   public final void resetBoard(boolean clearAll) {
      int givenCount = 0;

      for(int row = 0; row < this.cells.length; ++row) {
         for(int col = 0; col < this.cells[row].length; ++col) {
            if (this.cells[row][col][1] != 1 || clearAll) {
               this.cells[row][col][0] = 0;
               this.cells[row][col][1] = 0;
               this.cells[row][col][2] = 0;
               this.cells[row][col][3] = 0;
            } else {
               ++givenCount;
            }
         }
      }

      // For example, 30 givens kept leave 51 empty cells.
      this.emptyCount = 81 - givenCount;
      if (this.showCandidates || this.midlet.notesCheat) {
         this.refreshAllCandidates();
      }

      this.paintBoard(this.boardGraphics);
      this.paintGridLines(this.boardGraphics);
   }

   /**
    * Draws one frame. The score screen replaces everything; otherwise the layers go board copy,
    * footer, cursor, menu, snow, and then the solved message on top of the snow.
    */
   public final void paint(Graphics graphics) {
      if (this.screenState != 3) {
         fillBackground(graphics, 0);
         graphics.drawImage(this.boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         this.paintFooter(graphics);
         this.paintCursor(graphics);
         if (this.screenState == 1) {
            this.paintMenu(graphics);
         }

         this.paintSnowflakes(graphics);
         if (this.screenState == 2) {
            this.paintMessageBox(graphics);
         }
      } else {
         this.paintScore(graphics);
      }

   }

   /**
    * Draws the score screen: a panel, the title from texts[10], a black, blue and black one-pixel
    * stripe under it, then a light fill for the score lines.
    */
   public final void paintScore(Graphics graphics) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.paintPanel(graphics, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1);
      this.titleFont.drawText(graphics, this.texts[10].toCharArray(), GameConfig.screenWidth >> 1, 8, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 14 + this.titleFont.lineHeight, GameConfig.screenWidth, 1);
      graphics.setColor(0x0066FF);
      graphics.fillRect(0, 15 + this.titleFont.lineHeight, GameConfig.screenWidth, 1);
      graphics.setColor(0);
      graphics.fillRect(0, 16 + this.titleFont.lineHeight, GameConfig.screenWidth, 1);
      graphics.setColor(0xBBD7FF);
      graphics.fillRect(0, 17 + this.titleFont.lineHeight, GameConfig.screenWidth, GameConfig.screenHeight - (17 + this.titleFont.lineHeight));
      this.paintScoreLines(graphics);
   }

   /**
    * Draws the score lines reached so far, one row every lineHeight + 2 pixels from y = 26, with a
    * label on the left and its points right-aligned. The blue bar at steps 8 and 10 is drawn only
    * while on that step, marking the line being added. This method also advances scoreStep past
    * lines that do not apply.
    */
   public final void paintScoreLines(Graphics graphics) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if (this.scoreStep >= 0) {
         // The base score is 1000 times (puzzleData[level][0] + 1), so a value of 1 gives 2000.
         this.scoreText = "1000 X " + (this.midlet.puzzleData[this.levelIndex][0] + 1);
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), 8, 26, Graphics.TOP | Graphics.LEFT);
      }

      if (this.scoreStep >= 1) {
         this.scoreText = Integer.toString(1000 * (this.midlet.puzzleData[this.levelIndex][0] + 1));
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), GameConfig.screenWidth - 4, 26, Graphics.TOP | Graphics.RIGHT);
      }

      if (this.scoreStep >= 2) {
         this.scoreText = this.texts[4] + " = " + formatTime(this.scoreTime, false);
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), this.textMarginX, 26 + (this.titleFont.lineHeight + 2), Graphics.TOP | Graphics.LEFT);
      }

      if (this.scoreStep >= 3) {
         // Each counted second costs half a point: 300 s shows as -150.
         this.scoreText = Integer.toString((this.scoreParts[0] >> 1) * -1);
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), GameConfig.screenWidth - 4, 26 + (this.titleFont.lineHeight + 2), Graphics.TOP | Graphics.RIGHT);
      }

      if (this.scoreStep >= 4) {
         this.scoreText = this.texts[11] + " " + this.mistakes + " X " + "10";
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), this.textMarginX, 26 + (this.titleFont.lineHeight + 2 << 1), Graphics.TOP | Graphics.LEFT);
      }

      if (this.scoreStep >= 5) {
         this.scoreText = Integer.toString(this.scoreParts[1]);
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), GameConfig.screenWidth - 4, 26 + (this.titleFont.lineHeight + 2 << 1), Graphics.TOP | Graphics.RIGHT);
      }

      if (this.scoreStep >= 6) {
         this.scoreText = this.texts[8] + " " + this.hintsUsed + " X " + "50";
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), this.textMarginX, 26 + (this.titleFont.lineHeight + 2) * 3, Graphics.TOP | Graphics.LEFT);
      }

      if (this.scoreStep >= 7) {
         this.scoreText = Integer.toString(this.scoreParts[2]);
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), GameConfig.screenWidth - 4, 26 + (this.titleFont.lineHeight + 2) * 3, Graphics.TOP | Graphics.RIGHT);
      }

      // With any mistake the bonus line is skipped: the step jumps to 10 and scoreStart moves back
      // 1000 ms. update's 500 ms-per-step check then brings the next step after the usual 500 ms
      // rather than waiting out the two skipped slots.
      if (this.scoreStep >= 8) {
         if (this.mistakes > 0) {
            if (this.scoreStep == 8) {
               this.scoreStep = 10;
               this.scoreParts[3] = 0;
               this.scoreStart -= 1000L;
            }
         } else {
            this.scoreText = this.texts[12];
            if (this.scoreStep == 8) {
               graphics.setColor(0x0066FF);
               graphics.fillRect(12, 25 + (this.titleFont.lineHeight + 2 << 2), GameConfig.screenWidth - 13, this.titleFont.lineHeight + 2);
            }

            this.titleFont.drawText(graphics, this.scoreText.toCharArray(), this.textMarginX, 26 + (this.titleFont.lineHeight + 2 << 2), Graphics.TOP | Graphics.LEFT);
         }
      }

      if (this.scoreStep >= 9 && this.mistakes == 0) {
         this.scoreText = Integer.toString(this.scoreParts[3]);
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), GameConfig.screenWidth - 4, 26 + (this.titleFont.lineHeight + 2 << 2), Graphics.TOP | Graphics.RIGHT);
      }

      if (this.scoreStep >= 10) {
         int line;
         // The candidates line is shown only if candidates were on; otherwise it is skipped the
         // same way as the bonus line.
         if (!this.showCandidates) {
            if (this.scoreStep == 10) {
               this.scoreStep = 11;
               this.scoreParts[4] = 0;
               this.scoreStart -= 1000L;
            }
         } else {
            // The candidates line moves up one row when the bonus line is absent.
            line = this.mistakes == 0 ? 5 : 4;
            this.scoreText = this.texts[13];
            if (this.scoreStep == 10) {
               graphics.setColor(0x0066FF);
               graphics.fillRect(12, 25 + (this.titleFont.lineHeight + 2) * line, GameConfig.screenWidth - 13, this.titleFont.lineHeight + 2);
            }

            this.titleFont.drawText(graphics, this.scoreText.toCharArray(), this.textMarginX, 26 + (this.titleFont.lineHeight + 2) * line, Graphics.TOP | Graphics.LEFT);
         }
      }

      int value;
      if (this.scoreStep >= 11 && this.showCandidates) {
         value = this.mistakes == 0 ? 5 : 4;
         this.scoreText = "-" + Integer.toString(Math.abs(this.scoreParts[4]));
         this.titleFont.drawText(graphics, this.scoreText.toCharArray(), GameConfig.screenWidth - 4, 26 + (this.titleFont.lineHeight + 2) * value, Graphics.TOP | Graphics.RIGHT);
      }

      if (this.scoreStep > 11) {
         // Worked case: base 2000, 300 s gives -150, 2 mistakes -20, 1 hint -50, no bonus, so
         // 1780. With candidates on, scoreParts[4] is half of that, 890, leaving 890. A negative
         // total is shown as 0.
         value = 1000 * (this.midlet.puzzleData[this.levelIndex][0] + 1) - (this.scoreParts[0] >> 1) + this.scoreParts[1] + this.scoreParts[2] + this.scoreParts[3] - Math.abs(this.scoreParts[4]);
         if (value < 0) {
            value = 0;
         }

         this.scoreText = Integer.toString(value);
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         this.titleFont.drawText(graphics, this.texts[14] + " " + this.scoreText, GameConfig.screenWidth - 2, GameConfig.screenHeight - this.titleFont.lineHeight - 2, Graphics.TOP | Graphics.RIGHT);
         // The clip shows only the left half of iconImage.
         graphics.setClip(6, GameConfig.screenHeight - this.titleFont.lineHeight - 2, this.iconImage.getWidth() >> 1, this.iconImage.getHeight());
         graphics.drawImage(this.iconImage, 6, GameConfig.screenHeight - this.titleFont.lineHeight - 2, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Resolves a red conflict at the cursor once commitTicks runs out. A clashing hint stays and
    * its clashing peers are cleared. Otherwise the previous digit returns, or the cell is emptied.
    * The peers marked red get their saved state back. processInput also calls this with
    * commitTicks set to 0, so the decrement resolves it at once before the cursor moves.
    */
   public final void commitPendingValue() {
      --this.commitTicks;
      if (this.commitTicks <= 0) {
         if (this.pendingSave) {
            // Hint case: the revealed value stays as a normal entry.
            this.cells[this.cursorRow][this.cursorCol][1] = 2;
         } else if (this.previousDigit > 0) {
            this.cells[this.cursorRow][this.cursorCol][0] = this.previousDigit;
            this.cells[this.cursorRow][this.cursorCol][1] = 2;
         } else {
            this.cells[this.cursorRow][this.cursorCol][0] = 0;
            this.cells[this.cursorRow][this.cursorCol][1] = 0;
         }

         this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1), 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1), this.cursorRow, this.cursorCol, false, (this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0);
         if (this.pendingSave) {
            this.refreshPeerCandidates(this.cursorRow, this.cursorCol);
         }

         boolean restoredEmpty = false;

         int index;
         for(index = 0; index < this.undoCount; index += 3) {
            // The hint proved this peer wrong, so its value goes.
            if (this.pendingSave) {
               this.cells[this.undoStack[index]][this.undoStack[index + 1]][0] = 0;
            }

            // A -1 entry empties the peer: it counts as empty again, and its state is restored as
            // 0.
            if (this.undoStack[index + 2] == -1) {
               ++this.emptyCount;
               this.undoStack[index + 2] = 0;
               restoredEmpty = true;
            }

            this.cells[this.undoStack[index]][this.undoStack[index + 1]][1] = this.undoStack[index + 2];
            this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * this.undoStack[index + 1] + this.undoStack[index + 1] + (this.undoStack[index + 1] / 3 << 1), 13 + this.cellSize * this.undoStack[index] + this.undoStack[index] + (this.undoStack[index] / 3 << 1), this.undoStack[index], this.undoStack[index + 1], false, (this.undoStack[index] / 3 * 3 + this.undoStack[index + 1] / 3) % 2 != 0);
            if (this.pendingSave) {
               // Candidates change wherever a peer was cleared.
               this.refreshPeerCandidates(this.undoStack[index], this.undoStack[index + 1]);
            }
         }

         // Undoes the emptyCount decrement made when the rejected digit went into an empty cell.
         // Note mode never made one: the digit there was only shown, never counted.
         if (!restoredEmpty && !this.noteMode && this.previousDigit == 0) {
            ++this.emptyCount;
         }

         this.pendingSave = false;
      }

   }

   /**
    * Solved message: a panel 60 pixels narrower than the screen and eight lines tall, showing
    * texts[3], texts[4] and the elapsed time as mm:ss.
    */
   public final void paintMessageBox(Graphics graphics) {
      int width = GameConfig.screenWidth - 60;
      int height = 8 * this.titleFont.lineHeight;
      this.paintPanel(graphics, width, height);
      this.titleFont.drawText(graphics, this.texts[3], GameConfig.screenWidth >> 1, (GameConfig.screenHeight - height >> 1) + 5, Graphics.TOP | Graphics.HCENTER);
      this.titleFont.drawText(graphics, this.texts[4], GameConfig.screenWidth >> 1, (GameConfig.screenHeight - height >> 1) + 5 + (this.titleFont.lineHeight << 1), Graphics.TOP | Graphics.HCENTER);
      this.titleFont.drawText(graphics, formatTime(this.elapsedTime, true), GameConfig.screenWidth >> 1, (GameConfig.screenHeight - height >> 1) + 5 + this.titleFont.lineHeight * 3, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }

   /**
    * Fills the whole board area light blue, hiding the grid behind the overlay, then draws a
    * centred box with a two-pixel light top and left edge and a black right and bottom edge.
    */
   public final void paintPanel(Graphics graphics, int width, int height) {
      graphics.setColor(0x84B5FF);
      int boxSpan = 3 * this.cellSize + 5;
      graphics.fillRect(this.boardLeft, 13, boxSpan * 3 - 3, boxSpan * 3 - 3);
      graphics.setColor(0x4F95FF);
      graphics.fillRect(GameConfig.screenWidth - width >> 1, GameConfig.screenHeight - height >> 1, width, height);
      graphics.setColor(0x84B5FF);
      graphics.fillRect((GameConfig.screenWidth - width >> 1) - 2, GameConfig.screenHeight - height >> 1, width + 2, 2);
      graphics.fillRect((GameConfig.screenWidth - width >> 1) - 2, GameConfig.screenHeight - height >> 1, 2, height);
      graphics.setColor(0);
      graphics.fillRect((GameConfig.screenWidth - width >> 1) + width, GameConfig.screenHeight - height >> 1, 2, height);
      graphics.fillRect((GameConfig.screenWidth - width >> 1) - 2, (GameConfig.screenHeight - height >> 1) + height, width + 4, 2);
   }

   /**
    * Pause menu: the panel is as wide as the widest item or the "texts[0] level" title plus 6, and
    * as tall as the item count plus 4 lines. The light bar marks selectedIndex, and items are
    * spaced lineHeight + 2 apart.
    */
   public final void paintMenu(Graphics graphics) {
      int width;
      if ((width = GameMIDlet.measureMaxWidth(this.menuItems, this.titleFont) + 6) < this.titleFont.measureWidth((this.texts[0] + " " + (this.levelIndex + 1)).toCharArray()) + 6) {
         width = this.titleFont.measureWidth((this.texts[0] + " " + (this.levelIndex + 1)).toCharArray()) + 6;
      }

      int height = (this.menuItems.length + 4) * this.titleFont.lineHeight;
      this.paintPanel(graphics, width, height);
      this.titleFont.drawText(graphics, this.texts[0] + " " + (this.levelIndex + 1), GameConfig.screenWidth >> 1, (GameConfig.screenHeight - height >> 1) + 5, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int itemsTop = (GameConfig.screenHeight - height >> 1) + 5 + (this.titleFont.lineHeight << 1);
      graphics.setColor(0);
      graphics.fillRect(GameConfig.screenWidth - width >> 1, (GameConfig.screenHeight - height >> 1) + 6 + this.titleFont.lineHeight, width, 1);
      graphics.setColor(0x84B5FF);
      graphics.fillRect(GameConfig.screenWidth - width >> 1, (GameConfig.screenHeight - height >> 1) + 7 + this.titleFont.lineHeight, width, 1);
      graphics.setColor(0);
      graphics.fillRect(GameConfig.screenWidth - width >> 1, (GameConfig.screenHeight - height >> 1) + 8 + this.titleFont.lineHeight, width, 1);
      graphics.setColor(0xBBD7FF);
      graphics.fillRect((GameConfig.screenWidth - width >> 1) + 1, itemsTop - 1 + (this.titleFont.lineHeight + 2) * this.selectedIndex, width - 2, this.titleFont.lineHeight + 2);

      for(int index = 0; index < this.menuItems.length; ++index) {
         this.titleFont.drawText(graphics, this.menuItems[index], GameConfig.screenWidth >> 1, itemsTop + (this.titleFont.lineHeight + 2) * index, Graphics.TOP | Graphics.HCENTER);
      }

      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }

   /**
    * Formats a time as mm:ss; inMillis divides by 1000 first. Minutes never wrap into hours: 3725
    * s gives "62:05". Zero or negative times give "--:--".
    */
   public static final String formatTime(long time, boolean inMillis) {
      String text;
      if (time > 0L) {
         int totalSeconds;
         if (inMillis) {
            totalSeconds = (int)(time / 1000L);
         } else {
            totalSeconds = (int)time;
         }

         int seconds = totalSeconds % 60;
         int minutes = totalSeconds / 60;
         String secondsText = seconds > 9 ? Integer.toString(seconds) : "0" + Integer.toString(seconds);
         String minutesText = minutes > 9 ? Integer.toString(minutes) : "0" + Integer.toString(minutes);
         text = minutesText + ":" + secondsText;
      } else {
         text = "--:--";
      }

      return text;
   }

   /**
    * Footer: the timer on the right. While no popup or menu is open, it adds the mode label
    * (texts[2] normally, texts[1] in note mode) and an arrow frame; otherwise it shows the two
    * halves of iconImage in the corners.
    */
   public final void paintFooter(Graphics graphics) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.titleFont.drawText(graphics, formatTime(this.elapsedTime, true), GameConfig.screenWidth - 25 - this.titleFont.measureWidth("0000".toCharArray()), GameConfig.screenHeight - this.titleFont.lineHeight - 2, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if (!this.entryActive && this.screenState != 1) {
         if (!this.noteMode) {
            this.titleFont.drawText(graphics, this.texts[2], 6, GameConfig.screenHeight - this.titleFont.lineHeight - 2, Graphics.TOP | Graphics.LEFT);
         } else {
            this.titleFont.drawText(graphics, this.texts[1], 6, GameConfig.screenHeight - this.titleFont.lineHeight - 2, Graphics.TOP | Graphics.LEFT);
         }

         // arrowRects[2] holds a source rectangle (x, y, w, h) inside arrowImage: clipping to w by
         // h and drawing the image offset by -x, -y shows just that frame.
         graphics.setClip(GameConfig.screenWidth - 18, GameConfig.screenHeight - 8 - 2, SudokuGameScreen.arrowRects[2][2], SudokuGameScreen.arrowRects[2][3]);
         graphics.drawImage(this.arrowImage, GameConfig.screenWidth - 18 - SudokuGameScreen.arrowRects[2][0], GameConfig.screenHeight - 8 - 2 - SudokuGameScreen.arrowRects[2][1], Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setClip(6, GameConfig.screenHeight - this.titleFont.lineHeight - 2, this.iconImage.getWidth() >> 1, this.iconImage.getHeight());
         graphics.drawImage(this.iconImage, 6, GameConfig.screenHeight - this.titleFont.lineHeight - 2, Graphics.TOP | Graphics.LEFT);
         // The right corner shows the right half of iconImage: the image is drawn a full width
         // left of the clip, so only its second half falls inside it.
         graphics.setClip(GameConfig.screenWidth - 5 - (this.iconImage.getWidth() >> 1), GameConfig.screenHeight - this.titleFont.lineHeight - 2, this.iconImage.getWidth() >> 1, this.iconImage.getHeight());
         graphics.drawImage(this.iconImage, GameConfig.screenWidth - 5 - this.iconImage.getWidth(), GameConfig.screenHeight - this.titleFont.lineHeight - 2, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }

   /**
    * Draws straight on the screen, not into boardImage, so the popup, notes overlay and frame
    * vanish on the next frame once they stop being drawn. The frame is red on a given cell, green
    * in note mode and blue otherwise.
    */
   public final void paintCursor(Graphics graphics) {
      if (this.entryActive) {
         this.paintCell(graphics, this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1), 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1), this.cursorRow, this.cursorCol, true, (this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0);
      } else if (this.hideCursor) {
         this.paintNotes(graphics, this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1), 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1), this.cursorRow, this.cursorCol);
      }

      if (!this.hideCursor) {
         if (this.cells[this.cursorRow][this.cursorCol][1] == 1) {
            graphics.setColor(0xFF0000);
         } else if (this.noteMode) {
            graphics.setColor(0x00FF00);
         } else {
            graphics.setColor(0x0000FF);
         }

         // The frame starts one pixel outside the cell; the two nested rectangles make it two
         // pixels thick.
         int left = this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1) - 1;
         int top = 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1) - 1;
         graphics.drawRect(left, top, this.cellSize + 1, this.cellSize + 1);
         graphics.drawRect(left + 1, top + 1, this.cellSize - 1, this.cellSize - 1);
      }

   }

   /**
    * Large notes overlay for the cursor cell: up to six digits in a 3 by 2 grid centred on the
    * cell, drawn only for an empty cell with notes. Its background follows the cursor box's
    * parity, and its border follows note mode.
    */
   public final void paintNotes(Graphics graphics, int x, int y, int row, int col) {
      char[] digits = String.valueOf(this.cells[row][col][3]).toCharArray();
      int boxX = x + (this.cellSize - (this.smallFont.measureWidth("O".toCharArray()) + 1) * 3 >> 1);
      int boxY = y - (this.cellSize - (this.smallFont.lineHeight + 1 << 1) >> 1);
      if (this.cells[row][col][3] > 0 && this.cells[row][col][1] == 0) {
         if ((this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0) {
            graphics.setColor(0xDFBF9F);
         } else {
            graphics.setColor(0xFFDD95);
         }

         graphics.fillRect(boxX, boxY, (this.smallFont.measureWidth("O".toCharArray()) + 1) * 3, this.smallFont.lineHeight + 1 << 1);
         if (this.noteMode) {
            graphics.setColor(0x00FF00);
         } else {
            graphics.setColor(0x0000FF);
         }

         graphics.drawRect(boxX - 1, boxY - 1, (this.smallFont.measureWidth("O".toCharArray()) + 1) * 3 + 1, (this.smallFont.lineHeight + 1 << 1) + 1);

         for(int index = 0; index < digits.length; ++index) {
            this.smallFont.drawText(graphics, String.valueOf(digits[index]), boxX + 1 + (this.smallFont.measureWidth("O".toCharArray()) + 1) * (index % 3), boxY + 1 + (this.smallFont.lineHeight + 1) * (index / 3), Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   /**
    * Clears the screen image to black, draws the midlet's border and fills the nine box
    * backgrounds. Each box span of 3 * cellSize + 5 covers three cells, their one-pixel gaps and
    * the two-pixel box gap.
    */
   public final void paintBoard(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.midlet.drawBorder(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true, false);
      int boxSpan = 3 * this.cellSize + 5;

      for(int box = 0; box < 9; ++box) {
         graphics.setColor(0x13455A);
         graphics.fillRect(this.boardLeft + box % 3 * boxSpan, 13 + box / 3 * boxSpan, boxSpan - 3, boxSpan - 3);
      }

   }

   /**
    * With entry false, paints one cell: its fill by state (1 given, 3 conflict, 4 hint, 0 and 2
    * plain), its value if the state is above 0, or else up to four notes. With entry true, paints
    * the entry popup near the cell instead. The entry popup is drawn straight on the screen each
    * frame by paintCursor.
    */
   public final void paintCell(Graphics graphics, int x, int y, int row, int col, boolean entry, boolean shaded) {
      if (!entry) {
         if (this.cells[row][col][1] == 0) {
            if (!shaded) {
               graphics.setColor(0xFFE7CE);
            } else {
               graphics.setColor(0xFFE7CE);
            }
         }

         if (this.cells[row][col][1] == 2) {
            if (!shaded) {
               graphics.setColor(0xFFE7CE);
            } else {
               graphics.setColor(0xFFE7CE);
            }
         } else if (this.cells[row][col][1] == 1) {
            graphics.setColor(0xC69D4F);
         } else if (this.cells[row][col][1] == 3) {
            graphics.setColor(0xFF0000);
         } else if (this.cells[row][col][1] == 4) {
            graphics.setColor(0x7D7DED);
         }

         graphics.fillRect(x, y, this.cellSize, this.cellSize);
         if (this.cells[row][col][1] > 0) {
            this.titleFont.drawText(graphics, String.valueOf(this.cells[row][col][0]), x + (this.cellSize >> 1), y + (this.cellSize >> 1), Graphics.HCENTER | Graphics.VCENTER);
         } else if (this.cells[row][col][3] > 0) {
            char[] digits = String.valueOf(this.cells[row][col][3]).toCharArray();
            // Notes are drawn unless this is the cursor cell while hideCursor is set, in which
            // case paintCursor's larger overlay shows them.
            if (this.cursorCol != col || this.cursorRow != row || !this.hideCursor && this.cursorCol == col && this.cursorRow == row) {
               // The clip and the index limit keep a 2 by 2 grid, so only the first four notes fit
               // in a cell.
               graphics.setClip(x + 1, y, this.smallFont.measureWidth("O".toCharArray()) + 1 << 1, this.smallFont.lineHeight + 1 << 1);

               for(int index = 0; index < digits.length; ++index) {
                  if (index < 4) {
                     this.smallFont.drawText(graphics, String.valueOf(digits[index]), x + 1 + (this.smallFont.measureWidth("O".toCharArray()) + 1) * (index % 2), y + (this.smallFont.lineHeight + 1) * (index / 2), Graphics.TOP | Graphics.LEFT);
                  }
               }

               graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
         }
      } else {
         char[] digits = this.entryText.toCharArray();
         // One slot per digit plus two: slot 0 is the blank before the digits and the last slot
         // holds "C".
         int width = (this.entryText.toCharArray().length + 2) * (this.smallFont.measureWidth("O".toCharArray()) + 3);

         int boxX;
         // The popup is centred under the cell, then pushed right if it starts left of half a
         // cell, and left if it would run past the right edge.
         if ((boxX = x + (this.cellSize - width >> 1)) < this.cellSize >> 1) {
            boxX = this.cellSize;
         }

         if (boxX + width + (this.cellSize >> 1) >= GameConfig.screenWidth) {
            boxX = GameConfig.screenWidth - width - 5 - (this.cellSize >> 1);
         }

         int boxY;
         // The popup goes four pixels below the cell, or above it if that would cross the bottom
         // of the screen.
         if ((boxY = y + 4 + this.cellSize) + this.smallFont.lineHeight + 3 > GameConfig.screenHeight) {
            boxY = y - 2 - (this.smallFont.lineHeight + 3);
         }

         graphics.setColor(0xFF9900);
         graphics.fillRect(boxX - 1, boxY, width + 1, this.smallFont.lineHeight + 2);
         graphics.setColor(0);
         graphics.drawRect(boxX - 2, boxY - 1, width + 1, this.smallFont.lineHeight + 3);
         graphics.setColor(0xC6C433);
         // Slot noteCursor + 1 is highlighted, so -1 lights the blank first slot.
         graphics.fillRect(boxX - 1 + (this.smallFont.measureWidth("O".toCharArray()) + 3) * (this.noteCursor + 1), boxY, this.smallFont.measureWidth("O".toCharArray()) + 3, this.smallFont.lineHeight + 2);
         if (this.noteMode) {
            graphics.setColor(0x00FF00);
         } else {
            graphics.setColor(0x0000FF);
         }

         graphics.drawRect(boxX - 2 + (this.smallFont.measureWidth("O".toCharArray()) + 3) * (this.noteCursor + 1), boxY - 1, this.smallFont.measureWidth("O".toCharArray()) + 4, this.smallFont.lineHeight + 3);
         // An arrow is greyed at the end of the slot range it points to, -1 for the left one and
         // entryText.length() for the right one, though the cursor wraps past both.
         if (this.noteCursor == -1) {
            graphics.setColor(0xC0C0C0);
         } else {
            graphics.setColor(0);
         }

         fillTriangle(graphics, boxX - 4, boxY - 2, boxX - 4, boxY - 3 + (this.smallFont.lineHeight + 6), boxX - 4 - (this.smallFont.lineHeight + 6 >> 1), boxY - 2 + (this.smallFont.lineHeight + 6 >> 1));
         if (this.noteCursor == digits.length) {
            graphics.setColor(0xC0C0C0);
         } else {
            graphics.setColor(0);
         }

         fillTriangle(graphics, boxX + width + 2, boxY, boxX + width + 2, boxY - 4 + (this.smallFont.lineHeight + 6), boxX + width + 2 + (this.smallFont.lineHeight + 6 >> 1), boxY - 2 + (this.smallFont.lineHeight + 6 >> 1));

         for(int index = 0; index < digits.length; ++index) {
            this.smallFont.drawText(graphics, String.valueOf(digits[index]), boxX + (this.smallFont.measureWidth("O".toCharArray()) + 3) * (index + 1), boxY + 1, Graphics.TOP | Graphics.LEFT);
         }

         this.smallFont.drawText(graphics, "C", boxX + (this.smallFont.measureWidth("O".toCharArray()) + 3) * (digits.length + 1), boxY + 1, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Fills a triangle with vertical lines: the corners are sorted by x, then each column is
    * spanned between the edge to the middle corner and the long edge from the first corner to the
    * last. Only the first three array slots are used.
    */
   public static final void fillTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3) {
      int[] xs = new int[4];
      int[] ys = new int[4];
      xs[0] = x1;
      xs[1] = x2;
      xs[2] = x3;
      ys[0] = y1;
      ys[1] = y2;
      ys[2] = y3;
      // sort the corners by x
      int swapX;
      int swapY;
      if (xs[0] > xs[1]) {
         swapX = xs[0];
         swapY = ys[0];
         xs[0] = xs[1];
         ys[0] = ys[1];
         xs[1] = swapX;
         ys[1] = swapY;
      }

      if (xs[1] > xs[2]) {
         swapX = xs[1];
         swapY = ys[1];
         xs[1] = xs[2];
         ys[1] = ys[2];
         xs[2] = swapX;
         ys[2] = swapY;
      }

      if (xs[0] > xs[1]) {
         swapX = xs[0];
         swapY = ys[0];
         xs[0] = xs[1];
         ys[0] = ys[1];
         xs[1] = swapX;
         ys[1] = swapY;
      }

      // Slopes use twice the height plus one and are halved after dividing, adding a half-pixel
      // bias to the interpolated y.
      int dy01 = (ys[1] - ys[0] << 1) + 1;
      int dx01 = xs[1] - xs[0];
      int dy02 = (ys[2] - ys[0] << 1) + 1;
      int dx02 = xs[2] - xs[0];
      int dy12 = (ys[2] - ys[1] << 1) + 1;
      int dx12 = xs[2] - xs[1];
      int step;
      int lineX;
      // A zero-width edge would divide by zero, so its half is skipped. The popup arrows have a
      // vertical side, so one loop draws each: for the left arrow the two right corners share x
      // and dx12 is 0; for the right arrow dx01 is 0.
      if (dx01 != 0 && dx02 != 0) {
         for(step = 0; step < dx01; ++step) {
            lineX = step + xs[0];
            graphics.drawLine(lineX, dy01 * step / dx01 / 2 + ys[0], lineX, dy02 * step / dx02 / 2 + ys[0]);
         }
      }

      if (dx12 != 0 && dx02 != 0) {
         for(step = 0; step <= dx12; ++step) {
            lineX = step + xs[1];
            // Adding dx01 measures the long edge from the first corner rather than the middle one.
            graphics.drawLine(lineX, dy12 * step / dx12 / 2 + ys[1], lineX, dy02 * (step + dx01) / dx02 / 2 + ys[0]);
         }
      }

   }

   /**
    * Paints all 81 cells and the black lines in the one-pixel gap to the right of columns 2, 5 and
    * 8 and below rows 2, 5 and 8. The flag toggles give box 0 false, box 1 true and box 3 true,
    * the same box-index parity other callers compute as (row / 3 * 3 + col / 3) % 2 != 0.
    */
   public final void paintGridLines(Graphics graphics) {
      boolean shaded = true;

      for(int row = 0; row < 9; ++row) {
         if (row % 3 != 0) {
            shaded = !shaded;
         }

         for(int col = 0; col < 9; ++col) {
            int x = this.boardLeft + this.cellSize * col + col + (col / 3 << 1);
            int y = 13 + this.cellSize * row + row + (row / 3 << 1);
            if (col % 3 == 0) {
               shaded = !shaded;
            }

            this.paintCell(graphics, x, y, row, col, false, shaded);
            if (col % 3 == 2) {
               graphics.setColor(0);
               graphics.fillRect(x + this.cellSize, y, 1, this.cellSize + 1);
            }

            if (row % 3 == 2) {
               graphics.setColor(0);
               graphics.fillRect(x, y + this.cellSize, this.cellSize + 1, 1);
            }
         }
      }

   }

   /**
    * Reads the 81 bytes of "<levelIndex>.dat" in row-major order into solution. A negative byte
    * marks a given: its low seven bits are the digit, and the cell becomes state 1. The emptyCount
    * decrements assume the count started at 81. Cells that are not givens are left untouched, and
    * any read failure is ignored silently.
    */
   public final void loadPuzzle(int levelIndex) {
      try {
         this.levelIndex = levelIndex;
         byte[] data = ResourceManager.getInstance().getBytes(levelIndex + ".dat");
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(bytes);

         for(int row = 0; row < this.solution.length; ++row) {
            for(int col = 0; col < this.solution.length; ++col) {
               this.solution[row][col] = in.readByte();
               // a negative byte marks a given digit
               if (this.solution[row][col] < 0) {
                  this.solution[row][col] &= 127;
                  this.cells[row][col][0] = this.solution[row][col];
                  this.cells[row][col][1] = 1;
                  --this.emptyCount;
               } else if (this.midlet.solveCheat) {
                  this.cells[row][col][0] = this.solution[row][col];
                  this.cells[row][col][1] = 2;
                  --this.emptyCount;
               }
            }
         }

         // The solve flag leaves cells (5,5) and (6,6) open so the puzzle still needs two entries
         // to finish.
         if (this.midlet.solveCheat) {
            this.cells[5][5][0] = 0;
            this.cells[5][5][1] = 0;
            ++this.emptyCount;
            this.cells[6][6][0] = 0;
            this.cells[6][6][1] = 0;
            ++this.emptyCount;
         }

         System.gc();
      } catch (Exception e) {
      }

      if (this.showCandidates || this.midlet.notesCheat) {
         this.refreshAllCandidates();
      }

   }

   /**
    * Hint: copies the solution digit into the cursor cell in the flash state, then checks it
    * against its peers. If entries clash with it, the mistake is counted and, through pendingSave,
    * commitPendingValue clears those entries after lockDelay. Otherwise the digit is removed from
    * peer notes at once.
    */
   public final void revealCell() {
      this.cells[this.cursorRow][this.cursorCol][0] = this.solution[this.cursorRow][this.cursorCol];
      if (this.cells[this.cursorRow][this.cursorCol][1] == 0) {
         // Only an empty cell lowers the count; overwriting a wrong entry does not.
         --this.emptyCount;
      }

      this.cells[this.cursorRow][this.cursorCol][1] = 4;
      this.lastCol = this.cursorCol;
      this.lastRow = this.cursorRow;
      // 36 steps, about 720 ms, before tickFlash returns the cell to a normal entry.
      this.flashTicks = this.lockDelay << 1;
      if (this.showCandidates) {
         this.refreshPeerCandidates(this.cursorRow, this.cursorCol);
      }

      this.undoCount = 0;
      if (this.cells[this.cursorRow][this.cursorCol][0] > 0) {
         this.applyDigit(this.cells[this.cursorRow][this.cursorCol][0], true);
      }

      if (this.cells[this.cursorRow][this.cursorCol][1] == 3) {
         this.commitTicks = this.lockDelay;
         ++this.mistakes;
         this.pendingSave = true;
      } else {
         this.redrawPeers(this.cursorRow, this.cursorCol);
      }

   }

   /**
    * Marks every peer holding the digit and turns the cursor cell red on any clash. The
    * non-short-circuit | makes all three checks run, so row, column and box clashes are all
    * recorded in undoStack.
    */
   public final void applyDigit(int digit, boolean fromHint) {
      this.undoCount = 0;
      if (this.conflictInRow(this.cursorRow, this.cursorCol, digit, true, fromHint) | this.conflictInColumn(this.cursorRow, this.cursorCol, digit, true, fromHint) | this.conflictInBox(this.cursorRow, this.cursorCol, digit, true, fromHint)) {
         this.cells[this.cursorRow][this.cursorCol][1] = 3;
      }

   }

   /**
    * Drains the key queue and dispatches each key by screenState. In play, codes 0 to 6 are
    * actions (0 note mode, 1 menu, 2 select, 3 and 4 left and right, 5 and 6 up and down), and '1'
    * to '9' type digits.
    */
   public final void processInput() {
      while(keys.ready) {
         char key = keys.popChar();
         // Only keys of kind 0 are acted on; others are popped and dropped.
         if (keys.currentKind == 0) {
            switch (this.screenState) {
               case 0:
                  if (this.arrowsSwapped) {
                     if (key == '2') {
                        key = 5;
                     } else if (key == '8') {
                        key = 6;
                     } else if (key == '4') {
                        key = 3;
                     } else if (key == '6') {
                        key = 4;
                     } else if (key == '5') {
                        key = 2;
                     }
                  }

                  // Before any action, a pending red digit is resolved and a flashing hint becomes
                  // a normal entry. The cursor cell is also repainted into the board image before
                  // the cursor leaves it.
                  if (key == 2 || key == 3 || key == 4 || key == 5 || key == 1 || key == 0 || key == 6) {
                     if (this.commitTicks > 0) {
                        this.commitTicks = 0;
                        this.commitPendingValue();
                     }

                     if (this.cells[this.cursorRow][this.cursorCol][1] == 4) {
                        this.cells[this.cursorRow][this.cursorCol][1] = 2;
                        this.flashTicks = 0;
                     }

                     this.lastInputTime = System.currentTimeMillis();
                     this.hideCursor = false;
                     this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1), 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1), this.cursorRow, this.cursorCol, false, (this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0);
                  }

                  // While the popup is open, the note-mode key acts as select.
                  if (this.entryActive && key == 0) {
                     key = 2;
                  }
                  switch (key) {
                     case 0:
                        this.noteMode = !this.noteMode;
                        break;
                     case 1:
                        if (this.entryActive) {
                           this.entryActive = false;
                        } else {
                           String soundLabel = this.soundOn ? this.texts[15] + " " + this.texts[16] : this.texts[15] + " " + this.texts[17];
                           if (this.cells[this.cursorRow][this.cursorCol][1] != 1) {
                              this.menuItems = new String[]{this.texts[5], this.texts[6], this.texts[7], this.texts[8], soundLabel, this.texts[9]};
                           } else {
                              this.menuItems = new String[]{this.texts[5], this.texts[6], soundLabel, this.texts[9]};
                           }

                           this.selectedIndex = 0;
                           this.pausedElapsed = this.elapsedTime;
                           this.screenState = 1;
                        }
                        break;
                     case 2:
                        // Opening the popup: the old value is kept for a possible undo. Given
                        // cells never open it, and in note mode neither do cells holding a placed
                        // digit. The popup offers the cell's candidates when those are shown
                        // (nothing if none fit), or else all nine digits.
                        if (!this.entryActive) {
                           if (this.cells[this.cursorRow][this.cursorCol][1] > 0) {
                              this.previousDigit = this.cells[this.cursorRow][this.cursorCol][0];
                           } else {
                              this.previousDigit = 0;
                           }

                           if (this.cells[this.cursorRow][this.cursorCol][1] != 1 && (this.noteMode && this.cells[this.cursorRow][this.cursorCol][1] != 2 || !this.noteMode)) {
                              this.entryActive = true;
                              if (this.showCandidates) {
                                 this.entryText = String.valueOf(this.cells[this.cursorRow][this.cursorCol][2]);
                                 if (this.cells[this.cursorRow][this.cursorCol][2] == 0) {
                                    this.entryText = "";
                                 }
                              } else {
                                 this.entryText = "123456789";
                              }

                              // Notes already present are removed from the offer: candidates
                              // "2579" with notes 57 leaves "29".
                              if (this.noteMode) {
                                 // offer only digits that are not yet noted
                                 char[] noted = String.valueOf(this.cells[this.cursorRow][this.cursorCol][3]).toCharArray();

                                 for(int index = 0; index < noted.length; ++index) {
                                    this.entryText = this.entryText.replace(noted[index], ' ');
                                 }

                                 char[] remaining = this.entryText.toCharArray();
                                 this.entryText = "";

                                 for(int index = 0; index < remaining.length; ++index) {
                                    if (remaining[index] != ' ') {
                                       this.entryText = this.entryText + remaining[index];
                                    }
                                 }
                              }
                           }
                           break;
                        }

                        // The "C" slot erases the cell and closes the popup.
                        if (this.noteCursor >= this.entryText.length()) {
                           this.eraseCell();
                           this.noteCursor = -1;
                           this.entryActive = false;
                           break;
                        }

                        // The blank slot closes the popup without a change.
                        if (this.noteCursor == -1) {
                           this.noteCursor = -1;
                           this.entryActive = false;
                           break;
                        }

                        if (this.noteMode) {
                           // A note is added only while five or fewer are present, capping notes
                           // at six, the most the 3 by 2 overlay shows.
                           if (String.valueOf(this.cells[this.cursorRow][this.cursorCol][3]).length() <= 5) {
                              this.commitNoteDigit();
                           }
                        } else {
                           this.commitEntry();
                           // The completion check runs before the conflict check, so a full board
                           // is validated as soon as the last digit goes in.
                           if (this.boardFull) {
                              this.checkCompletion();
                           }

                           this.undoCount = 0;
                           if (this.cells[this.cursorRow][this.cursorCol][0] > 0) {
                              this.applyDigit(this.cells[this.cursorRow][this.cursorCol][0], false);
                              if (this.cells[this.cursorRow][this.cursorCol][1] == 3) {
                                 // A clashing digit stays red for lockDelay steps and counts as a
                                 // mistake; commitPendingValue then restores previousDigit or
                                 // empties the cell.
                                 this.commitTicks = this.lockDelay;
                                 ++this.mistakes;
                              } else {
                                 this.redrawPeers(this.cursorRow, this.cursorCol);
                              }
                           }
                        }

                        this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1), 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1), this.cursorRow, this.cursorCol, false, (this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0);
                        break;
                     case 3:
                        if (this.entryActive) {
                           --this.noteCursor;
                           if (this.noteCursor < -1) {
                              this.noteCursor = this.entryText.length();
                           }
                        } else {
                           // Left and right move the popup selection while it is open, or else the
                           // cursor column; both wrap.
                           --this.cursorCol;
                           if (this.cursorCol < 0) {
                              this.cursorCol = this.cells.length - 1;
                           }
                        }
                        break;
                     case 4:
                        if (this.entryActive) {
                           ++this.noteCursor;
                           if (this.noteCursor >= this.entryText.length() + 1) {
                              this.noteCursor = -1;
                           }
                        } else {
                           ++this.cursorCol;
                           if (this.cursorCol >= this.cells.length) {
                              this.cursorCol = 0;
                           }
                        }
                        break;
                     case 5:
                        if (this.entryActive) {
                           // Up and down close any open popup without committing, then move the
                           // cursor row with wrap-around.
                           this.entryActive = false;
                        }

                        --this.cursorRow;
                        if (this.cursorRow < 0) {
                           this.cursorRow = this.cells.length - 1;
                        }
                        break;
                     case 6:
                        if (this.entryActive) {
                           this.entryActive = false;
                        }

                        ++this.cursorRow;
                        if (this.cursorRow >= this.cells.length) {
                           this.cursorRow = 0;
                        }
                        break;
                     case 9:
                        this.eraseCell();
                        break;
                     case '0':
                        this.eraseCell();
                        break;
                     default:
                        // Direct digit typing, disabled when the number keys serve as arrows and
                        // ignored on given cells.
                        if (!this.arrowsSwapped && this.cells[this.cursorRow][this.cursorCol][1] != 1 && key >= '1' && key <= '9') {
                           this.lastInputTime = System.currentTimeMillis();
                           if (this.commitTicks > 0) {
                              this.commitTicks = 0;
                              this.commitPendingValue();
                           }

                           if (!this.noteMode) {
                              if (this.cells[this.cursorRow][this.cursorCol][1] > 0) {
                                 this.previousDigit = this.cells[this.cursorRow][this.cursorCol][0];
                              } else {
                                 this.previousDigit = 0;
                              }

                              // Only an empty cell lowers the count; replacing a digit does not.
                              if (this.cells[this.cursorRow][this.cursorCol][0] == 0) {
                                 --this.emptyCount;
                              }

                              this.cells[this.cursorRow][this.cursorCol][0] = Character.digit(key, 10);
                              this.cells[this.cursorRow][this.cursorCol][1] = 2;
                              this.noteCursor = -1;
                              if (this.showCandidates) {
                                 this.refreshPeerCandidates(this.cursorRow, this.cursorCol);
                              }

                              if (this.emptyCount == 0) {
                                 this.boardFull = true;
                              }

                              this.undoCount = 0;
                              if (this.cells[this.cursorRow][this.cursorCol][0] > 0) {
                                 this.applyDigit(this.cells[this.cursorRow][this.cursorCol][0], false);
                              }

                              if (this.cells[this.cursorRow][this.cursorCol][1] == 3) {
                                 this.commitTicks = this.lockDelay;
                                 ++this.mistakes;
                              } else {
                                 this.redrawPeers(this.cursorRow, this.cursorCol);
                              }

                              if (this.boardFull) {
                                 this.checkCompletion();
                              }
                           } else {
                              // Note mode: placed digits cannot take notes, and at most six notes
                              // are kept.
                              String notes;
                              this.previousDigit = 0;
                              if (this.cells[this.cursorRow][this.cursorCol][1] != 2 && (notes = String.valueOf(this.cells[this.cursorRow][this.cursorCol][3])).length() <= 5) {
                                 this.undoCount = 0;
                                 // Conflict checks on notes happen only while candidates are
                                 // shown.
                                 if (this.showCandidates) {
                                    this.applyDigit(Character.digit(key, 10), false);
                                 }

                                 // A clashing note shows as a red digit for lockDelay steps and is
                                 // then cleared by commitPendingValue, since previousDigit is 0.
                                 // Unlike a placed digit, it is not counted as a mistake.
                                 if (this.cells[this.cursorRow][this.cursorCol][1] == 3) {
                                    this.cells[this.cursorRow][this.cursorCol][0] = Character.digit(key, 10);
                                    this.commitTicks = this.lockDelay;
                                 } else if (!this.containsDigit(notes, key)) {
                                    this.appendNoteDigit(key);
                                 }
                              }
                           }

                           this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1), 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1), this.cursorRow, this.cursorCol, false, (this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0);
                        }
                        break;
                  }
                  break;
               case 1:
                  switch (key) {
                     // Menu: 0, 2 and '5' choose, 1 resumes, and the arrow codes or '8' and '2'
                     // move the selection with wrap-around.
                     case 0:
                     case 2:
                     case '5':
                        // Entries are told apart by comparing their text with texts, so if two
                        // texts were equal, the first matching branch would win.
                        if (this.menuItems[this.selectedIndex].equals(this.texts[5])) {
                           this.startTime = System.currentTimeMillis();
                           this.screenState = 0;
                        } else if (this.menuItems[this.selectedIndex].equals(this.texts[6])) {
                           this.resetBoard(false);
                           this.startTime = System.currentTimeMillis();
                           this.screenState = 0;
                        } else if (this.menuItems[this.selectedIndex].equals(this.texts[7])) {
                           // States above 1 (entry, conflict, hint) hold a counted value. Given
                           // cells never reach this branch, as their menu has no clear entry.
                           if (this.cells[this.cursorRow][this.cursorCol][1] > 1) {
                              ++this.emptyCount;
                           }

                           this.cells[this.cursorRow][this.cursorCol][0] = 0;
                           this.cells[this.cursorRow][this.cursorCol][1] = 0;
                           this.cells[this.cursorRow][this.cursorCol][3] = 0;
                           this.startTime = System.currentTimeMillis();
                           this.screenState = 0;
                           this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1), 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1), this.cursorRow, this.cursorCol, false, (this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0);
                        } else if (this.menuItems[this.selectedIndex].equals(this.texts[8])) {
                           this.startTime = System.currentTimeMillis();
                           this.screenState = 0;
                           this.revealCell();
                           ++this.hintsUsed;
                           if (this.emptyCount == 0) {
                              this.boardFull = true;
                           }

                           if (this.boardFull) {
                              this.checkCompletion();
                           }
                        } else if (!this.menuItems[this.selectedIndex].equals(this.texts[15] + " " + this.texts[16]) && !this.menuItems[this.selectedIndex].equals(this.texts[15] + " " + this.texts[17])) {
                           // Save and exit: the music stops and the game is written. After
                           // midlet.resetPuzzlesInProgress, this level's flag is set to 2 only if
                           // the save worked. Progress is stored and control passes to midlet
                           // state 1.
                           if (this.menuItems[this.selectedIndex].equals(this.texts[9])) {
                              SoundPlayer.getInstance().stopAll();
                              boolean saved = this.saveGame();
                              this.midlet.resetPuzzlesInProgress();
                              if (saved) {
                                 this.midlet.puzzleData[this.levelIndex][1] = 2;
                              }
                              this.midlet.saveProgress();
                              this.running = false;
                              this.midlet.state = 1;
                           }
                        } else {
                           this.soundOn = !this.soundOn;
                           if (this.soundOn) {
                              this.menuItems[this.selectedIndex] = this.texts[15] + " " + this.texts[16];
                           } else {
                              this.menuItems[this.selectedIndex] = this.texts[15] + " " + this.texts[17];
                           }

                           if (this.soundOn) {
                              SoundPlayer.getInstance().play(this.soundIds[0]);
                           } else {
                              SoundPlayer.getInstance().stopAll();
                           }

                           this.midlet.saveMusicOption(this.soundOn);
                        }
                        break;
                     case 1:
                        this.startTime = System.currentTimeMillis();
                        this.screenState = 0;
                        break;
                     case 6:
                     case '8':
                        ++this.selectedIndex;
                        if (this.selectedIndex >= this.menuItems.length) {
                           this.selectedIndex = 0;
                        }
                        break;
                     case 5:
                     case '2':
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                           this.selectedIndex = this.menuItems.length - 1;
                        }
                  }
                  break;
               // Any key on the solved message opens the score screen at once, with the same setup
               // update does after 3 s.
               case 2:
                  this.screenState = 3;
                  if (this.soundOn) {
                     SoundPlayer.getInstance().play(this.soundIds[1]);
                  }

                  this.scoreStep = 0;
                  this.scoreStart = System.currentTimeMillis();
                  this.scoreTime = this.elapsedTime / 1000L;
                  this.scoreParts = new int[5];
                  break;
               // On the score screen, a key first jumps to the end, filling every score part at
               // once. The next select key records the result and leaves.
               case 3:
                  if (this.scoreStep < 12) {
                     // skip the score animation
                     SoundPlayer.getInstance().stopAll();
                     this.scoreTime = 0L;
                     this.scoreParts[0] = (int)(this.elapsedTime / 1000L);
                     this.scoreParts[1] = -(this.mistakes * 10);
                     this.scoreParts[2] = -(this.hintsUsed * 50);
                     if (this.mistakes == 0) {
                        this.scoreParts[3] = 100;
                     } else {
                        this.scoreParts[3] = 0;
                     }

                     if (this.showCandidates) {
                        this.scoreParts[4] = (1000 * (this.midlet.puzzleData[this.levelIndex][0] + 1) - (this.scoreParts[0] >> 1) + this.scoreParts[1] + this.scoreParts[2] + this.scoreParts[3]) / 2;
                     } else {
                        this.scoreParts[4] = 0;
                     }

                     this.scoreStep = 12;
                  } else {
                     if (key != 2 && key != '5' && key != 0) {
                        break;
                     }

                     this.midlet.resetPuzzlesInProgress();
                     // Flag 1 marks the level as completed.
                     this.midlet.puzzleData[this.levelIndex][1] = 1;
                     int score;
                     if ((score = 1000 * (this.midlet.puzzleData[this.levelIndex][0] + 1) - (this.scoreParts[0] >> 1) + this.scoreParts[1] + this.scoreParts[2] + this.scoreParts[3] - Math.abs(this.scoreParts[4])) < 0) {
                        score = 0;
                     }

                     // A higher score replaces the stored time and score. With a stored score of
                     // 0, a shorter time or an empty record is also written, so zero-score
                     // finishes still keep their best time.
                     if (this.midlet.puzzleData[this.levelIndex][3] < score) {
                        this.midlet.puzzleData[this.levelIndex][2] = (int)(this.elapsedTime / 1000L);
                        this.midlet.puzzleData[this.levelIndex][3] = score;
                     } else if (this.midlet.puzzleData[this.levelIndex][3] == 0 && (this.midlet.puzzleData[this.levelIndex][2] == 0 || this.midlet.puzzleData[this.levelIndex][2] > (int)(this.elapsedTime / 1000L))) {
                        this.midlet.puzzleData[this.levelIndex][2] = (int)(this.elapsedTime / 1000L);
                        this.midlet.puzzleData[this.levelIndex][3] = score;
                     }

                     this.midlet.saveProgress();

                     try {
                        // The finished puzzle's saved game is deleted.
                        GameMIDlet.clearRecords("sudoku");
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     this.running = false;
                     SoundPlayer.getInstance().stopAll();
                     this.midlet.state = 1;
                  }
            }
         }
      }

   }

   /**
    * In note mode, drops the most recently added note, so 357 becomes 35; cells holding a placed
    * digit keep their notes. Otherwise, clears a non-given value and counts the cell empty again.
    * The cell is repainted in both cases.
    */
   public final void eraseCell() {
      if (this.noteMode) {
         if (this.cells[this.cursorRow][this.cursorCol][3] > 0 && this.cells[this.cursorRow][this.cursorCol][1] != 2) {
            this.cells[this.cursorRow][this.cursorCol][3] /= 10;
         }
      } else if (this.cells[this.cursorRow][this.cursorCol][0] > 0 && this.cells[this.cursorRow][this.cursorCol][1] != 1) {
         this.cells[this.cursorRow][this.cursorCol][0] = 0;
         this.cells[this.cursorRow][this.cursorCol][1] = 0;
         ++this.emptyCount;
         if (this.showCandidates) {
            this.refreshPeerCandidates(this.cursorRow, this.cursorCol);
         }
      }

      this.hideCursor = false;
      this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * this.cursorCol + this.cursorCol + (this.cursorCol / 3 << 1), 13 + this.cellSize * this.cursorRow + this.cursorRow + (this.cursorRow / 3 << 1), this.cursorRow, this.cursorCol, false, (this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0);
   }

   /**
    * Reports whether the text contains the char. The do-while reads charAt(0) before checking the
    * length, so the text must not be empty; callers pass String.valueOf of an int.
    */
   public final boolean containsDigit(String text, char digit) {
      boolean found = false;
      int index = 0;

      do {
         if (text.charAt(index) == digit) {
            found = true;
         }

         ++index;
      } while(index < text.length() && !found);

      return found;
   }

   /**
    * Appends the digit to the cursor cell's notes unless present, so notes keep entry order, not
    * sorted order. Empty notes (0) give "05", parsed as 5, and 35 plus '7' gives 357.
    */
   public final void appendNoteDigit(char digit) {
      String notes = Integer.toString(this.cells[this.cursorRow][this.cursorCol][3]);
      char[] digits = notes.toCharArray();
      boolean present = false;

      for(int index = 0; index < digits.length; ++index) {
         if (digit == digits[index]) {
            present = true;
         }
      }

      if (!present) {
         notes = notes + digit;
         this.cells[this.cursorRow][this.cursorCol][3] = Integer.parseInt(notes);
      }

      if (this.cells[this.cursorRow][this.cursorCol][3] % 10 == 0) {
         this.cells[this.cursorRow][this.cursorCol][3] /= 10;
      }

   }

   /**
    * Adds the popup's selected digit as a note. With candidates shown, a clashing digit is instead
    * shown red and cleared later by commitPendingValue. The popup closes either way.
    */
   public final void commitNoteDigit() {
      if (this.noteCursor > -1) {
         char digit = this.entryText.charAt(this.noteCursor);
         this.undoCount = 0;
         if (this.showCandidates) {
            this.applyDigit(Character.digit(digit, 10), false);
         }

         if (this.cells[this.cursorRow][this.cursorCol][1] == 3) {
            this.cells[this.cursorRow][this.cursorCol][0] = Character.digit(digit, 10);
            this.commitTicks = this.lockDelay;
         } else {
            this.appendNoteDigit(digit);
         }
      }

      this.noteCursor = -1;
      this.entryActive = false;
   }

   /**
    * Places the popup's selected digit in the cursor cell, or with nothing selected, clears a
    * non-given value. It then updates candidates and boardFull and closes the popup.
    */
   public final void commitEntry() {
      if (this.entryActive) {
         if (this.noteCursor > -1) {
            char digit = this.entryText.charAt(this.noteCursor);
            if (this.cells[this.cursorRow][this.cursorCol][0] == 0) {
               --this.emptyCount;
            }

            this.cells[this.cursorRow][this.cursorCol][0] = Character.digit(digit, 10);
            this.cells[this.cursorRow][this.cursorCol][1] = 2;
            this.noteCursor = -1;
         } else if (this.cells[this.cursorRow][this.cursorCol][1] > 1) {
            this.cells[this.cursorRow][this.cursorCol][0] = 0;
            this.cells[this.cursorRow][this.cursorCol][1] = 0;
            ++this.emptyCount;
         }

         if (this.showCandidates) {
            this.refreshPeerCandidates(this.cursorRow, this.cursorCol);
         }

         if (this.emptyCount <= 0) {
            this.boardFull = true;
         }

         this.entryActive = false;
      }

   }

   /**
    * Counts down the hint flash, returning the hinted cell to a normal entry at zero. It repaints
    * every step so the colour change shows.
    */
   public final void tickFlash() {
      --this.flashTicks;
      if (this.flashTicks <= 0) {
         this.cells[this.lastRow][this.lastCol][1] = 2;
      }

      this.paintCell(this.boardGraphics, this.boardLeft + this.cellSize * this.lastCol + this.lastCol + (this.lastCol / 3 << 1), 13 + this.cellSize * this.lastRow + this.lastRow + (this.lastRow / 3 << 1), this.lastRow, this.lastCol, false, (this.cursorRow / 3 * 3 + this.cursorCol / 3) % 2 != 0);
   }

   /**
    * After one idle second, hides the cursor frame when the cursor cell has more than four notes,
    * more than its own 2 by 2 grid shows, so paintCursor draws the full overlay.
    */
   public final void updateHintTimer() {
      if (!this.hideCursor && !this.entryActive && System.currentTimeMillis() > this.lastInputTime + 1000L && Integer.toString(this.cells[this.cursorRow][this.cursorCol][3]).length() > 4) {
         this.hideCursor = true;
      }

   }

   /**
    * Restarts the music once 100 s have passed since it last started.
    */
   public final void repeatMusic() {
      if (System.currentTimeMillis() - this.lastMusicStart > 100000L) {
         SoundPlayer.getInstance().play(this.soundIds[0]);
         this.lastMusicStart = System.currentTimeMillis();
      }
   }

   /**
    * One 20 ms step. Input is always processed. Play advances the clocks and effects, the solved
    * message waits 3 s before the score screen, and the score screen advances its reveal.
    */
   private void update() {
      this.processInput();
      if (this.screenState == 0) {
         if (this.soundOn) {
            this.repeatMusic();
         }

         if (this.commitTicks > 0) {
            this.commitPendingValue();
         }

         if (this.flashTicks > 0) {
            this.tickFlash();
         }

         this.updateElapsed();
         this.updateSnowflakes();
         if (!this.hideCursor) {
            this.updateHintTimer();
         }
      } else if (this.screenState == 2) {
         if (System.currentTimeMillis() - this.scoreStart > 3000L) {
            this.screenState = 3;
            if (this.soundOn) {
               SoundPlayer.getInstance().play(this.soundIds[1]);
            }

            this.scoreStep = 0;
            this.scoreStart = System.currentTimeMillis();
            this.scoreTime = this.elapsedTime / 1000L;
            this.scoreParts = new int[5];
         }
      } else if (this.screenState == 3 && this.scoreStep < 12) {
         // Step 3 counts the play time into scoreParts[0] each update, moving scoreTime / 100 + 1
         // seconds at a time: with 250 s left, 3 s move per step. The step ends once scoreTime
         // drops below zero.
         if (this.scoreStep == 3) {
            int[] parts = this.scoreParts;
            parts[0] = (int)(parts[0] + (this.scoreTime / 100L + 1L));
            this.scoreTime -= this.scoreTime / 100L + 1L;
            if (this.scoreTime < 0L) {
               ++this.scoreStep;
            }
         } else if (System.currentTimeMillis() - this.scoreStart > 500 * (this.scoreStep + 1)) {
            ++this.scoreStep;
            if (this.scoreStep == 2) {
               // The time total starts from zero just before the count.
               this.scoreParts[0] = 0;
            } else if (this.scoreStep == 5) {
               this.scoreParts[1] = -(this.mistakes * 10);
            } else if (this.scoreStep == 7) {
               this.scoreParts[2] = -(this.hintsUsed * 50);
            } else if (this.scoreStep == 9) {
               if (this.mistakes == 0) {
                  this.scoreParts[3] = 100;
               } else {
                  this.scoreParts[3] = 0;
               }
            } else if (this.scoreStep == 11) {
               if (this.showCandidates) {
                  // With candidates shown, the penalty is half of everything counted so far,
                  // halving the final score.
                  this.scoreParts[4] = (1000 * (this.midlet.puzzleData[this.levelIndex][0] + 1) - (this.scoreParts[0] >> 1) + this.scoreParts[1] + this.scoreParts[2] + this.scoreParts[3]) / 2;
               } else {
                  this.scoreParts[4] = 0;
               }
            }
         }
      }

   }

   public final void updateElapsed() {
      this.elapsedTime = System.currentTimeMillis() - this.startTime + this.pausedElapsed;
   }

   /**
    * Revalidates every non-given cell on a full board: clashing ones turn red and the rest become
    * normal entries, which also ends any hint flash. boardFull is cleared so the check runs again
    * only after the board fills again. A clean board stops the sound and shows the solved message.
    */
   public final void checkCompletion() {
      boolean solved = true;

      for(int row = 0; row < this.cells.length; ++row) {
         for(int col = 0; col < this.cells.length; ++col) {
            if (this.cells[row][col][1] != 1) {
               if (this.conflictInRow(row, col, this.cells[row][col][0], false, false) || this.conflictInColumn(row, col, this.cells[row][col][0], false, false) || this.conflictInBox(row, col, this.cells[row][col][0], false, false)) {
                  solved = false;
                  this.cells[row][col][1] = 3;
               } else {
                  this.cells[row][col][1] = 2;
               }
            }
         }
      }

      this.boardFull = false;
      if (solved) {
         SoundPlayer.getInstance().stopAll();
         this.screenState = 2;
         this.scoreStart = System.currentTimeMillis();
      }

   }

   /**
    * Runs until running is cleared: it catches up frameClock in 20 ms update steps, repaints, then
    * sleeps 10 ms.
    */
   public final void gameLoop() {
      this.running = true;
      if (this.soundOn) {
         SoundPlayer.getInstance().play(this.soundIds[0]);
      }

      while(this.running) {
         // fixed 20 ms update steps, dropping time when more than 60 ms behind
         long now;
         // Lag beyond 60 ms is dropped: if the clock is 200 ms ahead of frameClock, lastFrameTime
         // moves forward 140 ms and only three updates run.
         if ((now = System.currentTimeMillis() - this.lastFrameTime) - frameClock > 60L) {
            this.lastFrameTime += now - frameClock - 60L;
            now -= now - frameClock - 60L;
         }

         while(frameClock < now && this.running) {
            frameClock += 20L;
            this.update();
         }

         this.requestRepaint();
         BaseCanvas.canvas.serviceRepaints();

         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
         }
      }

      this.requestRepaint();
      BaseCanvas.canvas.serviceRepaints();
   }

   /**
    * Forwards the key code to the shared key queue.
    */
   public final void pressKey(int keyCode) {
      keys.pressKey(keyCode);
   }

   /**
    * Forwards the key code to the shared key queue through its pressSymbolKey.
    */
   public final void releaseKey(int keyCode) {
      keys.pressSymbolKey(keyCode);
   }

   /**
    * Returns a value from 0 to bound - 1.
    */
   public final int nextRandom(int bound) {
      return this.random.nextInt(bound);
   }

   /**
    * Spreads the flakes 5 pixels apart starting at x = 10, at random heights, with speeds from 100
    * to 399. Positions are kept in 1/256 pixel units.
    */
   public final void initSnowflakes() {
      for(int index = 0; index < this.snowflakes.length / 3; ++index) {
         this.snowflakes[index * 3 + 0] = index * 5 + 10 << 8;
         this.snowflakes[index * 3 + 1] = this.nextRandom(GameConfig.screenHeight) << 8;
         this.snowflakes[index * 3 + 2] = this.nextRandom(300) + 100;
      }

   }

   public final void updateSnowflakes() {
      for(int index = 0; index < this.snowflakes.length / 3; ++index) {
         // Horizontal drift is 1200 - 5 * speed per step: speed 100 moves about 2.7 pixels right,
         // 240 stays put and 399 moves about 3.1 pixels left.
         this.snowflakes[index * 3 + 0] -= this.snowflakes[index * 3 + 2] * 5 - 1200;
         // Vertical fall is speed / 256 pixels per step, so 256 falls one pixel.
         this.snowflakes[index * 3 + 1] += this.snowflakes[index * 3 + 2];
         if (this.snowflakes[index * 3 + 0] < 0) {
            this.snowflakes[index * 3 + 0] = GameConfig.screenWidth << 8;
         }

         // A flake below the screen restarts at the top, at 5 pixels per index.
         if (this.snowflakes[index * 3 + 1] > GameConfig.screenHeight << 8) {
            this.snowflakes[index * 3 + 0] = index * 5 << 8;
            this.snowflakes[index * 3 + 1] = 0;
         }
      }

   }

   /**
    * Draws every flake in white, the high byte of the colour being ignored by setColor. Flakes
    * with speed under 170 are 1 pixel, under 250 are 2 pixels and the rest 3. All flakes sway
    * together by one angle, advancing one degree per 5 ms of frameClock: up to 7 pixels sideways
    * and by -1 or 0 pixels vertically.
    */
   public final void paintSnowflakes(Graphics graphics) {
      int offsetX = (int) sinScaled((int)(frameClock / 5L)) >> 7;
      int offsetY = (int) cosScaled((int)(frameClock / 5L)) >> 12;
      graphics.setColor(0xFFFFFFFF);

      for(int index = 0; index < this.snowflakes.length / 3; ++index) {
         int x = this.snowflakes[index * 3 + 0] >> 8;
         int y = this.snowflakes[index * 3 + 1] >> 8;
         if (this.snowflakes[index * 3 + 2] < 170) {
            graphics.fillRect(x + offsetX, y + offsetY, 1, 1);
         } else if (this.snowflakes[index * 3 + 2] < 250) {
            graphics.fillRect(x + offsetX, y + offsetY, 2, 2);
         } else {
            graphics.fillRect(x + offsetX, y + offsetY, 3, 3);
         }
      }

   }

   /**
    * Sine of a whole-degree angle scaled by 1000, any integer accepted. The angle is reduced to 0
    * to 359, folded into 0 to 90 and given a sign: 200 becomes 20 with sign -1, giving -342.
    */
   public static final long sinScaled(int degrees) {
      int sign = 1;
      int angle;
      if ((angle = degrees % 360) < 0) {
         angle = 360 + angle;
      }

      if (angle > 90 && angle <= 180) {
         sign = 1;
         angle = 180 - angle;
      } else if (angle > 180 && angle <= 270) {
         sign = -1;
         angle -= 180;
      } else if (angle > 270 && angle <= 360) {
         angle = 360 - angle;
         sign = -1;
      }

      return sign * sinTable[angle];
   }

   /**
    * Cosine scaled by 1000, folded the same way: 120 becomes 60 with sign -1, giving -500.
    */
   public static final long cosScaled(int degrees) {
      int sign = 1;
      int angle;
      if ((angle = degrees % 360) < 0) {
         angle = 360 + angle;
      }

      if (angle > 90 && angle <= 180) {
         sign = -1;
         angle = 180 - angle;
      } else if (angle > 180 && angle <= 270) {
         sign = -1;
         angle -= 180;
      } else if (angle > 270 && angle <= 360) {
         sign = 1;
         angle = 360 - angle;
      }

      return sign * cosTable[angle];
   }
}
