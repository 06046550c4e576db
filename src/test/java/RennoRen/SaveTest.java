package RennoRen;

import static RennoRen.Nav.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Continue, Exit, the save kept over a restart of the MIDlet. */
public class SaveTest {
    /** Waits for the MIDlet to end, then starts it anew as a fresh process would. */
    static void ended() throws Exception {
        cMIDlet midlet = cMIDlet.instance;
        Phone.waitUntil("the MIDlet ended", () -> state() == -1
            && MIDletBridge.getMIDletContext(midlet) == null, WAIT);
        // A new process starts with these (the emulator keeps the statics over a restart).
        SplinterCellCanvas.level = 1;
        SplinterCellCanvas.maxLevels = 1;
        SplinterCellCanvas.soundOnOff = 1;
        SplinterCellCanvas.currentMenu = 0;
        Phone.restart();
        Phone.waitUntil("the main menu", Nav::mainMenu, 20000);
    }

    /** In a mission: the pause menu's Exit, then the MIDlet started anew. */
    static void exitFromPause() throws Exception {
        tap(LEFT_SOFT, "pause", () -> state() == 7);
        tap(UP, "Exit", () -> SplinterCellCanvas.currentField == 3);
        Phone.press(LEFT_SOFT);
        ended();
    }

    @Test
    public void exitFromThePauseMenuEndsTheMidlet() throws Exception {
        newGame();
        exitFromPause();
    }

    @Test
    public void levelUnlockedMissionsAndSoundSurviveExitAndContinueLoadsTheSavedMissionAndCheckpoint()
            throws Exception {
        newGame();
        byte[] mission1 = SplinterCellCanvas.world.tileData.clone();
        home();
        sound(0);
        // As after mission 1 is won: mission 2 unlocked and reached, no checkpoint yet; only Exit
        // saves them now.
        SplinterCellCanvas.maxLevels = 2;
        SplinterCellCanvas.level = 2;
        SplinterCellCanvas.world.sCheckpointX = SplinterCellCanvas.world.sCheckpointY = -1;
        field(4);
        Phone.press('5');
        ended();
        assertEquals(2, SplinterCellCanvas.level);
        assertEquals(2, SplinterCellCanvas.maxLevels);
        assertEquals(0, SplinterCellCanvas.soundOnOff);

        field(0);
        tap('5', "the saved mission running", () -> state() == 0);
        assertEquals(2, SplinterCellCanvas.level);
        assertFalse("mission 2's map", Arrays.equals(mission1, SplinterCellCanvas.world.tileData));
        assertTrue("at its start", Math.abs(Play.px(Play.agent().x) - 24) < 8);

        // Past its checkpoint, Exit, and Continue after a restart: back at the checkpoint.
        Play.put(216, 47, false);
        Play.until("the checkpoint", () -> SplinterCellCanvas.world.sCheckpointX == 216 << 8);
        exitFromPause();
        field(0);
        tap('5', "the saved mission running", () -> state() == 0);
        Play.until("at the checkpoint", () -> Math.abs(Play.px(Play.agent().x) - 216) < 8
            && Play.px(Play.agent().y) == 47);

        // Back to one mission unlocked, sound on, and saved so.
        home();
        SplinterCellCanvas.maxLevels = 1;
        SplinterCellCanvas.level = 1;
        sound(1);
    }
}
