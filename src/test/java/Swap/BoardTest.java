/*
 * Plays the running game's board through keyPressed and hand-painted frames, and checks moves,
 * falls, clears, the win and lose dialogs, the music and two key codes. All tests share the one
 * canvas from Host.start, so room and sound are set again before each test, and some tests undo
 * other changes they make. play turns a solutions.txt line into cursor walks, Select and an arrow,
 * settling after each move; win then paints until the win dialog shows.
 */
package Swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {
    private GameCanvas game;
    private BoardScreen board;

    /**
     * The canvas outlives each test, so room 0 and sound off are set again every time.
     */
    @Before
    public void roomOne() throws Exception {
        game = Host.start();
        game.room = 0;
        game.soundEnabled = false;
        board = game.board;
    }

    /** Moves as in solutions.txt: column, row and R, L, D or U, each by the cursor, Select and an arrow. */
    static void play(String moves) {
        // A token such as 13D gives column 1, row 3 and arrow -4 + 2 = -2; R, L, D and U map to
        // -4, -3, -2 and -1.
        String[] move = moves.split(" ");
        for (int i = 0; i < move.length; i++) {
            Host.cursorTo(move[i].charAt(0) - '0', move[i].charAt(1) - '0');
            Host.game.keyPressed(-5);
            assertTrue(Host.game.board.selected);
            Host.game.keyPressed(-4 + "RLDU".indexOf(move[i].charAt(2)));
            // The clears and falls of this move must end before the next walk, which reads grid
            // cells to choose its arrows.
            Host.settle();
        }
    }

    private void win(int level, String moves) {
        board.loadLevel(level);
        play(moves);
        // showWin may come some frames after the last clear, so up to 30 frames are painted.
        for (int i = 0; i < 30 && !board.showWin; i++) {
            Host.frames(1);
        }
        assertTrue("level " + (level + 1) + " of room " + (game.room + 1), board.won && board.showWin);
    }

    @Test
    public void playMovesTheCursorPicksSwapsAndRestarts() throws Exception {
        String[] level = Host.lines("/levels.txt")[0].split(" ", 2);
        board.loadLevel(0);
        assertEquals(11, GameCanvas.state);
        assertEquals(Integer.parseInt(level[0]), board.targetMoves);
        assertEquals(level[1], Host.grid());
        assertTrue("cursor on a bird", board.grid[board.cursorX][board.cursorY] != 0);
        Image screen = Host.frames(1);
        // Because the banner's pixel (2,2) shows at (49,2), the banner sits at x 47, y 0.
        assertEquals(Host.pixel(board.bg1, 120, 250), Host.pixel(screen, 120, 250));
        assertEquals(Host.pixel(board.banner, 2, 2), Host.pixel(screen, 49, 2));

        // Bird 2 at (0,3) sits on bird 1 at (0,4); the bottom row reads 1, empty, 2, 2, 3.
        Host.grid("00000 00000 00000 20000 10223");
        board.cursorX = 0;
        board.cursorY = 4;
        screen = Host.frames(1);
        // Cell (0,4) is drawn from y 4 * 30 + 30 = 150, so strip pixel (23,15) of kind 1 lands at
        // (23,165).
        assertEquals("bird kind 1", Host.pixel(board.tiles, 23, 15), Host.pixel(screen, 23, 4 * 30 + 30 + 15));
        game.keyPressed('2'); // up
        assertEquals(3, board.cursorY);
        game.keyPressed(-5);
        assertTrue(board.selected);
        game.keyPressed(-4); // the picked bird moves right into the empty cell
        assertEquals(1, board.moves);
        assertEquals(1, board.cursorX);
        Host.settle();
        // The 2 fell from (1,3) to (1,4), making 2, 2, 2 across columns 1 to 3.
        assertEquals("it fell, and three in a row vanished", "00000 00000 00000 00000 10003", Host.grid());

        game.keyPressed(-6); // Retry
        assertEquals(0, board.moves);
        assertEquals(level[1], Host.grid());
        game.keyPressed(-7); // Back
        assertEquals(12, GameCanvas.state);
        assertEquals(0, game.levelSelect.selectedLevel);
    }

    @Test
    public void everyLevelEmptiesWithinItsTargetByItsStoredSolution() throws Exception {
        String[] solutions = Host.lines("/solutions.txt");
        assertEquals(120, solutions.length);
        for (int room = 0; room < 4; room++) {
            game.room = room;
            for (int level = 0; level < 30; level++) {
                win(level, solutions[room * 30 + level]);
                assertEquals(board.targetMoves, board.moves);
            }
        }
    }

    @Test
    public void winRaisesTheRoomsProgressAndNextStartsTheFollowingLevel() throws Exception {
        String[] solutions = Host.lines("/solutions.txt");
        // Progress 0 must become 1 after level 0 is won; with sound on, the win jingle becomes the
        // canvas player.
        game.saveData.scores[0] = 0;
        game.soundEnabled = true;
        win(0, solutions[0]);
        assertEquals(1, game.saveData.scores[0]);
        Player jingle = Host.player();
        assertEquals(Player.STARTED, jingle.getState());
        Host.frames(5);
        assertSame("the win jingle plays once", jingle, Host.player());
        // Right moves the dialog choice from Retry (0) to Next (1).
        game.keyPressed(-4);
        assertEquals(1, board.winChoice);
        game.keyPressed(-5); // Next
        assertEquals(1, board.level);
        assertFalse(board.won);
        assertEquals(0, board.moves);
        game.soundEnabled = false;

        // With progress 29, winning level 29 raises it to 30; winChoice is still 1, so Select acts
        // as Next again.
        game.saveData.scores[0] = 29;
        win(29, solutions[29]);
        assertEquals(30, game.saveData.scores[0]);
        game.keyPressed(-5); // Next after the last level
        assertEquals(12, GameCanvas.state);
        assertEquals(29, game.levelSelect.selectedLevel);

        win(0, solutions[0]);
        // loadLevel keeps winChoice, so from 1 one Right reaches Menu (2), which opens the room
        // list (16).
        game.keyPressed(-4);
        game.keyPressed(-5); // Menu
        assertEquals(16, GameCanvas.state);
    }

    @Test
    public void aMovePastTheTargetLosesWithRetryAndMenu() throws Exception {
        // The pair 1, 2 never forms a run, so swapping the first two cells back and forth
        // targetMoves + 1 times goes one move past the target.
        game.soundEnabled = true;
        for (int choice = 0; choice < 2; choice++) {
            board.loadLevel(0);
            Host.grid("00000 00000 00000 00000 12000");
            board.cursorX = 0;
            board.cursorY = 4;
            for (int i = 0; i <= board.targetMoves; i++) {
                game.keyPressed(-5);
                // The cursor follows its bird, so it alternates between columns 0 and 1, and each
                // swap undoes the last one.
                game.keyPressed(board.cursorX == 0 ? -4 : -3);
                Host.frames(1);
            }
            assertTrue(board.lost);
            Player jingle = Host.player();
            assertEquals(Player.STARTED, jingle.getState());
            Host.frames(5);
            assertSame("the game-over jingle plays once", jingle, Host.player());
            // Round 0 picks Retry; in round 1, Right moves to Menu (1), so the loop ends in the
            // room list.
            board.lostChoice = 0;
            if (choice == 1) {
                game.keyPressed(-4);
            }
            game.keyPressed(-5);
        }
        assertEquals("Menu", 16, GameCanvas.state);
        board.loadLevel(0);
        board.lostChoice = 0;
        game.soundEnabled = false;
    }

    @Test
    public void musicIsGamePlayOnTheBoardAndMenuMusicBackInTheMenus() throws Exception {
        game.soundEnabled = true;
        game.saveData.scores[0] = 0;
        game.levelSelect.initLabels(30);
        GameCanvas.setState(12);
        Host.frames(1);
        Player menu = Host.player();
        assertEquals(Player.STARTED, menu.getState());
        game.keyPressed(-5);
        assertEquals(11, GameCanvas.state);
        assertEquals(Player.CLOSED, menu.getState());
        Host.frames(1);
        Player gamePlay = Host.player();
        assertNotSame(menu, gamePlay);
        assertEquals(Player.STARTED, gamePlay.getState());
        game.keyPressed(-7);
        assertEquals(Player.CLOSED, gamePlay.getState());
        assertEquals(Player.STARTED, Host.player().getState());
        assertNotSame(gamePlay, Host.player());
        game.keyPressed(-5);
        game.stopMusic();
        game.soundEnabled = false;
    }

    @Test
    public void runsOfFourVanishWhole() {
        board.loadLevel(0);
        Host.grid("00000 00000 00000 00000 11110");
        Host.settle();
        assertEquals("across", "00000 00000 00000 00000 00000", Host.grid());
        board.loadLevel(0);
        Host.grid("00000 00002 00002 00002 00002");
        Host.settle();
        assertEquals("down", "00000 00000 00000 00000 00000", Host.grid());
    }

    @Test
    public void theCursorComesBackOnABirdAfterTheBirdUnderItVanishes() {
        board.loadLevel(0);
        // Bird 1 at (2,3) moves down into (2,4) and makes 1, 1, 1 across the bottom row; the 2 it
        // swapped with falls back to (2,4).
        Host.grid("00000 00000 00000 00100 11200");
        board.cursorX = 2;
        board.cursorY = 3;
        game.keyPressed(-5);
        game.keyPressed(-2); // the picked bird moves down and completes three in a row
        Host.settle();
        assertEquals("00000 00000 00000 00000 00200", Host.grid());
        // Up and Select afterwards must still find a bird under the cursor: the 2 that is left.
        game.keyPressed(-1);
        assertEquals(2, board.grid[board.cursorX][board.cursorY]);
        game.keyPressed(-5);
        assertTrue(board.selected);
    }

    @Test
    public void downWhileABirdFallsLeavesTheCursorWhereItIs() {
        board.loadLevel(0);
        Host.grid("00000 00000 10000 00000 00000");
        board.cursorX = 0;
        board.cursorY = 2;
        game.keyPressed(-2); // the two cells below are empty
        assertEquals(2, board.cursorY);
        Host.grid("00000 00000 00000 10000 00000");
        board.cursorY = 3;
        game.keyPressed(-2); // the last cell is empty
        assertEquals(3, board.cursorY);
    }

    @Test
    public void poundAndStarKeepTheirOwnCodes() {
        KeyMapper keys = KeyMapper.getInstance(game);
        assertEquals(Canvas.KEY_POUND, keys.mapKeyCode(Canvas.KEY_POUND));
        assertEquals(Canvas.KEY_STAR, keys.mapKeyCode(Canvas.KEY_STAR));
    }
}
