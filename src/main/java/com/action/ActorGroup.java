package com.action;

/**
 * Actor layer whose per-tick callback is endTurn and end callback updateStatus (battle units).
 */
public class ActorGroup extends NpcList {

    public ActorGroup(boolean enabled) {
        super(enabled);
    }

    /**
     * Each tick pass calls endTurn, which takes the animation step itself unless a subclass
     * overrides it.
     */
    void tickActor(int i) { endTurn(i); }
    void endActor(int i) { updateStatus(i); }

    public void endTurn(int i) { updateActor(i); }
    public void updateStatus(int i) { }
}
