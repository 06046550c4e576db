package RennoRen;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a window, in this JVM, so tests see the game's
 * statics. Keys go straight to the canvas, as the emulator's key events would.
 */
final class Phone {
    /** The game draws a frame at most every 25 ms; waits are counted in these. */
    static final int FRAME_MS = 40;

    private static boolean started;

    /**
     * Starts the MIDlet once per JVM, its RecordStore in a new temporary folder, and again if an
     * Exit has ended it.
     */
    static synchronized void start() throws Exception {
        if (started) {
            if (SplinterCellCanvas.gameState == -1
                    && MIDletBridge.getMIDletContext(cMIDlet.instance) == null)
                restart();
            return;
        }
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        restart();
        started = true;
    }

    /** Starts a new MIDlet in a new emulator, keeping the RecordStore (after Exit, say). */
    static synchronized void restart() {
        cMIDlet.canvas = null;
        // main returns once startApp has run. The system class loader keeps the MIDlet's
        // statics the test's; --rms file keeps records across restart().
        Headless.main(new String[] {"--quiet", "--rms", "file", "--appclassloader", "system",
            "--propertiesjad", "RennoRen.jad", "--resizableDevice", "96", "65",
            "RennoRen.cMIDlet"});
        if (cMIDlet.canvas == null)
            throw new IllegalStateException("the MIDlet did not start");
    }

    /** Waits until cond holds, polling each frame; fails after timeoutMs. */
    static void waitUntil(String what, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            frames(1);
        }
    }

    /** Lets about n frames pass. */
    static void frames(int n) {
        try {
            Thread.sleep((long) n * FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Key codes: '0'..'9' for the digits, -6/-7 the soft keys, -1/-2 up and down. */
    static void hold(int key) {
        cMIDlet.canvas.keyPressed(key);
    }

    static void release(int key) {
        cMIDlet.canvas.keyReleased(key);
    }

    /** Holds the key for two frames, then releases it and lets two more frames pass. */
    static void press(int key) {
        hold(key);
        frames(2);
        release(key);
        frames(2);
    }
}
