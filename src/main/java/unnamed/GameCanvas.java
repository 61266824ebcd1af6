/*
 * Owns the game loop, screen state machine, input routing, painting, background music and the
 * startup data file. The constructor sizes the screen, builds every subsystem through init
 * (bumping a loading bar between steps), then queues a transition to state 2. Once startThread is
 * called, run repeats roughly every 55 ms: it steps transition phases, keeps music in line with
 * the state and repaints. Static `state` selects what paint and the key handlers do: 0 pause
 * screen, 1 transition with progress bar, 2 title screen, 3 scene, 4 scene action panel. State
 * changes go through beginTransition and runTransition, which release the old state's resources
 * before loading the new one.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.zt.str.RichText;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 游戏主画布, 继承FullCanvas
 * 负责游戏主循环、状态管理、输入分派与绘制.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    // 游戏主循环线程
    private Thread thread;

    // 游戏运行标志
    public static boolean running;

    // 帧延迟(毫秒)
    private byte frameDelay = 55;

    // 帧时间统计
    private static long frameStart;
    /**
     * Start time of the current frame, used to pace the loop.
     */
    private static long frameNow;
    /**
     * Frames counted since frameStart. It is reset to 0 each time a second has passed, so it holds
     * a running count rather than a finished per-second figure.
     */
    private static byte fps;

    // 屏幕尺寸
    public static int screenWidth;
    public static int screenHeight;

    // 游戏状态机
    public static byte state;
    /**
     * State to restore when the pause screen is dismissed; hideNotify never stores 0 here.
     */
    public static byte lastState;

    // 过场动画阶段
    private static byte phase;
    /**
     * The state being left when a transition began; runTransition passes it to onTransitionEnd.
     */
    private static byte pendingState;
    /**
     * The state being entered; it goes to onTransitionStart and becomes `state` when the
     * transition completes.
     */
    private static byte transitionArg;

    // 加载进度
    private static byte progress;
    /**
     * Full scale of the loading bar. advanceProgress stops at progressMax - 5 (45), so only the
     * final transition phase can fill the bar.
     */
    private static byte progressMax = 50;

    public static byte tileSize = 16;

    // UI字体
    private static Font uiFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 首次运行标志
    public static boolean firstRun = true;

    /**
     * True while the canvas is hidden. Keys and taps on the pause screen are ignored until
     * showNotify clears it.
     */
    private boolean paused = false;

    // 随机数
    public static Random random;

    // 子系统引用
    public RichText textBox;
    public ScriptRunner script;
    public TitleScreen menuScreen;
    public CMidlet midlet;
    public GameScene scene;
    public HeroSprite hero;
    public com.action.ActionLayer effects;
    public NpcSprite npcSprite;
    public MonsterController monsterController;
    public BattleMenu battleMenu;
    public MoveActor map;
    public TileLayer tileLayer;

    // 屏幕震动
    public boolean shaking = false;
    /**
     * shakeIndex walks the eight offsets in applyShake, shakeCycle counts full passes, and
     * shakeLimit is the pass count requested by setShake.
     */
    private byte shakeIndex = 0;
    private byte shakeCycle = 0;
    private byte shakeLimit = 0;

    public SmsPaymentScreen payment;
    /**
     * Set from infoFlags[0] in init: true when that byte is 0.
     */
    public boolean featureOn;
    public Image splashImage;
    public String gameTitle;
    public String aboutText = "";
    /**
     * Set from infoFlags[1] in init: true when that byte is 0; also passed to payment.initialize.
     */
    public static boolean soundEnabled;
    public static String serviceContact = "";
    public static int volumeLevel;
    public static int startLevel = SmsPaymentScreen.defaultStartLevel;

    // 多媒体
    public static boolean musicEnabled = false;
    public static Player musicPlayer = null;
    /**
     * musicPlaying keeps playMusic from opening a second player. musicRetrying limits the error
     * retry in playMusic to a single nested attempt.
     */
    private static boolean musicPlaying;
    private static boolean musicRetrying;

    /**
     * Volume step 0-4; setVolume maps it to 0-40 on the player.
     */
    public static byte volume = 4;
    /**
     * File name under /mid/ that playMusic opens.
     */
    public static String musicName = "";

    // SMS配置数据
    public static String[] infoStrings;
    /**
     * infoFlags and infoStrings are filled by loadData: two flag bytes and nine strings, which
     * init reads by index.
     */
    public static byte[] infoFlags;

    /**
     * 构造函数，初始化游戏画布
     */
    public GameCanvas(CMidlet midlet) {
        this.midlet = midlet;
        // The static screen size is set before init, because TileLayer and the payment screen are
        // built with these values.
        screenWidth = getWidth();
        screenHeight = getHeight();
        random = new Random();
        textBox = new RichText(uiFont, 0, 0);
        RichText.setColorTable(GameScene.TEXT_COLORS);
        script = new ScriptRunner(this);
        init();
        // Only queues the switch to state 2 (title screen); nothing runs until startThread starts
        // the loop.
        beginTransition((byte) 2);
    }

    /**
     * 初始化各子系统并读取配置数据
     */
    private void init() {
        // Order matters. Each layer is constructed before any setup call, hero and scene come
        // after the layers, and loadData must run before infoFlags and infoStrings are read. The
        // advanceProgress calls between steps only move the loading bar.
        com.action.SpriteBank.init(50, 30);
        this.advanceProgress();
        // The four setup calls give each layer 70 entries and ids 0, 1, 2 and 4.
        this.tileLayer = new TileLayer(4, 15, screenWidth, screenHeight, this);
        this.npcSprite = new NpcSprite(false, this);
        this.advanceProgress();
        this.monsterController = new MonsterController(true, this);
        this.advanceProgress();
        this.effects = new com.action.ActionLayer(false);
        this.advanceProgress();
        this.battleMenu = new BattleMenu(true, this);
        this.advanceProgress();
        this.npcSprite.setup(70, (byte) 0);
        this.advanceProgress();
        this.monsterController.setup(70, (byte) 1);
        this.advanceProgress();
        this.effects.setup(70, (byte) 2);
        this.advanceProgress();
        this.battleMenu.setup(70, (byte) 4);
        this.advanceProgress();
        this.hero = new HeroSprite(this);
        this.advanceProgress();
        this.scene = new GameScene(this);
        com.action.Camera.init();
        ArchiveStore.setStoreName("abc");
        ArchiveStore.setArchiveAmount((byte) 3, true);
        splashImage = loadData("/sms.dat");
        if (infoFlags[0] == 0) {
            this.featureOn = true;
        } else {
            this.featureOn = false;
        }

        if (infoFlags[1] == 0) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }

        this.gameTitle = infoStrings[0];
        serviceContact = infoStrings[3];
        // Integer.parseInt throws NumberFormatException if infoStrings[4] is not numeric, and init
        // does not catch it.
        volumeLevel = Integer.parseInt(infoStrings[4]);
        this.payment = new SmsPaymentScreen();
        this.payment.initialize(this.midlet, "000", "7610", "sms.smc2", "sms.smt2", serviceContact, soundEnabled, volumeLevel, startLevel, screenWidth, screenHeight);
        this.payment.setColor(16777215);
        // The midlet exits when the payment screen reports SMS support.
        if (this.payment.isSmsSupported()) {
            this.midlet.exit();
        }

        // Combines infoStrings 2, 3 and 8 with fixed text and RichText #r markers to form the
        // about text.
        this.aboutText = (new StringBuffer()).append("游戏名称：#r修仙奇侠传#r代理发行：#r").append(infoStrings[2]).append("#r内容提供：#r示例工作室#r客服电话：").append(infoStrings[3]).append("#r客服邮箱：").append(infoStrings[8]).toString();
        // The parse results for entries 5-7 are discarded; a non-numeric entry would throw out of
        // init.
        Integer.parseInt(infoStrings[5]);
        Integer.parseInt(infoStrings[6]);
        Integer.parseInt(infoStrings[7]);
        // The scene is initialised last, after loadData and the payment screen are set up.
        this.scene.init();
    }

    final synchronized void startThread() {
        // Synchronized with the null check so repeated calls start at most one loop thread.
        // stopThread only clears running and leaves the thread field set.
        if (this.thread == null) {
            running = true;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void stopThread() {
        running = false;
    }

    protected final void hideNotify() {
        // Going to the background switches to the pause screen unless state is 4. Already being in
        // state 0 keeps the earlier lastState instead of overwriting it with 0.
        if (state != 4) {
            if (state != 0) {
                lastState = state;
            }

            state = 0;
            this.paused = true;
        }
    }

    protected final void showNotify() {
        // The pause screen stays up; the next key or tap in state 0 restores lastState.
        this.paused = false;
    }

    public final void run() {
        frameStart = System.currentTimeMillis();

        while (running) {
            frameNow = System.currentTimeMillis();
            // Music is stopped every frame in states 0, 1 and 4. States 2 and 3 call
            // playMusic(-1), which does nothing while a track is playing; -1 asks the Player to
            // loop without end.
            switch (state) {
                case 0:
                    stopMusic();
                    break;
                case 1:
                    this.runTransition();
                    stopMusic();
                    break;
                case 2:
                    playMusic((byte) -1);
                    break;
                case 3:
                    playMusic((byte) -1);
                    break;
                case 4:
                    stopMusic();
                    break;
                default:
                    break;
            }

            repaint();
            serviceRepaints();

            // Busy-waits with yield until frameDelay (55 ms) has passed since frameStart-of-frame,
            // giving at most about 18 frames per second.
            while (System.currentTimeMillis() - frameNow < (long) frameDelay) {
                Thread.yield();
            }

            // Once a second has passed, the count is reset and the window restarts; otherwise the
            // frame is counted.
            if (System.currentTimeMillis() - frameStart >= 1000L) {
                fps = 0;
                frameStart = System.currentTimeMillis();
            } else {
                ++fps;
            }
        }

    }

    /**
     * 开始状态切换过场动画
     */
    public static final void beginTransition(byte kind) {
        // Records the current state as the one to tear down, then switches to state 1 so run
        // drives runTransition from the next frame. Called from the constructor, `state` is still
        // 0, so onTransitionEnd(0) does nothing.
        pendingState = state;
        transitionArg = kind;
        phase = 0;
        progress = 0;
        state = 1;
    }

    /**
     * 过场开始时的回调
     */
    public final void onTransitionStart(byte kind) {
        switch (kind) {
            case 2:
                if (this.menuScreen == null) {
                    this.menuScreen = new TitleScreen();
                }

                // init is called every time state 2 is entered, even when the title screen object
                // is reused.
                this.menuScreen.init(this, this.midlet);
                return;
            case 3:
                this.enterMenu();
                break;
            default:
                break;
        }
    }

    /**
     * 过场结束时的回调
     */
    public final void onTransitionEnd(byte kind) {
        switch (kind) {
            case 2:
                // Leaving state 2 releases the title screen and drops the reference, so the next
                // entry builds a new one.
                this.menuScreen.release();
                this.menuScreen = null;
                return;
            case 3:
                this.leaveMenu();
                break;
            default:
                break;
        }
    }

    /**
     * 推进加载进度
     */
    public final void advanceProgress() {
        // The cap at progressMax - 5 keeps loading steps from filling the bar; each accepted step
        // repaints at once so the bar moves during long blocking work.
        if (progress < progressMax - 5) {
            ++progress;
            this.repaint();
            this.serviceRepaints();
        }

    }

    // The names GameScene and BattleMenu use for advanceProgress.
    public final void refresh() {
        advanceProgress();
    }

    public final void advanceLoading() {
        advanceProgress();
    }

    /**
     * 运行过场动画逻辑
     */
    private void runTransition() {
        // One phase per frame: 0 stops music, 1 tears down the old state, 2 sets up the new one, 3
        // fills the bar, 4 switches `state`. The gc calls follow teardown and setup to reclaim
        // freed resources.
        if (phase == 0) {
            stopMusic();
            phase = 1;
        } else if (phase == 1) {
            onTransitionEnd(pendingState);
            System.gc();
            phase = 2;
        } else if (phase == 2) {
            onTransitionStart(transitionArg);
            System.gc();
            phase = 3;
        } else if (phase == 3) {
            // Phase 3 adds 5 (progressMax / 10) plus the 1 added below, so from 20 the bar reaches
            // 50 in five frames.
            progress += progressMax / 10;
            if (progress >= progressMax) {
                phase = 4;
            }
        } else if (progress >= progressMax && phase == 4) {
            state = transitionArg;
        }

        // Runs every phase and is clamped to progressMax, so the bar never draws past full.
        ++progress;
        if (progress > progressMax) {
            progress = progressMax;
        }

    }

    /**
     * 切换到状态3时: 首次进入则初始化游戏, 否则返回地图
     */
    private void enterMenu() {
        // The first entry into state 3 builds the map through startGame; later entries only reset
        // and refresh it through returnToMap.
        if (firstRun) {
            this.startGame();
        } else {
            this.returnToMap();
        }

    }

    /**
     * 离开状态3时, 根据目标状态释放资源
     */
    private void leaveMenu() {
        // Leaving state 3 for the title screen releases everything, including the map and sprite
        // bank. Going from 3 to 3 keeps the map and releases only the layers and map images.
        if (transitionArg == 2) {
            this.resumeGame();
        } else if (transitionArg == 3) {
            this.showPause();
        }

    }

    private void startGame() {
        // Cleared first, so the next entry into state 3 takes the returnToMap path. resumeGame
        // sets it back to true.
        firstRun = false;
        this.advanceProgress();
        this.map = new MoveActor(screenWidth, screenHeight, tileSize, false, this);
        this.advanceProgress();
        com.action.Camera.reset(false);
        this.advanceProgress();
        this.scene.startGame();
        this.advanceProgress();
        this.hero.update();
        this.advanceProgress();
        this.monsterController.resetTarget();
        this.advanceProgress();
        this.npcSprite.tick();
        this.advanceProgress();
        this.returnToMap();
        this.advanceProgress();
    }

    private void resumeGame() {
        // Setting firstRun makes the next entry into state 3 rebuild the game through startGame.
        firstRun = true;
        this.resetInput();
        this.advanceProgress();
        this.npcSprite.release();
        this.advanceProgress();
        this.monsterController.release();
        this.advanceProgress();
        this.effects.release();
        this.advanceProgress();
        this.hero.release();
        this.advanceProgress();
        this.battleMenu.release();
        this.advanceProgress();
        this.advanceProgress();
        this.advanceProgress();
        this.advanceProgress();
        this.advanceProgress();
        this.scene.releaseGame();
        this.advanceProgress();
        // The map is detached and the sprite bank cleared last, after every layer that uses them
        // has been released.
        this.map.detach();
        this.advanceProgress();
        com.action.SpriteBank.clear(true);
        this.advanceProgress();
    }

    private void returnToMap() {
        this.tileLayer.reset();
        this.advanceProgress();
        this.resetInput();
        this.advanceProgress();
        // GameScene.state is reset to 0 before updateGame, so the scene restarts from that
        // sub-state.
        GameScene.state = 0;
        this.advanceProgress();
        this.scene.updateGame();
        this.advanceProgress();
    }

    public final void showPause() {
        this.npcSprite.release();
        this.advanceProgress();
        this.monsterController.release();
        this.advanceProgress();
        this.effects.release();
        this.advanceProgress();
        this.battleMenu.release();
        this.advanceProgress();
        this.scene.clearMapImages();
        this.advanceProgress();
    }

    private void resetInput() {
        // Resets the script runner, stops any shake and drops the splash image.
        this.script.reset();
        this.shaking = false;
        this.shakeIndex = 0;
        this.shakeCycle = 0;
        this.shakeLimit = 0;
        if (this.splashImage != null) {
            this.splashImage = null;
        }

    }

    /**
     * 绘制画面
     */
    protected final void paint(Graphics graphics) {
        graphics.setFont(uiFont);
        // translate(0, 0) leaves the origin where it is; it does not undo a translation applied
        // earlier.
        graphics.translate(0, 0);
        switch (state) {
            case 0:
                this.drawPause(graphics);
                return;
            case 1:
                // The transition screen draws only the bar; run is the only place that changes
                // progress and phase.
                this.scene.drawProgressBar(graphics, progress, progressMax);
                return;
            case 2:
                this.menuScreen.paint(graphics);
                return;
            case 3:
                this.scene.render(graphics);
                return;
            case 4:
                this.scene.drawActionPanel(graphics);
                break;
            default:
                break;
        }

    }

    private void drawPause(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("暂停", screenWidth / 2, screenHeight / 2 - 10, 17);
        graphics.drawString("按任意键继续", screenWidth / 2, screenHeight / 2 - 25, 17);
    }

    protected final void keyPressed(int keyCode) {
        // Digit keys 0-9 (codes 48-57), '#' (35), '*' (42) and codes -6 and -7 are passed through.
        // Any other code is replaced by its getGameAction value, so handlers get one value per
        // direction key.
        keyCode = this.mapKey(keyCode);
        switch (state) {
            case 0:
                // In state 0, a key resumes only if the canvas is not hidden. State 1 ignores
                // keys.
                if (!this.paused) {
                    state = lastState;
                    return;
                }
                break;
            case 2:
                this.menuScreen.onKey(keyCode);
                return;
            case 3:
                this.scene.onKeyPressed(keyCode);
                return;
            case 4:
                this.scene.onMenuKey(keyCode);
                break;
            default:
                break;
        }

    }

    protected final void keyReleased(int keyCode) {
        keyCode = this.mapKey(keyCode);
        switch (state) {
            case 2:
                return;
            case 3:
                this.scene.onKeyReleased(keyCode);
                break;
            default:
                break;
        }

    }

    /**
     * 按键码映射
     */
    public final int mapKey(int keyCode) {
        if (keyCode != 48 && keyCode != 49 && keyCode != 50 && keyCode != 51 && keyCode != 52 && keyCode != 53 && keyCode != 54 && keyCode != 55 && keyCode != 56 && keyCode != 57 && keyCode != 35 && keyCode != 42 && keyCode != -6 && keyCode != -7) {
            keyCode = this.getGameAction(keyCode);
        }

        return keyCode;
    }

    protected final void pointerPressed(int x, int y) {
        switch (state) {
            case 0:
                if (!this.paused) {
                    state = lastState;
                }
                break;
            default:
                break;
        }

    }

    protected final void pointerReleased(int x, int y) {
    }

    /**
     * 应用屏幕震动效果到绘图上下文
     */
    public final void applyShake(Graphics graphics) {
        // Each call moves the origin by the next of eight offsets. A full pass increments
        // shakeCycle, and shaking stops once shakeCycle exceeds shakeLimit. Example: setShake(1)
        // gives two passes, that is 16 calls.
        if (this.shaking) {
            int[][] shakeOffsets = {
                {-2, 0}, {0, -3}, {2, 0}, {0, 3},
                {-1, 0}, {0, -1}, {1, 0}, {0, 1}
            };

            // translate is relative, so each shaken frame adds its offset to whatever translation
            // the Graphics already has.
            graphics.translate(0 + shakeOffsets[this.shakeIndex][0], 0 + shakeOffsets[this.shakeIndex][1]);
            ++this.shakeIndex;
            if (this.shakeIndex > shakeOffsets.length - 1) {
                ++this.shakeCycle;
                this.shakeIndex = 0;
                if (this.shakeCycle > this.shakeLimit) {
                    this.shakeCycle = 0;
                    this.shaking = false;
                }
            }
        }

    }

    /**
     * 触发屏幕震动
     */
    public final void setShake(int times) {
        // While shaking, a new request is ignored, even if it asks for more passes.
        if (!this.shaking) {
            this.shaking = true;
            this.shakeIndex = 0;
            this.shakeLimit = (byte) times;
            this.shakeCycle = 0;
        }

    }

    /**
     * 设置音乐音量
     */
    public static final void setVolume(int level) {
        // musicPlayer must be non-null, so this is only called after a player is created.
        VolumeControl volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
        volume = (byte) level;
        // Steps 0-4 map to 0, 10, 20, 30 and 40 on the 0-100 VolumeControl scale. Any other value
        // is stored in volume but leaves the player level unchanged.
        switch (volume) {
            case 0:
                volumeControl.setLevel(0);
                break;
            case 1:
                volumeControl.setLevel(10);
                break;
            case 2:
                volumeControl.setLevel(20);
                break;
            case 3:
                volumeControl.setLevel(30);
                break;
            case 4:
                volumeControl.setLevel(40);
        }
    }

    /**
     * 播放背景音乐
     */
    public static final void playMusic(byte loopCount) {
        // Opens and starts a player only when music is enabled and none is playing. If music was
        // disabled while playing, it stops the track instead.
        if (musicEnabled && !musicPlaying) {
            InputStream musicStream = null;

            try {
                String filePath = "/mid/" + musicName;
                // The track is loaded from /mid/ plus musicName as a MIDI stream, prefetched and
                // given the stored volume before start.
                musicStream = Object.class.getResourceAsStream(filePath);
                musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
                musicPlayer.setLoopCount(loopCount);
                musicPlayer.prefetch();
                setVolume(volume);
                musicPlayer.start();
                musicPlaying = true;
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append("Open mid Err ").append(e).append(" FileName:").append(musicName).toString());
                if (musicPlayer != null)
                    musicPlayer.close();
                // For this specific media error, playback is closed and attempted again once by a
                // recursive call with the same loop count.
                if (e.toString().equals("javax.microedition.media.MediaException: -18") && !musicRetrying) {
                    // The flag is set around the nested call, so a second failure with the same
                    // message does not recurse again.
                    musicRetrying = true;
                    stopMusic();
                    playMusic(loopCount);
                    musicRetrying = false;
                }
            }
        } else if (!musicEnabled && musicPlaying) {
            stopMusic();
        }

    }

    /**
     * 停止音乐播放
     */
    public static final void stopMusic() {
        try {
            // Does nothing unless a track is marked playing. Errors while realizing or closing are
            // printed, and any exception on close leaves musicPlaying set.
            if (musicPlaying) {
                musicPlayer.realize();
                musicPlayer.close();
                musicPlaying = false;
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("Close Mid Err ").append(e).toString());
        }

    }

    /**
     * 读取资源文件中的两个标志、9个字符串和可选的图片
     */
    public static final Image loadData(String resPath) {
        Image resultImage = null;
        InputStream inputStream = null;
        // Both arrays are replaced on every call, so an exception part-way leaves later strings
        // null and later flags 0.
        infoStrings = new String[9];
        infoFlags = new byte[2];

        try {
            inputStream = Object.class.getResourceAsStream(resPath);
            byte[] b1Buffer = new byte[1];
            // Layout: one byte for each of the two flags, then nine records of a 2-byte
            // little-endian length followed by that many UTF-8 bytes.
            inputStream.read(b1Buffer);
            infoFlags[0] = b1Buffer[0];
            inputStream.read(b1Buffer);
            infoFlags[1] = b1Buffer[0];

            for (int i = 0; i < infoStrings.length; i++) {
                byte[] lenBuffer = new byte[2];
                inputStream.read(lenBuffer);
                int strLen = readShort(lenBuffer);
                byte[] dataBuffer = new byte[strLen];
                inputStream.read(dataBuffer);
                infoStrings[i] = readString(dataBuffer);
                System.out.println((new StringBuffer()).append("data=").append(infoStrings[i]).toString());
            }

            byte[] refLenBuffer = new byte[2];
            inputStream.read(refLenBuffer);
            int refLen = readShort(refLenBuffer);
            // A final 2-byte length gives the optional image. A length of 0 means no image, and
            // null is returned.
            if (refLen != 0) {
                byte[] refBuffer = new byte[refLen];
                inputStream.read(refBuffer);
                resultImage = Image.createImage(refBuffer, 0, refBuffer.length);
            }

            inputStream.close();
            System.gc();
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("LoadData:").append(e.toString()).toString());
            e.printStackTrace();
        }

        return resultImage;
    }

    /**
     * 从字节数组中读取短整型（小端序）
     */
    public static final short readShort(byte[] data) {
        int index = 0;
        // Little-endian: the first byte is the low half. Example: {0x34, 0x12} gives 0x1234 =
        // 4660. A second byte of 0x80 or more gives a negative short.
        short a = (short) (data[index] & 255);
        short b = (short) (data[index + 1] & 255);
        return (short) (a | b << 8);
    }

    /**
     * 从字节数组中读取UTF-8字符串
     */
    public static final String readString(byte[] data) {
        // Decodes as UTF-8 and trims surrounding whitespace; if decoding fails, an empty string is
        // returned.
        String resultString = "";

        try {
            resultString = new String(data, "UTF-8").trim();
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("getString:").append(e.toString()).toString());
        }

        return resultString;
    }
}
