package RennoRen;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;


/** Walks the game's screens with the phone's keys, as a user would. */
final class Nav {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2;
    static final long WAIT = 10000;

    /** Presses key, then waits until cond holds. */
    static void tap(int key, String what, BooleanSupplier cond) {
        Phone.press(key);
        Phone.waitUntil(what, cond, WAIT);
    }

    static int state() {
        return SplinterCellCanvas.gameState;
    }

    static int at() {
        return SplinterCellCanvas.currentField;
    }

    static boolean mainMenu() {
        return state() == 4 && SplinterCellCanvas.currentMenu == 0;
    }

    /** From wherever the game is (even after an Exit), to the main menu. */
    static void home() throws Exception {
        Phone.start();
        for (int i = 0; i < 12 && !mainMenu(); i++) {
            Phone.waitUntil("a screen that takes keys", () -> state() == 0 || state() == 4
                || state() == 5 || state() == 7 || state() == 10 || state() == 13, 20000);
            if (mainMenu())
                break;
            int s = state();
            if (s == 0)
                Phone.press(LEFT_SOFT);                 // pause
            else if (s == 7)                            // Menu is the third entry
                Phone.press(SplinterCellCanvas.currentField == 2 ? LEFT_SOFT : DOWN);
            else if (s == 4)
                Phone.press(DOWN);                      // options or mission select: down
            else
                Phone.press('5');                       // credits, debriefing, help: on
        }
        // The menu's frame count runs once loading (which sets the entry from the save) is done.
        Phone.waitUntil("the main menu", () -> mainMenu() && SplinterCellCanvas.animationTime > 2,
            WAIT);
    }

    /** In a menu, 6 until the entry f is highlighted. */
    static void field(int f) {
        for (int i = 0; i < 5 && SplinterCellCanvas.currentField != f; i++) {
            int was = SplinterCellCanvas.currentField;
            tap('6', "the next entry", () -> SplinterCellCanvas.currentField != was);
        }
        Phone.waitUntil("entry " + f, () -> SplinterCellCanvas.currentField == f, WAIT);
    }

    /** From the main menu: New Game, mission 1 (at once while only it is unlocked). */
    static void newGame() throws Exception {
        home();
        field(1);
        tap('5', "mission 1 or the mission select", () -> state() == 0 || state() == 4
            && SplinterCellCanvas.currentMenu == 2 && SplinterCellCanvas.maxLevels > 1);
        if (state() == 4)
            tap('5', "mission 1 running", () -> state() == 0);
        assertEquals(1, SplinterCellCanvas.level);
        Phone.frames(5);
    }

    /** Options from the main menu; the sound set to on (1) or off (0). */
    static void sound(int on) {
        field(2);
        tap('5', "options", () -> SplinterCellCanvas.currentMenu == 1);
        if (SplinterCellCanvas.soundOnOff != on)
            tap('5', "sound toggled", () -> SplinterCellCanvas.soundOnOff == on);
        field(2);
        tap('5', "back in the main menu", Nav::mainMenu);
    }
}
