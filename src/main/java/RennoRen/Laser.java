/*
 * A laser bolt that moves 32 px per update for three updates and hits the first thing it meets.
 * The constructor plays sound 6, registers the bolt in the world and stirs the other objects. Each
 * update then walks the head through five 8-px sample points, testing the agent (when hitsAgent is
 * set), every living character and the wall tile at each point. On a hit it shortens its length
 * and switches to state 27. The next update removes it and leaves a spark 19 impact effect.
 */
package RennoRen;

import javax.microedition.lcdui.Graphics;

class Laser extends Entity
{
	int length;
	boolean flip;
	boolean hitsAgent;
	byte ticks = 0;
	Sprite owner;
	
    Laser(Sprite downer, int dx, int dy, boolean dflip, boolean dfill)
    {
    	this.owner = downer;
    	this.x = dx;
    	this.y = dy;
    	this.flip = dflip;
    	this.hitsAgent = dfill;
    	this.length = 24;
    	this.ticks = 4;
    	this.flags |= FLAG_PERSIST;
    	this.state = STATE_OTHER;
    	this.parent = SplinterCellCanvas.world;
		SplinterCellCanvas.playSound(6);
    	// With player set to true, the bolt takes the highest free slot.
    	SplinterCellCanvas.world.addObject(this, true);
		boolean agentHit = false;
		// Every other active object in the patrol or idle state becomes alerted, or raises the
		// alarm if its state matches Guard.STATE_ALERTED. Idle ones, and any object while
		// alarmTimer is below 116, get a spark 18 marker 28 px above them.
		for (int c=0; c<64; ++c)
		{
			if (SplinterCellCanvas.world.objects[c] == null || SplinterCellCanvas.world.objects[c] == this.owner || !SplinterCellCanvas.world.objects[c].isActive())
				continue;
			if (SplinterCellCanvas.world.objects[c].state == Guard.STATE_PATROL ||
				SplinterCellCanvas.world.objects[c].state == Guard.STATE_IDLE)
			{
				if (SplinterCellCanvas.agent.alarmTimer < 116 ||
					SplinterCellCanvas.world.objects[c].state == Guard.STATE_IDLE)
			    	new Spark(18, this.parent, SplinterCellCanvas.world.objects[c].x>>8, (SplinterCellCanvas.world.objects[c].y>>8)-28, false).setAnim(1);
				if (SplinterCellCanvas.world.objects[c].state == Guard.STATE_ALERTED)
				{
					SplinterCellCanvas.world.objects[c].state = Guard.STATE_RAISEALARM;
					agentHit = true;
				}
				else
					SplinterCellCanvas.world.objects[c].state = Guard.STATE_ALERTED;
			}
		}
		if (agentHit)
		{
			SplinterCellCanvas.agent.alarmTimer = 155;
			++SplinterCellCanvas.debriefStats[3];
		}
    }

	final void update()
	{
		switch (this.state)
		{
			case STATE_OTHER:
				int px = this.x>>8;
				int py = this.y>>8;
				for (Entity ent=this.parent; ent!=null; ent=ent.parent)
				{
					px += ent.x>>8;
					py += ent.y>>8;
				}
				if (this.flip)
					px += this.length;
				else
					px -= this.length;
				// ticks starts at 4 and drops before the move, so the bolt moves on three updates
				// and is removed on the fourth.
				--this.ticks;
				if (this.ticks <= 0)
				{
					SplinterCellCanvas.world.removeObject(this);
					return;
				}
				// First step 8 px (2048) against the direction of travel; a flipped bolt travels
				// toward smaller x. The loop below steps forward five times, so a clear update
				// nets 32 px and length grows by 8 (24, 32, 40, 48).
				if (this.flip)
					this.x += 2048;
				else
					this.x -= 2048;
				this.length -= 2;
				// Sample c is the c-th step. On a hit, length drops by 8*(4-c) and any result
				// under 8 becomes 0. Example: on the first update with a hit at c=2, length is
				// 24-2+4=26, minus 16, giving 10.
				for (int c=0; c<5; ++c)
				{
					if (this.hitsAgent)
					{
						int[] bounds = SplinterCellCanvas.agent.getBounds();
						// Widens the agent box to at least 2048 (8 px), one sample step, growing
						// by 256 on the left, then on the right, in turn. A box 1024 wide grows
						// left, right, left, right.
						while ((bounds[2]-bounds[0]) < 2048)
						{
							bounds[0] -= 256;
							if ((bounds[2]-bounds[0]) < 2048)
								bounds[2] += 256;
						}
						if (bounds[0] <= this.x && bounds[2] > this.x &&
							bounds[1] <= this.y && bounds[3] > this.y)
						{
							this.state = 27;
							SplinterCellCanvas.agent.takeDamage(1);
							this.length -= 8*(4-c);
							if (this.length < 8)
								this.length = 0;
							return;
						}
					}
					// Characters with negative health are skipped. The cast assumes that every
					// object with the character bit is a Walker.
					for (int d=0; d<64; ++d)
					{
						if (SplinterCellCanvas.world.objects[d] == null || (SplinterCellCanvas.world.objects[d].type & Entity.ENTITYTYPE_CHARACTER) == 0)
							continue;
						Walker ob = (Walker)SplinterCellCanvas.world.objects[d];
						if (ob.health < 0)
							continue;
						// Without hitsAgent any character can be hit. With it, only characters
						// whose FLIPX bit is the opposite of flip can be hit.
						if (!this.hitsAgent || (!this.flip || (ob.flags&Entity.FLAG_FLIPX) == 0) &&
							(this.flip || (ob.flags&Entity.FLAG_FLIPX) != 0))
						{
							int[] bounds = ob.getBounds();
							if (bounds[0] <= this.x && bounds[2] > this.x &&
								bounds[1] <= this.y && bounds[3] > this.y)
							{
								if (!this.flip)
									ob.flags |= Entity.FLAG_FLIPX;
								else
									ob.flags &= ~Entity.FLAG_FLIPX;
								ob.takeDamage(1);
								this.state = 27;
								this.length -= 8*(4-c);
								if (this.length < 8)
									this.length = 0;
								return;
							}
						}
					}
					if (this.flip)
						this.x -= 2048;
					else
						this.x += 2048;
					this.length += 2;
					// Collision check
			    	if (SplinterCellCanvas.isWallTile(SplinterCellCanvas.world.tileAt(this.x >> 11, this.y >> 11)))
			    	{
				    	// Snaps x to an 8-px boundary. A flipped bolt adds 1792 first, so
				    	// 5*2048+512 becomes 6*2048. An unflipped bolt rounds down to the tile's
				    	// left edge.
				    	if (this.flip)
				    		this.x += 1792;
				    	this.x &= ~0x7ff;
						this.state = 27;
						this.length -= 8*(4-c);
						if (this.length < 8)
							this.length = 0;
						return;
			    	}
				}
				break;
				
			// The impact state, set by any hit and handled on the following update.
			case 27:
				SplinterCellCanvas.world.removeObject(this);
				Sprite fxd = new Spark(19, SplinterCellCanvas.world, this.x>>8, this.y>>8, this.flip);
				fxd.flags |= Entity.FLAG_PERSIST;
				break;
		}
	}
	
	final void draw(Graphics g)
	{
		int x = this.x>>8;
		int y = this.y>>8;
		for (Entity ent=this.parent; ent!=null; ent=ent.parent)
		{
			x += ent.x>>8;
			y += ent.y>>8;
		}
		// Clips to the 96x65 screen; the line ends are clamped to 0..95 as well.
		g.setClip(0, 0, 96, 65);
		// A flipped bolt has its head at x and its tail running right by length; otherwise the
		// tail runs left. Each bolt is a black middle line between two white lines, with a single
		// white pixel at each end.
		if (this.flip)
		{
			if (x >= 96)
				return;
			int x2 = x + this.length;
			if (x2 > 95)
				x2 = 95;
			if (x < 0)
				x = 0;
			g.setColor(0x000000);
			g.drawLine(x+1, y+1, x2-1, y+1);
			g.setColor(0xFFFFFF);
			g.drawLine(x+1, y+2, x2-1, y+2);
			g.drawLine(x+1, y, x2-1, y);
			g.fillRect(x, y, 1, 1);
			g.fillRect(x2, y, 1, 1);
		}
		else
		{
			if (x < 0)
				return;
			int x2 = x - this.length;
			if (x > 95)
				x = 95;
			if (x2 < 0)
				x2 = 0;
			g.setColor(0x000000);
			g.drawLine(x2+1, y+1, x-1, y+1);
			g.setColor(0xFFFFFF);
			g.drawLine(x2+1, y+2, x-1, y+2);
			g.drawLine(x2+1, y, x-1, y);
			g.fillRect(x, y, 1, 1);
			g.fillRect(x2, y, 1, 1);
		}
	}
}
