/*
 * Drives the main menu and the screens it opens by keys on the shared canvas: the sound entry,
 * options with help and about, the exit prompt, the room list and the level grid. Each test starts
 * from the main menu (state 3) with its first entry chosen and one frame painted. snapshot copies
 * a freshly painted frame so that two pictures can be compared for a lock.
 */
package Swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private GameCanvas game;

    @Before
    public void mainMenu() throws Exception {
        game = Host.start();
        GameCanvas.setState(3);
        game.menu.selected = 0;
        Host.frames(1);
    }

    private static int[] snapshot() {
        Image screen = Host.frames(1);
        // One int per pixel, in rows of 240 from the top left.
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void soundEntrySwitchesTheMenuMusicAndItsLabel() throws Exception {
        // Labels come from the last paint, so a frame follows each change; entry 1 names the
        // opposite state, SOUND ON while sound is off.
        game.soundEnabled = false;
        Host.frames(1);
        assertEquals("SOUND ON", Host.label(1));
        game.menu.selected = 1;
        game.keyPressed(-5);
        assertTrue(game.soundEnabled);
        Host.frames(1);
        assertEquals("SOUND OFF", Host.label(1));
        assertEquals(Player.STARTED, Host.player().getState());

        // Turning sound off leaves no player at all, not just a stopped one.
        game.keyPressed(-5);
        assertFalse(game.soundEnabled);
        assertNull("the music stopped", Host.player());
        Host.frames(1);
        assertEquals("SOUND ON", Host.label(1));
        assertNull(Host.player());
    }

    @Test
    public void optionsOpenTheWrappedHelpAndTheAboutPicture() throws Exception {
        game.menu.selected = 2;
        game.keyPressed(-5);
        assertEquals(5, GameCanvas.state);
        game.menu.selected = 0;
        game.keyPressed(-5);
        assertEquals(7, GameCanvas.state);
        ItemListPanel help = game.textBox;
        StringBuffer text = new StringBuffer();
        // Each help line fits 240 - 70 = 170 px at height 12, and the lines joined without
        // whitespace give back HELP_TEXTS[1], so wrapping drops only whitespace.
        for (int i = 0; i < help.itemCount; i++) {
            assertTrue(help.items[i], TextRenderer.stringWidth(help.items[i], 12) <= 240 - 70);
            text.append(help.items[i]);
        }
        String touchHelp = HelpText.HELP_TEXTS[1];
        assertEquals(touchHelp.replaceAll("\\s", ""), text.toString().replaceAll("\\s", ""));

        Host.frames(1);
        // The paint sets lastVisibleIndex; with more lines than fit, Down scrolls firstItem to 1
        // and Up scrolls it back to 0.
        assertTrue("more lines than the screen shows", help.lastVisibleIndex < help.itemCount);
        game.keyPressed(-2);
        assertEquals(1, help.firstItem);
        game.keyPressed(-1);
        assertEquals(0, help.firstItem);
        game.keyPressed(-6); // Ok
        assertEquals(5, GameCanvas.state);

        game.menu.selected = 1;
        game.keyPressed(-5);
        assertEquals(10, GameCanvas.state);
        assertEquals(Host.pixel(Image.createImage("/about.png"), 0, 0), Host.pixel(Host.frames(1), 120, 160));
        game.keyPressed(-6); // OK
        assertEquals(5, GameCanvas.state);
        game.keyPressed(-7);
        assertEquals(3, GameCanvas.state);
    }

    @Test
    public void backAndExitOpenTheExitPromptWhoseNoReturnsToTheMenu() {
        // Back on the main menu opens the exit prompt (6), and No, the right soft key, returns to
        // the menu.
        game.keyPressed(-7);
        assertEquals(6, GameCanvas.state);
        Host.frames(1);
        game.keyPressed(-7); // No
        assertEquals(3, GameCanvas.state);
        game.menu.selected = 3;
        Host.frames(1);
        assertEquals(4, game.menu.itemCount);
        game.keyPressed(-5); // EXIT, shown on touch phones
        assertEquals(6, GameCanvas.state);
    }

    @Test
    public void roomListOpensTheLevelGridOfOpenRoomsOnly() {
        game.keyPressed(-5); // NEW GAME
        assertEquals(16, GameCanvas.state);
        // The two snapshots must differ once room 3 is locked, and Select on that room stays in
        // the room list.
        int[] open = snapshot();
        game.saveData.unlocked[2] = false;
        assertFalse("a lock on ROOM-3", Arrays.equals(open, snapshot()));
        game.menu.selected = 2;
        game.keyPressed(-5);
        assertEquals(16, GameCanvas.state);
        // Room 3 is opened again for later tests; entry 1 then opens the level grid of room 1.
        game.saveData.unlocked[2] = true;

        game.menu.selected = 1;
        game.keyPressed(-5);
        assertEquals(12, GameCanvas.state);
        assertEquals(1, game.room);
        game.keyPressed(-7);
        assertEquals(16, GameCanvas.state);
        game.keyPressed(-7);
        assertEquals(3, GameCanvas.state);
    }

    @Test
    public void levelGridStartsLevelsUpToTheRoomsProgressAndTurnsPages() {
        game.room = 1;
        // Progress 4 opens indexes 0 to 4 of room 1; raising it to 5 must change the picture, and
        // index 5 stays locked.
        game.saveData.scores[1] = 4;
        game.levelSelect.initLabels(30);
        GameCanvas.setState(12);
        int[] locked = snapshot();
        game.saveData.scores[1] = 5;
        assertFalse("level 6 lost its lock", Arrays.equals(locked, snapshot()));
        game.saveData.scores[1] = 4;

        LevelSelect grid = game.levelSelect;
        grid.selectedLevel = 5;
        game.keyPressed(-5);
        assertEquals("level 6 is locked", 12, GameCanvas.state);

        grid.selectedLevel = 0;
        game.keyPressed(-4);
        game.keyPressed(-2);
        // From index 0, Right then Down gives 1 + columns, so indexes run row by row.
        assertEquals(1 + grid.columns, grid.selectedLevel);
        // Right on the page's last cell turns to page 2 on the next paint, and Left turns back.
        grid.selectedLevel = grid.endLevel - 1;
        game.keyPressed(-4);
        Host.frames(1);
        assertEquals(2, grid.currentPage);
        game.keyPressed(-3);
        Host.frames(1);
        assertEquals(1, grid.currentPage);

        grid.selectedLevel = 4;
        game.keyPressed(-5);
        assertEquals(11, GameCanvas.state);
        assertEquals(4, game.board.level);
        GameCanvas.setState(12);
        game.keyPressed(-7);
        assertEquals(16, GameCanvas.state);
    }

    @Test
    public void aScreenThatHoldsEveryLevelShowsThemInRows() {
        // A 320x480 screen fits all 30 levels on one page; levelAt over a 5 px lattice finds each
        // of them, plus -1 off the cells.
        game.levelSelect.initLabels(30);
        GameCanvas.setState(12);
        game.width = 320;
        game.height = 480;
        try {
            Host.frames(1);
            assertEquals(1, game.levelSelect.pageCount);
            Set shown = new HashSet();
            for (int x = 0; x < 320; x += 5) {
                for (int y = 0; y < 480; y += 5) {
                    shown.add(Integer.valueOf(game.levelSelect.levelAt(x, y)));
                }
            }
            assertEquals("30 levels and -1", 31, shown.size());
        } finally {
            game.width = 240;
            game.height = 320;
        }
    }
}
