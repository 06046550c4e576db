/*
 * Base class for game objects. Each object has an x/y position in 1/256-pixel units (callers shift
 * right by 8 to get pixels), a type mask, a state byte, flag bits and a parent link. Here update,
 * draw and release do nothing and isActive returns true, until a subclass overrides them.
 */
package RennoRen;

import javax.microedition.lcdui.Graphics;

public class Entity {
	public static final int FLAG_FLIPX = 1;
	/**
	 * TileMap updates and draws an object with this bit even when its isActive returns false.
	 */
	public static final int FLAG_PERSIST = 0x20;
	
	public static final int ENTITYTYPE_NONE = 0;
	public static final int ENTITYTYPE_CHARACTER = 1;
	public static final int ENTITYTYPE_SPRITE = 0x2000000;

	// States
	public static final byte 
	STATE_IDLE = 0,
	STATE_RUN = 2,
	STATE_SNEAK = 3,
	STATE_PUNCH = 4,
	
	STATE_JUMP = 6,
	STATE_FALL = 7,
	STATE_JUMPWALL = 8,
	
	STATE_STAIRS = 10,
	STATE_RECOIL = 11,
	STATE_CRAWL = 12,
	STATE_FALLCRAWL = 13,
	
	STATE_HIT = 15,
	STATE_DIE = 16,
	STATE_PUNCHADVANCE = 17,
	STATE_COUNTERPUNCH = 18,
	
	STATE_RANGEDRELOAD = 20,
	STATE_MELEERELOAD = 21,
	
	STATE_SURPRISECURRENT = 24,
	STATE_CLIMBWALL = 25,
	STATE_OTHER = 26,
	STATE_FIRE = 30;

    int x = 0;
    int y = 0;
    int type = ENTITYTYPE_NONE;
    byte state;

    int flags;
    /**
     * Draw code adds the x>>8 and y>>8 of each ancestor in this chain, so x and y are relative to
     * the parent.
     */
    Entity parent = null;

    Entity() {
    }

    void update() {
    }

    void draw(Graphics graphics) {
    }

	boolean isActive()
	{
		return true;
	}
    
    void release() {
    }
    
    /**
     * Copies bytesToCopy bytes from data, starting at index, into dst from slot 0. Both arrays
     * must be long enough, or the loop throws ArrayIndexOutOfBoundsException.
     */
    static final void copyBytes(byte[] dst, byte[] data, int bytesToCopy, int index) {
        for(int i = 0; i < bytesToCopy; i += 1) {
            dst[i] = (byte)(data[i + index] & 255);
        }              
    }
}
