// Stands in for the Nokia UI API's DirectUtils: DirectGraphics drawing on the MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            /** Format -1 only: 1 bit a pixel, MSB first, set = black; mask bit set = opaque. */
            public void drawPixels(byte[] pixels, byte[] mask, int offset, int scanlength,
                                   int x, int y, int w, int h, int manipulation, int format) {
                if (w <= 0 || h <= 0) return;
                int[] rgb = new int[w * h];
                boolean flip = (manipulation & 8192) != 0; // FLIP_HORIZONTAL
                for (int r = 0; r < h; r++)
                    for (int c = 0; c < w; c++) {
                        int n = offset + (flip ? w - 1 - c : c) + r * scanlength;
                        int bit = 0x80 >> (n & 7);
                        if (mask == null || (mask[n >> 3] & bit) != 0)
                            rgb[r * w + c] = (pixels[n >> 3] & bit) != 0 ? 0xFF000000 : 0xFFFFFFFF;
                    }
                // Not g.drawRGB: MicroEmulator's copies alpha into the screen and skips translate
                // and clip.
                g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
            }

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawImage(img, x, y, anchor);
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
                g.setColor(argb & 0xFFFFFF);
                g.fillTriangle(x1, y1, x2, y2, x3, y3);
            }
        };
    }
}
