/*
 * Runs a small tile-swapping puzzle game on one full-screen canvas, where a single static state
 * number chooses what paint draws and how keyPressed reacts: 0 and 2 splash, 1 sound prompt, 3
 * main menu, 5 options, 6 exit prompt, 7 help, 10 about, 16 rooms, 12 levels and 11 the board. run
 * re-queues itself with callSerially and requests a repaint once more than frameDelay ms have
 * passed. paint on state 11 also advances the board: run counting, clearing, flashes, the
 * emptiness test, falling and the win or loss checks. Pointer releases are turned into the same
 * negative key codes keyPressed handles, so taps and slides share the key paths. At the end of
 * each paint the state number goes to playMusic, which is guarded by soundEnabled and
 * soundPlaying.
 */
package Swap;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    // Game-related variables
    Midlet midlet;
    /**
     * Obtained from the midlet in the constructor; run uses it to queue itself with callSerially.
     */
    public Display display;
    Thread thread;

    // Audio player
    private Player player;

    // Command buttons
    private Command backCommand;

    // Game screens
    SplashScreen splash;
    SaveData saveData;
    public MenuList menu;
    /**
     * Holds the wrapped help text. The Help entry fills its items, and the text-screen keys and
     * the help slide scroll it through firstItem.
     */
    ItemListPanel textBox;
    LevelSelect levelSelect;
    BoardScreen board;

    // Graphics
    Image aboutImage;
    Image nameImage;
    private Image background; // help screen background

    // Timing variables
    private long currentTime;
    /**
     * Time of the last repaint request; run compares the clock with it and frameDelay.
     */
    private long lastRepaint;

    // Game state variables
    public static int state;
    /**
     * State before the last setState call. Plain state = x assignments, used by most menu, board
     * and level paths, leave it unchanged.
     */
    public static int previousState;
    int room; // selected room

    // Layout properties
    private int frameDelay; // delay between repaints
    /**
     * Half of the height beyond 240, for example 40 at height 320 and 0 at 240. The win and lose
     * dialogs shift their buttons down by half of it again.
     */
    public int menuOffset;
    public int height;
    public int width;
    /**
     * Text size passed to TextRenderer for labels, soft keys and dialogs, and used to centre text
     * vertically inside boxes.
     */
    public int fontHeight;
    int currentLevel;
    public int bottomOffset;

    // Internal helpers
    private int baseHeight;
    private int adjustedHeight;

    // Sound & input flags
    private boolean soundPlaying;
    /**
     * Set by the sound prompt and the main-menu toggle. While false, playMusic returns at once and
     * stopMusic does nothing, so the toggle must stop the music before clearing it.
     */
    boolean soundEnabled;
    /**
     * Copy of isPointerSupported taken in the constructor; the splash uses it to choose between
     * the tap hint and a Select soft key.
     */
    boolean hasPointer;
    /**
     * Set by hideNotify and cleared by showNotify. While true, run keeps re-queuing itself but
     * requests no repaint, so the board logic, which advances inside paint, stops as well.
     */
    boolean paused;
    boolean exiting;
    /**
     * True from the first drag event until the pointer is released; pointerReleased tells taps
     * from slides by distance, not by this flag.
     */
    boolean dragging;
    // Soft keys painted in the last frame, and where the pointer went down
    private boolean leftKeyShown;
    private boolean rightKeyShown;
    /**
     * Press point. pointerReleased takes the slide distance from it, and the board uses it, not
     * the release point, to find the touched cell.
     */
    private int pressX;
    private int pressY;

    // Constructor
    GameCanvas(Midlet midlet) {
        // Sets both state numbers to 0, reads the screen size once, loads images and saved
        // progress, and builds the screens. menu must exist before any paint, because
        // drawBackground and drawSoftKeys read its images.
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        currentTime = System.currentTimeMillis();
        lastRepaint = currentTime;
        frameDelay = 75; // ~13 FPS
        setState(0);

        setFullScreenMode(true);
        hasPointer = false;
        paused = false;

        // state and previousState both end at 0, the first splash frame. paint later opens the
        // sound prompt with setState(1), which records 0 as previousState, so the prompt's answer
        // moves on to splash 2.
        setState(0);
        previousState = 0;

        // Read once here. Layouts use these fields, while the splash clear and drawImageClip's
        // clip reset call getWidth and getHeight again.
        height = getHeight();
        width = getWidth();

        // Reference layout height
        baseHeight = 240;
        // adjustedHeight ends as 240 for heights up to 250 and 297 above them, so 320 gives 297;
        // the plain height set here is replaced straight away.
        adjustedHeight = height;

        // Adjust layout based on screen height
        adjustedHeight = (height <= 250) ? 240 : 297;

        fontHeight = 12;
        // Positive on screens taller than 240, for example 80 at a height of 320.
        bottomOffset = height - baseHeight;

        loadImages();

        // Initialize screens
        splash = new SplashScreen(this);
        levelSelect = new LevelSelect(this);
        textBox = new ItemListPanel(this);
        saveData = new SaveData();
        // Loads saved progress: unlocked is checked before a room opens and scores before a level
        // loads.
        saveData.load();

        // Initialize renderer
        TextRenderer.init();

        // Main components
        menu = new MenuList(this);

        board = new BoardScreen(this);

        // Vertical centering offset for menus/text
        menuOffset = height - 240;
        // For example height 320 gives 80 and then 40, and height 240 gives 0. Heights below 240
        // give a negative offset, such as -20 at 200.
        menuOffset /= 2;

        // Check pointer support
        hasPointer = isPointerSupported();

        // The Back command is added only on pointer devices; commandAction routes it to
        // keyPressed(-7), the same path as the right soft key.
        if (hasPointer) {
            backCommand = new Command("Back", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }

        exiting = false;
    }

    // Background
    private void drawBackground(Graphics g) {
        // Draws the menu background at the top-left corner; it relies on menu, built in the
        // constructor, being non-null.
        g.drawImage(menu.background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

// Sound confirmation dialog
    final void drawSoundDialog(Graphics g) {
        // The box is 120 by 50 and centred. On a 240 by 320 screen its corner is at (60, 135), and
        // the text y is 135 + (50 - 12) / 2 = 154.
        drawBackground(g);

        // Dialog box
        g.setColor(255, 255, 0); // Yellow fill
        g.fillRect((width - 120) / 2, (height - 50) / 2, 120, 50);

        // Dialog border
        g.setColor(0);
        // drawRect covers width + 1 pixels, so 117 by 47 starting one pixel in gives an outline
        // from x+1 to x+118, inside the 120 by 50 fill.
        g.drawRect((width - 120) / 2 + 1, (height - 50) / 2 + 1, 117, 47);

        // Draw text
        TextRenderer.drawText(g,
                "Enable Sound ?",
                (width - TextRenderer.stringWidth("Enable Sound ?", fontHeight)) / 2,
                (height - 50) / 2 + (50 - fontHeight) / 2,
                0,
                fontHeight,
                5);

        // Draw soft keys ("Yes" / "No")
        drawSoftKeys(g, "Yes", "No");
    }

// ===================================================
// Image loading
// ===================================================
    private void loadImages() {
        // If a resource fails to load, the exception is dropped and that field stays null.
        // background is the image drawn behind the help text.
        try {
            nameImage = Image.createImage("/name.png");
            background = Image.createImage("/bg4.png");
        } catch (IOException ignored) {
        }
    }

// ===================================================
// Music control
// ===================================================
    public final void playMusic(int musicID) {
        // Returns at once while sound is off, or while a track has been started and not yet
        // stopped, so a new track needs stopMusic first. The id is a state number: paint passes
        // the current state, and the board code passes 18, 20 or 21 directly.
        if (!soundEnabled || soundPlaying) {
            return;
        }

        // Select music file based on state
        switch (musicID) {
            // States 0 and 1 create no player; the start step below runs only if player is
            // non-null.
            case 0:
            case 1:
                // No music for these states
                break;

            case 11: // Game board
            case 19:
                // Once the board is won or lost, the gameplay track is not started. paint plays
                // the win and loss jingles (18 and 21) instead.
                if (musicID == 11 && (board.won || board.lost)) {
                    return;
                }
                // If creation fails, the exception is swallowed and player keeps its previous
                // value.
                try {
                    player = Manager.createPlayer(
                            new DataInputStream(getClass().getResourceAsStream("/GamePlay.mid")),
                            "audio/midi");
                    player.setLoopCount(-1); // Loop indefinitely
                } catch (IOException e) {
                } catch (MediaException e) {
                }
                break;

            case 20: // Menu music
                try {
                    player = Manager.createPlayer(
                            new DataInputStream(getClass().getResourceAsStream("/menu.mid")),
                            "audio/midi");
                    player.setLoopCount(-1); // Loop indefinitely
                } catch (IOException e) {
                } catch (MediaException e) {
                }
                break;

            case 18: // Win sound
                try {
                    player = Manager.createPlayer(
                            new DataInputStream(getClass().getResourceAsStream("/yowin.mid")),
                            "audio/midi");
                    player.setLoopCount(1); // Play once
                } catch (IOException e) {
                } catch (MediaException e) {
                }
                break;

            case 21: // Game over sound
                try {
                    player = Manager.createPlayer(
                            new DataInputStream(getClass().getResourceAsStream("/gameover.mid")),
                            "audio/midi");
                    player.setLoopCount(1); // Play once
                } catch (IOException e) {
                } catch (MediaException e) {
                }
                break;

            // Every other id, such as 3, 5, 12 or 16 passed from paint, gets the looping menu
            // track.
            default: // Fallback music
                try {
                    player = Manager.createPlayer(
                            new DataInputStream(getClass().getResourceAsStream("/menu.mid")),
                            "audio/midi");
                    player.setLoopCount(-1); // Loop indefinitely
                } catch (IOException e) {
                } catch (MediaException e) {
                }
                break;
        }

        // Start playback
        try {
            if (player != null) {
                // Pauses the thread that called playMusic for 500 ms before starting. That is the
                // paint call at the end of a frame, or a key handler.
                Thread.sleep(500);
                player.start();
                // Set only after start succeeds. If start throws, soundPlaying stays false and the
                // next paint calls playMusic again, which builds a new player.
                soundPlaying = true;
            }
        } catch (InterruptedException ignored) {
        } catch (MediaException ignored) {
        }
    }

// Stop and deallocate current music player
    public final void stopMusic() {
        // Acts only while sound is enabled and a track is marked as playing; otherwise the player
        // is left as it is.
        if (player != null && soundEnabled && soundPlaying) {
            try {
                player.stop();
                // If stop throws, soundPlaying stays true and player is kept, so playMusic keeps
                // returning early.
                soundPlaying = false;
                player.deallocate();
                player.close();
                player = null;
            } catch (MediaException ignored) {
            }
        }
    }

// ===================================================
// Image drawing helper (horizontal strip clipping)
// ===================================================
    public final void drawImageClip(Graphics g, Image img, int tileWidth, int tileHeight,
            int x, int y, int frameIndex, int alignment) {
        // Draws one frame of a horizontal strip: the clip is set to the frame's cell, and the
        // whole strip is drawn shifted left by frameIndex widths. For example tileWidth 46,
        // frameIndex 2 and x 10 draw the strip at x -82, and the clip 10..55 shows strip pixels
        // 92..137. The clip is then reset to the whole canvas, so any clip the caller had set is
        // lost. Drawing errors are ignored.
        try {
            // Set clip region for current tile
            g.setClip(x, y, tileWidth, tileHeight);

            // Draw the image offset to show only the desired tile
            g.drawImage(img,
                    x - (frameIndex * tileWidth),
                    y,
                    Graphics.TOP | Graphics.LEFT);

            // Reset clipping to full canvas
            g.setClip(0, 0, getWidth(), getHeight());
        } catch (Exception ignored) {
            // Silently ignore rendering errors
        }
    }

// ===================================================
// Soft keys drawing
// ===================================================
    final void drawSoftKeys(Graphics g, String leftText, String rightText) {
        // Both keys take their size from menu.tryImage; pointerReleased uses the same size for its
        // hit tests.
        int softKeyHeight = menu.tryImage.getHeight(); // Soft key button height
        int softKeyWidth = menu.tryImage.getWidth();   // Soft key button width
        // Recorded so that pointerReleased treats a corner tap as a soft key only when this frame
        // drew that key. paint clears both flags at the start of each frame.
        leftKeyShown = leftText != null;
        rightKeyShown = rightText != null;

        // Draw left soft key if text is provided
        if (leftText != null) {
            // The left key sits in the bottom-left corner with its text centred. For example a 60
            // by 24 button on a 240 by 320 screen has its top at 296, and the text starts (60 -
            // text width) / 2 from the left.
            g.drawImage(menu.tryImage, 0, height - softKeyHeight, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawText(
                    g,
                    leftText,
                    (softKeyWidth - TextRenderer.stringWidth(leftText, fontHeight)) / 2,
                    height - softKeyHeight + (softKeyHeight - fontHeight) / 2,
                    0,
                    fontHeight,
                    5
            );
        }

        // Draw right soft key if text is provided
        if (rightText != null) {
            // The right key is flush with the right edge; on a 240-wide screen with a 60-wide
            // button it starts at x 180.
            g.drawImage(menu.tryImage, width - softKeyWidth, height - softKeyHeight, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawText(
                    g,
                    rightText,
                    width - softKeyWidth + (softKeyWidth - TextRenderer.stringWidth(rightText, fontHeight)) / 2,
                    height - softKeyHeight + (softKeyHeight - fontHeight) / 2,
                    0,
                    fontHeight,
                    5
            );
        }
    }

// ===================================================
// Input handling
// ===================================================
    public final boolean isPointerSupported() {
        // Needs both press and motion events; a device with press events only is handled as a
        // keypad device.
        return hasPointerEvents() && hasPointerMotionEvents();
    }

    /**
     * Every branch ends the call. Throughout, -1 and -2 are up and down, -3 and -4 left and right,
     * -5 select, -6 the left soft key and -7 the right soft key or Back. The board also accepts
     * the characters '2', '4', '5', '6' and '8'.
     */
    public final void keyPressed(int keyCode) {
        // Map key code through the device key mapper, if any
        KeyMapper keyMapper = KeyMapper.getInstance(this);
        // When getInstance gives null, the raw code is used. The pointer handlers call keyPressed
        // with these codes directly, so their codes pass through the mapper too.
        if (keyMapper != null) {
            keyCode = keyMapper.mapKeyCode(keyCode);
        }

        // Branches by the current state; a state with no case here ignores keys.
        switch (state) {

            // ---------------------------------------
            // Dialogs and text screens
            // ---------------------------------------
            case 0: // splash screen
            case 1: // sound prompt
            case 2: // splash screen
            case 6: // exit confirmation
            case 7: // help text
            case 10: // about screen
            {
                // Scrolls only while selectedIndex is past lastVisibleIndex. The help wrap sets
                // selectedIndex to the line count, so scrolling down stops once lastVisibleIndex
                // reaches that count.
                if (keyCode == -2) {
                    // Scroll down
                    if (textBox.selectedIndex > textBox.lastVisibleIndex) {
                        textBox.firstItem++;
                    }
                } else if (keyCode == -1) {
                    // Scroll up
                    if (textBox.firstItem > 0) {
                        textBox.firstItem--;
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    // Confirm / select
                    if (state == 1) {
                        // Moving the timer from 40 to 41 matters: paint shows this dialog and sets
                        // state 1 whenever the timer is exactly 40, so without this step state 2
                        // would fall straight back into the prompt.
                        splash.timer++;
                        soundEnabled = true;
                        // previousState 3 means the prompt was entered from the main menu, so the
                        // answer returns there; otherwise the second splash image follows.
                        if (previousState == 3) {
                            setState(previousState);
                        } else {
                            setState(2);
                        }
                    } else if (state == 2) {
                        // Select is ignored until the timer passes 80, that is until the second
                        // splash image has shown for 40 frames and paint has drawn the continue
                        // hint or the Select key.
                        if (splash.timer > 80) {
                            setState(3);
                            splash.titleImage = null;
                            return;
                        }
                    } else if (state == 6) {
                        // Yes on the exit prompt ends the application through the midlet.
                        midlet.destroyApp(true);
                    } else {
                        // Select on state 0, 7 or 10 returns to the recorded previous state. Help
                        // and About set it to 5 on entry, so they go back to the options menu.
                        setState(previousState);
                    }
                } else if (keyCode == -7) {
                    // Cancel / back
                    if (state == 1) {
                        // No turns sound off and, like Yes, pushes the timer past 40.
                        splash.timer++;
                        soundEnabled = false;
                        // Only the first-start case (previousState 0) moves on to splash 2; for
                        // any other previous state the prompt stays up.
                        if (previousState == 0) {
                            setState(2);
                        }
                    } else if (state == 6) {
                        // No on the exit prompt goes to the main menu, wherever the prompt was
                        // opened from.
                        setState(3);
                    } else if (state == 10 || state == 7) {
                        setState(previousState);
                    }
                }
                return;
            }

            // ---------------------------------------
            // Menu / list navigation screens
            // ---------------------------------------
            case 3: // main menu
            case 5: // options menu
            case 13:
            case 16: // room selection
            {
                // The menu states share one MenuList: paint refills its items for the state on
                // each frame, and this block reads and moves selected. State changes here assign
                // state directly, so previousState changes only where it is set explicitly.
                MenuList m = menu;
                switch (keyCode) {
                    case -7: // Cancel / Back
                        switch (state) {
                            case 1:
                                menu.game.splash.timer++;
                                menu.game.soundEnabled = false;
                                if (previousState == 0) {
                                    previousState = state;
                                    state = 2;
                                }
                                break;
                            // Back on the main menu opens the exit prompt. On keypad devices this
                            // is the only route to it, because their main menu has no EXIT item.
                            case 3:
                                state = 6;
                                break;
                            // Back from options returns to the main menu with OPTIONS (index 2)
                            // highlighted; Back from the room menu highlights NEW GAME (0).
                            case 5:
                                state = 3;
                                menu.selected = 2;
                                break;
                            case 16:
                                state = 3;
                                menu.selected = 0;
                                break;
                        }
                        break;

                    case -6:
                    case -5: // Confirm / Select
                        switch (state) {
                            case 1:
                                menu.game.splash.timer++;
                                menu.game.soundEnabled = true;
                                if (previousState == 3) {
                                    state = previousState;
                                    if (state == 3) {
                                        m.selected = 2;
                                    } else {
                                        m.selected = 3;
                                    }
                                    break;
                                }
                                previousState = state;
                                state = 2;
                                m.selected = 0;
                                break;

                            case 2:
                                if (menu.game.splash.timer > 50) {
                                    state = 3;
                                    m.selected = 0;
                                }
                                break;

                            case 3: // main menu selection
                                // The indexes follow the items paint adds for state 3: 0 NEW GAME,
                                // 1 SOUND ON or OFF, 2 OPTIONS and, on pointer devices only, 3
                                // EXIT.
                                switch (m.selected) {
                                    case 0: // New Game
                                        state = 16;
                                        m.selected = 0;
                                        break;
                                    case 1: // Toggle sound
                                        if (menu.game.soundEnabled) {
                                            // stopMusic must run before soundEnabled is cleared,
                                            // because it does nothing while sound is disabled.
                                            menu.game.stopMusic();
                                            menu.game.soundEnabled = false;
                                        } else if (!menu.game.soundEnabled) {
                                            // playMusic returns at once here because soundEnabled
                                            // is still false. The music then starts from the call
                                            // at the end of the next paint, which passes state 3
                                            // and so gets the menu track.
                                            menu.game.playMusic(20);
                                            menu.game.soundEnabled = true;
                                        }
                                        break;
                                    case 2: // Options
                                        state = 5;
                                        m.selected = 0;
                                        break;
                                    case 3: // Exit
                                        state = 6;
                                        break;
                                }
                                break;

                            case 5: // options menu
                                switch (m.selected) {
                                    case 0: // Help: wrap the help text into lines
                                        // previousState is set by hand so that Back and Select on
                                        // the help screen return to options (5).
                                        previousState = state;
                                        state = 7;
                                        // Pointer devices get help text 1 and keypad devices text
                                        // 0; the chosen text is kept in menu.title.
                                        menu.title = m.game.isPointerSupported() ? HelpText.HELP_TEXTS[1] : HelpText.HELP_TEXTS[0];
                                        ItemListPanel p = menu.game.textBox;
                                        String str = menu.title;
                                        // Word wrap: start marks where the pending word begins,
                                        // widthSum is that word's width so far, len is the width
                                        // of the current line in items[itemCount], and flag
                                        // records that the current line already holds a whole
                                        // word.
                                        int start = 0, i, widthSum = 0, len = 0;
                                        // Usable line width: the panel's screen width less the
                                        // width of one 'M' and the panel's own panelWidth.
                                        int panelWidth = p.screenWidth - p.font.stringWidth("M") - p.panelWidth;
                                        p.firstItem = 0;
                                        p.itemCount = 0;
                                        // Each itemCount increase below is followed by
                                        // ensureCapacity before items[itemCount] is written.
                                        p.items[p.itemCount] = "";
                                        // The added space sends the last word through the space
                                        // branch, so no text is left pending after the loop. For
                                        // example 'Hi there' becomes 'Hi there ', the spaces at 2
                                        // and 8 build the single line 'Hi there ', and the final
                                        // itemCount++ makes the count 1.
                                        char[] chars = (str += " ").toCharArray();
                                        boolean flag = false;
                                        for (i = 0; i < chars.length; ++i) {
                                            widthSum += TextRenderer.charWidth(chars[i], p.parent.fontHeight);
                                            // A line break ends the line with the pending text and
                                            // starts an empty one.
                                            if (chars[i] == '\r' || chars[i] == '\n') {
                                                p.items[p.itemCount] = new StringBuffer().append(p.items[p.itemCount]).append(new String(chars, start, i - start)).toString();
                                                p.itemCount++;
                                                p.ensureCapacity(p.itemCount);
                                                p.items[p.itemCount] = "";
                                                start = i + 1;
                                                widthSum = len = 0;
                                            } else if (chars[i] == ' ') {
                                                // A space commits the pending word and the space to
                                                // the current line, then measures the line.
                                                flag = true;
                                                p.items[p.itemCount] = new StringBuffer().append(p.items[p.itemCount]).append(new String(chars, start, i - start)).append(" ").toString();
                                                start = i + 1;
                                                widthSum = 0;
                                                len = TextRenderer.stringWidth(p.items[p.itemCount], 16);
                                            } else if (widthSum + len > panelWidth) {
                                                // On overflow, if the line already holds a word, the
                                                // pending part of this word starts a new line. A
                                                // single word too long for a line is cut here
                                                // instead, its first part ending the current line.
                                                if (flag) {
                                                    p.itemCount++;
                                                    p.ensureCapacity(p.itemCount);
                                                    p.items[p.itemCount] = new String(chars, start, i - start);
                                                    flag = false;
                                                } else {
                                                    p.items[p.itemCount] = new StringBuffer().append(p.items[p.itemCount]).append(new String(chars, start, i - start)).toString();
                                                    p.itemCount++;
                                                    p.ensureCapacity(p.itemCount);
                                                    p.items[p.itemCount] = "";
                                                }
                                                // The overflowing character begins the new pending
                                                // text, so its width starts widthSum.
                                                start = i;
                                                widthSum = TextRenderer.charWidth(chars[i], 16);
                                                len = TextRenderer.stringWidth(p.items[p.itemCount], 16);
                                            }
                                        }
                                        // Counts the last line, which no break ended.
                                        p.itemCount++;
                                        p.ensureCapacity(p.itemCount);
                                        // Set to the line count, so the scroll-down test in the
                                        // text-screen branch compares lastVisibleIndex with it.
                                        p.selectedIndex = p.itemCount;
                                        break;
                                    case 1: // About Us
                                        // About keeps the options menu as its return state; paint
                                        // loads its image the first time it is shown.
                                        previousState = state;
                                        state = 10;
                                        break;
                                }
                                break;

                            case 14:
                                break;

                            case 16: // room selection screen
                                int currentMenuSelection = m.selected;
                                // room keeps the chosen room index (0 to 3). The board, level
                                // select and score table all use it.
                                menu.game.room = currentMenuSelection;
                                switch (m.selected) {
                                    case 0: // room 1
                                        // A room opens only when saveData marks it unlocked. The
                                        // level grid is built with 30 labels, matching the b.level
                                        // > 29 last-level test, and starts at level 0. A locked
                                        // room leaves the menu as it is.
                                        if (menu.game.saveData.unlocked[m.selected]) {
                                            menu.game.levelSelect.initLabels(30);
                                            state = 12;
                                            menu.game.levelSelect.selectedLevel = 0;
                                            return;
                                        }
                                        break;
                                    case 1: // room 2
                                        if (menu.game.saveData.unlocked[m.selected]) {
                                            menu.game.levelSelect.initLabels(30);
                                            state = 12;
                                            menu.game.levelSelect.selectedLevel = 0;
                                            return;
                                        }
                                        break;
                                    case 2: // room 3
                                        if (menu.game.saveData.unlocked[m.selected]) {
                                            menu.game.levelSelect.initLabels(30);
                                            state = 12;
                                            menu.game.levelSelect.selectedLevel = 0;
                                            return;
                                        }
                                        break;
                                    case 3: // room 4
                                        if (menu.game.saveData.unlocked[m.selected]) {
                                            menu.game.levelSelect.initLabels(30);
                                            state = 12;
                                            menu.game.levelSelect.selectedLevel = 0;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;

                    case -4:
                        // Of the states routed here (3, 5, 13 and 16), only 13 passes this test,
                        // so left and right move the highlight in state 13 alone: -4 steps back
                        // and -3 forward, both wrapping.
                        if (state != 5 && state != 14 && state != 16 && state != 0 && state != 1 && state != 2
                                && state != 3) {
                            if (state == 11) {
                                if (m.selected == m.count - 1) {
                                    m.selected = 0;
                                } else {
                                    m.selected++;
                                }
                            } else if (m.selected == 0) {
                                m.selected = m.count - 1;
                            } else {
                                m.selected--;
                            }
                            m.updateScroll();
                        }
                        break;

                    case -3:
                        if (state != 5 && state != 14 && state != 16 && state != 0 && state != 1 && state != 2
                                && state != 3) {
                            if (state == 11) {
                                if (m.selected == 0) {
                                    m.selected = m.count - 1;
                                } else {
                                    m.selected--;
                                }
                            } else if (m.selected == m.count - 1) {
                                m.selected = 0;
                            } else {
                                m.selected++;
                            }
                            m.updateScroll();
                        }
                        break;

                    case -2:
                        if (state != 11 && state != 0 && state != 1 && state != 2) {
                            // Down steps forward and wraps: with 4 items, 3 goes to 0.
                            // updateScroll follows each move.
                            if (m.selected == m.count - 1) {
                                m.selected = 0;
                            } else {
                                m.selected++;
                            }
                            m.updateScroll();
                        }
                        break;

                    case -1:
                        // Up wraps the other way: 0 goes to count - 1.
                        if (state != 11 && state != 0 && state != 1 && state != 2) {
                            if (m.selected == 0) {
                                m.selected = m.count - 1;
                            } else {
                                m.selected--;
                            }
                            m.updateScroll();
                        }
                        break;
                }
                return;
            }

            // ---------------------------------------
            // Board screen input
            // ---------------------------------------
            case 11:
            {
                BoardScreen b = board;
                // Every key press on the board zeroes the run counters, so a run that paint is
                // counting towards clearing starts again from zero after any input.
                b.fiveRunCount = 0;
                b.fourRunCount = 0;
                b.threeRunCount = 0;
                b.verticalRunCount = 0;

                switch (keyCode) {
                    case -7: // Back to level selection
                        // Back leads to level select. stopMusic comes first because playMusic
                        // returns while a track is marked as playing.
                        b.game.stopMusic();
                        b.game.playMusic(20);
                        state = 12;
                        switch (room) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                b.game.levelSelect.initLabels(30);
                                // After a win, paint has already raised b.level by one, so b.level
                                // - 1 is the level just finished. For example winning level 4
                                // leaves b.level at 5 and highlights 4.
                                if (b.won) {
                                    b.game.levelSelect.selectedLevel = b.level - 1;
                                } else {
                                    b.game.levelSelect.selectedLevel = b.level;
                                }
                                break;
                        }
                        return;
                    case -6: // Restart level
                        // Restart reloads b.level, which is the current level while play goes on.
                        b.game.board.loadLevel(b.level);
                        return;
                    case -5:
                    case '5': // Action / Confirm
                        // With a result dialog up, Select acts on the highlighted choice;
                        // otherwise it toggles the pick on the bird under the cursor.
                        if (b.won) {
                            switch (room) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    // winChoice 0 is Retry, 1 Next and 2 Menu, as drawn in the win
                                    // dialog.
                                    switch (b.winChoice) {
                                        case 0:
                                            // Retry after a win uses b.level - 1 because b.level
                                            // was already advanced; Next uses b.level itself.
                                            b.game.board.loadLevel(b.level - 1);
                                            break;
                                        case 1:
                                            // A b.level above 29 means the 30th level of the room
                                            // was just won, so Next returns to level select
                                            // instead of loading another level.
                                            if (b.level > 29) {
                                                b.game.stopMusic();
                                                b.game.playMusic(20);
                                                b.jingleStarted = false;
                                                b.game.levelSelect.initLabels(30);
                                                b.game.levelSelect.selectedLevel = b.level - 1;
                                                state = 12;
                                                break;
                                            }
                                            b.game.board.loadLevel(b.level);
                                            break;
                                        case 2:
                                            // Menu goes to room select. Clearing jingleStarted
                                            // lets the next result play its jingle.
                                            b.game.stopMusic();
                                            b.game.playMusic(20);
                                            b.jingleStarted = false;
                                            b.game.levelSelect.initLabels(30);
                                            b.game.levelSelect.selectedLevel = b.level - 1;
                                            state = 16;
                                            break;
                                    }
                                    break;
                            }
                            return;
                        }
                        if (b.lost) {
                            switch (room) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    switch (b.lostChoice) {
                                        case 0:
                                            // Retry after a loss reloads b.level, which is not
                                            // advanced on a loss.
                                            b.game.board.loadLevel(b.level);
                                            break;
                                        case 1:
                                            b.game.stopMusic();
                                            b.game.playMusic(20);
                                            b.game.levelSelect.initLabels(30);
                                            b.game.levelSelect.selectedLevel = b.level;
                                            state = 16;
                                            break;
                                    }
                                    break;
                            }
                            return;
                        }
                        // Only a non-empty cell inside the 5 by 5 grid can be picked; a second
                        // Select drops the pick.
                        if (b.cursorX < 5 && b.cursorY < 5 && b.grid[b.cursorX][b.cursorY] != 0) {
                            if (!b.selected) {
                                b.selected = true;
                            } else {
                                b.selected = false;
                            }
                        }
                        return;
                    case -4:
                    case '6': // Move right
                        if (b.won) {
                            // Left and right walk winChoice in 0..2 and lostChoice in 0..1, without
                            // wrapping.
                            if (b.winChoice < 2) {
                                b.winChoice++;
                                return;
                            }
                            break;
                        }
                        if (b.lost) {
                            if (b.lostChoice <= 0) {
                                b.lostChoice++;
                                return;
                            }
                            break;
                        }
                        if (b.selected) {
                            // With a bird picked, right swaps it with its right neighbour. The
                            // neighbour may be empty, so a bird can be moved into a gap. The
                            // cursor follows the bird, and the move counts towards targetMoves.
                            if (b.cursorX < 4 && b.grid[b.cursorX][b.cursorY] != 0) {
                                b.swapTemp = b.grid[b.cursorX + 1][b.cursorY];
                                b.grid[b.cursorX + 1][b.cursorY] = b.grid[b.cursorX][b.cursorY];
                                b.grid[b.cursorX][b.cursorY] = b.swapTemp;
                                b.selected = false;
                                b.cursorX++;
                                b.moves++;
                            }
                            return;
                        }
                        // Before the cursor moves, checkSettled runs if the board is unsettled.
                        if (!b.settled) {
                            b.checkSettled();
                        }
                        // The cursor jumps to the nearest filled cell up to three columns right.
                        // It takes the next cell if that cell holds any non-zero value, the cell
                        // two on if it holds 1 to 5, or the cell three on if it holds 1 to 4;
                        // otherwise it stays put.
                        if (b.cursorX >= 0 && b.cursorX < 4) {
                            if (b.cursorX + 1 < 5 && b.cursorY < 5 && b.grid[b.cursorX + 1][b.cursorY] != 0) {
                                b.cursorX++;
                            } else if (b.cursorX + 2 < 5 && b.cursorY < 5 && b.grid[b.cursorX + 2][b.cursorY] > 0 && b.grid[b.cursorX + 2][b.cursorY] <= 5) {
                                b.cursorX += 2;
                            } else if (b.cursorX + 3 < 5 && b.cursorY < 5 && b.grid[b.cursorX + 3][b.cursorY] > 0 && b.grid[b.cursorX + 3][b.cursorY] <= 4) {
                                b.cursorX += 3;
                            }
                        }
                        return;
                    case -3:
                    case '4': // Move left
                        if (b.won) {
                            if (b.winChoice > 0) {
                                b.winChoice--;
                                return;
                            }
                            break;
                        }
                        if (b.lost) {
                            if (b.lostChoice > 0) {
                                b.lostChoice--;
                                return;
                            }
                            break;
                        }
                        if (b.selected) {
                            // Left mirrors right: it swaps with the left neighbour when a bird is
                            // picked, and otherwise seeks a filled cell up to three columns left
                            // under the same value tests.
                            if (b.cursorX > 0 && b.grid[b.cursorX][b.cursorY] != 0) {
                                b.swapTemp = b.grid[b.cursorX - 1][b.cursorY];
                                b.grid[b.cursorX - 1][b.cursorY] = b.grid[b.cursorX][b.cursorY];
                                b.grid[b.cursorX][b.cursorY] = b.swapTemp;
                                b.selected = false;
                                b.cursorX--;
                                b.moves++;
                            }
                            return;
                        }
                        if (!b.settled) {
                            b.checkSettled();
                        }
                        if (b.cursorX > 0 && b.cursorX <= 4) {
                            if (b.cursorX - 1 >= 0 && b.cursorY < 5 && b.grid[b.cursorX - 1][b.cursorY] != 0) {
                                b.cursorX--;
                            } else if (b.cursorX - 2 >= 0 && b.cursorY < 5 && b.grid[b.cursorX - 2][b.cursorY] > 0 && b.grid[b.cursorX - 2][b.cursorY] <= 5) {
                                b.cursorX -= 2;
                            } else if (b.cursorX - 3 >= 0 && b.cursorY < 5 && b.grid[b.cursorX - 3][b.cursorY] > 0 && b.grid[b.cursorX - 3][b.cursorY] <= 4) {
                                b.cursorX -= 3;
                            }
                        }
                        return;
                    case -2:
                    case '8': // Move down
                        // Down and up are ignored once the board is won. After a loss they still
                        // move the cursor and the picked bird.
                        if (!b.won) {
                            if (b.selected) {
                                if (b.cursorY < 4 && b.grid[b.cursorX][b.cursorY] != 0) {
                                    b.swapTemp = b.grid[b.cursorX][b.cursorY + 1];
                                    b.grid[b.cursorX][b.cursorY + 1] = b.grid[b.cursorX][b.cursorY];
                                    b.grid[b.cursorX][b.cursorY] = b.swapTemp;
                                    b.selected = false;
                                    b.cursorY++;
                                    b.moves++;
                                }
                                return;
                            }
                            if (!b.settled) {
                                b.checkSettled();
                            }
                            // With no bird picked, the cursor moves to the next row below if it is
                            // filled. Otherwise it goes two rows on if that cell holds 1 to 4, or
                            // three rows on if it holds 1 to 3.
                            if (b.cursorY >= 0 && b.cursorY < 4) {
                                if (b.grid[b.cursorX][b.cursorY + 1] != 0) {
                                    b.cursorY++;
                                } else if (b.cursorY + 2 < 5 && b.grid[b.cursorX][b.cursorY + 2] > 0 && b.grid[b.cursorX][b.cursorY + 2] < 5) {
                                    b.cursorY += 2;
                                } else if (b.cursorY + 3 < 5 && b.grid[b.cursorX][b.cursorY + 3] > 0 && b.grid[b.cursorX][b.cursorY + 3] < 4) {
                                    b.cursorY += 3;
                                }
                            }
                            return;
                        }
                        break;
                    case -1:
                    case '2': // Move up
                        if (!b.won) {
                            if (b.selected) {
                                if (b.cursorY > 0 && b.grid[b.cursorX][b.cursorY] != 0) {
                                    b.swapTemp = b.grid[b.cursorX][b.cursorY - 1];
                                    b.grid[b.cursorX][b.cursorY - 1] = b.grid[b.cursorX][b.cursorY];
                                    b.grid[b.cursorX][b.cursorY] = b.swapTemp;
                                    b.selected = false;
                                    b.cursorY--;
                                    b.moves++;
                                }
                                return;
                            }
                            if (!b.settled) {
                                b.checkSettled();
                            }
                            if (b.cursorY > 0 && b.cursorY <= 4) {
                                if (b.cursorY > 0 && b.grid[b.cursorX][b.cursorY - 1] != 0) {
                                    b.cursorY--;
                                } else if (b.grid[b.cursorX][Math.abs(b.cursorY - 2)] > 0 && b.grid[b.cursorX][Math.abs(b.cursorY - 2)] < 5) {
                                    // From cursorY 1 this reaches -1. paint clamps it back to 0
                                    // on the next frame.
                                    b.cursorY -= 2;
                                }
                            }
                            return;
                        }
                        break;
                }
                return;
            }

            // ---------------------------------------
            // Level selection screen
            // ---------------------------------------
            case 12:
            {
                // Select loads a level only when the room's score is at least the level index.
                // Winning raises the score to the next index, so each win unlocks one more level;
                // for example scores[0] at 3 allows levels 0 to 3 in room 0.
                LevelSelect l = levelSelect;
                switch (keyCode) {
                    case -6:
                    case -5: // Select level
                        switch (state) {
                            case 12:
                                switch (room) {
                                    case 0:
                                        if (saveData.scores[room] >= l.selectedLevel) {
                                            board.loadLevel(l.selectedLevel);
                                        }
                                        break;
                                    case 1:
                                        if (saveData.scores[room] >= l.selectedLevel) {
                                            board.loadLevel(l.selectedLevel);
                                        }
                                        break;
                                    case 2:
                                        if (saveData.scores[room] >= l.selectedLevel) {
                                            board.loadLevel(l.selectedLevel);
                                        }
                                        break;
                                    case 3:
                                        if (saveData.scores[room] >= l.selectedLevel) {
                                            board.loadLevel(l.selectedLevel);
                                        }
                                        break;
                                    case 4:
                                        if (saveData.scores[room] >= l.selectedLevel) {
                                            board.loadLevel(l.selectedLevel);
                                        }
                                        break;
                                }
                                break;
                        }
                        break;

                    case -7: // Back
                        switch (state) {
                            case 12:
                                // Back returns to the room menu with the current room highlighted.
                                state = 16;
                                menu.selected = room;
                                break;
                        }
                        break;

                    case -1: // Move up
                        if (state == 12) {
                            // Up moves one row within the page. From the top row it wraps to the
                            // same column of the bottom row, or to the row above when that slot
                            // lies past endLevel. For example with 5 columns, 3 rows and levels 0
                            // to 14, level 2 goes to 12; with endLevel 13, level 3 goes to 13 and
                            // is pulled back to 8.
                            if (l.selectedLevel - l.columns >= l.firstLevel) {
                                l.selectedLevel -= l.columns;
                            } else {
                                l.selectedLevel += l.columns * (l.rows - 1);
                                if (l.selectedLevel >= l.endLevel) {
                                    l.selectedLevel = l.endLevel - l.columns;
                                }
                            }
                            l.computeLayout();
                        }
                        break;

                    case -2: // Move down
                        if (state == 12) {
                            // Down moves one row while staying below endLevel. Otherwise it wraps
                            // up rows - 1 rows, but not below firstLevel; for example with 5
                            // columns, 3 rows and levels 0 to 14, level 12 goes to 2.
                            if (l.selectedLevel + l.columns <= l.endLevel - 1) {
                                l.selectedLevel += l.columns;
                            } else {
                                l.selectedLevel -= l.columns * (l.rows - 1);
                                if (l.selectedLevel <= l.firstLevel) {
                                    l.selectedLevel = l.firstLevel;
                                }
                            }
                        }
                        break;

                    case -3: // Previous item / page
                        if (state == 12) {
                            // Left from level 0 wraps to the last level on the last page. From a
                            // page's first level it moves to the previous page's last level;
                            // otherwise it goes back one.
                            if (l.selectedLevel == 0) {
                                l.currentPage = l.pageCount;
                                l.selectedLevel = l.totalLevels - 1;
                            } else if (l.selectedLevel == l.firstLevel) {
                                l.selectedLevel = l.firstLevel - 1;
                                if (l.currentPage > 1) {
                                    l.currentPage--;
                                }
                            } else {
                                l.selectedLevel--;
                            }
                            l.computeLayout();
                        }
                        break;

                    case -4: // Next item / page
                        if (state == 12) {
                            int totalLevels = l.totalLevels;
                            int endLevel = l.endLevel;
                            // Right from the last level wraps to level 0 on page 1. From a page's
                            // last level it moves to the next page's first level; otherwise it
                            // goes on one.
                            if (l.selectedLevel + 1 >= totalLevels) {
                                l.selectedLevel = 0;
                                l.currentPage = 1;
                            } else if (l.selectedLevel == endLevel - 1) {
                                if (l.currentPage < l.pageCount) {
                                    l.currentPage++;
                                }
                                l.selectedLevel = endLevel;
                            } else {
                                l.selectedLevel++;
                            }
                            l.computeLayout();
                        }
                        break;
                }
                return;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // No action on key release
    }

    // ===================================================
    // Pointer input: taps and slides act as the keys do
    // ===================================================
    protected final void pointerPressed(int x, int y) {
        // Only the press point is stored; every decision waits for the release.
        pressX = x;
        pressY = y;
    }

    protected final void pointerDragged(int x, int y) {
        dragging = true;
    }

    protected final void pointerReleased(int x, int y) {
        // A release is first tested against the soft keys drawn in the last frame, then handled by
        // state. For example a tap at (5, height - 3) with the left key shown becomes
        // keyPressed(-6).
        dragging = false;
        int dx = x - pressX;
        int dy = y - pressY;
        // A pointer that moved less than 10 px each way tapped; further, it slid.
        boolean tap = Math.abs(dx) < 10 && Math.abs(dy) < 10;
        int keyWidth = menu.tryImage.getWidth();
        int keyHeight = menu.tryImage.getHeight();
        // Left of keyWidth the left key must be shown; in the right-hand strip the right key must
        // be. Taps elsewhere in the bottom band fall through to the state handling.
        if (tap && y >= height - keyHeight && (x < keyWidth ? leftKeyShown : x >= width - keyWidth && rightKeyShown)) {
            keyPressed(x < keyWidth ? -6 : -7);
            return;
        }
        switch (state) {
            case 2:
                // Any tap counts as Select on the second splash; keyPressed still waits for the
                // timer to pass 80.
                if (tap) {
                    keyPressed(-5);
                }
                break;
            case 3:
            case 5:
            case 16:
                // itemAt maps the point to a menu item and gives a negative value for none. A tap
                // on an item highlights it and selects it, just like moving there and pressing
                // Select.
                int item = menu.itemAt(x, y);
                if (tap && item >= 0) {
                    menu.selected = item;
                    keyPressed(-5);
                }
                break;
            case 7:
                // One line for each 20 px slid up or down, and down no further than the text goes
                int lines = Math.abs(dy) / 20;
                // A slide up (dy < 0) scrolls the text down, capped at itemCount -
                // lastVisibleIndex steps. A slide down scrolls up by the full count, which
                // keyPressed stops at the first line. For example a 65 px slide gives 3 steps.
                for (int i = dy < 0 ? Math.min(lines, textBox.itemCount - textBox.lastVisibleIndex) : lines; i > 0; i--) {
                    keyPressed(dy < 0 ? -2 : -1);
                }
                break;
            case 12:
                LevelSelect l = levelSelect;
                // levelAt gives the tapped level or a negative value. A tap selects that level and
                // presses Select, which still applies the unlock test. A mostly horizontal slide
                // moves the selection one page over without loading anything.
                int level = l.levelAt(x, y);
                if (tap && level >= 0) {
                    l.selectedLevel = level;
                    keyPressed(-5);
                } else if (!tap && Math.abs(dx) > Math.abs(dy)) {
                    // A slide to the left shows the next page, to the right the previous one.
                    if (dx < 0 && l.endLevel < l.totalLevels) {
                        l.selectedLevel = l.endLevel;
                    } else if (dx > 0 && l.firstLevel > 0) {
                        l.selectedLevel = l.firstLevel - 1;
                    }
                }
                break;
            case 11:
                BoardScreen b = board;
                // While a result dialog is up, only taps on its buttons act and every other
                // release is dropped. Buttons are hit-tested with the tryImage size at the
                // positions paint set in the last frame: won at panel2X, +66 and +132, lost at
                // panelX and +132. For example panel2X 59 gives buttons at 59, 125 and 191.
                if (b.won || b.lost) {
                    // Win dialog buttons stand 66 px apart, the two lose dialog buttons 132.
                    int top = b.won ? b.panel2Y : b.panelY;
                    for (int i = b.won ? 2 : 1; i >= 0; i--) {
                        int left = b.won ? b.panel2X + 66 * i : b.panelX + 132 * i;
                        if (tap && x >= left && x < left + keyWidth && y >= top && y < top + keyHeight) {
                            if (b.won) {
                                b.winChoice = i;
                            } else {
                                b.lostChoice = i;
                            }
                            keyPressed(-5);
                            return;
                        }
                    }
                    return;
                }
                // The cell comes from the press point, with cells 46 by 30. For example pressX =
                // gridX + 100 gives column 2. Integer division rounds toward zero, so points just
                // left of or above the grid would give 0; the test below rules those out first.
                int cellX = (pressX - b.gridX) / 46;
                int cellY = (pressY - b.gridY) / 30;
                // A press outside the grid or on an empty cell does nothing.
                if (pressX < b.gridX || pressY < b.gridY || cellX > 4 || cellY > 4 || b.grid[cellX][cellY] == 0) {
                    return;
                }
                // The cursor goes to the bird, as the arrows would take it there. A tap then acts
                // as Select; a slide picks the bird and moves it the slide's way, as an arrow does.
                if (cellX != b.cursorX || cellY != b.cursorY) {
                    b.selected = false;
                }
                b.cursorX = cellX;
                b.cursorY = cellY;
                // checkSettled runs here just as the arrow keys run it before moving the cursor.
                b.checkSettled();
                if (tap) {
                    keyPressed(-5);
                } else {
                    // The larger of |dx| and |dy| picks the axis, and ties go vertical. For
                    // example dx -30 and dy 12 send -3, a swap to the left.
                    b.selected = true;
                    keyPressed(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? -3 : -4) : (dy < 0 ? -1 : -2));
                }
                break;
        }
    }

    // ===================================================
    // Main painting method
    // ===================================================
    public final void paint(Graphics g) {
        // Each frame's drawSoftKeys calls rebuild these flags; a screen that draws no soft keys
        // leaves both false.
        leftKeyShown = false;
        rightKeyShown = false;
        switch (state) {
            case 0: // Splash screens
            case 2:
            {
                // The splash timer counts painted frames. Below 40 the title image shows, at
                // exactly 40 the sound prompt opens, above 40 the second image shows, and above 80
                // the continue hint appears. Repaint requests are more than 75 ms apart, so 40
                // frames take at least 3 s.
                SplashScreen s = splash;
                // Clear background
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, getWidth(), getHeight());

                // Draw splash images according to timer
                if (s.timer < 40) {
                    g.drawImage(s.titleImage,
                            (s.game.width - s.titleImage.getWidth()) / 2,
                            (s.game.height - s.titleImage.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                } else if (s.timer == 40) {
                    drawSoundDialog(g);
                    setState(1);
                    // break skips timer++, so the timer stays at 40 until the prompt's answer
                    // moves it on.
                    break;
                } else {
                    g.drawImage(s.image,
                            (s.game.width - s.image.getWidth()) / 2,
                            (s.game.height - s.image.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);

                    if (s.timer > 80) {
                        if (s.game.hasPointer) {
                            // The hint is drawn for 6 frames and hidden for the next 6, then the
                            // count restarts.
                            if (s.blinkCounter < 6) {
                                // Draw "Tap Screen to Continue" text with background box
                                g.setColor(0, 0, 0);
                                // The black box is measured with trailing spaces, so it is a
                                // little wider than the text.
                                int textWidth = TextRenderer.stringWidth(
                                        "Tap Screen to Continue   ", s.game.fontHeight);
                                g.fillRect(
                                        (s.game.width - textWidth) / 2,
                                        s.game.height - 2 * s.game.fontHeight,
                                        textWidth,
                                        s.game.fontHeight);
                                TextRenderer.drawText(
                                        g,
                                        "Tap Screen to Continue",
                                        (s.game.width - textWidth) / 2,
                                        s.game.height - 2 * s.game.fontHeight,
                                        0,
                                        s.game.fontHeight,
                                        3);
                                ++s.blinkCounter;
                            } else if (s.blinkCounter < 12) {
                                ++s.blinkCounter;
                            } else {
                                s.blinkCounter = 0;
                            }
                        } else {
                            // Draw softkeys for non-pointer devices
                            drawSoftKeys(g, "Select", null);
                        }
                    }
                }

                s.timer++;
                break;
            }

            case 1: // Sound selection screen
                drawSoundDialog(g);
                break;

            case 3: // Main menu
            case 5: // Options menu
            case 13:
            case 14:
            case 16: // Room selection
            {
                if (this.menu != null) {
                    Graphics g3 = g;
                    MenuList m2 = menu;
                    // Items are rebuilt on every frame from the state, so labels such as SOUND ON
                    // or SOUND OFF follow soundEnabled with no further code.
                    menu.itemCount = 0;

                    switch (state) {
                        case 3: // Main menu
                            // Pointer devices get a fourth EXIT item; keypad devices reach the
                            // exit prompt through Back.
                            if (m2.game.isPointerSupported()) {
                                m2.visibleCount = 4;
                                m2.count = 4;
                                m2.addItem("NEW GAME");
                                if (m2.game.soundEnabled) {
                                    m2.addItem("SOUND OFF");
                                } else {
                                    m2.addItem("SOUND ON");
                                }
                                m2.addItem("OPTIONS");
                                m2.addItem("EXIT");
                            } else {
                                m2.visibleCount = 3;
                                m2.count = 3;
                                m2.addItem("NEW GAME");
                                if (m2.game.soundEnabled) {
                                    m2.addItem("SOUND OFF");
                                } else {
                                    m2.addItem("SOUND ON");
                                }
                                m2.addItem("OPTIONS");
                            }
                            m2.updateScroll();
                            m2.paint(g3);
                            break;

                        case 5: // Options menu
                            m2.count = 2;
                            m2.visibleCount = 2;
                            m2.addItem("Help");
                            m2.addItem("About Us");
                            m2.updateScroll();
                            m2.paint(g3);
                            break;

                        case 14:
                            m2.count = 3;
                            m2.visibleCount = 3;
                            m2.addItem("RESTART");
                            m2.addItem("ENEMY POWER");
                            m2.addItem("GO PREMIUM");
                            m2.updateScroll();
                            m2.paint(g3);
                            break;

                        case 16: // Room selection
                            m2.count = 4;
                            m2.visibleCount = 4;
                            m2.addItem("ROOM-1");
                            m2.addItem("ROOM-2");
                            m2.addItem("ROOM-3");
                            m2.addItem("ROOM-4");
                            m2.updateScroll();
                            m2.paint(g3);
                            break;
                    }
                }

                // Release splash screen resources
                if (this.splash != null) {
                    // The splash images and object are dropped the first time a menu state is
                    // painted. splash is null from then on, so code that reads it must not run
                    // after this point.
                    this.splash.titleImage = null;
                    this.splash.image = null;
                    this.splash = null;
                }

                // Draw soft keys based on pointer support
                if (isPointerSupported()) {
                    // Pointer devices show Back only, and the main menu has no soft key at all
                    // there because EXIT is an item. Keypad devices get Select and Back on every
                    // menu.
                    if (3 != state) {
                        drawSoftKeys(g, null, "Back");
                    }
                } else {
                    drawSoftKeys(g, "Select", "Back");
                }
                break;
            }

            case 6: // Exit confirmation screen
            {
                drawBackground(g);

                // Display text asking if user wants to exit
                TextRenderer.drawText(
                        g,
                        "Do You Want To Exit?",
                        (width - TextRenderer.stringWidth("Do You Want To Exit?", fontHeight)) / 2,
                        (height - fontHeight) / 2,
                        0,
                        fontHeight,
                        5
                );
                // Draw Yes / No soft keys
                drawSoftKeys(g, "Yes", "No");
                break;
            }

            case 7: // Help screen
                // Draws the help background loaded in the constructor, then the wrapped lines.
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                textBox.paint(g);
                break;

            case 10: // About screen
                drawBackground(g);

                // Display about text image (load once if not loaded)
                if (aboutImage == null) {
                    try {
                        // Loaded on first show and kept. If loading fails, the field stays null
                        // and the load is tried again on the next frame.
                        aboutImage = Image.createImage("/about.png");
                    } catch (IOException ignored) {
                    }
                }

                // Draw about image centered
                g.drawImage(
                        aboutImage,
                        (width - aboutImage.getWidth()) / 2,
                        (height - aboutImage.getHeight()) / 2,
                        Graphics.LEFT | Graphics.TOP
                );

                // Draw soft key for back navigation
                drawSoftKeys(g, "OK", null);
                break;

            case 11: // Game screen
            {
                // Board frames both draw and advance the game, in this order: background, tiles
                // with the cursor and run counting, flashes of cleared cells, the emptiness test,
                // falling, the header, the loss test and the result dialogs. Because the logic
                // runs here, it moves only at the repaint rate and halts while paused.
                BoardScreen b = board;
                b.bannerX = 47;
                switch (room) {
                    // Rooms 0 and 1 share bg1; rooms 2 to 4 each have their own background.
                    case 0:
                    case 1:
                        g.drawImage(b.bg1, 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawImage(b.bg2, 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        g.drawImage(b.bg3, 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        g.drawImage(b.bg4, 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                }

                // Draw board grid
                b.x = 0;
                // The first grid index is the screen x position (46 px per step) and the second is
                // y (30 px per step).
                while (b.x < 5) {
                    b.y = 0;
                    while (b.y < 5) {
                        // Adjust cursor if invalid
                        if (b.cursorY < 0) {
                            // A two-step jump up from cursorY 1 leaves cursorY at -1. This
                            // brings it back to 0 before it is used to index the grid.
                            b.cursorY = 0;
                        }
                        // Adjust cursor if current cell empty
                        if (Math.abs(b.cursorX) < 5 && Math.abs(b.cursorY) < 5 && b.grid[Math.abs(b.cursorX)][Math.abs(b.cursorY)] == 0) {
                            // This test runs for every cell, 25 times a frame, so the cursor can
                            // drop several rows in one frame until it finds a bird or passes the
                            // last row. For example at (1, 2), with rows 2 and 3 empty and a bird
                            // in row 4, it ends on row 4 within the frame.
                            b.cursorY++;
                        }

                        // Draw each tile depending on type
                        switch (b.grid[b.x][b.y]) {
                            // Values 1 to 6 are frames 0 to 5 of the tiles strip, drawn at
                            // column*46 + gridX and row*30 + gridY; 0 and any other value draw
                            // nothing. For example value 3 in column 2 uses frame 2 at gridX + 92.
                            case 1:
                                drawImageClip(g, b.tiles, 46, 30, b.x * 46 + b.gridX, b.y * 30 + b.gridY, b.grid[b.x][b.y] - 1, 0);
                                break;
                            case 2:
                                drawImageClip(g, b.tiles, 46, 30, b.x * 46 + b.gridX, b.y * 30 + b.gridY, b.grid[b.x][b.y] - 1, 0);
                                break;
                            case 3:
                                drawImageClip(g, b.tiles, 46, 30, b.x * 46 + b.gridX, b.y * 30 + b.gridY, b.grid[b.x][b.y] - 1, 0);
                                break;
                            case 4:
                                drawImageClip(g, b.tiles, 46, 30, b.x * 46 + b.gridX, b.y * 30 + b.gridY, b.grid[b.x][b.y] - 1, 0);
                                break;
                            case 5:
                                drawImageClip(g, b.tiles, 46, 30, b.x * 46 + b.gridX, b.y * 30 + b.gridY, b.grid[b.x][b.y] - 1, 0);
                                break;
                            case 6:
                                drawImageClip(g, b.tiles, 46, 30, b.x * 46 + b.gridX, b.y * 30 + b.gridY, b.grid[b.x][b.y] - 1, 0);
                                break;
                        }

                        // Cursor blinking / pointer selection
                        if (b.settled) {
                            // The cursor is drawn only while the board is settled.
                            if (b.game.isPointerSupported()) {
                                // Touch phones outline only the picked bird.
                                if (b.selected && b.cursorY < 5 && b.cursorX < 5 && b.grid[b.cursorX][b.cursorY] != 0) {
                                    g.setColor(255, 255, 254);
                                    g.drawRect(b.cursorX * 46 + b.gridX, b.cursorY * 30 + b.gridY, 46, 30);
                                }
                            } else {
                                // The keypad cursor is black in room 4 and near-white elsewhere.
                                switch (room) {
                                    case 4:
                                        g.setColor(0);
                                        break;
                                    default:
                                        g.setColor(255, 255, 254);
                                        break;
                                }

                                // Blinking cursor
                                b.cursorBlink++;
                                // cursorBlink also advances once per cell, 25 times a frame, and
                                // cycles through 0 to 111. A picked bird's outline is drawn only
                                // on the pass where it is 0, about once every 4.5 frames, while an
                                // unpicked cursor is drawn on every pass.
                                if (b.cursorBlink > 111) {
                                    b.cursorBlink = 0;
                                }

                                if (!b.selected || b.cursorBlink == 0) {
                                    // Five rectangles, the centre one plus copies shifted one
                                    // pixel left, right, up and down, make an outline about three
                                    // pixels thick.
                                    g.drawRect(b.cursorX * 46 - 1 + b.gridX, b.cursorY * 30 + b.gridY, 46, 30);
                                    g.drawRect(b.cursorX * 46 + b.gridX, b.cursorY * 30 + b.gridY, 46, 30);
                                    g.drawRect(b.cursorX * 46 + 1 + b.gridX, b.cursorY * 30 + b.gridY, 46, 30);
                                    g.drawRect(b.cursorX * 46 + b.gridX, b.cursorY * 30 - 1 + b.gridY, 46, 30);
                                    g.drawRect(b.cursorX * 46 + b.gridX, b.cursorY * 30 + 1 + b.gridY, 46, 30);
                                }
                            }
                        }

                        // Run detection for matching tiles
                        int i4 = b.x;
                        int i5 = b.y;
                        int i6 = i4;
                        BoardScreen b5 = b;
                        // Runs are looked for from each non-empty cell on each frame. A run that
                        // is seen adds one to the counter for its length and marks the board
                        // unsettled. The counter's fourth increment clears the run being checked
                        // at that moment: its cells become 0 and are marked 7 for the flash.
                        if (b.grid[i6][i5] != 0) {
                            // Horizontal runs
                            if (i6 < 4 && b5.grid[i6][i5] == b5.grid[i6 + 1][i5]) {
                                // Five equal cells along the first index can start only at index 0
                                // on a grid five wide.
                                if (i6 + 4 < 5 && b5.grid[i6 + 1][i5] == b5.grid[i6 + 2][i5] && b5.grid[i6 + 2][i5] == b5.grid[i6 + 3][i5] && b5.grid[i6 + 3][i5] == b5.grid[i6 + 4][i5]) {
                                    // Five in a row
                                    if (i6 + 4 < 5 && b5.grid[i6 + 2][i5] == b5.grid[i6 + 3][i5] && b5.grid[i6 + 3][i5] == b5.grid[i6 + 4][i5]) {
                                        // Each counter is shared by every run of that length
                                        // on the board.
                                        b5.settled = false;
                                        b5.fiveRunCount++;
                                        // The reset covers the three horizontal counters;
                                        // verticalRunCount keeps its count.
                                        if (b5.fiveRunCount > 3) {
                                            b5.fiveRunCount = 0;
                                            b5.fourRunCount = 0;
                                            b5.threeRunCount = 0;
                                            b5.grid[i6][i5] = 0;
                                            b5.marks[i6][i5] = 7;
                                            b5.grid[i6 + 1][i5] = 0;
                                            b5.marks[i6 + 1][i5] = 7;
                                            b5.grid[i6 + 2][i5] = 0;
                                            b5.marks[i6 + 2][i5] = 7;
                                            b5.grid[i6 + 3][i5] = 0;
                                            b5.marks[i6 + 3][i5] = 7;
                                            b5.grid[i6 + 4][i5] = 0;
                                            b5.marks[i6 + 4][i5] = 7;
                                        }
                                    }
                                } else if (i6 + 1 < 5 && b5.grid[i6][i5] == b5.grid[i6 + 1][i5]) {
                                    // Four in a row
                                    if (i6 + 3 < 5 && b5.grid[i6 + 1][i5] == b5.grid[i6 + 2][i5] && b5.grid[i6 + 2][i5] == b5.grid[i6 + 3][i5]) {
                                        b5.settled = false;
                                        b5.fourRunCount++;
                                        if (b5.fourRunCount > 3) {
                                            b5.fiveRunCount = 0;
                                            b5.fourRunCount = 0;
                                            b5.threeRunCount = 0;
                                            b5.grid[i6][i5] = 0;
                                            b5.marks[i6][i5] = 7;
                                            b5.grid[i6 + 1][i5] = 0;
                                            b5.marks[i6 + 1][i5] = 7;
                                            b5.grid[i6 + 2][i5] = 0;
                                            b5.marks[i6 + 2][i5] = 7;
                                            b5.grid[i6 + 3][i5] = 0;
                                            b5.marks[i6 + 3][i5] = 7;
                                        }
                                    } else if (i6 + 1 < 5 && b5.grid[i6][i5] == b5.grid[i6 + 1][i5] && i6 + 2 < 5 && b5.grid[i6 + 1][i5] == b5.grid[i6 + 2][i5]) {
                                        // Three in a row
                                        b5.settled = false;
                                        b5.threeRunCount++;
                                        if (b5.threeRunCount > 3) {
                                            b5.fiveRunCount = 0;
                                            b5.fourRunCount = 0;
                                            b5.threeRunCount = 0;
                                            b5.grid[i6][i5] = 0;
                                            b5.marks[i6][i5] = 7;
                                            b5.grid[i6 + 1][i5] = 0;
                                            b5.marks[i6 + 1][i5] = 7;
                                            b5.grid[i6 + 2][i5] = 0;
                                            b5.marks[i6 + 2][i5] = 7;
                                        }
                                    }
                                }
                            }

                            // Vertical runs
                            // A run is counted only from its top cell, so a run of four is not
                            // also counted as a run of three from the cell below.
                            if (i5 + 1 < 5 && i5 < 4 && b5.grid[i6][i5] == b5.grid[i6][i5 + 1] && (i5 == 0 || b5.grid[i6][i5 - 1] != b5.grid[i6][i5])) {
                                if (i5 + 3 < 5 && b5.grid[i6][i5 + 1] == b5.grid[i6][i5 + 2] && b5.grid[i6][i5 + 2] == b5.grid[i6][i5 + 3]) {
                                    // Runs of four and of three along the second index share
                                    // verticalRunCount and clear on its fourth detection.
                                    b5.verticalRunCount++;
                                    b5.settled = false;
                                    if (b5.verticalRunCount > 3) {
                                        b5.verticalRunCount = 0;
                                        b5.grid[i6][i5] = 0;
                                        b5.marks[i6][i5] = 7;
                                        b5.grid[i6][i5 + 1] = 0;
                                        b5.marks[i6][i5 + 1] = 7;
                                        b5.grid[i6][i5 + 2] = 0;
                                        b5.marks[i6][i5 + 2] = 7;
                                        b5.grid[i6][i5 + 3] = 0;
                                        b5.marks[i6][i5 + 3] = 7;
                                    }
                                } else if (i5 + 1 < 5 && b5.grid[i6][i5] == b5.grid[i6][i5 + 1] && i5 + 2 < 5 && b5.grid[i6][i5 + 1] == b5.grid[i6][i5 + 2]) {
                                    b5.verticalRunCount++;
                                    b5.settled = false;
                                    if (b5.verticalRunCount > 3) {
                                        b5.verticalRunCount = 0;
                                        b5.grid[i6][i5] = 0;
                                        b5.marks[i6][i5] = 7;
                                        b5.grid[i6][i5 + 1] = 0;
                                        b5.marks[i6][i5 + 1] = 7;
                                        b5.grid[i6][i5 + 2] = 0;
                                        b5.marks[i6][i5 + 2] = 7;
                                    }
                                }
                            }
                        }

                        b.y++;
                    }
                    b.x++;
                }

                // Marker flash logic
                b.x = 0;
                while (b.x < 5) {
                    b.y = 0;
                    while (b.y < 5) {
                        int i7 = b.x;
                        int j = b.y;
                        int i8 = i7;
                        Graphics g7 = g;
                        BoardScreen b6 = b;
                        // Each cell marked 7 draws one frame of flashImage, a strip of five
                        // frames, at column*46 and (row+1)*30, without gridX or gridY. flashTimer
                        // is one counter stepped by every marked cell, so several marked cells
                        // make the flash run faster. When it passes 4, the cell being drawn loses
                        // its mark, and after a win this lets the win dialog show.
                        if (b.marks[i8][j] == 7) {
                            b6.flashTimer++;
                            if (b6.flashTimer > 4) {
                                b6.marks[i8][j] = 0;
                                b6.flashTimer = 0;
                                if (b6.won) {
                                    b6.showWin = true;
                                }
                            }
                            // Draw the flashing effect on marked tiles
                            b6.game.drawImageClip(g7, b6.flashImage, b6.flashImage.getWidth() / 5, b6.flashImage.getHeight(), i8 * 46, (j + 1) * 30, b6.flashTimer, 0);
                        }
                        b.y++;
                    }
                    b.x++;
                }

                // Check whether the board has been cleared
                // emptyCount counts empty cells in a row and resets on any occupied cell. It is not
                // cleared between frames. A fully empty board gives 25 empties in one frame, and
                // the first cell of the next frame makes 26, which sets won.
                b.x = 0;
                while (b.x < 5) {
                    b.y = 0;
                    while (b.y < 5) {
                        if (b.grid[b.x][b.y] <= 0) {
                            b.emptyCount++;
                            if (b.emptyCount > 25) {
                                b.emptyCount = 0;
                                // A loss already recorded keeps the board lost, even if it is
                                // cleared afterwards.
                                if (!b.lost) {
                                    b.won = true;
                                }
                            }
                        } else {
                            b.emptyCount = 0;
                        }
                        b.y++;
                    }
                    b.x++;
                }

                // Falling tiles logic
                int x = 0;
                // Gravity works along the second index, which grows down the screen. A bird over
                // an empty cell moves one row down on every second such finding, counted by the
                // shared fallCount. Rows are scanned top to bottom, so a bird that has just moved
                // can be seen again in the same pass.
                while (x < 5) {
                    int y = 0;
                    while (y < 5) {
                        if (b.grid[x][y] > 0 && y < 4 && b.grid[x][y + 1] == 0) {
                            b.fallCount++;
                            if (b.fallCount > 1) {
                                b.fallCount = 0;
                                b.grid[x][y + 1] = b.grid[x][y];
                                b.grid[x][y] = 0;
                            }
                        }
                        ++y;
                    }
                    ++x;
                }

                // The level label shows currentLevel + 1, not board.level.
                String levelStr = "" + (currentLevel + 1);
                String targetStr = "" + b.targetMoves;
                String movesStr = "" + b.moves;
                g.drawImage(b.banner, b.bannerX, 0, Graphics.TOP | Graphics.LEFT);
                // The banner is drawn twice, at bannerX and at twice bannerX plus its width; with
                // bannerX 47 and a 100 px banner, the second copy starts at 194.
                g.drawImage(b.banner, (b.bannerX << 1) + b.banner.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(g, "LEVEL:", 53, 10, 0, fontHeight, 5);
                TextRenderer.drawText(g, levelStr, 57 + TextRenderer.stringWidth("LEVEL:", fontHeight), 10, 0, fontHeight, 5);
                // The turn text shows moves against targetMoves, for example TURNS:3/5.
                TextRenderer.drawText(g, "TURNS:" + movesStr + "/" + targetStr, 106 + b.banner.getWidth(), 10, 0, fontHeight, 5);

                // Going past targetMoves loses unless the board is already won; with a target of
                // 5, the sixth move loses.
                if (board.moves > board.targetMoves && !board.won) {
                    board.lost = true;
                }

                // Display lose screen if lost
                if (board.lost) {
                    Graphics g9 = g;
                    BoardScreen bo2 = board;
                    board.captionDy = -16;
                    // pointerReleased also reads panelX and panelY to hit-test the Retry and Menu
                    // buttons, so taps match what was drawn. For example menuOffset 40 puts the
                    // buttons at y 159.
                    bo2.panelX = 59;
                    bo2.panelY = 139 + bo2.game.menuOffset / 2;
                    bo2.textDx = 16;
                    bo2.textDy = 6;
                    // jingleStarted makes the end jingle start once per result. stopMusic first is
                    // needed because playMusic returns while soundPlaying is true. The menu paths
                    // in keyPressed set it back to false.
                    if (!bo2.jingleStarted) {
                        bo2.jingleStarted = true;
                        bo2.game.stopMusic();
                        bo2.game.playMusic(21);
                    }
                    g9.drawImage(bo2.dialog, (bo2.game.width - bo2.dialog.getWidth()) / 2, (bo2.game.height - bo2.dialog.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    g9.drawImage(bo2.caption, (bo2.game.width - bo2.caption.getWidth()) / 2, (bo2.game.height - bo2.caption.getHeight()) / 2 + bo2.captionDy, Graphics.TOP | Graphics.LEFT);
                    g9.drawImage(bo2.game.menu.tryImage, bo2.panelX, bo2.panelY, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(g9, "Retry", bo2.panelX + bo2.textDx, bo2.panelY + bo2.textDy, 0, bo2.game.fontHeight, 3);
                    g9.drawImage(bo2.game.menu.tryImage, bo2.panelX + 132, bo2.panelY, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(g9, "Menu", bo2.panelX + 132 + bo2.textDx, bo2.panelY + bo2.textDy, 0, bo2.game.fontHeight, 3);
                    // The selector image over the chosen button is drawn only on keypad devices;
                    // pointer users tap the buttons.
                    if (!bo2.game.isPointerSupported()) {
                        switch (bo2.lostChoice) {
                            case 0:
                                g9.drawImage(bo2.selector, bo2.panelX, bo2.panelY, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 1:
                                g9.drawImage(bo2.selector, bo2.panelX + 132, bo2.panelY, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    }
                }

                // Display win screen if won
                if (board.won && board.showWin) {
                    Graphics g10 = g;
                    BoardScreen bo3 = board;
                    board.barX = 99;
                    // barY places the row of three star slots relative to the screen height, the
                    // dialog height and menuOffset.
                    bo3.barY = bo3.game.height - bo3.dialog.getHeight() + 21 - bo3.game.menuOffset / 2;
                    bo3.captionDy = 11;
                    bo3.panel2X = 59;
                    bo3.panel2Y = 139 + bo3.game.menuOffset / 2;
                    bo3.text2Dx = 16;
                    bo3.text2Dy = 6;
                    if (!bo3.jingleStarted) {
                        bo3.jingleStarted = true;
                        bo3.game.stopMusic();
                        bo3.game.playMusic(18);
                    }

                    // Win dialog has three buttons at panel2X, +66 and +132, matching winChoice 0,
                    // 1 and 2.
                    g10.drawImage(bo3.dialog, (bo3.game.width - bo3.dialog.getWidth()) / 2, (bo3.game.height - bo3.dialog.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    // Three empty star slots side by side; the rating below fills some of them.
                    g10.drawImage(bo3.starTile, bo3.barX, bo3.barY, Graphics.TOP | Graphics.LEFT);
                    g10.drawImage(bo3.starTile, bo3.barX + bo3.starTile.getWidth(), bo3.barY, Graphics.TOP | Graphics.LEFT);
                    g10.drawImage(bo3.starTile, bo3.barX + (bo3.starTile.getWidth() << 1), bo3.barY, Graphics.TOP | Graphics.LEFT);
                    g10.drawImage(bo3.game.menu.tryImage, bo3.panel2X, bo3.panel2Y, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(g10, "Retry", bo3.panel2X + bo3.text2Dx, bo3.panel2Y + bo3.text2Dy, 0, bo3.game.fontHeight, 3);
                    g10.drawImage(bo3.game.menu.tryImage, bo3.panel2X + 66, bo3.panel2Y, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(g10, "Next", bo3.panel2X + 66 + bo3.text2Dx, bo3.panel2Y + bo3.text2Dy, 0, bo3.game.fontHeight, 3);
                    g10.drawImage(bo3.game.menu.tryImage, bo3.panel2X + 132, bo3.panel2Y, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawText(g10, "Menu", bo3.panel2X + 132 + bo3.text2Dx, bo3.panel2Y + bo3.text2Dy, 0, bo3.game.fontHeight, 3);

                    if (!bo3.game.isPointerSupported()) {
                        switch (bo3.winChoice) {
                            case 0:
                                g10.drawImage(bo3.selector, bo3.panel2X, bo3.panel2Y, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 1:
                                g10.drawImage(bo3.selector, bo3.panel2X + 66, bo3.panel2Y, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g10.drawImage(bo3.selector, bo3.panel2X + 132, bo3.panel2Y, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    }

                    // Star rating logic
                    if (bo3.moves == bo3.targetMoves) {
                        // The rating depends on how close moves came to the limit. Equal to
                        // targetMoves shows starThree and three filled stars, one fewer shows
                        // starTwo and two, and two fewer shows starOne and one. Any other count
                        // shows no rating image and no filled star.
                        g10.drawImage(bo3.starThree, (bo3.game.width - bo3.starThree.getWidth()) / 2, (bo3.game.height - bo3.dialog.getHeight()) / 2 + bo3.captionDy, Graphics.TOP | Graphics.LEFT);
                        g10.drawImage(bo3.starFill, bo3.barX, bo3.barY, Graphics.TOP | Graphics.LEFT);
                        g10.drawImage(bo3.starFill, bo3.barX + bo3.starTile.getWidth(), bo3.barY, Graphics.TOP | Graphics.LEFT);
                        g10.drawImage(bo3.starFill, bo3.barX + (bo3.starTile.getWidth() << 1), bo3.barY, Graphics.TOP | Graphics.LEFT);
                    } else if (bo3.moves == bo3.targetMoves - 1) {
                        g10.drawImage(bo3.starTwo, (bo3.game.width - bo3.starTwo.getWidth()) / 2, (bo3.game.height - bo3.dialog.getHeight()) / 2 + bo3.captionDy, Graphics.TOP | Graphics.LEFT);
                        g10.drawImage(bo3.starFill, bo3.barX, bo3.barY, Graphics.TOP | Graphics.LEFT);
                        g10.drawImage(bo3.starFill, bo3.barX + bo3.starTile.getWidth(), bo3.barY, Graphics.TOP | Graphics.LEFT);
                    } else if (bo3.moves == bo3.targetMoves - 2) {
                        g10.drawImage(bo3.starOne, (bo3.game.width - bo3.starOne.getWidth()) / 2, (bo3.game.height - bo3.dialog.getHeight()) / 2 + bo3.captionDy, Graphics.TOP | Graphics.LEFT);
                        g10.drawImage(bo3.starFill, bo3.barX, bo3.barY, Graphics.TOP | Graphics.LEFT);
                    }

                    // Level completion logic
                    if (!board.levelCounted) {
                        // levelCounted keeps this to a single pass while the dialog stays up.
                        // b.level moves to the next level, and the room's score is raised to it
                        // unless it is already higher. For example winning level 4 with
                        // scores[room] at 4 sets both to 5, which unlocks level 5 in level select.
                        board.levelCounted = true;
                        board.level++;
                        if (saveData.scores[room] <= board.level) {
                            saveData.scores[room] = board.level;
                        }
                    }
                }

                // Draw soft keys at bottom
                if (!this.board.won && !this.board.lost) {
                    // During play the left key restarts and the right key goes back. With a dialog
                    // up only Back is offered, and the dialog buttons take the other role.
                    drawSoftKeys(g, "Retry", "Back");
                } else {
                    drawSoftKeys(g, null, "Back");
                }
                break;
            }

            case 12: // Level select screen
                g.drawImage(this.menu.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                levelSelect.paint(g);

                if (isPointerSupported()) {
                    drawSoftKeys(g, null, "Back");
                } else {
                    drawSoftKeys(g, "Select", "Back");
                }
                break;
        }

        // Play music according to state
        if (this.soundEnabled && !this.soundPlaying) {
            // After every frame, when sound is on and nothing is marked as playing, the state
            // number picks the track; the splash and sound-prompt states stay silent. State 12
            // gets the menu track, and 11 gets the gameplay track until the board is won or lost.
            switch (state) {
                case 0:
                case 1:
                    break;
                default:
                    this.playMusic(state);
                    break;
            }
        }
    }

    // ===================================================
    // Game loop (frame limiter)
    // ===================================================
    public final void run() {
        // Queues the next run first, so the loop carries on every cycle, paused or not. A repaint
        // is requested only after more than frameDelay ms: with the last repaint at 1000, a time
        // of 1076 repaints and 1075 does not.
        display.callSerially(this);

        if (!paused) {
            currentTime = System.currentTimeMillis();
            if (currentTime - lastRepaint > frameDelay) {
                lastRepaint = currentTime;
                repaint();
            }
        }
    }

    // ===================================================
    // Lifecycle callbacks
    // ===================================================
    public final void showNotify() {
        // Resuming needs no restart of the loop. When sound is on, hideNotify's stopMusic has
        // cleared soundPlaying, so paint's end-of-frame call starts the music again.
        if (paused) {
            paused = false;
        }
    }

    public final void hideNotify() {
        // Pausing stops repaints, and with them the board logic, until showNotify.
        paused = true;
        stopMusic();
    }

    // ===================================================
    // Command handling
    // ===================================================
    public final void commandAction(Command c, Displayable d) {
        // The Back command added on pointer devices acts exactly like the right soft key.
        if (c == backCommand) {
            this.keyPressed(-7); // Back key
        }
    }

    // ===================================================
    // Set game state
    // ===================================================
    public static void setState(int newState) {
        // Only this method and a few explicit assignments update previousState; plain state = x
        // assignments elsewhere keep the old value.
        previousState = state;
        state = newState;
    }
}
