/*
 * Draws onto a Graphics under a clip sized to the width and height given at construction: solid
 * fills, filled or outlined rectangles, and image regions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * 
 * Provides basic rendering services for drawing backgrounds, borders, textures, and more.
 */
public class Renderer {

	private int width;
	private int height;
	
	public Renderer(int w, int h){
		this.width = w;
		this.height = h;
	}
	
	public void fillBackground(Graphics g,int color){
		g.setColor(color);
        g.setClip(0, 0, width, height);
        g.fillRect(0, 0, width, height);
	}
	
	public void drawBorder(Graphics g, int x, int y, int w, int h, int color, boolean filled){
		g.setColor(color);
        g.setClip(0, 0, width, height);
        if (filled) {
            // The colour's top byte is taken as alpha: any value below 255 goes through
            // drawAlphaRect, and opaque colours use a plain fill.
            int alpha = color >> 24 & 255;
            if (alpha != 255) {
                Assets.instance.drawAlphaRect(g, x, y, w, h, alpha);
            } else {            	
            	Assets.instance.fillRect(g, x, y, w, h);
            }
        } else {
            g.drawRect(x, y, w, h);
        }
	}
	
	public void drawSprite(Graphics g,Sprite tex,int x, int y, int xContainer, int yContainer, int tWidth, int tHeight, int anchor, int algorithm){
		// anchor becomes the drawRegion transform; 20 is Graphics.TOP | LEFT, so x and y give the
		// top-left corner.
		g.drawRegion(tex.image, xContainer, yContainer, tWidth, tHeight, anchor, x, y, 20);
	}
	
}
