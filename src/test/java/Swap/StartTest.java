/*
 * Walks the start sequence: the splash picture (state 0), the sound prompt within 40 frames (state
 * 1), the title (state 2) and the main menu (state 3). Yes or No on the prompt sets soundEnabled,
 * and Select on the title works only after 40 more frames. A fresh SplashScreen restarts its
 * counters, so the prompt can be shown again.
 */
package Swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    /**
     * The colour at the middle of an image, compared with the screen centre (120,160).
     */
    private static int centre(Image image) {
        return Host.pixel(image, image.getWidth() / 2, image.getHeight() / 2);
    }

    @Test
    public void firstPictureThenSoundPromptThenTitleThenMenu() throws Exception {
        GameCanvas game = Host.start();
        assertSame(game, game.display.getCurrent());
        assertEquals(0, GameCanvas.state);
        SplashScreen splash = game.splash;
        assertEquals(centre(splash.titleImage), Host.pixel(Host.frames(1), 120, 160));

        for (int i = 0; i < 40 && GameCanvas.state == 0; i++) {
            Host.frames(1);
        }
        assertEquals(1, GameCanvas.state);
        game.keyPressed(-6); // Yes
        assertTrue(game.soundEnabled);
        assertEquals(2, GameCanvas.state);
        assertEquals(centre(splash.image), Host.pixel(Host.frames(1), 120, 160));
        game.keyPressed(-5);
        assertEquals("Select waits for the title to stand", 2, GameCanvas.state);
        Host.frames(40);
        game.keyPressed(-5);
        assertEquals(3, GameCanvas.state);

        // No on the prompt of another start leaves sound off.
        game.splash = new SplashScreen(game);
        game.soundEnabled = false;
        GameCanvas.setState(0);
        Host.frames(41);
        assertEquals(1, GameCanvas.state);
        game.keyPressed(-7);
        assertFalse(game.soundEnabled);
        assertEquals(2, GameCanvas.state);
    }
}
