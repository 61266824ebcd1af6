package com.action;

import javax.microedition.lcdui.Graphics;

/**
 * Actor layer: a fixed table of actors (slot = index) playing animations from SpriteBank. Every
 * draw call first runs one tick pass: per visible actor the subclass's tick callback, one step of
 * its animation and, when an action ends, the subclass's end callback once per cycle. The other
 * names below are the spellings the callers use for the same members.
 */
public abstract class NpcList {

    static final short[] NONE = new short[17];
    int layer;
    /**
     * The slot whose end callback is running, or -1. setAction on that slot resets it to -1, which
     * tells animate to skip its own follow-up.
     */
    int ending = -1;
    /**
     * steps marks the actors that have already taken their step in the current pass.
     */
    boolean[] actives, hiddens, flips, steps;
    int[] xs, ys;
    short[] types, uids, timers;
    byte[] states, acts, frames, counts;

    /** The flag (false for the NPC layer and the canvas's effect layer) changes nothing. */
    public NpcList(boolean enabled) {
    }

    /** Per-tick callback of the subclass. */
    abstract void tickActor(int i);

    /** End-of-action callback of the subclass. */
    abstract void endActor(int i);

    /**
     * Allocates every per-slot array at size n. It registers this layer in SpriteBank.layers under
     * layerId, replacing any earlier entry there. The depth grid uses layerId as the cell type.
     */
    public void setup(int n, int layerId) {
        actives = new boolean[n]; hiddens = new boolean[n]; flips = new boolean[n]; steps = new boolean[n];
        xs = new int[n]; ys = new int[n];
        types = new short[n]; uids = new short[n]; timers = new short[n];
        states = new byte[n]; acts = new byte[n]; frames = new byte[n]; counts = new byte[n];
        layer = layerId;
        SpriteBank.layers[layerId] = this;
    }

    public void init(int n, int layerId) { setup(n, layerId); }

    /** Empties every slot; the arrays and the layer registration stay. */
    public void release() {
        for (int i = 0; i < actives.length; i++) {
            actives[i] = false;
        }
    }

    public void clear() { release(); }

    /** Puts an actor into slot i (re-initialising one already there); a = starting action, s = state. */
    public void spawn(int i, int x, int y, short t, byte s, byte b6, boolean f, String str, byte b9, byte b10, byte a, short id) {
        // b6, str, b9 and b10 are not stored.
        actives[i] = true; hiddens[i] = false; flips[i] = f;
        xs[i] = x; ys[i] = y; types[i] = t; uids[i] = id; timers[i] = 0;
        states[i] = s;
        setAction(i, a, 0);
    }

    public void setActor(int i, int x, int y, short t, byte s, byte b6, boolean f, String str, byte b9, byte b10, byte a, short id) { spawn(i, x, y, t, s, b6, f, str, b9, b10, a, id); }
    public void setAction(int i, int x, int y, short t, byte s, byte b6, boolean f, String str, byte b9, byte b10, byte a, short id) { spawn(i, x, y, t, s, b6, f, str, b9, b10, a, id); }

    /** Spawns into the first free slot, else the highest hidden one; returns the slot or -1. */
    public int addAction(int x, int y, short t, byte s, byte b6, boolean f, String str, byte b9, byte b10, byte a, short id) {
        int k = -1;
        // The scan runs from the top down, so the last free slot assigned is the lowest one. A
        // hidden slot is taken only while no free slot has been seen. Example: slot 0 active, 1
        // hidden, 2 free, 3 hidden gives 2.
        for (int i = actives.length - 1; i >= 0; i--) {
            if (!actives[i]) k = i;
            else if (hiddens[i] && k < 0) k = i;
        }
        // When every slot is active and visible, this returns -1 and changes nothing.
        if (k >= 0) spawn(k, x, y, t, s, b6, f, str, b9, b10, a, id);
        return k;
    }

    public int spawnEffect(int x, int y, short t, byte s, byte b6, boolean f, String str, byte b9, byte b10, byte a, short id) { return addAction(x, y, t, s, b6, f, str, b9, b10, a, id); }

    /** Always restarts: frame f, tick counter 0. */
    public void setAction(int i, int a, int f) {
        acts[i] = (byte) a; frames[i] = (byte) f; counts[i] = 0;
        // Restarting the actor whose end callback is running tells animate that the callback chose
        // the next action.
        if (i == ending) ending = -1;
    }

    public void setView(int i, int a, int f) { setAction(i, a, f); }
    public void stepBack(int i, int a, int f) { setAction(i, a, f); }
    public int getAction(int i) { return acts[i]; }
    public int getFrameIndex(int i) { return frames[i]; }

    /** One animation step, at most once per pass; the end of the action calls the end callback. */
    public void animate(int i) {
        // Inactive or hidden actors never step. The steps flag stops a second step in the same
        // pass, whether the callback already called animate or not.
        if (steps[i] || !actives[i] || hiddens[i]) return;
        // The flag is set before the lookup, so an actor with no loaded animation also counts as
        // stepped.
        steps[i] = true;
        Anim an = SpriteBank.get(types[i]);
        if (an == null || acts[i] >= an.seq.length) return;
        // The counter and tick values are compared unsigned, and the frame advances when the
        // counter reaches the tick value. Ticks 3 shows the frame for 3 steps; ticks 0 or 1 shows
        // it for one.
        if ((++counts[i] & 0xff) < (an.ticks[acts[i]][frames[i]] & 0xff)) return;
        counts[i] = 0;
        if (++frames[i] < an.seq[acts[i]].length) return;
        // The index goes back to the last frame so that the end callback and the painter still see
        // a valid frame.
        frames[i]--;
        ending = i;
        endActor(i);
        // The default follow-up runs only if the callback neither restarted, removed nor hid the
        // actor. A next value of -1 loops to frame 0; any other value starts that action.
        if (ending == i && actives[i] && !hiddens[i]) {
            if (an.next[acts[i]] < 0) frames[i] = 0;
            else setAction(i, an.next[acts[i]], 0);
        }
        ending = -1;
    }

    public void updateFrame(int i) { animate(i); }
    public void updateAction(int i) { animate(i); }
    public void updateActor(int i) { animate(i); }

    /** The tick pass: callback then (if the callback did not) one step, for each visible actor. */
    public void updateAll(int margin) {
        // margin is not used.
        for (int i = 0; i < actives.length; i++) {
            if (!actives[i] || hiddens[i]) continue;
            // steps is reset just before the callback, and only for visible actors. If the
            // callback calls animate, that is this pass's step and the animate below does nothing.
            steps[i] = false;
            tickActor(i);
            animate(i);
        }
    }

    public void update() { updateAll(0); }
    public void tick() { update(); }

    public int getX(int i) { return xs[i]; }
    public int getY(int i) { return ys[i]; }
    public void setX(int i, int x) { xs[i] = x; }
    public void setY(int i, int y) { ys[i] = y; }
    public void setPosition(int i, int x, int y) { xs[i] = x; ys[i] = y; }
    public void move(int i, int dx, int dy) { xs[i] += dx; ys[i] += dy; }
    public int getActorX(int i) { return xs[i]; }
    public int getActorY(int i) { return ys[i]; }
    public int getUnitX(int i) { return xs[i]; }
    public int getUnitY(int i) { return ys[i]; }

    public short getType(int i) { return types[i]; }
    public short getTypeId(int i) { return types[i]; }
    public short getActionId(int i) { return types[i]; }
    public short getId(int i) { return uids[i]; }
    public short getUid(int i) { return uids[i]; }
    public short getScriptId(int i) { return uids[i]; }
    public byte getActionState(int i) { return states[i]; }
    public byte getAiMode(int i) { return states[i]; }

    public boolean isActive(int i) { return actives[i]; }
    public boolean isHidden(int i) { return hiddens[i]; }
    public void setHidden(int i, boolean b) { hiddens[i] = b; }
    public boolean isDisabled(int i) { return hiddens[i]; }
    public void setDisabled(int i, boolean b) { hiddens[i] = b; }
    public boolean isFinished(int i) { return hiddens[i]; }
    public void setFinished(int i, boolean b) { hiddens[i] = b; }
    public void setFlipped(int i, boolean b) { flips[i] = b; }
    public void setMirrored(int i, boolean b) { flips[i] = b; }

    /** The current frame's 17 values: sx sy w h ox oy dx dy ax ay aw ah bx by bw bh hit. */
    short[] cur(int i) {
        Anim an = SpriteBank.get(types[i]);
        // An actor whose animation is not loaded, or whose action is out of range, reads 0 for
        // every value.
        if (an == null || acts[i] >= an.seq.length) return NONE;
        // seq holds frame numbers into f, not positions in the sequence.
        return an.f[an.seq[acts[i]][frames[i]]];
    }

    public byte getHitFrame(int i) { return (byte) cur(i)[16]; }
    /**
     * Horizontal motion is negated for a mirrored actor. Vertical motion never is.
     */
    public int getSpeedX(int i) { return flips[i] ? -cur(i)[6] : cur(i)[6]; }
    public int getSpeedY(int i) { return cur(i)[7]; }

    /** Box A (base/attack); a mirrored box is reflected about the anchor. */
    public int getBaseX(int i) { short[] v = cur(i); return flips[i] ? -(v[8] + v[10]) : v[8]; }
    /**
     * getBaseX mirrors as -(x + w). For box x 2 and w 6 it returns -8, so the box spans -8 to -2
     * instead of 2 to 8. The y values are not mirrored.
     */
    public int getBaseY(int i) { return cur(i)[9]; }
    public byte getBaseWidth(int i) { return (byte) cur(i)[10]; }
    public byte getBaseHeight(int i) { return (byte) cur(i)[11]; }
    public int getAttackX(int i) { return getBaseX(i); }
    public int getAttackY(int i) { return getBaseY(i); }
    public byte getAttackWidth(int i) { return getBaseWidth(i); }
    public byte getAttackHeight(int i) { return getBaseHeight(i); }

    /** Box B (box/body). */
    public int getBoxX(int i) { short[] v = cur(i); return flips[i] ? -(v[12] + v[14]) : v[12]; }
    /**
     * getBoxX mirrors the same way as box A: -(x + w) when flipped.
     */
    public int getBoxY(int i) { return cur(i)[13]; }
    public byte getBoxWidth(int i) { return (byte) cur(i)[14]; }
    public byte getBoxHeight(int i) { return (byte) cur(i)[15]; }
    public int getBodyX(int i) { return getBoxX(i); }
    public int getBodyY(int i) { return getBoxY(i); }
    public byte getBodyWidth(int i) { return getBoxWidth(i); }
    public byte getBodyHeight(int i) { return getBoxHeight(i); }

    /** Boxes are read from the current frame, so there is nothing to refresh. */
    public void updateBounds(int i) { }

    /**
     * Collision value under the actor's anchor point; 3 outside the map.
     */
    public int getTile(int i) { return TileMap.tileAt(xs[i], ys[i]); }

    /** Paints one actor at its world position minus the view origin. */
    public void paintActor(Graphics g, int i) {
        Anim an = SpriteBank.get(types[i]);
        if (an != null && acts[i] < an.seq.length) {
            // The screen position is the world position minus the view origin. The frame's own
            // offset is added in Anim.draw.
            an.draw(g, an.seq[acts[i]][frames[i]], xs[i] - Camera.getX(), ys[i] - Camera.getY(), flips[i]);
        }
    }

    /** Runs the pass, then paints every visible actor. */
    public void draw(Graphics g) {
        // Each draw runs a full tick pass, so drawing the same layer twice in one frame steps its
        // actors twice.
        updateAll(0);
        for (int i = 0; i < actives.length; i++) {
            if (actives[i] && !hiddens[i]) paintActor(g, i);
        }
    }

    public void drawBack(Graphics g) { draw(g); }
    public void drawOverlay(Graphics g) { draw(g); }
    public void paintLayer(Graphics g, GridLayer grid, boolean b) { draw(g); }

    /** Runs the pass, then queues every visible actor into the depth grid (type = layer id). */
    public void draw(Graphics g, GridLayer grid, boolean b) {
        updateAll(0);
        for (int i = 0; i < actives.length; i++) {
            // The depth is the actor's y, so actors lower on the screen are painted later, on top.
            if (actives[i] && !hiddens[i]) grid.add(layer, i, ys[i]);
        }
    }
}
