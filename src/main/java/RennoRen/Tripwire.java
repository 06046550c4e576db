/*
 * A trap that stays dormant in state 13 until the agent comes within 32 px on both axes. It then
 * plays its arming animation in state 24 and sits idle, testing whether the agent's box covers its
 * point. Contact deals 1000 damage, and a killed agent gets speedX of 3 px and speedY of -16 px,
 * moving away from the wire. The tripwire then switches to bank 15, plays that animation in state
 * 11 and removes itself at the last frame.
 */
package RennoRen;

class Tripwire extends Sprite {

	Tripwire(Entity ent, int dx, int dy)
	{
		super(17, ent, dx, dy, (byte)13);
    	// Snaps to the left edge of the 8-px tile, then moves 3 px in.
    	this.x &= ~0x7ff;
    	this.x += 768;
	}

	final void update()
	{
		switch (this.state)
		{
			case Entity.STATE_IDLE:
				if (this.isLastFrame())
					this.frameIndex = 2;
				int[] agentbounds = SplinterCellCanvas.agent.getBounds();
				if (SplinterCellCanvas.agent.state == 0)
				{
					agentbounds[0] -= 768;
					agentbounds[2] += 512;
				}
				if (agentbounds[0] <= this.x && agentbounds[2] > this.x &&
					agentbounds[1] <= this.y && agentbounds[3] > this.y)
				{
					int spark_tx = this.x >> 8;
					int spark_ty = this.y >> 8;
					SplinterCellCanvas.agent.takeDamage(1000);
					if (SplinterCellCanvas.agent.health <= 0)
					{
						SplinterCellCanvas.agent.setAnim(27);
						if (SplinterCellCanvas.agent.x < this.x)
						{
							SplinterCellCanvas.agent.speedX = (-3)<<8;
							SplinterCellCanvas.agent.flags &= ~FLAG_FLIPX;
						}
						else
						{
							SplinterCellCanvas.agent.speedX = (3)<<8;
							SplinterCellCanvas.agent.flags |= FLAG_FLIPX;
						}
						SplinterCellCanvas.agent.speedY = -4096;
					}
					this.bank = SpriteBank.get(15);
					this.setAnim(0);
					this.state = 11;
				}
				break;
			case 11:
		        if (this.isLastFrame())
		            SplinterCellCanvas.world.removeObject(this);
		        break;
			// Dormant until the agent is within 32 px on both axes. Then falls through so state
			// 24's last-frame check runs in the same tick.
			case 13:
				if (SplinterCellCanvas.agent.x < this.x+8192 && SplinterCellCanvas.agent.x > this.x-8192 &&
					SplinterCellCanvas.agent.y < this.y+8192 && SplinterCellCanvas.agent.y > this.y-8192)
				{
					this.setAnim(1);
					this.state = 24;
				}
				else
					break;
			case 24:
				if (this.isLastFrame())
				{
					this.setAnim(2);
			        this.state = Entity.STATE_IDLE;
				}
		}
	}
}
