// Stands in for the Nokia UI API's DirectGraphics: the members the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    void drawPixels(byte[] pixels, byte[] mask, int offset, int scanlength,
                    int x, int y, int w, int h, int manipulation, int format);

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb);
}
