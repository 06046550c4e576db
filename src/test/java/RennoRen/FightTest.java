/*
 * Exercises combat and checks entity states, health and the debriefStats counters. It covers the
 * agent's laser against guards and walls, a take-down, a landing on a guard, and guard patrol and
 * sight. It also covers the turret and the tripwire. guard() and find return the first matching
 * object in the mission's world, or null. mission(n) zeroes the counters, so each count asserted
 * starts from that test's own mission start.
 */
package RennoRen;

import static RennoRen.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The agent's laser and take-downs, guards, turrets and tripwires. */
public class FightTest {
    static Guard guard() {
        return find(Guard.class);
    }

    @Test
    public void laserHurtsThenKillsAGuard() throws Exception {
        mission(1);
        put(340, 95, false);
        // The agent is placed only once the guard is beyond 400 px with facing bit 0 clear. This
        // fixes where both stand when 5 is pressed.
        until("the guard walking away", () -> px(guard().x) > 400 && (guard().flags & 1) == 0);
        put(380, 47, false);
        Phone.press('5');
        until("the guard hit", () -> guard().health == 0 && agent().state == 0);
        Phone.press('5');
        until("the guard dead", () -> guard().state == Guard.STATE_DEAD);
        // Two presses of 5 give the 2 in slot 0. Slot 1 is expected at 1 after the guard's death.
        assertEquals("shots counted", 2, SplinterCellCanvas.debriefStats[0]);
        assertEquals(1, SplinterCellCanvas.debriefStats[1]);
    }

    @Test
    public void laserStopsAtAWall() throws Exception {
        mission(1);
        put(164, 95, false);
        // Holds 5 for 1.5 s and samples every 2 ms, far finer than a 40 ms frame, to record the
        // furthest pixel any Laser reaches. find returns null between shots, and the check skips
        // that case.
        Phone.hold('5');
        int far = 0;
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Laser l = find(Laser.class);
            if (l != null)
                far = Math.max(far, px(l.x));
            Thread.sleep(2);
        }
        Phone.release('5');
        assertTrue("a shot was seen", far > 164);
        assertTrue("beyond the wall at 176: " + far, far <= 176);
    }

    @Test
    public void takesAGuardDownFromBehind() throws Exception {
        mission(5);
        put(204, 47, false);
        Phone.press('5');
        until("the guard taken down", () -> guard().state == Guard.STATE_KNOCKEDOUT);
        assertTrue(agent().isAnim(20));
        assertEquals(1, SplinterCellCanvas.debriefStats[2]);
    }

    /** A landing knocks the guard out (it wakes later) and costs the agent nothing. */
    @Test
    public void landingOnAGuardKnocksItOut() throws Exception {
        mission(3);
        put(108, 63, false);
        Phone.press('8');
        Phone.press('8');
        until("hanging above the guard's path", () -> agent().state == 8);
        until("the guard below", () -> px(guard().x) == 116);
        Phone.press('8');
        until("the guard knocked out", () -> guard().state == Guard.STATE_KNOCKEDOUT);
        assertEquals(1, guard().health);
        until("landed", () -> agent().state == 0 && px(agent().y) == 127);
        assertEquals(3, agent().health);
    }

    @Test
    public void guardPatrolsBetweenItsBoundsAndMissesAHiddenAgent() throws Exception {
        mission(4);
        put(180, 95, false);
        Phone.press('2');
        until("hidden", () -> agent().state == 13);
        // Minimum and maximum guard x seen. The starting values 999 and 0 let the first sample set
        // both. The condition also needs the guard back past 190, so it holds only after both 150
        // and 230 have been reached.
        int[] seen = {999, 0};
        until("a patrol to both bounds", () -> {
            seen[0] = Math.min(seen[0], px(guard().x));
            seen[1] = Math.max(seen[1], px(guard().x));
            return seen[0] == 150 && seen[1] == 230 && px(guard().x) > 190;
        });
        assertEquals("never alerted", Guard.STATE_PATROL, guard().state);
        assertEquals(3, agent().health);
    }

    @Test
    public void guardSeesShootsAndRaisesTheAlarm() throws Exception {
        mission(4);
        put(176, 95, false);
        until("shot by the guard", () -> agent().health < 3);
        put(180, 95, false);
        Phone.press('2');
        until("the alarm", () -> agent().alarmTimer > 0);
        assertEquals(1, SplinterCellCanvas.debriefStats[3]);
    }

    @Test
    public void knockedOutGuardWakesOffScreenAfter30Seconds() throws Exception {
        mission(5);
        put(204, 47, false);
        Phone.press('5');
        until("the guard taken down", () -> guard().state == Guard.STATE_KNOCKEDOUT);
        put(40, 95, false);
        long down = System.currentTimeMillis();
        // The clock starts after the agent is moved away. The guard must be up again within 40 s,
        // but not before 28 s have passed.
        Phone.waitUntil("the guard awake", () -> guard().state == Guard.STATE_PATROL, 40000);
        assertTrue(System.currentTimeMillis() - down > 28000);
    }

    @Test
    public void turretFiresABurstAndAHitDestroysIt() throws Exception {
        mission(2);
        put(300, 47, false);
        Turret t = find(Turret.class);
        // t is looked up once and read only in this first half. After the second mission(2), the
        // turret is looked up again.
        until("a burst", () -> t.state == Entity.STATE_FIRE);
        until("the alarm", () -> agent().alarmTimer > 0);
        mission(2);
        put(300, 47, false);
        Phone.press('5');
        // Health below zero is how this test recognises a destroyed turret, and slot 3 must have
        // counted its alarm.
        until("the turret destroyed", () -> find(Turret.class).health < 0);
        assertTrue("its alarm", SplinterCellCanvas.debriefStats[3] > 0);
    }

    @Test
    public void tripwireArmsNearAndKillsOnContact() throws Exception {
        mission(3);
        put(512, 127, false);
        Tripwire w = find(Tripwire.class);
        until("armed", () -> w.state == Entity.STATE_IDLE);
        holdUntil('6', "killed by the wire", () -> agent().state == 17);
        assertTrue(agent().health <= 0);
    }
}
