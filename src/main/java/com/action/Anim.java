package com.action;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.base.ResourceReader;

/**
 * One animation file (little-endian): int pngLength, the PNG sheet, short frameCount, per frame
 * 6 shorts (sx sy w h ox oy) and 11 bytes (dx dy, box A x y w h, box B x y w h, hit), byte
 * actionCount, per action byte next (-1 loops) and byte length, then length x (short frame,
 * byte ticks).
 */
final class Anim {

    Image img;
    short[][] f;
    byte[] next;
    short[][] seq;
    byte[][] ticks;

    Anim(String path) throws Exception {
        ResourceReader in = new ResourceReader(path);
        byte[] png = new byte[in.readInt()];
        new DataInputStream(in.getStream()).readFully(png);
        // If the platform cannot decode the PNG, img stays null. The frame data is still read, and
        // draw then paints nothing.
        try {
            img = Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            img = null;
        }
        f = new short[in.readShort()][17];
        for (int k = 0; k < f.length; k++) {
            for (int j = 0; j < 17; j++) {
                // The first 6 values are shorts. The other 11 are read unsigned and stored signed,
                // so a byte of 200 is kept as -56. This is what lets offsets and box positions be
                // negative.
                f[k][j] = j < 6 ? in.readShort() : (byte) in.readUnsignedByte();
            }
        }
        int n = in.readUnsignedByte();
        next = new byte[n];
        seq = new short[n][];
        ticks = new byte[n][];
        for (int a = 0; a < n; a++) {
            // next is stored signed, so a stored 255 reads as -1, the looping marker.
            next[a] = (byte) in.readUnsignedByte();
            seq[a] = new short[in.readUnsignedByte()];
            ticks[a] = new byte[seq[a].length];
            for (int k = 0; k < seq[a].length; k++) {
                seq[a][k] = in.readShort();
                ticks[a][k] = (byte) in.readUnsignedByte();
            }
        }
        in.close();
    }

    /** Draws frame k with its anchor at screen (x, y); mirrored frames flip about the anchor. */
    void draw(Graphics g, int k, int x, int y, boolean flip) {
        short[] v = f[k];
        if (img != null) {
            // Transform 2 mirrors horizontally, and the left edge moves to x - ox - w. For
            // example, x 100, ox 3 and w 10 draw from 87 instead of 103.
            g.drawRegion(img, v[0], v[1], v[2], v[3], flip ? 2 : 0, flip ? x - v[4] - v[2] : x + v[4], y + v[5], 0);
        }
    }
}
