/*
 * Plays battles through a Driver that sends key codes and advances frames, as a player would. Each
 * test calls newGame, which sets the four fields to one game's scene, battle menu and monster
 * controller, and replaces the canvas's shared Random so every roll is fixed. Tests then set the
 * static GameData tables or the battle menu's arrays directly and read the results back. The
 * expected numbers come from the shipped data after the tutorial, such as 120 HP for the hero, 30
 * for the wolf and 200 gold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.game.task.TaskManager;

/** Jobs 11-13 and the tutorial boss battle, played on map 8 through the canvas's keys and paint. */
@RunWith(MidletRunner.class)
public class BattleTest {

    /**
     * Set anew by newGame; all four belong to the same game.
     */
    Driver d;
    GameScene s;
    BattleMenu b;
    MonsterController m;

    /** A new game, past its tutorial or not; every random roll gives `roll` (57: wolf demon, no crit, escape fails). */
    private void newGame(final int roll, boolean tutorial) throws Throwable {
        d = new Driver();
        if (tutorial)
            d.newGame();
        else
            d.pastTutorial();
        s = d.game.scene;
        b = d.game.battleMenu;
        m = d.game.monsterController;
        // Only nextInt() is overridden; Random's other methods still draw real values, so the
        // fixed roll reaches just the code that calls nextInt().
        GameCanvas.random = new Random() {
            public int nextInt() {
                return roll;
            }
        };
    }

    /** The hero steps beside the village monster (id 50, slot 4) and waits until it attacks. */
    private void touchMonster() throws Throwable {
        assertEquals(50, m.getId(4));
        // The hero is placed 30 pixels right of the monster at the same height, and the battle
        // must start within 60 frames.
        d.game.hero.setX(0, m.getX(4) + 30);
        d.game.hero.setY(0, m.getY(4));
        for (int i = 0; i < 60 && !s.inBattle; i++) {
            d.frames(1);
        }
        assertTrue(s.inBattle);
    }

    /** A normal battle after the tutorial (plot 7), on the command menu. */
    private void fight(int roll) throws Throwable {
        newGame(roll, false);
        touchMonster();
        d.frames(40);
    }

    /** Sends the keys, with time for each to play out, until the battle waits for a command. */
    private void play(int[] keys) throws Throwable {
        for (int i = 0; i < keys.length; i++) {
            d.key(keys[i], 2);
        }
        // 2, 4 and 13 are the states these tests reach on the command menu, after a win and after
        // a defeat, so each call stops where the next command can be given.
        for (int i = 0; i < 200 && s.inBattle && b.state != 2 && b.state != 4 && b.state != 13; i++) {
            d.frames(1);
        }
    }

    @Test
    public void monsterReachingHeroStartsBattle() throws Throwable {
        newGame(57, false);
        GameCanvas.musicEnabled = true;
        touchMonster();
        assertEquals("firght.mid", GameCanvas.musicName);
        assertTrue(m.isHidden(4));
        assertEquals(4, GameScene.state);
        d.frames(40);
        assertEquals(0, GameScene.state);
        assertTrue(GameCanvas.musicEnabled);
        assertEquals(2, b.state);
        assertEquals(0, b.current);
        assertTrue(b.isActive(0) && b.isActive(3));
        // 120 and 30 are the hero's and the wolf's full HP.
        assertEquals(120, b.hp[0]);
        assertEquals(30, b.hp[3]);
    }

    @Test
    public void attackHurtsEnemyAndEnemyStrikesBack() throws Throwable {
        fight(57);
        d.key(53, 1);
        d.key(53, 1);
        for (int i = 0; i < 60 && b.hp[3] == 30; i++) {
            d.frames(1);
        }
        // Attack 12 less defense 2 takes 10 off the wolf's 30, as damageFormula also shows.
        assertEquals(30 - (12 - 2), b.hp[3]);
        assertEquals(4, b.getAction(3));
        // the way back starts at the hero's own slot, on screen
        int back = -1;
        for (int i = 0; i < 100 && back < 0; i++) {
            d.frames(1);
            for (int k = 0; k < 30; k++) {
                // The screen x is the world x minus the camera's x; the actor is the one running
                // action 78 in action state 3.
                if (s.actors.isActive(k) && s.actors.getActionId(k) == 78 && s.actors.getActionState(k) == 3)
                    back = s.actors.getX(k) - com.action.Camera.getX();
            }
        }
        assertTrue(back > 120 && back < 240);
        play(new int[0]);
        // The wolf's attack 9 less the hero's defense 5 costs 4 HP.
        assertEquals(120 - (9 - 5), b.hp[0]);
        assertEquals(0, b.current);
    }

    @Test
    public void magicCostsMp() throws Throwable {
        newGame(57, false);
        // One skill, 186, is given to member 0 before the battle starts, so it appears in the
        // skill menu.
        GameData.counters[0] = 1;
        GameData.slots[0][0] = 186;
        touchMonster();
        d.frames(40);
        // a skill after an attack deals its own flat damage
        play(new int[] {53, 53});
        assertEquals(30 - (12 - 2), b.hp[3]);
        d.frames(20);
        play(new int[] {52, 53, 53, 53});
        assertEquals(40 - 5, b.mp[0]);
        assertEquals(0, b.hp[3]);
    }

    @Test
    public void itemHeals() throws Throwable {
        fight(57);
        s.bag.addItems(0, 2);
        b.hp[0] = 50;
        play(new int[] {52, 52, 53, 53, 53});
        // At least 50 + 120*30/100 + 10 = 96: a 30% heal plus 10.
        assertTrue(b.hp[0] >= 50 + 120 * 30 / 100 + 10);
        assertEquals(1, s.bag.countOf(0));
        // an MP pill restores empty MP
        s.bag.addItems(3, 1);
        b.mp[0] = 0;
        d.frames(20);
        play(new int[] {52, 52, 53, 56, 53, 53});
        assertEquals(0, s.bag.countOf(3));
        assertTrue(b.mp[0] > 0);
    }

    @Test
    public void aMemberFightsWithItsOwnGridRowAndSkills() throws Throwable {
        newGame(57, false);
        // roster entry 2, whose stats are in grid row 1, fights in battle slot 0
        GameData.flags[0] = 0;
        GameData.flags[2] = 2;
        GameData.order[2] = 1;
        GameData.counters[2] = 1;
        GameData.slots[2][0] = 191;
        GameData.slots[0][0] = 186;
        touchMonster();
        d.frames(40);
        assertEquals(GameData.grid[1][49], b.maxHp[0]);
        b.hp[0] = 10;
        b.hp[3] = 1000;
        b.attack[3] = 0;
        play(new int[] {52, 53, 53, 53});
        // With attack 0 the enemy still deals 1, the same floor damageFormula shows with defense
        // 50.
        assertEquals("healed by its skill, then hit for 1", 10 + b.maxHp[0] * 10 / 100 - 1, b.hp[0]);
        b.saveStats();
        assertEquals(b.hp[0], GameData.grid[1][0]);
    }

    @Test
    public void annihilateCosts200AndKills() throws Throwable {
        fight(57);
        play(new int[] {52, 52, 52, 53});
        // All 200 starting gold is spent.
        assertEquals(0, s.bag.getGold());
        assertEquals(0, b.hp[3]);
        assertEquals(4, b.state);
        d.frames(30);
        assertTrue(b.isHidden(3));
    }

    @Test
    public void shopGivesMessageAndEscapeCanFail() throws Throwable {
        fight(57);
        play(new int[] {52, 52, 52, 52, 53});
        assertEquals("无法使用", s.messageText);
        d.frames(60);
        d.key(52, 2);
        d.key(53, 2);
        assertEquals("逃跑失败", s.messageText);
        assertTrue(s.inBattle);
        // The failed escape passes the turn to the enemy in slot 3.
        assertEquals(3, b.current);
    }

    @Test
    public void talismanHitsEnemy() throws Throwable {
        fight(57);
        s.bag.addItems(8, 1);
        play(new int[] {54, 53, 53, 53});
        assertEquals(0, s.bag.countOf(8));
        assertTrue(b.hp[3] < 30);
    }

    @Test
    public void victoryGivesRewardsAndLevelUp() throws Throwable {
        fight(57);
        b.hp[3] = 1;
        play(new int[] {53, 53});
        assertEquals(4, b.state);
        assertEquals(2400, b.expReward);
        d.key(53, 2);
        assertEquals(12, b.state);
        // 2400 experience lifts the hero from level 1 to 2, and the next threshold becomes 804.
        assertEquals(2, GameData.grid[0][10]);
        assertEquals(804, GameData.grid[0][18]);
        d.key(53, 2);
        assertFalse(s.inBattle);
        assertEquals(1, s.bag.countOf(9));
        // The 200 gold held plus the 7 won.
        assertEquals(200 + 7, s.bag.getGold());
        assertEquals("run.mid", GameCanvas.musicName);
        d.frames(40);
        assertEquals(0, GameScene.state);
    }

    @Test
    public void escapeReturnsToFieldWithItsPeople() throws Throwable {
        // A roll of 0 lets the escape succeed; no experience is gained and only the fought monster
        // stays hidden.
        fight(0);
        play(new int[] {52, 52, 52, 52, 52, 53});
        assertFalse(s.inBattle);
        assertEquals(0, GameData.grid[0][11]);
        d.frames(40);
        assertEquals(0, GameScene.state);
        for (int i = 0; i < 4; i++) {
            assertTrue(m.isActive(i) && !m.isHidden(i));
        }
        assertTrue(m.isHidden(4));
    }

    @Test
    public void defeatReturnsToTitle() throws Throwable {
        fight(57);
        b.hp[0] = 1;
        play(new int[] {53, 53});
        assertEquals(13, b.state);
        d.key(53, 1);
        d.frames(40);
        assertEquals(2, GameCanvas.state);
    }

    /** Reads the chapter's line, then gives the chapter's command with its keys. */
    private void chapter(int plot, int command, int[] keys) throws Throwable {
        // The script must be running with the expected command before the line is read and the
        // keys are sent.
        assertTrue(d.game.script.running);
        assertEquals(command, b.command);
        d.read();
        assertEquals(plot, s.plotStage);
        play(keys);
    }

    @Test
    public void tutorialBossBattle() throws Throwable {
        newGame(57, true);
        assertTrue(s.bossBattle);
        assertEquals(1, s.plotStage);
        assertEquals(0, GameData.flags[0] & 2);
        touchMonster();
        d.frames(40);
        assertEquals(20, b.getType(3));
        assertEquals(2, b.partySlots[0]);
        int boss = b.hp[3];
        chapter(2, 1, new int[] {53, 53});
        assertTrue(b.hp[3] < boss);
        chapter(3, 2, new int[] {53, 53, 53});
        // 900 MP less the skill's cost of 5.
        assertEquals(900 - 5, b.mp[0]);
        b.hp[0] = 100;
        chapter(4, 3, new int[] {53, 53, 53});
        assertTrue(b.hp[0] > 100);
        assertEquals(0, s.bag.countOf(0));
        boss = b.hp[3];
        chapter(5, 7, new int[] {53, 53, 53});
        assertEquals(0, s.bag.countOf(80));
        assertTrue(b.hp[3] > 0 && b.hp[3] < boss);
        chapter(6, 4, new int[] {53});
        assertEquals(0, s.bag.getGold());
        assertEquals(0, b.hp[3]);
        assertEquals(4, b.state);
        d.key(53, 40);
        assertFalse(s.inBattle);
        assertFalse(s.bossBattle);
        assertEquals(7, s.plotStage);
        d.read();
        assertEquals(1, TaskManager.getAcceptedCount());
        assertEquals(1, GameData.turn);
        assertEquals(2, GameData.flags[0]);
        assertEquals(0, GameData.flags[2]);
    }

    @Test
    public void levelThresholdIsStrictAndLevelUpRefills() throws Throwable {
        newGame(57, false);
        Initializer in = s.initializer;
        assertEquals(780, GameData.grid[0][18]);
        GameData.grid[0][11] = 780;
        // Experience equal to the threshold 780 is not enough; 781 is.
        assertFalse(in.checkLevelUp(0));
        int maxHp = GameData.grid[0][1];
        int growth = GameData.grid[0][20];
        GameData.grid[0][0] = 1;
        GameData.grid[0][11] = 781;
        assertTrue(in.checkLevelUp(0));
        assertEquals(2, GameData.grid[0][10]);
        assertEquals(maxHp + growth, GameData.grid[0][1]);
        assertEquals(GameData.grid[0][49], GameData.grid[0][0]);
        assertEquals(GameData.grid[0][50], GameData.grid[0][2]);
        // Experience goes back to 0, so the 1 point over 780 is not carried.
        assertEquals(0, GameData.grid[0][11]);
        assertEquals(804, GameData.grid[0][18]);
    }

    @Test
    public void damageFormula() throws Throwable {
        fight(57);
        b.physicalAttack = true;
        b.attack[0] = 12;
        b.defense[3] = 2;
        b.hp[3] = 100;
        b.dealDamage(0, 3);
        // 12 - 2 = 10 off 100; against defense 50 the hit still deals 1, and a certain crit
        // doubles the 10 to 20, leaving 69.
        assertEquals(90, b.hp[3]);
        b.defense[3] = 50;
        b.dealDamage(0, 3);
        assertEquals(89, b.hp[3]);
        b.defense[3] = 2;
        b.critRate[0] = 100;
        b.dealDamage(0, 3);
        assertEquals(69, b.hp[3]);
        assertEquals(20, b.damageValue[3]);
        b.physicalAttack = false;
        b.dealDamage(0, 3);
        assertEquals(0, b.hp[3]);
        s.bossBattle = true;
        b.dealDamage(3, 0);
        // In a boss battle the enemy's hit leaves the hero at 120.
        assertEquals(120, b.hp[0]);
        b.annihilate = true;
        b.hp[4] = 5;
        b.dealDamage(0, 4);
        assertEquals(5, b.hp[4]);
        assertEquals(2000, b.damageValue[5]);
    }

    @Test
    public void turnOrderBySpeedSkipsTheFallen() throws Throwable {
        fight(57);
        assertEquals(1, b.speed[3]);
        assertEquals(0, b.turnOrder[0]);
        b.speed = new int[] {5, 9, 5, 1, 1, 1};
        b.sortTurnOrder();
        // A higher speed goes first, and ties keep slot order, so speed 9 puts slot 1 ahead of
        // slots 0 and 2.
        assertEquals("[1, 0, 2, 3, 4, 5]", java.util.Arrays.toString(b.turnOrder));
        b.hp = new int[] {1, 0, 1, 1, 0, 0};
        b.turnIndex = 0;
        int[] expected = {0, 2, 3, 0};
        for (int k = 0; k < expected.length; k++) {
            // Each call advances the index before picking and skips slots with 0 HP: index 1 gives
            // slot 0, then 2 and 3; 4 and 5 are down, index 0 is slot 1, also down, so it wraps to
            // slot 0.
            b.nextTurn();
            assertEquals(expected[k], b.current);
        }
    }

    @Test
    public void rewardsRollDropsAndShareExperienceAmongTheLiving() throws Throwable {
        // A roll of 58 gives a smaller reward than 57 does: 120 experience, 8 money and one of
        // item 9.
        fight(58);
        assertEquals(120, b.expReward);
        assertEquals(8, b.moneyReward);
        assertEquals(9, b.drops[0][0]);
        assertEquals(1, b.drops[0][1]);
        assertEquals(0, b.drops[1][1]);
        GameData.grid[0][11] = 0;
        b.hp[0] = 0;
        // A fallen member gains nothing; a living one gains the 120 and has its HP written back.
        b.saveStats();
        assertEquals(0, GameData.grid[0][11]);
        b.hp[0] = 7;
        b.saveStats();
        assertEquals(120, GameData.grid[0][11]);
        assertEquals(7, GameData.grid[0][0]);
        b.escaped = true;
        // Once escaped is set, saving again adds no experience.
        b.saveStats();
        assertEquals(120, GameData.grid[0][11]);
    }
}
