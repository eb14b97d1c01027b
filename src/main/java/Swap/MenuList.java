/*
 * Holds a list of up to 50 text entries and draws a scrolling window of them over a background,
 * with screen-specific layouts chosen by GameCanvas.state. Callers add entries with addItem and
 * set visibleCount, then call updateScroll after each change of selected. updateScroll keeps the
 * window from firstVisible up to but not including visibleEnd around the selection, and paint and
 * itemAt both walk that same window. paint stores the item position and spacing it used, and
 * itemAt relies on those stored values, so taps map to what was last drawn.
 */
package Swap;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList {
    GameCanvas game;
    private Image itemImage;
    private Image highlightImage;
    Image background;
    private Image lockImage;
    Image tryImage;
    String title;
    private String[] items = new String[50];
    /**
     * itemCount is the number of stored entries; count is copied from it by updateScroll.
     */
    int itemCount;
    private int firstVisible;
    private int visibleEnd;
    private int iconX;
    private int textX;
    private int textOffset;
    private int itemY;
    private int itemSpacing;
    private int lockDx;
    private int lockDy;
    int count;
    /**
     * visibleCount is the size of the scroll window; selected is the absolute index of the
     * highlighted entry.
     */
    int visibleCount;
    int selected;

    /**
     * Appends to the fixed array, so more than 50 entries throws ArrayIndexOutOfBoundsException.
     */
    final void addItem(String text) {
        this.items[this.itemCount] = text;
        ++this.itemCount;
    }

    final void paint(Graphics graphics) {
        MenuList menu = this;
        Graphics gfx = graphics;
        // Chooses layout constants for each menu screen. A state not listed keeps whatever values
        // the previous paint set, and only state 16 sets the lock offsets.
        switch (GameCanvas.state) {
            case 3:
                menu.itemY = 99 + menu.game.bottomOffset / 2;
                menu.iconX = menu.game.width / 2 - menu.highlightImage.getWidth() / 2;
                menu.itemSpacing = 36 + menu.game.bottomOffset / 12;
                // The +bottomOffset/2 here cancels the -bottomOffset/2 in the text y below. As a
                // result, text always sits 15 px plus the base offset (-4, -4, -7, 0 or -4) below
                // its bar's top.
                menu.textOffset = -4 + menu.game.bottomOffset / 2;
                break;
            case 5:
                menu.itemY = 102 + menu.game.bottomOffset / 2;
                menu.iconX = menu.game.width / 2 - menu.highlightImage.getWidth() / 2;
                menu.itemSpacing = 36 + menu.game.bottomOffset / 12;
                menu.textOffset = -4 + menu.game.bottomOffset / 2;
                break;
            case 8:
                menu.itemY = 53;
                menu.iconX = 14;
                menu.itemSpacing = 29 + menu.game.bottomOffset / 12;
                menu.textOffset = -7 + menu.game.bottomOffset / 2;
                break;
            case 14:
                menu.itemY = 54 + menu.game.bottomOffset / 2;
                menu.iconX = menu.game.width / 2 - menu.highlightImage.getWidth() / 2;
                menu.itemSpacing = 54 + menu.game.bottomOffset / 12;
                menu.textOffset = menu.game.bottomOffset / 2;
                break;
            case 16:
                menu.itemY = 7 + menu.game.bottomOffset / 2;
                menu.iconX = menu.game.width / 2 - menu.highlightImage.getWidth() / 2;
                menu.itemSpacing = 43 + menu.game.bottomOffset / 12;
                menu.textOffset = -4 + menu.game.bottomOffset / 2;
                menu.lockDx = 99;
                menu.lockDy = 1;
                break;
        }
        gfx.drawImage(this.background, 0, 0, 0);
        // Entries are positioned relative to firstVisible, so the first visible entry is always
        // drawn at itemY. For example, in state 3 with bottomOffset 0, the second visible bar is
        // at 99 + 36 = 135, and its text is at 135 + 15 - 4 = 146.
        for (int i = this.firstVisible; i < this.visibleEnd; ++i) {
            // State 8 is left-aligned at x 31, while all other states centre the text using its
            // rendered width.
            if (GameCanvas.state == 8) {
                menu.textX = 31;
            } else {
                menu.textX = (this.game.width - TextRenderer.stringWidth(this.items[i], this.game.fontHeight)) / 2;
            }
            switch (GameCanvas.state) {
                case 3:
                    // States 3 and 5 also draw the title image at the top, differing only by one
                    // pixel of y.
                    gfx.drawImage(menu.game.nameImage, (menu.game.width - menu.game.nameImage.getWidth()) / 2, -1, 0);
                    gfx.drawImage(menu.itemImage, menu.iconX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible), 0);
                    TextRenderer.drawText(gfx, menu.items[i], menu.textX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible) + 15 - menu.game.bottomOffset / 2 + menu.textOffset, 0, menu.game.fontHeight, 3);
                    if (menu.selected == i) {
                        if (!menu.game.isPointerSupported()) {
                            // The highlight bar is only shown for key navigation, and the text is
                            // drawn again so it stays on top of the bar.
                            gfx.drawImage(menu.highlightImage, menu.iconX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible), 0);
                        }
                        TextRenderer.drawText(gfx, menu.items[i], menu.textX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible) + 15 - menu.game.bottomOffset / 2 + menu.textOffset, 0, menu.game.fontHeight, 3);
                        break;
                    }
                    break;
                case 5:
                    gfx.drawImage(menu.game.nameImage, (menu.game.width - menu.game.nameImage.getWidth()) / 2, 0, 0);
                    gfx.drawImage(menu.itemImage, menu.iconX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible), 0);
                    TextRenderer.drawText(gfx, menu.items[i], menu.textX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible) + 15 - menu.game.bottomOffset / 2 + menu.textOffset, 0, menu.game.fontHeight, 3);
                    if (menu.selected == i) {
                        if (!menu.game.isPointerSupported()) {
                            gfx.drawImage(menu.highlightImage, menu.iconX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible), 0);
                        }
                        TextRenderer.drawText(gfx, menu.items[i], menu.textX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible) + 15 - menu.game.bottomOffset / 2 + menu.textOffset, 0, menu.game.fontHeight, 3);
                        break;
                    }
                    break;
                case 8:
                case 14:
                case 16:
                    gfx.drawImage(menu.itemImage, menu.iconX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible), 0);
                    TextRenderer.drawText(gfx, menu.items[i], menu.textX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible) + 15 - menu.game.bottomOffset / 2 + menu.textOffset, 0, menu.game.fontHeight, 3);
                    if (menu.selected == i) {
                        if (!menu.game.isPointerSupported()) {
                            gfx.drawImage(menu.highlightImage, menu.iconX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible), 0);
                        }
                        TextRenderer.drawText(gfx, menu.items[i], menu.textX, menu.itemY + menu.itemSpacing * (i - menu.firstVisible) + 15 - menu.game.bottomOffset / 2 + menu.textOffset, 0, menu.game.fontHeight, 3);
                    }
                    // Indexes unlocked by item position, so in state 16 the menu must hold no more
                    // items than unlocked has entries (five). Only state 16 draws locks.
                    if (GameCanvas.state == 16 && !menu.game.saveData.unlocked[i]) {
                        gfx.drawImage(menu.lockImage, menu.iconX + menu.lockDx, menu.itemY + menu.itemSpacing * (i - menu.firstVisible) + menu.lockDy, 0);
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Index of the entry drawn under the point in the last paint, or -1.
     */
    final int itemAt(int x, int y) {
        // Uses the positions from the last paint and returns an absolute entry index, not a
        // position within the window.
        for (int i = this.firstVisible; i < this.visibleEnd; ++i) {
            int top = this.itemY + this.itemSpacing * (i - this.firstVisible);
            if (x >= this.iconX && x < this.iconX + this.itemImage.getWidth() && y >= top && y < top + this.itemImage.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    MenuList(GameCanvas canvas) {
        try {
            final MenuList menunew = this;
            menunew.game = canvas;
            menunew.selected = 0;
            menunew.itemY = 0;
            // Requires canvas.saveData to exist already. The first entry is marked unlocked
            // whatever load has stored.
            menunew.game.saveData.unlocked[0] = true;
            menunew.itemImage = Image.createImage("/menu_unselect.png");
            menunew.highlightImage = Image.createImage("/Menu-Bar1.png");
            menunew.background = Image.createImage("/menuback.png");
            menunew.lockImage = Image.createImage("/lock.png");
            menunew.tryImage = Image.createImage("/try.png");
        } catch (IOException ex) {
        }
    }

    /**
     * Must run after each one-step move of selected. When every entry fits, or the selection is at
     * index 0, the window resets to the top.
     */
    final void updateScroll() {
        this.count = this.itemCount;
        if (this.visibleCount != this.count) {
            // Stepping one past the bottom scrolls down by one. For example, with 6 entries, 4
            // visible and a window of 0 to 4, selecting 4 gives a window of 1 to 5.
            if (this.selected == this.visibleEnd) {
                this.visibleEnd = this.selected + 1;
                this.firstVisible = this.visibleEnd - this.visibleCount;
                return;
            } else if (this.selected == this.firstVisible - 1) {
                this.firstVisible = this.selected;
                this.visibleEnd = this.firstVisible + this.visibleCount;
                return;
            } else if (this.selected != 0) {
                // Wrapping to the last entry puts the window at the end, and any other move inside
                // the window leaves it unchanged.
                if (this.selected != this.count - 1) {
                    return;
                }
                this.firstVisible = this.count - this.visibleCount;
                this.visibleEnd = this.count;
                return;
            }
        }
        this.firstVisible = 0;
        this.visibleEnd = this.visibleCount;
    }
}
