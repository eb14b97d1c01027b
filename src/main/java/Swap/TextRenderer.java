package Swap;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with a MIDP font. fontHeight asks for a text height: the small font, or
 * the medium one when more than the small font's height is asked for. Style 3 is light text, used
 * on dark boxes, menu bars and dialog buttons; style 5 is dark text.
 */
public final class TextRenderer {
    private static Font smallFont;
    private static Font mediumFont;

    /**
     * Must run before anything is measured or drawn.
     */
    static void init() {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    private static Font font(int fontHeight) {
        return fontHeight > smallFont.getHeight() ? mediumFont : smallFont;
    }

    /**
     * Anchor 0 means TOP | LEFT; any other value is passed on to Graphics.drawString.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int fontHeight, int style) {
        if (style == 3) {
            g.setColor(255, 255, 255);
        } else {
            g.setColor(0, 0, 0);
        }
        g.setFont(font(fontHeight));
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    static int stringWidth(String text, int fontHeight) {
        return font(fontHeight).stringWidth(text);
    }

    static int charWidth(char c, int fontHeight) {
        return font(fontHeight).charWidth(c);
    }
}
