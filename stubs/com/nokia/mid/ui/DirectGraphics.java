// Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics (not served by any registry), built on
// MIDP 2.0: flips and counter-clockwise rotations through drawRegion, translucent fills through
// drawRGB.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
        case 90: transform = Sprite.TRANS_ROT270; break;
        case 180: transform = Sprite.TRANS_ROT180; break;
        case 270: transform = Sprite.TRANS_ROT90; break;
        case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
        case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
        // Only a single rotation or flip is mapped. A manipulation that ORs flips and rotations
        // together, which Nokia's DirectGraphics accepts, is drawn untransformed here.
        default: transform = Sprite.TRANS_NONE; break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /** Fills the polygon with an ARGB colour, blending by its alpha (even-odd rule). */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int nPoints, int argb) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xs[xOffset + i]);
            maxX = Math.max(maxX, xs[xOffset + i]);
            minY = Math.min(minY, ys[yOffset + i]);
            maxY = Math.max(maxY, ys[yOffset + i]);
        }
        int w = maxX - minX, h = maxY - minY;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] rgb = new int[w * h];
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                double cx = minX + px + 0.5, cy = minY + py + 0.5;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    int xi = xs[xOffset + i], yi = ys[yOffset + i], xj = xs[xOffset + j], yj = ys[yOffset + j];
                    if ((yi > cy) != (yj > cy) && cx < (double) (xj - xi) * (cy - yi) / (yj - yi) + xi) {
                        inside = !inside;
                    }
                }
                rgb[py * w + px] = inside ? argb : 0;
            }
        }
        g.drawRGB(rgb, 0, w, minX, minY, w, h, true);
    }
}
