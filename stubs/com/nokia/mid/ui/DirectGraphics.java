/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what the game
 * calls. DirectUtils.getDirectGraphics gives one that draws through a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    /** Draws img as is for manipulation 0, mirrored left to right for FLIP_HORIZONTAL. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Fills the polygon with an ARGB colour, its alpha blended over what is already drawn. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
