package Swap;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The 5x5 board of one level. GameCanvas.paint draws and advances it each frame and keyPressed
 * plays it. grid[x][y] runs across in 46 px steps and down in 30 px steps; 0 is empty and 1 to 6
 * a bird kind, which picks the frame of the bird strip.
 */
final class BoardScreen {
    GameCanvas game;

    int[][] grid = new int[5][5];
    // 7 while a cleared cell flashes
    int[][] marks = new int[5][5];
    // The cursor's cell, grid[cursorX][cursorY]
    int cursorX;
    int cursorY;
    boolean selected;
    boolean settled;
    int swapTemp;

    // Counters shared by the whole board: runs of five, four and three across, runs down, falls,
    // flashes, empty cells and the cursor blink
    int fiveRunCount;
    int fourRunCount;
    int threeRunCount;
    int verticalRunCount;
    int fallCount;
    int flashTimer;
    int emptyCount;
    int cursorBlink;

    int level;
    int moves;
    int targetMoves;
    boolean won;
    boolean lost;
    boolean showWin;
    boolean levelCounted;
    boolean jingleStarted;
    boolean repaintNeeded;
    // Button chosen on the win dialog (0 Retry, 1 Next, 2 Menu) and on the lose dialog (0 Retry,
    // 1 Menu)
    int winChoice;
    int lostChoice;

    // Layout, most of it set by paint
    int x;
    int y;
    int gridX;
    int gridY;
    int bannerX;
    int captionDy;
    int panelX;
    int panelY;
    int textDx;
    int textDy;
    int barX;
    int barY;
    int panel2X;
    int panel2Y;
    int text2Dx;
    int text2Dy;

    Image bg1;
    Image bg2;
    Image bg3;
    Image bg4;
    Image tiles;
    Image flashImage;
    Image banner;
    Image dialog;
    Image caption;
    Image selector;
    Image starTile;
    Image starFill;
    Image starOne;
    Image starTwo;
    Image starThree;

    BoardScreen(GameCanvas game) {
        this.game = game;
        settled = true;
        // The grid starts one 30 px row down, under the banner, where the flash pass draws.
        gridX = 0;
        gridY = 30;
        try {
            bg1 = Image.createImage("/bg1.png");
            bg2 = Image.createImage("/bg2.png");
            bg3 = Image.createImage("/bg3.png");
            bg4 = Image.createImage("/bg4.png");
            tiles = Image.createImage("/birds.png");
            flashImage = Image.createImage("/flash.png");
            banner = Image.createImage("/banner.png");
            dialog = Image.createImage("/dialog.png");
            caption = Image.createImage("/lose.png");
            selector = Image.createImage("/selector.png");
            starTile = Image.createImage("/star_empty.png");
            starFill = Image.createImage("/star_full.png");
            starOne = Image.createImage("/rating1.png");
            starTwo = Image.createImage("/rating2.png");
            starThree = Image.createImage("/rating3.png");
        } catch (IOException ignored) {
        }
    }

    /**
     * Starts a level of the current room (game.room). Line room * 30 + level of levels.txt holds
     * the move target, then the 25 cells row by row from the top, each row from the left.
     */
    final void loadLevel(int level) {
        try {
            InputStream in = getClass().getResourceAsStream("/levels.txt");
            int c = 0;
            for (int line = game.room * 30 + level; line > 0 && c != -1; ) {
                c = in.read();
                if (c == '\n') {
                    line--;
                }
            }
            targetMoves = 0;
            for (c = in.read(); c != ' '; c = in.read()) {
                targetMoves = targetMoves * 10 + c - '0';
            }
            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < 5; x++) {
                    do {
                        c = in.read();
                    } while (c == ' ');
                    grid[x][y] = c - '0';
                    marks[x][y] = 0;
                }
            }
            in.close();
        } catch (IOException ignored) {
        }
        this.level = level;
        game.currentLevel = level;
        moves = 0;
        selected = false;
        won = false;
        lost = false;
        showWin = false;
        levelCounted = false;
        jingleStarted = false;
        fiveRunCount = 0;
        fourRunCount = 0;
        threeRunCount = 0;
        verticalRunCount = 0;
        fallCount = 0;
        flashTimer = 0;
        emptyCount = 0;
        // Off the board, so that checkSettled puts the cursor on a bird.
        cursorX = 5;
        checkSettled();
        // The paint loop starts GamePlay.mid once the menu music has stopped.
        game.stopMusic();
        GameCanvas.setState(11);
    }

    /**
     * Once nothing flashes or falls, the board is settled again, and a cursor that no longer sits
     * on a bird moves onto the first one, column by column from the left.
     */
    final void checkSettled() {
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                if (marks[x][y] == 7 || grid[x][y] > 0 && y < 4 && grid[x][y + 1] == 0) {
                    return;
                }
            }
        }
        settled = true;
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                if (grid[x][y] != 0 && (cursorX > 4 || cursorY < 0 || cursorY > 4 || grid[cursorX][cursorY] == 0)) {
                    cursorX = x;
                    cursorY = y;
                }
            }
        }
    }
}
