/*
 * Sprite set whose per-frame update turns type-18 sprites into one-time pickups: when a pickup's
 * collision box meets the hero's, it is marked in done, hidden and grants one item. Other types
 * are only animated.
 */
package unnamed;

import com.action.SpriteSet;

public final class NpcSprite extends SpriteSet {

    private GameCanvas game;
    /**
     * Collected flags indexed by sprite id minus 100, so pickup ids must lie from 100 to 239.
     */
    public byte[] done = new byte[140];

    public NpcSprite(boolean active, GameCanvas game) {
        super(active);
        this.game = game;
    }

    public final void update() {
        updateAll(20);
    }

    public final void updateSprite(int index) {
        short id = getType(index);
        int kind = 0;
        int slot;
        if (!isHidden(index)) {
            // type 18 is a pickup that grants a random item once
            if (id == 18) {
                slot = getId(index) - 100;
                // An already collected pickup is hidden again and returns before animate.
                if (done[slot] == 1) {
                    setHidden(index, true);
                    return;
                }
                if (canReach(index)) {
                    done[slot] = 1;
                    setHidden(index, true);
                    // The item argument comes from GameUtil.randomInRange(0, 5) with a count of 1,
                    // and message 19 follows.
                    game.scene.bag.addItems(GameUtil.randomInRange(0, 5), 1);
                    game.scene.showMessage(19);
                }
            }
        }
        animate(index);
    }

    /**
     * Compares this sprite's collision box with that of hero sprite 0 through
     * game.scene.intersects.
     */
    public final boolean canReach(int index) {
        int dx = 0;
        int dy = 0;
        int npcX = getX(index) + getBoxX(index);
        int npcY = getY(index) + getBoxY(index);
        byte npcWidth = getBoxWidth(index);
        byte npcHeight = getBoxHeight(index);
        int ax = 0;
        int heroX = game.hero.getX(0) + game.hero.getBoxX(0);
        int heroY = game.hero.getY(0) + game.hero.getBoxY(0);
        byte heroWidth = game.hero.getBoxWidth(0);
        byte heroHeight = game.hero.getBoxHeight(0);
        if (game.scene.intersects(npcX, npcY,
                npcWidth, npcHeight, heroX, heroY,
                heroWidth, heroHeight)) {
            return true;
        }
        return false;
    }

    public final void onAnimationEnd(int index) {
    }
}
