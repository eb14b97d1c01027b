package Swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The pointer on a 240x320 screen. Soft-key boxes are the 48x24 corners at the bottom; menu rows,
 * level cells and board cells stand where MenuList, LevelSelect and GameCanvas lay them out there.
 */
public class TouchTest {
    private static final int LEFT_KEY_X = 20;
    private static final int RIGHT_KEY_X = 220;
    private static final int KEY_Y = 308;

    private GameCanvas game;

    @Before
    public void touchPhone() throws Exception {
        game = Host.start();
        assertTrue(game.isPointerSupported());
    }

    private static void tapped(int x, int y) {
        Host.frames(1);
        Host.tap(x, y);
    }

    @Test
    public void theSoundPromptAndTheTitleAnswerTaps() {
        game.splash = new SplashScreen(game);
        GameCanvas.setState(0);
        Host.frames(41);
        assertEquals(1, GameCanvas.state);
        tapped(LEFT_KEY_X, KEY_Y); // Yes
        assertTrue(game.soundEnabled);
        assertEquals(2, GameCanvas.state);
        tapped(120, 160);
        assertEquals("the title does not wait yet", 2, GameCanvas.state);
        Host.frames(40);
        tapped(120, 160);
        assertEquals(3, GameCanvas.state);
        game.stopMusic();
        game.soundEnabled = false;

        tapped(LEFT_KEY_X, KEY_Y);
        tapped(RIGHT_KEY_X, KEY_Y);
        assertEquals("the touch main menu paints no soft keys", 3, GameCanvas.state);
    }

    @Test
    public void menuEntriesHelpAndSoftKeysAnswerTapsAndSlides() {
        GameCanvas.setState(3);
        tapped(120, 237); // OPTIONS, the third of the rows 42 px apart from y 139
        assertEquals(5, GameCanvas.state);
        tapped(120, 156); // Help
        assertEquals(7, GameCanvas.state);
        Host.frames(1);
        Host.slide(120, 200, 120, 140);
        assertFalse(game.dragging);
        assertEquals("a 60 px slide up scrolls three lines", 3, game.textBox.firstItem);
        Host.slide(120, 100, 120, 160);
        assertEquals(0, game.textBox.firstItem);
        Host.frames(1);
        int rows = game.textBox.lastVisibleIndex;
        Host.slide(120, 300, 120, 20);
        Host.frames(1);
        Host.slide(120, 300, 120, 20);
        Host.frames(1);
        assertEquals("long slides stop at the last line", game.textBox.itemCount, game.textBox.lastVisibleIndex);
        assertEquals(rows, game.textBox.lastVisibleIndex - game.textBox.firstItem);
        tapped(LEFT_KEY_X, KEY_Y); // Ok
        assertEquals(5, GameCanvas.state);
        tapped(120, 198); // About Us
        assertEquals(10, GameCanvas.state);
        tapped(LEFT_KEY_X, KEY_Y); // OK
        assertEquals(5, GameCanvas.state);
        tapped(RIGHT_KEY_X, KEY_Y); // Back
        assertEquals(3, GameCanvas.state);

        tapped(120, 279); // EXIT
        assertEquals(6, GameCanvas.state);
        tapped(RIGHT_KEY_X, KEY_Y); // No
        assertEquals(3, GameCanvas.state);
        tapped(120, 153); // NEW GAME
        assertEquals(16, GameCanvas.state);
        tapped(120, 110); // ROOM-2, the second of the rows 49 px apart from y 47
        assertEquals(12, GameCanvas.state);
        assertEquals(1, game.room);
    }

    @Test
    public void levelCellsAnswerTapsAndPagesTurnBySlides() {
        game.room = 0;
        game.saveData.scores[0] = 5;
        game.levelSelect.initLabels(30);
        GameCanvas.setState(12);
        // Cells are 40 px wide, 53 px apart from x 20, and 66 px apart from y 52.
        tapped(146, 138); // level 7, locked
        assertEquals(12, GameCanvas.state);
        Host.slide(200, 150, 60, 150);
        Host.frames(1);
        assertEquals(2, game.levelSelect.currentPage);
        Host.slide(60, 150, 200, 150);
        Host.frames(1);
        assertEquals(1, game.levelSelect.currentPage);
        tapped(93, 138); // level 6
        assertEquals(11, GameCanvas.state);
        assertEquals(5, game.board.level);
    }

    /** Slides a bird from the centre of its 46x30 cell (the grid starts at y 30) 40 px one way. */
    private static void slideBird(int x, int y, char way) {
        int i = "RLDU".indexOf(way);
        Host.frames(1);
        Host.slide(23 + 46 * x, 45 + 30 * y, 23 + 46 * x + new int[] {40, -40, 0, 0}[i], 45 + 30 * y + new int[] {0, 0, 40, -40}[i]);
    }

    @Test
    public void birdsAnswerTapsAndSlidesAndDialogButtonsTaps() throws Exception {
        BoardScreen board = game.board;
        game.room = 0;
        board.loadLevel(0);
        Host.grid("00000 00000 00000 20000 10223");
        tapped(23, 135);
        assertTrue(board.selected);
        assertEquals(0, board.cursorX);
        assertEquals(3, board.cursorY);
        assertEquals("the picked bird is outlined", 0xfffffe, Host.pixel(Host.frames(1), 20, 120));
        tapped(23, 135);
        assertFalse(board.selected);
        slideBird(0, 3, 'R');
        assertEquals(1, board.moves);
        Host.settle();
        assertEquals("00000 00000 00000 00000 10003", Host.grid());

        String move = Host.lines("/solutions.txt")[0];
        board.loadLevel(0);
        slideBird(move.charAt(0) - '0', move.charAt(1) - '0', move.charAt(2));
        Host.settle();
        Host.frames(20);
        assertTrue(board.showWin);
        tapped(59 + 66 + 24, 171); // Next, the second of the buttons 66 px apart from x 59
        assertEquals(1, board.level);
        assertFalse(board.won);

        Host.grid("00000 00000 00000 00000 12000");
        for (int i = 0; i <= board.targetMoves; i++) {
            slideBird(i % 2, 4, i % 2 == 0 ? 'R' : 'L');
        }
        Host.frames(1);
        assertTrue(board.lost);
        tapped(59 + 132 + 24, 171); // Menu
        assertEquals(16, GameCanvas.state);
    }
}
