/*
 * Each test builds a fresh Driver, reaches the field with newGame or pastTutorial, then steers the
 * status menu (Driver.menu) or the system menu (Driver.system) with key codes and checks the
 * shared statics of GameScene, GameCanvas and GameData, the bag and the scene's message text. Key
 * 53 confirms, -7 backs out one level, -2 steps down and -4 steps right, as the Driver's helpers
 * use them. Waits of 60 frames let a shown message go away before the next key is sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 14-21: the status menu's pages and the system menu, from a new game's field. */
@RunWith(MidletRunner.class)
public class MenuTest {

    @Test
    public void statusShowsTheMemberAndBackCloses() throws Throwable {
        // GameScene.state 1 is the menu state this test sees once the status tab is open.
        Driver d = new Driver();
        d.pastTutorial();
        d.menu(0);
        assertEquals(1, GameScene.state);
        assertEquals(0, d.game.scene.menuPage);
        d.key(-2, 2);
        assertEquals("the hero has no beast detail page", 0, d.game.scene.menuPage);
        d.key(-4, 2);
        assertEquals("one member: the cursor stays", 0, d.game.scene.cursor);
        // The first back key only leaves the page, so the state stays 1; the second closes the
        // menu and returns to state 0.
        d.key(-7, 1);
        assertFalse(d.game.scene.menuActive);
        d.key(-7, 1);
        assertEquals(0, GameScene.state);
    }

    @Test
    public void equipPutsTheSwordOnAndRecomputesAttack() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        GameScene s = d.game.scene;
        s.bag.addItems(109, 1);
        // Column 39 of member 0's row is read before equipping, so the check below can expect
        // exactly 8 more.
        int attack = GameData.grid[0][39];
        d.menu(1);
        // The first confirm chooses the sword's row and the second equips it; column 33 then holds
        // the item id, and the bag loses its only copy.
        d.key(53, 1);
        d.key(53, 1);
        assertEquals("装备成功", s.messageText);
        assertEquals(109, GameData.grid[0][33]);
        assertEquals(attack + 8, GameData.grid[0][39]);
        assertEquals(0, s.bag.countOf(109));
    }

    @Test
    public void medicineHealsTheChosenMember() throws Throwable {
        Driver d = new Driver();
        d.pastTutorial();
        GameScene s = d.game.scene;
        // pastTutorial empties the bag, so pills starts at 2.
        s.bag.addItems(0, 2);
        int pills = s.bag.countOf(0);
        // HP is set to 10 so the heal stays visible.
        GameData.grid[0][0] = 10;
        d.menu(2);
        d.key(53, 1);
        d.key(53, 1);
        d.key(53, 1);
        assertEquals(9, s.menuPage);
        d.key(53, 1);
        // The heal is column 49 times 30 / 100 plus 10; for example, with 100 in column 49 it
        // heals 30 + 10, so HP goes from 10 to 50.
        assertEquals(10 + GameData.grid[0][49] * 30 / 100 + 10, GameData.grid[0][0]);
        assertEquals(pills - 1, s.bag.countOf(0));
        // an MP pill restores empty MP
        s.bag.removeItems(0, pills - 1);
        s.bag.addItems(3, 1);
        GameData.grid[0][2] = 0;
        d.frames(60);
        d.key(53, 1);
        // The MP is 0 before, so it becomes column 50 times 30 / 100 plus 10; for example, 50
        // gives 25.
        assertEquals(GameData.grid[0][50] * 30 / 100 + 10, GameData.grid[0][2]);
    }

    @Test
    public void craftMakesTheCharmFromHides() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        GameScene s = d.game.scene;
        d.menu(3);
        d.key(53, 1);
        d.key(53, 1);
        // The first attempt fails because no hides are held.
        assertEquals("材料不足", s.messageText);
        d.frames(60);
        s.bag.addItems(9, 3);
        d.key(53, 1);
        assertEquals("制作成功", s.messageText);
        assertEquals(1, s.bag.countOf(8));
        // One hide of the three is left, so the charm used two.
        assertEquals(1, s.bag.countOf(9));
    }

    @Test
    public void craftingTheTaskItemOnMap29FinishesTheTaskAfterTheMenu() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        GameScene s = d.game.scene;
        d.game.script.loadScript("t_task1");
        d.game.script.playScene("t_task1_finish");
        d.read();
        // The finish scene of t_task1 leaves task 11 accepted in slot 0.
        assertEquals(11, com.game.task.TaskManager.getTaskId(0));
        // The map id is set directly, with no reload, because only the current id matters for this
        // task.
        s.mapId = 29;
        s.bag.addItems(9, 2);
        d.menu(3);
        d.key(53, 1);
        d.key(53, 1);
        assertEquals("制作成功", s.messageText);
        // The task is dropped as soon as the craft succeeds, while the menu is still open.
        assertEquals(0, com.game.task.TaskManager.getAcceptedCount());
        // the finish scene waits for the field: the menu still takes its keys
        d.key(-7, 1);
        d.key(-7, 5);
        assertEquals(0, GameScene.state);
        assertTrue(d.game.script.running);
        assertTrue(s.keysLocked);
        d.read();
        assertFalse(s.keysLocked);
        // no task is left: the quest page is blank and the arrow gone
        assertEquals("", GameData.slotTexts[0]);
        assertFalse(s.taskTracker.active);
    }

    @Test
    public void teamSendsARecruitToFightAndBack() throws Throwable {
        Driver d = new Driver();
        d.pastTutorial();
        GameScene s = d.game.scene;
        d.game.script.loadScript("say");
        d.game.script.playScene("say_6");
        d.read();
        assertEquals(6, GameScene.state);
        // Two confirms on the recruit screen (state 6) take the recruit, which raises
        // GameData.turn to 2.
        d.key(53, 1);
        d.key(53, 1);
        assertEquals(2, GameData.turn);
        assertEquals(0, s.bag.getGold());
        d.key(-7, 1);
        d.menu(4);
        // One step down reaches the recruit, and two confirms send it to fight: flags[3] and count
        // both become 2.
        d.key(-2, 1);
        d.key(53, 1);
        d.key(53, 1);
        assertEquals(2, GameData.flags[3]);
        assertEquals(2, GameData.count);
        d.frames(60);
        // Stepping right and confirming sets the recruit back: flags[3] and count both return to
        // 1.
        d.key(-4, 1);
        d.key(53, 1);
        assertEquals(1, GameData.flags[3]);
        assertEquals(1, GameData.count);
        d.frames(60);
        d.key(-7, 1);
        // Back on the leader's row, the same swap is refused.
        d.key(-1, 1);
        d.key(53, 1);
        d.key(53, 1);
        assertEquals("the leader cannot wait", "无法替换", s.messageText);
    }

    @Test
    public void questPageShowsTheAcceptedTask() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        d.game.script.playScene("End");
        d.read();
        d.menu(5);
        d.key(53, 2);
        assertEquals("探访石碑", GameData.slotTexts[0]);
        assertTrue(d.game.textBox.getPageCount() > 0);
        // The quest page puts the task's title in slotTexts and its text in slotNames.
        assertEquals("去修真谷里看看那块古老的石碑。", GameData.slotNames[0]);
    }

    @Test
    public void unpaidPurchaseGrantsNothing() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        GameScene s = d.game.scene;
        d.menu(6);
        d.key(-2, 1);
        d.key(-2, 1);
        d.key(53, 1);
        // The third purchase entry moves the canvas to state 4.
        assertEquals(4, GameCanvas.state);
        d.key(-6, 1);
        d.key(-6, 1);
        d.key(53, 1);
        assertEquals("the stand-in answers unpaid", d.game.payment.phaseNext, d.game.payment.phase);
        d.key(53, 1);
        // The canvas returns to state 3, and neither the flying unlock nor the money bonus has
        // changed.
        assertEquals(3, GameCanvas.state);
        assertEquals(0, s.flyUnlocked);
        assertEquals(1, s.moneyBonus);
    }

    @Test
    public void systemSavesAndLoadsTheSave() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        GameScene s = d.game.scene;
        d.system(1);
        // A new game is still at plot 1 with bossBattle set, so saving is refused; the End scene
        // below clears this before the next try.
        assertEquals("the tutorial's boss flag is not saved", "无法保存", s.messageText);
        d.frames(60);
        d.key(-1, 1);
        d.key(53, 1);
        d.game.script.playScene("End");
        d.read();
        int x = d.game.hero.getX(0);
        d.system(2);
        assertEquals("no save this session", "无法读取", s.messageText);
        d.key(-1, 1);
        d.frames(60);
        d.key(53, 1);
        // The cursor moves up from load to save.
        assertEquals("保存成功", s.messageText);
        s.bag.setGold(7);
        d.game.hero.setX(0, x + 64);
        d.key(-2, 1);
        d.key(53, 1);
        d.frames(40);
        assertEquals(0, GameScene.state);
        assertEquals(3, GameCanvas.state);
        assertEquals(200, s.bag.getGold());
        // The loaded x is the saved x rounded down to a 16 px tile; for example, 325 becomes 320.
        // The extra 64 px and the 7 gold set after the save are both undone.
        assertEquals(x / 16 * 16, d.game.hero.getX(0));
    }

    @Test
    public void systemHelpSoundBackAndExitToTitle() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        GameScene s = d.game.scene;
        // The help page opens; one step down then brings the text box to page index 2.
        d.system(3);
        assertTrue(s.helpOpen);
        d.frames(1);
        d.key(-2, 1);
        assertEquals(2, d.game.textBox.getPageIndex());
        d.key(-7, 1);
        d.key(-2, 1);
        // Two confirms on the sound entry turn the music on.
        d.key(53, 1);
        d.key(53, 1);
        assertTrue(GameCanvas.musicEnabled);
        d.key(-7, 1);
        d.key(-1, 1);
        d.key(-1, 1);
        d.key(-1, 1);
        d.key(-1, 1);
        d.key(53, 1);
        assertEquals(0, GameScene.state);
        // Exiting to the title and then picking the first entry repeats Driver.start, including
        // the confirm past the overwrite warning.
        d.system(5);
        d.frames(20);
        assertEquals(2, GameCanvas.state);
        d.pick(0);
        if (GameCanvas.state == 2) {
            d.key(53, 1);
        }
        d.frames(20);
        assertEquals("a new game starts again", 3, GameCanvas.state);
        assertTrue(d.game.script.running);
    }
}
