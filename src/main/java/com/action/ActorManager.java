package com.action;

/**
 * Actor layer whose per-tick callback is actOn and end callback onIdle; each actor also has a
 * free counter (getTimer/setTimer).
 */
public class ActorManager extends NpcList {

    public ActorManager(boolean enabled) {
        super(enabled);
    }

    void tickActor(int i) { actOn(i); }
    void endActor(int i) { onIdle(i); }

    public void actOn(int i) { updateFrame(i); }
    public void onIdle(int i) { }

    /**
     * spawn sets timers to 0, so every new actor starts its counter at 0. Nothing here changes it
     * between calls.
     */
    public short getTimer(int i) { return timers[i]; }
    public void setTimer(int i, short t) { timers[i] = t; }
}
