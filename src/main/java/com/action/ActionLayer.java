package com.action;

/**
 * Effect layer whose per-tick callback is onTouchAction and end callback onDispatch; getTimer is
 * the hit value of the current frame.
 */
public class ActionLayer extends NpcList {

    public ActionLayer(boolean enabled) {
        super(enabled);
    }

    void tickActor(int i) { onTouchAction(i); }
    void endActor(int i) { onDispatch(i); }

    public void onTouchAction(int i) { updateAction(i); }
    public void onDispatch(int i) { }

    /**
     * The hit value is the last of the frame's 17 values, read back as a signed byte.
     */
    public byte getTimer(int i) { return getHitFrame(i); }
}
