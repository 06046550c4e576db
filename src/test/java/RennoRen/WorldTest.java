/*
 * Checks the world's scripted parts. These are a terminal calling the lift and the ride up, lifts
 * reacting only to their own event group, the life gauge and alarm timer, a checkpoint with seven
 * lifts, and death sending the agent back. Each lift test uses the first Patroller and watches its
 * readInt(3) value to follow its movement.
 */
package RennoRen;

import static RennoRen.Play.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Terminals and lifts, the life gauge and alarm, death and checkpoints. */
public class WorldTest {
    static Patroller lift() {
        return find(Patroller.class);
    }

    @Test
    public void terminalCallsTheLiftAndTheAgentRidesItUp() throws Exception {
        mission(2);
        put(124, 159, false);
        Phone.press('5');
        until("the lift down", () -> px(lift().y) == 159 && lift().readInt(3) == 3);
        put(172, 159, false);
        until("riding up", () -> lift().readInt(3) == 4);
        until("at the top", () -> px(agent().y) == 47 && agent().state == 0);
        assertEquals(47, px(lift().y));
    }

    /** Events 300..399 wake only the lift of that group. */
    @Test
    public void liftMovesOnlyForItsOwnGroup() throws Exception {
        mission(2);
        // Event 301 belongs to another group, so the lift must keep value 0 and stay at 47 for ten
        // frames. Event 300, its own group, must start it down.
        SplinterCellCanvas.world.onEvent(301);
        Phone.frames(10);
        assertEquals(0, lift().readInt(3));
        assertEquals(47, px(lift().y));
        SplinterCellCanvas.world.onEvent(300);
        until("the lift going down", () -> px(lift().y) > 47);
    }

    @Test
    public void lifeGaugeShowsHealthAndTheAlarmEyeRunsOut() throws Exception {
        mission(4);
        // A 64 px drop, as in the fall table of AgentTest, costs one point, so health goes from 3
        // to 2.
        put(60, 95 - 64, false);
        until("hurt by the fall", () -> agent().health == 2);
        until("the gauge at 2", () -> SplinterCellCanvas._lifeGauge.isAnim(2));
        put(340, 95, false);
        holdUntil('6', "into the alarm box", () -> agent().alarmTimer > 0);
        assertEquals(1, SplinterCellCanvas.debriefStats[3]);
        Phone.waitUntil("the alarm over", () -> agent().alarmTimer == 0, 15000);
    }

    /** A mission with seven lifts: the checkpoint keeps the first six, and the game throws nothing. */
    @Test
    public void checkpointWithSevenLiftsKeepsSix() throws Exception {
        mission(2);
        for (int i = 1; i <= 6; i++)
            new Patroller(14, SplinterCellCanvas.world, 16 * i, 159, 3, 10, 300 + i);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream was = System.err;
        // Stderr is captured so that an exception the game prints, rather than throws to the test,
        // still fails it. The finally block restores the real stream.
        System.setErr(new PrintStream(err, true));
        try {
            put(216, 47, false);
            until("through the checkpoint", () -> SplinterCellCanvas.world.sCheckpointX == 216 << 8);
            Phone.frames(3);
        } finally {
            System.setErr(was);
        }
        assertFalse(err.toString(), err.toString().contains("Exception"));
        // With the first six lifts kept, group 305 is the last one saved, and it is expected at
        // index 10 of spawnList.
        assertEquals(305, SplinterCellCanvas.world.spawnList[10]);
    }

    /**
     * The checkpoint keeps where the agent comes back and where the lift was; each death counts,
     * and before a checkpoint the mission's own start counters come back, not the last mission's.
     */
    @Test
    public void deathReturnsTheAgentToTheCheckpoint() throws Exception {
        mission(2);
        put(124, 159, false);
        Phone.press('5');
        until("the lift down", () -> lift().readInt(3) == 3);
        put(196, 47, false);
        holdUntil('6', "through the checkpoint", () -> SplinterCellCanvas.world.sCheckpointX == 216 << 8);
        // A 100 px drop is past the 96 px that already kills.
        put(60, 159 - 100, false);
        until("dead", () -> agent().state == 17);
        until("back at the checkpoint", () -> agent().state == 0 && agent().health == 3
            && px(agent().y) == 47 && Math.abs(px(agent().x) - 216) < 8);
        assertEquals("the lift where it was", 159, px(lift().y));
        assertEquals("agents lost", 1, SplinterCellCanvas.debriefStats[4]);
        // mission(3) zeroes debriefStats, so the 1 counts only this second death. With no
        // checkpoint set, the agent reappears near x 40, the start of mission 3.
        mission(3);
        put(200, 27, false);
        until("dead", () -> agent().state == 17);
        until("back at the start", () -> agent().state == 0 && Math.abs(px(agent().x) - 40) < 8);
        assertEquals("agents lost in mission 3", 1, SplinterCellCanvas.debriefStats[4]);
    }
}
