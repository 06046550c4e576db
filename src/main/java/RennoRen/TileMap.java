/*
 * The game world. It holds the 64-slot object table, the tile map with its 8-px collision types, a
 * 1-bit tileset bitmap kept in static fields, the scroll offset in its own x and y, and checkpoint
 * data. loadMap must run before draw or tileAt, since both index tileData. update and draw visit,
 * in slot order, each object that is active or has FLAG_PERSIST. draw also eases the scroll toward
 * scrollTargetX/Y and paints tiles before objects.
 */
package RennoRen;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

class TileMap extends Entity {
	Entity[] objects;
	int tileWidth;
	int tileHeight;
	int tileCount;
	byte[] tileTypes;
    int mapCols;
    int mapRows;
    int dirty;
    byte[] tileData;
    static byte[] pixels = null;
    static short imageWidth = 0;
    static short imageHeight = 0;
    
    int scrollTargetX;
    int scrollTargetY;
    int sFlags = 0;
    int sCheckpointX = -1;
    int sCheckpointY = -1;
    short[] spawnList;

    TileMap() {
		objects = new Entity[64];
		spawnList = new short[12]; // Two values per patroller
		for (int i=0; i<12; ++i)
			spawnList[i] = -1;
        tileWidth = 0;
        tileHeight = 0;
        this.dirty = 0;
        this.tileCount = 0;
        // Clearing pixels here makes the check below always pass, so file 0 is read again on every
        // construction.
        this.pixels = null;
        this.tileTypes = null;
		this.mapCols = 0;
		this.mapRows = 0;
		// Load the tileset
        if (pixels == null)
        {
            // File 0 starts with a width byte and a height byte (0-255 each), followed by
            // width*height/8 bitmap bytes, one bit per pixel.
            byte[] data = SplinterCellCanvas.readFile(0);
            this.imageWidth = (short)(data[0]&0xFF);
            this.imageHeight = (short)(data[1]&0xFF);
            this.pixels = new byte[this.imageWidth*this.imageHeight/8];
            copyBytes(this.pixels, data, this.imageWidth*this.imageHeight/8, 2);
            data = null;
			System.gc();
        }        
    }
    
    final boolean loadMap(byte[] data)
    {
        // Skips a header of data[5]+6 bytes. It then reads tile size and map size, one unsigned
        // byte each, and two bytes per cell masked to 0-127: the tile's column and row in the
        // tileset.
        int ofs = 0;
        DeviceControl.stopVibra();
		ofs += data[5]+6;
        this.tileWidth = data[ofs++]&0xFF;
        this.tileHeight = data[ofs++]&0xFF;
        this.mapCols = data[ofs++]&0xFF;
        this.mapRows = data[ofs++]&0xFF;
        this.tileCount = this.mapCols*this.mapRows;
        this.tileData = new byte[this.tileCount*2];
        for (int c=0; c<this.tileCount*2; ++c)
        	this.tileData[c] = (byte)(data[ofs++]&0x7F);
        // Collision types, (imageWidth/8)*(imageHeight/8) bytes, are read only when data[4] is 15,
        // and tileAt needs them. Both paths return true.
        if (data[4] == 15)
        {
        	int size = (this.imageWidth/8)*(this.imageHeight/8);
        	this.tileTypes = new byte[size];
        	for (short c=0; c<size; ++c)
        		this.tileTypes[c] = data[ofs+c];
        	return true;
        }
		return true;
    }
    
    // Add new object; return false if full
    final boolean addObject(Entity ent, boolean player)
    {
    	int c;
    	// With player set to true the object takes the highest free slot, otherwise the lowest.
    	// When all 64 slots are taken, the object is not stored.
    	if (player)
    	{
	    	for (c=64-1; c>=0; --c)
	    	{
	    		if (this.objects[c] == null)
	    		{
	    			this.objects[c] = ent;
	    			return true;
	    		}
	    	}
    	}
    	else
    	{
	    	for (c=0; c<64; ++c)
	    	{
	    		if (this.objects[c] == null)
	    		{
	    			this.objects[c] = ent;
	    			return true;
	    		}
	    	}
    	}
    	return false;
    }    

    /**
     * Clears every slot holding ent, so duplicate entries go too. Objects call this on themselves
     * from update, and the update loop then finds null in that slot.
     */
    final void removeObject(Entity ent)
    {
		for (int c=0; c<64; ++c)
		{
			if (this.objects[c] == ent)
				this.objects[c] = null;
		}
		System.gc();
    }
    
    /**
     * An object added during this loop into a later slot is updated in the same tick.
     */
    final void update()
    {
		for (int c=0; c<64; ++c)
		{
			if (this.objects[c] != null && (this.objects[c].isActive() || (this.objects[c].flags&Entity.FLAG_PERSIST) != 0))
				objects[c].update();
		}
    }

    final void draw(Graphics g)
    {
    	// Move toward the target
    	int targetX = this.scrollTargetX;
    	int targetY = this.scrollTargetY;
    	// Offsets are zero or negative. 0 shows the left or top edge, and
    	// -((mapCols*tileWidth-96)<<8) shows the right edge of a view 96 px wide.
    	if (targetX > 0)
	    	targetX = 0;
		if (targetX < -((this.mapCols*this.tileWidth - 96)<<8))
			targetX = -((this.mapCols*this.tileWidth - 96)<<8);
	    	if (targetY > 0)
	    		targetY = 0;
			if (targetY < -((this.mapRows*this.tileHeight - 65)<<8))
				targetY = -((this.mapRows*this.tileHeight - 65)<<8);
		// Halves the distance on each frame: moving from x=0 toward -2560, the offset goes -1280,
		// -1920, -2240. The result is then clamped again.
		this.x = (this.x + targetX) / 2;
		this.y = (this.y + targetY) / 2;
    	if (this.x > 0)
    		this.x = 0;
	    	if (this.x < -((this.mapCols*this.tileWidth - 96)<<8))
	    		this.x = -((this.mapCols*this.tileWidth - 96)<<8);
	    	if (this.y > 0)
	    		this.y = 0;
				if (this.y < -((this.mapRows*this.tileHeight - 65)<<8))
					this.y = -((this.mapRows*this.tileHeight - 65)<<8);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		// Draw the map
        int mapLeft = -(this.x>>8);
        int mapTop = -(this.y>>8);
        // Drawing starts at the partly hidden tile. With mapTop=21 and 16-px tiles, it begins at
        // row 1 at y=-5.
        int mapBottom = -(mapTop % this.tileHeight);
        int tileRow = mapTop / this.tileHeight;
		for (; tileRow < this.mapRows && mapBottom <= 65; ++tileRow, mapBottom += this.tileHeight)
		{
			int mapRight = -(mapLeft % this.tileWidth);
			int tileCol = mapLeft / this.tileWidth;
		    for (; tileCol < this.mapCols && mapRight <= 96; ++tileCol, mapRight += this.tileWidth)
		    {
				// Offset of the tile's first pixel in the bitmap. Tileset tiles are stored one
				// after another, tileWidth*tileHeight pixels each, indexed by column plus row
				// times tiles per tileset row.
				int syo = (this.tileData[(tileCol+tileRow*this.mapCols)*2] + this.tileData[(tileCol+tileRow*this.mapCols)*2+1]*(this.imageWidth/this.tileWidth))*(this.tileWidth*this.tileHeight);
				int x = mapRight;
				int y = mapBottom;
				int xtrans = 0;
				int w = this.tileWidth;
				int h = this.tileHeight;
				// A tile cut by the left or top edge starts further into its pixels and shrinks,
				// while scanlength stays tileWidth.
				if (x < 0)
				{
					syo -= x;
					w += x; x = 0;
				}
				if (y < 0)
				{
					syo -= y * (this.tileWidth);
					h += y; y = 0;
				}
			    dg.drawPixels(this.pixels, null, syo, this.tileWidth, x, y, w, h, xtrans, 0xFFFFFFFF);
		    }
		}
		
		// Objects are drawn after the tiles, in slot order, so they appear over the map.
		for (int c=0; c<64; ++c)
		{
			if (this.objects[c] != null && (this.objects[c].isActive() || (this.objects[c].flags&Entity.FLAG_PERSIST) != 0))
				objects[c].draw(g);
		}
    }
    
    // Get the tile-ID at a given tile coordinate
    final int tileAt(int tx, int ty)
    {
		// tx and ty are in 8-px units, two per map cell on each axis. A position outside the map
		// returns -1.
		if (tx < 0 || tx >= mapCols*2)
			return -1;
		if (ty < 0 || ty >= mapRows*2)
			return -1;
		int t = tileData[((tx/2)+(ty/2)*mapCols)*2];
		int ta = tileData[(tx/2+(ty/2*mapCols))*2+1];
		// Each tileset tile has 2x2 type entries, with a row stride fixed at 240/8 = 30 entries.
		// Example: tx=5, ty=3 reads cell (2,1) and entry t*2+1+(ta*2+1)*30.
		return (tileTypes[t*2+(tx&1)+((ta*2+(ty&1))*240/8)]);
    }
    
    final int tileAtPixel(int px, int py)
    {
    	return this.tileAt(px>>3, py>>3);
    }
    
    public final void release() {
        for (int c=0; c<64; ++c)
        {
			if (this.objects[c] != null)
			{
				this.objects[c].release();
				this.objects[c] = null;
			}            
        }
        System.gc();
    }
	
	final void onEvent(int data)
	{
		// Event ids 300-399 wake the first sprite whose int 2 matches. Id 400 starts the alarm,
		// and 500 plays sound 9 and sets gameState 16. Any other id, 200 included, does nothing.
		if (data == 200 && data <= 299)
		{
		}
		else if (data >= 300 && data <= 399)
		{
			for (int c=0; c<64; ++c)
			{
				if (SplinterCellCanvas.world.objects[c] != null &&
					SplinterCellCanvas.world.objects[c].type == ENTITYTYPE_SPRITE)
				{
					Sprite ent = (Sprite)SplinterCellCanvas.world.objects[c];
					if (ent.readInt(2) == data)
					{
						// Only the first matching sprite changes. Its int 3 of 0 or 5 becomes 1, 2
						// or 3 becomes 4, and other values stay.
						ent.flags |= Entity.FLAG_PERSIST; // Force updates
						switch (ent.readInt(3)) {
							case 0:
							case 5:
								ent.writeInt(3, 1);
								break;
							case 2:
							case 3:
								ent.writeInt(3, 4);
								break;
						}
						break;
					}
				}
			}
		}
		else if (data == 400)
		{
			SplinterCellCanvas.agent.alarmTimer = 155;
			++SplinterCellCanvas.debriefStats[3];
		}
		else if (data == 500)
		{
			SplinterCellCanvas.playSound(9);
			SplinterCellCanvas.gameState = 16;
			SplinterCellCanvas.animationTime = 0;
		}
	}
}
