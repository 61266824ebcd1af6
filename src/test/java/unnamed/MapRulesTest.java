package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.action.TileMap;

/** GameUtil.adjustMove on map 8, the shipped maps' exits and entrances, and scenes locking the field. */
@RunWith(MidletRunner.class)
public class MapRulesTest {

    private Driver d;
    private HeroSprite hero;

    /** Moves the hero's box (left, top, 12 x 8) by (dx, dy) and returns how far the hero went. */
    private int[] move(int left, int top, int dx, int dy, int max) {
        // The anchor is reset to (100,100) so the result is the displacement alone. The box is
        // passed separately and does not follow the anchor.
        hero.setX(0, 100);
        hero.setY(0, 100);
        GameUtil.adjustMove(hero, 0, left, top, left + 12, top + 8, dx, dy, max, 3);
        return new int[] {hero.getX(0) - 100, hero.getY(0) - 100};
    }

    private void assertMoved(int dx, int dy, int[] moved) {
        assertEquals(dx, moved[0]);
        assertEquals(dy, moved[1]);
    }

    @Test
    public void adjustMoveBlocksAndSlides() throws Throwable {
        d = new Driver();
        d.newGame();
        hero = d.game.hero;

        // grass
        assertMoved(5, 0, move(200, 200, 5, 0, 1));
        // the west wall (col 0)
        assertMoved(0, 0, move(18, 200, -5, 0, 1));
        // the pond (cols 4-9, rows 5-8) stops walking (1 = water) but not flying
        assertMoved(0, 0, move(162, 100, -5, 0, 1));
        assertMoved(-5, 0, move(162, 100, -5, 0, 3));
        // the house (cols 14-19, rows 3-5): one corner blocked slides 2 px past it
        assertMoved(2, 0, move(314, 98, 0, -5, 1));
        assertMoved(-2, 0, move(216, 98, 0, -5, 1));
        assertMoved(0, 0, move(260, 98, 0, -5, 1));
        // Moving right, box y 92-100 has its top in row 5 (house) and its bottom in row 6, so it
        // slides down. y 42-50 has its bottom in row 3, so it slides up.
        assertMoved(0, 2, move(210, 92, 5, 0, 1));
        assertMoved(0, -2, move(210, 42, 5, 0, 1));
    }

    @Test
    public void everyExitLandsOnFreeGroundOffExits() throws Throwable {
        d = new Driver();
        d.newGame();
        hero = d.game.hero;

        // {map, col, row of an exit cell, dest, entrance}; world location 0 lands on map 13 by 4
        int[][] exits = {{8, 6, 25, 2, 1}, {8, 25, 12, 13, 0}, {8, 20, 1, 0, 3}, {2, 9, 1, 8, 0},
            {13, 1, 11, 8, 2}, {13, 11, 19, 0, 0}, {13, 16, 1, 29, 5}, {29, 9, 15, 13, 3}, {0, 0, 0, 13, 4}};
        for (int i = 0; i < exits.length; i++) {
            int[] e = exits[i];
            // Map 0 is the world map and has no exit cell to read, so only its landing is checked.
            if (e[0] != 0) {
                d.game.map.load((short) e[0], (byte) 0);
                short[] exit = TileMap.getExit(e[1] * 16 + 8, e[2] * 16 + 8);
                assertEquals(e[3], exit[0]);
                assertEquals(e[4], exit[1]);
            }
            // An exit into the world map has no entrance to land on.
            if (e[3] == 0) {
                continue;
            }
            d.game.map.load((short) e[3], (byte) 0);
            GameUtil.applyState((byte) e[4], hero, false);
            int x = hero.getX(0);
            int y = hero.getY(0);
            // The landing tile must be free and must not be an exit, so the hero does not arrive
            // standing in one.
            assertEquals("exit " + i, 0, TileMap.tileAt(x, y));
            assertEquals("exit " + i, -1, TileMap.getExit(x, y)[0]);
        }
        // off the map is wall, and no exit
        assertEquals(3, TileMap.tileAt(-1, 0));
        assertEquals(-1, TileMap.getExit(0, 0)[0]);
    }

    @Test
    public void scenePlaysLockedAndUnlocksTheField() throws Throwable {
        d = new Driver();
        d.newGame();
        hero = d.game.hero;
        GameScene scene = d.game.scene;

        ScriptRunner script = d.game.script;
        // an unknown scene does nothing
        script.playScene("nothing");
        assertFalse(script.running);
        // a scene started while walking stops the hero and keeps the field keys locked
        d.game.keyPressed(54);
        d.frames(2);
        script.playScene("scene0");
        int x = hero.getX(0);
        d.frames(5);
        assertEquals(x, hero.getX(0));
        assertTrue(scene.keysLocked);
        assertTrue(HudState.hidden);
        d.game.keyReleased(54);
        d.key(52, 5);
        d.key(-7, 5);
        assertEquals(x, hero.getX(0));
        assertEquals(0, GameScene.state);
        // only 5 closes a dialog; the last one leads to the flag and plot lines
        scene.bossBattle = false;
        d.key(53, 3);
        assertTrue(script.running);
        d.key(53, 3);
        assertFalse(script.running);
        assertTrue(scene.bossBattle);
        assertEquals(1, scene.plotStage);
        assertFalse(scene.keysLocked);
        assertFalse(HudState.hidden);
        d.hold(54, 4);
        // 4 frames at 5 px a frame is 20 px: the field takes keys again.
        assertEquals(x + 20, hero.getX(0));
    }
}
