package Swap;

import javax.microedition.midlet.MIDlet;

/**
 * Start class. One GameCanvas holds every screen; its run method queues itself again with
 * callSerially, so one thread starts the loop once.
 */
public final class Midlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause, and the game then goes on where it was.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.display.setCurrent(canvas);
            canvas.thread = new Thread(canvas);
            canvas.thread.start();
        }
    }

    protected void pauseApp() {
    }

    /**
     * Called by the exit prompt and by the host. Progress is saved either way.
     */
    protected void destroyApp(boolean unconditional) {
        canvas.saveData.save();
        notifyDestroyed();
    }
}
