/*
 * Drives the game through a Driver that feeds frames and key codes, and checks the static
 * GameCanvas flags (state, musicEnabled, running) and the menu's index. Those statics and the RMS
 * record stores persist between tests. Tests that need a fresh flag reset it first, and tests that
 * need no save delete the save store before starting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 1-3: start, the main menu's entries, pause. */
@RunWith(MidletRunner.class)
public class TitleTest {

    @Test
    public void startRunsLoadingIntroSoundPromptTitleThenMenu() throws Throwable {
        Driver d = new Driver();
        assertEquals(1, GameCanvas.state);
        d.frames(20);
        assertEquals(2, GameCanvas.state);
        d.key(-6, 1);
        assertFalse("keys wait for the intro", GameCanvas.musicEnabled);
        d.frames(50);
        d.key(-6, 1);
        assertTrue("yes turns music on", GameCanvas.musicEnabled);
        d.key(53, 1);
        d.key(-4, 1);
        // 53 is Canvas.KEY_NUM5 and takes the title to the menu; -4 then moves the index from 0 to
        // 1.
        assertEquals(1, d.game.menuScreen.menuIndex);
        d.key(-3, 1);
        d.key(-3, 1);
        // Two -3 presses from index 1 go 1 → 0 → last entry (6 with the seven entries checked
        // below).
        assertEquals("left wraps", d.game.menuScreen.menuOptions.length - 1, d.game.menuScreen.menuIndex);
        // a start that finds the archive store made leaves it closed
        new Driver();
        // RMS deleteRecordStore throws if the store is still open, so this line passing proves the
        // second start closed it.
        RecordStore.deleteRecordStore("abc");
    }

    @Test
    public void newGameWarnsOnlyWhenASaveExists() throws Throwable {
        // Clears the save first so the first Driver's menu finds none, whatever earlier tests
        // saved.
        deleteSave();
        Driver d = new Driver();
        d.toMenu();
        d.pick(0);
        assertEquals("no save: straight in", 1, GameCanvas.state);
        d.frames(20);
        d.game.scene.saveManager.saveGame(0);
        d = new Driver();
        d.toMenu();
        d.pick(0);
        assertEquals("the warning", 2, GameCanvas.state);
        // -7 declines the warning; the -4 that follows reaching index 1 shows the menu kept index
        // 0.
        d.key(-7, 1);
        d.key(-4, 1);
        assertEquals("back to the menu", 1, d.game.menuScreen.menuIndex);
        d.key(-3, 1);
        d.key(53, 1);
        d.key(53, 1);
        assertEquals(1, GameCanvas.state);
    }

    @Test
    public void continueWithoutASaveStartsNew() throws Throwable {
        deleteSave();
        Driver d = new Driver();
        d.toMenu();
        d.pick(1);
        d.frames(20);
        assertEquals(3, GameCanvas.state);
        assertEquals(8, d.game.scene.mapId);
        assertTrue("the opening scene plays", d.game.script.running);
    }

    @Test
    public void moreGamesOpensTheAddressAndExits() throws Throwable {
        Driver d = new Driver();
        d.toMenu();
        assertEquals(7, d.game.menuScreen.menuOptions.length);
        d.pick(2);
        d.key(-7, 1);
        d.key(53, 1);
        // Forces running back to true so the assertion sees this exit clear it, not a value left
        // over from another test.
        GameCanvas.running = true;
        d.key(-6, 1);
        assertFalse(GameCanvas.running);
    }

    @Test
    public void helpPagesUpAndDownAndBackReturns() throws Throwable {
        Driver d = new Driver();
        d.toMenu();
        d.pick(3);
        assertEquals(1, d.game.textBox.getPageIndex());
        assertTrue(d.game.textBox.getPageCount() > 1);
        // -2 turns to the next page and 50 (KEY_NUM2) to the previous one; leaving the help screen
        // keeps index 3, so -4 gives 4.
        d.key(-2, 1);
        assertEquals(2, d.game.textBox.getPageIndex());
        d.key(50, 1);
        assertEquals(1, d.game.textBox.getPageIndex());
        d.key(-7, 1);
        d.key(-4, 1);
        assertEquals(4, d.game.menuScreen.menuIndex);
    }

    @Test
    public void settingsToggleMusicAndExitEndsTheMidlet() throws Throwable {
        Driver d = new Driver();
        d.toMenu();
        d.pick(5);
        d.key(53, 1);
        assertTrue(GameCanvas.musicEnabled);
        d.key(-5, 1);
        assertFalse(GameCanvas.musicEnabled);
        d.key(-7, 1);
        GameCanvas.running = true;
        d.pick(1);
        assertFalse(GameCanvas.running);
    }

    @Test
    public void hiddenCanvasPausesAndAKeyResumes() throws Throwable {
        Driver d = new Driver();
        d.newGame();
        d.game.hideNotify();
        d.frames(1);
        // The pause takes effect on the next frame, not inside hideNotify.
        assertEquals(0, GameCanvas.state);
        d.key(53, 1);
        assertEquals("no resume while hidden", 0, GameCanvas.state);
        d.game.showNotify();
        d.key(53, 1);
        assertEquals(3, GameCanvas.state);
        assertEquals(0, GameScene.state);
    }

    /** Removes the record the main menu checks for a save. */
    static void deleteSave() throws Exception {
        // A missing store already means no save, so that exception is ignored.
        try {
            RecordStore.deleteRecordStore("11111");
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
        }
    }
}
