/*
 * A one-shot effect. At the last animation frame it sets int 0, then removes itself on the
 * following update.
 */
package RennoRen;

class Spark extends Sprite
{    	
    Spark(int i, Entity ent, int dx, int dy, boolean dflip)
    {
    	super(i, ent, dx, dy, (byte)25, true);
    	this.writeInt(0, 0);
    	if (dflip)
    		this.flags |= Entity.FLAG_FLIPX;
    	this.setAnim(0);
    }

	final void update()
	{
		if (this.readInt(0) != 0)
			SplinterCellCanvas.world.removeObject(this);
		else if (this.isLastFrame())
			this.writeInt(0, 1);
	}
}
