package com.action;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.game.base.ResourceReader;

/**
 * The current map and the view over it; one map at a time, so the state is static. A map is read
 * from /map/<id>.txt (see load). Collision values: 0 free, 1 water, 3 wall (also outside the
 * map), 18/19 hero drawn on top. The ground is drawn as one flat palette colour per tile.
 */
public class TileMap {

    static int screenW;
    static int screenH;
    /**
     * 16 until a TileMap is constructed. The constructor writes the static screen size and tile
     * size for every user.
     */
    protected static int tileSize = 16;
    static int viewX;
    static int viewY;
    static int scrollX;
    static int scrollY;
    static int cols;
    static int rows;
    // palette character of every cell, row by row
    static byte[] grid;
    // collision value and colour of each palette character
    static byte[] kinds = new byte[128];
    /**
     * Indexed by the palette character, so only characters 0 to 127 fit.
     */
    static int[] colors = new int[128];
    // area/entry rows {row, col, h, w, facing} by id
    static short[][] areas = new short[128][];
    // exits {row, col, h, w, dest, kind, tag}
    static Vector exits = new Vector();
    // objects {layer, type, col, row, id, mode, action, flip} of the loaded state, and bank lines
    protected static Vector mapObjects = new Vector();
    protected static Vector mapBanks = new Vector();
    /**
     * The same array is returned by getArea and getExit to every caller, so writing into it
     * changes later results.
     */
    static final short[] NONE = { -1, -1, -1, -1, -1 };

    public TileMap(int width, int height, int tile, boolean isometric) {
        screenW = width;
        screenH = height;
        tileSize = tile;
        moveTo(0, 0);
    }

    /**
     * Reads /map/<id>.txt; objects are kept only when their mapState is -1 or state. A missing
     * file leaves an empty map, which reads as wall. Lines (';' starts a comment):
     * size cols rows | tile char collision rgbHex | grid (then rows lines of cols chars) |
     * area id row col h w facing | exit row col h w dest kind tag |
     * obj layer type col row id mode action flip mapState | bank id aniName
     */
    public void load(short id, byte state) {
        // release(false) leaves the previous map's sprite banks loaded in their slots.
        release(false);
        ResourceReader in = new ResourceReader("/map/" + id + ".txt");
        if (in.getStream() == null)
            return;
        try {
            String line;
            while ((line = in.readLine()) != null) {
                // Everything from the first ';' on is dropped, so no value can contain ';'.
                if (line.indexOf(';') >= 0)
                    line = line.substring(0, line.indexOf(';'));
                String[] w = words(line);
                if (w.length == 0)
                    continue;
                if (w[0].equals("size")) {
                    cols = Integer.parseInt(w[1]);
                    rows = Integer.parseInt(w[2]);
                    grid = new byte[cols * rows];
                } else if (w[0].equals("tile")) {
                    // Entries are keyed by the first character of the word. The colour is parsed
                    // as hex, so 1a2b3c gives 0x1a2b3c.
                    kinds[w[1].charAt(0)] = (byte) Integer.parseInt(w[2]);
                    colors[w[1].charAt(0)] = Integer.parseInt(w[3], 16);
                } else if (w[0].equals("grid")) {
                    // The grid rows are read directly after this line, so size must come earlier
                    // in the file. Short rows leave the rest of the row as character 0.
                    for (int r = 0; r < rows; r++) {
                        line = in.readLine();
                        for (int c = 0; c < cols && c < line.length(); c++)
                            grid[r * cols + c] = (byte) line.charAt(c);
                    }
                } else if (w[0].equals("area")) {
                    // The area id indexes a table of 128 entries.
                    areas[Integer.parseInt(w[1])] = shorts(w, 2, 5);
                } else if (w[0].equals("exit")) {
                    exits.addElement(shorts(w, 1, 7));
                } else if (w[0].equals("obj")) {
                    // A mapState of -1 keeps the object in every state.
                    if (Integer.parseInt(w[9]) == -1 || Integer.parseInt(w[9]) == state)
                        mapObjects.addElement(shorts(w, 1, 8));
                } else if (w[0].equals("bank")) {
                    // Bank lines keep their file order. release(true) pairs the n-th bank line
                    // with slot 30 + n.
                    mapBanks.addElement(w);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the map; with banks true the map's sprite banks (slots 30+n) are unloaded too.
     */
    public void release(boolean banks) {
        // With banks false the loop does not run at all.
        for (int n = 0; banks && n < mapBanks.size(); n++)
            SpriteBank.unload(30 + n);
        cols = 0;
        rows = 0;
        grid = null;
        // The palette and area tables are replaced rather than cleared, so each map starts from
        // zeros.
        kinds = new byte[128];
        colors = new int[128];
        areas = new short[128][];
        exits.removeAllElements();
        mapObjects.removeAllElements();
        mapBanks.removeAllElements();
    }

    /** Splits a line into its space-separated words. */
    public static String[] words(String s) {
        Vector v = new Vector();
        // Any character at or below space counts as a separator, including tabs and line ends.
        for (int i = 0, j; i < s.length(); i = j) {
            while (i < s.length() && s.charAt(i) <= ' ')
                i++;
            for (j = i; j < s.length() && s.charAt(j) > ' '; j++)
                ;
            if (j > i)
                v.addElement(s.substring(i, j));
        }
        String[] w = new String[v.size()];
        v.copyInto(w);
        return w;
    }

    static short[] shorts(String[] w, int from, int n) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++)
            s[i] = (short) Integer.parseInt(w[from + i]);
        return s;
    }

    public static void moveTo(int x, int y) {
        viewX = x;
        viewY = y;
    }

    public static int getViewX() {
        return viewX;
    }

    public static int getViewY() {
        return viewY;
    }

    public static int toScreenX(int x) {
        return x - viewX;
    }

    public static int toScreenY(int y) {
        return y - viewY;
    }

    /** Collision value of the cell under world pixel (x, y); 3 outside the map. */
    public static int tileAt(int x, int y) {
        // The bounds check comes first so the grid index stays in range. With no map loaded, cols
        // and rows are 0, so every point reads as wall.
        if (x < 0 || y < 0 || x >= cols * tileSize || y >= rows * tileSize)
            return 3;
        // With tile 16, pixel (37, 20) is column 2, row 1.
        return kinds[grid[y / tileSize * cols + x / tileSize]];
    }

    /** Area or entry id as {row, col, h, w, facing}; all -1 when the map has none. */
    public static short[] getArea(int id) {
        return areas[id] == null ? NONE : areas[id];
    }

    /** {dest, kind, tag} of the exit under world pixel (x, y), or {-1, -1, -1}. */
    public static short[] getExit(int x, int y) {
        for (int i = 0; i < exits.size(); i++) {
            short[] e = (short[]) exits.elementAt(i);
            // The exit covers rows e[0] to e[0]+e[2]-1 and columns e[1] to e[1]+e[3]-1. Integer
            // division truncates toward zero, so pixel -5 counts as tile 0.
            if (y / tileSize >= e[0] && y / tileSize < e[0] + e[2] && x / tileSize >= e[1] && x / tileSize < e[1] + e[3])
                return new short[] { e[4], e[5], e[6] };
        }
        return NONE;
    }

    /** Draws the visible ground; outside the map stays black. */
    public static void draw(Graphics g) {
        g.setClip(0, 0, screenW, screenH);
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        // Drawing starts at the tile under the view origin. It stops at the screen edge or the map
        // edge, whichever comes first.
        for (int r = viewY / tileSize; r < rows && r * tileSize < viewY + screenH; r++)
            for (int c = viewX / tileSize; c < cols && c * tileSize < viewX + screenW; c++)
                fillCell(g, r * cols + c);
    }

    static void fillCell(Graphics g, int n) {
        g.setColor(colors[grid[n]]);
        // Cell n is at column n % cols, row n / cols. For n 45, cols 20 and tile 16, that is
        // column 5, row 2, world (80, 32).
        g.fillRect(n % cols * tileSize - viewX, n / cols * tileSize - viewY, tileSize, tileSize);
    }

    /** Draws cell number n (row * cols + col) over the actors. */
    public void draw(Graphics g, short n) {
        fillCell(g, n);
    }

    public void setScrollX(int dx) {
        scrollX = dx;
    }

    public void setScrollY(int dy) {
        scrollY = dy;
    }

    /** Moves the view by the scroll, clamped like MoveActor.centerCamera: 2 tiles inside the far edge, then at 0. */
    public void applyScroll() {
        // scrollX and scrollY persist, so each call moves the view again. Example: a map 640 wide,
        // tile 16, screen 240 gives a far limit of 368.
        viewX = clamp(viewX + scrollX, getPixelWidth() - 2 * tileSize - screenW);
        viewY = clamp(viewY + scrollY, getPixelHeight() - 2 * tileSize - screenH);
    }

    static int clamp(int v, int max) {
        if (v > max)
            v = max;
        // The 0 check runs last, so a negative max, as on a small map, yields 0.
        return v < 0 ? 0 : v;
    }

    public void setView(int x, int y) {
        moveTo(x, y);
    }

    public int getPixelWidth() {
        return cols * tileSize;
    }

    public int getPixelHeight() {
        return rows * tileSize;
    }
}
