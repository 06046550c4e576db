/*
 * A turret that sweeps between two facings and fires laser bursts. Its shorts hold: 0 and 1 the
 * hold times, 2 a tick counter, 3 the phase, 4 the shots left and 5 a fire-step counter. Phases 0
 * and 2 play the turn animation; phase 1 faces with FLIPX set and phase 3 without it. In either
 * hold phase, if isClear sees the agent 3 px above the turret's y, it enters STATE_FIRE for 10
 * shots. The first positive hit leaves it inert.
 */
package RennoRen;

class Turret extends Walker {
    /**
     * up and down are hold times in ticks for the two facings. They are halved while
     * agent.alarmTimer is nonzero.
     */
    Turret(int type, Entity ent, int dx, int dy, int up, int down) {
    	super(type, ent, dx, dy, Entity.STATE_OTHER);
    	this.writeShort(0, (short)up);
    	this.writeShort(1, (short)down);
    	this.health = 0;
    	this.x &= ~0x7ff;
    	this.x += 768;
    }

    final void update() {
        switch (this.state) {
        	case Entity.STATE_OTHER:
            	switch(this.readShort(3)) {
        		case 0:
                    this.setAnim(0);
                    if (this.isLastFrame()) {
                    	this.writeShort(2, (short)0);
                    	this.writeShort(3, (short)1);
                    }
            		break;
        		case 1:
                    this.flags |= Entity.FLAG_FLIPX;
                    this.setAnim(3);
                    int val = this.readShort(0);
                    if (SplinterCellCanvas.agent.alarmTimer != 0)
                    	val /= 2;
                    // The check comes before the increment, so a hold lasts val+1 ticks. With up=9
                    // during an alarm, val is 4 and phase 2 starts on the fifth tick.
                    if (this.readShort(2) >= val)
                    	this.writeShort(3, (short)2);
                    this.writeShort(2, (short)(this.readShort(2) + 1));
        			// The phase is kept while firing, so after the burst the sweep resumes in that
        			// phase with its counter back at 0.
        			if (this.isClear(this.y - 768))
        			{
        				this.state = Entity.STATE_FIRE;
        				this.writeShort(4, (short)10);
        				this.writeShort(2, (short)0);
        			}
            		break;
        		case 2:
                    this.setAnim(0);
                    if (this.isLastFrame()) {
                    	this.writeShort(2, (short)0);
                    	this.writeShort(3, (short)3);
                    }
            		break;
        		case 3:
                    this.flags &= ~Entity.FLAG_FLIPX;
                    this.setAnim(3);
                    val = this.readShort(1);
                    if (SplinterCellCanvas.agent.alarmTimer != 0)
                    	val /= 2;
                    if (this.readShort(2) >= val)
                    	this.writeShort(3, (short)0);
                    this.writeShort(2, (short)(this.readShort(2) + 1));
        			if (this.isClear(this.y - 768))
        			{
        				this.state = Entity.STATE_FIRE;
        				this.writeShort(4, (short)10);
        				this.writeShort(2, (short)0);
        			}
            		break;
            	}
        		break;
        		
        	case Entity.STATE_FIRE:
                this.setAnim(1);
                int yofs = 0;
                // Short 5 carries over between bursts. Odd steps return without firing, so 10
                // shots take about 20 updates.
                this.writeShort(5, (short)(this.readShort(5) + 1));
                // Fire only on even steps of an 8-step cycle, at alternating heights
                switch (((this.readShort(5)-1)&7)) {
                	case 0:
                		yofs = 4608;
                		break;
                	case 2:
                		yofs = 3840;
                		break;
                	case 4:
                		yofs = 4096;
                		break;
                	case 6:
                		yofs = 3584;
                		break;
                	default:
                		return;
                }
                // The laser starts 25 px ahead on the facing side (left when FLIPX is set) and can
                // hit the agent. Each shot also resets alarmTimer to 155 and adds one to debrief
                // stat 3.
                new Laser(this, this.x + (((this.flags&Entity.FLAG_FLIPX) != 0) ? -6400 : 6400), this.y - yofs, (this.flags&Entity.FLAG_FLIPX) != 0, true);
				SplinterCellCanvas.agent.alarmTimer = 155;
				++SplinterCellCanvas.debriefStats[3];
                this.writeShort(4, (short)(this.readShort(4) - 1));
                if (this.readShort(4) == 0)
                	this.state = Entity.STATE_OTHER;
        		break;

        	// Set by takeDamage. It plays animation 2 and moves to state 25, which this switch has
        	// no case for, so the turret stops acting.
        	case 31:
                this.setAnim(2);
                this.state = 25;
                break;
            }
    }

	/**
	 * Ignores amounts of zero or less and any call after the first. The first call sets health to
	 * -1, starts the alarm and shows spark 15 12 px above the turret.
	 */
	final void takeDamage(int amount)
	{
    	if (amount <= 0)
    		return;
    	if (this.health < 0)
    		return;
		this.health = -1;
		SplinterCellCanvas.agent.alarmTimer = 155;
		++SplinterCellCanvas.debriefStats[3];
		Sprite fx = new Spark(15, this.parent, this.x>>8, (this.y>>8)-12, false);
		fx.setAnim(0);
		this.state = 31;
	}
	
    /*
     * Returns true if the path in front of the character is clear.
     * @param py= the Y-value to check.  It is the caller's responsibility to know what
     * value to check depending on the current y-position and pose.
     */
	final boolean isClear(int py)
	{
		if (SplinterCellCanvas.agent.state == 13)
			return false;
		// Get the agent's bounds
		int[] agentbounds = SplinterCellCanvas.agent.getBounds();
		// py must lie within the agent's vertical span. dx is the distance from the turret to the
		// agent's far edge in the facing direction, so an agent under 4 px away or behind the
		// turret is not seen.
		if (agentbounds[1] <= py && agentbounds[3] >= py)
		{
			int dx = 0;
			if ((this.flags&Entity.FLAG_FLIPX) != 0)
				dx = this.x - agentbounds[0];
			else
				dx = agentbounds[2] - this.x;
			if (dx < 1024)
				return false;
			// count is dx in pixels rounded up to 8-px tiles: a dx of 40 px checks 5 tiles,
			// starting at the turret's own tile. Any solid tile among them blocks the view.
			int count = (dx>>8) + 7;
			count >>= 3;
			if ((this.flags&Entity.FLAG_FLIPX) == 0)
			{
				for (int c=0; c<count; ++c)
				{
					if (PlayerSprite.isSolidTile(
						SplinterCellCanvas.world.tileAt((this.x>>11)+c, py>>11)))
						return false;
				}
				return true;
			}
			else
			{
				for (int c=0; c<count; ++c)
				{
					if (PlayerSprite.isSolidTile(
						SplinterCellCanvas.world.tileAt((this.x>>11)-c, py>>11)))
						return false;
				}
				return true;
			}
		}
		return false;
	}
}
