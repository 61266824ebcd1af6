package com.action;

import javax.microedition.lcdui.Graphics;

/**
 * Static animation bank: numbered slots holding loaded animations, each under a bank id, and the
 * table of actor layers by layer id.
 */
public class SpriteBank {

    public static NpcList[] layers;
    static Anim[] slots;
    static short[] ids;

    public static void init(int slotCount, int layerCount) {
        slots = new Anim[slotCount];
        ids = new short[slotCount];
        layers = new NpcList[layerCount];
    }

    /** Drops every loaded animation; the layers stay. */
    public static void clear(boolean all) {
        // all is ignored. The ids stay in place, but get skips empty slots.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
    }

    /** Loads /ani/NAME.bin into the slot under bank id; a missing file leaves the slot empty. */
    public static void load(short id, String name, int slot) {
        try {
            // The slot is emptied and its id set before reading. A failed load therefore leaves an
            // empty slot under the new id.
            slots[slot] = null;
            ids[slot] = id;
            slots[slot] = new Anim("/ani/" + name + ".bin");
        } catch (Exception e) {
            System.out.println("ani " + name);
        }
    }

    public static void unload(int slot) {
        slots[slot] = null;
    }

    static Anim get(short id) {
        // This is a linear scan that returns the lowest slot holding the id. A second slot with
        // the same id is never found.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && ids[i] == id) return slots[i];
        }
        return null;
    }

    /** Draws raw frame number frame of bank id at world position (x, y). */
    public static void draw(Graphics g, int x, int y, short id, int frame, boolean flip) {
        Anim an = get(id);
        // frame indexes the frame table directly, not a position in an action sequence.
        if (an != null) an.draw(g, frame, x - Camera.getX(), y - Camera.getY(), flip);
    }
}
