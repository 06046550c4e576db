package RennoRen;

class Zone extends Entity
{	
	Sprite owner;
	int right;
	int bottom;
	int targetX;
	int targetY;
	boolean triggered = false;
	
    /**
     * dw and dh are used as right and bottom edges, not sizes. All four are pixels converted to
     * fixed point.
     */
    Zone(Entity ent, Sprite downer, int dx, int dy, int dw, int dh, int dtx, int dty)
    {
    	this.parent = ent;
    	this.owner = downer;
    	this.x = dx<<8;
    	this.y = dy<<8;
    	this.right = dw<<8;
    	this.bottom = dh<<8;
    	this.targetX = dtx;
    	this.targetY = dty;
    	this.state = STATE_OTHER;
		((TileMap)this.parent).addObject(this, false);
    }

	final void update()
	{
		int[] bounds = new int[4];
		int[] ob = this.owner.getBounds();
		bounds[0] = ob[0] > this.x ? ob[0] : this.x;
		bounds[1] = ob[1] > this.y ? ob[1] : this.y;
		bounds[2] = ob[2] < this.right ? ob[2] : this.right;
		bounds[3] = ob[3] < this.bottom ? ob[3] : this.bottom;
		// Touching edges count as overlap.
		if (bounds[0] <= bounds[2] && bounds[1] <= bounds[3])
		{
			// Triggers once per entry; leaving re-arms it.
			if (this.triggered)
				return;
			// Records the spawn point, the owner's flags, the stats, and each sprite's int 2 with
			// its pixel y. spawnList holds six pairs, so sprites past the sixth are not kept.
			this.triggered = true;
			((TileMap)this.parent).sCheckpointX = this.targetX<<8;
			((TileMap)this.parent).sCheckpointY = this.targetY<<8;
			((TileMap)this.parent).sFlags = owner.flags;
			// Backup the stats
			for (int c=0; c<6; ++c)
				SplinterCellCanvas.lastDebriefing[c] = SplinterCellCanvas.debriefStats[c];
			int index = 0;
			int count = 0;
			for (int c=0; c<64 && index<6; ++c)
			{
				if (SplinterCellCanvas.world.objects[c] == null ||
					SplinterCellCanvas.world.objects[c].type != ENTITYTYPE_SPRITE)
					continue;
				Sprite ent = (Sprite)SplinterCellCanvas.world.objects[c];
				// Store in backup
				SplinterCellCanvas.world.spawnList[index*2+0] = (short)ent.readInt(2);
				SplinterCellCanvas.world.spawnList[index*2+1] = (short)(ent.y>>8);
				++index;
			}
		}
		else
			this.triggered = false;
	}
}
