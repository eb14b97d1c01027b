/*
 * Answers Yes on the exit prompt (state 6) and checks that the MIDlet has ended and that its
 * progress was saved on the way out, so a new SaveData reads back the changed room progress and
 * lock.
 */
package Swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void yesOnTheExitPromptEndsTheGameAndTheNextStartLoadsItsProgress() throws Exception {
        GameCanvas game = Host.start();
        game.saveData.scores[2] = 6;
        game.saveData.unlocked[3] = false;
        GameCanvas.setState(6);
        Host.frames(1);
        game.keyPressed(-6); // Yes
        assertNotSame("the game ended", Host.midlet, MIDletBridge.getCurrentMIDlet());

        // What GameCanvas loads at start
        SaveData next = new SaveData();
        next.load();
        assertEquals(6, next.scores[2]);
        assertFalse(next.unlocked[3]);
    }
}
