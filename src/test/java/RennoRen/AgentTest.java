/*
 * Drives the agent through missions with the phone's number keys and checks its pixel position,
 * state, flags and health. Each test reloads a mission with mission(n) and moves the agent with
 * put. It then presses or holds keys and polls with until or holdUntil, which fail after 10
 * seconds. Positions are fixed-point with 8 fraction bits, so px turns them into whole pixels
 * before any comparison.
 */
package RennoRen;

import static RennoRen.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The agent's moves, played with the phone's keys in missions 1, 3 and 4. */
public class AgentTest {
    @Test
    public void walksRunsClimbsAStepAndLongJumpsThePit() throws Exception {
        mission(1);
        boolean[] ran = {false};
        // The one-slot array lets the lambda latch whether state 2 was ever seen. The condition
        // ends only once the agent is also back in state 0, so a stop cannot pass unless the run
        // was seen first.
        holdUntil('6', "a run to the step", () -> (ran[0] |= agent().state == 2) && agent().state == 0);
        assertTrue("ran", ran[0]);
        // px drops the low 8 bits, so 108 accepts any fixed x from 27648 to 27903.
        assertEquals("stopped by the step", 108, px(agent().x));
        Phone.press('2');
        until("on the step", () -> px(agent().y) == 79 && agent().state == 0);
        put(219, 95, false);
        Phone.press('2');
        until("a long jump over the pit", () -> agent().state == 0 && px(agent().x) > 256);
        assertEquals(95, px(agent().y));
        Phone.press('4');
        // Bit 0 of flags is the facing bit that put cleared for a right-facing start, so pressing
        // 4 alone must set it.
        assertEquals("turned", 1, agent().flags & 1);
    }

    @Test
    public void grabsALedgeClimbsUpAndTakesTheLadder() throws Exception {
        mission(1);
        put(172, 95, false);
        Phone.press('2');
        until("hanging on the ledge", () -> agent().state == 8);
        holdUntil('2', "up on the block", () -> px(agent().y) == 63 && agent().state == 0);
        put(348, 95, false);
        Phone.press('2');
        until("on the ladder", () -> agent().state == 14);
        holdUntil('2', "up the ladder", () -> px(agent().y) == 47 && agent().state == 0);
        Phone.press('8');
        Phone.press('8');
        until("down onto the ladder", () -> agent().state == 14);
        holdUntil('8', "down the ladder", () -> px(agent().y) == 95 && agent().state == 0);
    }

    @Test
    public void hidesInANicheAndCrawlsThroughATunnel() throws Exception {
        mission(1);
        put(68, 95, false);
        Phone.press('2');
        until("hidden", () -> agent().state == 13 && agent().isAnim(25));
        Phone.press('6');
        until("out of the niche", () -> agent().state != 13);
        mission(4);
        put(84, 95, false);
        Phone.press('8');
        until("crouched", () -> (agent().stateFlags & 1) != 0);
        boolean[] crawled = {false};
        holdUntil('6', "through the tunnel", () -> (crawled[0] |= agent().isAnim(3)) && px(agent().x) > 164);
        assertTrue(crawled[0]);
    }

    @Test
    public void dropsToAHangMovesAlongALedgeRoundItsCornerAndClimbsUp() throws Exception {
        mission(3);
        put(108, 63, false);
        Phone.press('8');
        Phone.press('8');
        until("hanging below the edge", () -> agent().state == 8 && px(agent().y) == 95);
        Phone.press('8');
        until("down on the floor", () -> px(agent().y) == 127 && agent().state == 0);
        assertEquals("a 32 px drop does not hurt", 3, agent().health);
        put(236, 127, false);
        Phone.press('2');
        until("hanging on the ledge's end", () -> agent().state == 8);
        holdUntil('6', "along and round the ledge", () -> agent().state == 8 && (agent().flags & 1) != 0);
        holdUntil('2', "up on the ledge", () -> px(agent().y) == 95 && agent().state == 0);
    }

    /** Falls of 7 cells do nothing, 8 to 11 cost a life point, 12 kill. */
    @Test
    public void fallDamageGoesByCells() throws Exception {
        mission(2);
        // Pairs of drop height in pixels and expected health. Health is not reset between drops.
        // 56 px (7 cells of 8) leaves 3. 64 px (8 cells) costs one, giving 2. 88 px (11 cells)
        // costs one more, giving 1.
        int[][] falls = {{56, 3}, {64, 2}, {88, 1}};
        for (int[] f : falls) {
            put(60, 159 - f[0], false);
            until("landed", () -> px(agent().y) == 159 && agent().state == 0);
            assertEquals(f[0] + " px", f[1], agent().health);
        }
        // A 96 px drop, 12 cells, must end in state 17 rather than in a landing.
        put(60, 159 - 96, false);
        until("a deadly fall", () -> agent().state == 17);
    }
}
