/*
 * Holds one decoded sprite sheet and paints its frames through the Nokia DirectGraphics API.
 * Static allocate creates an array of empty banks for a range of ids, loadBank decodes one from
 * the canvas class's binData at that id's file offset, and get maps an id into the array. Sprite
 * reads frames, animTable and animIndex directly for animation and bounds.
 */
package RennoRen;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

class SpriteBank {
    byte[] frames = null;
    byte[] animTable = null;
    short[] animIndex = null;
    byte[] pixels = null;
    byte[] alphaPixels = null;
    short width, height;

    private final boolean decode(byte[] src, int offs) {
        SpriteBank bank;
        int k, size;
        short s = (short) 0;
        width = (short) ((src[offs + 0 + 0] & 255) + (src[offs + 0 + 1] & 255) * 256);
        height = (short) ((src[offs + 2 + 0] & 255) + (src[offs + 2 + 1] & 255) * 256);
        offs += 4;
        // Pixels and the alpha mask each take one bit per pixel, so a 64 by 16 sheet needs 128
        // bytes for each.
        size = width * height / 8;
        pixels = new byte[size];
        alphaPixels = new byte[size];
        for (k = 0; k < size; k++) pixels[k] = src[offs++];
        for (k = 0; k < size; k++) alphaPixels[k] = src[offs++];
        // Frame records take four bytes from the data plus two computed bytes holding the running
        // sum of earlier widths, which is the frame's column in a sheet of frames laid side by
        // side.
        int i = (short) ((src[offs + 0] & 255) + (src[offs + 1] & 255) * 256);
        offs += 2;
        frames = new byte[i * 6];
        for (k = 0; k < i * 6; k += 6) {
            frames[k] = (byte) (src[offs++] & 255);
            frames[k + 1] = (byte) (src[offs++] & 255);
            frames[k + 2] = src[offs++];
            frames[k + 3] = src[offs++];
            frames[k + 4] = (byte) ((s & 65280) >> 8);
            frames[k + 5] = (byte) (s & 255);
            s = (short) (s + frames[k]);
        }
        i = (short) ((src[offs + 0] & 255) + (src[offs + 1] & 255) * 256);
        offs += 2;
        // Animation count, then total entry count; each animation then gives a length byte and
        // four bytes per entry, and animIndex stores its length and the index of its first entry.
        animIndex = new short[i * 2];
        bank = this;
        s = (short) 0;
        i = (short) ((src[offs + 0] & 255) + (src[offs + 1] & 255) * 256);
        offs += 2;
        bank.animTable = new byte[i * 4];
        for (i = 0; i < bank.animIndex.length / 2; i++) {
            animIndex[i * 2] = (short) (src[offs++] & 255);
            animIndex[i * 2 + 1] = (short) (s);
            for (k = 0; k < animIndex[i * 2]; k++) {
                bank.animTable[s * 4] = (byte) (src[offs] & 255);
                bank.animTable[s * 4 + 1] = (byte) (src[offs + 1] & 255);
                bank.animTable[s * 4 + 2] = (byte) (src[offs + 2] & 255);
                bank.animTable[s * 4 + 3] = (byte) (src[offs + 3] & 255);
                offs += 4;
                // frame duration divided by 6, rounded up
                bank.animTable[s * 4 + 1] = (byte) (((bank.animTable[s * 4 + 1] & 255) + 5) / 6);
                s++;
            }
        }
        System.gc();
        return true;
    }

    final void paint(Graphics g, int no, int x, int y, int flags) {
        // The source offset starts at the frame's column in the sheet.
        int offset = (int) ((frames[no + 4] << 8) & 65280 | frames[no + 5] & 255);
        // Mirrored frames measure the anchor from the right edge, matching getBounds.
        int dx = x - ((flags & 1) == 1 ? (int) (frames[no + 0] - frames[no + 2]) : (int) frames[no + 2]);
        int dy = y - (int) frames[no + 3];
        int w = (int) frames[no + 0],
                h = (int) frames[no + 1];
        // Only the left and top edges are clipped here: a frame wholly off one of them is skipped,
        // and a frame partly off is shortened in w or h, with the source offset moved past the
        // hidden part for the top and for unmirrored frames on the left.
        if (dx < 0) {
            if (dx <= -frames[no + 0])
                return;
            else if ((flags & 1) == 0)
                offset -= dx;
            w += dx;
            dx = 0;
        }
        if (dy < 0) {
            if (dy <= -frames[no + 1])
                return;
            else offset -= dy * width;
            h += dy;
            dy = 0;
        }
        // 8192 is DirectGraphics.FLIP_HORIZONTAL, used for mirrored sprites.
        DirectUtils.getDirectGraphics(g).drawPixels(pixels, alphaPixels,
                offset, width, dx, dy, w, h, (flags & 1) == 1 ? 8192 : 0,
                -1);
    }

    static final void allocate(int first, int last) {
        SpriteBank.firstId = first;
        // Ids first to last inclusive map to slots 0 to count minus 1.
        SpriteBank.count = last - first + 1;
        banks = new SpriteBank[SpriteBank.count];
        for (int i = 0; i < SpriteBank.count; i++)
            banks[i] = new SpriteBank();
        System.gc();
    }

    static final void loadBank(int no) {
        // Takes an absolute id, as fileOffsets does, and decodes into that id's slot.
        SpriteBank.banks[no - firstId].decode(SplinterCellCanvas.binData, SplinterCellCanvas.fileOffsets[no]);
    }

    static final SpriteBank get(int no) {
        no -= SpriteBank.firstId;
        // Ids outside the allocated range give null.
        if (no < 0 || no >= count) return null;
        if (SpriteBank.banks[no] == null)
            loadBank(no);
        return SpriteBank.banks[no];
    }

    static SpriteBank[] banks;
    static int count, firstId;

}
