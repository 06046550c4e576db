/*
 * Drives an enemy guard as a state machine: update dispatches on the state field to one handler
 * per state, and each handler changes state when its animation ends, a counter or clock runs out,
 * or the shared agent comes into view. Patrol walks between two pixel bounds, a sighting leads to
 * the alerted or shooting state, shooting creates Laser objects, and a blocked line of fire can
 * raise the alarm, which sets the agent's alarmTimer and changes how the other states react.
 * takeDamage leads into the hit, knocked-out or dead states. Working data lives in stateBytes:
 * shorts 0 to 2 hold minX, maxX and the delay, int 2 the wake-up second, byte 13 the idle counter,
 * byte 14 the delay counter and byte 15 the patrol phase, and these byte ranges do not overlap.
 */
package RennoRen;

class Guard extends Walker {
    static final int ANIM_WALK = 0;
    static final int ANIM_SHOOT = 1;
    static final int ANIM_SHOOTCROUCHED = 2;
    static final int ANIM_STAND = 3;
    static final int ANIM_UPRIGHTRELOAD = 4;
    static final int ANIM_UPRIGHTALERT = 5;
    static final int ANIM_UPRIGHTSHOTLET = 6;
    static final int ANIM_UPRIGHTDIE = 7;
    static final int ANIM_CROUCHSHOT = 8;

    /**
     * Counts updates during a patrol wait or an alert; it is reset to 0 while running and on a
     * sighting, so each wait starts over.
     */
    static final int BYTE_DELAYTIMER = 14;
    /**
     * Patrol phase 0 to 3; updateAttack and updateRaiseAlarm also set it to 1 or 3 so the guard
     * resumes running in the direction it faces.
     */
    static final int BYTE_STATE = 15;

    /**
     * Negative damage knocks the guard out, unless it is already in STATE_KNOCKEDOUT. Health starts
     * at 1, so damage 1 leaves 0 and the guard survives, while damage 2 kills.
     */
    final void takeDamage(int dmg) {
        if (dmg < 0 && state != Guard.STATE_KNOCKEDOUT) { // knocked out, recovers after 30 seconds
            SplinterCellCanvas.playSound(4);
            setAnim(ANIM_UPRIGHTDIE);
            // Stores the wake-up time as whole seconds in int slot 2 (bytes 8 to 11), which
            // updateRecover compares against the clock: knocked out at second 1000 stores 1030.
            writeInt(2, (int) (System.currentTimeMillis() / 1000L)
                    + 30);
            state = Guard.STATE_KNOCKEDOUT;
            return;
        }
        // Any positive damage sets FLAG_PERSIST; updateHit clears it once the hit animation ends.
        flags |= FLAG_PERSIST;
        health -= dmg;
        if (health >= 0) {
            // Unless the guard is in the crouched shooting or alarm-raising animation, the
            // crouch-shot animation plays; from those two the upright variant plays instead.
            if (!isAnim(Guard.ANIM_SHOOTCROUCHED)
                    && !isAnim(Guard.ANIM_UPRIGHTALERT)) setAnim(Guard.ANIM_CROUCHSHOT);
            else setAnim(Guard.ANIM_UPRIGHTSHOTLET);
            state = Guard.STATE_HIT;
            return;
        }
        // The guard dies only once health drops below zero, which bumps debriefStats[1].
        SplinterCellCanvas.debriefStats[1]++;
        setAnim(Guard.ANIM_UPRIGHTDIE);
        // Clears the top eight bits of flags while the facing bit in bit 0 stays.
        flags &= 0xffffff;
        state = Guard.STATE_DEAD;
        // Drops the reference so a later spawnEffect call has nothing to remove.
        effect = null;
    }

    final void update() {
        // Once the death animation reaches its final tick, FLAG_PERSIST is cleared; a dead guard
        // then does nothing further on any update.
        if (state == Guard.STATE_DEAD && isLastFrame())
            flags &= ~FLAG_PERSIST;
        // The STATE_ values are not contiguous; a state with no case leaves the guard unchanged
        // this update.
        switch (state) {
            case Guard.STATE_IDLE:
                updateIdle();
                break;
            case Guard.STATE_PATROL:
                updatePatrol();
                break;
            case Guard.STATE_ALERTED:
                updateAlert();
                break;
            case Guard.STATE_SHOOT:
                updateAttack();
                break;
            case Guard.STATE_DEAD:
                return;
            case Guard.STATE_RAISEALARM:
                updateRaiseAlarm();
                break;
            case Guard.STATE_KNOCKEDOUT:
                updateRecover();
                break;
            case Guard.STATE_HIT:
                updateHit();
                break;
        }
    }

    Spark effect = null;

    private final void updateIdle() {
        // An idle guard stays put until the alarm is running, then switches to patrol in whatever
        // phase byte 15 holds.
        if (SplinterCellCanvas.agent.alarmTimer != 0) {
            state = Guard.STATE_PATROL;
            return;
        }
        // Byte 13 counts idle updates, so the normal effect is respawned on every sixth update: at
        // counts 0, 6, 12 and so on.
        if (readByte(13) % 6 == 0) spawnEffect(Guard.EFFECT_NORMAL);
        writeByte(13, (byte) (readByte(13) + 1));
    }

    Guard(int type, Entity parent, int spawnX, int spawnY, int minX, int maxX, long delayTimer,
          boolean idle) {
        // State byte 18 equals STATE_PATROL, so a guard built with idle false starts patrolling.
        // The next line snaps y, in 1/256-pixel units, to the nearest multiple of 4096 (16 pixels)
        // and lifts it one pixel: 100 pixels is 25600, plus 2048 is 27648, masked to 24576 (96
        // pixels), minus 256 gives 95 pixels.
        super(type, parent, spawnX, spawnY, (byte) 18);
        // fix placement
        y = ((y + 2048) & (~4095)) - 256;
        // Bounds are kept in whole pixels as signed shorts; updatePatrol shifts them left by 8 to
        // compare with x.
        writeShort(0, (short) minX);
        writeShort(1, (short) maxX);
        writeShort(2, (short) delayTimer);
        // Patrol starts in phase 1, running toward maxX.
        writeByte(15, (byte) 1);
        this.type = 50331651;
        if (idle) {
            setAnim(Guard.ANIM_STAND);
            state = Guard.STATE_IDLE;
        }
        health = 1;
        return;
    }

    private final void spawnEffect(int anim) {
        // Keeps at most one effect per guard: the previous Spark is taken out of the world before
        // a new one is made 20 pixels above the guard's origin.
        if (effect != null) {
            SplinterCellCanvas.world.removeObject(effect);
            effect = null;
        }
        effect = new Spark(18, parent, x >> 8, (y >> 8) - 20, false);
        effect.setAnim(anim);
        effect.flags |= FLAG_PERSIST;
    }

    private final void updatePatrol() {
        // Phases: 0 waits at minX, 1 runs right, 2 waits at maxX, 3 runs left, moving 1 pixel per
        // update. While agent.alarmTimer is nonzero a wait lasts 5 updates. Otherwise the guard
        // turns at two thirds of the delay and leaves at the full delay: with delay 30 it turns at
        // 20 and leaves at 30.
        switch (readByte(15)) {
            // Waiting at minX ends with TRANS_MIRROR cleared, so the guard faces right before it
            // runs.
            case 0:
                setAnim(Guard.ANIM_STAND);
                writeByte(Guard.BYTE_DELAYTIMER, (byte) (readByte(Guard.BYTE_DELAYTIMER) + 1));
                if (SplinterCellCanvas.agent.alarmTimer != 0) {
                    if (readByte(Guard.BYTE_DELAYTIMER) >= 5) {
                        flags &= (~Guard.TRANS_MIRROR);
                        writeByte(Guard.BYTE_STATE, (byte) 1);
                    }
                    break;
                }
                // Animation 9 is set only on the update that actually flips the facing, so the
                // turn plays once per wait.
                if (readByte(Guard.BYTE_DELAYTIMER) >= readShort(2) * 2 / 3) {
                    if ((flags & Guard.TRANS_MIRROR) != 0)
                        setAnim(9);
                    flags &= (~Guard.TRANS_MIRROR);
                }
                if (readByte(Guard.BYTE_DELAYTIMER) >= readShort(2))
                    writeByte(Guard.BYTE_STATE, (byte) 1);
                break;
            case 1:// run towards 1
                writeByte(Guard.BYTE_DELAYTIMER, (byte) 0);
                setAnim(ANIM_WALK);
                x += 256;
                // Clamping makes the guard stop exactly on maxX, even if x started past it.
                if (x >= readShort(1) << 8) {
                    x = readShort(1) << 8;
                    writeByte(Guard.BYTE_STATE, (byte) 2);
                }
                break;
            case 2:// wait at bound 1
                setAnim(Guard.ANIM_STAND);
                writeByte(Guard.BYTE_DELAYTIMER, (byte) (readByte(Guard.BYTE_DELAYTIMER) + 1));
                if (SplinterCellCanvas.agent.alarmTimer != 0) {
                    if (readByte(Guard.BYTE_DELAYTIMER) >= 5) {
                        flags |= Guard.TRANS_MIRROR;
                        writeByte(Guard.BYTE_STATE, (byte) 3);
                    }
                    break;
                }
                // Mirror image of phase 0: here the turn sets TRANS_MIRROR so the guard faces left
                // toward minX.
                if (readByte(Guard.BYTE_DELAYTIMER) >= readShort(2) * 2 / 3) {
                    if ((flags & Guard.TRANS_MIRROR) == 0) setAnim(9);
                    flags |= Guard.TRANS_MIRROR;
                }
                if (readByte(Guard.BYTE_DELAYTIMER) >= readShort(2)) {
                    writeByte(Guard.BYTE_STATE, (byte) 3);
                }
                break;
            case 3:// run towards 0
                writeByte(Guard.BYTE_DELAYTIMER, (byte) 0);
                setAnim(ANIM_WALK);
                x -= 256;
                if (x <= readShort(0) << 8) {
                    x = readShort(0) << 8;
                    writeByte(Guard.BYTE_STATE, (byte) 0);
                }
                break;
        }// switch guardState

        // check whether the agent is in sight
        if ((SplinterCellCanvas.agent.y >> 11) > (y >> 11) + 3)
            return;
        // Positions are compared in 8-pixel cells (x >> 11): the agent must be within 3 cells
        // above or below and 8 cells either side, so a guard at x pixel 100 (cell 12) sees cells 4
        // to 20, pixels 32 to 167.
        if ((SplinterCellCanvas.agent.y >> 11) < (y >> 11) - 3)
            return;
        if ((SplinterCellCanvas.agent.x >> 11) < ((x >> 11) - 8))
            return;
        if ((SplinterCellCanvas.agent.x >> 11) > (x >> 11) + 8)
            return;
        // The sighting is ignored only when both isClear probes, 16 and 8 pixels above the origin,
        // fail.
        if (!isClear(y - 4096) && !isClear(y - 2048))
            return;
        // With alarmTimer nonzero the guard faces the agent and shoots at once. Otherwise it
        // reloads first.
        if (SplinterCellCanvas.agent.alarmTimer != 0) {

            // Facing is turned toward the agent before switching, so the first laser in the shoot
            // state goes the right way.
            spawnEffect(Guard.EFFECT_ALERT);
            if (x > SplinterCellCanvas.agent.x) flags |= Guard.TRANS_MIRROR;
            else flags &= ~Guard.TRANS_MIRROR;
            state = Guard.STATE_SHOOT;
            return;
        }
        // Starts the counter that updateAlert raises toward its threshold of 6.
        writeByte(Guard.BYTE_DELAYTIMER, (byte) 0);
        setAnim(Guard.ANIM_UPRIGHTRELOAD);
        spawnEffect(Guard.EFFECT_SHOT);
        SplinterCellCanvas.playSound(8);
        state = Guard.STATE_ALERTED;
        return;
    }

    private final void updateAlert() {
        // Counts only updates where either isClear probe holds, so with both failing the reload
        // animation must end first.
        if (isClear(y - 4096) || isClear(y - 2048))
            writeByte(Guard.BYTE_DELAYTIMER, (byte) (readByte(Guard.BYTE_DELAYTIMER) + 1));
        // Six counted updates before the reload animation ends lead to shooting; otherwise the end
        // of the animation sends the guard back to patrol.
        if (readByte(Guard.BYTE_DELAYTIMER) >= 6) {
            spawnEffect(Guard.EFFECT_ALERT);
            SplinterCellCanvas.playSound(Guard.SOUND_shot);
            if (x > SplinterCellCanvas.agent.x) flags |= Guard.TRANS_MIRROR;
            else flags &= ~Guard.TRANS_MIRROR;
            state = Guard.STATE_SHOOT;
            return;
        }
        if (isLastFrame()) {
            spawnEffect(Guard.EFFECT_RELOAD);
            SplinterCellCanvas.playSound(5);
            state = Guard.STATE_PATROL;
            return;
        }
    }

    private final void updateAttack() {
        // A frame event on the current tick fires one laser 10 pixels (2560 units) ahead in the
        // facing direction, starting 13 pixels above the origin when crouched and 17 pixels above
        // otherwise.
        if (getFrameEvent() != 255) {
            if (!isAnim(Guard.ANIM_SHOOTCROUCHED))
                new Laser(this, x
                        + ((flags & Guard.TRANS_MIRROR) != 0 ? -2560 : 2560),
                        y - 3328 - 1024, (flags & Guard.TRANS_MIRROR) != 0, true);
            else
                new Laser(this, x
                        + ((flags & Guard.TRANS_MIRROR) != 0 ? -2560 : 2560),
                        y - 3328, (flags & Guard.TRANS_MIRROR) != 0, true);
        }
        // Entering this state from any other animation switches to standing fire; a crouched
        // volley keeps its animation until its last frame.
        if (!isAnim(Guard.ANIM_SHOOTCROUCHED))
            setAnim(Guard.ANIM_SHOOT);
        // go into another state?
        if (!isLastFrame())
            return;
        // Retries with the facing reversed. If both facings fail, the original facing is restored
        // and the guard either raises the alarm when alarmTimer is 0 or runs on in its facing
        // direction.
        if (!isClear(y - 4096) && !isClear(y - 2048)) {
            // Flips the facing for a second probe; the XOR below undoes it when that probe also
            // fails.
            flags ^= Guard.TRANS_MIRROR;
            if (!isClear(y - 4096) && !isClear(y - 2048)) {
                flags ^= Guard.TRANS_MIRROR;
                if (SplinterCellCanvas.agent.alarmTimer == 0)
                    state = Guard.STATE_RAISEALARM;
                else {// alerted
                    // Going through ALERTED with the counter at 0 makes the guard recount before
                    // firing again, and byte 15 is set so a later patrol runs in the facing
                    // direction.
                    writeByte(Guard.BYTE_DELAYTIMER, (byte) 0);
                    state = Guard.STATE_ALERTED;
                    setAnim(Guard.ANIM_WALK);
                    if ((flags & Guard.TRANS_MIRROR) != 0)
                        writeByte(15, (byte) 3);
                    else writeByte(15, (byte) 1);
                }
                return;
            }
        }
        // Picks the next volley: crouched when the agent's top edge (bounds[1]) is lower than 20
        // pixels above the guard's origin, standing otherwise.
        if (SplinterCellCanvas.agent.getBounds()[1] > y - 5120)
            setAnim(Guard.ANIM_SHOOTCROUCHED);
        else setAnim(Guard.ANIM_SHOOT);

    }

    private final void updateRecover() {
        // FLAG_PERSIST stays set for the whole time the guard is down.
        flags |= FLAG_PERSIST;
        // Frame event 0 marks the tick on which the recharge effect appears.
        if (getFrameEvent() == 0) spawnEffect(Guard.EFFECT_RECHARGE);
        // The guard waits while isActive reports it in view, so it only gets up off screen, and
        // then also waits for the stored second.
        if (isActive()) return;
        if ((int) (System.currentTimeMillis() / 1000L) < readInt(2))
            return;
        flags &= ~FLAG_PERSIST;
        // Patrol resumes in the phase that byte 15 still holds.
        state = Guard.STATE_PATROL;
    }

    /**
     * At the end of animation 5 this sets agent.alarmTimer to 155, counts debriefStats[3] and
     * resumes patrol running in the facing direction.
     */
    private final void updateRaiseAlarm() {
        setAnim(Guard.ANIM_UPRIGHTALERT);
        // While frame 0 shows, the effect is spawned, each call replacing the earlier one.
        if (frameIndex == 0)
            spawnEffect(Guard.EFFECT_RAISEALARM);
        if (!isLastFrame())
            return;
        SplinterCellCanvas.agent.alarmTimer = 155;
        SplinterCellCanvas.debriefStats[3]++;
        state = Guard.STATE_PATROL;
        if ((flags & Guard.TRANS_MIRROR) != 0)
            writeByte(15, (byte) 3);
        else writeByte(15, (byte) 1);
        return;
    }

    private final void updateHit() {
        if (!isLastFrame()) return;
        flags &= ~FLAG_PERSIST;
        // Bit 4 of the millisecond clock, which flips every 16 ms, picks between firing back at
        // once and the alarm path.
        if ((System.currentTimeMillis() & 1L << 4) != 0) {
            if (x > SplinterCellCanvas.agent.x) flags |= Guard.TRANS_MIRROR;
            else flags &= ~Guard.TRANS_MIRROR;
            state = Guard.STATE_SHOOT;
            return;
        }
        // Without a running alarm the guard plays the raise-alarm sequence; with one running it
        // restarts the timer at 155 itself, counts debriefStats[3] as updateRaiseAlarm does, and
        // fires toward the agent.
        if (SplinterCellCanvas.agent.alarmTimer == 0) state = Guard.STATE_RAISEALARM;
        else {
            SplinterCellCanvas.agent.alarmTimer = 155;
            SplinterCellCanvas.debriefStats[3]++;
            if (x > SplinterCellCanvas.agent.x) flags |= Guard.TRANS_MIRROR;
            else flags &= ~Guard.TRANS_MIRROR;
            state = Guard.STATE_SHOOT;
        }
        return;
    }

    /**
     * Animation ids given to spawnEffect for the Spark.
     */
    static final int EFFECT_NORMAL = 0;
    static final int EFFECT_ALERT = 1;
    static final int EFFECT_SHOT = 2;
    static final int EFFECT_RELOAD = 3;
    static final int EFFECT_RAISEALARM = 4;
    static final int EFFECT_RECHARGE = 5;

    static final int SOUND_shot = 1;
    /**
     * Values for the inherited state field; 18 is the one the constructor passes to the
     * superclass.
     */
    static final int STATE_IDLE = 23;
    static final int STATE_PATROL = 18;
    static final int STATE_ALERTED = 19;
    static final int STATE_SHOOT = 20;
    static final int STATE_DEAD = 25;
    static final int STATE_RAISEALARM = 22;
    static final int STATE_KNOCKEDOUT = 21;
    static final int STATE_HIT = 11;

    /**
     * Bit 0 of flags, set while facing left: patrol sets it before running toward minX, and Sprite
     * mirrors drawing and bounds on it.
     */
    static final int TRANS_MIRROR = 1;

}
