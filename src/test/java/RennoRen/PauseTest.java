/*
 * Checks the pause menu, a pause and resume of the whole MIDlet, and that shots play a tone only
 * while sound is on. The pause menu's text is captured by painting the canvas into a recording
 * Graphics, and the version it should show is read from RennoRen.jad. Tests that change sound set
 * it back to on before ending, because later tests reuse the same running game.
 */
package RennoRen;

import static RennoRen.Nav.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The pause menu, a phone interruption, the tones. */
public class PauseTest {
    /** Keeps the strings the pause screen draws; draws nothing. */
    static final class Screen extends Graphics {
        /**
         * Holds each string passed to drawString during a paint, in draw order. The other
         * overrides do nothing, so painting needs no real display.
         */
        final List<String> text = new ArrayList<>();

        @Override
        public void drawString(String s, int x, int y, int anchor) {
            text.add(s);
        }

        @Override public void setClip(int x, int y, int w, int h) { }
        @Override public void setColor(int rgb) { }
        @Override public void setFont(Font f) { }
        @Override public void fillRect(int x, int y, int w, int h) { }
        @Override public void drawRect(int x, int y, int w, int h) { }
        @Override public void fillTriangle(int a, int b, int c, int d, int e, int f) { }
    }

    @Test
    public void pauseMenuWrapsShowsTheVersionResumesAndGoesToTheMenu() throws Exception {
        newGame();
        tap(RIGHT_SOFT, "pause", () -> state() == 7 && at() == 0);
        Screen screen = new Screen();
        cMIDlet.canvas.paint(screen);
        // substring(15) drops the 15-character key MIDlet-Version:, and get() fails the test if
        // the jad has no such line.
        String version = Files.readAllLines(Paths.get("RennoRen.jad")).stream()
            .filter(l -> l.startsWith("MIDlet-Version:")).findFirst().get().substring(15).trim();
        assertTrue(screen.text.toString(), screen.text.contains("v" + version));
        assertTrue(screen.text.containsAll(Arrays.asList("Resume", "Options", "Menu", "Exit")));

        tap(UP, "up wraps to Exit", () -> at() == 3);
        tap(DOWN, "down wraps to Resume", () -> at() == 0);
        tap(LEFT_SOFT, "resumed", () -> state() == 0);
        tap(LEFT_SOFT, "paused again", () -> state() == 7);
        tap(DOWN, "Options", () -> at() == 1);
        tap(DOWN, "Menu", () -> at() == 2);
        // On the Menu entry, the right soft key leads to the main menu.
        tap(RIGHT_SOFT, "the main menu", Nav::mainMenu);
    }

    @Test
    public void backFromOptionsOpenedInPauseReturnsToPause() throws Exception {
        newGame();
        tap(LEFT_SOFT, "pause", () -> state() == 7);
        tap(DOWN, "Options", () -> at() == 1);
        tap(LEFT_SOFT, "options", () -> state() == 4 && SplinterCellCanvas.currentMenu == 1);
        // From the first options entry, 4 wraps back to entry 2, Back.
        tap('4', "Back", () -> at() == 2);
        tap('5', "back in the pause menu", () -> state() == 7 && at() == 0);
        tap(LEFT_SOFT, "resumed", () -> state() == 0);
        home();
    }

    @Test
    public void pauseAppFreezesTheMissionAndStartAppResumesIt() throws Exception {
        newGame();
        MIDletAccess phone = MIDletBridge.getMIDletAccess(cMIDlet.instance);
        phone.pauseApp();
        Phone.frames(3);
        // debriefStats[5] serves as the mission clock. The three frames before reading it give the
        // pause time to take hold.
        int clock = SplinterCellCanvas.debriefStats[5];
        try {
            Phone.frames(15);
            assertEquals("the mission clock ran", clock, SplinterCellCanvas.debriefStats[5]);
        } finally {
            phone.startApp();
        }
        Phone.waitUntil("the mission going on", () -> SplinterCellCanvas.debriefStats[5] > clock + 5, WAIT);
        assertEquals(0, state());
        home();
    }

    /** Shoots once with 5; returns what the tone player holds after, or the marker. */
    static byte[] shoot(byte[] marker) {
        // The marker replaces whatever the player held. Checking the identity of the result then
        // shows whether the shot put new tone data there, and with no player the marker comes back
        // unchanged.
        if (SplinterCellCanvas.tonePlayer != null)
            SplinterCellCanvas.tonePlayer.data = marker;
        int shots = SplinterCellCanvas.debriefStats[0];
        tap('5', "a shot", () -> SplinterCellCanvas.debriefStats[0] > shots);
        return SplinterCellCanvas.tonePlayer == null ? marker : SplinterCellCanvas.tonePlayer.data;
    }

    @Test
    public void eachShotPlaysItsToneWhileSoundIsOnAndNoneWhenOff() throws Exception {
        home();
        sound(1);
        newGame();
        // A fresh empty array, compared with assertSame, cannot be any tone by identity.
        byte[] marker = new byte[0];
        assertSame("the laser's tone", SplinterCellCanvas.tones[6], shoot(marker));

        home();
        sound(0);
        newGame();
        assertSame("no tone with sound off", marker, shoot(marker));
        home();
        sound(1);
    }
}
