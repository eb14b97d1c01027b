/*
 * Shows the levels of the current room as a paged grid of icons, puts a lock on levels beyond the
 * room's entry in saveData.scores, and moves a selection cursor in response to key codes. layout
 * derives columns, rows, page size, the current page and that page's index range from the screen
 * size, the icon size and selectedIndex. paint calls layout first, then draws the current page,
 * the neighbouring pages shifted a screen width left and right, and the page markers.
 * handleKeyPress changes selectedIndex and currentPage, and on confirm asks game.board to load the
 * selected level if it is unlocked.
 */
package Swap;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMenu {
    GameCanvas game;
    private String[] labels;
    private int spare;
    int cellOffset;
    int columnCount;
    /**
     * Horizontal shift subtracted from every cell x on all three drawn pages.
     */
    int scrollX;
    int scrollY;
    int viewWidth;
    int menuHeight;
    private int iconSize;
    private int startX;
    private int cellHeight;
    private int rowStart;
    private int colStart;
    private int labelOffsetX;
    private int labelPadX;
    private int labelPadY;
    int pageCount;
    int currentPage;
    int rowCount;
    int colCount;
    int cellGap;
    private int levelCount;
    int pageSize;
    int selectedIndex;
    /**
     * pageStart and pageEnd form the half-open index range of the current page, recomputed by
     * layout.
     */
    int pageStart;
    int pageEnd;
    private int cellX;
    private int cellY;
    int gridTop;
    private int screenWidth;
    boolean repaintNeeded;
    /**
     * When true, the cursor is drawn on touch devices as well; key devices always show it.
     */
    boolean forceCursor;
    private Image lockIcon;
    Image levelIcon;
    private Image selectIcon;
 
    /**
     * Fills labels "1" to "30" into the first 30 of the 50 slots, sets levelCount to 30, and
     * resets the selection to the first level on page 1.
     */
    final void initLevels(int mode) {
    	this.currentPage = 1;
        
        for(int level = 0; level < 30; ++level) {
           this.labels[level] = "" + (level + 1);
        }
        this.selectedIndex =0;
        this.levelCount = 30;
    }
    
    final void paint(Graphics graphics) {
        // Running layout first makes pageStart, pageEnd, rowCount and currentPage match
        // selectedIndex before anything is drawn.
        this.layout();
        this.game.board.repaintNeeded = false;

        this.startX = 0;
        this.rowStart = 0;

        this.colStart = 0;
        
        this.labelOffsetX = -9;

        this.cellHeight = this.levelIcon.getHeight();
        this.screenWidth = this.game.width;

		// Only the current page and its two neighbours are drawn. drawPageMarkers runs at the end
		// of each iteration, so the markers are redrawn once for every page reached.
		pages:
		for (int page = 1; page <= this.pageCount; page++) {
			if (page == this.currentPage) {
				int col = 0;
				int row = 0;

				for (int index = this.pageStart; index < this.pageEnd; index++) {
					// The cell origin is x = cellGap + col * (cellGap + iconWidth) - scrollX and y
					// = 54 + cellGap + row * (cellGap + iconHeight). With cellGap 13, a 40 px icon
					// and scrollX 0, column 2 starts at x 119.
					this.cellX = this.cellGap + col * this.cellGap
							+ this.levelIcon.getWidth() * col - this.scrollX;
					this.cellY = 54 + this.cellGap + row * this.cellGap
							+ this.cellHeight * row;
					graphics.drawImage(this.levelIcon, this.cellX, this.cellY, 0);

					// The lock is inset by iconSize / 4, which is 7 px right of and below the cell
					// corner.
					this.iconSize = 28;
					this.labelPadX = 6;
					this.labelPadY = 3;
					String label = "" + (index + 1);

					// Levels up to and including scores for this room are playable. Only a
					// higher index gets the lock.
					if (index > this.game.saveData.scores[this.game.room]) {
						graphics.drawImage(this.lockIcon,
								this.cellX + this.iconSize / 4,
								this.cellY + this.iconSize / 4, 0);

						// A locked cell can still carry the cursor, but it gets no number.
						if (index == this.selectedIndex
								&& (!this.game.isPointerSupported() || this.forceCursor)) {
							graphics.drawImage(this.selectIcon, this.cellX,
									this.cellY, 0);
						}
					} else {
						if (index == this.selectedIndex
								&& (!this.game.isPointerSupported() || this.forceCursor)) {
							graphics.drawImage(this.selectIcon, this.cellX,
									this.cellY, 0);
						}

						// two-digit labels use a smaller horizontal padding
						if (index > 8) {
							// Text x starts at the icon centre and adds the pad plus labelOffsetX
							// (-9). That gives a net -6 for two-digit labels and -3 for single
							// digits, and y sits 7 px above the icon's vertical centre.
							TextRenderer
									.drawText(graphics,
											label,
											this.cellGap
													+ col
													* this.cellGap
													+ this.levelIcon.getWidth()
													/ 2
													+ this.levelIcon.getWidth()
													* col - this.scrollX
													+ this.labelPadY
													+ this.labelOffsetX,
											54
													+ this.cellHeight
													/ 2
													+ this.cellHeight
													* row + this.cellGap
													+ row * this.cellGap - 7,
											0, this.game.fontHeight, 5);
						} else {
							TextRenderer
									.drawText(graphics,
											label,
											this.cellGap
													+ col
													* this.cellGap
													+ this.levelIcon.getWidth()
													/ 2
													+ this.levelIcon.getWidth()
													* col - this.scrollX
													+ this.labelPadX
													+ this.labelOffsetX,
											54
													+ this.cellHeight
													/ 2
													+ this.cellHeight
													* row + this.cellGap
													+ row * this.cellGap - 7,
											0, this.game.fontHeight, 5);
						}
					}

					// col wraps at colCount and row wraps at rowCount, so indices fill the grid
					// across and then down.
					++col;

					if (col >= this.colCount) {
						col = 0;
						++row;
					}

					if (row >= this.rowCount) {
						row = 0;
					}
				}
			} else if (page == this.currentPage - 1) {
				int rows = this.rowCount;
				int col = 0;
				int row = 0;
				int end = this.pageEnd;

				// On the last page the current range can be shorter than a page, but the page
				// before it is full. The loop is therefore widened to pageSize cells, with rows
				// set to pageSize / colCount.
				if (this.currentPage == this.pageCount) {
					end = this.pageStart + this.pageSize;
					rows = end - this.pageStart;
					rows = rows / this.colCount;
				}

				// previous page, drawn one screen width to the left
				for (int index = this.pageStart; index < end; index++) {
					// The loop walks the current range, and subtracting pageSize maps each index
					// to the previous page's level. x is shifted left by a screen width plus a
					// quarter of one.
					graphics.drawImage(this.levelIcon, -this.screenWidth / 4 + this.cellGap + col
							* this.cellGap + this.levelIcon.getWidth()
							* col - this.scrollX - this.screenWidth, 54 + this.cellHeight
							* row + this.cellGap + row * this.cellGap, 0);

					// Only state 12 adds locks and numbers on neighbouring pages; these numbers
					// are centred with stringWidth rather than fixed pads.
					if (GameCanvas.state == 12) {
						if (index - this.pageSize > this.game.saveData.scores[this.game.room]) {
							graphics.drawImage(this.lockIcon, -this.screenWidth / 4 + this.cellGap
									+ col * this.cellGap + this.levelIcon.getWidth()
									* col - this.scrollX - this.screenWidth, 54 + this.cellHeight
									* row + this.cellGap + row * this.cellGap, 0);
						} else {
							TextRenderer.drawText(
									graphics,
									this.labels[index - this.pageSize],
									-this.screenWidth / 4 + this.cellGap + col * this.cellGap
											+ this.levelIcon.getWidth() / 2
											+ this.levelIcon.getWidth() * col
											- TextRenderer.stringWidth(this.labels[index - this.pageSize],
													this.game.fontHeight) / 2
											- this.scrollX - this.screenWidth, 54
											+ this.cellHeight / 2 + this.cellHeight
											* row - this.game.fontHeight / 2 + this.cellGap
											+ row * this.cellGap, 0, this.game.fontHeight, 5);
						}
					}

				    ++col;

				    if (col >= this.colCount) {
				        col = 0;
				        ++row;
				    }

				    if (row >= rows) {
				        row = 0;
				    }
				}
			} else if (page == this.currentPage + 1) {
				int col = 0;
				int row = 0;

				// next page, drawn one screen width to the right
				for (int index = this.pageStart; index < this.pageEnd; index++) {
					// Ends the whole page loop once the mapped index reaches levelCount, so a
					// short final page draws only its real levels. With 30 levels, pageSize 16 and
					// page 1 current, it stops after 14 cells. The break also skips
					// drawPageMarkers for that iteration.
					if (index + this.pageSize == this.levelCount) {
						break pages;
					}

					graphics.drawImage(this.levelIcon, this.screenWidth / 4 + this.cellGap + col
							* this.cellGap + this.levelIcon.getWidth()
							* col - this.scrollX + this.screenWidth, 54
							+ this.cellHeight * row + this.cellGap + row
							* this.cellGap, 0);

					if (GameCanvas.state == 12) {
						if (index + this.pageSize > this.game.saveData.scores[this.game.room]) {
							graphics.drawImage(this.lockIcon, this.screenWidth / 4 + this.cellGap
									+ col * this.cellGap + this.levelIcon.getWidth()
									* col - this.scrollX + this.screenWidth, 54 + this.cellHeight
									* row + this.cellGap + row * this.cellGap, 0);
						} else {
							TextRenderer.drawText(
									graphics,
									this.labels[index + this.pageSize],
									this.screenWidth / 4 + this.cellGap + col * this.cellGap
											+ this.levelIcon.getWidth() / 2
											+ this.levelIcon.getWidth() * col
											- TextRenderer.stringWidth(this.labels[index + this.pageSize],
													this.game.fontHeight) / 2
											- this.scrollX + this.screenWidth, 54
											+ this.cellHeight / 2 + this.cellHeight
											* row - this.game.fontHeight / 2 + this.cellGap
											+ row * this.cellGap, 0, this.game.fontHeight, 5);
						}
					}

					++col;

					if (col >= this.colCount) {
						col = 0;
						++row;
					}

					if (row >= this.rowCount) {
						row = 0;
					}
				}
			}

			this.drawPageMarkers(graphics);
		}

		// Touch devices get only Back; key devices also get a Select label.
		if(this.game.isPointerSupported()) {
           this.game.drawSoftKeys(graphics, null, "Back");
        } else {
           this.game.drawSoftKeys(graphics, "Select", "Back");
        }
     }

    /**
     * Draws one 10 px square per page on a 15 px pitch, 22 px above the bottom, roughly centred.
     * With width 240 and 3 pages, page 1 sits at x 106. The current page is white inside a 12 px
     * black outline, and the others are filled blue.
     */
    private void drawPageMarkers(Graphics graphics) {
        for (int page = 1; page <= this.pageCount; page++) {
            if (page == this.currentPage) {
                graphics.setColor(0, 0, 0);
                graphics.drawRect(2 + (this.screenWidth - this.pageCount * 15) / 2 + page * 15 - 9, this.game.height - 22 - 1, 12, 12);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(2 + (this.screenWidth - this.pageCount * 15) / 2 + page * 15 - 8, this.game.height - 22, 10, 10);
            } else {
                graphics.setColor(0, 0, 190);
                graphics.fillRect(2 + (this.screenWidth - this.pageCount * 15) / 2 + page * 15 - 8, this.game.height - 22, 10, 10);
            }
        }
    }

     LevelMenu(GameCanvas game) {
        this.labels = new String[50];
        this.game = game;
        this.repaintNeeded = false;
        this.forceCursor = false;
        this.cellX = 0;
        this.cellY = 0;

        // Any image that fails to load leaves itself and every image after it null.
        try {
           this.lockIcon = Image.createImage("/lock.png");
           this.levelIcon = Image.createImage("/level.png");
           this.selectIcon = Image.createImage("/level_selectiopn.png");
        } catch (IOException ignored) {
        }
        
     }

    /**
     * Navigation and confirm act only in state 12, and so does the code that leaves the screen.
     * Every move except a row step down ends with layout; paint runs layout anyway before drawing.
     */
    final void handleKeyPress(int keyCode) {
        switch (keyCode) {
            case -7:
                switch (GameCanvas.state) {
                    case 12:
                        GameCanvas.state = 16;
                        // Returning to state 16 highlights the current room in the room menu.
                        this.game.menu.selected = this.game.room;
                }
                return;

            case -6:
            case -5:
                switch (GameCanvas.state) {
                    case 12:
                    	// Every room applies the same check: a level starts only if selectedIndex
                    	// <= scores. A room outside 0–4 does nothing.
                    	switch(this.game.room){
                    	case 0:
                    		 if (this.game.saveData.scores[this.game.room] >= this.selectedIndex) {
 	                            this.game.board.loadLevel(this.selectedIndex);
 	                        	}
                    	break;
                    	case 1:
                   		 if (this.game.saveData.scores[this.game.room] >= this.selectedIndex) {
	                            this.game.board.loadLevel(this.selectedIndex);
                       	}
                   	break;
                   	case 2:
                		 if (this.game.saveData.scores[this.game.room] >= this.selectedIndex) {
                           this.game.board.loadLevel(this.selectedIndex);
                      	}
                  	break;
                  	case 3:
                		 if (this.game.saveData.scores[this.game.room] >= this.selectedIndex) {
                          this.game.board.loadLevel(this.selectedIndex);
                     	}
                 	break;
              	case 4:
            		 if (this.game.saveData.scores[this.game.room] >= this.selectedIndex) {
                         this.game.board.loadLevel(this.selectedIndex);
                    	}
                	break;
                	}
                        
                    
                }
                return;

            case -4:
                if (GameCanvas.state == 12) {
                    // Stepping past the last level wraps to level 1 on page 1. Stepping off a
                    // page's last cell moves to the first cell of the next page.
                    if (this.selectedIndex + 1 >= this.levelCount) {
                        this.selectedIndex = 0;
                        this.currentPage = 1;
                    } else if (this.selectedIndex == this.pageEnd - 1) {
                        if (this.currentPage < this.pageCount) {
                            ++this.currentPage;
                        }

                        this.selectedIndex = this.pageEnd;
                    } else {
                        ++this.selectedIndex;
                    }

                    this.layout();
                    return;
                }
                break;
            case -3:
                if (GameCanvas.state == 12) {
                    // Stepping back from level 1 wraps to the last level on the last page.
                    // Stepping back from a page's first cell moves to the previous page's last
                    // cell.
                    if (this.selectedIndex == 0) {
                        this.currentPage = this.pageCount;
                        this.selectedIndex = this.levelCount - 1;
                    } else if (this.selectedIndex == this.pageStart) {
                        this.selectedIndex = this.pageStart - 1;

                        if (this.currentPage > 1) {
                            --this.currentPage;
                        }
                    } else {
                        --this.selectedIndex;
                    }

                    this.layout();
                    return;
                }
                break;

            case -2:
                if (GameCanvas.state == 12) {
                    // Moves down one row. From the bottom row it jumps up rowCount - 1 rows to the
                    // same column, clamped to pageStart. With colCount 4, rowCount 3 and page
                    // 0..12, index 9 goes to 1.
                    if (this.selectedIndex + this.colCount <= this.pageEnd - 1) {
                        this.selectedIndex += this.colCount;
                    } else {
                        this.selectedIndex -= this.colCount * (this.rowCount - 1);

                        if (this.selectedIndex <= this.pageStart) {
                            this.selectedIndex = this.pageStart;
                        }
                    }

                    return;
                }
                break;

            case -1:
                if (GameCanvas.state == 12) {
                    // Moves up one row. From the top row it jumps down rowCount - 1 rows, and a
                    // target at or past pageEnd is pulled back to pageEnd - colCount. With
                    // colCount 4, rowCount 3 and page 0..12, index 1 goes to 9.
                    if (this.selectedIndex - this.colCount >= this.pageStart) {
                        this.selectedIndex -= this.colCount;
                    } else {
                        this.selectedIndex += this.colCount * (this.rowCount - 1);

                        if (this.selectedIndex >= this.pageEnd) {
                            this.selectedIndex = this.pageEnd - this.colCount;
                        }
                    }

                    this.layout();
                    return;
                }
        }
    }

    final void layout() {
        // Reserves 54 px above the grid and 22 px below it for the markers. Each row takes 1.5
        // icon heights, columns leave 50 px of width spare, and the leftover width splits into
        // colCount + 2 gaps. A 240x320 screen with 40 px icons gives colCount 4, cellGap 80 / 6 =
        // 13, rowCount 244 / 60 = 4 and pageSize 16, so 30 levels need 2 pages.
        this.gridTop = 54;
      
        this.rowCount = (this.game.height - (this.gridTop + 22)) / (this.levelIcon.getHeight() + this.levelIcon.getHeight() / 2); 
      this.colCount = (this.game.width - 50) / this.levelIcon.getWidth(); 

        this.spare = this.game.width - this.colCount * this.levelIcon.getWidth(); 
        this.cellGap = this.spare / (this.colCount + 2);
		this.spare = this.game.height
				- (this.gridTop + 22)
				- (this.rowCount * this.levelIcon.getHeight() + (this.rowCount + 1)
						* this.cellGap); 

        this.pageSize = this.colCount * this.rowCount;

        if (this.levelCount % this.pageSize == 0) {
            this.pageCount = this.levelCount / this.pageSize;
        } else {
            this.pageCount = this.levelCount / this.pageSize + 1;
        }
        // With a single page, rowCount shrinks to the rows the levels actually fill.
        if (this.pageCount == 1)
            this.rowCount = (this.levelCount + this.colCount - 1) / this.colCount;
        
        this.spare = this.game.width - (this.pageCount * 10 + 80);
        if (this.pageSize > this.levelCount) {
            this.pageSize = this.levelCount;
        }

        // pick the page that holds the selected level
        if (this.selectedIndex < this.pageSize) {
            // A negative index clamps to 0 on page 1. At or above pageSize the page is
            // selectedIndex / pageSize + 1, so 20 with pageSize 16 gives page 2.
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.currentPage = 1;
        } else if (this.selectedIndex == this.pageSize) {
            this.currentPage = 2;
        } else if (this.selectedIndex > this.pageSize) {
            this.currentPage = this.selectedIndex / this.pageSize + 1;
        }

        // The last page's range is capped at levelCount, and rowCount shrinks to the rows it
        // fills. With 30 levels and pageSize 16 the range is 16..30, and its 14 cells need 4 rows
        // of 4.
        if (this.currentPage == this.pageCount) {
            this.pageStart = this.pageSize * (this.pageCount - 1);
            this.pageEnd = this.pageStart + this.pageSize;
            if (this.pageEnd > this.levelCount) {
                this.pageEnd = this.levelCount;
            }

            if (this.pageEnd - this.pageStart < this.pageSize) {
                this.rowCount = (this.pageEnd - this.pageStart) / this.colCount;
                if ((this.pageEnd - this.pageStart) % this.colCount != 0) {
                    this.rowCount = (this.pageEnd - this.pageStart)
                            / this.colCount + 1;
                }
            }
        } else {
            this.pageStart = (this.currentPage - 1) * this.pageSize;
            this.pageEnd = this.pageStart + this.pageSize;
        }
    }

}
