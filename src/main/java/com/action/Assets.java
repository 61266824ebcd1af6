package com.action;

import javax.microedition.lcdui.Graphics;

/**
 * The animation bank under the battle code's names.
 */
public class Assets extends SpriteBank {

    public static void loadAnimation(short id, String name, int slot) { load(id, name, slot); }
    public static void unloadAnimation(int slot) { unload(slot); }
    public static void drawTextBlock(Graphics g, int x, int y, short id, int frame, boolean flip) { draw(g, x, y, id, frame, flip); }
}
