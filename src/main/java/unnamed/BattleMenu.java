/*
 * Runs a turn-based battle between party slots 0 to 2 and enemy slots 3 to 5, whose stats sit in
 * parallel per-slot arrays. initBattle copies party stats from GameData.grid and enemy stats from
 * the scene's sprite data, sorts the turn order by speed and loads the sprites; releaseBattle
 * drops all of it again. Every frame paintBattle draws the status bars and then acts on the byte
 * `state`: it waits out action animations, hands each turn to the command menu or the enemy
 * routine, and draws the menus, rewards, level-up and defeat screens. handleKey moves cursors and
 * commits choices through performAction. Damage lands later, when endTurn sees a hit frame and
 * calls markTarget, which calls dealDamage; saveStats writes HP, MP and experience back on victory
 * or escape.
 */
package unnamed;

import com.action.ActorGroup;
import com.action.SpriteBank;
import com.action.Camera;
import com.se.game.goods.GoodsTables;
import javax.microedition.lcdui.Graphics;

/**
 * Every per-slot array uses indices 0..2 for party members and 3..5 for enemies. A selection
 * target is kept as 0..2 and has 3 added to it when it names an enemy.
 */
public final class BattleMenu
  extends ActorGroup
{
  private GameCanvas game;
  /**
   * Counts frames in state 3 before an enemy acts. State 0 sets it back to 0 on every frame, so
   * each enemy turn waits its full 30 frames again.
   */
  int waitTicks = 0;
  /**
   * These stat arrays are allocated by initBattle with six entries and set to null by
   * releaseBattle, so any read between releaseBattle and the next initBattle throws.
   */
  int[] maxHp;
  int[] maxMp;
  int[] hp;
  int[] mp;
  int[] attack;
  int[] defense;
  int[] dodge;
  int[] speed;
  int[] critRate;
  int[] extraStat1;
  int[] extraStat2;
  int[] extraStat3;
  int[] extraStat4;
  int[] extraStat5;
  int[] level;
  /**
   * Slot numbers sorted by sortTurnOrder from fastest to slowest. nextTurn reads them in a cycle,
   * starting at turnIndex.
   */
  int[] turnOrder = { 0, 0, 0, 0, 0, 0 };
  /**
   * Position in turnOrder where the next scan by nextTurn starts. It stays within 0..5 because it
   * wraps from 5 back to 0.
   */
  int turnIndex;
  /**
   * Rows of [item id, count] filled by initBattle. A count of 0 means the drop roll failed, and
   * such a row is neither drawn nor added to the bag.
   */
  int[][] drops;
  /**
   * Frames left to show damageValue over a slot. dealDamage sets this to 30 and paintDamage counts
   * it down.
   */
  int[] damageTimer;
  int[] damageValue;
  String[] enemyNames;
  // 战斗流程状态
  byte state;
  /**
   * The chosen index into commandNames, kept within 1..7. It is also passed to setAction on actor
   * 0, so the menu sprite shows the selected command.
   */
  byte command = 1;
  /**
   * An index within one side, 0..2. Party arrays read it directly, while enemy slots are read as
   * target + 3.
   */
  byte target;
  /**
   * Taken from column 9 of the chosen skill or item. In the target cursor, 1 walks the living
   * enemies, 2 walks the living party members, and any other value visits every party slot, fallen
   * ones included.
   */
  byte targetType;
  /**
   * Taken from column 10 of the chosen skill or item. A value of 2 applies the action to a whole
   * side with no target step; any other value opens a target cursor.
   */
  byte targetRange;
  byte skillIndex;
  /**
   * The cursor row (0..5) and the number of rows scrolled off the top move together with
   * skillIndex, so skillIndex = skillCursor + skillScroll holds as long as they start at 0.
   */
  byte skillCursor = 0;
  byte skillScroll = 0;
  /**
   * The number of enemy slots initBattle fills, starting at slot 3. The enemy cursor wraps at
   * enemyCount - 1.
   */
  byte enemyCount;
  /**
   * Chooses what performAction plays and applies. It also decides whether markTarget hits one
   * target or, for 5 and 10, every living member of the other side.
   */
  byte actionType;
  /**
   * The number of sprite banks, counted upward from 20, that this battle loaded. releaseBattle
   * unloads exactly this many.
   */
  byte loadedSlots;
  /**
   * The member index that finishBattle found ready to level up. State 12 uses it directly as the
   * row in GameData.grid and GameData.codes.
   */
  byte levelUpIndex;
  /**
   * Party slots are drawn at screenWidth + offsetX, so their negative offsets place them near the
   * right edge. Enemies use offsetX alone and sit near the left. On a 240-pixel-wide screen, for
   * example, slot 0 sits at x 190 and slot 3 at x 50. Both sides add height / 2 + offsetY.
   */
  int[] offsetX = { -50, -70, -40, 50, 70, 40 };
  int[] offsetY = { 20, 70, -20, 5, 55, -35 };
  /**
   * Holds the member index (0..6) for each party slot, or -1 when the slot is empty. The array has
   * six entries, but party code reads only 0..2.
   */
  int[] partySlots;
  /**
   * The sum over all enemies of their experience times expBonus. saveStats divides it among the
   * members.
   */
  int expReward;
  int moneyReward;
  boolean ready;
  /**
   * When false, a finished action leaves current unchanged, so the same member gets the menu
   * again. The item and equip pickers clear it, and openMainMenu sets it back, so the cleared
   * value affects only the one action started from a picker.
   */
  boolean advanceTurn;
  boolean physicalAttack;
  /**
   * finishBattle runs on every confirm press in states 4 and 12, but this flag lets it grant the
   * drops and gold only once.
   */
  boolean rewardsGiven;
  /**
   * Set by command 4 and cleared only by initBattle. While it is set, every dealDamage call in the
   * battle leaves HP unchanged and shows 2000 on the enemy slots.
   */
  boolean annihilate;
  /**
   * Makes saveStats skip the experience grant after a successful escape.
   */
  boolean escaped;
  /**
   * The slot whose turn it is, set by nextTurn.
   */
  public byte current;
  /**
   * Indexed by command. Entry 0 is never shown, because command stays within 1..7.
   */
  public String[] commandNames = { "", "攻击", "法术攻击", "道具", "灭", "商店", "逃跑", "副令" };
  
  /**
   * The enabled flag is passed to ActorGroup. The battle arrays stay unallocated until initBattle
   * runs.
   */
  public BattleMenu(boolean enabled, GameCanvas game)
  {
    super(enabled);
    this.game = game;
  }
  
  /**
   * Bubble sort of slot numbers by speed, highest first: six passes of five neighbour swaps each.
   * The strict < keeps the lower slot first on a tie. For example, speeds {8,0,0,1,1,1} sort to
   * 0,3,4,5,1,2, so the empty party slots with speed 0 end up last.
   */
  public final void sortTurnOrder() {
    int m = 0;
    for (int n = 0; n < 6; n++) {
      turnOrder[n] = n;
    }
    for (int n = 0; n < 6; n++) {
      for (m = 0; m < 5; m++) {
        if (speed[turnOrder[m]] < speed[turnOrder[(m + 1)]]) {
          int swap = turnOrder[m];
          turnOrder[m] = turnOrder[(m + 1)];
          turnOrder[(m + 1)] = swap;
        }
      }
    }
  }
  
  /**
   * Checks up to six entries of turnOrder starting at turnIndex, wrapping from 5 to 0, and makes
   * the first slot with HP above 0 the current one, leaving turnIndex just past it. If every slot
   * has 0 HP, the loop ends with current unchanged and turnIndex back at its starting value.
   */
  public final void nextTurn()
  {
    int i = 0;
    for (int n = 0; n < 6; n++) {
      i = turnOrder[turnIndex];
      if (hp[i] > 0) {
        current = (byte)i;
        if (turnIndex < 5) turnIndex += 1;
        else
          turnIndex = 0;
        return;
      }
      if (turnIndex < 5) turnIndex += 1;
      else
        turnIndex = 0;
    }
  }
  
  /**
   * Enemy slots that initBattle never filled still hold 0 from allocation, so only filled slots
   * can keep this false. State 0 switches to state 4 right after a true result, so the saveStats
   * call here runs once per victory.
   */
  public final boolean onEnemiesDefeated()
  {
    for (int n = 3; n < 6; n++)
      if (hp[n] != 0) return false;
    saveStats();
    return true;
  }
  
  /**
   * Empty party slots hold 0 HP, so with a smaller party only the real members decide the result.
   */
  public final boolean allPlayersDown() {
    for (int n = 0; n < 3; n++)
      if (hp[n] != 0) return false;
    return true;
  }
  
  /**
   * The first member, checked from 0 to 6, for which checkLevelUp is true sends the battle to
   * state 12 and ends the call. Only when no member matches are the drops, gold, leaving the
   * battle and the music switch handled. Experience was already written by saveStats when the
   * enemies fell.
   */
  public final void finishBattle() {
    for (int n = 0; n < 7; n++)
      if (game.scene.initializer.checkLevelUp(n)) {
        state = 12;
        levelUpIndex = ((byte)n);
        return;
      }
    if (!rewardsGiven) {
      rewardsGiven = true;
      // Only drop rows whose count roll succeeded reach the bag.
      for (int n = 0; n < 15; n++) {
        if (drops[n][1] > 0)
          game.scene.bag.addItems(drops[n][0], drops[n][1]);
      }
      game.scene.leaveBattle();
      // The current music flag is stored in musicWasOn before music is switched off and a new
      // track name is set. State 1 of paintBattle restores a stored true value.
      game.scene.musicWasOn = GameCanvas.musicEnabled;
      GameCanvas.musicEnabled = false;
      GameCanvas.musicName = "run.mid";
      game.scene.bag.setGold(game.scene.bag.getGold() + moneyReward);
    }
  }
  
  /**
   * Starts a party member's turn. It enters state 2 with command 1, points target at the first
   * living enemy and places actor 0 at the screen centre, camera offset included, as the command
   * sprite.
   */
  public final void openMainMenu() {
    int width = GameCanvas.screenWidth;
    int height = GameCanvas.screenHeight;
    advanceTurn = true;
    target = findFirstAlive();
    state = 2;
    game.scene.actors.setActor(0, Camera.getOffsetX() + width / 2, Camera.getOffsetY() + height / 2, (short)77, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    command = 1;
    // In a boss battle, plot stages 1 to 5 each trigger one script and may preset the command, and
    // setAction shows it. Any other stage triggers nothing and keeps command 1.
    if (game.scene.bossBattle) {
      if (game.scene.plotStage == 1) {
        game.script.trigger("BossLevel1");
      } else if (game.scene.plotStage == 2) {
        game.script.trigger("BossLevel2");
        command = 2;
      } else if (game.scene.plotStage == 3) {
        game.script.trigger("BossLevel3");
        command = 3;
      } else if (game.scene.plotStage == 4) {
        game.script.trigger("BossLevel4");
        command = 7;
      } else if (game.scene.plotStage == 5) {
        game.script.trigger("BossLevel5");
        command = 4;
      }
      game.scene.actors.setAction(0, command, 0);
    }
  }
  
  /**
   * Enters state 5, the enemy cursor, with target already set by openMainMenu. Confirming there
   * starts action 1.
   */
  public final void prepareAttack() {
    state = 5;
    if (!game.scene.actors.isHidden(0))
      game.scene.actors.setHidden(0, true);
    physicalAttack = true;
  }
  
  /**
   * Enters the skill list (state 6) with index, cursor and scroll all reset. Resetting the text
   * box lets paintBattle fill it with the first skill's text.
   */
  public final void openSkillMenu() {
    state = 6;
    if (!game.scene.actors.isHidden(0))
      game.scene.actors.setHidden(0, true);
    skillIndex = 0;
    skillCursor = 0;
    skillScroll = 0;
    game.textBox.reset();
    targetType = 0;
  }
  
  /**
   * Enters the item list (state 8). handleKey has already set the bag filter before this is
   * called. Clearing advanceTurn means using an item does not pass the turn.
   */
  public final void openItemPicker() {
    state = 8;
    if (!game.scene.actors.isHidden(0))
      game.scene.actors.setHidden(0, true);
    skillIndex = 0;
    target = 0;
    game.textBox.reset();
    targetType = 0;
    game.scene.bag.init(1, 5, false);
    advanceTurn = false;
  }
  
  /**
   * Works like the item list but enters state 10. handleKey reaches it from command 7 after
   * setting bag filter 3. target is left unchanged here.
   */
  public final void openEquipPicker() {
    state = 10;
    if (!game.scene.actors.isHidden(0))
      game.scene.actors.setHidden(0, true);
    skillIndex = 0;
    game.textBox.reset();
    targetType = 0;
    game.scene.bag.init(1, 5, false);
    advanceTurn = false;
  }
  
  /**
   * Starts the animation for actionType and enters state 0, where paintBattle waits until
   * ready is set. Healing on party members is applied here at once; damage to enemies is
   * applied later by markTarget when the hit frame plays.
   */
  public final void performAction() {
     state = 0;
     ready = false;
     // Only action 1, a party member's or an enemy's attack, uses the physical formula.
     physicalAttack = actionType == 1;
     if (!game.scene.actors.isHidden(0)) {
       game.scene.actors.setHidden(0, true);
     }
     if (actionType == 1)
     {
       game.scene.actors.spawnEffect(getActorX(current), getActorY(current), (short)78, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
     } else if (actionType == 2)
     {
       // Column 12 of the goods table offsets the effect sprite id from 79. Skills are looked up
       // in the acting member's skill slots at skillIndex.
       int i = GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 12);
       game.scene.actors.spawnEffect(getActorX(target), getActorY(target), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
       // Skills aimed at allies take effect at once through applySkill with source 2; their MP was
       // already paid in handleKey.
       applySkill(target, 2);
     } else if (actionType == 3)
     {
       int i = GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 12);
       // Only living allies get the effect and the stat change, so a fallen member is skipped.
       for (int n = 0; n < 3; n++) {
         if (hp[n] != 0) {
           game.scene.actors.spawnEffect(getActorX(n), getActorY(n), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
           applySkill(n, 2);
         }
       }
     } else if (actionType == 4)
     {
       int i = GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 12);
       // Skills aimed at enemies only spawn their effect here. markTarget deals the flat 200
       // non-physical damage later, on the hit frame.
       game.scene.actors.spawnEffect(getActorX(target + 3), getActorY(target + 3), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
     }
     else if (actionType == 5)
     {
       int i = GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 12);
       for (int n = 0; n < 3; n++) {
         if (hp[(n + 3)] != 0) {
           game.scene.actors.spawnEffect(getActorX(n + 3), getActorY(n + 3), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
         }
       }
     } else if (actionType == 6)
     {
       // Items used from state 9 already changed the stats in handleKey, so this action only plays
       // the effect on the target.
       game.scene.actors.spawnEffect(getActorX(target), getActorY(target), (short)87, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
     } else if (actionType == 7)
     {
       int i = GoodsTables.getValue(game.scene.bag.getSelectedId(), 12);
       game.scene.actors.spawnEffect(getActorX(target), getActorY(target), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
       // Source 1 makes applySkill consume one of the selected item.
       applySkill(target, 1);
     } else if (actionType == 8)
     {
       int i = GoodsTables.getValue(game.scene.bag.getSelectedId(), 12);
       for (int n = 0; n < 3; n++) {
         if (hp[n] != 0) {
           game.scene.actors.spawnEffect(getActorX(n), getActorY(n), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
           applySkill(n, 1);
         }
       }
     } else if (actionType == 9)
     {
       int i = GoodsTables.getValue(game.scene.bag.getSelectedId(), 12);
       game.scene.actors.spawnEffect(getActorX(target + 3), getActorY(target + 3), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
       game.scene.bag.useItem(1);
     } else if (actionType == 10)
     {
       int i = GoodsTables.getValue(game.scene.bag.getSelectedId(), 12);
       for (int n = 0; n < 3; n++) {
         if (hp[(n + 3)] != 0) {
           game.scene.actors.spawnEffect(getActorX(n + 3), getActorY(n + 3), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
           // One item is consumed for each living enemy, so an all-enemy item costs two when two
           // enemies are alive.
           game.scene.bag.useItem(1);
         }
       }
     } else if (actionType == 11)
     {
       int i = GoodsTables.getValue(game.scene.bag.getSelectedId(), 12);
       // Action 11 targets a fallen ally and only plays the effect here; no stat is changed.
       game.scene.actors.spawnEffect(getActorX(target), getActorY(target), (short)(79 + i), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
     } else if (actionType == 12) {
       for (int i = 0; i < 3; i++)
         if (hp[(i + 3)] != 0) {
           // Command 4's effect is spawned on each living enemy. dealDamage handles its numbers
           // once annihilate is set.
           game.scene.actors.spawnEffect(getActorX(i + 3), getActorY(i + 3), (short)83, (byte)10, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
         }
     }
   }
  
  /**
   * States handled here: 2 is the command menu, 5 the enemy choice, 6 the skill list, 7 the skill
   * target, 8 and 9 the item list and its target, 10 and 11 the filter-3 item list and its target,
   * 4 the rewards screen, 12 the level-up screen and 13 the defeat screen. Keys 1/50 and 6/56 step
   * the selection backward and forward, 2/52 and 5/54 cycle the command, and the confirm keys
   * commit the choice.
   */
  public final void handleKey(int keyCode) {
    // Input is ignored while actor 0 is visible and in action 0.
    if ((!game.scene.actors.isHidden(0)) && (game.scene.actors.getAction(0) == 0)) {
      return;
    }
    if ((keyCode == 1) || (keyCode == 50)) {
      if (state == 5)
        stepBack(1, enemyCount - 1);
      else if (state == 6) {
        if (skillIndex > 0) {
          if (skillCursor > 0) skillCursor -= 1; else
            skillScroll -= 1;
          skillIndex -= 1;
          game.textBox.reset();
        }
      }
      else if ((state == 7) || (state == 11)) {
        // Type 1 skips fallen enemies and type 2 skips fallen party members. Any other type steps
        // through every party slot with wrap-around, so a fallen member can be chosen.
        if (targetType == 1)
          stepBack(1, enemyCount - 1);
        else if (targetType == 2)
          stepBack(0, GameData.count - 1);
        else if (target > 0)
          target -= 1;
        else
          target = ((byte)(GameData.count - 1));
      }
      else if ((state == 8) || (state == 10)) {
        game.textBox.reset();
        game.scene.bag.moveUp(game.scene.bag.width);
      }
      else if (state == 9) {
        if (target > 0) target -= 1; else
          target = ((byte)(GameData.count - 1));
      }
    }
    else if ((keyCode == 6) || (keyCode == 56)) {
      if (state == 5)
        stepForward(1, enemyCount - 1);
      else if (state == 6) {
        // The list stops at the member's last skill. GameData.counters gives how many skill slots
        // the member has.
        if (skillIndex < GameData.counters[partySlots[current]] - 1) {
          if (skillCursor < 5) skillCursor += 1; else
            skillScroll += 1;
          skillIndex += 1;
          game.textBox.reset();
        }
      }
      else if ((state == 7) || (state == 11)) {
        if (targetType == 1)
          stepForward(1, enemyCount - 1);
        else if (targetType == 2)
          stepForward(0, GameData.count - 1);
        else if (target < GameData.count - 1)
          target += 1;
        else
          target = 0;
      }
      else if ((state == 8) || (state == 10)) {
        game.textBox.reset();
        game.scene.bag.moveDown(game.scene.bag.width);
      }
      else if (state == 9) {
        if (target < GameData.count - 1) target += 1; else
          target = 0;
      }
    }
    else if ((keyCode == 2) || (keyCode == 52)) {
      // The command cannot be cycled before plot stage 7.
      if (game.scene.plotStage < 7)
        return;
      if (state == 2) {
        if (command < 7) command += 1; else
          command = 1;
        game.scene.actors.setAction(0, command, 0);
      }
    }
    else if ((keyCode == 5) || (keyCode == 54)) {
      if (game.scene.plotStage < 7)
        return;
      if (state == 2) {
        if (command > 1) command -= 1; else
          command = 7;
        game.scene.actors.setAction(0, command, 0);
      }
    }
    else if ((keyCode == game.scene.confirmKey) || (keyCode == 53) || (keyCode == 8)) {
      if (state == 2) {
        if (command == 1) {
          // Below plot stage 6, each of these commands is accepted at only one stage: attack at 2,
          // spells at 3, items at 4 and command 7 at 5. Commands 4, 5 and 6 are not limited this
          // way.
          if ((game.scene.plotStage < 6) && (game.scene.plotStage != 2))
            return;
          prepareAttack();
        } else if (command == 2) {
          if ((game.scene.plotStage < 6) && (game.scene.plotStage != 3))
            return;
          // A skill count of 0 shows message 23 instead of opening the list.
          if (GameData.counters[partySlots[current]] > 0)
            openSkillMenu();
          else
            game.scene.showMessage(23);
        } else if (command == 3) {
          if ((game.scene.plotStage < 6) && (game.scene.plotStage != 4))
            return;
          game.scene.bag.setFilter(0);
          if (game.scene.bag.getCapacity() > 0)
            openItemPicker();
          else
            game.scene.showMessage(2);
        } else if (command == 4) {
          int money = game.scene.bag.getGold();
          // Command 4 costs 200 gold. The animation starts before annihilate is set, but
          // dealDamage reads the flag only at the later hit frame, so the order does not matter.
          if (money >= 200) {
            actionType = 12;
            performAction();
            annihilate = true;
            game.scene.bag.setGold(money - 200);
          } else {
            game.scene.showMessage(20);
          }
        } else if (command == 5) {
          game.scene.showMessage(3);
        } else if (command == 6) {
          advanceTurn = true;
          int chapter = game.scene.plotStage;
          // Escape is refused at stage 6 and at the stages whose showPause battles use fixed
          // monsters in initBattle.
          if ((chapter != 6) && (chapter != 33) && (chapter != 41) && (chapter != 51) && (chapter != 57)
              && (chapter != 61) && (chapter != 64) && (chapter != 75) && (chapter != 79)) {
            // Escape succeeds when the roll is below 4. A failed escape skips state 0: nextTurn
            // picks the next slot directly and state 1 routes that slot.
            if (GameUtil.randomInRange(0, 10) < 4) {
              escaped = true;
              // escaped is already true here, so saveStats writes HP and MP but grants no
              // experience.
              saveStats();
              game.scene.leaveBattle();
              game.scene.musicWasOn = GameCanvas.musicEnabled;
              GameCanvas.musicEnabled = false;
              GameCanvas.musicName = "run.mid";
            } else {
              nextTurn();
              game.scene.showMessage(30);
              state = 1;
            }
          } else {
            game.scene.showMessage(26);
          }
        } else if (command == 7) {
          System.out.println(new StringBuffer().append("::::::::").append(game.scene.plotStage).toString());
          if ((game.scene.plotStage < 6) && (game.scene.plotStage != 5))
            return;
          game.scene.bag.setFilter(3);
          if (game.scene.bag.getCapacity() > 0)
            openEquipPicker();
          else
            game.scene.showMessage(2);
        }
      } else if (state == 5) {
        actionType = 1;
        performAction();
      } else if (state == 6) {
        // Columns 9, 10 and 7 of the skill give its target side, range and MP cost. The MP is
        // checked now, but for a single target it is deducted only when the target is confirmed in
        // state 7, so backing out costs nothing. For example, a skill costing 12 with 10 MP left
        // shows message 22.
        targetType = ((byte)GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 9));
        targetRange = ((byte)GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 10));
        int value = GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 7);
        if (mp[current] < value) {
          game.scene.showMessage(22);
          return;
        }
        // Range 2 hits all living allies (type 2 gives action 3) or all enemies (action 5), and
        // the MP is paid at once.
        if (targetRange == 2) {
          if (targetType == 2) actionType = 3; else
            actionType = 5;
          mp[current] -= value;
          performAction();
        } else {
          state = 7;
        }
      } else if (state == 7) {
        int value = GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 7);
        mp[current] -= value;
        if (targetType == 2) actionType = 2; else
          actionType = 4;
        performAction();
      } else if (state == 8)
        state = 9;
      else if (state == 9)
      {
        // State 9 applies the item here rather than through applySkill. Each new value is current
        // + max × value / 100 + bonus, then clamped to the maximum. For example, max HP 200, value
        // 30, bonus 10 and HP 50 give 50 + 60 + 10 = 120.
        int targetHp = hp[target];
        int targetMaxHp = maxHp[target];
        int targetMp = mp[target];
        int targetMaxMp = maxMp[target];
        int item = game.scene.bag.getSelectedId();
        int value = GoodsTables.getValue(item, 7);
        int bonus = GoodsTables.getValue(item, 8);
        
        if (item < 3)
        {
          // An HP or MP restorer used on a fallen member is refused with message 3 and is not
          // consumed.
          if (targetHp <= 0) {
        	  game.scene.showMessage(3);
          }
          else {
            int newHp = targetHp + targetMaxHp * value / 100 + bonus;
            if (newHp <= 0) {
            	newHp = 1;
            }
            if (newHp >= targetMaxHp) {
            	newHp = targetMaxHp;
            }
            hp[target] = newHp;
            game.scene.bag.useItem(1);
          }
        }
        else if ((item >= 3) && 
          (item < 6))
        {
          if (targetHp <= 0) {
        	  game.scene.showMessage(3);
          }
          else {
            int newMp = targetMp + targetMaxMp * value / 100 + bonus;
            if (newMp <= 0) {
            	newMp = 1;
            }
            if (newMp >= targetMaxMp) {
            	newMp = targetMaxMp;
            }
            mp[target] = newMp;
            game.scene.bag.useItem(1);
          }
        }
        else if ((item == 6) || (item == 92))
        {
          // Reviving items need a target at 0 HP. From 0 HP with max 200, value 50 and bonus 0,
          // the target comes back with 100.
          if (targetHp > 0) {
        	  game.scene.showMessage(4);
          }
          else {
            int newHp = targetHp + targetMaxHp * value / 100 + bonus;
            if (newHp <= 0) {
            	newHp = 1;
            }
            if (newHp >= targetMaxHp) {
            	newHp = targetMaxHp;
            }
            hp[target] = newHp;
            game.scene.bag.useItem(1);
          }
        }
        else if ((item == 7) || (item == 93)) {
          if (targetHp > 0) {
        	  game.scene.showMessage(4);
          }
          else {
            int newHp = targetHp + targetMaxHp * value / 100 + bonus;
            int newMp = targetMp + targetMaxMp * value / 100 + bonus;
            if (newHp >= targetMaxHp) {
            	newHp = targetMaxHp;
            }
            if (newMp >= targetMaxMp) {
            	newMp = targetMaxMp;
            }
            hp[target] = newHp;
            mp[target] = newMp;
            game.scene.bag.useItem(1);
          }
        }
        // The effect plays and the turn proceeds even when the item was refused or its id matched
        // none of the groups.
        actionType = 6;
        performAction();
      }
      else if (state == 10)
      {
        targetType = ((byte)GoodsTables.getValue(game.scene.bag.getSelectedId(), 9));
        targetRange = ((byte)GoodsTables.getValue(game.scene.bag.getSelectedId(), 10));
        // Items whose targetType is 0 cannot be used from this list.
        if (targetType == 0) {
          game.scene.showMessage(3);
          return;
        }
        if (targetRange == 2) {
          if (targetType == 2) actionType = 8; else
            actionType = 10;
          performAction();
        } else {
          state = 11;
        }
      } else if (state == 11)
      {
        // Type 1 aims at an enemy, type 2 needs a living ally, and any other type needs a fallen
        // ally.
        if (targetType == 1) {
          actionType = 9;
        }
        else if (targetType == 2) {
          if (hp[target] <= 0) {
            game.scene.showMessage(3);
            return;
          }
          actionType = 7;
        } else {
          if (hp[target] > 0) {
            game.scene.showMessage(3);
            return;
          }
          actionType = 11;
        }
        performAction();
      }
      else if (state == 4) {
        finishBattle();
      }
      else if (state == 12) {
        finishBattle();
      } else if (state == 13)
      {
        // Confirming the defeat screen clears the text, effects and scene actors before the
        // transition starts.
        game.textBox.reset();
        game.effects.clear();
        game.scene.actors.clear();
        GameCanvas.beginTransition((byte)2);
      }
    }
    else if (keyCode == game.scene.backKey) {
      // The back key does nothing on the defeat screen or anywhere in a boss battle. In states 5
      // to 11 it reopens the command menu, which also restores advanceTurn.
      if ((state == 13) || (game.scene.bossBattle))
        return;
      if ((state == 5) || (state == 6) || (state == 7) || (state == 8) || (state == 9) || (state == 10) || (state == 11))
        openMainMenu();
    }
  }
  
  /**
   * Draws the HUD for the current slot on every frame, then the view for the current state. States
   * 0, 1 and 3 also move the battle forward from here rather than from handleKey.
   */
  public final void paintBattle(Graphics graphics) {
    int width = GameCanvas.screenWidth;
    int height = GameCanvas.screenHeight;
    int hpMax = maxHp[current];int mpMax = maxMp[current];
    int hpNow = hp[current];int mpNow = mp[current];
    
    // Bars are worked out in thousandths and then scaled to 104 pixels. For example, 37 of 120 HP
    // gives 308, and 308 × 104 / 1000 = 32 pixels filled.
    int hpBar = hpNow * 1000 / hpMax;
    int mpBar = mpNow * 1000 / mpMax;
    
    graphics.drawImage(game.scene.battleImages[0], 0, 0, 0);
    
    paintLayer(graphics, game.tileLayer, true);
    game.tileLayer.paint(graphics);
    
    graphics.drawImage(game.scene.battleImages[2], 0, 141, 0);
    
    GameUtil.drawThickRect(graphics, 9767177, 25, 170, 104, 10);
    GameUtil.drawThickRect(graphics, 14222083, 25, 170, hpBar * 104 / 1000, 10);
    GameUtil.drawThickRect(graphics, 410525, 25, 190, 104, 10);
    GameUtil.drawThickRect(graphics, 678394, 25, 190, mpBar * 104 / 1000, 10);
    
    graphics.setColor(16777215);
    
    GameUtil.drawNumber(graphics, game.scene.smallImages[14], hpNow, 35, 173, 6, 7, 5, false);
    graphics.drawImage(game.scene.smallImages[13], 81, 170, 0);
    GameUtil.drawNumber(graphics, game.scene.smallImages[14], hpMax, 90, 173, 6, 7, 5, false);
    
    GameUtil.drawNumber(graphics, game.scene.smallImages[14], mpNow, 35, 193, 6, 7, 5, false);
    graphics.drawImage(game.scene.smallImages[13], 81, 190, 0);
    GameUtil.drawNumber(graphics, game.scene.smallImages[14], mpMax, 90, 193, 6, 7, 5, false);
    
    graphics.setColor(16777215);
    switch (state) {
    case 0: 
      if (current < 3) {
        graphics.drawString(new StringBuffer().append(GameData.spiritNames[partySlots[current]]).append("行动中").toString(), 10, 2, 0);
      } else
        graphics.drawString("妖兽行动中", 10, 2, 0);
      // State 0 waits until the action animation sets ready. It then checks victory,
      // defeat, or continuing, and advances the turn only if advanceTurn is set.
      waitTicks = 0;
      if (!ready) {
    	return;
      }
      // onEnemiesDefeated is checked first, so if both sides fall in the same action the battle
      // counts as won.
      if (onEnemiesDefeated()) {
    	  state = 4;
      }
      else if (allPlayersDown()) {
    	  state = 13;
    	  game.textBox.reset();
      }
      else {
    	  state = 1;
      }
      if (!advanceTurn) {
    	return;
      }
      nextTurn();
      return;
    case 1: 
      // A music flag stored in musicWasOn is restored once, and then the stored value is cleared.
      if (game.scene.musicWasOn) {
    	GameCanvas.musicEnabled = true;
    	game.scene.musicWasOn = false;
      }
      // No turn is routed while the scene is still fading in.
      if (game.scene.fadingIn) {
    	return;
      }
      if (!game.scene.actors.isHidden(0)) {
    	game.scene.actors.setHidden(0, true);
      }
      // In a boss battle only slot 0 gets the menu, and slots 1 and 2 also go through state 3.
      // Because markTarget adds 3 to the target when current < 3, their target 0 hits enemy slot
      // 3.
      if (game.scene.bossBattle) {
        if (current != 0)
          state = 3;
        else
          openMainMenu();
      }
      else if (current > 2) {
    	  state = 3;
      } else {
    	  openMainMenu();
      }
      return;
    case 2: 
      // The pointer sits above the current party slot and bobs by 1 pixel, since frameCounter / 2
      // % 2 switches between 0 and 1 every two frames.
      graphics.drawImage(game.scene.smallImages[20], width + offsetX[current], height / 2 + offsetY[current] - 50 + game.scene.frameCounter / 2 % 2, 0);
      
      graphics.drawString(new StringBuffer().append("").append(commandNames[command]).toString(), 10, 2, 0);
      return;
    case 3: 
      // The enemy waits 30 frames before acting.
      if (waitTicks < 30) {
    	waitTicks += 1;
      }
      else {
        if (game.scene.bossBattle) {
        	target = 0;
        }
        else {
        	// Boss battles always aim at slot 0 first; other battles roll a random party index.
        	target = ((byte)GameUtil.randomInRange(0, GameData.count));
        }
        // If the chosen slot has no HP, the first living party slot counting up from 0 is used
        // instead.
        if (hp[target] <= 0)
          for (int n = 0; n < GameData.count; n++) {
            if (hp[n] > 0) {
              target = ((byte)n);
              break;
            }
          }
        actionType = 1;
        performAction();
      }
      return;
    case 4: 
    {
      // line counts the drops shown so far, so their names stack 25 pixels apart starting at y 90.
      byte line = 0;
      GameUtil.drawPanel(graphics, 12034702, -6, 0, width + 12, height, game.scene.frameImages[1], game.scene.frameImages[0]);
      graphics.setColor(16777215);
      
      graphics.drawString("经验", width / 2 - 30, 10, 17);
      graphics.drawString(new StringBuffer().append("").append(expReward).toString(), width / 2 + 30, 10, 17);
      graphics.drawString(new StringBuffer().append("").append(moneyReward).toString(), width / 2 + 30, 30, 17);
      graphics.drawString("灵石", width / 2 - 30, 30, 17);
      for (int i = 0; i < 15; i++) {
        if (drops[i][1] > 0) {
          graphics.drawString(GoodsTables.getName(drops[i][0], 1), 60, 25 * line + 90, 17);
          line = (byte)(line + 1);
        }
      }
      SpriteBank.draw(graphics, Camera.getOffsetX() + width / 2, Camera.getOffsetY() + height - 30, (short)500, GameData.ids[23], false);
      return;
    }
    case 5: 
      graphics.setColor(255, 0, 0);
      graphics.drawImage(game.scene.smallImages[20], offsetX[(target + 3)], height / 2 + offsetY[(target + 3)] - 50 + game.scene.frameCounter / 2 % 2, 0);
      return;
    case 6: 
    {
      // The skill's MP cost comes from column 7. The description is set only for a slot that holds
      // a skill, not -1.
      int mpCost = GoodsTables.getValue(GameData.slots[partySlots[current]][skillIndex], 7);
      if (GameData.slots[partySlots[current]][skillIndex] != -1) {
        game.textBox.setText(new StringBuffer().append(GoodsTables.getName(GameData.slots[partySlots[current]][skillIndex], 2)).append("消耗").append(mpCost).append("法力").toString(), width - 15, 30, false, 0, 16777215);
      }
      
      GameUtil.drawPanel(graphics, 12034702, -6, 0, width + 12, height, game.scene.frameImages[1], game.scene.frameImages[0]);
      
      graphics.setColor(16777215);
      graphics.setClip(width / 2 - 80, 20, 160, 192);
      graphics.setClip(0, 0, width, height);
      // Rows are 25 pixels apart and shifted up by skillScroll rows, so the highlighted row
      // matches skillIndex. For example, with skillIndex 6, skillCursor 5 and skillScroll 1, skill
      // 6 is drawn at y 17 + 150 - 25 = 142, the same y as cursor row 5.
      for (int i = 0; i < GameData.counters[partySlots[current]]; i++) {
        graphics.drawString(new StringBuffer().append("").append(GoodsTables.getName(GameData.slots[partySlots[current]][i], 1)).toString(), 80, 17 + i * 25 - skillScroll * 25, 17);
      }
      
      graphics.setClip(0, 0, width, height);
      
      graphics.setColor(0, 0, 255);
      game.scene.drawMirroredImage(graphics, game.scene.smallImages[15], width / 2 - 57, 17 + skillCursor * 25, 80, game.scene.frameCounter / 2 % 2);
      
      game.textBox.paintScrolling(graphics, 10, height - 50, -2, 5, true);
      return;
    }
    case 7: 
    case 11: 
      graphics.setClip(0, 0, width, height);
      graphics.setColor(255, 0, 0);
      // Type 1 points at enemy slot target + 3. Every other type points at the party slot, drawn
      // at screenWidth + offsetX.
      if (targetType == 1) {
        graphics.drawImage(game.scene.smallImages[20], offsetX[(target + 3)], height / 2 + offsetY[(target + 3)] - 50 + game.scene.frameCounter / 2 % 2, 0);
      }
      else
      {
        graphics.drawImage(game.scene.smallImages[20], width + offsetX[target], height / 2 + offsetY[target] - 50 + game.scene.frameCounter / 2 % 2, 0);
      }
      return;
    case 8: 
    case 10: 
    {
      GameUtil.drawPanel(graphics, 12034702, -6, 0, width + 12, height, game.scene.frameImages[1], game.scene.frameImages[0]);
      if (game.scene.bag.getCapacity() > 0) {
        int i = game.scene.bag.getSelectedId();
        game.textBox.setText(new StringBuffer().append(GoodsTables.getName(i, 1)).append(":").append(GoodsTables.getName(i, 2)).toString(), width - 15, 30, false, 0, 16777215);
        // Only cells whose id is 0 or more get a name and count. The highlight follows the bag's
        // selected column and row.
        for (int row = 0; row < game.scene.bag.height; row++) {
          for (int col = 0; col < game.scene.bag.width; col++) {
            int itemId = game.scene.bag.getItemId(col, row);
            if (itemId >= 0) {
              graphics.setColor(16777215);
              graphics.setClip(0, 0, width, height);
              graphics.drawString(GoodsTables.getName(itemId, 1), 50, 17 + row * 25, 17);
              GameUtil.drawNumber(graphics, game.scene.smallImages[14], game.scene.bag.getItemAmount(col, row), 120, 22 + row * 25, 6, 7, 2, false);
            }
            if ((game.scene.bag.getColumn() == col) && (game.scene.bag.getRow() == row)) {
              graphics.setColor(0, 0, 255);
              game.scene.drawMirroredImage(graphics, game.scene.smallImages[15], width / 2 - 80, 18 + row * 25, 80, game.scene.frameCounter / 2 % 2);
            }
          }
        }
      }
      
      game.textBox.paintScrolling(graphics, 10, height - 50, -2, 5, true);
      return;
    }
    case 9: 
      graphics.setClip(0, 0, width, height);
      graphics.setColor(255, 0, 0);
      graphics.drawImage(game.scene.smallImages[20], width + offsetX[target], height / 2 + offsetY[target] - 50 + game.scene.frameCounter / 2 % 2, 0);
      return;
    case 12: 
      GameUtil.drawPanel(graphics, 12034702, -6, 0, width + 12, height, game.scene.frameImages[1], game.scene.frameImages[0]);
      graphics.setColor(16777215);
      SpriteBank.draw(graphics, Camera.getOffsetX() + width / 2, Camera.getOffsetY() + 20, (short)500, GameData.codes[levelUpIndex], false);
      
      for (int i = 0; i < 7; i++) {
        // Seven label rows sit 23 pixels apart. The first six show grid columns 20 to 25, and the
        // seventh shows column 27 at y 178, which is 40 + 6 × 23.
        SpriteBank.draw(graphics, Camera.getOffsetX() + width / 2 - 50, Camera.getOffsetY() + 40 + i * 23, (short)500, GameData.ids[(15 + i)], false);
        if (i < 6) {
          GameUtil.drawNumber(graphics, game.scene.smallImages[14], GameData.grid[levelUpIndex][(20 + i)], 120, 40 + i * 23, 6, 7, 5, false);
        }
        // These two rectangles cross to draw a small plus mark before each value.
        graphics.fillRect(86, 42 + i * 23, 6, 2);
        graphics.fillRect(88, 40 + i * 23, 2, 6);
      }
      GameUtil.drawNumber(graphics, game.scene.smallImages[14], GameData.grid[levelUpIndex][27], 120, 178, 6, 7, 5, false);
      SpriteBank.draw(graphics, Camera.getOffsetX() + width / 2, Camera.getOffsetY() + height - 15, (short)500, GameData.ids[23], false);
      return;
    case 13: 
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // The message is set on every frame in this state, and the prompt is drawn at the screen
      // centre.
      game.textBox.setText("修真之路上难免会遇到荆棘与坎坷，英雄可重新来过，正果大道就在前方！", GameCanvas.screenWidth - 20, GameCanvas.screenHeight, false, 0, 16777215);
      
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      
      graphics.setColor(16777215);
      graphics.drawString("按确认键返回菜单", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
      
      game.textBox.paint(graphics, 10, 10);
      break;
    default: 
      break;
    }
  }
  
  /**
   * source 1 applies the bag's selected item and consumes one; 2 applies the skill at
   * skillIndex. Ids below 3 and the listed exceptions heal HP, 3..5 restore MP, 6/92 revive HP,
   * and 7/93 restore both.
   */
  public final void applySkill(int slot, int source) {
    // The id comes from the bag for source 1 and from the acting member's skill for source 2. Any
    // other source leaves id 0, which falls into the HP branch.
    int id = 0;
    if (source == 1) {
      id = game.scene.bag.getSelectedId();
    } else if (source == 2) {
      id = GameData.slots[partySlots[current]][skillIndex];
    }
    int value = GoodsTables.getValue(id, 7);
    int bonus = GoodsTables.getValue(id, 8);
    int curHp = hp[slot];
    int fullHp = maxHp[slot];
    int curMp = mp[slot];
    int fullMp = maxMp[slot];
    if ((id >= 3) && (id != 191) && (id != 192) && (id != 86) && (id != 87) && (id != 102) && (id != 103))
    {
      if ((id >= 3) && (id < 6)) {
        int newMp = curMp + fullMp * value / 100 + bonus;
        if (newMp <= 0) {
          newMp = 1;
        }
        if (newMp >= fullMp) {
          newMp = fullMp;
        }
        // Only source 1 consumes an item; skills have already paid MP in handleKey.
        if (source == 1) {
          game.scene.bag.useItem(1);
        }
        mp[slot] = newMp;
        return;
      }
      if ((id != 6) && (id != 92)) {
        if ((id == 7) || (id == 93)) {
          int newHp = curHp + fullHp * value / 100 + bonus;
          int newMp = curMp + fullMp * value / 100 + bonus;
          if (newHp >= fullHp) {
            newHp = fullHp;
          }
          if (newMp >= fullMp) {
            newMp = fullMp;
          }
          if (source == 1) {
            game.scene.bag.useItem(1);
          }
          hp[slot] = newHp;
          mp[slot] = newMp;
          // setAction with 0 puts a revived actor back into action 0 after its fallen action.
          setAction(slot, 0, 0);
        }
        // Ids that reach this point match no group, so nothing changes and nothing is consumed.
        return;
      }
      // The HP result is raised to at least 1, so a revive can never leave the target at 0 HP.
      int newHp = curHp + fullHp * value / 100 + bonus;
      if (newHp <= 0) {
        newHp = 1;
      }
      if (newHp >= fullHp) {
        newHp = fullHp;
      }
      if (source == 1) {
        game.scene.bag.useItem(1);
      }
      hp[slot] = newHp;
      setAction(slot, 0, 0);
      return;
    }
    int newHp = curHp + fullHp * value / 100 + bonus;
    if (newHp <= 0) {
      newHp = 1;
    }
    if (newHp >= fullHp) {
      newHp = fullHp;
    }
    if (source == 1) {
      game.scene.bag.useItem(1);
    }
    hp[slot] = newHp;
  }
  
  /**
   * 后退选择存活的目标
   */
  public final void stepBack(int side, int last) {
	  // side 1 adds 3 to reach enemy slots. For example, with last 2, target 0 and enemy HP 0, 40,
	  // 0, the cursor wraps to 2 (0 HP) and then steps to 1, which is alive, and stops. If the
	  // whole side is down, four slots are checked and the cursor stays on the last one visited.
	  if (target > 0) {
		  target = (byte)(target - 1);
		  if (hp[(target + side * 3)] > 0)
			  return;
		  for (int i = 0; i < 3; i++) {
			  if (target > 0) {
				  target = (byte)(target - 1);
			  } else {
				  target = ((byte)last);
			  }
			  if (hp[(target + side * 3)] > 0)
				  return;
		  }
	  } else {
		  target = ((byte)last);
		  if (hp[(target + side * 3)] > 0)
			  return;
		  for (int i = 0; i < 3; i++) {
			  if (target > 0) target = (byte) (target - 1); else
				  target = ((byte)last);
			  if (hp[(target + side * 3)] > 0)
				  return;
		  }
	  }
  }
  
  /**
   * 前进选择存活的目标
   */
  public final void stepForward(int side, int last)
  {
	// This mirrors stepBack: with target at last it wraps to 0, and each step checks HP until a
	// living slot is found or four slots have been checked. With last 0, as with a single enemy,
	// the target stays 0.
	if (target < last) {
		target = (byte)(target + 1);
		if (hp[(target + side * 3)] > 0)
			return;
		for (int i = 0; i < 3; i++) {
			if (target < last) {
				target = (byte)(target + 1);
			} else {
				target = 0;
			}
			if (hp[(target + side * 3)] > 0)
				return;
		}
	} else {
		target = 0;
	    if (hp[(target + side * 3)] > 0)
	    	return;
	    for (int i = 0; i < 3; i++) {
	    	if (target < last) {
				target = (byte)(target + 1);
			} else {
				target = 0;
			}
	    	if (hp[(target + side * 3)] > 0)
	    		return;
	    }
	}
  }
  
  /**
   * 存活目标
   */
  public final byte findFirstAlive()
  {
    // Returns an enemy index 0..2. When every enemy is down it returns 0 without writing target;
    // openMainMenu assigns the result either way.
    for (int n = 0; n < 3; n++) {
		if (hp[(n + 3)] != 0) {
			target = ((byte)n);
			return target;
		}
	}
    return 0;
  }
  
  /**
   * For a physical hit, attack 45 against defense 30 gives 15, and a roll below critRate doubles
   * it to 30; attack 20 against defense 25 still deals 1. Any other hit deals a flat 200. Enemy
   * attacks in boss battles deal 0.
   */
  public final void dealDamage(int attacker, int defender)
  {
    int damage = 0;int defenderHp = hp[defender];
    if (physicalAttack) {
		if (attack[attacker] <= defense[defender]) {
		  damage = 1;
		}
		else {
		  damage = attack[attacker] - defense[defender];
		}
		if (GameUtil.randomInRange(0, 100) < critRate[attacker]) {
		  damage += damage;
		}
	} else {
      damage = 200;
    }
    if ((game.scene.bossBattle) && (attacker > 2)) {
      damage = 0;
    }
    // While annihilate is set, the defender's HP is not changed; only the damage display on all
    // three enemy slots is set.
    if (!annihilate) {
      defenderHp -= damage;
      if (defenderHp < 0) {
    	defenderHp = 0;
      }
      hp[defender] = defenderHp;
      // The number stays on screen for 30 calls of paintDamage.
      damageTimer[defender] = 30;
      damageValue[defender] = damage;
    }
    else {
      for (int n = 3; n < 6; n++) {
        damageTimer[n] = 30;
        damageValue[n] = 2000;
      }
    }
  }
  
  /**
   * 对目标播放受击动画并结算伤害
   */
  public final void markTarget()
  {
        // On an enemy turn, target is a party index used as it is; on a party turn, 3 is added to
        // it. Targets already in action 4 are skipped, and setAction comes before dealDamage, so
        // repeated calls during one hit deal damage only once per target.
        if (current >= 3)
        {
            if ((actionType != 5) && (actionType != 10))
            {
                if (getAction(target) != 4)
                {
                    setAction(target, 4, 0);

                    game.scene.actors.spawnEffect(getActorX(target), getActorY(target), (short) 93, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);

                    dealDamage(current, target);
                }
            }
            else
            {
                for (int j = 0; j < 3; j++)
                {
                    if ((hp[j] != 0) && (getAction(j) != 4))
                    {
                        setAction(j, 4, 0);

                        game.scene.actors.spawnEffect(getActorX(j), getActorY(j), (short) 93, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);

                        dealDamage(current, j);
                    }
                }
            }
        }
        else if ((actionType != 5) && (actionType != 10))
        {
            if (getAction(target + 3) != 4)
            {
                setAction(target + 3, 4, 0);

                game.scene.actors.spawnEffect(getActorX(target + 3), getActorY(target + 3), (short) 93, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);

                dealDamage(current, target + 3);
            }
        }
        else
        {
            for (int j = 0; j < 3; j++)
            {
                if ((hp[(j + 3)] != 0) && (getAction(j + 3) != 4))
                {
                    setAction(j + 3, 4, 0);

                    game.scene.actors.spawnEffect(getActorX(j + 3), getActorY(j + 3), (short) 93, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);

                    dealDamage(current, j + 3);
                }
            }
        }
    }
  
  public final void saveStats()
  {
    // Only party slots 0..2 that hold a member are written. It runs on victory through
    // onEnemiesDefeated and on a successful escape. For example, with expReward 100 and
    // GameData.count 3, each living member gains 33.
    for (int i = 0; i < 3; i++) {
      if (partySlots[i] != -1) {
        // HP and MP go back to the grid row initBattle read them from. Each living member gains
        // expReward / GameData.count, using integer division.
        GameData.grid[GameData.order[partySlots[i]]][0] = hp[i];
        GameData.grid[GameData.order[partySlots[i]]][2] = mp[i];
        if ((!escaped) && (hp[i] > 0)) {
          GameData.grid[GameData.order[partySlots[i]]][11] = GameData.grid[GameData.order[partySlots[i]]][11] + expReward / GameData.count;
        }
      }
    }
  }
  
  /**
   * Each call counts the timer down by one. Because the y position includes the timer, the number
   * rises 1 pixel per call over 30 calls. Party numbers sit 15 pixels left of screenWidth +
   * offsetX; enemy numbers sit at offsetX.
   */
  public final void paintDamage(Graphics graphics, int slot)
  {
    int width = GameCanvas.screenWidth;
    int height = GameCanvas.screenHeight;
    if (damageTimer[slot] > 0) {
      damageTimer[slot] -= 1;
      if (slot < 3) {
        GameUtil.drawNumber(graphics, game.scene.smallImages[27], damageValue[slot], width + offsetX[slot] - 15, height / 2 + offsetY[slot] - 50 + damageTimer[slot], 12, 16, 5, false);
        return;
      }
      GameUtil.drawNumber(graphics, game.scene.smallImages[27], damageValue[slot], offsetX[slot], height / 2 + offsetY[slot] - 50 + damageTimer[slot], 12, 16, 5, false);
    }
  }
  
  /**
   * On a hit frame of this slot's animation, markTarget resolves the current action's targets. A
   * slot at 0 HP that is in neither action 4 nor action 3 is then moved to action 3 before
   * updateActor runs.
   */
  public final void endTurn(int slot)
  {
    byte hitFrame = getHitFrame(slot);
    if (hitFrame > 0) {
      markTarget();
    }
    if ((hp[slot] <= 0) && (getAction(slot) != 4) && (getAction(slot) != 3))
    {
      setAction(slot, 3, 0);
    }
    updateActor(slot);
  }
  
  /**
   * 更新状态
   */
  public final void updateStatus(int slot) {
    // While the slot is in action 1, an effect is spawned at the current slot's actor.
    if (getAction(slot) == 1) {
      game.scene.actors.spawnEffect(getActorX(current), getActorY(current), (short)78, (byte)2, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    // A slot in action 4 moves to action 3 when its HP is 0 (enemies also get an effect), or back
    // to action 0 when it is still alive.
    if (getAction(slot) == 4){
      if (hp[slot] <= 0) {
        if (getAction(slot) != 3) {
          setAction(slot, 3, 0);
          if (slot >= 3) {
            game.scene.actors.spawnEffect(getActorX(slot), getActorY(slot), (short)95, (byte)2, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
          }
        }
      }else {
        setAction(slot, 0, 0);
      }
    }
    // Fallen enemies in action 3 are hidden; fallen party members stay visible.
    if ((getAction(slot) == 3) && (!isHidden(slot)) && 
      (slot >= 3)) {
      setHidden(slot, true);
      enemyCount = enemyCount--;
    }
  }
  
  /**
   * Resets all battle state and then fills the arrays in order: party, enemies, turn order, extra
   * sprite banks. sortTurnOrder needs every speed set and nextTurn needs every HP, so both run
   * after the loops.
   */
  public final void initBattle()
  {
    int partySlot = 0;
    int monsterRow = 0;
    int dropIndex = 0;
    advanceTurn = true;
    ready = true;
    rewardsGiven = false;
    escaped = false;
    annihilate = false;
    expReward = 0;
    moneyReward = 0;
    loadedSlots = 0;
    turnIndex = 0;
    
    //战斗信息
    maxHp = new int[6];
    maxMp = new int[6];
    hp = new int[6];
    mp = new int[6];
    attack = new int[6];
    defense = new int[6];
    dodge = new int[6];
    speed = new int[6];
    critRate = new int[6];
    extraStat1 = new int[6];
    extraStat2 = new int[6];
    extraStat3 = new int[6];
    extraStat4 = new int[6];
    extraStat5 = new int[6];
    level = new int[6];
    damageValue = new int[6];
    damageTimer = new int[6];
    drops = new int[15][2];
    partySlots = new int[6];
    for (int i = 0; i < partySlots.length; i++) {
      partySlots[i] = -1;
    }
    
    enemyNames = new String[6];
    // Members whose flag is 2 fill party slots in member order. Their grid row is
    // GameData.order[member]: column 10 holds level, 49 and 50 max HP and MP, 0 and 2 current HP
    // and MP, and 39 to 48 the other stats. saveStats writes columns 0 and 2 back to the same row.
    for (int member = 0; member < 7; member++)
    {
      if (GameData.flags[member] == 2) {
    	  partySlots[partySlot] = member;
    	  loadUnitSprite(GameData.order[member], partySlot);
    	  level[partySlot] = GameData.grid[GameData.order[member]][10];
    	  maxHp[partySlot] = GameData.grid[GameData.order[member]][49];
    	  maxMp[partySlot] = GameData.grid[GameData.order[member]][50];
    	  hp[partySlot] = GameData.grid[GameData.order[member]][0];
    	  mp[partySlot] = GameData.grid[GameData.order[member]][2];
    	  attack[partySlot] = GameData.grid[GameData.order[member]][39];
    	  defense[partySlot] = GameData.grid[GameData.order[member]][40];
    	  dodge[partySlot] = GameData.grid[GameData.order[member]][41];
    	  speed[partySlot] = GameData.grid[GameData.order[member]][42];
    	  critRate[partySlot] = GameData.grid[GameData.order[member]][43];
    	  extraStat1[partySlot] = GameData.grid[GameData.order[member]][44];
    	  extraStat2[partySlot] = GameData.grid[GameData.order[member]][45];
    	  extraStat3[partySlot] = GameData.grid[GameData.order[member]][46];
    	  extraStat4[partySlot] = GameData.grid[GameData.order[member]][47];
    	  extraStat5[partySlot] = GameData.grid[GameData.order[member]][48];
    	  if (partySlot >= 3) {
            break;
          }
          partySlot++;
      }
    }
    
    // monsterRow stays 0 when no row of monsterData matches the scene.
    for (int row = 0; row < 41; row++)
    {
      if (game.scene.mapId == game.scene.monsterData.getValue(row, 0)) {
        monsterRow = row;
        break;
      }
    }
    int slot = 3;
    // Every branch sets enemyCount to 1, so only slot 3 is filled and slots 4 and 5 keep 0 HP.
    enemyCount = 1;
    if (game.scene.bossBattle) {
      enemyCount = 1;
    }
    if (game.scene.showPause) {
      enemyCount = 1;
    }
    for (int b = 0; b < enemyCount; b++)
    {
      // A random column of the monster row picks the monster id. Boss battles use 42, and
      // showPause battles at the listed stages use a fixed id.
      int pick = GameUtil.randomInRange(1, 4);
      int monsterId = game.scene.monsterData.getValue(monsterRow, pick);
      if (game.scene.bossBattle) {
    	  monsterId = 42;
      }
      if (game.scene.showPause) {
        int chapter = game.scene.plotStage;
        if (chapter == 33) {
          monsterId = 40;
        }
        else if (chapter == 41) {
          monsterId = 41;
        }
        else if (chapter == 51) {
          monsterId = 43;
        }
        else if (chapter == 57) {
          monsterId = 44;
        }
        else if (chapter == 61) {
          monsterId = 45;
        }
        else if (chapter == 64) {
          monsterId = 46;
        }
        else if (chapter == 75) {
          monsterId = 47;
        }
        else if (chapter == 79) {
          monsterId = 47;
        }
      }
      loadEnemySprite(monsterId, slot);
      enemyNames[slot] = game.scene.spriteData.getName(monsterId, 0);
      level[slot] = game.scene.spriteData.getValue(monsterId, 1);
      // Column 2 alone fills HP, max HP, MP and max MP.
      hp[slot] = game.scene.spriteData.getValue(monsterId, 2);
      maxHp[slot] = game.scene.spriteData.getValue(monsterId, 2);
      mp[slot] = game.scene.spriteData.getValue(monsterId, 2);
      maxMp[slot] = game.scene.spriteData.getValue(monsterId, 2);
      attack[slot] = game.scene.spriteData.getValue(monsterId, 3);
      defense[slot] = game.scene.spriteData.getValue(monsterId, 4);
      dodge[slot] = game.scene.spriteData.getValue(monsterId, 5);
      speed[slot] = game.scene.spriteData.getValue(monsterId, 6);
      critRate[slot] = game.scene.spriteData.getValue(monsterId, 7);
      extraStat1[slot] = game.scene.spriteData.getValue(monsterId, 8);
      extraStat2[slot] = game.scene.spriteData.getValue(monsterId, 9);
      extraStat3[slot] = game.scene.spriteData.getValue(monsterId, 10);
      extraStat4[slot] = game.scene.spriteData.getValue(monsterId, 11);
      extraStat5[slot] = game.scene.spriteData.getValue(monsterId, 12);
      // Experience is added up per enemy, but moneyReward is assigned, so only the last enemy's
      // roll counts, e.g. 7 × moneyBonus.
      expReward += game.scene.spriteData.getValue(monsterId, 13) * game.scene.expBonus;
      moneyReward = GameUtil.randomInRange(5, 10) * game.scene.moneyBonus;
      int dropCount = game.scene.spriteData.getValue(monsterId, 15);
      for (int d = 0; d < dropCount; d++)
      {
        // Entries 16 onward are id/chance pairs. dropIndex runs across all enemies, so 15 rows hold at
        // most 15 drops in total.
        drops[dropIndex][0] = game.scene.spriteData.getValue(monsterId, 16 + d * 2);
        if (GameUtil.randomInRange(0, 100) < game.scene.spriteData.getValue(monsterId, 16 + d * 2 + 1))
        {
          drops[dropIndex][1] += 1;
        }
        dropIndex++;
      }
      slot++;
    }
    
    // Every enemy's speed is forced to 1 after loading, so a party member with speed above 1 acts
    // before the enemies.
    speed[3] = 1;
    speed[5] = 1;
    speed[4] = 1;
    
    sortTurnOrder();
    nextTurn();
    
    // Banks 20 up to 20 + slot - 1 hold the party and enemy sprites. The two extra banks for
    // sprites 77 and 95 raise loadedSlots to slot + 2, which is 6 with one enemy, and
    // releaseBattle unloads all of them.
    loadedSlots = ((byte)slot);
    SpriteBank.load((short)77, "zdui", 20 + loadedSlots);
    game.advanceLoading();
    loadedSlots = ((byte)(loadedSlots + 1));
    SpriteBank.load((short)95, "tx3", 20 + loadedSlots);
    game.advanceLoading();
    loadedSlots = ((byte)(loadedSlots + 1));
    state = 1;
    // A lone member who starts at 0 HP is given 1, so the battle does not open already lost.
    if ((GameData.count == 1) && (hp[0] == 0)) {
      hp[0] = 1;
    }
  }
  
  /**
   * character is GameData.order[member]. Each value from 0 to 6 loads one file into bank 20 + slot
   * as sprite 70 + slot. Other values load nothing, but the actor is still placed.
   */
  public final void loadUnitSprite(int character, int slot)
  {
    int width = GameCanvas.screenWidth;
    int height = GameCanvas.screenHeight;
    if (character == 0) {
      SpriteBank.load((short)(70 + slot), "nan", 20 + slot);
      game.advanceLoading();
    } else if (character == 1) {
      SpriteBank.load((short)(70 + slot), "nv", 20 + slot);
      game.advanceLoading();
    } else if (character == 2) {
      SpriteBank.load((short)(70 + slot), "lt", 20 + slot);
      game.advanceLoading();
    } else if (character == 3) {
      SpriteBank.load((short)(70 + slot), "ls1", 20 + slot);
      game.advanceLoading();
    } else if (character == 4) {
      SpriteBank.load((short)(70 + slot), "ls2", 20 + slot);
      game.advanceLoading();
    } else if (character == 5) {
      SpriteBank.load((short)(70 + slot), "ls3", 20 + slot);
      game.advanceLoading();
    } else if (character == 6) {
      SpriteBank.load((short)(70 + slot), "ls4", 20 + slot);
      game.advanceLoading();
    }
    // Party actors are placed at screenWidth + offsetX. Enemy actors use a different flag value
    // here.
    setActor(slot, Camera.getOffsetX() + width + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)(70 + slot), (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)0, (short)0);
  }
  
  /**
   * Each range of monster ids loads one file into bank 20 + slot. Ids of 39 and above load nothing
   * here.
   */
  public final void loadEnemySprite(int monsterId, int slot)
  {
    int height = GameCanvas.screenHeight;
    if ((monsterId >= 0) && (monsterId <= 3)) {
      SpriteBank.load((short)(70 + slot), "xg1", 20 + slot);
    }
    // advanceLoading is called after every range test whether or not it matched, so each enemy
    // moves loading progress forward by nine steps.
    game.advanceLoading();
    if ((monsterId >= 4) && (monsterId <= 7)) {
      SpriteBank.load((short)(70 + slot), "xg2", 20 + slot);
    }
    game.advanceLoading();
    if ((monsterId >= 8) && (monsterId <= 11)) {
      SpriteBank.load((short)(70 + slot), "xg3", 20 + slot);
    }
    game.advanceLoading();
    if ((monsterId >= 12) && (monsterId <= 15)) {
      SpriteBank.load((short)(70 + slot), "xg4", 20 + slot);
    }
    game.advanceLoading();
    if ((monsterId >= 16) && (monsterId <= 19)) {
      SpriteBank.load((short)(70 + slot), "xg5", 20 + slot);
    }
    game.advanceLoading();
    if ((monsterId >= 20) && (monsterId <= 24)) {
      SpriteBank.load((short)(70 + slot), "xg6", 20 + slot);
    }
    game.advanceLoading();
    if ((monsterId >= 25) && (monsterId <= 28)) {
      SpriteBank.load((short)(70 + slot), "xg7", 20 + slot);
    }
    game.advanceLoading();
    if ((monsterId >= 29) && (monsterId <= 33)) {
      SpriteBank.load((short)(70 + slot), "xg8", 20 + slot);
    }
    game.advanceLoading();
    if ((monsterId >= 34) && (monsterId <= 38)) {
      SpriteBank.load((short)(70 + slot), "xg9", 20 + slot);
    }
    game.advanceLoading();
    int chapter = game.scene.plotStage;
    // Boss battles and showPause battles at the listed stages use fixed sprite ids. Otherwise the
    // sprite loaded as 70 + slot is used. Enemies are placed at offsetX, on the left side.
    if (game.scene.bossBattle) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)20, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else if ((game.scene.showPause) && (chapter == 33)) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)170, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else if ((game.scene.showPause) && (chapter == 41)) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)175, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else if ((game.scene.showPause) && (chapter == 51)) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)176, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else if ((game.scene.showPause) && (chapter == 57)) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)174, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else if ((game.scene.showPause) && (chapter == 61)) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)177, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else if ((game.scene.showPause) && (chapter == 64)) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)178, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else if ((game.scene.showPause) && (chapter == 75)) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)179, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else if ((game.scene.showPause) && (chapter == 79)) {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)181, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
    else {
      setActor(slot, Camera.getOffsetX() + offsetX[slot], Camera.getOffsetY() + height / 2 + offsetY[slot], (short)(70 + slot), (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }
  }
  
  /**
   * After this call every per-slot array is null, so paintBattle, handleKey and the turn methods
   * fail until initBattle runs again. command goes back to 1 for the next battle.
   */
  public final void releaseBattle() {
    maxHp = null;
    maxMp = null;
    hp = null;
    mp = null;
    attack = null;
    defense = null;
    dodge = null;
    speed = null;
    critRate = null;
    extraStat1 = null;
    extraStat2 = null;
    extraStat3 = null;
    extraStat4 = null;
    extraStat5 = null;
    enemyNames = null;
    level = null;
    damageTimer = null;
    drops = null;
    partySlots = null;
    damageValue = null;
    
    // Unloads banks 20 up to 20 + loadedSlots - 1, the same range initBattle filled.
    for (int b = 0; b < loadedSlots; b++) {
      SpriteBank.unload(20 + b);
    }
    command = 1;
    
    game.effects.clear();
    clear();
    game.scene.actors.clear();
  }
}
