/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), a device API that no package registry serves.
 * It holds only what AlphaRectFiller calls: DirectUtils.getDirectGraphics(Graphics).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
