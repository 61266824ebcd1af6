/*
 * Map view that follows the hero or another target. resolveMove takes the target's screen-relative
 * position from initFrom and scrolls by at most limitX and limitY per call to keep it inside a
 * margin box, then applyScroll commits the scroll; centerCamera instead jumps the view so a point
 * sits in the middle. game links it to the hero and scene until detach clears it.
 */
package unnamed;

import unnamed.MapView;

public final class MoveActor extends MapView {

    public int posX;
    public int posY;
    public int spanX;
    public int spanY;
    public byte limitX;
    public byte limitY;
    public byte defaultLimit = 8;
    GameCanvas game;

    public MoveActor(int worldWidth, int worldHeight, int tileSize, boolean isometric, GameCanvas game) {
        super(worldWidth, worldHeight, tileSize, isometric);
        this.game = game;
    }

    /**
     * game is nulled before release, so moveTo with trace and resolveMove must not be called after
     * detach.
     */
    public final void detach() {
        game = null;
        release(true);
    }

    public final void moveTo(int x, int y, boolean trace) {
        // y is narrowed to a byte, so only -128 to 127 reach load unchanged; x keeps the short
        // range.
        load((short) x, (byte) y);
        if (trace) {
            attach(game.npcSprite, game.monsterController, game.effects);
        }
    }

    private void initFrom(byte move, int index) {
        // target 0 is the hero; other targets are resolved by the game logic
        if (move == 0) {
            posX = game.hero.getX(index) - getViewX();
            posY = game.hero.getY(index) - getViewY();
            spanX = 1;
            spanY = 1;
            // Limits follow the hero's current speed on each axis, falling back to defaultLimit 8
            // when that speed is 0.
            limitX = GameUtil.abs(game.hero.getSpeedX(index)) == 0 ? defaultLimit : (byte) GameUtil.abs(game.hero.getSpeedX(index));
            limitY = GameUtil.abs(game.hero.getSpeedY(index)) == 0 ? defaultLimit : (byte) GameUtil.abs(game.hero.getSpeedY(index));
        } else {
            // For other targets posX, posY, spanX, spanY and the limits keep their previous values
            // unless locateTarget sets them.
            game.scene.locateTarget(move, index);
        }
    }

    public final void resolveMove(int fromX, int fromY, int clipWidth, int clipHeight, int clipX, int clipY) {
        // fromX serves as the target selector and fromY as its sprite index.
        initFrom((byte) fromX, fromY);
        limitX = limitX == 0 ? defaultLimit : limitX;
        limitY = limitY == 0 ? defaultLimit : limitY;
        // Limits are capped below GameCanvas.tileSize, at tileSize minus 2.
        limitX = limitX >= GameCanvas.tileSize ? (byte) (GameCanvas.tileSize - 2) : limitX;
        limitY = limitY >= GameCanvas.tileSize ? (byte) (GameCanvas.tileSize - 2) : limitY;
        // A right edge past clipX plus clipWidth scrolls right by the overshoot capped at limitX;
        // otherwise a left edge below clipWidth scrolls left by the shortfall, also capped. With
        // clipX 40, clipWidth 160 and limitX 8, posX 205 and spanX 1 give an overshoot of 6 and
        // scroll 6, while posX 150 is 10 short and scrolls -8.
        if (posX + spanX > clipWidth + clipX && GameUtil.abs(posX + spanX - (clipWidth + clipX)) > limitX) {
            setScrollX(limitX);
        } else if (posX + spanX > clipWidth + clipX && GameUtil.abs(posX + spanX - (clipWidth + clipX)) <= limitX) {
            setScrollX(GameUtil.abs(posX + spanX - (clipWidth + clipX)));
        } else if (posX < clipWidth && GameUtil.abs(posX - clipWidth) > limitX) {
            setScrollX(-limitX);
        } else if (posX < clipWidth && GameUtil.abs(posX - clipWidth) <= limitX) {
            setScrollX(-GameUtil.abs(posX - clipWidth));
        } else {
            setScrollX(0);
        }
        // The vertical axis follows the same rules with clipY, clipHeight and limitY.
        if (posY + spanY > clipHeight + clipY && GameUtil.abs(posY + spanY - (clipHeight + clipY)) > limitY) {
            setScrollY(limitY);
        } else if (posY + spanY > clipHeight + clipY && GameUtil.abs(posY + spanY - (clipHeight + clipY)) <= limitY) {
            setScrollY(GameUtil.abs(posY + spanY - (clipHeight + clipY)));
        } else if (posY < clipHeight && GameUtil.abs(posY - clipHeight) > limitY) {
            setScrollY(-limitY);
        } else if (posY < clipHeight && GameUtil.abs(posY - clipHeight) <= limitY) {
            setScrollY(-GameUtil.abs(posY - clipHeight));
        } else {
            setScrollY(0);
        }
        applyScroll();
    }

    public final void centerCamera(int targetX, int targetY, int zoom) {
        // halfWidth holds the screen width in zoomed units, and ww starts half of that left of the
        // target: screen width 240, zoom 2 and target 100 give 120 and ww 40.
        byte halfWidth = (byte) (GameCanvas.screenWidth / zoom);
        byte halfHeight = (byte) (GameCanvas.screenHeight / zoom);
        int ww = targetX - (halfWidth >> 1);
        int wh = targetY - (halfHeight >> 1);
        // The right clamp keeps the view 2 units short of the map edge; the zero clamp runs after
        // it, so on a map narrower than the screen the view sits at 0.
        if (ww + halfWidth >= getPixelWidth() / zoom - 2) {
            ww = getPixelWidth() / zoom - 2 - halfWidth;
        }
        if (ww <= 0) {
            ww = 0;
        }
        if (wh + halfHeight >= getPixelHeight() / zoom - 2) {
            wh = getPixelHeight() / zoom - 2 - halfHeight;
        }
        if (wh <= 0) {
            wh = 0;
        }
        // Coordinates go back to pixels, so the example's ww 40 becomes view x 80.
        setView(ww * zoom, wh * zoom);
    }
}
