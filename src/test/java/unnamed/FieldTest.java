package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.action.TileMap;
import com.game.task.TaskManager;

/** Jobs 4-10 on the shipped maps: walk, exits, world map, talk and story, pickup, flying, task. */
@RunWith(MidletRunner.class)
public class FieldTest {

    private Driver d;
    private GameScene scene;
    private HeroSprite hero;

    /** A new game on map 8 with its opening scene played (plot 1). */
    private void start() throws Throwable {
        d = new Driver();
        d.newGame();
        scene = d.game.scene;
        hero = d.game.hero;
    }

    /** Walks from the start tile (20,23) of map 8 through its east exit into map 13. */
    private void walkToValley() throws Throwable {
        d.hold(50, 32);
        d.hold(54, 17);
        d.frames(40);
        assertEquals(13, scene.mapId);
    }

    private void waitMessage() throws Throwable {
        for (int i = 0; i < 80 && scene.messageVisible; i++) {
            d.frames(1);
        }
    }

    @Test
    public void walkStopsAtWallsAndWaterAndScrolls() throws Throwable {
        start();
        // 320 is the start tile's column times 16 (20 * 16), the anchor x that the other positions
        // in this test are measured from.
        assertEquals(320, hero.getX(0));
        int viewX = TileMap.getViewX();
        // Key 52 held for 20 frames moves the hero 100 px left, which is 5 px a frame, and the
        // view follows.
        d.hold(52, 20);
        assertEquals(220, hero.getX(0));
        assertTrue(TileMap.getViewX() < viewX);
        // the west wall (col 0) stops the feet box (7 px left of the anchor) short of a 5 px step
        d.hold(52, 60);
        // The hero stops at 220 - 39 * 5 = 25. One more step would put the feet box's left edge at
        // 20 - 7 = 13, inside col 0 (x 0-15).
        assertEquals(25, hero.getX(0));
        // The view is pinned at 0 at the map's west edge and does not scroll below it.
        assertEquals(0, TileMap.getViewX());
        // the pond ends at col 9
        hero.setX(0, 12 * 16 + 8);
        hero.setY(0, 7 * 16);
        d.hold(52, 20);
        assertEquals(170, hero.getX(0));
    }

    @Test
    public void exitLoadsDestinationAtItsEntrance() throws Throwable {
        start();
        // 43 steps left take x from 320 to 105 (col 6), and 8 steps down take y from 368 to 408
        // (row 25): the exit cell that leads to map 2.
        d.hold(52, 43);
        d.hold(56, 8);
        d.frames(40);
        assertEquals(2, scene.mapId);
        assertEquals(0, GameScene.state);
        // entrance 1 of map 2: area (row 4, col 9, 1x2) facing down, 30 px past its centre
        assertEquals(160, hero.getX(0));
        assertEquals(102, hero.getY(0));
        // The tile below the landing spot, in row 7, must be free ground (0).
        assertTrue(TileMap.tileAt(160, 120) == 0);
    }

    @Test
    public void exitClosedByTaskRefuses() throws Throwable {
        start();
        // The "End" scene accepts task 2, and the task's exit rule applies only while that task is
        // held.
        d.game.script.playScene("End");
        d.read();
        walkToValley();
        // task 2 closes map 13's exit back to map 8 (kind 2)
        d.hold(52, 15);
        d.frames(5);
        assertEquals(13, scene.mapId);
        assertEquals(0, GameScene.state);
        assertTrue(scene.messageVisible);
        assertEquals("无法进入", scene.messageText);
    }

    @Test
    public void worldMapTravelsToUnlockedLocation() throws Throwable {
        start();
        // This route runs around the houses to map 8's north exit at (20,1): left to col 11 (x
        // 190), up 345 px to row 1 (y 23), then right back to x 320.
        d.hold(52, 26);
        d.hold(50, 69);
        d.hold(54, 26);
        d.frames(20);
        assertTrue(scene.worldMapOpen);
        assertEquals(0, scene.mapId);
        d.key(52, 1);
        assertEquals(3, scene.selectedLocation);
        // Location 3 is still locked, so confirming keeps the world map open and shows the
        // refusal.
        d.key(53, 1);
        assertTrue(scene.worldMapOpen);
        assertEquals("无法进入", scene.messageText);
        d.key(54, 1);
        assertEquals(0, scene.selectedLocation);
        // The extra frames let the transition into map 13 finish.
        d.key(53, 40);
        assertFalse(scene.worldMapOpen);
        assertEquals(13, scene.mapId);
        // entrance 4 of map 13: area (row 17, col 11, 1x2) facing up
        assertEquals(192, hero.getX(0));
        assertEquals(250, hero.getY(0));
    }

    @Test
    public void storySceneAndNpcTalk() throws Throwable {
        d = new Driver();
        // Driver.start, unlike newGame, leaves the opening scene running, so plot 0 can be checked
        // before it ends.
        d.start();
        scene = d.game.scene;
        // a new game on map 8 at plot 0 plays scene0 and locks the field keys
        assertEquals(0, scene.plotStage);
        assertTrue(d.game.script.running);
        assertTrue(scene.keysLocked);
        d.read();
        assertEquals(1, scene.plotStage);
        assertTrue(scene.bossBattle);
        assertFalse(scene.keysLocked);
        // the villager (id 1) stands at (16,19)
        d.hold(52, 10);
        d.hold(50, 9);
        d.frames(2);
        d.key(53, 2);
        assertTrue(d.game.script.running);
        d.read();
        assertFalse(scene.keysLocked);
    }

    /** How many of items 0-4, the ones a pickup grants, the bag holds. */
    private int granted() {
        int n = 0;
        for (int i = 0; i < 5; i++) {
            n += scene.bag.countOf(i);
        }
        return n;
    }

    @Test
    public void pickupGrantsOnceAndStaysGone() throws Throwable {
        start();
        int size = granted();
        d.hold(54, 13);
        // Right 65 px to x 385 (col 24), then up 40 px to y 328 (row 20): the same spot that the
        // reload check below sets directly.
        d.hold(50, 8);
        assertEquals(size + 1, granted());
        assertEquals("获得物品", scene.messageText);
        assertTrue(d.game.npcSprite.isHidden(0));
        // the map reloads: the pickup is gone and grants nothing on touch
        scene.beginTransitionOut();
        d.frames(40);
        hero.setX(0, 24 * 16);
        hero.setY(0, 20 * 16 + 8);
        d.frames(5);
        assertTrue(d.game.npcSprite.isHidden(0));
        assertEquals(size + 1, granted());
    }

    @Test
    public void flyingNeedsPurchase() throws Throwable {
        start();
        // With flyUnlocked at 0, the flying key is refused and the mode stays 0.
        d.key(42, 2);
        assertEquals(0, hero.mode);
        assertEquals("没有购买", scene.messageText);
        // Let the refusal close before the key is pressed again.
        waitMessage();
        scene.flyUnlocked = 1;
        d.key(42, 2);
        assertEquals(1, hero.mode);
        d.key(42, 2);
        assertEquals(0, hero.mode);
    }

    @Test
    public void taskArrowReachPlaceFinishScriptQuestPage() throws Throwable {
        start();
        // the scene after the tutorial battle accepts task 2
        d.game.script.playScene("End");
        d.read();
        assertEquals(1, TaskManager.getAcceptedCount());
        assertEquals(2, TaskManager.getTaskId(0));
        assertEquals("探访石碑", GameData.slotTexts[0]);
        // the route's first step is map 8's east exit, up and to the right of the hero
        int sx = hero.getX(0) - TileMap.getViewX();
        int sy = hero.getY(0) - TileMap.getViewY();
        int[] rgb = new int[1];
        d.screen.getRGB(rgb, 0, 1, sx + 50, sy - 50, 1, 1);
        assertEquals(0xffd000, rgb[0] & 0xffffff);
        walkToValley();
        assertFalse(scene.exitSouth);
        // the tablet at (11,7): within 2 tiles of (11,8) completes the task and plays its finish
        d.hold(54, 15);
        d.hold(50, 8);
        assertTrue(d.game.script.running);
        d.read();
        // the finish scene accepts the next task, talk to the smith
        assertEquals(1, TaskManager.getAcceptedCount());
        assertEquals(1, TaskManager.getTaskId(0));
        assertEquals("拜访铁匠", GameData.slotTexts[0]);
        // task 1 closes nothing on map 13
        assertTrue(scene.exitSouth);
    }
}
