/*
 * Runs a MIDlet Sudoku game: the constructor loads saved progress and graphics, shows the shared
 * canvas and starts a thread whose run loop switches between a splash screen, a menu screen and a
 * board screen according to the state field. Each screen's own loop blocks that thread until it
 * returns, after which the switch is read again, so a screen must change state before leaving its
 * loop or the same case repeats. Options and progress are stored in two RMS record stores, each
 * rewritten as a single record through writeRecord and read back through readRecord. The
 * puzzleData table is shared between progress saving and loading, the difficulty resource, and
 * resetPuzzlesInProgress.
 */
package com.veldator.sudokuXmas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.BaseCanvas;
import unnamed.BitmapFont;
import unnamed.GameConfig;
import unnamed.ProgressScreen;
import unnamed.ResourceManager;
import unnamed.SoundPlayer;
import unnamed.SplashScreen;
import unnamed.StringUtil;
import unnamed.SudokuGameScreen;
import unnamed.SudokuScreen;

public class GameMIDlet extends MIDlet implements Runnable
{
    public Display            display;
    public Thread             thread;
    /**
     * Chooses the case in run: 0 builds the splash screen, 1 the menu, 2 the board; other values
     * make the loop spin without doing anything.
     */
    public int                state;
    public SudokuScreen       boardScreen;
    public SudokuGameScreen   menuScreen;
    public SplashScreen       loadingScreen;
    /**
     * Twenty puzzles by four ints: column 0 is filled from the difficulty resource, column 1 value
     * 2 is rewritten by resetPuzzlesInProgress using column 2, and all four columns are saved and
     * loaded as ints.
     */
    public int[][]            puzzleData;
    public int                gamesPlayed;
    public int                puzzlesScored;
    public int                totalScore;
    public boolean            solveCheat;
    public boolean            notesCheat;
    public Image              sideImage;
    public Image              edgeImage;
    public Image              cornerImage;
    public Image              backgroundImage;
    public BitmapFont              font;
    /**
     * Lines read by StringUtil from the global data file; index 0 is the caption shown on the
     * progress screen while the board loads.
     */
    public String labels[];
    /**
     * While true, run keeps dispatching screens; once false, run ends after the current screen
     * returns and calls quit.
     */
    public boolean running ;
    
    public GameMIDlet()
    {
        state = 0;
        puzzleData = new int[20][4];
        gamesPlayed = 0;
        puzzlesScored = 0;
        totalScore = 0;
        solveCheat = false;
        notesCheat = false;
        running = true ;
        // Progress is loaded before the thread starts, so the screens see a filled puzzleData
        // table; on a first run this also reads the difficulty resource and creates the progress
        // record.
        loadProgress();
        loadAssets();
        display = Display.getDisplay( this );
        display.setCurrent( BaseCanvas.canvas );
        thread = new Thread( this );
        thread.start() ;
    }

    public final void loadAssets()
    {
        // The image is kept in the field and then dropped from the resource manager's cache, so
        // only this reference holds it.
        backgroundImage = ResourceManager.getInstance().getImage( "marcohsnow.png" );
        ResourceManager.getInstance().unload( "marcohsnow.png" );
        StringUtil.loadLines( "gameGlobal.data" );
        font = BitmapFont.fromBytes( ResourceManager.getInstance().getBytes( "smallfont_reduced.nfont" ) );
        labels = StringUtil.lines ;
    }

    /**
     * Changes the array in place and returns the same reference, turning every "¬" into a newline,
     * so one data line can hold several text lines.
     */
    public static final String[] decodeLines(String[] a)
    {
        for( int i = 0; i < a.length; i++ )
            a[i] = StringUtil.replace( a[i], "¬", "\n" );

        return a;
    }

    /**
     * Clips to the given rectangle and tiles the edge image along its top and bottom and the side
     * image down its left and right; the clip is reset to the full screen at the end. When
     * drawEdges is false, the top strip gets the background image instead, while the bottom still
     * gets the edge image.
     */
    public final void drawBorder(Graphics g, int x, int y, int width, int height, boolean drawCorners, boolean drawEdges)
    {
        // Tile counts are based on the screen size, not the rectangle, plus one so a partial tile
        // is drawn; for a 176 px screen and 16 px edge tiles this gives 12 tiles (192 px), and the
        // clip trims the overflow.
        int n = 1 + GameConfig.screenWidth / edgeImage.getWidth();
        int n2 = 1 + GameConfig.screenHeight / sideImage.getHeight();

        g.setClip( x, y, width, height );
        for( int i = 0; i < n; i++ )
        {
            if( drawEdges )
                g.drawImage( edgeImage, x + i * edgeImage.getWidth(), y,
                        Graphics.LEFT | Graphics.TOP );
            else
                g.drawImage( backgroundImage, x + i * edgeImage.getWidth(), y,
                             Graphics.LEFT | Graphics.TOP );
            g.drawImage( edgeImage, x + i * edgeImage.getWidth(), y + height - edgeImage.getHeight(),
                                         Graphics.LEFT | Graphics.TOP );
        }

        for( int i = 0; i < n2; i++ )
        {
            g.drawImage( sideImage, x, y + i * sideImage.getHeight(), Graphics.LEFT | Graphics.TOP );
            g.drawImage( sideImage, x + width - sideImage.getWidth(), y + i * sideImage.getHeight(), Graphics.LEFT | Graphics.TOP );
        }

        if( drawCorners )
        {
            if( drawEdges )
            {
                // draw the four corner pieces clipped out of the corner image
                g.setClip( 0, 0, SudokuGameScreen.cornerRects[0][2], SudokuGameScreen.cornerRects[0][3] );
                g.drawImage( cornerImage, -SudokuGameScreen.cornerRects[0][0],
                                         -SudokuGameScreen.cornerRects[0][1],
                                          Graphics.LEFT | Graphics.TOP );
                // For a top-right row {16, 0, 16, 16} on a 176 px screen, the clip starts at x 160
                // and the image is drawn at 144, so source pixel 16 lands at screen x 160.
                g.setClip( GameConfig.screenWidth - SudokuGameScreen.cornerRects[1][2], 0,
                           SudokuGameScreen.cornerRects[1][2], SudokuGameScreen.cornerRects[1][3] );
                g.drawImage( cornerImage, (GameConfig.screenWidth - SudokuGameScreen.cornerRects[1][2]) - SudokuGameScreen.cornerRects[1][0],
                                          -SudokuGameScreen.cornerRects[0][1],
                                          Graphics.LEFT | Graphics.TOP );
                // Corners are placed at the screen's corners, not the rectangle's, in the order
                // top-left, top-right, bottom-left, bottom-right.
                g.setClip( 0, GameConfig.screenHeight - SudokuGameScreen.cornerRects[2][3],
                           SudokuGameScreen.cornerRects[2][2], SudokuGameScreen.cornerRects[2][3] );
                g.drawImage( cornerImage, -SudokuGameScreen.cornerRects[2][0],
                                         (GameConfig.screenHeight - SudokuGameScreen.cornerRects[2][3]) - SudokuGameScreen.cornerRects[2][1],
                                         Graphics.LEFT | Graphics.TOP );
                g.setClip( GameConfig.screenWidth - SudokuGameScreen.cornerRects[3][2],
                           GameConfig.screenHeight - SudokuGameScreen.cornerRects[3][3],
                           SudokuGameScreen.cornerRects[3][2], SudokuGameScreen.cornerRects[3][3] );
                g.drawImage( cornerImage, (GameConfig.screenWidth - SudokuGameScreen.cornerRects[3][2]) - SudokuGameScreen.cornerRects[3][0],
                                         (GameConfig.screenHeight - SudokuGameScreen.cornerRects[3][3]) - SudokuGameScreen.cornerRects[3][1],
                                          Graphics.LEFT | Graphics.TOP );
            }
            else
            {
                // Without edges, the whole corner image is drawn unclipped at the top-left and
                // top-right of the screen only.
                g.drawImage( cornerImage, 0, 0, Graphics.LEFT | Graphics.TOP );
                g.drawImage( cornerImage, GameConfig.screenWidth - cornerImage.getWidth(), 0,
                        Graphics.LEFT | Graphics.TOP );
            }

        }
        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
    }

    /**
     * Fills only column 0 of puzzleData with one unsigned byte per puzzle from the resource;
     * DataInputStream.read returns -1 once the bytes run out, and any exception leaves the
     * remaining entries unchanged.
     */
    public final void loadDifficulty()
    {
        try
        {
            byte[] bytes = ResourceManager.getInstance().getBytes( "diffi.dat" );
            ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
            DataInputStream dis = new DataInputStream( bais );

            for( int i = 0; i < 20; i++ )
                puzzleData[i][0] = dis.read();
        }
        catch( Exception e )
        {
           e.printStackTrace();
        }
    }

    /**
     * The options record is three single bytes in this order: music flag, candidates flag,
     * controls index; loadOptions and saveMusicOption read them back in the same order.
     */
    public final void saveGameOptions()
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( bos );


            dos.write( menuScreen.musicOn ? 1 : 0 );
            dos.write( menuScreen.showCandidates ? 1 : 0 );
            dos.write( menuScreen.controlsIndex );

            writeRecord( "sudokuOption", bos );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the music byte: the other two option bytes are kept from the stored record, or
     * default to no candidates and controls index 1 when there is none.
     */
    public final void saveMusicOption( boolean musicOn )
    {
        try
        {
            DataInputStream dis = null;
            try
            {
                dis = readRecord( "sudokuOption" );
            }
            catch( Exception e )
            {
                // no stored options; defaults are used below
            }

            System.out.println( dis );

            boolean showCandidates = false;
            int controlsIndex = 1;

            if( dis != null )
            {
                // Skips the stored music byte, which is replaced by the argument.
                dis.read();
                showCandidates = dis.read() == 1;
                controlsIndex = dis.read();
                dis.close();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( bos );

            dos.write( musicOn ? 1 : 0 );
            dos.write( showCandidates ? 1 : 0 );
            dos.write( controlsIndex );

            writeRecord( "sudokuOption", bos );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the three stored option bytes onto the menu screen; when no record can be read, music
     * is on, candidates are off and controls index is 1.
     */
    public final void loadOptions()
    {
        try
        {
            DataInputStream oIn = readRecord( "sudokuOption" );

            if( oIn != null )
            {
                menuScreen.musicOn = oIn.read() == 1;
                menuScreen.showCandidates = oIn.read() == 1;
                menuScreen.controlsIndex = oIn.read();
            }
            else
            {
                menuScreen.musicOn = true;
                menuScreen.showCandidates = false;
                menuScreen.controlsIndex = 1;
            }
            oIn.close();
        }
        catch( Exception e )
        {
            e.printStackTrace();

            menuScreen.musicOn = true;
            menuScreen.showCandidates = false;
            menuScreen.controlsIndex = 1;
        }
    }

    /**
     * Writes 3 counters and then 20 rows of 4 ints, 83 ints or 332 bytes, which loadProgress reads
     * back in the same order.
     */
    public final void saveProgress()
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( bos );

            dos.writeInt( gamesPlayed );
            dos.writeInt( puzzlesScored );
            dos.writeInt( totalScore );

            for( int i = 0; i < 20; i++ )
            {
                dos.writeInt( puzzleData[i][0] );
                dos.writeInt( puzzleData[i][1] );
                dos.writeInt( puzzleData[i][2] );
                dos.writeInt( puzzleData[i][3] );
            }
            writeRecord( "sudokuInfo", bos );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public final void loadProgress()
    {
        try
        {
            // A null stream means the store is missing or empty, so the table is seeded from the
            // difficulty resource and saved at once, creating the record for the next start.
            DataInputStream dis = readRecord( "sudokuInfo" );

            if( dis != null )
            {
                gamesPlayed = dis.readInt();
                puzzlesScored = dis.readInt();
                totalScore = dis.readInt();

                for( int i = 0; i < 20; i++ )
                {
                    puzzleData[i][0] = dis.readInt();
                    puzzleData[i][1] = dis.readInt();
                    puzzleData[i][2] = dis.readInt();
                    puzzleData[i][3] = dis.readInt();
                }
            }
            else
            {
                loadDifficulty();
                saveProgress();
                return;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            // A read error, for example a record shorter than 332 bytes, reseeds column 0 and
            // overwrites the record; values already read before the error stay in the fields.
            loadDifficulty();
            saveProgress();
        }
    }

   /**
    * Status 2 becomes 1 when column 2 is positive, otherwise 0; other status values are left
    * unchanged.
    */
   public final void resetPuzzlesInProgress()
    {
        for( int z = 0; z < 20; z++ )
            if( puzzleData[z][1] == 2 )
               puzzleData[z][1] = puzzleData[z][2] > 0 ? 1 : 0;
    }

    /**
     * Returns the widest string width in the given font, or 0 for an empty array; each string that
     * beats the current maximum is measured twice.
     */
    public static final int measureMaxWidth( String[] strings, BitmapFont font )
    {
        int maxWidth = 0;
        for( int i = 0; i < strings.length; i++ )
        {
            if( font.measureWidth( strings[i].toCharArray() ) > maxWidth )
                maxWidth = font.measureWidth( strings[i].toCharArray() );
        }
        return maxWidth;
    }

    public static final boolean recordStoreExists( String recordStore )
    {
        try
        {
            // Opening with createIfNecessary false throws RecordStoreNotFoundException for a
            // missing store instead of creating one, so a store that exists but holds no records
            // also gives false.
            RecordStore rs = RecordStore.openRecordStore( recordStore, false );
            RecordEnumeration re = rs.enumerateRecords( null, null, false );
            int records = re.numRecords();
            rs.closeRecordStore();

            if( records > 0 )
               return true;
            else
               return false;
        }
        catch( RecordStoreNotFoundException e )
        {
           return false;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes every record but keeps the store itself; a missing store throws inside the try, and
     * the stack trace is printed.
     */
    public static final void clearRecords( String recordStore )
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore( recordStore, false );
            RecordEnumeration re = rs.enumerateRecords( null, null, false );

            while( re.hasNextElement() )
                rs.deleteRecord( re.nextRecordId() );

            rs.closeRecordStore();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the store if needed and deletes all existing records before adding one, so each
     * store holds at most one record, which is the one readRecord returns.
     */
    public static final boolean writeRecord( String recordStore, ByteArrayOutputStream bos )
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore( recordStore, true );
            RecordEnumeration re = rs.enumerateRecords( null, null, false );

            while( re.hasNextElement() )
                rs.deleteRecord( re.nextRecordId() );

            byte[] bytes = bos.toByteArray();

            // The stream is closed only after its bytes are copied into the store; on any
            // exception the method returns false and the old records may already be gone.
            rs.addRecord( bytes, 0, bytes.length );
            rs.closeRecordStore();
            bos.close();
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a stream over the first record in enumeration order, or null when the store is
     * missing, empty or cannot be read. The bytes are copied out before the store is closed, so
     * the stream stays usable.
     */
    public static final DataInputStream readRecord( String recordStore )
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore( recordStore, false );
            RecordEnumeration re = rs.enumerateRecords( null, null, false );
            byte[] bytes = re.nextRecord();
            rs.closeRecordStore();
            ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
            DataInputStream dis = new DataInputStream( bais );

            return dis;
        }
        catch( Exception e )
        {
            return null;
        }
    }

    public final void destroyApp( boolean unconditional )
    {
    }

    public final void quit()
    {
        notifyDestroyed();
    }

    /**
     * When the platform pauses the MIDlet during a game, the pause key handler of the board screen
     * runs, as if the player had pressed it.
     */
    public final void pauseApp()
    {
        if( boardScreen != null )
            boardScreen.onPauseKey();
    }
    
    /**
     * Puts the shared canvas back on the display each time the MIDlet is started or resumed.
     */
    public final void startApp()
    {
        display.setCurrent( BaseCanvas.canvas );
    }

    public final void run()
    {
        
        while( running )
        {
            // The chosen screen's loop runs on this thread; when it returns, state is read again.
            switch( state )
            {
                case 0:
                    loadingScreen = new SplashScreen( this );
                    loadingScreen.runLoop();
                    break;
                case 1:
                    // Music is stopped only when coming back from the board, before its resources
                    // are released.
                    if( boardScreen != null )
                       SoundPlayer.getInstance().stopAll();

                    if( loadingScreen != null )
                    {
                        loadingScreen.releaseLogo();
                        loadingScreen = null;
                        System.gc();
                    }

                    if( boardScreen != null )
                    {
                        boardScreen.releaseResources();
                        boardScreen = null;
                        System.gc();
                    }

                    // The first visit builds the menu and loads its resources; later visits reuse
                    // it and call BaseCanvas.show to bring it back. In both cases loadOptions runs
                    // after resetState, so the stored options are applied on top of the reset
                    // values.
                    if( menuScreen == null )
                    {
                        menuScreen = new SudokuGameScreen( this );
                        menuScreen.loadResources();
                        menuScreen.resetState();
                        loadOptions();
                        menuScreen.requestRepaint();
                        BaseCanvas.canvas.serviceRepaints();
                    }
                    else
                    {
                        menuScreen.resetState();
                        loadOptions();
                        BaseCanvas.show( menuScreen );
                        menuScreen.requestRepaint();
                        BaseCanvas.canvas.serviceRepaints();
                    }

                    menuScreen.runLoop();
                    break;
                case 2:
                    // These defaults are used if the menu is already gone; otherwise they are
                    // copied from the menu before it is unloaded and set to null, since its fields
                    // can't be read afterward.
                    int puzzle = 0;
                    boolean arrowsSwap = false;
                    boolean musicOn = true;
                    boolean showCandidates = false;
                    boolean loadGame = false;

                    if( menuScreen != null )
                    {
                       puzzle = menuScreen.puzzleIndex;
                       loadGame = menuScreen.resumeGame;
                       showCandidates = menuScreen.showCandidates;
                       musicOn = menuScreen.musicOn;
                       // Controls index 0 means the arrows are swapped on the board; any other
                       // index leaves them unswapped.
                       arrowsSwap = menuScreen.controlsIndex == 0;
                       SoundPlayer.getInstance().stopAll();
                       menuScreen.unloadResources();
                       menuScreen = null;
                       System.gc();
                    }

                    ProgressScreen pScreen;
                    if( boardScreen == null )
                    {
                        // The first game builds the board and shows the progress screen over it
                        // while the puzzle or the saved game loads; board resources are loaded
                        // only after the puzzle and sound flag are set.
                        boardScreen = new SudokuScreen( this );
                        
                        pScreen = new ProgressScreen( "splash2.png", boardScreen,
                                                      8, GameConfig.screenHeight - 20,
                                                      labels[0], font );
                       
                        pScreen.image = ResourceManager.getInstance().getImage( "splash2.png" );
                        boardScreen.resetGame();
                        boardScreen.arrowsSwapped = arrowsSwap;
                        boardScreen.showCandidates = showCandidates;
                        
                        if( loadGame )
                            boardScreen.loadGame();
                        else
                                boardScreen.loadPuzzle( puzzle );
                        
                        boardScreen.soundOn = musicOn;
                        boardScreen.loadResources();
                        pScreen.dispose();
                        System.gc();
                        
                        if( musicOn )
                            SoundPlayer.getInstance().play( boardScreen.soundIds[0] );
                    }
                    else
                    {
                        pScreen = new ProgressScreen( "splash2.png", boardScreen,
                                                      8, GameConfig.screenHeight - 20,
                                                      labels[0], font );

                       
                        pScreen.image = ResourceManager.getInstance().getImage( "splash2.png" );
                        boardScreen.resetGame();
                        boardScreen.arrowsSwapped = arrowsSwap;
                        boardScreen.showCandidates = showCandidates;
                        
                        if( loadGame )
                            boardScreen.loadGame();
                        else
                        {
                            // A reused board is cleared with resetBoard before a new puzzle is
                            // loaded; a resumed game skips the clear because loadGame restores it.
                            boardScreen.resetBoard( true );
                            boardScreen.loadPuzzle( puzzle );
                        }

                        if( musicOn )
                           SoundPlayer.getInstance().play( boardScreen.soundIds[0] );

                        boardScreen.soundOn = musicOn;
                        // The reused board is redrawn into its off-screen graphics, cells first
                        // and grid lines on top, before the progress screen is disposed and the
                        // game loop starts.
                        boardScreen.paintBoard( boardScreen.boardGraphics );
                        boardScreen.paintGridLines( boardScreen.boardGraphics );
                        pScreen.dispose();
                        System.gc();
                    }

                    boardScreen.gameLoop();
                    break;
            }
        }
        // Reached only after running turns false, and tells the platform the MIDlet is finished.
        quit();
    }
}
