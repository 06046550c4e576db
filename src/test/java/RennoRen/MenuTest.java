/*
 * Walks the main menu, Options with its help pages, and Credits using keys 4, 5 and 6, and checks
 * the highlighted entry and page. Each test first returns to the main menu with home() and
 * highlights an entry with field(f).
 */
package RennoRen;

import static RennoRen.Nav.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu, Options with its help pages, Credits. */
public class MenuTest {
    @Test
    public void fourAndSixCycleTheFiveEntries() throws Exception {
        home();
        field(0);
        for (int f = 1; f <= 5; f++) {
            // f % 5 makes the fifth press expect entry 0, so 6 on entry 4 must wrap to the start.
            int want = f % 5;
            tap('6', "entry " + want, () -> at() == want);
        }
        tap('4', "4 wraps to Exit", () -> at() == 4);
        tap('4', "Credits", () -> at() == 3);
        assertTrue(mainMenu());
    }

    @Test
    public void optionsToggleSoundShowFourHelpPagesAndGoBack() throws Exception {
        home();
        field(2);
        tap('5', "options", () -> SplinterCellCanvas.currentMenu == 1 && at() == 0);
        int sound = SplinterCellCanvas.soundOnOff;
        // 1 - sound assumes soundOnOff is 0 or 1, and each 5 on entry 0 flips it.
        tap('5', "sound toggled", () -> SplinterCellCanvas.soundOnOff == 1 - sound);
        tap('5', "sound toggled back", () -> SplinterCellCanvas.soundOnOff == sound);

        tap('6', "Controls", () -> at() == 1);
        tap('5', "the help pages", () -> state() == 13);
        SplinterCellCanvas c = cMIDlet.canvas;
        assertEquals(0, c.helpScreen);
        for (int p = 1; p <= 4; p++) {
            int want = p % 4;
            tap('6', "help page " + want, () -> c.helpScreen == want);
        }
        // After the loop the page is 0 again. Here 4 must also advance the page, to 1, unlike the
        // main menu, where 4 goes back.
        tap('4', "4 turns too", () -> c.helpScreen == 1);
        tap('5', "back in options", () -> state() == 4 && SplinterCellCanvas.currentMenu == 1);

        field(2);
        tap('5', "Back to the main menu", Nav::mainMenu);
    }

    @Test
    public void creditsHaveFivePagesAndFiveGoesBack() throws Exception {
        home();
        field(3);
        tap('5', "credits", () -> state() == 5);
        SplinterCellCanvas c = cMIDlet.canvas;
        assertEquals(0, c.creditsScreen);
        for (int p = 1; p <= 5; p++) {
            int want = p % 5;
            tap('6', "credits page " + want, () -> c.creditsScreen == want);
        }
        tap('4', "4 turns too", () -> c.creditsScreen == 1);
        tap('5', "back in the main menu", Nav::mainMenu);
    }
}
