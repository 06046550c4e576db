package RennoRen;

import javax.microedition.lcdui.Graphics;

/**
 * Marks itself a character so lasers test it. A negative health makes lasers ignore it.
 */
class Walker extends Sprite {    

    int health;

    Walker(int id, Entity ent, int dx, int dy, byte db)
    {
        super(id, ent, dx, dy, db);
        this.type = Entity.ENTITYTYPE_CHARACTER;
    }
    
    final void draw(Graphics g)
    {
    	super.draw(g);
    }

	/**
	 * The default ignores hits.
	 */
	void takeDamage(int amount)
	{
	}
	
	/*
     * Returns true if the path in front of the character is clear.
     * @param py= the Y-value to check.  It is the caller's responsibility to know what
     * value to check depending on the current y-position and pose.
     */
	boolean isClear(int py)
	{
		if (SplinterCellCanvas.agent.state == 13)
			return false;
		// Get the agent's bounds
		int[] agentbounds = SplinterCellCanvas.agent.getBounds();
		if (agentbounds[1] <= py && agentbounds[3] >= py)
		{
			int dx = 0;
			if ((this.flags&Entity.FLAG_FLIPX) != 0)
				dx = this.x - agentbounds[0];
			else
				dx = agentbounds[2] - this.x;
			// A negative gap means the agent is behind the walker. Turret also rejects gaps under
			// 4 px.
			if (dx < 0)
				return false;
			// Gap in 8 px tiles rounded up, e.g. 4096 (16 px) gives 2. The scan starts at the
			// walker's own column on row py>>11.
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
