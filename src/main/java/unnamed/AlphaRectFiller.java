package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Implementation of the RectFiller interface using 
 * the Nokia extensions
 */
public class AlphaRectFiller implements RectFiller {
    
    /**
     * Fill a rectangle
     * 
     * @param g the Graphics object
     * @param x the start x
     * @param y the start y
     * @param w the width
     * @param h the height
     * @param a the alpha value
     */
    public void fillRect(Graphics g, int x, int y, int w, int h, int a) {
        
        // The alpha read here is put back after the fill, so later drawing on g is not left
        // translucent.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int alpha = dg.getAlphaComponent();
        int col = g.getColor() & 0x00FFFFFF; // RGB
        // Only the low 8 bits of a reach the alpha byte. For example, a = 128 with color 0x00FF00
        // gives 0x8000FF00.
        dg.setARGBColor((a << 24) | col);
        g.fillRect(x, y, w, h);
        dg.setARGBColor((alpha << 24) | col);
    }

}
