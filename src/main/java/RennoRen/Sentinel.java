/*
 * A switch the agent operates: int 0 holds an event id and byte 15 a lockout counter. While the
 * counter is zero and the agent is between 7 px left and 24 px right and within 8 px vertically, a
 * flash sprite shows. A key press in mask 0x1540 then sends the id to world.onEvent, plays agent
 * animation 26 and sets the counter to 25. The counter drops only on updates where the first
 * sprite whose int 2 matches the id has int 3 of 0, 2, 3 or 5. TileMap.onEvent moves that sprite
 * to 1 or 4.
 */
package RennoRen;

class Sentinel extends Sprite {
	Sprite flash = null;
	
    Sentinel(int i, Entity ent, int dx, int dy, int dval) {
    	super(i, ent, dx, dy, STATE_OTHER);
    	writeInt(0, dval);
    	writeByte(15, (byte)0);
    }

    final void update() {
    	if (this.readByte(15) != 0)
    	{
    		boolean found = false;
			for (int c=0; c<64; ++c)
			{
				if (SplinterCellCanvas.world.objects[c] != null &&
					SplinterCellCanvas.world.objects[c].type == ENTITYTYPE_SPRITE &&
					((Patroller)SplinterCellCanvas.world.objects[c]).readInt(2) == this.readInt(0))
				{
					switch (((Patroller)SplinterCellCanvas.world.objects[c]).readInt(3)) {
						case 0:
						case 2:
						case 3:
						case 5:
							this.writeByte(15, (byte)((int)this.readByte(15) - 1));
							break;
					}
					break;
				}
			}
    	}
    	else if (this.x-1792 <= SplinterCellCanvas.agent.x && this.x+6144 >= SplinterCellCanvas.agent.x &&
    		this.y-2048 <= SplinterCellCanvas.agent.y && this.y+2048 >= SplinterCellCanvas.agent.y)
    	{
			if (flash == null)
				flash = new Sprite(21, null, 11, 64, (byte)25, true);
    		if ((SplinterCellCanvas._KEY_PRESSED & 0x1540) != 0)
    		{
    			if (flash != null)
    			{
    				SplinterCellCanvas.world.removeObject(flash);
    				flash = null;
    			}
    			SplinterCellCanvas.playSound(2);
				SplinterCellCanvas.agent.setAnim(26);
				SplinterCellCanvas.agent.state = 11;
				SplinterCellCanvas.world.onEvent(this.readInt(0));
    			this.writeByte(15, (byte)25);
    		}
		    return;
    	}
    	
		if (flash != null)
		{
			SplinterCellCanvas.world.removeObject(flash);
			flash = null;
		}
    }
}
