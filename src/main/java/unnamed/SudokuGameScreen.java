package unnamed;

import com.veldator.sudokuXmas.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SudokuGameScreen extends BaseCanvas
{
    //main loop
    public GameMIDlet midlet;
    public boolean running = false;
    public static long frameAccumulator;
    public long lastFrameTime = 0;
    public static MultiTapInput t9Input = new MultiTapInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9");

    //ui
    public int panelWidth = 0, panelHeight = 0, panelY = 0;
    public static final int[][] cornerRects = {{0,0,23,27},{22,0,23,27},{45,0,23,27},{67,0,23,27}};
    public int textX = 13;
    public String[] menuItems;
    public int selectedIndex = 0;
    public int puzzleIndex = 0;
    public int scrollOffset = 0;
    public boolean resumeGame = false;
    public int screenState = 0;
    public int controlsIndex = 0;
    public short[][]textLines;
    public int linesPerPage = 0;
    //cheats
    public static final char[]cheatSequenceA={'1','4','7','8','9','6','3','2'}, cheatSequenceB={'1','2','3','6','9','8','7','4'};
    public int cheatIndexA=0,cheatIndexB=0;
    public static final int[][] arrowRects = {{13,2,9,13},{21,2,9,13},{0,8,13,9},{0,0,13,9}};
    //SOUND
    public int menuMusicId = 0;
    //RESOURCES
    public BitmapFont font;
    public String[] strings;
    public Image backgroundImage,arrowImage,iconsImage, titleImage;
    //USER DATA
    public int firstUnsolved = 0;
    public boolean showCandidates = true;
    public boolean musicOn = true;
    public long lastMusicStart = 0;
    public int animOffset = 0;
    
    public SudokuGameScreen(GameMIDlet midlet) {
        this.midlet = midlet;
        panelWidth = GameConfig.screenWidth - 20;
    }

    public final void resetState() {

        selectedIndex = 0;
        puzzleIndex = 0;
        animOffset = 0;
        showCandidates = true;
        musicOn = true;
        scrollOffset = 0;
        resumeGame = false;
        controlsIndex = 0;
        linesPerPage = 0;
        screenState = 0;
        lastMusicStart = System.currentTimeMillis();
        menuItems = buildMenu(0);
    }
    
    public final void loadResources() {

        try {
            ProgressScreen splash = new ProgressScreen(
                "splash2.png", this,
                8, GameConfig.screenHeight - 20,
                midlet.labels[0], midlet.font
            );

            long splashStart = System.currentTimeMillis();

            // Load the splash image first.
            splash.image = ResourceManager.getInstance().getImage("splash2.png");

            String[] paths = {
                "menumarcov.png",
                "campanas.png",
                "menumarcoh.png",
                "menuesquinas.png",
                "menubg.png",
                "iconos.png",
                "bArrow.png"
            };
            ResourceManager.getInstance().preload(paths);

            // Frame images kept by the MIDlet.
            midlet.sideImage   = ResourceManager.getInstance().getImage("menumarcov.png");
            ResourceManager.getInstance().unload("menumarcov.png");
            midlet.edgeImage   = ResourceManager.getInstance().getImage("menumarcoh.png");
            ResourceManager.getInstance().unload("menumarcoh.png");
            midlet.cornerImage = ResourceManager.getInstance().getImage("menuesquinas.png");
            ResourceManager.getInstance().unload("menuesquinas.png");

            titleImage      = ResourceManager.getInstance().getImage("campanas.png");
            ResourceManager.getInstance().unload("campanas.png");

            StringUtil.loadLines("menuTexts.data");
            strings = StringUtil.lines;
            GameMIDlet.decodeLines(strings);
            this.font=midlet.font;

            backgroundImage = ResourceManager.getInstance().getImage("menubg.png");
            ResourceManager.getInstance().unload("menubg.png");

            arrowImage = ResourceManager.getInstance().getImage("bArrow.png");
            ResourceManager.getInstance().unload("bArrow.png");


            iconsImage = ResourceManager.getInstance().getImage("iconos.png");
            ResourceManager.getInstance().unload("iconos.png");

            menuMusicId = SoundPlayer.getInstance().load("menu.mid");

            long elapsed = System.currentTimeMillis() - splashStart;
            while (elapsed < 2500) { elapsed = System.currentTimeMillis() - splashStart; }
            splash.dispose();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void unloadResources() {
        strings = null;
        font = null;
        backgroundImage = arrowImage = midlet.sideImage = midlet.edgeImage = midlet.cornerImage = null;
        SoundPlayer.getInstance().releaseAll();
        System.gc();
    }


    public final int findPuzzleIndex() { // first puzzle with status 2, else first with status 0, else 0
        int firstUnsolved = 0;
        for (firstUnsolved = 0; firstUnsolved < midlet.puzzleData.length; firstUnsolved++) {
            if (midlet.puzzleData[firstUnsolved][1] == 2) {
                break;
            }
        }
        if (firstUnsolved >= midlet.puzzleData.length) {
            for (firstUnsolved = 0; firstUnsolved < midlet.puzzleData.length; firstUnsolved++) {
                if (midlet.puzzleData[firstUnsolved][1] == 0) {
                    break;
                }
            }
            if (firstUnsolved >= midlet.puzzleData.length) {
                firstUnsolved = 0;
            }
        }

        return firstUnsolved;
    }

    public final void handleInput() { 
        while(t9Input.ready){
        char key=t9Input.popChar();
        if (t9Input.currentKind == 0) {
            switch (screenState) {
            case 0: // main menu
            case 2: // options menu
            case 5: // more menu
                if (key==cheatSequenceA[cheatIndexA]) {
                    cheatIndexA++;
                    if(cheatIndexA>=cheatSequenceA.length){
                        midlet.solveCheat=!midlet.solveCheat;
                        cheatIndexA = 0;
                    }
                } else {
                    cheatIndexA = 0;
                }

                if (key==cheatSequenceB[cheatIndexB]) {
                    cheatIndexB++;
                    if(cheatIndexB>=cheatSequenceB.length){
                        midlet.notesCheat=!midlet.notesCheat;
                        cheatIndexB = 0;
                    }
                } else {
                    cheatIndexB = 0;
                }
                switch (key) {
                case '\0': // select
                case '\u0002':
                case '5':
                    if (screenState == 5) {
                        if (menuItems[selectedIndex].equals(strings[29])) {
                            screenState = 7;
                            char[] textChars=strings[32].toCharArray();
                            textLines=font.wrapText(textChars,GameConfig.screenWidth-30);
                            linesPerPage = (GameConfig.screenHeight-30-7-16)/(font.lineHeight+font.lineSpacing);
                            scrollOffset = 0;
                        } else if (menuItems[selectedIndex].equals(strings[30])) {
                            screenState = 6;
                            char[] textChars=strings[31].toCharArray();
                            textLines=font.wrapText(textChars,GameConfig.screenWidth-30);
                            linesPerPage = (GameConfig.screenHeight-30-7-16)/(font.lineHeight+font.lineSpacing);
                            scrollOffset = 0;
                        }
                        break;
                    }
                    // handle submenu selections
                    if (screenState == 2) {
                        if (menuItems[selectedIndex].equals(strings[16])) {
                            // paged texts
                            selectedIndex = controlsIndex;
                            scrollOffset = 0;
                            linesPerPage = (GameConfig.screenHeight-16-((GameConfig.screenHeight-(font.lineHeight)>>1)-30+font.lineHeight+15))/(font.lineHeight+font.lineSpacing);
                            screenState = 3;
                            animOffset = 0;
                            menuItems = buildMenu(3);
                            char[] textChars=strings[25+selectedIndex].toCharArray();
                            textLines=font.wrapText(textChars,GameConfig.screenWidth-30);
                        } else if (menuItems[selectedIndex].equals(strings[15])) {
                            // help
                            showCandidates = !showCandidates;
                            midlet.saveGameOptions();
                            char[] textChars=strings[39].toCharArray();
                            textLines=font.wrapText(textChars,panelWidth-10);
                            screenState = 11;
                            panelHeight = (textLines.length+1)*(font.lineHeight+font.lineSpacing);
                            panelY=((GameConfig.screenHeight-panelHeight)>>1)+(font.lineHeight<<1);
                        } else if (menuItems[selectedIndex].equals(strings[17])) {
                            // music
                            musicOn = !musicOn;
                            if (musicOn) {
                                SoundPlayer.getInstance().play(menuMusicId);
                            } else {
                                SoundPlayer.getInstance().stop(menuMusicId);
                            }
                            midlet.saveGameOptions();
                        } else if (menuItems[selectedIndex].equals(strings[20])) {
                            screenState = 9;
                            char[] textChars=strings[34].toCharArray();
                            textLines=font.wrapText(textChars,GameConfig.screenWidth-40);
                            linesPerPage = (GameConfig.screenHeight-30-16-7)/(font.lineHeight+font.lineSpacing);
                            scrollOffset = 0;
                        } else if (menuItems[selectedIndex].equals(strings[22])) {
                            //show more
                            selectedIndex = 0;
                            screenState = 5;
                            menuItems = buildMenu(5);
                        }
                        break;
                    }
                    if (screenState == 0) {
                        if (menuItems[selectedIndex].equals(strings[0])) {
                            // new game
                            firstUnsolved = findPuzzleIndex();
                            puzzleIndex = firstUnsolved;
                            animOffset = 0;
                            screenState = 1;
                        } else if (menuItems[selectedIndex].equals(strings[1])) {
                            // resume
                            midlet.state = 2;
                            resumeGame = true;
                            running = false;
                        } else if (menuItems[selectedIndex].equals(strings[2])) {
                            // options
                            selectedIndex = 0;
                            screenState = 2;
                            menuItems = buildMenu(2);
                        } else if (menuItems[selectedIndex].equals(strings[3])) {
                            // exit
                            midlet.saveGameOptions();
                            running = false;
                            midlet.running = false;
                        }else if (menuItems[selectedIndex].equals(strings[21])) {
                            // statistics
                            computeStats();
                            screenState=10;
                        }
                    }
                    break;
                case '\u0001': // back
                    selectedIndex=0;
                    if (screenState == 2) {
                        screenState = 0;
                    } else if (screenState == 5) {
                        screenState = 2;
                    }
                    menuItems = buildMenu(screenState);
                    break;
                case '\u0005': // up
                case '2':
                    selectedIndex--;
                    if(selectedIndex<0){
                        selectedIndex=menuItems.length-1;
                    }
                    break;
                case '\u0006': // down
                case '8':
                    selectedIndex++;
                    if(selectedIndex>=menuItems.length){
                        selectedIndex=0;
                    }
                    break;
                }
                break;
            // wrap-around scrolling for puzzle index changes
            case 1: // select puzzle
            case 10: // statistics
                switch (key) {
                case '\0': // play
                case '\u0002':
                case '5':
                    if (screenState != 10) {
                        if (GameMIDlet.recordStoreExists("sudoku")) {
                            if (midlet.puzzleData[puzzleIndex][1] == 2) {
                                char[]textChars=strings[33].toCharArray();
                                textLines=font.wrapText(textChars,panelWidth-10);
                                screenState = 8;
                            } else {
                                String text=strings[27]+" "+(firstUnsolved+1)+")"+" "+strings[28];
                                char[]textChars=text.toCharArray();
                                textLines=font.wrapText(textChars,panelWidth);
                                screenState=4;
                            }
                            panelHeight = (textLines.length+1)*(font.lineHeight+font.lineSpacing);
                            panelY=((GameConfig.screenHeight-panelHeight)>>1)+(font.lineHeight<<1);
                        } else {
                            midlet.gamesPlayed++;
                            midlet.saveProgress();
                            midlet.state = 2;
                            running = false;
                        }
                    }
                    break;
                case '\u0001': // back
                    selectedIndex = 0;
                    screenState = 0;
                    break;
                case '\u0003': // left
                case '4':
                    puzzleIndex--;
                    if(puzzleIndex<0){
                        puzzleIndex=19;
                    }
                    break;
                case '\u0004': // right
                case '6':
                    puzzleIndex++;
                    if(puzzleIndex>=20){
                        puzzleIndex=0;
                    }
                    break;
                }
                break;
            case 3: // paged texts
                switch (key) {
                case '\0': // select
                case '\u0002':
                case '5':
                    controlsIndex = selectedIndex;
                    midlet.saveGameOptions();
                    selectedIndex = 0;
                    screenState = 2;
                    menuItems = buildMenu(2);
                    break;
                case '\u0001': // back
                    screenState = 2;
                    menuItems = buildMenu(screenState);
                    break;
                case '\u0003': // left
                    //change subpage
                    selectedIndex--;
                    if(selectedIndex<0){
                        selectedIndex=menuItems.length-1;
                    }
                    scrollOffset = 0;
                    if (screenState == 3) {
                        char[]textChars=strings[25+selectedIndex].toCharArray();
                        textLines=font.wrapText(textChars,GameConfig.screenWidth-30);
                    }
                    break;
                case '\u0004': // right
                    //change subpage
                    selectedIndex++;
                    if(selectedIndex>=menuItems.length){
                        selectedIndex=0;
                    }
                    scrollOffset = 0;
                    if (screenState == 3) {
                        char[]textChars=strings[25+selectedIndex].toCharArray();
                        textLines=font.wrapText(textChars,GameConfig.screenWidth-30);
                    }
                    break;
                case '\u0005': // up
                case '2':
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    break;
                case '\u0006': // down
                case '8':
                    scrollOffset++;
                    if (scrollOffset + linesPerPage > textLines.length+1) {
                        scrollOffset = textLines.length+1 - linesPerPage;
                    }
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    break;
                }
                break;
            case 4: // message before a puzzle
            case 8: // message for a puzzle with status 2
            case 11: // help changed dialog
                switch (key) {
                case '\0': // ok
                case '\u0002':
                case '5':
                    if (screenState == 11) {
                        screenState = 2;
                        break;
                    }
                    midlet.state = 2;
                    running = false;
                    if (screenState == 8) {
                        resumeGame = true;
                    } else {
                        resumeGame = false;
                        midlet.gamesPlayed++;
                        midlet.saveProgress();
                    }
                    break;
                case '\u0001': // cancel
                    if (screenState == 4 || screenState == 8) {
                        screenState = 1;
                    }
                    break;
                }
                break;
            case 6: // scrolling texts
            case 7:
            case 9:
                switch (key) {
                case '\u0001': // back
                    selectedIndex = 0;
                    if(screenState==9) {
                        screenState = 2;
                    } else {
                        screenState = 5;
                    }
                    break;
                case '\u0005': // up
                case '2':
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    break;
                case '\u0006': // down
                case '8':
                    scrollOffset++;
                    if (scrollOffset + linesPerPage > textLines.length+1) {
                        scrollOffset = textLines.length+1 - linesPerPage;
                    }
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    break;
                }
                break;
            }
        }
        }
    }

    public final void computeStats() {
      midlet.loadProgress();
      midlet.puzzlesScored=0;
      midlet.totalScore=0;
      for (int i=0; i<midlet.puzzleData.length; i++) {
        if(midlet.puzzleData[i][2]>0 || midlet.puzzleData[i][3]>0) {
          midlet.puzzlesScored++;
          midlet.totalScore+=midlet.puzzleData[i][3];
        }
      }
    }

    public final String[] buildMenu(int state) {
        return state==3?new String[]{
            strings[23],strings[24]
        }:state==0? GameMIDlet.recordStoreExists("sudoku") ? new String[]{
            strings[0],strings[1],strings[2],strings[21],strings[3]
        }:new String[]{
            strings[0],strings[2],strings[21],strings[3]
        }: state ==5? new String[]{
            strings[29],strings[30]
        }: state==2?new String[]{
            strings[15],strings[16],strings[17],strings[20],
            strings[22]
        }:null;
    }

    public final void repeatMusic() {
        if (System.currentTimeMillis() - lastMusicStart > 65000L) {
            SoundPlayer.getInstance().play(menuMusicId);
            lastMusicStart = System.currentTimeMillis();
        }
    }

    private void updateAnimation(long frameAccumulator) {
        if(musicOn) {
            repeatMusic();
        }
        if(screenState==3 || screenState==1 || screenState==10){
            animOffset += 100;
            if((animOffset>>10)>3){
                animOffset=0;
            }
        }
    }

    public final void runLoop() {
        running = true;

        if(musicOn) {
            SoundPlayer.getInstance().play(menuMusicId); // background music
        }
        while (running) {
        long frameDelta = System.currentTimeMillis() - lastFrameTime;
        // drop time beyond 150 ms so the loop does not try to catch up
        if (frameDelta - frameAccumulator > 150L) {
            lastFrameTime += frameDelta - frameAccumulator - 150L;
            frameDelta -= frameDelta - frameAccumulator - 150L;
        }
        handleInput();
        while (frameAccumulator < frameDelta && running) {
            frameAccumulator += 50L;
            updateAnimation(frameAccumulator);
                    
        }
        requestRepaint();
        canvas.serviceRepaints();
        try { Thread.sleep(10); } catch (InterruptedException ie) {}
    }
    requestRepaint();
    canvas.serviceRepaints();
    }
    
    public final void paint(Graphics g) {
        fillBackground(g, 0x000000);
        g.drawImage(backgroundImage, 0,0,Graphics.TOP|Graphics.LEFT);

        switch (screenState) {
        case 0: // Main menu
        case 2: // Options menu
        case 5: // more menu
            paintMenu(g);
            break;
        case 3: // paged texts
            paintControls(g);
            break;
        case 1: // Puzzle info
            paintPuzzleInfo(g);
            break;
        case 4: // message dialogs
        case 8:
        case 11:
            paintDialog(g);
            break;
        case 6: // scrolling texts
            paintPanel(g,textX,30,31,scrollOffset);
            break;
        case 7:
            paintPanel(g,textX,30,32,scrollOffset);
            break;
        case 9:
            paintPanel(g,textX,30,34,scrollOffset);
            break;  
        case 10: // statistics
            paintStats(g);
            break;
        }
        paintFrame(g);
    }

    public final void paintStats(Graphics g) {
      int yc=10+((GameConfig.screenWidth-20)>>1);
      int ywidth=(GameConfig.screenHeight-6*font.lineHeight)>>1;
      fillColorRect(g,10,ywidth,GameConfig.screenWidth-20,6*font.lineHeight,0x804F95FF);
      g.setColor(0x0066FF);
      g.drawRect(10,ywidth,GameConfig.screenWidth-20,6*font.lineHeight);
      ywidth+=font.lineHeight>>1;
      font.drawText(g,strings[35],yc,ywidth,Graphics.TOP|Graphics.HCENTER);
      font.drawText(g,strings[36]+" "+midlet.gamesPlayed,yc,ywidth+font.lineHeight+(font.lineHeight>>1),Graphics.TOP|Graphics.HCENTER);
      font.drawText(g,strings[37]+" "+midlet.puzzlesScored+"/20",yc,ywidth+(font.lineHeight<<1)+(font.lineHeight>>1),Graphics.TOP|Graphics.HCENTER);
      font.drawText(g,strings[38]+" "+midlet.totalScore,yc,ywidth+3*font.lineHeight+(font.lineHeight>>1),Graphics.TOP|Graphics.HCENTER);
      g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
    }

    public final void paintPanel(Graphics g,int textX,int textY,int string,int scrollOffset) {
      fillColorRect(g,textX,textY,GameConfig.screenWidth -(textX<<1),GameConfig.screenHeight -textY-16,0x804F95FF);
      g.setColor(0x0066FF);
      g.drawRect(textX,textY,GameConfig.screenWidth -(textX<<1),GameConfig.screenHeight -textY-16);
      if(textLines.length>linesPerPage) {
        font.drawWrapped(g, strings[string].toCharArray(),textLines, textX+3, textY+5,
        GameConfig.screenWidth -((textX+2)<<1), Graphics.TOP | Graphics.HCENTER, scrollOffset,linesPerPage);
      } else {
        font.drawWrapped(g, strings[string].toCharArray(), textLines, textX+3, (textY+5+((GameConfig.screenHeight -textY-16)>>1))-((textLines.length*(font.lineHeight+font.lineSpacing))>>1), 
        GameConfig.screenWidth -((textX+2)<<1), Graphics.TOP | Graphics.HCENTER, scrollOffset,linesPerPage);
      }
      if(textLines.length>linesPerPage) {
        g.setClip(((GameConfig.screenWidth -arrowRects[3][2])>>1),textY-(arrowRects[3][3])-1,arrowRects[3][2],arrowRects[3][3]);
        g.drawImage(arrowImage,((GameConfig.screenWidth -arrowRects[3][2])>>1)-arrowRects[3][0],textY-(arrowRects[3][3])-arrowRects[3][1]-1,Graphics.LEFT|Graphics.TOP);
        g.setClip(((GameConfig.screenWidth -arrowRects[2][2])>>1),textY+(GameConfig.screenHeight -textY-16)+1,arrowRects[2][2],arrowRects[2][3]);
        g.drawImage(arrowImage,((GameConfig.screenWidth -arrowRects[2][2])>>1)-arrowRects[2][0],textY+(GameConfig.screenHeight -textY-16)+1-arrowRects[2][1],Graphics.LEFT|Graphics.TOP);
      }
    }

    public final void paintDialog(Graphics g) {
        g.setColor(0x4F95FF);
        g.fillRect(((GameConfig.screenWidth-panelWidth)>>1),((GameConfig.screenHeight-panelHeight)>>1),panelWidth,panelHeight);
        g.setColor(0x84B5FF);
        g.fillRect((((GameConfig.screenWidth-panelWidth)>>1)-2),((GameConfig.screenHeight-panelHeight)>>1),panelWidth+2,2);
        g.fillRect((((GameConfig.screenWidth-panelWidth)>>1)-2),((GameConfig.screenHeight-panelHeight)>>1),2,panelHeight);
        g.setColor(0x000000);
        g.fillRect((((GameConfig.screenWidth-panelWidth)>>1)+panelWidth),((GameConfig.screenHeight-panelHeight)>>1),2,panelHeight);
        g.fillRect((((GameConfig.screenWidth-panelWidth)>>1)-2),(((GameConfig.screenHeight-panelHeight)>>1)+panelHeight),panelWidth+4,2);
        String text="";
        if(screenState==8) {
            text=strings[33];
        } else if(screenState==4) {
            text=strings[27]+" "+(firstUnsolved+1)+")"+" "+strings[28];
        } else text=strings[39];
        font.drawBlock(g,text.toCharArray(),((GameConfig.screenWidth-panelWidth)>>1)+(panelWidth>>1),panelY,panelWidth-4,panelHeight-4,Graphics.TOP|Graphics.HCENTER,textLines);
    }

    public final void paintControls(Graphics g) {
      paintTitleBar(g);
      int linesY = ((GameConfig.screenHeight-(font.lineHeight))>>1)-30;
      int linesYRenew =  linesY + font.lineHeight + 15;
      paintPanel(g,textX,linesYRenew,25+selectedIndex,scrollOffset);
    }

    public final void paintTitleBar(Graphics g) {
      int linesY = ((GameConfig.screenHeight-(font.lineHeight))>>1)-30;
      fillColorRect(g,4,linesY-1,GameConfig.screenWidth-9,font.lineHeight+3,0x804F95FF);//select
    
      font.drawText(g,menuItems[selectedIndex],(GameConfig.screenWidth>>1),linesY,Graphics.TOP|Graphics.HCENTER);
      g.setClip((GameConfig.screenWidth>>1)-(font.measureWidth(menuItems[selectedIndex].toCharArray())>>1)-3-(animOffset>>10)-arrowRects[0][2],linesY-1+((font.lineHeight+3)-arrowRects[0][3]>>1),arrowRects[0][2],arrowRects[0][3]);
      g.drawImage(arrowImage,(GameConfig.screenWidth>>1)-((font.measureWidth(menuItems[selectedIndex].toCharArray()))>>1)-arrowRects[0][2]-3-(animOffset>>10)-arrowRects[0][0],linesY-1+((font.lineHeight+3)-arrowRects[0][3]>>1)-arrowRects[0][1],Graphics.LEFT|Graphics.TOP);

      g.setClip((GameConfig.screenWidth>>1)+3+(animOffset>>10)+(font.measureWidth(menuItems[selectedIndex].toCharArray())>>1),linesY-1+((font.lineHeight+3)-arrowRects[0][3]>>1),arrowRects[1][2],arrowRects[1][3]);
      g.drawImage(arrowImage,(GameConfig.screenWidth>>1)+3+(animOffset>>10)+((font.measureWidth(menuItems[selectedIndex].toCharArray()))>>1)-arrowRects[1][0],linesY-1+((font.lineHeight+3)-arrowRects[0][3]>>1)-arrowRects[1][1],Graphics.LEFT|Graphics.TOP);
      g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
    }

    public static final void fillColorRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color & 0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public final void paintFrame(Graphics g) {
        midlet.drawBorder(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight,true, true);
        if(screenState!=6 && screenState!=7 && screenState!=9 && screenState !=10) {
            g.setClip(4,GameConfig.screenHeight-(iconsImage.getHeight())-4, iconsImage.getWidth()>>1, iconsImage.getHeight());
            g.drawImage(iconsImage, 4, GameConfig.screenHeight-iconsImage.getHeight()-4, Graphics.LEFT | Graphics.TOP);
        }
        if(screenState!=0 && screenState!=11) {
            g.setClip(GameConfig.screenWidth-(iconsImage.getWidth()>>1)-4,GameConfig.screenHeight-(iconsImage.getHeight())-4, iconsImage.getWidth()>>1, iconsImage.getHeight());
            g.drawImage(iconsImage, GameConfig.screenWidth-iconsImage.getWidth()-3, GameConfig.screenHeight-iconsImage.getHeight()-4, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
        g.drawImage(titleImage,GameConfig.screenWidth>>1, 0, Graphics.HCENTER | Graphics.TOP);
    }

    public final void paintPuzzleInfo(Graphics g) {
        g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
        g.setColor(0x84B5FF); 
        int panelTotalHeight=font.lineHeight*6;
        int panelVertY = GameConfig.screenHeight - panelTotalHeight - 30;
        int panelHoriX=(GameConfig.screenWidth-80)>>1;
        font.drawText(g,strings[4]+" "+strings[5],GameConfig.screenWidth>>1,panelVertY-font.lineHeight-6,Graphics.TOP|Graphics.HCENTER);
        g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
        g.fillRect(panelHoriX,panelVertY,80, panelTotalHeight);
        g.setColor(0x4F95FF);
        g.fillRect(panelHoriX,panelVertY, 80, (font.lineHeight>>1)+ font.lineHeight-2);
        g.setColor(0xBBD7FF);
        g.fillRect(panelHoriX-2,panelVertY,82,2);
        g.fillRect(panelHoriX-2,panelVertY,2,panelTotalHeight);
        g.setColor(0x000000);
        g.fillRect(panelHoriX-2,panelVertY+panelTotalHeight,82,2);
        g.fillRect(panelHoriX+80,panelVertY,2,panelTotalHeight+2);
        font.drawText(g, String.valueOf(puzzleIndex+1),panelHoriX+2+40,panelVertY+(font.lineHeight>>1)-3,Graphics.TOP|Graphics.HCENTER);
        font.drawText(g, strings[6+midlet.puzzleData[puzzleIndex][0]],panelHoriX+2,panelVertY+(font.lineHeight>>1)+font.lineHeight,Graphics.TOP|Graphics.LEFT);
        g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
        String text="";
        if(midlet.puzzleData[puzzleIndex][1]==0) {
            text=strings[13];
        } else if(midlet.puzzleData[puzzleIndex][1]==1) {
            text=strings[12];
        } else if(midlet.puzzleData[puzzleIndex][1]==2) {
            text=strings[14];
        }
        font.drawText(g, text ,panelHoriX+2,panelVertY+(font.lineHeight>>1)+(font.lineHeight<<1),Graphics.TOP|Graphics.LEFT);
        g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
        if(midlet.puzzleData[puzzleIndex][1]>0) {
            font.drawText(g, SudokuScreen.formatTime(midlet.puzzleData[puzzleIndex][2],false), panelHoriX + 40+2, panelVertY+(font.lineHeight>>1)+(font.lineHeight*3), Graphics.TOP|Graphics.HCENTER);
            font.drawText(g, strings[11]+" "+midlet.puzzleData[puzzleIndex][3],panelHoriX+40+2,panelVertY+(font.lineHeight>>1)+(font.lineHeight<<2),Graphics.TOP|Graphics.HCENTER);
            g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
        }
        g.setClip(panelHoriX-(animOffset>>10)-15,panelVertY+((panelTotalHeight+8-arrowRects[0][3])>>1),arrowRects[0][2],arrowRects[0][3]);
        g.drawImage(arrowImage,panelHoriX-(animOffset>>10)-15-arrowRects[0][0],panelVertY+((panelTotalHeight+8-arrowRects[0][3])>>1)-arrowRects[0][1],Graphics.LEFT|Graphics.TOP);
        g.setClip(panelHoriX+(animOffset>>10)+80+8,panelVertY+((panelTotalHeight+8-arrowRects[1][3])>>1),arrowRects[1][2],arrowRects[1][3]);
        g.drawImage(arrowImage,panelHoriX+(animOffset>>10)+80+8-arrowRects[1][0],panelVertY-arrowRects[1][1]+((panelTotalHeight+8-arrowRects[0][3])>>1),Graphics.LEFT|Graphics.TOP);
        g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
    }

    public final void paintMenu(Graphics g) {
        int menuY = ((GameConfig.screenHeight-(font.lineHeight*(menuItems.length)))>>1)-8;
        //selection
        paintMenuHighlight(g,menuY);
        for (int i = 0; i < menuItems.length; i++) {
            if(screenState!=2) {
                font.drawText(g, menuItems[i], 
                    GameConfig.screenWidth >> 1,
                    menuY+(font.lineHeight+9)*i,
                    Graphics.TOP|Graphics.HCENTER);
            } else { // options menu shows the on/off state of help and music
                String text=" ";
                if(menuItems[i].equals(strings[15])) {
                    text+=showCandidates?strings[18]:strings[19];
                }else if(menuItems[i].equals(strings[17])) {
                    text+=musicOn?strings[18]:strings[19];
                }
                font.drawText(g, menuItems[i]+text, GameConfig.screenWidth >> 1, menuY+(font.lineHeight+9)*i,Graphics.TOP|Graphics.HCENTER);
            }
            g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
        }
    }

    public final void paintMenuHighlight(Graphics g, int y) {
        y = (y-2)+((font.lineHeight+9)*selectedIndex) + ((font.lineHeight+4) - midlet.edgeImage.getHeight() >>1);
        g.setColor(0xBBD7FF);
        g.fillRect(11,y,GameConfig.screenWidth-22, font.lineHeight+3);
        g.setColor(0x84B5FF);
        g.fillRect(13,y,GameConfig.screenWidth-26, font.lineHeight+3);
        g.setColor(0x4F95FF);
        g.fillRect(15,y,GameConfig.screenWidth-30, font.lineHeight+3);
        g.setColor(0x0066FF);
        g.fillRect(17,y,GameConfig.screenWidth-34, font.lineHeight+3);
    }
    
    public final void pressKey(int key) {
        t9Input.pressKey(key);
    }

    public final void releaseKey(int key) {
        t9Input.pressSymbolKey(key);
    }
}
