/*
 * Draws a list of text rows starting at firstItem, or a centered placeholder when itemCount is
 * zero, then an optional scrollbar and an Ok soft key through the parent canvas. paint stores in
 * lastVisibleIndex the index just past the last drawn row, and the scrollbar uses that value to
 * pin its thumb at the bottom.
 */
package Swap;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ItemListPanel {

    int itemCount;
    private String emptyText;
    int firstItem;
    int selectedIndex;
    int lastVisibleIndex;
    
    private int itemX;
    private int listTop;

    int screenWidth;
    private int screenHeight;

    private int rowHeight;
    private int rowStep;

    private int scrollX;
    private int scrollY;
    private int thumbHeight;
    private int scrollHeight;

    private int[] textColor;
    private boolean scrollVisible;

    private int bottomMargin;

    private int visibleRows;

    String[] items;

    Font font;
    GameCanvas parent;

    int panelWidth;

    public ItemListPanel(GameCanvas gc) {
        rowHeight = 12;
        itemX = 70;
        rowStep = 20;
        listTop = 35;
        bottomMargin = -30;
        panelWidth = 75;
        scrollHeight = 190;
        scrollX = 290;
        scrollY = 20;
        thumbHeight = 10;
        visibleRows = 11;
        emptyText = " ";
        items = new String[]{null, null, null, null, null};
        textColor = new int[]{0, 0, 0};
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        scrollVisible = true;

        parent = gc;
        screenWidth = gc.width;
        screenHeight = gc.height;
        // paint adds the current menuOffset back, so rows start at 35 unless the offset has
        // changed since construction.
        listTop -= gc.menuOffset;
    }

    public final void paint(Graphics g) {
        int y = listTop + parent.menuOffset;
        if (itemCount == 0) {

            g.setColor(textColor[0], textColor[1], textColor[2]);
            g.drawString(emptyText, (screenWidth - font.stringWidth(emptyText)) / 2, (parent.height - rowHeight) / 2, Graphics.TOP | Graphics.LEFT);

        } else {

            g.setColor(textColor[0], textColor[1], textColor[2]);

            int i = firstItem;
            // A row is drawn only while y plus the row step stays below screenHeight minus 30;
            // with a 240-pixel screen and an unchanged offset, rows sit at y 35 to 175, eight
            // rows.
            while (i < itemCount && y + rowStep < screenHeight + bottomMargin) {
                TextRenderer.drawText(g, items[i], itemX, y, Graphics.TOP | Graphics.LEFT, rowHeight, 5);
                y += rowStep;
                i++;
            }
            // One past the last drawn index; it equals itemCount only when the final item fit on
            // screen, and it keeps its old value while the list is empty.
            lastVisibleIndex = i;
        }

        if (scrollVisible) {
            // Scrollbar track with a thumb positioned by the first visible item
            try {
                // The thumb travels 190 - 10 - 55 = 125 pixels; for example 21 items give a range
                // of 10, and firstItem 4 puts it 125 * 4 / 10 = 50 pixels down.
                int track = scrollHeight - thumbHeight;
                track -= 55;
                int scrollRange;
                // The scrollbar is drawn only when there are more than 11 items.
                if ((scrollRange = itemCount - visibleRows) > 0) {
                    int thumbOffset = track * firstItem / scrollRange;
                    // When the last item is on screen the thumb sits at the end of its travel
                    // whatever firstItem gives.
                    if (lastVisibleIndex == itemCount) {
                        thumbOffset = track;
                    }
                    g.setColor(60, 60, 60);
                    g.fillRect(scrollX - 2, scrollY, 6, scrollHeight);
                    g.setColor(255, 255, 128);
                    g.drawRect(scrollX - 2, scrollY, 6, scrollHeight);
                    g.fillRect(scrollX - 1, scrollY + thumbOffset + 1, 5, thumbHeight - 1);
                }
            } catch (Exception e) {}
        }

        parent.drawSoftKeys(g, "Ok", null);
    }

    /**
     * Grows only when i equals the current length, adding five slots and copying the old entries,
     * so length 5 and i 5 give 10 slots; any other i leaves the array unchanged.
     */
    public final void ensureCapacity(int i) {
        if (i == items.length) {
            String[] grown = new String[items.length + 5];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = null;
            items = grown;
            System.gc();
        }

    }
}
