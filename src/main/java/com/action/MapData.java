package com.action;

/** The current map's collision and entries, under the names GameUtil uses. */
public final class MapData {

    public static int tileAt(int x, int y) {
        return TileMap.tileAt(x, y);
    }

    public static short[] getEntry(int id) {
        return TileMap.getArea(id);
    }
}
