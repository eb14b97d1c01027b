package Swap;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Holds the two splash pictures and the frame counters that GameCanvas.paint advances in states 0
 * and 2: titleImage is shown while timer < 40, image after the sound prompt.
 */
final class SplashScreen {
    GameCanvas game;
    int timer;
    int blinkCounter;
    Image titleImage;
    Image image;

    SplashScreen(GameCanvas game) {
        this.game = game;
        try {
            titleImage = Image.createImage("/splash1.png");
            image = Image.createImage("/splash2.png");
        } catch (IOException ignored) {
        }
    }
}
