/*
 * Draws a vertical menu of text rows over a full-screen background and tracks which row is
 * selected and which slice of the list is on screen. updateScroll moves the window [scrollStart,
 * visibleEnd) so it follows selected, and paint draws only the rows inside that window. Row
 * geometry is chosen from GameCanvas.state on every paint, so one object serves several screens.
 * In state 16, rows whose room is not marked unlocked in saveData get a lock icon.
 */
package Swap;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu {
   GameCanvas game;
   private Image itemBg;
   private Image selectBg;
   Image background;
   private Image lockIcon;
   Image tryIcon;
   String title;
   private String[] items = new String[50];
   int itemCount;
   int scrollStart;
   private int visibleEnd;
   private int centerX;
   private int textLeft;
   private int textOffset;
   int listTop;
   int rowSpacing;
   private int lockOffsetX;
   private int lockOffsetY;
   int count;
   /**
    * Number of rows shown at once; it is not assigned anywhere in this class.
    */
   int visibleCount;
   /**
    * Absolute index into items, not relative to scrollStart.
    */
   int selected;

   /**
    * Appends at itemCount, and nothing here removes items. With 50 slots, a 51st call throws
    * ArrayIndexOutOfBoundsException.
    */
   final void addItem(String item) {
      this.items[this.itemCount] = item;
      ++this.itemCount;
   }

   /**
    * bottomOffset moves the list down by half its value and widens the row spacing by a twelfth. With
    * bottomOffset 24, state 3 on a key device gives listTop 61 and spacing 62.
    */
   final void paint(Graphics graphics) {
      // State 8 has no case here, so listTop, centerX, rowSpacing and textOffset keep whatever the
      // last painted state left in them. lockOffsetX and lockOffsetY are set only for state 16 and
      // read only there.
      switch(GameCanvas.state) {
      case 3:
         if(this.game.isPointerSupported()) {
            this.listTop = 31 + this.game.bottomOffset / 2;
         } else {
            this.listTop = 49 + this.game.bottomOffset / 2;
         }

         this.centerX = this.game.width / 2 - this.selectBg.getWidth() / 2;
         this.rowSpacing = 60 + this.game.bottomOffset / 12;
         this.textOffset = this.game.bottomOffset / 2;
         break;
      case 5:
         this.listTop = 129 + this.game.bottomOffset / 2;
         this.centerX = this.game.width / 2 - this.selectBg.getWidth() / 2;
         this.rowSpacing = 49 + this.game.bottomOffset / 12;
         this.textOffset = this.game.bottomOffset / 2;
         break;
      case 14:
         this.listTop = 91 + this.game.bottomOffset / 2;
         this.centerX = this.game.width / 2 - this.selectBg.getWidth() / 2;
         this.rowSpacing = 60 + this.game.bottomOffset / 12;
         this.textOffset = this.game.bottomOffset / 2;
         break;
      case 16:
         this.listTop = 21 + this.game.bottomOffset / 2;
         this.centerX = this.game.width / 2 - this.selectBg.getWidth() / 2;
         this.rowSpacing = 49 + this.game.bottomOffset / 12;
         this.textOffset = this.game.bottomOffset / 2;
         this.lockOffsetX = 121;
         this.lockOffsetY = 3;
      }

      graphics.drawImage(this.background, 0, 0, 0);

      // Window row n is drawn at listTop + rowSpacing * (n - scrollStart). Scrolling therefore
      // changes which items fill the fixed slots rather than moving the slots; visibleEnd is
      // exclusive.
      for(int index = this.scrollStart; index < this.visibleEnd; ++index) {
         // State 8 left-aligns text at x 31, and every other state centres it by its rendered
         // width. For example, width 240 and a 100 px string give textLeft 70.
         if(GameCanvas.state == 8) {
            this.textLeft = 31;
         } else {
            this.textLeft = (this.game.width - TextRenderer.stringWidth(this.items[index], this.game.fontHeight)) / 2;
         }

         switch(GameCanvas.state) {
         case 3:
            graphics.drawImage(this.itemBg, this.centerX, this.listTop + this.rowSpacing * (index - this.scrollStart), 0);
            // textOffset equals bottomOffset / 2 and cancels the subtraction, so the text always sits
            // 15 px below the row top.
            TextRenderer.drawText(graphics, this.items[index], this.textLeft, this.listTop + this.rowSpacing * (index - this.scrollStart) + 15 - this.game.bottomOffset / 2 + this.textOffset, 0, this.game.fontHeight, 3);
            // The selected row's text is drawn twice. The highlight bar covers the first pass, so
            // the second pass puts the text back on top. On touch devices the bar shows only while
            // dragging.
            if(this.selected == index) {
               if(!this.game.isPointerSupported() || this.game.dragging) {
                  graphics.drawImage(this.selectBg, this.centerX, this.listTop + this.rowSpacing * (index - this.scrollStart), 0);
               }

               TextRenderer.drawText(graphics, this.items[index], this.textLeft, this.listTop + this.rowSpacing * (index - this.scrollStart) + 15 - this.game.bottomOffset / 2 + this.textOffset, 0, this.game.fontHeight, 3);
            }
            break;
         case 5:
            // The name image is drawn at the top centre inside the row loop, so it is drawn once
            // per visible row at the same spot.
            graphics.drawImage(this.game.nameImage, (this.game.width - this.game.nameImage.getWidth()) / 2, 0, 0);
            graphics.drawImage(this.itemBg, this.centerX, this.listTop + this.rowSpacing * (index - this.scrollStart), 0);
            TextRenderer.drawText(graphics, this.items[index], this.textLeft, this.listTop + this.rowSpacing * (index - this.scrollStart) + 15 - this.game.bottomOffset / 2 + this.textOffset, 0, this.game.fontHeight, 3);
            if(this.selected == index) {
               if(!this.game.isPointerSupported() || this.game.dragging) {
                  graphics.drawImage(this.selectBg, this.centerX, this.listTop + this.rowSpacing * (index - this.scrollStart), 0);
               }

               TextRenderer.drawText(graphics, this.items[index], this.textLeft, this.listTop + this.rowSpacing * (index - this.scrollStart) + 15 - this.game.bottomOffset / 2 + this.textOffset, 0, this.game.fontHeight, 3);
            }
            break;
         case 8:
         case 14:
         case 16:
            graphics.drawImage(this.itemBg, this.centerX, this.listTop + this.rowSpacing * (index - this.scrollStart), 0);
            TextRenderer.drawText(graphics, this.items[index], this.textLeft, this.listTop + this.rowSpacing * (index - this.scrollStart) + 15 - this.game.bottomOffset / 2 + this.textOffset, 0, this.game.fontHeight, 3);
            if(this.selected == index) {
               if(!this.game.isPointerSupported() || this.game.dragging) {
                  graphics.drawImage(this.selectBg, this.centerX, this.listTop + this.rowSpacing * (index - this.scrollStart), 0);
               }

               TextRenderer.drawText(graphics, this.items[index], this.textLeft, this.listTop + this.rowSpacing * (index - this.scrollStart) + 15 - this.game.bottomOffset / 2 + this.textOffset, 0, this.game.fontHeight, 3);
            }

            // The list index is used directly as the room index into unlocked.
            if(GameCanvas.state == 16 && !this.game.saveData.unlocked[index]) {
               graphics.drawImage(this.lockIcon, this.centerX + this.lockOffsetX, this.listTop + this.rowSpacing * (index - this.scrollStart) + this.lockOffsetY, 0);
            }
         }
      }

   }

   ItemMenu(GameCanvas game) {
      // An IOException is swallowed, which leaves the failing image and every image after it null.
      try {
         this.game = game;
         this.selected = 0;
         this.listTop = 0;
         // Room 0 is forced unlocked on each construction, so the first entry of the state-16 list
         // never shows a lock.
         this.game.saveData.unlocked[0] = true;
         this.itemBg = Image.createImage("/menu_unselect.png");
         this.selectBg = Image.createImage("/Menu-Bar1.png");
         this.background = Image.createImage("/menuback.png");
         this.lockIcon = Image.createImage("/lock.png");
         this.tryIcon = Image.createImage("/try.png");
      } catch (IOException ignored) {
      }
   }

   /**
    * Keeps a visibleCount-row window around selected, on the assumption that selected moved by one
    * step or wrapped between the ends. When every item fits, or selected is 0, the window resets
    * to the top.
    */
   final void updateScroll() {
      this.count = this.itemCount;

      if (this.visibleCount != this.count) {
         // The selection stepped one past the bottom, so the window slides down by one. With
         // visibleCount 4 and window 0..4, selected 4 gives visibleEnd 5 and scrollStart 1.
         if (this.selected == this.visibleEnd) {
            this.visibleEnd = this.selected + 1;
            this.scrollStart = this.visibleEnd - this.visibleCount;
            return;
         }

         // The selection stepped one above the top, so the window slides up and selected becomes
         // its first row.
         if (this.selected == this.scrollStart - 1) {
            this.scrollStart = this.selected;
            this.visibleEnd = this.scrollStart + this.visibleCount;
            return;
         }

         if (this.selected != 0) {
            // A wrap to the last item shows the final visibleCount rows; count 10 and visibleCount
            // 4 give 6..10. Any other move inside the window leaves it unchanged.
            if (this.selected == this.count - 1) {
               this.scrollStart = this.count - this.visibleCount;
               this.visibleEnd = this.count;
            }

            return;
         }
      }

      this.scrollStart = 0;
      this.visibleEnd = this.visibleCount;
   }
}
