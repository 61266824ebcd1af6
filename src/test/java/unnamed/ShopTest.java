package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.se.game.goods.GoodsTables;

/** Job 22: the trader, beast tamer and buyer of map 8 open the shop, recruit and sell screens. */
@RunWith(MidletRunner.class)
public class ShopTest {

    private Driver d;
    private GameScene scene;

    /** Stands below the NPC at tile (col, 14) and talks to it through its scene. */
    private void talk(int col) throws Throwable {
        // The hero stands one row below the NPC, which is in row 14.
        d.game.hero.setX(0, col * 16);
        d.game.hero.setY(0, 15 * 16);
        d.frames(3);
        d.key(53, 2);
        d.read();
    }

    @Test
    public void buyRecruitSell() throws Throwable {
        d = new Driver();
        d.pastTutorial();
        scene = d.game.scene;

        talk(10);
        assertEquals(5, GameScene.state);
        int price = GoodsTables.getValue(0, 3);
        // Enough gold for 10 units. Buying 2 leaves 8 * price.
        scene.bag.setGold(10 * price);
        // confirm opens the amount (1), up raises the ones digit to 2, confirm buys
        d.key(53, 1);
        d.key(50, 1);
        d.key(53, 1);
        assertEquals(8 * price, scene.bag.getGold());
        assertEquals(2, scene.bag.countOf(0));
        assertEquals("交易成功", scene.messageText);
        d.frames(60);
        // One short of a single unit, so the purchase is refused and the bag is unchanged.
        scene.bag.setGold(price - 1);
        d.key(53, 1);
        d.key(53, 1);
        assertEquals("金钱不足", scene.messageText);
        assertEquals(2, scene.bag.countOf(0));
        d.key(-7, 1);
        assertEquals(0, GameScene.state);

        talk(13);
        assertEquals(6, GameScene.state);
        scene.bag.setGold(250);
        int turn = GameData.turn;
        d.key(53, 1);
        d.key(53, 1);
        // The recruit costs 200 of the 250.
        assertEquals(50, scene.bag.getGold());
        assertEquals(1, GameData.flags[3]);
        assertEquals(turn + 1, GameData.turn);
        d.frames(60);
        // Key 56 moves to the next beast, which costs more than the 50 left, so flags[4] stays 0.
        d.key(56, 1);
        d.key(53, 1);
        d.key(53, 1);
        assertEquals("金钱不足", scene.messageText);
        assertEquals(0, GameData.flags[4]);
        d.key(-7, 1);
        d.key(-7, 1);
        assertEquals(0, GameScene.state);

        talk(16);
        assertEquals(7, GameScene.state);
        d.key(53, 1);
        d.key(53, 1);
        d.key(53, 1);
        // Both units sell at half price: 50 + 2 * price / 2. For example, a price of 30 gives 80.
        assertEquals(50 + 2 * price / 2, scene.bag.getGold());
        assertEquals(0, scene.bag.countOf(0));
        d.key(-7, 1);
        d.key(-7, 1);
        assertEquals(0, GameScene.state);

        // the wares are listed although the bag holds none of them
        talk(10);
        assertEquals(5, GameScene.state);
        assertTrue(whiteIn(60, 30, 140, 20));
    }

    /** Whether the screen's rectangle holds white (the shop's rows are written in white). */
    private boolean whiteIn(int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        d.screen.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // The alpha is masked off; only an exact white pixel counts.
            if ((rgb[i] & 0xffffff) == 0xffffff)
                return true;
        }
        return false;
    }
}
