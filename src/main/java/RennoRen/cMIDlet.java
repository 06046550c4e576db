/*
 * Connects the MIDlet lifecycle to a single canvas: the constructor creates it and keeps static
 * references, startApp resumes it, pauseApp pauses it, and destroyApp calls onBackground before
 * clearing the display and reporting destruction.
 */
package RennoRen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
    private static long _sys = 21972316L;

    public cMIDlet() {
        cMIDlet.instance = this;
        cMIDlet.canvas = new SplinterCellCanvas();
        return;
    }

    protected final void startApp() {
        cMIDlet.canvas.resume();
        return;
    }

    protected final void pauseApp() {
        cMIDlet.canvas.pause();
    }

    protected final void destroyApp(boolean unconditional) {
        cMIDlet.canvas.onBackground();
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    static cMIDlet instance;
    static SplinterCellCanvas canvas;

}
