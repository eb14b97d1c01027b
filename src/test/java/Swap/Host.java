package Swap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Swap.Midlet once per test JVM in MicroEmulator's Headless host, pauses the game loop,
 * and then drives the running canvas by hand: paint frames, keys and the pointer.
 */
final class Host {
    static Midlet midlet;
    static GameCanvas game;
    static Image screen;

    static GameCanvas start() throws Exception {
        if (game == null) {
            Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "Swap.Midlet"});
            midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
            game = midlet.canvas;
            // The loop must be painting the shown canvas before it is paused.
            for (int i = 0; !(game.isShown() && game.splash.timer > 1); i++) {
                if (i > 500) {
                    fail("the game loop paints nothing");
                }
                Thread.sleep(10);
            }
            game.hideNotify();
            // Paints queued before the pause run before this.
            final Object done = new Object();
            synchronized (done) {
                game.display.callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done.notify();
                        }
                    }
                });
                done.wait(5000);
            }
            screen = Image.createImage(240, 320);
        }
        return game;
    }

    static Image frames(int n) {
        for (int i = 0; i < n; i++) {
            game.paint(screen.getGraphics());
        }
        return screen;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void tap(int x, int y) {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
    }

    static void slide(int x, int y, int toX, int toY) {
        game.pointerPressed(x, y);
        game.pointerDragged((x + toX) / 2, (y + toY) / 2);
        assertTrue(game.dragging);
        game.pointerDragged(toX, toY);
        game.pointerReleased(toX, toY);
    }

    /** Paints until the board has stood still for six frames, so nothing runs, falls or flashes. */
    static void settle() {
        BoardScreen b = game.board;
        for (int quiet = 0, n = 0; quiet < 6 && n < 400; n++) {
            String before = Arrays.deepToString(b.grid) + Arrays.deepToString(b.marks);
            frames(1);
            quiet = before.equals(Arrays.deepToString(b.grid) + Arrays.deepToString(b.marks)) ? quiet + 1 : 0;
        }
    }

    /** Moves the cursor with the arrows: down its column, across, then up or down to the cell. */
    static void cursorTo(int x, int y) {
        BoardScreen b = game.board;
        for (int i = 0; i < 40 && (b.cursorX != x || b.cursorY != y); i++) {
            int fromX = b.cursorX;
            int fromY = b.cursorY;
            if (fromX != x) {
                game.keyPressed(fromY >= 0 && fromY < 4 && b.grid[fromX][fromY + 1] != 0 ? -2 : fromX < x ? -4 : -3);
            } else {
                game.keyPressed(fromY < y ? -2 : -1);
            }
            assertTrue("cursor stuck at " + fromX + "," + fromY, fromX != b.cursorX || fromY != b.cursorY);
        }
    }

    /** The private music player of the canvas, or null. */
    static Player player() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("player");
        f.setAccessible(true);
        return (Player) f.get(game);
    }

    /** A menu entry as the last paint listed it. */
    static String label(int i) throws Exception {
        Field f = MenuList.class.getDeclaredField("items");
        f.setAccessible(true);
        return ((String[]) f.get(game.menu))[i];
    }

    static String[] lines(String resource) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(Host.class.getResourceAsStream(resource)));
        List lines = new ArrayList();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lines.add(line);
        }
        return (String[]) lines.toArray(new String[0]);
    }

    /** Sets the board to five rows from the top, each from the left, as in levels.txt. */
    static void grid(String rows) {
        String cells = rows.replaceAll(" ", "");
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                game.board.grid[x][y] = cells.charAt(y * 5 + x) - '0';
            }
        }
    }

    static String grid() {
        StringBuffer rows = new StringBuffer();
        for (int y = 0; y < 5; y++) {
            rows.append(y > 0 ? " " : "");
            for (int x = 0; x < 5; x++) {
                rows.append(game.board.grid[x][y]);
            }
        }
        return rows.toString();
    }
}
