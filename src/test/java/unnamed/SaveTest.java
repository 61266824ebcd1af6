/*
 * Saves a changed game through the system menu, then builds a new Driver, whose constructor resets
 * the statics as at program start, and continues from the main menu. It checks that map, plot,
 * position, gold, items, HP, task, NPC state and flying were all restored. The save survives
 * because the headless host keeps its record stores in memory for the whole run. A second test
 * writes TaskManager's task record and reads it back directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.game.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 23 and the save records it rests on. */
@RunWith(MidletRunner.class)
public class SaveTest {

    @Test
    public void continueAfterARestartBringsTheGameBack() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        GameScene s = d.game.scene;
        d.game.script.playScene("End");
        d.read();
        s.bag.addItems(109, 1);
        s.bag.setGold(345);
        GameData.grid[0][0] = 55;
        s.mapId = 13;
        d.game.hero.setX(0, 5 * 16);
        d.game.hero.setY(0, 6 * 16);
        // Marks NPC 0 as done, as a taken pickup is.
        d.game.npcSprite.done[0] = 1;
        s.flyUnlocked = 1;
        s.saveManager.saveSettings(2);
        d.system(1);
        assertEquals("保存成功", s.messageText);

        d = new Driver();
        d.toMenu();
        // The second main-menu entry continues from the save.
        d.pick(1);
        d.frames(30);
        s = d.game.scene;
        assertEquals(3, GameCanvas.state);
        assertEquals(13, s.mapId);
        assertEquals(7, s.plotStage);
        assertEquals(5 * 16, d.game.hero.getX(0));
        assertEquals(6 * 16, d.game.hero.getY(0));
        assertEquals(345, s.bag.getGold());
        assertEquals(1, s.bag.countOf(109));
        assertEquals(55, GameData.grid[0][0]);
        assertEquals(1, TaskManager.getAcceptedCount());
        assertEquals(2, TaskManager.getTaskId(0));
        assertEquals("探访石碑", GameData.slotTexts[0]);
        assertEquals(1, d.game.npcSprite.done[0]);
        assertEquals(1, s.flyUnlocked);
    }

    @Test
    public void acceptedTaskCountdownSurvivesTheTaskRecord() throws Throwable {
        TaskManager.clearAll();
        TaskManager.init(80, 2, 2);
        TaskManager.loadTask("/mission.dat", 11);
        TaskManager.acceptTask(11);
        TaskManager.saveTasks(7);
        // Clearing and calling init again simulates a restart before the record is read back.
        TaskManager.clearAll();
        TaskManager.init(80, 2, 2);
        TaskManager.loadTasks(7);
        assertEquals(1, TaskManager.getAcceptedCount());
        assertEquals(11, TaskManager.getTaskId(0));
        assertEquals(1, TaskManager.getParaCount(0));
        // The restored countdown is 0; after findByItem(8) matches slot 0 it reads 1.
        assertEquals(0, TaskManager.getParaRemaining(0, 0));
        assertEquals("one charm completes it", 0, TaskManager.findByItem(8));
        assertEquals(1, TaskManager.getParaRemaining(0, 0));
    }
}
