/*
 * Runs the startup and main-menu flow as a state machine: the private state byte picks which draw
 * method paint calls and how onKey reads each key. drawIntro and drawLoading also change state
 * themselves, so those transitions show on the next paint; the other transitions happen in init,
 * onKey and onCopyrightKey. tick grows by one per paint and drives the one-pixel bob and flash
 * effects through tick / 2 % 2. init must run before paint or onKey, since both use game, uiImages
 * and menuOptions, and release drops those references again. Music, paging and key settings are
 * shared through GameCanvas statics, game.textBox and game.scene.
 */
package unnamed;

import com.game.base.SpriteLoader;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.zt.str.RichText;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen and main menu.
 */
public final class TitleScreen {
// Screen states
private static final byte SCREEN_INTRO = 0;
private static final byte SCREEN_SOUND_PROMPT = 1;
private static final byte SCREEN_TITLE = 2;
private static final byte SCREEN_MENU = 3;
private static final byte SCREEN_SETTINGS = 4;
private static final byte SCREEN_HELP = 5;
private static final byte SCREEN_ABOUT = 6;
private static final byte SCREEN_GAMES = 7;
private static final byte SCREEN_LOADING = 8;
private static final byte SCREEN_CONFIRM = 9;
private static final byte SCREEN_OVERWRITE_WARNING = 10;
private static final byte SCREEN_INACTIVE = 13;
private static final byte SCREEN_COPYRIGHT = 14;

// Menu entries, each an index into uiImages
private static final byte MENU_NEW_GAME = 6;
/**
 * With uiImageNames, index 6 is "z1" and 12 is "z7", so the entries from MENU_NEW_GAME to
 * MENU_MORE draw images z1 through z7; drawHelp and drawAbout reuse indexes 8 and 9 as their
 * headings.
 */
private static final byte MENU_CONTINUE = 7;
private static final byte MENU_HELP = 8;
private static final byte MENU_ABOUT = 9;
private static final byte MENU_SETTINGS = 10;
private static final byte MENU_EXIT = 11;
private static final byte MENU_MORE = 12;

// Help text content
static String helpText =
  "移动说明："
  + "#r方向键上、下、左、右和数字键2、4、6、8为控制角色移动"
  + "#r对话/调查说明："
  + "#r确认键、5键为控制角色进行对话"
  + "#r左软键进入游戏菜单、右软键直接进入系统菜单/右软键同时为取消、返回上一级菜单的功能"
  + "#r战斗说明"
  + "#r方向键上、下、左、右和数字键2、4、6、8为控制菜单的选择和敌人的选择"
  + "#r5键确认，右软键返回"
  + "#r当主角在大地图上与\u201c鬼火\u201d相碰时便会进入战斗"
  + "#r战斗为回合制，以角色的速度值来判断谁先行动"
  + "#r角色行动指令分为：攻击、法术、符令、物品、逃跑、灭"
  + "#r攻击：让角色去攻击一次敌人，攻击结束后，该角色的行动结束；"
  + "#r法术：让角色使用一种法术攻击敌人，会消耗相应的法力值，行动结束后，将继续其他角色行动"
  + "#r符令：使用自制好的各种符令攻击敌人，只消耗符令的个数，并不消耗回合数，可以一直使用"
  + "#r物品：使用已有的物品（回血药，回蓝药），只消耗物品的个数，并不消耗回合数，可以一直使用"
  + "#r逃跑：脱离本场战斗，逃跑有50%的机率成功，失败后，该角色的回合结束";

/** About screen text */
public String title;

/** UI image resources */
public Image[] uiImages;

/** Logo/splash images */
public Image[] logoImages;

/** File names for logo images */
public String[] logoNames = {
  "LOGO1", "LOGO2", "sphinx"
};

/** File names for UI images */
public String[] uiImageNames = {
  "menu", "number5", "jiantou", "kuang", "bian", "jiao",
  "z1", "z2", "z3", "z4", "z5", "z6", "z7", "z8", "z9",
  "banquan", "sound_0", "sound_1", "queding", "fanhui"
};

/** Main menu entries and the selected one */
public byte[] menuOptions;
/**
 * A position in menuOptions, not a uiImages index; onKey wraps it within 0 to menuOptions.length -
 * 1, and init does not reset it.
 */
public byte menuIndex;

/** Intro animation frame counter */
public int introFrame;

/** Whether the "press 5" prompt image loaded */
public boolean canEnter;

/** Current screen state */
private byte state;

/** Animation tick counter */
private int tick;

/** Completed loops of the loading animation */
public byte pressCount;

/** Launch count for first-run detection */
static byte launchCount;

/** Reference to game canvas */
private GameCanvas game;

/** Reference to MIDlet */
private CMidlet midlet;

/** Loading animation sequence */
FrameSequence loader;

/** Tracks whether this is the first time the game is launched */
private static boolean firstRun = true;

// --- Initialization ---

public final void init(GameCanvas canvas, CMidlet midletRef) {
  game = canvas;
  midlet = midletRef;
  // drawIntro increments this before testing it, so the splash shows for frames 40 to 59 and the
  // logo for 60 to 89, after which the state moves to the sound prompt. For 60 to 89, introFrame /
  // 30 is 2, so logoImages[2] is the one drawn.
  introFrame = 39;
  title = game.aboutText;

  // launchCount is static, so only the first init in the running program plays the intro and later
  // ones open on the menu. This overrides the state the constructor chose.
  if (launchCount == 0) {
    state = SCREEN_INTRO;
    launchCount++;
  } else {
    state = SCREEN_MENU;
  }

  // Set before the loop so that only a failed load of index 1 clears it; any other failed image
  // leaves a null slot with no fallback.
  canEnter = true;

  // Load UI images
  uiImages = new Image[uiImageNames.length];
  for (int i = 0; i < uiImageNames.length; i++) {
    try {
      uiImages[i] = SpriteLoader.loadImage("/img/" + uiImageNames[i] + ".dat");
    } catch (Exception ex) {
      // Without the "number5" image the title screen shows the prompt as text
      if (i == 1) {
        canEnter = false;
      }
    }
  }

  // Load logo/splash images
  logoImages = new Image[logoNames.length];
  for (int i = 0; i < logoNames.length; i++) {
    try {
      // Only IOException is caught here, unlike the loop above; a failed logo leaves its slot
      // null.
      logoImages[i] = SpriteLoader.loadImage("/img/" + logoNames[i] + ".dat");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  // Build menu entries; the second list adds "more games"
  if (!game.featureOn) {
    // onKey acts on the value at menuOptions[menuIndex], not on the position, so inserting
    // MENU_MORE third in the longer list shifts later positions without changing what each entry
    // does.
    menuOptions = new byte[] {
      MENU_NEW_GAME,
      MENU_CONTINUE,
      MENU_HELP,
      MENU_ABOUT,
      MENU_SETTINGS,
      MENU_EXIT
    };
  } else {
    menuOptions = new byte[] {
      MENU_NEW_GAME,
      MENU_CONTINUE,
      MENU_MORE,
      MENU_HELP,
      MENU_ABOUT,
      MENU_SETTINGS,
      MENU_EXIT
    };
  }

  GameCanvas.musicName = "menu.mid";
  // Music stays off until the sound prompt is answered or the settings screen toggles it.
  GameCanvas.musicEnabled = false;

  // drawLoading returns early when loader is null, so the loading screen draws nothing after
  // release.
  loader = new FrameSequence();
  loader.resetFrame();
}

public final void release() {
  // Expects init to have run, since loader.dispose() is called directly; afterwards paint and
  // onKey need init again because they dereference game and uiImages. Resetting pressCount lets
  // the next loading sequence count its loops from zero.
  game = null;
  uiImages = null;
  loader.dispose();
  loader = null;
  pressCount = 0;
  logoImages = null;
}

// --- Drawing screens ---

private void drawIntro(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;

  if (introFrame < 89) {
    introFrame++;
  } else {
    state = SCREEN_SOUND_PROMPT;
  }

  // Frames above 59 put the logo on black; up to 59 the splash sits on white.
  if (introFrame > 59) {
    g.setColor(0x000000);
  } else {
    g.setColor(0xFFFFFF);
  }
  g.fillRect(0, 0, cx, cy);

  if (introFrame <= 59) {
    g.drawImage(game.splashImage, cx / 2, cy / 2,
                Graphics.HCENTER | Graphics.VCENTER);
  } else {
    g.drawImage(logoImages[introFrame / 30], cx / 2, cy / 2,
                Graphics.HCENTER | Graphics.VCENTER);
  }
}

private void drawConfirm(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;

  g.setColor(0x000000);
  g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  g.setColor(0xFFFFFF);
  // uiImages[16] and [17] are stacked, the second one image-height lower. The corner labels match
  // onKey, where -6, 8 or '5' turn music on and the back key leaves it off.
  g.drawImage(uiImages[16], cx / 2, cy / 2,
              Graphics.HCENTER | Graphics.VCENTER);
  g.drawImage(uiImages[17], cx / 2, cy / 2 + uiImages[16].getHeight(),
              Graphics.HCENTER | Graphics.VCENTER);
  g.drawString("是", 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
  g.drawString("否", GameCanvas.screenWidth, GameCanvas.screenHeight,
               Graphics.BOTTOM | Graphics.RIGHT);
}

private void drawTitle(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;

  g.setColor(0xFFFFFF);
  g.drawImage(uiImages[0], 0, 0, 0);

  if (canEnter) {
    // tick / 2 % 2 gives 0, 0, 1, 1 over four paints, so the prompt bobs one pixel every two
    // frames. The text fallback is used when the number5 image failed to load.
    g.drawImage(uiImages[1], cx / 2, cy - 50 + tick / 2 % 2,
                Graphics.HCENTER | Graphics.VCENTER);
  } else {
    g.drawString("按5号键进入游戏", cx / 2, cy - 50 + tick / 2 % 2,
                 Graphics.TOP | Graphics.HCENTER);
  }

  g.drawImage(uiImages[15], cx / 2, cy - 10,
              Graphics.HCENTER | Graphics.VCENTER);
}

private void drawMenu(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;

  g.drawImage(uiImages[0], 0, 0, 0);
  // The frame image uiImages[3] is drawn once as is, ending at the center, and once mirrored by
  // transform 2, starting at the center; each arrow sits outside its frame half. With frame width
  // F and arrow width A, the left arrow is at cx / 2 - (A + F) and the right at cx / 2 + F, and
  // the bob moves both one pixel inward on the same frames.
  g.drawImage(uiImages[2],
              cx / 2 - (uiImages[2].getWidth() + uiImages[3].getWidth()) + tick / 2 % 2,
              cy - 40, 0);
  g.drawImage(uiImages[3], cx / 2 - uiImages[3].getWidth(), cy - 50, 0);
  drawTransformed(uiImages[2], g, 2,
                  cx / 2 + uiImages[3].getWidth() - tick / 2 % 2,
                  cy - 40);
  drawTransformed(uiImages[3], g, 2, cx / 2, cy - 50);
  g.setColor(0xFFFFFF);
  // The highlighted entry's image is looked up through menuOptions, so the entry's byte value is
  // the uiImages index.
  g.drawImage(uiImages[menuOptions[menuIndex]], cx / 2, cy - 35,
              Graphics.HCENTER | Graphics.VCENTER);
  g.drawImage(uiImages[15], cx / 2, cy - 10,
              Graphics.HCENTER | Graphics.VCENTER);
}

/**
 * Draw image with rotation/flip transform.
 */
public static final void drawTransformed(Image img, Graphics g,
                                          int transform, int x, int y) {
  DirectGraphics dg = DirectUtils.getDirectGraphics(g);
  // Codes 1 to 7 map to Nokia DirectGraphics flip and rotation flags, code 0 uses the plain
  // Graphics call, and any other code draws nothing.
  switch (transform) {
    case 0:
      g.drawImage(img, x, y, 0);
      break;
    case 1:
      dg.drawImage(img, x, y, 0,
                    DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180);
      break;
    case 2:
      dg.drawImage(img, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
      break;
    case 3:
      dg.drawImage(img, x, y, 0, DirectGraphics.ROTATE_180);
      break;
    case 4:
      dg.drawImage(img, x, y, 0,
                    DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
      break;
    case 5:
      dg.drawImage(img, x, y, 0, DirectGraphics.ROTATE_270);
      break;
    case 6:
      dg.drawImage(img, x, y, 0, DirectGraphics.ROTATE_90);
      break;
    case 7:
      dg.drawImage(img, x, y, 0,
                    DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
      break;
  }
}

private void drawMoreGames(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;
  // Panel geometry shared by the dialog screens: 180 pixels wide and centered, with a 32-pixel
  // margin top and bottom. For a 320-pixel-high screen, panelY = 160 - 128 = 32 and panelH = 256,
  // so the bottom edge is at 288.
  int panelX = cx / 2 - 90;
  int panelY = cy / 2 - (cy - 64) / 2;
  int panelW = 180;
  int panelH = cy - 64;

  GameUtil.drawPanel(g, 0xB7A28E, panelX, panelY, panelW, panelH,
                      uiImages[4], uiImages[5]);
  g.setColor(0xFFFFFF);
  g.drawString("更多游戏", cx / 2, cy / 2 - 30, Graphics.TOP | Graphics.HCENTER);
  g.drawString("请访问：" + GameCanvas.infoStrings[1],
               GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
               Graphics.TOP | Graphics.HCENTER);

  // The two labels swap sides according to game.scene.leftSoftKeyConfirm; the keys themselves are
  // checked in onKey through confirmKey and backKey.
  if (game.scene.leftSoftKeyConfirm) {
    g.drawString("确定", panelX + 10, panelY + panelH,
                 Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", panelX + panelW - 10, panelY + panelH,
                 Graphics.BOTTOM | Graphics.RIGHT);
  } else {
    g.drawString("确定", panelX + panelW - 10, panelY + panelH,
                 Graphics.BOTTOM | Graphics.RIGHT);
    g.drawString("返回", panelX + 10, panelY + panelH,
                 Graphics.BOTTOM | Graphics.LEFT);
  }
}

private void drawOptions(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;
  int panelX = cx / 2 - 90;
  int panelY = cy / 2 - (cy - 64) / 2;
  int panelW = 180;
  int panelH = cy - 64;

  GameUtil.drawPanel(g, 0xB7A28E, panelX, panelY, panelW, panelH,
                      uiImages[4], uiImages[5]);
  g.setColor(0xFFFFFF);
  g.drawImage(uiImages[19], panelX + panelW - 10, panelY + panelH - 5,
              Graphics.BOTTOM | Graphics.RIGHT);
  g.drawImage(uiImages[18], 15, panelY + panelH - 5,
              Graphics.BOTTOM | Graphics.LEFT);

  // Image 13 is drawn while musicEnabled is true and 14 while it is false; onKey flips the flag,
  // and the next paint shows the other image.
  if (GameCanvas.musicEnabled) {
    g.drawImage(uiImages[13], cx / 2, cy / 2,
                Graphics.HCENTER | Graphics.VCENTER);
  } else {
    g.drawImage(uiImages[14], cx / 2, cy / 2,
                Graphics.HCENTER | Graphics.VCENTER);
  }
}

private void drawHelp(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;
  int panelX = cx / 2 - 90;
  int panelY = cy / 2 - (cy - 64) / 2;
  int panelW = 180;
  int panelH = cy - 64;

  GameUtil.drawPanel(g, 0xB7A28E, panelX, panelY, panelW, panelH,
                      uiImages[4], uiImages[5]);
  g.setColor(0xFFFFFF);
  g.drawImage(uiImages[8], cx / 2, panelY + 3,
              Graphics.HCENTER | Graphics.TOP);

  // The text is set again on every paint with a 150-pixel width and the panel height minus 30;
  // entering this screen from the menu calls textBox.reset first.
  game.textBox.setText(helpText, 150, panelH - 30, false, 0, 0xFFFFFF);
  game.textBox.draw(g, panelX + 20, panelY + 20);
  g.setColor(0x000000);

  // The comparisons treat the page index as running from 1 to getPageCount(): the down marker
  // shows while pages remain after this one, and the up marker from page 2 on. Both bob with tick
  // like the title prompt.
  if (game.textBox.getPageIndex() < game.textBox.getPageCount()) {
    RichText.drawTriangleDown(g, cx / 2 - 5,
                               panelY + panelH - 10 + tick / 2 % 2,
                               0xFFFFFF, 0x000000, 5);
  }
  if (game.textBox.getPageIndex() > 1) {
    RichText.drawTriangleUp(g, cx / 2 - 5,
                             panelY + panelH - 20 + tick / 2 % 2,
                             0xFFFFFF, 0x000000, 5);
  }

  // Resets the clip to the whole screen so the back image is drawn regardless of any clip the text
  // drawing left.
  g.setClip(0, 0, cx, cy);
  g.drawImage(uiImages[19], panelX + panelW - 15,
              panelY + panelH - 5, Graphics.BOTTOM | Graphics.RIGHT);
}

private void drawAbout(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;
  int panelX = cx / 2 - 90;
  int panelY = cy / 2 - (cy - 64) / 2;
  int panelW = 180;
  int panelH = cy - 64;

  GameUtil.drawPanel(g, 0xB7A28E, panelX, panelY, panelW, panelH,
                      uiImages[4], uiImages[5]);
  g.setColor(0xFFFFFF);
  g.drawImage(uiImages[9], cx / 2, panelY + 3,
              Graphics.HCENTER | Graphics.TOP);

  // Same paging layout as drawHelp, using the about text set in init, with uiImages[9] as the
  // heading and the back image placed 5 pixels further right and lower than in help.
  game.textBox.setText(title, 150, panelH - 30, false, 0, 0xFFFFFF);
  game.textBox.draw(g, panelX + 20, panelY + 20);
  g.setColor(0x000000);

  if (game.textBox.getPageIndex() < game.textBox.getPageCount()) {
    RichText.drawTriangleDown(g, cx / 2 - 5,
                               panelY + panelH - 10 + tick / 2 % 2,
                               0xFFFFFF, 0x000000, 5);
  }
  if (game.textBox.getPageIndex() > 1) {
    RichText.drawTriangleUp(g, cx / 2 - 5,
                             panelY + panelH - 20 + tick / 2 % 2,
                             0xFFFFFF, 0x000000, 5);
  }

  g.setClip(0, 0, cx, cy);
  g.drawImage(uiImages[19], panelX + panelW - 10,
              panelY + panelH, Graphics.BOTTOM | Graphics.RIGHT);
}

private void drawLoading(Graphics g) {
  if (loader == null) return;

  g.setColor(0x000000);
  g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  // The clip is a fixed 240 by 320 area rather than the screen size, so the black bars over the
  // top 60 rows and from row 250 down stay inside it.
  g.setClip(0, 0, 240, 320);
  loader.drawFrame(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);

  g.fillRect(0, 0, GameCanvas.screenWidth, 60);
  // advanceFrame is called twice per paint and only the second result is checked.
  loader.advanceFrame();
  g.fillRect(0, 250, GameCanvas.screenWidth, 70);

  // Each true result counts one loop and fills the screen black or white depending on tick,
  // covering the frame just drawn; after the second one the state moves to the title screen.
  if (loader.advanceFrame()) {
    pressCount++;

    if (tick / 2 % 2 == 0) {
      g.setColor(0x000000);
    } else {
      g.setColor(0xFFFFFF);
    }
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    if (pressCount >= 2) {
      state = SCREEN_TITLE;
    }
  }
}

private void drawSaveChoice(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;
  int panelX = cx / 2 - 90;
  int panelY = cy / 2 - (cy - 64) / 2;
  int panelW = 180;
  int panelH = cy - 64;

  GameUtil.drawPanel(g, 0xB7A28E, panelX, panelY, panelW, panelH,
                      uiImages[4], uiImages[5]);
  g.setColor(0xFFFFFF);
  // Reached from the menu when New Game finds an existing save; onKey sends the back key to the
  // menu and '5', 8 or -6 to the same transition a fresh new game uses.
  g.drawString("开始游戏会", cx / 2, cy / 2, Graphics.TOP | Graphics.HCENTER);
  g.drawString("覆盖新的存档", cx / 2, cy / 2 + 28, Graphics.TOP | Graphics.HCENTER);
  g.setClip(0, 0, cx, cy);
  g.drawImage(uiImages[18], panelX + 10, panelY + panelH,
              Graphics.BOTTOM | Graphics.LEFT);
  g.drawImage(uiImages[19], panelX + panelW - 10, panelY + panelH,
              Graphics.BOTTOM | Graphics.RIGHT);
}

private void drawConfirmButtons(Graphics g) {
  int cx = GameCanvas.screenWidth;
  int cy = GameCanvas.screenHeight;
  int panelX = cx / 2 - 90;
  int panelY = cy / 2 - (cy - 64) / 2;
  int panelW = 180;
  int panelH = cy - 64;

  GameUtil.drawPanel(g, 0xB7A28E, panelX, panelY, panelW, panelH,
                      uiImages[4], uiImages[5]);
  g.setColor(0xFFFFFF);

  // Same label layout as drawMoreGames, on an otherwise empty panel.
  if (game.scene.leftSoftKeyConfirm) {
    g.drawString("确定", panelX + 10, panelY + panelH,
                 Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", panelX + panelW - 10, panelY + panelH,
                 Graphics.BOTTOM | Graphics.RIGHT);
  } else {
    g.drawString("确定", panelX + panelW - 10, panelY + panelH,
                 Graphics.BOTTOM | Graphics.RIGHT);
    g.drawString("返回", panelX + 10, panelY + panelH,
                 Graphics.BOTTOM | Graphics.LEFT);
  }
}

// --- Input handling ---

public final void onKey(int key) {
  // Each case returns right after handling its key, so at most one transition happens per key.
  // States 11 and 12 and unknown values match no case and ignore the key.
  switch (state) {
    case SCREEN_INTRO:
      return;
    case SCREEN_SOUND_PROMPT:
      switch (key) {
        // The values 1, 2, 5, 6 and 8 used here and below equal the MIDP Canvas game-action
        // constants UP, LEFT, RIGHT, DOWN and FIRE, and 50 and 56 equal '2' and '8'. Because the
        // listed keys are tested first, a back key with one of those values would turn music on.
        case -6: case 8: case '5':
          GameCanvas.musicEnabled = true;
          state = SCREEN_TITLE;
          return;
        default:
          if (key == game.scene.backKey) {
            GameCanvas.musicEnabled = false;
            state = SCREEN_TITLE;
          }
          return;
      }
    case SCREEN_TITLE:
      // Any key leaves the title screen.
      state = SCREEN_MENU;
      return;
    case SCREEN_MENU:
      switch (key) {
        case '4': case 2:
          // Both directions wrap: with six entries, left from index 0 goes to 5 and right from 5
          // goes to 0.
          if (menuIndex > 0) {
            menuIndex--;
          } else {
            menuIndex = (byte) (menuOptions.length - 1);
          }
          return;
        case '6': case 5:
          if (menuIndex < menuOptions.length - 1) {
            menuIndex++;
          } else {
            menuIndex = 0;
          }
          return;
        case '5': case 8:
          if (menuOptions[menuIndex] == MENU_NEW_GAME) {
            // savedSlot is read after loadExtra(1); when it is -1 a new game starts at once,
            // otherwise the overwrite warning asks first.
            game.scene.saveManager.loadExtra(1);
            if (game.scene.savedSlot == -1) {
              GameCanvas.beginTransition((byte) 3);
            } else {
              state = SCREEN_OVERWRITE_WARNING;
            }
          } else if (menuOptions[menuIndex] == MENU_CONTINUE) {
            game.scene.saveManager.loadExtra(1);
            // Continue always starts the transition; the load flags are set only when a save
            // exists, so with none it starts without loading.
            if (game.scene.savedSlot != -1) {
              game.scene.loadOnStart = true;
              game.scene.loadPending = true;
            }
            GameCanvas.beginTransition((byte) 3);
          } else if (menuOptions[menuIndex] == MENU_MORE) {
            state = SCREEN_GAMES;
          } else if (menuOptions[menuIndex] == MENU_HELP) {
            state = SCREEN_HELP;
            game.textBox.reset();
          } else if (menuOptions[menuIndex] == MENU_ABOUT) {
            state = SCREEN_ABOUT;
            game.textBox.reset();
          } else if (menuOptions[menuIndex] == MENU_SETTINGS) {
            state = SCREEN_SETTINGS;
          } else if (menuOptions[menuIndex] == MENU_EXIT) {
            // Music is switched off before the MIDlet exits.
            GameCanvas.musicEnabled = false;
            midlet.exit();
          }
          return;
      }
      return;
    case SCREEN_HELP:
      // Paging is tested before back in this chain, so a backKey equal to 6, 56, 1 or 50 would
      // page instead of leaving.
      if (key == 6 || key == 56) {
        game.textBox.advance();
      } else if (key == 1 || key == 50) {
        game.textBox.rewind();
      } else if (key == game.scene.backKey) {
        state = SCREEN_MENU;
      }
      return;
    case SCREEN_ABOUT:
      if (key == 6 || key == 56) {
        game.textBox.advance();
      } else if (key == 1 || key == 50) {
        game.textBox.rewind();
      } else if (key == game.scene.backKey) {
        state = SCREEN_MENU;
      }
      return;
    case SCREEN_SETTINGS:
      if (key == game.scene.backKey) {
        state = SCREEN_MENU;
      } else if (key == '5' || key == 8 || key == -6) {
        GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
      }
      return;
    case SCREEN_GAMES:
      if (key == game.scene.backKey) {
        state = SCREEN_MENU;
        return;
      } else if (key == game.scene.confirmKey) {
        // Clears GameCanvas.running, then opens game.gameTitle through the MIDlet and exits.
        GameCanvas.running = false;
        game.midlet.openUrl(game.gameTitle);
        game.midlet.exit();
        return;
      } else {
        return;
      }
    case SCREEN_OVERWRITE_WARNING:
      if (key == game.scene.backKey) {
        state = SCREEN_MENU;
      } else if (key == '5' || key == 8 || key == -6) {
        GameCanvas.beginTransition((byte) 3);
      }
      return;
    case SCREEN_COPYRIGHT:
      onCopyrightKey(key);
      return;
    case SCREEN_INACTIVE:
      return;
    // Both states leave for the menu only on the back key.
    case SCREEN_LOADING:
    case SCREEN_CONFIRM:
      if (key == game.scene.backKey) {
        state = SCREEN_MENU;
      }
      return;
  }
}

/**
 * Handle input for copyright dialog.
 */
public final void onCopyrightKey(int key) {
  // The negated tests form a chain: '2' or 1 rewinds, '8' or 6 advances, -6, 8 or '5' returns to
  // the intro with the text box reset, and -7 turns music off and exits. A key of 8 reaches the
  // third test because it is neither '8' nor 6.
  if (key != '2' && key != 1) {
    if (key != '8' && key != 6) {
      if (key == -6 || key == 8 || key == '5') {
        state = SCREEN_INTRO;
        game.textBox.reset();
      } else if (key == -7) {
        GameCanvas.musicEnabled = false;
        midlet.exit();
      }
    } else {
      game.textBox.advance();
    }
  } else {
    game.textBox.rewind();
  }
}

/**
 * Constructor — starts with the intro on first run, otherwise with the menu.
 */
public TitleScreen() {
  // init reassigns both title and state. firstRun is static and separate from launchCount, which
  // is the flag init checks.
  title = "游戏关于";
  state = SCREEN_INTRO;
  tick = 0;

  if (firstRun) {
    state = SCREEN_INTRO;
    firstRun = false;
  } else {
    state = SCREEN_MENU;
  }
}

/**
 * Main paint dispatch — render current title screen state.
 */
public final void paint(Graphics g) {
  // SCREEN_INACTIVE and unlisted states draw nothing, but tick still advances. A state set inside
  // drawIntro or drawLoading is painted on the next call.
  switch (state) {
    case SCREEN_INTRO:   drawIntro(g);           break;
    case SCREEN_SOUND_PROMPT: drawConfirm(g);    break;
    case SCREEN_TITLE:   drawTitle(g);           break;
    case SCREEN_MENU:    drawMenu(g);            break;
    case SCREEN_SETTINGS: drawOptions(g);        break;
    case SCREEN_HELP:    drawHelp(g);            break;
    case SCREEN_ABOUT:   drawAbout(g);           break;
    case SCREEN_GAMES:   drawMoreGames(g);       break;
    case SCREEN_LOADING: drawLoading(g);         break;
    case SCREEN_CONFIRM: drawConfirmButtons(g);  break;
    case SCREEN_OVERWRITE_WARNING: drawSaveChoice(g); break;
    case SCREEN_COPYRIGHT: drawCopyright(g);     break;
  }
  tick++;
}

/**
 * Draw the copyright screen with text content and page indicator.
 */
public final void drawCopyright(Graphics g) {
  g.setColor(0x000000);
  g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  g.setColor(0xFFFFFF);
  g.drawString("版权声明", GameCanvas.screenWidth >> 1, 10,
               Graphics.TOP | Graphics.HCENTER);
  g.drawString("是", 0, GameCanvas.screenHeight,
               Graphics.BOTTOM | Graphics.LEFT);
  g.drawString("否", GameCanvas.screenWidth, GameCanvas.screenHeight,
               Graphics.BOTTOM | Graphics.RIGHT);

  String copyrightText = "您正在使用的应用程序由示例工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";

  // The text is set only while the box is empty, so its page position survives repaints. The
  // height rounds down to a multiple of 25: on a 320-pixel screen, (320 - 50) / 25 = 10, giving
  // 250.
  if (game.textBox.isEmpty()) {
    game.textBox.setText(copyrightText,
        GameCanvas.screenWidth - 20,
        ((GameCanvas.screenHeight - 50) / 25) * 25,
        false, 0, 0xFFFFFF);
  }
  game.textBox.draw(g, 10, 30);

  // The page counter appears only when the text runs past one page.
  if (game.textBox.getPageCount() > 1) {
    g.drawString(game.textBox.getPageIndex()
                 + " / " + game.textBox.getPageCount(),
                 GameCanvas.screenWidth / 2,
                 GameCanvas.screenHeight - 25,
                 Graphics.TOP | Graphics.HCENTER);
  }
}
}
