/*
 * Draws a column of text lines from firstIndex, stopping at the last item or before the bottom
 * margin, with an Ok soft key and a scroll bar whose thumb follows firstIndex. lastIndex records
 * one past the last line drawn. growItems enlarges the items array five slots at a time.
 */
package Swap;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollBox {
   private int lineHeight = 12;
   private int textX = 25;
   private int itemSpacing = 20;
   private int listY = 40;
   private int scrollBottomPad = -30;
   int margin = 15;
   private int barHeight = 210;
   private int barX = 215;
   private int barY = 52;
   private int barInset = 15;
   private int scrollMin = 11;
   private String spacer = " ";
   String[] items = new String[]{null, null, null, null, null};
   GameCanvas game;
   int itemCount;
   int firstIndex;
   int lastFirst;
   int lastIndex;
   /**
    * screenWidth and screenHeight are captured once at construction.
    */
   int screenWidth;
   private int screenHeight;
   private int[] colors;
   Font font;
   private boolean scrollEnabled;

   public ScrollBox(GameCanvas game) {
      this.colors = new int[]{0, 0, 0};
      this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.scrollEnabled = true;
      this.game = game;
      this.screenWidth = game.width;
      this.screenHeight = game.height;
      // paint adds game.menuOffset back, so lines start at 40 plus any change in menuOffset since
      // construction.
      this.listY -= game.menuOffset;
   }

   public final void paint(Graphics graphics) {
      int y = this.listY + this.game.menuOffset;
      if(this.itemCount == 0) {
         graphics.setColor(this.colors[0], this.colors[1], this.colors[2]);
         graphics.drawString(this.spacer, (this.screenWidth - this.font.stringWidth(this.spacer)) / 2, (this.game.height - this.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(this.colors[0], this.colors[1], this.colors[2]);
         int index = this.firstIndex;

         // Lines are 20 px apart and stop once the next step would pass screenHeight - 30.
         for(; index < this.itemCount && y + this.itemSpacing < this.screenHeight + this.scrollBottomPad; y += this.itemSpacing, ++index) {
            TextRenderer.drawText(graphics, this.items[index], this.textX, y, Graphics.TOP | Graphics.LEFT, this.lineHeight, 5);
         }

         this.lastIndex = index;
      }

      // scroll bar track with a thumb placed by the first visible line
      if(this.scrollEnabled) {
         try {
            // The bar appears only with more than 11 items. The thumb offset is track * firstIndex
            // / range, so 21 items with firstIndex 5 give 195 * 5 / 10 = 97. Once the last item is
            // on screen, the thumb is pinned to 195.
            int track = this.barHeight - this.barInset;
            int range = this.itemCount - this.scrollMin;

            if(range > 0) {
               int thumbY = track * this.firstIndex / range;

               if(this.lastIndex == this.itemCount) {
                  thumbY = track;
               }

               graphics.setColor(60, 60, 60);
               graphics.fillRect(this.barX - 2, this.barY, 6, this.barHeight);
               graphics.setColor(255, 255, 128);
               graphics.drawRect(this.barX - 2, this.barY, 6, this.barHeight);
               graphics.fillRect(this.barX - 1, this.barY + thumbY + 1, 5, this.barInset - 1);
            }
         } catch (Exception ignored) {
         }
      }

      this.game.drawSoftKeys(graphics, "Ok", null);
   }

   /**
    * Grows only when size equals the current length, adding five slots and keeping the existing
    * entries in place.
    */
   public final void growItems(int size) {
      if(size == this.items.length) {
         String[] grown = new String[this.items.length + 5];
         System.arraycopy(this.items, 0, grown, 0, this.items.length);
         this.items = null;
         this.items = grown;
         System.gc();
      }

   }
}
