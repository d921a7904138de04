package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Lowest layer of the game canvas: text drawn with the current GlyphFont,
 * and the filled rectangles of the Renderer.
 */
public abstract class BitmapFont extends Canvas {

    /** Font that text is measured and drawn with */
    private GlyphFont font = new GlyphFont();

    /** Fills rectangles with an alpha value */
    private RectFiller alphaFiller = new AlphaRectFiller();

    public void setFont(GlyphFont glyphFont) {
        font = glyphFont;
    }

    public int lineHeight() {
        return font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text, 0, text.length());
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        font.drawString(g, text, x, y, anchor);
    }

    public void drawAlphaRect(Graphics g, int x, int y, int w, int h, int alpha) {
        alphaFiller.fillRect(g, x, y, w, h, alpha);
    }

    public void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    /** Ends the game loop; the reason is 3 when the MIDlet is destroyed */
    public void shutdown(int reason) {
    }
}
