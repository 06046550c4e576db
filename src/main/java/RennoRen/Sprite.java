/*
 * Base for animated objects in the world: coordinates are kept in 1/256-pixel units relative to
 * the parent chain, frames and animations come from a SpriteBank, and 16 stateBytes give
 * subclasses untyped storage. draw both paints the current frame and advances the animation clock,
 * so isLastFrame, getFrameEvent and getBounds report on whatever frame the last draw left. Each
 * animTable entry holds four bytes: picture number, duration in ticks, event tick and event value,
 * and animIndex holds a length and a first entry per animation.
 */
package RennoRen;

import javax.microedition.lcdui.Graphics;

class Sprite extends Entity {

    SpriteBank bank;
    /**
     * The byte, short and int accessors overlay this array: short n uses bytes 2n and 2n+1, int n
     * bytes 4n to 4n+3, so a subclass must keep its slots apart.
     */
    byte[] stateBytes = new byte[16];
    int speedX = 0;
    int speedY = 0;
    int animSet = 0;
    int frameIndex = 0, frameTick = 0;

    Sprite(int typeID, Entity parent, int x, int y, byte state) {
        bank = SpriteBank.get(typeID);
        this.state = state;
        setAnim(0);
        this.parent = parent;
        this.x = x << 8;
        this.y = y << 8;
        SplinterCellCanvas.world.addObject(this, false);
    }

    Sprite(int typeID, Entity parent, int x, int y, byte state, boolean behind) {
        bank = SpriteBank.get(typeID);
        this.state = state;
        setAnim(0);
        this.parent = parent;
        this.x = x << 8;
        this.y = y << 8;
        SplinterCellCanvas.world.addObject(this, behind);
    }

    void draw(Graphics g) {
        // Flag 4 hides the sprite, yet its animation still advances below.
        if ((flags & 4) == 0) {
            int px = x >> 8;
            int py = y >> 8;

            // Adds each ancestor's offset to reach screen pixels.
            for (Entity en = parent; en != null; en = en.parent) {
                px += en.x >> 8;
                py += en.y >> 8;
            }

            // Picture number times 6 gives the record offset in bank.frames.
            int frame = (int) (bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4] & 255) * 6 & 4095;
            bank.paint(g, frame, px, py, flags);

        }
        // While paused only sprites with flag 0x10 animate; flag 8 freezes the animation, and a
        // duration of 0 holds the frame.
        if (SplinterCellCanvas.paused && (flags & 0x10) == 0) return;
        if ((flags & 8) != 0) return;
        if (bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4 + 1] == 0) return;
        // With duration 2 the frame advances on every second draw; past the last frame the
        // animation loops back to frame 0.
        frameTick++;
        if (((short) bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4 + 1] & 255) > frameTick) return;
        frameTick = 0;
        frameIndex++;
        if (bank.animIndex[animSet * 2] > frameIndex) return;
        frameIndex = 0;
    }

    final void setAnim(int animation) {
        // Setting the current animation again is ignored, so handlers can call this every update
        // without restarting it.
        if (animation > bank.animIndex.length / 2) return;
        if (animation == animSet) return;
        animSet = animation;
        frameIndex = frameTick = 0;
        return;
    }

    final boolean isLastFrame() {
        // True on the last tick of the final frame, e.g. with duration 3 when frameTick is 2; a
        // final frame with duration 0 counts as last at once.
        if (frameIndex != (int) bank.animIndex[animSet * 2] - 1) return false;
        if (bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4 + 1] == 0) return true;
        if (frameTick != (((short) (bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4 + 1] - 1) & 255)))
            return false;
        return true;
    }

    final boolean isAnim(int animation) {
        if (animSet == animation) return true;
        else return false;
    }

    final short getFrameEvent() {
        // Returns 255 when the frame has no event (-1) or its event tick is not the current one;
        // otherwise the event byte, masked to 0 to 255.
        if (bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4 + 2] == -1)
            return 255;
        if (bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4 + 2] != frameTick)
            return 255;
        return (short) (bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4 + 3] & 255);
    }

    final int[] getBounds() {
        int[] bounds = new int[4];
        // A frame record is width, height, anchor x, anchor y, then a two-byte pixel offset.
        int frame = ((int) (short) bank.animTable[(bank.animIndex[animSet * 2 + 1] + frameIndex) * 4] & 255) * 6 & 4095;
        // Flag 1 mirrors horizontally and flag 2 vertically by measuring the anchor from the other
        // edge. Width 16 with anchor 4 at x 100 pixels spans 96 to 112 unmirrored and 88 to 104
        // mirrored; the result is left, top, right, bottom in 1/256-pixel units.
        if ((flags & 1) != 0) {
            bounds[0] = x + (((int) bank.frames[frame + 2]) << 8) - (((int) bank.frames[frame]) << 8);
            bounds[2] = x + (((int) bank.frames[frame + 2]) << 8);
        } else {
            bounds[0] = x - (((int) bank.frames[frame + 2]) << 8);
            bounds[2] = (x - (((int) bank.frames[frame + 2]) << 8)) + (((int) bank.frames[frame]) << 8);
        }
        if ((flags & 2) != 0) {
            bounds[1] = y + (((int) bank.frames[frame + 3]) << 8) - (((int) bank.frames[frame + 1]) << 8);
            bounds[3] = y + (((int) bank.frames[frame + 3]) << 8);
        } else {
            bounds[1] = y - (((int) bank.frames[frame + 3]) << 8);
            bounds[3] = (y - (((int) bank.frames[frame + 3]) << 8)) + (((int) bank.frames[frame + 1]) << 8);
        }
        return bounds;
    }


    final int readInt(int index) {
        // Little-endian; each mask stops the sign of a byte spreading into higher bits.
        return (stateBytes[index * 4] & 255)
                | ((stateBytes[index * 4 + 1] << 8) & 65280)
                | ((stateBytes[index * 4 + 2] << 16) & 16711680)
                | ((stateBytes[index * 4 + 3] << 24) & ~16777215);
    }

    final short readShort(int index) {
        return (short) ((stateBytes[index * 2] & 255) | ((stateBytes[index * 2 + 1] << 8) & 65280));
    }

    final byte readByte(int index) {
        return stateBytes[index];
    }

    final void writeInt(int index, int val) {
        stateBytes[index * 4] = (byte) (val & 255);
        stateBytes[index * 4 + 1] = (byte) ((val >> 8) & 255);
        stateBytes[index * 4 + 2] = (byte) ((val >> 16) & 255);
        stateBytes[index * 4 + 3] = (byte) ((val >> 24) & 255);
        return;
    }

    final void writeShort(int index, short val) {
        stateBytes[index * 2] = (byte) (val & 255);
        stateBytes[index * 2 + 1] = (byte) ((val >> 8) & 255);
        return;
    }

    final void writeByte(int index, byte val) {
        stateBytes[index] = val;
        return;
    }

    final boolean isActive() {
        int x, y;
        x = this.x >> 8;
        y = this.y >> 8;
        for (Entity en = parent; en != null; en = en.parent) {
            x += (en.x >> 8);
            y += (en.y >> 8);
        }
        // A coarse test of the absolute origin comes first; then the bounding box, moved to
        // absolute pixels, must touch the area from 0 to 96 across and 0 to 65 down.
        if (x > 160) return false;
        if (x < -64) return false;
        if (y > 129) return false;
        if (y < -64) return false;
        int[] bounds = getBounds();
        bounds[0] = (bounds[0] >> 8) - (this.x >> 8) + x - 96;
        bounds[1] = (bounds[1] >> 8) - (this.y >> 8) + y - 65;
        bounds[2] = (bounds[2] >> 8) - (this.x >> 8) + x;
        bounds[3] = (bounds[3] >> 8) - (this.y >> 8) + y;
        if (bounds[0] > 0 || bounds[1] > 0) return false;
        if (bounds[2] < 0 || bounds[3] < 0) return false;
        return true;
    }

    Sprite() {
        // Makes a sprite with no bank that is not added to the world; draw, setAnim and the frame
        // queries dereference bank, so one must be assigned before they run.
        stateBytes = new byte[16];
        bank = null;
        speedX = 0;
        speedY = 0;
        animSet = frameIndex = frameTick = 0;
    }

}
