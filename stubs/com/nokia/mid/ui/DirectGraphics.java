/*
 * Stand-in for the Nokia UI API's DirectGraphics, a device API that no package registry serves.
 * MIDP 2.0 Graphics has no alpha: the ARGB colour is set as its RGB part, and the alpha is kept
 * so that getAlphaComponent() reads back what was set.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {

    private final Graphics graphics;
    private int alpha = 0xff;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public int getAlphaComponent() {
        return alpha;
    }

    public void setARGBColor(int argb) {
        alpha = (argb >>> 24) & 0xff;
        // Later drawing is opaque, unlike the Nokia UI API, where drawing after setARGBColor uses
        // the alpha.
        graphics.setColor(argb & 0xffffff);
    }
}
