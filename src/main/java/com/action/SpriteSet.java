package com.action;

/**
 * Actor layer whose per-tick callback is updateSprite and end callback onAnimationEnd (the hero
 * and the NPC layer).
 */
public class SpriteSet extends NpcList {

    public SpriteSet(boolean enabled) {
        super(enabled);
    }

    /**
     * The per-tick callback takes the animation step unless a subclass overrides updateSprite.
     */
    void tickActor(int i) { updateSprite(i); }
    void endActor(int i) { onAnimationEnd(i); }

    public void updateSprite(int i) { animate(i); }
    public void onAnimationEnd(int i) { }
}
