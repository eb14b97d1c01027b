/*
 * Lays out, draws and hit-tests a paged grid of level buttons. paint first calls computeLayout,
 * which fits as many cells as the screen allows, splits totalLevels into pages and picks the page
 * that holds selectedLevel. paint then draws only that page's index range, from firstLevel up to
 * but not including endLevel, and records each cell's corner in cellX and cellY. levelAt reads
 * those recorded corners, so it always reflects the most recent paint. A level is drawn locked
 * when its zero-based index exceeds the saved score for the current room.
 */
package Swap;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelect {
    GameCanvas game;
    /**
     * Holds up to 50 labels, of which initLabels fills the first 30 with "1" to "30".
     */
    private String[] labels = new String[50];
    // Where paint drew each level's cell
    private int[] cellX = new int[50];
    private int[] cellY = new int[50];
    private int slack;
    private int lockOffset;
    private int rowHeight;
    private int rowPitch;
    private int textDy;
    private int iconLeft;
    private int zeroOffset;
    private int textDx;
    private int pad;
    /**
     * pageCount, rows and columns are recomputed by computeLayout on every paint, and currentPage
     * is 1-based.
     */
    int pageCount;
    int currentPage;
    int rows;
    int columns;
    private int cellWidth;
    int totalLevels;
    private int pageSize;
    /**
     * selectedLevel is a zero-based level index.
     */
    int selectedLevel;
    int firstLevel;
    int endLevel;
    private int drawX;
    private int drawY;
    private int gridTop;
    private int screenWidth;
    private boolean flag;
    private Image lockImage;
    private Image levelImage;
    private Image selectImage;

    /**
     * Sets a fixed 30 levels and resets the selection to the first level on page 1.
     */
    final void initLabels(int levels) {
        currentPage = 1;
        for (int i = 0; i < 30; i++) {
            labels[i] = "" + (i + 1);
        }
        selectedLevel = 0;
        totalLevels = 30;
    }

    final void paint(Graphics graphics) {
        // Layout runs before each draw, so a changed selectedLevel moves the view to its page
        // before anything is drawn.
        computeLayout();
        Graphics gfx = graphics;
        LevelSelect menu = this;
        this.game.board.repaintNeeded = false;
        menu.rowHeight = menu.levelImage.getHeight() / 3;
        menu.textDy = -4;
        menu.iconLeft = 7;
        menu.zeroOffset = 0;
        // The vertical gap is a third of the image height, so a 40 px image gives rowHeight 13 and
        // rowPitch 53.
        menu.rowPitch = menu.levelImage.getHeight() + menu.rowHeight;
        menu.screenWidth = menu.game.width;
        for (int page = 1; page <= menu.pageCount; page++) {
            if (page == menu.currentPage) {
                int col = 0;
                int row = 0;
                for (int i = menu.firstLevel; i < menu.endLevel; i++) {
                    // Each column is preceded by one cellWidth gap, plus the iconLeft margin. With
                    // cellWidth 13, image width 40 and col 1 this gives 13 + 13 + 7 + 40 = 73.
                    menu.drawX = col * menu.cellWidth + menu.cellWidth + menu.iconLeft + menu.levelImage.getWidth() * col;
                    menu.drawY = menu.gridTop + menu.cellWidth + row * menu.cellWidth + menu.rowPitch * row;
                    gfx.drawImage(menu.levelImage, menu.drawX, menu.drawY, 0);
                    // Recorded so that levelAt hit-tests against exactly where the cell was drawn.
                    menu.cellX[i] = menu.drawX;
                    menu.cellY[i] = menu.drawY;
                    int r = row;
                    int cc = col;
                    int li = i;
                    Graphics g = gfx;
                    LevelSelect m = menu;
                    m.lockOffset = 29;
                    m.textDx = 2;
                    m.pad = 0;
                    String str = "" + (li + 1);
                    // scores[room] is the highest unlocked zero-based index. With a score of 2,
                    // labels 1 to 3 are open and label 4 shows the lock, still with the selection
                    // frame on key devices.
                    if (li > m.game.saveData.scores[m.game.room]) {
                        g.drawImage(m.lockImage, m.drawX + m.lockOffset / 4, m.drawY + m.lockOffset / 4, 0);
                        if (li == m.selectedLevel && !m.game.isPointerSupported()) {
                            g.drawImage(m.selectImage, m.drawX, m.drawY, 0);
                        }
                    } else {
                        if (li == m.selectedLevel && !m.game.isPointerSupported()) {
                            g.drawImage(m.selectImage, m.drawX, m.drawY, 0);
                        }
                        // Indices up to 8 give one-digit labels "1" to "9", which textDx shifts 2
                        // px right so they sit centred like the two-digit labels.
                        if (li > 8) {
                            TextRenderer.drawText(g, str, cc * m.cellWidth + m.cellWidth + m.levelImage.getWidth() / 2 + m.levelImage.getWidth() * cc, m.gridTop + m.rowPitch / 2 + m.rowPitch * r + m.cellWidth + r * m.cellWidth - 7 + m.textDy, 0, m.game.fontHeight, 5);
                        } else {
                            TextRenderer.drawText(g, str, cc * m.cellWidth + m.cellWidth + m.levelImage.getWidth() / 2 + m.levelImage.getWidth() * cc + m.textDx, m.gridTop + m.rowPitch / 2 + m.rowPitch * r + m.cellWidth + r * m.cellWidth - 7 + m.textDy, 0, m.game.fontHeight, 5);
                        }
                    }
                    // Cells fill in reading order, wrapping to a new row after columns cells.
                    col++;
                    if (col >= menu.columns) {
                        col = 0;
                        row++;
                    }
                    if (row >= menu.rows) {
                        row = 0;
                    }
                }
            }
            menu.drawPageMarkers(gfx);
        }
        // Pointer devices choose a level by tapping, so only Back gets a soft-key label.
        if (this.game.isPointerSupported()) {
            this.game.drawSoftKeys(graphics, null, "Back");
        } else {
            this.game.drawSoftKeys(graphics, "Select", "Back");
        }
    }

    /**
     * Draws one 10 px square per page, 15 px apart, centred on screenWidth; paint must have set
     * screenWidth first. With width 240 and 2 pages, the squares start at x 114 and 129. The
     * current page is white with a black frame, and the others are blue.
     */
    private void drawPageMarkers(Graphics graphics) {
        for (int i = 1; i <= this.pageCount; i++) {
            if (i == this.currentPage) {
                graphics.setColor(0, 0, 0);
                graphics.drawRect(i * 15 + 2 + (this.screenWidth - this.pageCount * 15) / 2 - 9, this.game.height - 16 - 1, 12, 12);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(i * 15 + 2 + (this.screenWidth - this.pageCount * 15) / 2 - 8, this.game.height - 16, 10, 10);
            } else {
                graphics.setColor(0, 0, 190);
                graphics.fillRect(i * 15 + 2 + (this.screenWidth - this.pageCount * 15) / 2 - 8, this.game.height - 16, 10, 10);
            }
        }
    }

    /**
     * Level whose cell the last paint drew under the point on the current page, or -1.
     */
    final int levelAt(int x, int y) {
        // Scans only the current page's range and returns a zero-based level index.
        for (int i = this.firstLevel; i < this.endLevel; i++) {
            if (x >= this.cellX[i] && x < this.cellX[i] + this.levelImage.getWidth() && y >= this.cellY[i] && y < this.cellY[i] + this.levelImage.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    LevelSelect(GameCanvas canvas) {
        this.game = canvas;
        this.flag = false;
        this.drawX = 0;
        this.drawY = 0;
        // If a load throws IOException, the images after it are not loaded and their fields stay
        // null.
        try {
            this.lockImage = Image.createImage("/lock.png");
            this.levelImage = Image.createImage("/level.png");
            this.selectImage = Image.createImage("/level_selectiopn.png");
        } catch (IOException ex) {
        }
    }

    final void computeLayout() {
        this.gridTop = 39;
        // For example, on a 240x320 screen with 40 px images: rows = 265 / 60 = 4, columns = 191 /
        // 40 = 4, and the gap cellWidth = (240 - 160) / 6 = 13. The screen must fit at least one
        // row and one column, or pageSize is zero and the % below throws ArithmeticException.
        this.rows = (this.game.height - (this.gridTop + 16)) / (this.levelImage.getHeight() + this.levelImage.getHeight() / 2);
        this.columns = (this.game.width - 49) / this.levelImage.getWidth();
        this.slack = this.game.width - this.columns * this.levelImage.getWidth();
        this.cellWidth = this.slack / (this.columns + 2);
        this.slack = this.game.height - (this.gridTop + 16) - (this.rows * this.levelImage.getHeight() + (this.rows + 1) * this.cellWidth);
        this.pageSize = this.columns * this.rows;
        // Rounds up: 30 levels at 16 per page leave 14 over, giving 2 pages.
        int n = this.totalLevels % this.pageSize;
        if (n == 0) {
            this.pageCount = this.totalLevels / this.pageSize;
        } else {
            this.pageCount = this.totalLevels / this.pageSize + 1;
        }
        // A single page shrinks rows to the number actually filled, rounded up.
        if (this.pageCount == 1) {
            this.rows = (this.totalLevels + this.columns - 1) / this.columns;
        }
        this.slack = this.game.width - (this.pageCount * 10 + 80);
        if (this.pageSize > this.totalLevels) {
            this.pageSize = this.totalLevels;
        }
        // Chooses the 1-based page holding selectedLevel, first clamping a negative selection to
        // 0. With pageSize 16, index 16 is on page 2, and index 20 gives 20 / 16 + 1 = 2.
        if (this.selectedLevel < this.pageSize) {
            if (this.selectedLevel < 0) {
                this.selectedLevel = 0;
            }
            this.currentPage = 1;
        } else if (this.selectedLevel == this.pageSize) {
            this.currentPage = 2;
        } else if (this.selectedLevel > this.pageSize) {
            this.currentPage = this.selectedLevel / this.pageSize + 1;
        }
        // The last page starts at pageSize * (pageCount - 1) and is cut at totalLevels. With 30
        // levels and a pageSize of 16 it spans indices 16 to 29, and rows becomes 14 / 4 rounded
        // up, which is 4.
        if (this.currentPage == this.pageCount) {
            this.firstLevel = this.pageSize * (this.pageCount - 1);
            this.endLevel = this.firstLevel + this.pageSize;
            if (this.endLevel > this.totalLevels) {
                this.endLevel = this.totalLevels;
            }
            if (this.endLevel - this.firstLevel < this.pageSize) {
                this.rows = (this.endLevel - this.firstLevel) / this.columns;
                if ((this.endLevel - this.firstLevel) % this.columns != 0) {
                    this.rows = (this.endLevel - this.firstLevel) / this.columns + 1;
                }
            }
        } else {
            this.firstLevel = (this.currentPage - 1) * this.pageSize;
            this.endLevel = this.firstLevel + this.pageSize;
        }
    }
}
