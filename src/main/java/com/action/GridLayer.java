package com.action;

import javax.microedition.lcdui.Graphics;

/**
 * The per-frame draw queue, sorted by depth. Each cell holds a type (an actor layer id, or 4 for
 * a map tile number) and a value (the actor slot or tile number). Cells are laid out in rows of
 * `cols`; the queue starts with `rows` rows and grows when full. It empties after drawFront.
 */
public abstract class GridLayer {

    private int cols;
    private byte[] types;
    private short[] values;
    private int[] depths;
    private int count;
    private int screenW;
    private int screenH;

    public GridLayer(int rows, int cols, int screenW, int screenH) {
        this.cols = cols;
        types = new byte[rows * cols];
        values = new short[rows * cols];
        depths = new int[rows * cols];
        this.screenW = screenW;
        this.screenH = screenH;
    }

    /** Queues a cell behind every cell of greater depth (later cells of equal depth go on top). */
    public void add(int type, int value, int depth) {
        // When full, the three arrays double together so that types, values and depths stay
        // aligned by index.
        if (count == types.length) {
            byte[] t = new byte[count * 2];
            short[] v = new short[count * 2];
            int[] d = new int[count * 2];
            System.arraycopy(types, 0, t, 0, count);
            System.arraycopy(values, 0, v, 0, count);
            System.arraycopy(depths, 0, d, 0, count);
            types = t;
            values = v;
            depths = d;
        }
        int i = count++;
        // This is an insertion from the end. Only cells of strictly greater depth move up, so
        // cells of equal depth keep the order they were added in.
        for (; i > 0 && depths[i - 1] > depth; i--) {
            types[i] = types[i - 1];
            values[i] = values[i - 1];
            depths[i] = depths[i - 1];
        }
        types[i] = (byte) type;
        values[i] = (short) value;
        depths[i] = depth;
    }

    public byte getCellType(int x, int y) {
        return types[y * cols + x];
    }

    public short getCellValue(int x, int y) {
        return values[y * cols + x];
    }

    public void reset() {
        count = 0;
    }

    /** Calls paintGlow for every queued cell in depth order. */
    public void drawBack(Graphics g) {
        for (int i = 0; i < count; i++) {
            // The clip is reset before each cell so every painter starts with the full screen,
            // whatever the previous one set.
            g.setClip(0, 0, screenW, screenH);
            // Cell coordinates come from the queue index. With 3 cols, index 7 gives x 1, y 2.
            paintGlow(g, i % cols, i / cols);
        }
    }

    /** Paints every queued actor (and calls paintMarker) in depth order, then empties the queue. */
    public void drawFront(Graphics g) {
        for (int i = 0; i < count; i++) {
            g.setClip(0, 0, screenW, screenH);
            // Type 4 is a map tile and has no actor layer, so only paintMarker runs for it.
            if (types[i] != 4 && SpriteBank.layers[types[i]] != null)
                SpriteBank.layers[types[i]].paintActor(g, values[i]);
            paintMarker(g, i % cols, i / cols);
        }
        // Only drawFront empties the queue. drawBack must therefore run first in each frame, and
        // paint keeps that order.
        count = 0;
    }

    public void paint(Graphics g) {
        drawBack(g);
        drawFront(g);
    }

    public abstract void paintGlow(Graphics g, int x, int y);

    public abstract void paintMarker(Graphics g, int x, int y);
}
