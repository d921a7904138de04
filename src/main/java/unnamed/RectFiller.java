package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for the AlphaRectFiller
 */
public interface RectFiller {
    
    /**
     * Fills the rectangle on the canvas without affecting surrounding colors.
     *
     * @param x The canvas x-coordinate of the rectangle to be filled.
     * @param y The canvas y-coordinate of the rectangle to be filled.
     * @param w The width of the rectangle to be filled.
     * @param h The height of the rectangle to be filled.
     */
    public void fillRect(Graphics g, int x, int y, int w, int h, int alpha);
}
