package com.action;

/** The view origin (world pixels of the screen's top-left), shared with TileMap. */
public final class Camera {

    public static void init() {
        TileMap.moveTo(0, 0);
    }

    /**
     * The flag is ignored; the view always returns to the origin.
     */
    public static void reset(boolean flag) {
        TileMap.moveTo(0, 0);
    }

    public static int getX() {
        return TileMap.getViewX();
    }

    public static int getY() {
        return TileMap.getViewY();
    }

    /**
     * The offset is the same view origin that getX and getY return. All of them read TileMap.
     */
    public static int getOffsetX() {
        return TileMap.getViewX();
    }

    public static int getOffsetY() {
        return TileMap.getViewY();
    }
}
