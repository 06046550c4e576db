/*
 * Checks the end of a mission: the debriefing, the unlock count, the save record and loading the
 * next mission. It also checks the closing pictures after mission 5 and the wrapping of the
 * mission select. maxLevels is set by hand before each end, so the unlock count it should produce
 * is known.
 */
package RennoRen;

import static RennoRen.Nav.state;
import static RennoRen.Play.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The end of a mission and the way to the next. */
public class MissionEndTest {
    @Test
    public void endingAMissionDebriefsUnlocksSavesAndLoadsTheNext() throws Exception {
        mission(1);
        // With one mission unlocked, finishing mission 1 must raise maxLevels to 2.
        SplinterCellCanvas.maxLevels = 1;
        put(340, 95, false);
        Phone.press('5');
        until("a shot", () -> SplinterCellCanvas.debriefStats[0] == 1 && agent().state == 0);
        // The event box 500 is the last line of mission 1's script, with no newline after it.
        put(464, 47, false);
        Phone.waitUntil("the debriefing", () -> state() == 10, 10000);
        assertEquals("shots", 1, SplinterCellCanvas.debriefStats[0]);
        assertEquals(2, SplinterCellCanvas.maxLevels);
        Phone.press('6');
        until("its second page", () -> cMIDlet.canvas.debriefingScreen == 1);
        Phone.press('5');
        until("mission 2 running", () -> state() == 0 && SplinterCellCanvas.level == 2);
        assertEquals("stats cleared", 0, SplinterCellCanvas.debriefStats[0]);
        // Reads the save straight from the RecordStore named SplinterCell. Byte 0 of record 1
        // holds the level and byte 1 the unlocked count, both 2 here.
        RecordStore rs = RecordStore.openRecordStore("SplinterCell", false);
        byte[] save = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals("saved level", 2, save[0]);
        assertEquals("saved unlocked", 2, save[1]);
    }

    @Test
    public void endingMission5ShowsTheClosingPicturesAndReturnsToTheMenu() throws Exception {
        mission(5);
        SplinterCellCanvas.maxLevels = 5;
        put(684, 95, false);
        Phone.press('5');
        Phone.waitUntil("the debriefing", () -> state() == 10, 10000);
        Phone.press('5');
        // Mission 5 leads to state 16 with level 7, then to the menu with entry 1 highlighted and
        // level back at 1.
        Phone.waitUntil("the closing pictures", () -> state() == 16 && SplinterCellCanvas.level == 7, 10000);
        Phone.waitUntil("the menu", () -> state() == 4, 10000);
        assertEquals("New Game chosen", 1, SplinterCellCanvas.currentField);
        assertEquals(1, SplinterCellCanvas.level);
    }

    /** Left and right wrap within the unlocked missions. */
    @Test
    public void missionSelectWrapsWithinTheUnlockedMissions() throws Exception {
        Nav.home();
        SplinterCellCanvas.maxLevels = 3;
        Nav.field(1);
        Phone.press('5');
        until("the mission select", () -> SplinterCellCanvas.currentMenu == 2);
        assertEquals(1, SplinterCellCanvas.level);
        // From mission 1, key 4 wraps to the last unlocked mission, which is 3 as set above, and
        // key 6 from 3 wraps back to 1.
        Phone.press('4');
        until("wrapped to the last unlocked", () -> SplinterCellCanvas.level == 3);
        Phone.press('6');
        until("wrapped to the first", () -> SplinterCellCanvas.level == 1);
        Phone.press('6');
        until("mission 2", () -> SplinterCellCanvas.level == 2);
        Phone.press('5');
        until("mission 2 running", () -> state() == 0 && SplinterCellCanvas.level == 2);
        // Its script is written in columns, with a blank line and an indented comment.
        assertEquals("the lift where its line puts it", 168, px(find(Patroller.class).x));
        // Exactly one Zone object may exist after the mission loads.
        assertEquals("the checkpoint zone, once", 1, Arrays.stream(SplinterCellCanvas.world.objects)
            .filter(o -> o instanceof Zone).count());
    }
}
