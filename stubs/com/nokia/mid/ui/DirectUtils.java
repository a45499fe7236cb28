/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what the game
 * calls, done with MIDP 2.0's own Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Only a manipulation equal to FLIP_HORIZONTAL is mirrored; any other value, such
                // as a rotation or a flip combined with another flag, draws the image unchanged in
                // this stub, while Nokia's DirectGraphics applies it.
                if (manipulation == FLIP_HORIZONTAL) {
                    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
                } else {
                    g.drawImage(img, x, y, anchor);
                }
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
                    int argbColor) {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE,
                        bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    left = Math.min(left, xPoints[xOffset + i]);
                    right = Math.max(right, xPoints[xOffset + i]);
                    top = Math.min(top, yPoints[yOffset + i]);
                    bottom = Math.max(bottom, yPoints[yOffset + i]);
                }
                int width = right - left, height = bottom - top;
                if (width <= 0 || height <= 0) {
                    return;
                }
                // Even-odd test at each pixel's centre: a ray to the right crosses the edges.
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    double py = top + row + 0.5;
                    for (int col = 0; col < width; col++) {
                        double px = left + col + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                            double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                            double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                            if ((yi > py) != (yj > py) && px < xi + (py - yi) * (xj - xi) / (yj - yi)) {
                                inside = !inside;
                            }
                        }
                        if (inside) {
                            argb[row * width + col] = argbColor;
                        }
                    }
                }
                // An image with alpha is blended over the screen when drawn.
                g.drawImage(Image.createRGBImage(argb, width, height, true), left, top,
                        Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
