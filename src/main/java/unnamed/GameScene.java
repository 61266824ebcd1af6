/*
 * Runs the in-game side of a MIDP game: it builds party, bag, recipe and item data, reloads the
 * field map on each map change, and routes key presses and paints to the screen chosen by the byte
 * state. State 0 is the field, the world map or a battle; 1 is the pause menu paged by menuPage; 3
 * and 4 are block transitions; 5, 6 and 7 buy goods, hire characters and sell goods. onKeyPressed
 * and render switch on the same value, so a new screen needs a case in both. Most menu pages share
 * the cursor, subCursor, confirmOpen and listActive fields, and plotStage with mapId drives
 * checkPlot and updateExits.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.action.SpriteBank;
import com.action.TileMap;
import com.game.base.ResourceReader;
import com.game.base.SpriteLoader;
import com.se.game.goods.GoodsBag;
import com.se.game.goods.GoodsPriceList;
import com.se.game.goods.GoodsRecipe;
import com.se.game.goods.GoodsTable;
import com.se.game.goods.GoodsTables;
import com.game.task.TaskManager;
import com.game.task.TaskTracker;
import com.zt.str.RichText;

public final class GameScene {
    /**
     * Vertical offset of the scrolling attribute rows on the status page; drawItemDetail lowers it
     * by 2 on every paint and sets it back to 40 once the last row has scrolled out, so the rows
     * loop with no key input.
     */
    int scrollOffset;
    /**
     * Owning canvas, through which this class reaches the hero, map, script player, text box,
     * payment flow and battle menu; all of those are read through this field.
     */
    GameCanvas canvas;
    Initializer initializer;
    /**
     * Drawn over the battle screen in render; created and set up in init, so init must run before
     * the first battle paint.
     */
    CombatMenu actors;
    /**
     * Drawn on every state-0 frame, after the field, world map or battle picture.
     */
    IdleBehavior idleBehavior;
    /**
     * Party inventory, created in loadGameData and cleared and dropped in releaseGame. Its filter
     * decides which item category the grid shows, and the pages call setFilter after moving the
     * category cursor so the grid matches the highlighted category.
     */
    GoodsBag bag;
    /**
     * Crafting recipes loaded from /goods/hecheng.dat; page 3 lists their products and crafts one
     * at a time.
     */
    GoodsRecipe recipes;
    /**
     * Item list of the buying and selling screens (states 5 and 7). Both screens clear it and set
     * it to null when left, so it has to be assigned again before either state is entered.
     */
    GoodsPriceList shop;
    /**
     * Tables read from the files named in loadGameData and dropped in releaseGame.
     */
    GoodsTable monsterData;
    GoodsTable spriteData;
    GoodsTable attrData;
    TaskTracker taskTracker;
    SaveManager saveManager;
    /**
     * Screen selector read by onKeyPressed and render. Being static, it is shared by every
     * instance and survives releaseGame, so whoever restarts the game decides which screen comes
     * first.
     */
    static byte state = 0;
    /**
     * Paint counter that render wraps from 99 back to 0. Cursors and arrows use frameCounter / 2 %
     * 2, which gives 0, 0, 1, 1, 0, ... and so shifts them by one pixel every two frames.
     */
    public int frameCounter = 0;
    /**
     * Side of each black square, or width of the wipe bands, in the current transition; the
     * transition code keeps it between 0 and 32, inside the byte range.
     */
    private byte transitionSize = 0;
    /**
     * True while drawTransition should paint the opening squares or wipe over whatever render
     * drew.
     */
    private boolean transitionActive = false;
    /**
     * Frames since startShake; the opening squares and wipe hold their size until this passes 10.
     */
    private int transitionTicks = 0;
    /**
     * Value passed to GameCanvas.beginTransition when the state-3 closing animation completes;
     * beginTransitionOut sets it to 3.
     */
    private int nextState = 0;
    /**
     * White and red as 0xRRGGBB values.
     */
    static final int[] TEXT_COLORS = {16777215, 16711680};
    /**
     * Picks the transition style: 0 draws a grid of squares, 1 draws vertical bands from the right
     * edge; startShake also doubles the starting size for style 1.
     */
    private byte transitionType = 0;
    /**
     * One byte per map id, 100 entries, so every mapId must be below 100. updateGame passes the
     * entry of the current map to map.load, and startGame marks the start map 8 with 1.
     */
    public byte[] visitedMaps;
    /**
     * Story progress number that checkPlot pairs with mapId to start scripted scenes, and that the
     * main menu reads to refuse saving at stages 48 and 49.
     */
    public byte plotStage = 0;
    /**
     * Current field map id; it indexes visitedMaps, selects exit rules in updateExits and is set
     * by applyLocation when a world-map location is entered.
     */
    public byte mapId = 0;
    /**
     * Entry point handed to GameUtil.applyState when a map is entered; applyLocation sets 4 for
     * location 0 and 0 elsewhere.
     */
    public byte entrance;
    /**
     * Open flags for each way out of the current map, rebuilt by updateExits after every map
     * entry.
     */
    boolean exitNorth = false;
    boolean exitSouth = false;
    boolean exitWest = false;
    boolean exitEast = false;
    boolean exitPortal = false;
    boolean exitStairs = false;
    /**
     * Unlike the six flags above, updateExits never sets this one back to true, so once case 45
     * clears it, it stays false until it is assigned again.
     */
    boolean exitGate = false;
    /**
     * Spawn tile of the hero. startGame and a pending load multiply it by GameUtil.tileSize; with
     * 16-pixel tiles the defaults 20 and 23 give pixel (320, 368).
     */
    public byte startTileX = 20;
    public byte startTileY = 23;
    /**
     * Handed to GameUtil.applyState on the first map entry and cleared right after, so only that
     * entry sees true.
     */
    public boolean firstEntry = true;
    /**
     * When true, state 0 draws the world map and sends keys to onSpecialKey instead of the field.
     */
    public boolean worldMapOpen = false;
    /**
     * Popup state driven by drawMessagePopup: it grows messageWidth from 32 by 8 per frame, shows
     * messageText while messageTimer counts down, then sets messageClosing and shrinks back to 32
     * before clearing messageVisible.
     */
    public boolean messageVisible;
    public boolean messageClosing;
    /**
     * Current popup width in pixels; showMessage resets it to 32.
     */
    public int messageWidth = 32;
    /**
     * Width at which growth stops; because growth is in steps of 8 from 32, the popup actually
     * reaches 104 before the text shows.
     */
    public int messageMaxWidth = 100;
    /**
     * Frames the text stays up; showMessage sets 20, replacing this start value.
     */
    public int messageTimer = 10;
    public String messageText;
    /**
     * Panel pieces loaded from /img/<name>.dat; drawPanel receives index 1 and then index 0 as its
     * two frame images.
     */
    public Image[] frameImages;
    public String[] frameImageNames = {"jiao", "bian"};
    /**
     * True while the field is replaced by a battle: render paints the battle menu and keys go to
     * canvas.battleMenu.
     */
    public boolean inBattle;
    /**
     * Set when drawFadeToScene has fully covered the screen; while true, render in state 0 paints
     * drawShakeOut over the scene until the squares shrink to nothing, which clears it.
     */
    public boolean fadingIn;
    /**
     * Loaded by loadImages from /img/<name>.dat in the order of battleImageNames.
     */
    public Image[] battleImages;
    public String[] battleImageNames = {"zhandou1", "UI_UP", "UI_DOWN"};
    /**
     * Index 0 is drawn as the world-map background at the origin and index 1 as the marker on the
     * selected location. Loaded only while worldMapOpen, and dropped by resetWorldMap.
     */
    public Image[] worldMapImages;
    public String[] worldMapImageNames = {"map", "peson", "jiao", "bian"};
    /**
     * Twelve location labels indexed by selectedLocation and drawn under the world map; the same
     * index drives locationLocked, locationLinks and both rows of locationPositions, so all four
     * must keep twelve entries in the same order.
     */
    public String[] locationNames = {"\u4fee\u771f\u8c37", "\u85cf\u4e66\u9601", "\u51b0\u51cc\u6e56", "\u51cc\u98ce\u796d\u575b",
            "\u5e9c\u4e0a", "\u95ed\u5173\u6240", "\u9634\u973e\u68ee\u6797", "\u96f7\u97f3\u6d1e",
            "\u4e03\u8d24\u9547", "\u4e3b\u89d2\u5bb6", "\u4fee\u771f\u5e02\u573a", "\u672a\u77e5\u68ee\u6797"};
    /**
     * World-map location index, 0 to 11; applyLocation turns it into a map id and
     * selectLocationByKey does the reverse.
     */
    public byte selectedLocation;
    /**
     * A 1 makes onSpecialKey refuse entry with popup 1; at start only location 0 can be entered.
     */
    public byte[] locationLocked = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    // neighbour of each location for up, down, left and right; -1 means none
    public byte[][] locationLinks = {{4, 8, 3, 1}, {2, 7, 0, -1}, {-1, 1, -1, -1}, {4, -1, 6, 0}, {5, 3, -1, -1}, {-1, 4, -1, -1},
            {-1, -1, -1, 3}, {1, -1, 0, -1}, {0, 9, -1, -1}, {8, -1, 11, -1}, {-1, -1, -1, 11}, {-1, -1, 10, 9}};
    /**
     * Row 0 holds x and row 1 holds y of each location's marker point; location 0 is at (96, 83),
     * and the marker image is drawn centred 10 pixels above that point.
     */
    public int[][] locationPositions = {{96, 127, 137, 51, 60, 42, 17, 157, 119, 124, 22, 94},
            {83, 52, 17, 93, 33, 17, 110, 84, 135, 177, 194, 194}};
    public Image[] smallImages;
    /**
     * Loaded as /img/samll_<name>.dat. The tab bar draws entries by page number; 8 and 9 are the
     * screen borders, 10 and 11 the panel frame pair, 12 the tab highlight, 13 is drawn between a
     * current and a maximum value, 14 is the digit strip for drawNumber, 15 the selection bracket,
     * 16 the arrows, 23 and 24 the soft-key images and 25 and 26 the music icons.
     */
    public String[] smallImageNames = {"0", "1", "2", "3", "4", "5", "6", "7", "bian_huang", "bian_hong", "kuang_jiao", "kuang_bian",
            "xuanzhong", "line", "number", "xuanze", "jiantou", "tou1", "tou2", "tou3", "zhizhen", "tishi1", "tishi2",
            "system", "menu", "k", "g", "num", "t1", "t2", "t3"};
    /**
     * Pause-menu page shown by drawSubMenu and handled by onKeyPressed: 0 status, 1 equipment, 2
     * bag, 3 crafting, 4 team, 5 slot list, 6 extra purchases, 7 main menu, 8 second status page,
     * 9 choosing who uses an item.
     */
    public byte menuPage;
    /**
     * Page saved when a page gains focus and restored by resetMenuState.
     */
    public byte previousMenuPage;
    /**
     * Index into GameUtil.order; onSubMenuKey copies GameUtil.order[menuTab] into menuPage after
     * every tab-bar key.
     */
    public byte menuTab;
    /**
     * Main cursor, reused with a different meaning per page: a party slot index into
     * GameData.order and GameData.flags on pages 0, 1, 8 and 9, the item category used as bag
     * filter on page 2 and in state 7, and a row on pages 4 to 7 and in state 6. Each page keeps
     * it in its own range, so leaving a page must reset it.
     */
    public byte cursor = 0;
    /**
     * Secondary cursor: the equipment slot 0 to 5 on page 1, and the chosen button inside
     * confirmation boxes elsewhere.
     */
    public byte subCursor;
    /**
     * Digits of the amount typed on the buying screen, also the multiplier in the crafting detail;
     * the amount is digitHundreds * 100 + digitTens * 10 + digitOnes, and every reset path sets
     * them to 0, 0, 1.
     */
    public byte digitOnes;
    public byte digitTens;
    public byte digitHundreds;
    /**
     * Which digit up and down change in state 5: 0 hundreds, 1 tens, 2 ones.
     */
    public byte digitIndex;
    /**
     * Row of the highlighted member on pages 0 and 9; left and right change it together with
     * cursor, and it limits them to rows 0 to GameData.turn - 1.
     */
    public byte memberCursor;
    /**
     * In state 1, false means the tab bar has focus and keys go to onSubMenuKey, true means the
     * page itself has focus; in state 5, true means the amount is being typed.
     */
    public boolean menuActive;
    /**
     * True when the item grid, not the category column, has focus on page 2 and in state 7.
     */
    public boolean listActive;
    /**
     * True while a confirmation box is open over the current page or screen; most keys then act on
     * subCursor instead of cursor.
     */
    public boolean confirmOpen;
    /**
     * True while page 3 shows the materials of the selected recipe instead of the recipe list.
     */
    public boolean craftDetailOpen;
    /**
     * True while page 1 shows the bag, filtered to category 1, to pick an item for the slot at
     * subCursor.
     */
    public boolean equipSelecting;
    /**
     * Direction clampCursor searches when the cursor lands on an empty party slot: true after
     * right, false after left.
     */
    public boolean scrollForward;
    /**
     * On page 7 these show the help text and music boxes; while help is open, up and down page the
     * text instead of moving the cursor.
     */
    public boolean helpOpen;
    public boolean soundOpen;
    /**
     * Set by the load entry of the main menu; the next updateGame loads slot 0, places the hero on
     * the start tile instead of calling applyState, and clears it.
     */
    public boolean loadPending;
    /**
     * Chooses which soft key confirms: init copies leftSoftKey into confirmKey when true and
     * rightSoftKey otherwise, and the soft-key labels and images swap sides to match.
     */
    public boolean leftSoftKeyConfirm = true;
    public int confirmKey;
    public int backKey;
    /**
     * -6 and -7 are the key codes read as the left and right soft keys; confirmKey and backKey
     * hold valid values only after init has copied these.
     */
    public int leftSoftKey = -6;
    public int rightSoftKey = -7;
    /**
     * Either flag makes onKeyPressed ignore everything except the script's own keyPressed call,
     * and onKeyReleased ignore all keys; cinematic also hides the task arrow.
     */
    public boolean keysLocked;
    public boolean cinematic;
    public boolean eventActive;
    /**
     * When true, drawWorld skips the map scroll, so the view stays where it is while the hero
     * moves.
     */
    public boolean cameraFixed;
    public boolean restartPending;
    /**
     * When true, drawWorld fills the screen black after the actors, leaving the layers drawn later
     * visible on top.
     */
    public boolean blackout;
    public boolean eventDone;
    public boolean eventShown;
    /**
     * Three arrow images: 0 points up, 1 up-right and 2 right; drawTaskArrow draws the other five
     * directions by flipping or rotating these.
     */
    public Image[] taskArrowImages;
    /**
     * When set, startGame loads slot 0 after the data is initialised; releaseGame clears it.
     */
    public boolean loadOnStart;
    /**
     * When set, the next field paint turns music on and clears the flag.
     */
    public boolean musicWasOn;
    /**
     * -1 until the main menu saves, which sets it to 1; the load entry refuses with popup 27 while
     * it is -1.
     */
    public byte savedSlot = -1;
    /**
     * Purchase results written by drawActionPanel when a payment ends and stored with
     * saveSettings(2): item 0 sets fullVersion to 1, 1 sets moneyBonus to 2, 2 sets expBonus to 3
     * and 3 sets flyUnlocked to 1. Page 6 checks these to refuse buying twice.
     */
    public byte fullVersion = 0;
    public byte flyUnlocked = 0;
    public byte expBonus = 1;
    public byte moneyBonus = 1;
    /**
     * Item being bought, 0 to 3, with the meanings listed above; page 6 starts 1, 2 or 3.
     */
    public byte purchaseItem;
    /**
     * 0 while the item description is shown, 1 while the payment flow runs; closePurchase resets
     * both fields to 0.
     */
    public byte purchaseStep;
    // Story switches set by scenes: tutorial boss battle, fixed story battle, monsters stopped,
    // monsters pass water, exits closed (saved).
    public boolean bossBattle, showPause, frozen, fastMode, inStory;

    /**
     * Only stores the canvas; init and then startGame must run before any key or paint reaches
     * this scene, since they create the helpers and data tables everything else reads.
     */
    public GameScene(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Creates the helpers that need only the canvas and fixes confirmKey and backKey from
     * leftSoftKeyConfirm. With the default true, confirmKey becomes -6 and backKey -7; the early
     * return keeps the second pair of assignments from overwriting that.
     */
    public final void init() {
        this.actors = new CombatMenu(this.canvas);
        this.idleBehavior = new IdleBehavior(this.canvas);
        this.saveManager = new SaveManager(this.canvas);
        this.actors.setup(30, (byte) 6);
        this.idleBehavior.setup(20, (byte) 7);
        GameUtil.initOrderTable();
        if (this.leftSoftKeyConfirm) {
            this.confirmKey = this.leftSoftKey;
            this.backKey = this.rightSoftKey;
            return;
        }
        this.confirmKey = this.rightSoftKey;
        this.backKey = this.leftSoftKey;
    }

    /**
     * Loads sprite banks, resets story progress to stage 0 on map 8, builds the data the menus
     * read and spawns the hero on the start tile. Order matters: GameData.init runs before
     * loadGameData, which reads GameData.counters and GameData.slots to fill the bag, and the
     * optional save load comes after initAll so what it loads lands on top of the defaults.
     */
    public final void startGame() {
        try {
            new TileMap(GameCanvas.screenWidth, GameCanvas.screenHeight, 16, false);
            this.canvas.refresh();
            SpriteBank.load((short) 0, "nan1", 0);
            this.canvas.refresh();
            SpriteBank.load((short) 500, "zi", 1);
            this.canvas.refresh();
            SpriteBank.load((short) 78, "guang", 2);
            this.canvas.refresh();
            SpriteBank.load((short) 180, "hua", 3);
            this.canvas.refresh();
            // Loads 16 banks named t1 to t16 into ids 79 to 94 and slots 4 to 19: frame 0 gives id
            // 79, name "t1", slot 4, and frame 15 gives id 94, "t16", slot 19. With the four loads
            // above, refresh runs after each of 20 loads.
            for (int frame = 0; frame < 16; frame++) {
                SpriteBank.load((short) (79 + frame), "t" + (frame + 1), 4 + frame);
                this.canvas.refresh();
            }
            this.restartPending = false;
            TaskManager.init(80, 2, 2);
            this.inBattle = false;
            this.plotStage = 0;
            // A new game starts on map 8 at stage 0, the pair for which checkPlot plays scene0 on
            // the first updateGame.
            this.mapId = 8;
            this.taskTracker = new TaskTracker();
            this.visitedMaps = new byte[100];
            // Marks the start map with 1; updateGame passes this byte to map.load.
            this.visitedMaps[this.mapId] = 1;
            this.initializer = new Initializer(this);
            loadImages();
            GameData.init();
            loadGameData();
            this.initializer.initAll();
            if (this.loadOnStart)
                this.saveManager.loadGame(0);
            // Slot 2 is the slot drawActionPanel writes after a purchase, and it is read here
            // whether or not a save is loaded.
            this.saveManager.loadSettings(2);
            // The spawn position is startTileX and startTileY times GameUtil.tileSize, read after
            // any save load.
            this.canvas.hero.spawn(0, this.startTileX * GameUtil.tileSize, this.startTileY * GameUtil.tileSize, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            // Rebuilds derived stats for characters 0 to GameData.turn - 1, by index rather than
            // through GameData.order.
            for (int member = 0; member < GameData.turn; member++)
                recalcStats(0 + member);
        } catch (IOException iOException) {
            // On a read failure the trace is printed and the method returns with only the steps
            // before the failing one done, so later steps such as the hero spawn do not run.
            iOException.printStackTrace();
        }
    }

    /**
     * Drops the per-game data so startGame can build it again; bag and recipes are cleared before
     * their references are dropped. Afterwards bag is null, so no menu or field code may run until
     * startGame has been called again. state and shop are not touched here.
     */
    public final void releaseGame() {
        this.visitedMaps = null;
        this.attrData = null;
        this.monsterData = null;
        this.spriteData = null;
        this.bag.clear();
        this.bag = null;
        this.recipes.clear();
        this.recipes = null;
        this.initializer = null;
        this.entrance = 0;
        this.taskTracker.reset();
        GameData.clear();
        this.loadOnStart = false;
        this.eventActive = false;
        this.eventDone = false;
        this.eventShown = false;
        TaskManager.clearAll();
        this.canvas.script.commands.clear();
        this.selectedLocation = 0;
    }

    /**
     * Called on a map change: for the field it loads the map, places the hero, centres the view,
     * starts the opening transition and then runs the story and exit checks for the new map; for
     * the world map or a battle it only loads their images and starts the transition.
     */
    public final void updateGame() {
        if (!this.worldMapOpen && !this.inBattle) {
            // The save load runs before the map load, so any mapId it restores is the map loaded
            // below.
            if (this.loadPending)
                this.saveManager.loadGame(0);
            // The view goes to the origin before loading, so the new map starts from a known
            // position before centerOn moves it.
            TileMap.moveTo(0, 0);
            this.canvas.refresh();
            this.canvas.map.load((short) this.mapId, this.visitedMaps[this.mapId], true);
            if (!this.loadPending) {
                // A normal entry lets applyState place the hero from entrance; firstEntry is still
                // true only on the first entry after startGame.
                GameUtil.applyState(this.entrance, this.canvas.hero, this.firstEntry);
            } else {
                // After a load the hero is put on the start tile instead of an entrance, and the
                // flag is consumed so the next map change is a normal one.
                this.loadPending = false;
                int x = this.startTileX * GameUtil.tileSize;
                int y = this.startTileY * GameUtil.tileSize;
                this.canvas.hero.setX(0, x);
                this.canvas.hero.setY(0, y);
            }
            // The map is centred in tile units, hence the division by GameUtil.tileSize.
            this.canvas.map.centerOn(this.canvas.hero.getX(0) / GameUtil.tileSize, this.canvas.hero.getY(0) / GameUtil.tileSize, GameUtil.tileSize);
            // Cleared only after applyState has seen it, so exactly one entry gets true; with
            // 16-pixel tiles a hero at pixel (330, 370) has just been centred on tile (20, 23).
            if (this.firstEntry)
                this.firstEntry = false;
            // Starts the opening squares over the new map; drawTransition shrinks them away over
            // the next frames.
            startShake();
            this.canvas.hero.update();
            // The scene check runs after the hero is placed, so a scene started here sees the hero
            // on the new map.
            checkPlot();
            GameCanvas.musicName = "run.mid";
            // Exits are recomputed last, for the new mapId and the task list as it stands after
            // checkPlot.
            updateExits();
            return;
        }
        // World map or battle: loadMapImages loads the world-map images or initialises the battle,
        // and the field map is not reloaded.
        loadMapImages();
        startShake();
    }

    /**
     * Puts the hero's frame and offsets back to 0 and drops the world-map images, so the next
     * world-map opening loads them again through loadMapImages.
     */
    public final void resetWorldMap() {
        this.canvas.hero.baseFrame = 0;
        this.canvas.hero.offX = 0;
        this.canvas.hero.offY = 0;
        if (this.worldMapImages != null) {
            this.worldMapImages = null;
        }
    }

    /**
     * Starts the scripted scene for the current (plotStage, mapId) pair. Only stages 0 and 7 load
     * a script first; the other pairs play "End" from whichever script is already loaded. For a
     * new game, stage 0 on map 8 loads t_plot0 and plays scene0.
     */
    public final void checkPlot() {
        if (this.plotStage == 0 && this.mapId == 8) {
            this.canvas.script.loadScript("t_plot0");
            this.canvas.script.playScene("scene0");
        } else if (this.plotStage == 6 && this.mapId == 8) {
            this.canvas.script.playScene("End");
        } else if (this.plotStage == 7 && this.mapId == 2) {
            this.canvas.script.loadScript("t_plot2");
            this.canvas.script.playScene("scene2");
        } else if (this.plotStage == 33 && this.mapId == 39) {
            this.canvas.script.playScene("End");
        } else if (this.plotStage == 34 && this.mapId == 14) {
        } else if (this.plotStage == 41 && this.mapId == 72) {
            this.canvas.script.playScene("End");
        } else if (this.plotStage == 43 && this.mapId == 14) {
        } else if (this.plotStage == 51 && this.mapId == 55) {
            this.canvas.script.playScene("End");
        } else if (this.plotStage == 57 && this.mapId == 64) {
            this.canvas.script.playScene("End");
        } else if (this.plotStage == 61 && this.mapId == 72) {
            this.canvas.script.playScene("End");
        } else if (this.plotStage == 64 && this.mapId == 39) {
            this.canvas.script.playScene("End");
        } else if (this.plotStage == 75 && this.mapId == 92) {
            this.canvas.script.playScene("End");
        } else if (this.plotStage == 79 && this.mapId == 42) {
            this.canvas.script.playScene("End");
        }
    }

    /**
     * Opens all exits except the gate and then closes some of them depending on the current
     * accepted task and the current map. A task or map not listed leaves every exit open, and
     * exitStairs is never closed here.
     */
    public final void updateExits() {
        this.exitNorth = true;
        this.exitSouth = true;
        this.exitWest = true;
        this.exitEast = true;
        this.exitPortal = true;
        this.exitStairs = true;
        // Stays 0 when no accepted task is in state 0, which falls to the default case and leaves
        // every exit open.
        int taskId = 0;
        // Later indices overwrite earlier ones, so the task with the highest index in state 0
        // decides. Example: states {1, 0, 0} with ids {4, 9, 12} pick task 12.
        for (int i = 0; i < TaskManager.getAcceptedCount(); i++) {
            if (TaskManager.getState(i) == 0)
                taskId = TaskManager.getTaskId(i);
        }

        // Example: task 3 on map 13 closes portal, west, south and east, leaving north and stairs;
        // task 12 on map 29 closes west, south and north, leaving east, portal and stairs.
        switch (taskId) {
            case 1:
                if (this.mapId == 6) {
                    this.exitPortal = false;
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitNorth = false;
                }
                break;
            case 2:
                if (this.mapId == 13) {
                    this.exitPortal = false;
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitNorth = false;
                }
                break;
            case 3:
                if (this.mapId == 13) {
                    this.exitPortal = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitEast = false;
                }
                break;
            case 4:
                if (this.mapId == 13) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitPortal = false;
                    this.exitNorth = false;
                }
                break;
            case 5:
                if (this.mapId == 13) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitNorth = false;
                }
                break;
            case 8:
                if (this.mapId == 18) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                break;
            case 9:
                if (this.mapId == 18) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                }
                break;
            case 10:
                if (this.mapId == 18) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                break;
            case 12:
                if (this.mapId == 18) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                }
                if (this.mapId == 29) {
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 13) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                break;
            // Tasks 13 and 15 share one rule set.
            case 13:
            case 15:
                if (this.mapId == 18) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                }
                if (this.mapId == 29) {
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 13) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitPortal = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 41) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                }
                break;
            case 14:
                if (this.mapId == 18) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 29) {
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 13) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitPortal = false;
                }
                if (this.mapId == 41) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                break;
            case 16:
                if (this.mapId == 19) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 29) {
                    this.exitWest = false;
                    this.exitEast = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 13) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitPortal = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 41) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                break;
            // Tasks 17 to 27, except 18 and 26, share this rule set.
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 27:
                if (this.mapId == 19) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 13) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitPortal = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 41) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                break;
            case 28:
                if (this.mapId == 19) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 41) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 40) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                break;
            // Tasks 29 to 42, except 36, share this rule set.
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
                if (this.mapId == 20) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 13) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitPortal = false;
                    this.exitNorth = false;
                }
                if (this.mapId == 41) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitNorth = false;
                }
                break;
            // The only case that closes exitGate, a flag that the top of this method does not
            // reopen.
            case 45:
                if (this.mapId == 91) {
                    this.exitPortal = false;
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitGate = false;
                }
                break;
            case 50:
                // Example: task 50 on map 6 closes north and south here and then the portal in
                // case 51, while task 51 closes only the portal.
                if (this.mapId == 6) {
                    this.exitNorth = false;
                    this.exitSouth = false;
                }
                // falls through to the shared map 6 handling
            case 51:
                if (this.mapId == 6) {
                    this.exitPortal = false;
                }
                break;
            // Same map 18 and map 29 rules as case 12, without its map 13 rule.
            case 57:
                if (this.mapId == 18) {
                    this.exitEast = false;
                    this.exitWest = false;
                    this.exitSouth = false;
                }
                if (this.mapId == 29) {
                    this.exitWest = false;
                    this.exitSouth = false;
                    this.exitNorth = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loading screen: clears to black, stacks five bands 12, 10, 8, 6 and 4 pixels high starting
     * 50 pixels above the bottom, then fills the innermost band in white in proportion to done out
     * of total. total must not be 0.
     */
    public final void drawProgressBar(Graphics graphics, int done, int total) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(2169625);
        graphics.fillRect(0, GameCanvas.screenHeight - 50, GameCanvas.screenWidth, 12);
        graphics.setColor(3550763);
        graphics.fillRect(0, GameCanvas.screenHeight - 49, GameCanvas.screenWidth, 10);
        graphics.setColor(8285018);
        graphics.fillRect(0, GameCanvas.screenHeight - 48, GameCanvas.screenWidth, 8);
        graphics.setColor(5851455);
        graphics.fillRect(0, GameCanvas.screenHeight - 47, GameCanvas.screenWidth, 6);
        graphics.setColor(3550763);
        graphics.fillRect(0, GameCanvas.screenHeight - 46, GameCanvas.screenWidth, 4);
        graphics.setColor(16777215);
        // Progress in thousandths: done 3 of total 8 gives 375, and on a 240-pixel screen a bar of
        // 375 * 240 / 1000 = 90 pixels.
        int permille = done * 1000 / total;
        graphics.fillRect(0, GameCanvas.screenHeight - 46, permille * GameCanvas.screenWidth / 1000, 4);
    }

    /**
     * Purchase screen: step 0 shows the item description with two labels anchored to the bottom
     * corners (Graphics anchors 36, bottom-left, and 40, bottom-right); step 1 paints the payment
     * flow and grants the item once it ends.
     */
    public final void drawActionPanel(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        // The panel extends 6 pixels past both sides and 4 below the screen.
        GameUtil.drawPanel(graphics, 12034702, -6, 0, width + 12, height + 4, this.smallImages[11], this.smallImages[10]);
        graphics.setColor(16777215);
        switch (this.purchaseStep) {
            case 0:
                this.canvas.textBox.setText(this.canvas.payment.getDescription(this.purchaseItem), width - 10, height - 20, false, 0, 16777215);
                this.canvas.textBox.draw(graphics, 10, 10);
                graphics.drawString("点播", 0, height, 36);
                graphics.drawString("返回", width, height, 40);
                break;
            case 1:
                this.canvas.payment.draw(graphics);
                // The grant happens in the paint: moving phase to phaseNext first means the next
                // frame no longer matches phaseEnd, so each item is granted and saved once per
                // payment.
                if (this.canvas.payment.phase == this.canvas.payment.phaseEnd) {
                    this.canvas.payment.phase = this.canvas.payment.phaseNext;
                    if (this.purchaseItem == 0) {
                        this.fullVersion = 1;
                    } else if (this.purchaseItem == 1) {
                        this.moneyBonus = 2;
                    } else if (this.purchaseItem == 2) {
                        this.expBonus = 3;
                    } else if (this.purchaseItem == 3) {
                        this.flyUnlocked = 1;
                    }
                    // Stores the purchase flags in slot 2, the slot startGame reads with
                    // loadSettings.
                    this.saveManager.saveSettings(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints the field back to front: view scroll, NPCs, monsters, the hero, moving actors, an
     * optional black fill, script layers, tile back layer, effects, tile front layer, hero overlay
     * and task arrow.
     */
    private void drawWorld(Graphics graphics) {
        if (!this.cameraFixed)
            this.canvas.map.scroll(0, 0, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 1, 1);
        this.canvas.npcSprite.draw(graphics, this.canvas.tileLayer, false);
        this.canvas.monsterController.draw(graphics, this.canvas.tileLayer, true);
        // The hero's sprite and its overlay use opposite conditions: mode 0 off tiles 18 and 19
        // draws the sprite here, while mode 1 or either of those tiles draws the overlay after the
        // front tile layer, so in modes 0 and 1 exactly one of the two appears.
        if (this.canvas.hero.mode == 0 && this.canvas.hero.getTile(0) != 18 && this.canvas.hero.getTile(0) != 19)
            this.canvas.hero.draw(graphics, this.canvas.tileLayer, true);
        MoveActor.draw(graphics);
        // Everything drawn after this fill, script layers, tile layers, effects, the overlay and
        // the task arrow, still shows over the black.
        if (this.blackout) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        this.canvas.script.drawLower(graphics);
        this.canvas.script.drawUpper(graphics);
        this.canvas.tileLayer.drawBack(graphics);
        this.canvas.effects.drawBack(graphics);
        this.canvas.tileLayer.drawFront(graphics);
        if (this.canvas.hero.mode == 1 || this.canvas.hero.getTile(0) == 18 || this.canvas.hero.getTile(0) == 19)
            this.canvas.hero.drawOverlay(graphics);
        graphics.setColor(255, 0, 0);
        drawTaskArrow(graphics);
        int spareX = 0;
        int spareY = 0;
    }

    // Points an arrow from the hero towards the current task target.
    private void drawTaskArrow(Graphics graphics) {
        // No arrow without an active task, while the HUD is hidden, or during a cinematic.
        if (!this.taskTracker.active || HudState.hidden || this.cinematic)
            return;
        int spare = 0;
        // Hero position in tiles, the unit the tracker's direction test compares against the
        // target.
        int heroTileX = this.canvas.hero.getX(0) / GameCanvas.tileSize;
        int heroTileY = this.canvas.hero.getY(0) / GameCanvas.tileSize;
        int spareX = 0;
        int spareY = 0;
        int targetType;
        int targetX;
        int targetY;
        // Target types -1 and -2 give tile coordinates directly; any other type names a map area
        // whose centre is used: area {10, 4, 3, 5} gives x = 4 + (5 + 1) / 2 = 7 and y = 10 + (3 +
        // 1) / 2 = 12.
        switch (targetType = this.taskTracker.getTargetType()) {
            case -2:
            case -1:
                targetX = this.taskTracker.getTargetX();
                targetY = this.taskTracker.getTargetY();
                break;
            default:
                short[] area = TileMap.getArea((byte) targetType);
                targetX = area[1] + (area[3] + 1) / 2;
                targetY = area[0] + (area[2] + 1) / 2;
                break;
        }
        int direction;
        // 8 from getDirection means no arrow is drawn; 0 to 7 are directions clockwise from up.
        if ((direction = this.taskTracker.getDirection(targetX, targetY, heroTileX, heroTileY, 2)) == 8)
            return;
        // Clip reset to the full screen, since earlier drawing may have narrowed it.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Hero position on screen, from world pixels minus the view origin.
        int screenX = this.canvas.hero.getX(0) - TileMap.getViewX();
        int screenY = this.canvas.hero.getY(0) - TileMap.getViewY();
        int spareOffset = 0;
        // 0 or 1, alternating every two frames, added to the offsets so the arrow bobs away from
        // the hero.
        int bounce = this.frameCounter / 2 % 2;
        // Arrows sit 60 pixels from the hero. Directions 0 to 2 use the three images as loaded; 3
        // flips image 1 vertically (Sprite transform 1), 4 flips image 0 the same way, 5 turns
        // image 1 by 180 degrees (3), 6 mirrors image 2 (2) and 7 mirrors image 1 (2).
        switch (direction) {
            case 0:
                graphics.drawImage(this.taskArrowImages[0], screenX - this.taskArrowImages[0].getWidth() / 2, screenY - 60 - bounce, 0);
                break;
            case 1:
                // Anchor 24 is top-right, so the image ends at the 60-pixel offset instead of
                // starting there.
                graphics.drawImage(this.taskArrowImages[1], screenX + 60 + bounce, screenY - 60 - bounce, 24);
                break;
            case 2:
                graphics.drawImage(this.taskArrowImages[2], screenX + 60 - this.taskArrowImages[2].getWidth() + bounce, screenY - this.taskArrowImages[2].getHeight() / 2, 0);
                break;
            case 3:
                graphics.drawRegion(this.taskArrowImages[1], 0, 0, this.taskArrowImages[1].getWidth(), this.taskArrowImages[1].getHeight(), 1, screenX + 60 + bounce - this.taskArrowImages[1].getWidth(), screenY + 60 + bounce - this.taskArrowImages[1].getHeight(), 0);
                break;
            case 4:
                graphics.drawRegion(this.taskArrowImages[0], 0, 0, this.taskArrowImages[0].getWidth(), this.taskArrowImages[0].getHeight(), 1, screenX - this.taskArrowImages[0].getWidth() / 2, screenY + 60 + bounce - this.taskArrowImages[0].getHeight(), 0);
                break;
            case 5:
                graphics.drawRegion(this.taskArrowImages[1], 0, 0, this.taskArrowImages[1].getWidth(), this.taskArrowImages[1].getHeight(), 3, screenX - 60 - bounce, screenY + 60 + bounce - this.taskArrowImages[1].getHeight(), 0);
                break;
            case 6:
                graphics.drawRegion(this.taskArrowImages[2], 0, 0, this.taskArrowImages[2].getWidth(), this.taskArrowImages[2].getHeight(), 2, screenX - 60 - bounce, screenY - this.taskArrowImages[2].getHeight() / 2, 0);
                break;
            case 7:
                graphics.drawRegion(this.taskArrowImages[1], 0, 0, this.taskArrowImages[1].getWidth(), this.taskArrowImages[1].getHeight(), 2, screenX - 60 - bounce, screenY - 60 - bounce, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Pause-menu frame: fills the background, draws the tab icons, highlights the current tab
     * while the tab bar has focus, paints the page chosen by menuPage with the soft-key layout for
     * it, and finishes with the screen borders.
     */
    private void drawSubMenu(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int spare = 0;
        int spareX = 0;
        int spareY = 0;
        graphics.setColor(1452860);
        graphics.fillRect(0, 0, width, height);
        GameUtil.drawPanel(graphics, 12034702, 0, 0, width, height, this.smallImages[11], this.smallImages[10]);
        // Each tab shows the small image whose index is the page number in GameUtil.order, 20
        // pixels apart from x = 10; tab 2 sits at x = 50.
        for (int tab = 0; tab < GameUtil.order.length; tab++)
            graphics.drawImage(this.smallImages[GameUtil.order[tab]], 10 + tab * 20, 5, 0);
        if (!this.menuActive) {
            // The highlight is two copies of image 12, the second mirrored (transform 2); bounce
            // moves the left one left and the right one right, so the pair pulses around the tab.
            graphics.drawImage(this.smallImages[12], 9 + this.menuTab * 20 - this.frameCounter / 2 % 2, 4, 0);
            graphics.drawRegion(this.smallImages[12], 0, 0, this.smallImages[12].getWidth(), this.smallImages[12].getHeight(), 2, this.frameCounter / 2 % 2 + 10 + 7 + this.menuTab * 20, 4, 0);
        }
        graphics.setColor(0);
        if (this.menuPage == 0) {
            drawItemDetail(graphics);
            drawSoftKeyLabels(graphics, 2);
        } else if (this.menuPage == 1) {
            drawEquipPanel(graphics);
            drawSoftKeyLabels(graphics, 0);
        } else if (this.menuPage == 2) {
            drawInventory(graphics);
            drawSoftKeyLabels(graphics, 0);
        } else if (this.menuPage == 3) {
            drawMaterialList(graphics);
            drawSoftKeyLabels(graphics, 0);
        } else if (this.menuPage == 4) {
            drawTeamPanel(graphics);
            drawSoftKeyLabels(graphics, 0);
        } else if (this.menuPage == 5) {
            drawSaveLoadPanel(graphics);
            drawSoftKeyLabels(graphics, 2);
        } else if (this.menuPage == 6) {
            for (int row = 0; row < 3; row++)
                GameUtil.drawPanel(graphics, 12034702, width / 2 - 75, height / 2 + row * 25 - 65, 150, 20, this.smallImages[11], this.smallImages[10]);

            graphics.setColor(16777215);
            graphics.drawString("双倍金钱", width / 2, height / 2 - 65, 17);
            graphics.drawString("三倍经验", width / 2, height / 2 - 40, 17);
            graphics.drawString("御剑飞行", width / 2, height / 2 - 15, 17);
            if (this.menuActive) {
                graphics.setColor(0, 0, 255);
                drawMirroredImage(graphics, this.smallImages[15], width / 2 - 80, height / 2 + this.cursor * 25 - 60, 145, this.frameCounter / 2 % 2);
            }

            drawSoftKeyLabels(graphics, 0);
        } else if (this.menuPage == 7) {
            // The main-menu page chooses its own soft-key layout inside drawMainMenu.
            drawMainMenu(graphics);
        } else if (this.menuPage == 8) {
            drawCraftPanel(graphics);
            drawSoftKeyLabels(graphics, 2);
        } else if (this.menuPage == 9) {
            drawUseTarget(graphics);
            drawSoftKeyLabels(graphics, 0);
        }
        drawBorders(graphics);
    }

    /**
     * Leaves the focused page: goes back to the page saved on entry, hands focus to the tab bar
     * and resets cursors, crafting detail and the typed amount to 001 with the ones digit
     * selected.
     */
    public final void resetMenuState() {
        this.menuPage = this.previousMenuPage;
        this.cursor = 0;
        this.craftDetailOpen = false;
        this.subCursor = 0;
        // cursor was just set to 0, so the bag goes back to category 0.
        this.bag.setFilter(this.cursor);
        this.previousMenuPage = 0;
        this.menuActive = false;
        this.digitTens = 0;
        this.digitHundreds = 0;
        this.digitOnes = 1;
        this.digitIndex = 2;
        this.memberCursor = 0;
    }

    /**
     * Draws the labels ids[23] and ids[24] 20 pixels in from each side and 10 above the bottom.
     * Layout 0 draws both, 1 only ids[23] and 2 only ids[24]; ids[23] goes to the confirm key's
     * side and ids[24] to the back key's side, so both swap when leftSoftKeyConfirm is false. The
     * view origin is added to each position, as at every SpriteBank.draw call in this class.
     */
    public final void drawSoftKeyLabels(Graphics graphics, int layout) {
        int rightX = GameCanvas.screenWidth - 20;
        int bottomY = GameCanvas.screenHeight - 10;
        switch (layout) {
            case 0:
                if (this.leftSoftKeyConfirm) {
                    SpriteBank.draw(graphics, TileMap.getViewX() + 20, TileMap.getViewY() + bottomY, (short) 500, GameData.ids[23], false);
                    SpriteBank.draw(graphics, TileMap.getViewX() + rightX, TileMap.getViewY() + bottomY, (short) 500, GameData.ids[24], false);
                    return;
                }
                SpriteBank.draw(graphics, TileMap.getViewX() + 20, TileMap.getViewY() + bottomY, (short) 500, GameData.ids[24], false);
                SpriteBank.draw(graphics, TileMap.getViewX() + rightX, TileMap.getViewY() + bottomY, (short) 500, GameData.ids[23], false);
                return;
            case 1:
                if (this.leftSoftKeyConfirm) {
                    SpriteBank.draw(graphics, TileMap.getViewX() + 20, TileMap.getViewY() + bottomY, (short) 500, GameData.ids[23], false);
                    return;
                }
                SpriteBank.draw(graphics, TileMap.getViewX() + rightX, TileMap.getViewY() + bottomY, (short) 500, GameData.ids[23], false);
                return;
            case 2:
                if (this.leftSoftKeyConfirm) {
                    SpriteBank.draw(graphics, TileMap.getViewX() + rightX, TileMap.getViewY() + bottomY, (short) 500, GameData.ids[24], false);
                    return;
                }
                SpriteBank.draw(graphics, TileMap.getViewX() + 20, TileMap.getViewY() + bottomY, (short) 500, GameData.ids[24], false);
                break;
            default:
                break;
        }
    }

    /**
     * Status page for the member at GameData.order[cursor]: HP and MP bars from columns 0/49 and
     * 2/50, two values from columns 10 and 12, five scrolling rows of columns 39 to 43 and 44 to
     * 48, then an experience bar from columns 11 and 18 and the gold amount. The three maxima must
     * be non-zero, since each bar divides by them.
     */
    public final void drawItemDetail(Graphics g) {
        // Runs first so the reads below use a slot that holds a party member.
        clampCursor();

        int spareX = 0;
        int spareY = 0;
        int x = (GameCanvas.screenWidth - 170) / 2;
        int y = (GameCanvas.screenHeight - 200) / 2 + 30;

        int sx = 0, sy = 0, sw = 0, sh = 0;
        int hp = GameData.grid[GameData.order[this.cursor]][0];
        int maxHp = GameData.grid[GameData.order[this.cursor]][49];
        int mp = GameData.grid[GameData.order[this.cursor]][2];
        int maxMp = GameData.grid[GameData.order[this.cursor]][50];
        int exp2 = GameData.grid[GameData.order[this.cursor]][11];
        int maxExp = GameData.grid[GameData.order[this.cursor]][18];
        int atk = GameData.grid[GameData.order[this.cursor]][10];
        int def = GameData.grid[GameData.order[this.cursor]][12];
        // Ratios in thousandths keep the bar widths integer: HP 45 of 120 gives 375, and 375 * 78
        // / 1000 = 29 pixels of a 78-pixel bar.
        int hpRatio = hp * 1000 / maxHp;
        int mpRatio = mp * 1000 / maxMp;
        int expRatio = exp2 * 1000 / maxExp;
        int spare = 0;
        // Moves the scrolling rows up 2 pixels every paint; the check near the end wraps it.
        this.scrollOffset -= 2;

        // Character name
        SpriteBank.draw(g, TileMap.getViewX() + x + 40, TileMap.getViewY() + y + 70, (short) 500,
                GameData.codes[GameData.order[this.cursor]], false);

        // Status bars (HP/MP)
        GameUtil.drawThickRect(g, 9074534, 175, y + 5, 20, 13);
        GameUtil.drawThickRect(g, 9074534, 175, y + 25, 20, 13);
        GameUtil.drawThickRect(g, 9074534, x + 80 + 5, y + 44, 79, 35);
        GameUtil.drawThickRect(g, 8194065, x + 80 + 5, y + 46, 78, 13);
        GameUtil.drawThickRect(g, 2382450, x + 80 + 5, y + 64, 78, 13);
        GameUtil.drawThickRect(g, 12458032, x + 80 + 5, y + 46, hpRatio * 78 / 1000, 13);
        GameUtil.drawThickRect(g, 4765159, x + 80 + 5, y + 64, mpRatio * 78 / 1000, 13);
        g.drawImage(this.smallImages[13], x + 120, y + 48, 0);
        g.drawImage(this.smallImages[13], x + 120, y + 66, 0);
        GameUtil.drawNumber(g, this.smallImages[14], hp, x + 80, y + 49, 6, 7, 5, false);
        GameUtil.drawNumber(g, this.smallImages[14], maxHp, x + 125, y + 49, 6, 7, 5, false);
        GameUtil.drawNumber(g, this.smallImages[14], mp, x + 80, y + 67, 6, 7, 5, false);
        GameUtil.drawNumber(g, this.smallImages[14], maxMp, x + 125, y + 67, 6, 7, 5, false);
        GameUtil.drawNumber(g, this.smallImages[14], atk, x + 140, y + 8, 6, 7, 2, false);
        GameUtil.drawNumber(g, this.smallImages[14], def, x + 140, y + 28, 6, 7, 2, false);

        // Scrolling attribute rows
        for (int i = 0; i < 5; i++) {
            // Row i is drawn only while its top, y + 85 + 20i + scrollOffset, lies between y + 90
            // and y + 117. With scrollOffset 25, row 0 is at y + 110 and shows, and row 1 at y +
            // 130 ends the loop.
            if (y + 80 + 5 + i * 20 + this.scrollOffset >= y + 90) {
                if (y + 80 + 8 + i * 20 + this.scrollOffset > y + 120) {
                    break;
                }
                GameUtil.drawThickRect(g, 9074534, x + 6, y + 80 + 5 + i * 20 + this.scrollOffset, 30, 13);
                GameUtil.drawThickRect(g, 3579446, x + 40, y + 80 + 5 + i * 20 + this.scrollOffset, 30, 13);
                GameUtil.drawThickRect(g, 3579446, x + 130, y + 80 + 5 + i * 20 + this.scrollOffset, 30, 13);
                GameUtil.drawThickRect(g, 9074534, x + 100, y + 80 + 5 + i * 20 + this.scrollOffset, 20, 13);
                SpriteBank.draw(g, TileMap.getViewX() + x + 20, TileMap.getViewY() + y + 80 + 11 + i * 20 + this.scrollOffset,
                        (short) 500, GameData.ids[4 + i], false);
                SpriteBank.draw(g, TileMap.getViewX() + x + 110, TileMap.getViewY() + y + 80 + 11 + i * 20 + this.scrollOffset,
                        (short) 500, GameData.ids[10 + i], false);
                GameUtil.drawNumber(g, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][39 + i],
                        x + 35, y + 80 + 8 + i * 20 + this.scrollOffset, 6, 7, 4, false);
                GameUtil.drawNumber(g, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][44 + i],
                        x + 135, y + 80 + 8 + i * 20 + this.scrollOffset, 6, 7, 2, false);
            }
        }

        // EXP bar
        if (y + 185 + this.scrollOffset > y + 90 && y + 185 + this.scrollOffset < y + 120) {
            // Shown only while its top, y + 185 + scrollOffset, is strictly between y + 90 and y +
            // 120, that is for scrollOffset from -94 to -66.
            GameUtil.drawThickRect(g, 9074534, x + 6, y + 185 + this.scrollOffset, 55, 13);
            GameUtil.drawThickRect(g, 3579446, x + 10 + 80 - 25, y + 185 + this.scrollOffset, 90, 13);
            GameUtil.drawThickRect(g, 2784810, x + 10 + 80 - 25, y + 185 + this.scrollOffset, expRatio * 90 / 1000, 13);
            g.drawImage(this.smallImages[13], GameCanvas.screenWidth / 2 + 30, y + 187 + this.scrollOffset, 0);
            GameUtil.drawNumber(g, this.smallImages[14], exp2, GameCanvas.screenWidth / 2 - 10, y + 187 + this.scrollOffset, 6, 7, 5, true);
            GameUtil.drawNumber(g, this.smallImages[14], maxExp, GameCanvas.screenWidth / 2 + 40, y + 187 + this.scrollOffset, 6, 7, 5, true);
            SpriteBank.draw(g, TileMap.getViewX() + x + 30, TileMap.getViewY() + y + 190 + this.scrollOffset, (short) 500, GameData.ids[9], false);
        }

        // Gold amount
        if (y + 210 + this.scrollOffset > y + 90 && y + 210 + this.scrollOffset < y + 120) {
            // Likewise shown for scrollOffset from -119 to -91, before the wrap cuts it short.
            GameUtil.drawThickRect(g, 9074534, x + 6, y + 205 + this.scrollOffset, 55, 13);
            GameUtil.drawThickRect(g, 3579446, x + 5 + 80 - 25, y + 205 + this.scrollOffset, 90, 13);
            SpriteBank.draw(g, TileMap.getViewX() + x + 20, TileMap.getViewY() + y + 210 + this.scrollOffset, (short) 500, GameData.ids[50], false);
            GameUtil.drawNumber(g, this.smallImages[14], GoodsBag.gold, 120, y + 210 + this.scrollOffset, 6, 7, 5, true);
        }

        // Labels
        g.setClip(0, 0, 240, 320);
        // These two labels are not offset by scrollOffset. The wrap below fires once scrollOffset
        // drops under -113; counting down by 2 from 40 that happens at -114, after 77 paints.
        SpriteBank.draw(g, TileMap.getViewX() + x + 35, TileMap.getViewY() + y + 11, (short) 500, GameData.ids[0], false);
        SpriteBank.draw(g, TileMap.getViewX() + x + 35, TileMap.getViewY() + y + 31, (short) 500, GameData.ids[1], false);
        // restart the scroll once the last row has passed
        if (y + 213 + this.scrollOffset < y + 100)
            this.scrollOffset = 40;

        // While the page has focus, left and right arrows appear when more than one member exists,
        // and a down arrow (transform 6) appears for characters 3 and above, matching the down key
        // that opens page 8 only for them.
        if (this.menuActive) {
            if (GameData.turn > 1)
                drawMirroredImage(g, this.smallImages[16], x + 5, y + 75, 70, this.frameCounter / 2 % 2);
            if (GameData.order[this.cursor] >= 3)
                g.drawRegion(this.smallImages[16], 0, 0, this.smallImages[16].getWidth(), this.smallImages[16].getHeight(), 6, 120, 305 + this.frameCounter / 2 % 2, 3);
        }
    }

    /**
     * Page 8, the second status page of the same member: three rows pairing columns 20 to 22 with
     * 23 to 25, then columns 27 to 32 in six panels, each with its label from GameData.ids. Image
     * 16 turned by transform 5 sits at the top centre; the up key returns to page 0.
     */
    public final void drawCraftPanel(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int spareA = 0;
        int spareB = 0;
        int spareC = 0;
        int spareD = 0;
        GameUtil.drawPanel(graphics, 12034702, 10, 30, width - 20, 30, this.smallImages[11], this.smallImages[10]);
        for (int row = 0; row < 3; row++) {
            GameUtil.drawPanel(graphics, 12034702, 20, 70 + row * 25, width / 3, 20, this.smallImages[11], this.smallImages[10]);
            GameUtil.drawPanel(graphics, 12034702, 140, 70 + row * 25, width / 3, 20, this.smallImages[11], this.smallImages[10]);
            SpriteBank.draw(graphics, TileMap.getViewX() + 20 + 25, TileMap.getViewY() + 70 + 10 + row * 25, (short) 500, GameData.ids[15 + row], false);
            SpriteBank.draw(graphics, TileMap.getViewX() + 140 + 25, TileMap.getViewY() + 70 + 10 + row * 25, (short) 500, GameData.ids[18 + row], false);
            // Columns 20 to 25 and 27 include the values that stat items add to in useItem.
            GameUtil.drawNumber(graphics, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][20 + row], 70, 77 + row * 25, 6, 7, 2, false);
            GameUtil.drawNumber(graphics, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][23 + row], 190, 77 + row * 25, 6, 7, 2, false);
        }
        GameUtil.drawPanel(graphics, 12034702, width / 2 - width / 3 / 2, 170, width / 3, 20, this.smallImages[11], this.smallImages[10]);
        GameUtil.drawPanel(graphics, 12034702, 20, 205, width / 3, 20, this.smallImages[11], this.smallImages[10]);
        GameUtil.drawPanel(graphics, 12034702, width / 2 - width / 3 / 2, 230, width / 3, 20, this.smallImages[11], this.smallImages[10]);
        GameUtil.drawPanel(graphics, 12034702, 140, 205, width / 3, 20, this.smallImages[11], this.smallImages[10]);
        GameUtil.drawPanel(graphics, 12034702, 20, 260, width / 3, 20, this.smallImages[11], this.smallImages[10]);
        GameUtil.drawPanel(graphics, 12034702, 140, 260, width / 3, 20, this.smallImages[11], this.smallImages[10]);
        SpriteBank.draw(graphics, TileMap.getViewX() + width / 2 - width / 3 / 2 + 25, TileMap.getViewY() + 180, (short) 500, GameData.ids[21], false);
        SpriteBank.draw(graphics, TileMap.getViewX() + 45, TileMap.getViewY() + 215, (short) 500, GameData.ids[10], false);
        SpriteBank.draw(graphics, TileMap.getViewX() + width / 2 - width / 3 / 2 + 25, TileMap.getViewY() + 240, (short) 500, GameData.ids[11], false);
        SpriteBank.draw(graphics, TileMap.getViewX() + 165, TileMap.getViewY() + 215, (short) 500, GameData.ids[12], false);
        SpriteBank.draw(graphics, TileMap.getViewX() + 45, TileMap.getViewY() + 270, (short) 500, GameData.ids[13], false);
        SpriteBank.draw(graphics, TileMap.getViewX() + 165, TileMap.getViewY() + 270, (short) 500, GameData.ids[14], false);
        GameUtil.drawNumber(graphics, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][27], width / 2 - width / 3 / 2 + 50, 177, 6, 7, 2, false);
        GameUtil.drawNumber(graphics, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][28], 70, 212, 6, 7, 2, false);
        GameUtil.drawNumber(graphics, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][29], width / 2 - width / 3 / 2 + 50, 237, 6, 7, 2, false);
        GameUtil.drawNumber(graphics, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][30], 190, 212, 6, 7, 2, false);
        GameUtil.drawNumber(graphics, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][31], 70, 267, 6, 7, 2, false);
        GameUtil.drawNumber(graphics, this.smallImages[14], GameData.grid[GameData.order[this.cursor]][32], 190, 267, 6, 7, 2, false);
        graphics.drawRegion(this.smallImages[16], 0, 0, this.smallImages[16].getWidth(), this.smallImages[16].getHeight(), 5, width / 2, 70 + this.frameCounter / 2 % 2, 3);
    }

    /**
     * Bag page: six category panels on the left labelled ids[25] to ids[30], and on the right the
     * filtered bag grid, one row of name and amount per cell that holds an item (id 0 or more).
     * The bracket marks the category while the column has focus and the bag cell while the grid
     * has focus.
     */
    public final void drawInventory(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int spare = 0;
        int x = (width - 170) / 2;
        int y = (height - 200) / 2 + 30;
        graphics.setColor(0, 0, 255);
        GameUtil.drawPanel(graphics, 12034702, x + 65, y, 112, 144, this.smallImages[11], this.smallImages[10]);
        for (int row = 0; row < 6; row++) {
            GameUtil.drawPanel(graphics, 12034702, x, y + row * 25, 70, 25, this.smallImages[11], this.smallImages[10]);
            SpriteBank.draw(graphics, TileMap.getViewX() + 33 + x, TileMap.getViewY() + y + 13 + row * 25, (short) 500, GameData.ids[25 + row], false);
        }
        if (this.menuActive && !this.listActive) {
            drawMirroredImage(graphics, this.smallImages[15], x + 5, y + 10 + this.cursor * 25, 47, this.frameCounter / 2 % 2);
        }
        // The grid and the selected item's text are skipped when the filtered bag is empty.
        if (this.bag.getCapacity() > 0) {
            int selectedId = this.bag.getSelectedId();
            this.canvas.textBox.setText(GoodsTables.getName(selectedId, 1) + ":" + GoodsTables.getName(selectedId, 2), 165, 45, false, 0, 16777215);
            for (int row = 0; row < this.bag.height; row++) {
                for (int col = 0; col < this.bag.width; col++) {
                    int itemId;
                    if ((itemId = this.bag.getItemId(col, row)) >= 0) {
                        graphics.setColor(16777215);
                        graphics.drawString(GoodsTables.getName(itemId, 1), x + 110, y + 5 + row * 25, 17);
                        GameUtil.drawNumber(graphics, this.smallImages[14], this.bag.getItemAmount(col, row), x + 150, y + 12 + row * 25, 6, 7, 2, false);
                    }
                    if (this.bag.getColumn() == col && this.bag.getRow() == row && this.listActive) {
                        graphics.setColor(0, 0, 255);
                        drawMirroredImage(graphics, this.smallImages[15], x + 69, y + 10 + row * 25, 65, this.frameCounter / 2 % 2);
                    }
                }
            }
        }
        // Three buttons 50 pixels apart; subCursor 0, 1 and 2 map to the use, discard and close
        // actions of page 2 in onKeyPressed.
        if (this.confirmOpen) {
            graphics.setClip(0, 0, width, height);
            GameUtil.drawPanel(graphics, 12034702, x, y + 80, 170, 30, this.frameImages[1], this.frameImages[0]);
            graphics.setColor(16777215);
            graphics.drawString("使用", x + 35, 85 + y, 17);
            graphics.drawString("丢弃", x + 85, 85 + y, 17);
            graphics.drawString("返回", x + 135, 85 + y, 17);
            graphics.setColor(0, 0, 255);
            drawMirroredImage(graphics, this.smallImages[15], x + 10 + this.subCursor * 50, y + 90, 38, this.frameCounter / 2 % 2);
        }
    }

    /**
     * Page 9, choosing the member to use the selected item on: member names down the left, the
     * item text with the remaining count on the right, and HP and MP bars below.
     */
    public final void drawUseTarget(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int x = (width - 170) / 2;
        int y = (height - 200) / 2 + 30;
        clampCursor();
        int count = 0;
        // Compacts the party: each slot with a non-zero flag contributes its GameData.order entry,
        // in slot order. Flags {2, 1, 0, 1} give {order[0], order[1], order[3], -1, ...}. The
        // array holds eight entries, so no more than eight flags may be set.
        int[] members = {-1, -1, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < GameData.flags.length; i++) {
            if (GameData.flags[i] != 0) {
                members[count] = GameData.order[i];
                count++;
            }
        }
        int selectedId = this.bag.getSelectedId();
        // These bars read row cursor of GameData.grid; maxHp and maxMp must be non-zero for the
        // ratios.
        int hp = GameData.grid[this.cursor][0];
        int maxHp = GameData.grid[this.cursor][49];
        int mp = GameData.grid[this.cursor][2];
        int maxMp = GameData.grid[this.cursor][50];
        int hpRatio = hp * 1000 / maxHp;
        int mpRatio = mp * 1000 / maxMp;
        this.canvas.textBox.setText(GoodsTables.getName(selectedId, 1) + ":" + GoodsTables.getName(selectedId, 2)
                + ";\u5269\u4f59\uff1a" + this.bag.countOf(this.bag.getSelectedId()), 80, 70, false, 0, 16777215);
        // GameData.turn must not exceed the count of non-zero flags, since each row indexes
        // GameData.codes with members[row].
        for (int row = 0; row < GameData.turn; row++) {
            GameUtil.drawThickRect(graphics, 9074534, x + 10, y + row * 25, 60, 20);
            SpriteBank.draw(graphics, TileMap.getViewX() + 40 + x, TileMap.getViewY() + row * 25 + y + 10, (short) 500, GameData.codes[members[row]], false);
        }
        graphics.setColor(0, 0, 255);
        drawMirroredImage(graphics, this.smallImages[15], x, y + 8 + this.memberCursor * 25, 89, this.frameCounter / 2 % 2);
        GameUtil.drawPanel(graphics, 12034702, x + 75, y, 100, 80, this.smallImages[11], this.smallImages[10]);
        this.canvas.textBox.draw(graphics, x + 85, y + 10, -2, 5, true);
        graphics.setClip(0, 0, width, height);
        GameUtil.drawPanel(graphics, 12034702, x + 75, y + 80, 100, 66, this.smallImages[11], this.smallImages[10]);
        GameUtil.drawThickRect(graphics, 8194065, x + 87, y + 100, 75, 13);
        GameUtil.drawThickRect(graphics, 12458032, x + 87, y + 100, hpRatio * 75 / 1000, 13);
        GameUtil.drawThickRect(graphics, 2382450, x + 87, y + 120, 75, 13);
        GameUtil.drawThickRect(graphics, 4765159, x + 87, y + 120, mpRatio * 75 / 1000, 13);
        graphics.drawImage(this.smallImages[13], x + 120, y + 101, 0);
        graphics.drawImage(this.smallImages[13], x + 120, y + 120, 0);
        GameUtil.drawNumber(graphics, this.smallImages[14], hp, x + 80, y + 101, 6, 7, 5, false);
        GameUtil.drawNumber(graphics, this.smallImages[14], maxHp, x + 120, y + 101, 6, 7, 5, false);
        GameUtil.drawNumber(graphics, this.smallImages[14], mp, x + 80, y + 122, 6, 7, 5, false);
        GameUtil.drawNumber(graphics, this.smallImages[14], maxMp, x + 120, y + 122, 6, 7, 5, false);
    }

    /**
     * Crafting page: with the detail closed, the recipe grid lists each product's name and puts
     * the selected recipe's description in the text box; with it open, one row per material shows
     * its name, the amount needed and the amount in the bag.
     */
    public final void drawMaterialList(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int spare = 0;
        int productId = 0;
        int x = (width - 170) / 2;
        int y = (height - 200) / 2 + 30;
        if (!this.craftDetailOpen) {
            GameUtil.drawPanel(graphics, 12034702, x, y, 170, 160, this.frameImages[1], this.frameImages[0]);
            for (int row = 0; row < this.recipes.height; row++) {
                for (int col = 0; col < this.recipes.width; col++) {
                    int entry;
                    if ((entry = this.recipes.getEntry(col, row)) >= 0) {
                        // Column 1 of a recipe entry is the product item id.
                        productId = this.recipes.getValue(entry, 1);
                        graphics.setColor(16777215);
                        graphics.drawString(GoodsTables.getName(productId, 1), x + 87, y + row * 25 + 5, 17);
                    }
                    if (this.recipes.getColumn() == col && this.recipes.getRow() == row && this.menuActive) {
                        this.canvas.textBox.setText(GoodsTables.getName(productId, 2), 100, 40, false, 0, 16777215);
                        graphics.setColor(0, 0, 255);
                        graphics.setClip(0, 0, width, height);
                        drawMirroredImage(graphics, this.smallImages[15], x + 40, y + row * 25 + 10, 80, this.frameCounter / 2 % 2);
                    }
                }
            }
        } else {
            int selected = this.recipes.getSelectedIndex();
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 120, 0, 240, height, this.frameImages[1], this.frameImages[0]);
            // Column 5 of the selected recipe is its material count.
            for (int i = 0; i < this.recipes.getValue(this.recipes.getSelectedIndex(), 5); i++) {
                String name = GoodsTables.getName(this.recipes.getMaterialId(selected, i), 1);
                // The typed amount 001 is the multiplier by default, so a recipe needing 3 of a
                // material shows 3; with 012 it shows 36.
                int multiplier = this.digitHundreds * 100 + this.digitTens * 10 + this.digitOnes;
                int needed = this.recipes.getMaterialCount(selected, i) * multiplier;
                int owned = this.bag.countOf(this.recipes.getMaterialId(selected, i));
                GameUtil.drawPanel(graphics, 12034702, x, y + i * 42 - 10, 100, 25, this.smallImages[11], this.smallImages[10]);
                GameUtil.drawPanel(graphics, 12034702, x + 90, y + i * 42 - 10, 48, 25, this.smallImages[11], this.smallImages[10]);
                GameUtil.drawPanel(graphics, 12034702, x + 128, y + i * 42 - 10, 48, 25, this.smallImages[11], this.smallImages[10]);
                graphics.setColor(16777215);
                graphics.drawString(name, x + 10, y - 7 + i * 42, 0);
                GameUtil.drawNumber(graphics, this.smallImages[14], needed, x + 88, y + i * 42, 6, 7, 5, false);
                GameUtil.drawNumber(graphics, this.smallImages[14], owned, x + 120, y + i * 42, 6, 7, 5, false);
                SpriteBank.draw(graphics, TileMap.getViewX() + x + 110, y + TileMap.getViewY() - 20, (short) 500, GameData.ids[33], false);
                SpriteBank.draw(graphics, TileMap.getViewX() + x + 151, y + TileMap.getViewY() - 20, (short) 500, GameData.ids[34], false);
            }
        }
    }

    /**
     * Equipment page. Normally it lists the six slots of the member, columns 33 to 38, with the
     * item name or a fixed empty label for -1 and a bracket on subCursor. While equipSelecting it
     * shows the bag, filtered by the key handler to category 1, and the stat change the selected
     * item would bring.
     */
    public final void drawEquipPanel(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int spare = 0;
        int x = (width - 170) / 2;
        int y = (height - 200) / 2 + 30;
        if (this.equipSelecting) {
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 120, 0, 240, height, this.frameImages[1], this.frameImages[0]);
            GameUtil.drawPanel(graphics, 12034702, x + 80, y + 66, 96, 64, this.smallImages[11], this.smallImages[10]);
            GameUtil.drawPanel(graphics, 12034702, x + 80, y - 30, 96, 96, this.smallImages[11], this.smallImages[10]);
            for (int row = 0; row < 6; row++)
                GameUtil.drawPanel(graphics, 12034702, x, y + row * 25 - 25, 90, 25, this.smallImages[11], this.smallImages[10]);
            if (this.bag.getCapacity() > 0) {
                int selectedId = this.bag.getSelectedId();
                int[] deltas;
                (deltas = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})[0] = GameData.grid[GameData.order[this.cursor]][49] + GoodsTables.getValue(selectedId, 7) - GameData.grid[GameData.order[this.cursor]][49];
                deltas[1] = GameData.grid[GameData.order[this.cursor]][50] + GoodsTables.getValue(selectedId, 8) - GameData.grid[GameData.order[this.cursor]][50];
                for (int stat = 2; stat < 7; stat++) {
                    SpriteBank.draw(graphics, TileMap.getViewX() + x + 110, TileMap.getViewY() + y + stat * 16 - 48, (short) 500, GameData.ids[stat], false);
                    // grid + value - grid leaves the item's value, so the number shown is the
                    // item's column 9 to 13 value for stats 2 to 6, which pair with grid columns
                    // 39 to 43. An item with 5 in column 9 shows 5 with a plus sign for stat 2.
                    deltas[stat] = GameData.grid[GameData.order[this.cursor]][39 + (stat - 2)] + GoodsTables.getValue(selectedId, 9 + (stat - 2)) - GameData.grid[GameData.order[this.cursor]][39 + (stat - 2)];
                    GameUtil.drawNumber(graphics, this.smallImages[14], deltas[stat], x + 140, y - 50 + stat * 16, 6, 7, 3, false);
                    graphics.setColor(16777215);
                    // plus or minus sign in front of the change
                    if (deltas[stat] > 0) {
                        // A plus is a 6 x 2 bar crossed by a 2 x 6 bar; a minus is the bar alone,
                        // and zero gets no sign.
                        graphics.fillRect(x + 132, y + stat * 16 - 48, 6, 2);
                        graphics.fillRect(x + 134, y - 50 + stat * 16, 2, 6);
                    } else if (deltas[stat] < 0)
                        graphics.fillRect(x + 132, y + stat * 16 - 48, 6, 2);
                }
                for (int row = 0; row < this.bag.height; row++) {
                    for (int col = 0; col < this.bag.width; col++) {
                        int itemId;
                        if ((itemId = this.bag.getItemId(col, row)) >= 0) {
                            graphics.setColor(16777215);
                            graphics.drawString(GoodsTables.getName(itemId, 1), x + 45, y + row * 25 - 20, 17);
                        }
                        if (this.bag.getColumn() == col && this.bag.getRow() == row) {
                            this.canvas.textBox.setText(GoodsTables.getName(selectedId, 1) + ":" + GoodsTables.getName(selectedId, 2), 80, 50, false, 0, 16777215);
                            graphics.setColor(0, 0, 255);
                            drawMirroredImage(graphics, this.smallImages[15], x + 2, y - 20 + row * 25, 74, this.frameCounter / 2 % 2);
                            this.canvas.textBox.draw(graphics, x + 95, y + 80, -2, 5, true);
                            graphics.setClip(0, 0, width, height);
                        }
                    }
                }
            }
        } else {
            SpriteBank.draw(graphics, TileMap.getViewX() + x + 85, TileMap.getViewY() + y + 160, (short) 500, GameData.codes[GameData.order[this.cursor]], false);
            for (int slot = 0; slot < 6; slot++) {
                int equippedId = GameData.grid[GameData.order[this.cursor]][33 + slot];
                GameUtil.drawPanel(graphics, 12034702, x + 10, y + slot * 25, 150, 24, this.frameImages[1], this.frameImages[0]);
                SpriteBank.draw(graphics, TileMap.getViewX() + x + 48, TileMap.getViewY() + y + slot * 25 + 11, (short) 500, GameData.ids[35 + slot], false);
                if (equippedId != -1) {
                    graphics.setColor(16777215);
                    graphics.drawString(GoodsTables.getName(equippedId, 1), x + 75, y + slot * 25 + 2, 0);
                } else {
                    graphics.setColor(16777215);
                    graphics.drawString("空", x + 75, y + slot * 25 + 2, 0);
                }
            }
            if (this.menuActive) {
                graphics.setClip(0, 0, width, height);
                graphics.setColor(0, 0, 255);
                drawMirroredImage(graphics, this.smallImages[15], x, y + this.subCursor * 25, 160, this.frameCounter / 2 % 2);
            }
        }
    }

    /**
     * Team page: one row per party member with its name, a mark from ids[47] for flag 2 or ids[48]
     * for flag 1, and an ids[49] mark when its HP is 0 or less. The confirm box offers two buttons
     * 40 pixels apart that set flag 2 or 1 in onKeyPressed.
     */
    public final void drawTeamPanel(Graphics graphics) {
        int count = 0;
        // Same compaction of flagged slots as in drawUseTarget.
        int[] members = {-1, -1, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < GameData.flags.length; i++) {
            if (GameData.flags[i] != 0) {
                members[count] = GameData.order[i];
                count++;
            }
        }
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int x = (width - 170) / 2;
        int y = (height - 200) / 2 + 30;
        int spareX = 0;
        int spareY = 0;
        for (int row = 0; row < GameData.turn; row++) {
            GameUtil.drawPanel(graphics, 12034702, x, y + row * 25, 170, 25, this.smallImages[11], this.smallImages[10]);
            if (GameData.grid[GameData.order[members[row]]][0] <= 0)
                SpriteBank.draw(graphics, TileMap.getViewX() + x + 130, y + TileMap.getViewY() + row * 25 + 12, (short) 500, GameData.ids[49], false);
            if (GameData.flags[members[row]] == 2)
                SpriteBank.draw(graphics, x + TileMap.getViewX() + 90, y + TileMap.getViewY() + row * 25 + 12, (short) 500, GameData.ids[47], false);
            else if (GameData.flags[members[row]] == 1)
                SpriteBank.draw(graphics, x + TileMap.getViewX() + 90, y + TileMap.getViewY() + row * 25 + 12, (short) 500, GameData.ids[48], false);
            SpriteBank.draw(graphics, TileMap.getViewX() + x + 40, TileMap.getViewY() + y + row * 25 + 12, (short) 500, GameData.codes[members[row]], false);
        }
        if (this.menuActive) {
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0, 0, 255);
            drawMirroredImage(graphics, this.smallImages[15], x + 5, y + 7 + this.cursor * 25, 150, this.frameCounter / 2 % 2);
        }
        if (this.confirmOpen) {
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 60, height / 2 - 10, 120, 34, this.frameImages[1], this.frameImages[0]);
            graphics.setColor(16777215);
            graphics.drawString("战斗", width / 2 - 20, height / 2, 17);
            graphics.drawString("等待", width / 2 + 20, height / 2, 17);
            graphics.setColor(0, 0, 255);
            drawMirroredImage(graphics, this.smallImages[15], width / 2 - 47 + this.subCursor * 40, height / 2 + 3, 40, this.frameCounter / 2 % 2);
        }
    }

    /**
     * Slot page: GameData.mode rows of GameData.slotTexts with a bracket on cursor; confirming
     * opens a full-screen box with GameData.slotNames[cursor].
     */
    public final void drawSaveLoadPanel(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int x = (width - 170) / 2;
        int y = (height - 200) / 2 + 30;
        for (int i = 0; i < GameData.mode; i++)
            GameUtil.drawPanel(graphics, 12034702, x + 10, y + 10 + i * 25, 150, 20, this.smallImages[11], this.smallImages[10]);

        for (int i = 0; i < GameData.mode; i++) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, width, height);
            graphics.drawString(GameData.slotTexts[i], x + 85, y + 10 + i * 25, 17);
        }
        if (this.menuActive) {
            graphics.setColor(0, 0, 255);
            drawMirroredImage(graphics, this.smallImages[15], x + 5, y + this.cursor * 25 + 17, 145, this.frameCounter / 2 % 2);
            drawSoftKeyLabels(graphics, 0);
        }
        if (this.confirmOpen) {
            GameUtil.drawPanel(graphics, 12034702, 0, 0, width, height, this.frameImages[1], this.frameImages[0]);
            // The text box is refilled on every paint with the name of the highlighted slot.
            this.canvas.textBox.setText(GameData.slotNames[this.cursor], 160, 180, false, 0, 16777215);
            this.canvas.textBox.draw(graphics, x + 5, y);
            drawSoftKeyLabels(graphics, 2);
        }
    }

    /**
     * Main menu page: six rows labelled ids[41] to ids[46], and over them the help box or the
     * music box when one is open.
     */
    public final void drawMainMenu(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        for (int row = 0; row < 6; row++) {
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 75, height / 2 + row * 25 - 65, 150, 20, this.smallImages[11], this.smallImages[10]);
        }
        graphics.setColor(16777215);
        for (int row = 0; row < 6; row++) {
            SpriteBank.draw(graphics, TileMap.getViewX() + width / 2 - 20, TileMap.getViewY() + height / 2 + row * 25 - 56, (short) 500, GameData.ids[41 + row], false);
        }
        if (this.menuActive) {
            graphics.setColor(0, 0, 255);
            drawMirroredImage(graphics, this.smallImages[15], width / 2 - 80, height / 2 + this.cursor * 25 - 60, 145, this.frameCounter / 2 % 2);
        }
        if (this.helpOpen) {
            // The box is 64 pixels shorter than the screen and centred: on a 320-pixel screen it
            // is 256 high starting at y = 32.
            int boxHeight = height - 64;
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 90, height / 2 - boxHeight / 2, 180, boxHeight, this.smallImages[11], this.smallImages[10]);
            graphics.setColor(16777215);
            this.canvas.textBox.setText(TitleScreen.helpText, 150, boxHeight - 30, false, 0, 16777215);
            this.canvas.textBox.draw(graphics, width / 2 - 90 + 20, height / 2 - boxHeight / 2 + 20);
            graphics.setColor(0);
            // The down triangle shows while the page index is below the page count, the up
            // triangle from index 2 on.
            if (this.canvas.textBox.getPageIndex() < this.canvas.textBox.getPageCount()) {
                RichText.drawTriangleDown(graphics, width / 2 - 5, height / 2 - boxHeight / 2 + boxHeight - 10 + this.frameCounter / 2 % 2, 16777215, 0, 5);
            }
            if (this.canvas.textBox.getPageIndex() > 1) {
                RichText.drawTriangleUp(graphics, width / 2 - 5, height / 2 - boxHeight / 2 + boxHeight - 20 + this.frameCounter / 2 % 2, 16777215, 0, 5);
            }
            drawSoftKeyLabels(graphics, 2);
        } else if (this.soundOpen) {
            int boxHeight = height - 64;
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 90, height / 2 - boxHeight / 2, 180, boxHeight, this.smallImages[11], this.smallImages[10]);
            graphics.setColor(16777215);
            // Image 26 shows while music is on and 25 while it is off; the confirm key toggles
            // GameCanvas.musicEnabled while this box is open.
            if (GameCanvas.musicEnabled) {
                graphics.drawImage(this.smallImages[26], width / 2, height / 2, 3);
            } else {
                graphics.drawImage(this.smallImages[25], width / 2, height / 2, 3);
            }
            drawSoftKeyLabels(graphics, 0);
        } else {
            drawSoftKeyLabels(graphics, 0);
        }
    }

    /**
     * State 5 buying screen: gold at the top, the shop list, the selected item's text at the
     * bottom, and the three-digit amount box while menuActive.
     */
    public final void drawUpgradePanel(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int spare = 0;
        graphics.setColor(1452860);
        graphics.fillRect(0, 0, width, height);
        GameUtil.drawPanel(graphics, 12034702, 0, 0, width, height, this.frameImages[1], this.frameImages[0]);
        GameUtil.drawPanel(graphics, 12034702, 10, height - 80, width - 20, 64, this.smallImages[11], this.smallImages[10]);
        SpriteBank.draw(graphics, TileMap.getViewX() + 37, TileMap.getViewY() + height - 70, (short) 500, GameData.ids[22], false);
        SpriteBank.draw(graphics, TileMap.getViewX() + 40, TileMap.getViewY() + 20, (short) 500, GameData.ids[50], false);
        GameUtil.drawNumber(graphics, this.smallImages[14], GoodsBag.gold, width / 2 - 20, 17, 6, 7, 5, true);
        // Shop rows show the name and column 3 of the item, and the list is drawn only while the
        // shop has wares.
        if (this.shop.getCapacity() > 0) {
            int selectedId = this.shop.getSelectedId();
            this.canvas.textBox.setText(GoodsTables.getName(selectedId, 1) + ":" + GoodsTables.getName(selectedId, 2), 130, 45, false, 0, 16777215);
            for (int row = 0; row < this.shop.height; row++) {
                for (int col = 0; col < this.shop.width; col++) {
                    int itemId;
                    if ((itemId = this.shop.getItemId(col, row)) >= 0) {
                        graphics.setColor(16777215);
                        graphics.drawString(GoodsTables.getName(itemId, 1), 80, 37 + row * 35, 17);
                        graphics.drawString("" + GoodsTables.getValue(itemId, 3), 160, 37 + row * 35, 17);
                    }
                    if (this.shop.getColumn() == col && this.shop.getRow() == row) {
                        graphics.setColor(0, 0, 255);
                        drawMirroredImage(graphics, this.smallImages[15], 25, 40 + row * 35, 100, this.frameCounter / 2 % 2);
                    }
                }
            }
        }
        if (this.menuActive) {
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 32, height / 2, 64, 20, this.smallImages[11], this.smallImages[10]);
            // Hundreds, tens and ones sit 8 pixels apart around the centre, each drawn as a single
            // digit.
            GameUtil.drawNumber(graphics, this.smallImages[14], this.digitHundreds, width / 2 - 11, height / 2 + 7, 6, 7, 1, false);
            GameUtil.drawNumber(graphics, this.smallImages[14], this.digitTens, width / 2 - 3, height / 2 + 7, 6, 7, 1, false);
            GameUtil.drawNumber(graphics, this.smallImages[14], this.digitOnes, width / 2 + 5, height / 2 + 7, 6, 7, 1, false);
        }
        this.canvas.textBox.draw(graphics, 30, height - 60, -2, 5, true);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(16777215);
    }

    /**
     * State 6 hiring screen: four rows naming characters 3 to 6 (GameData.codes[3 + row]) with
     * GameData.spiritDescs[cursor] below; the confirm box shows two buttons and description 4
     * instead, and returns early so the list is not drawn under it.
     */
    public final void drawSellPanel(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        graphics.setColor(1452860);
        graphics.fillRect(0, 0, width, height);
        GameUtil.drawPanel(graphics, 12034702, width / 2 - 120, 0, width, height, this.frameImages[1], this.frameImages[0]);
        if (this.confirmOpen) {
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 78, height / 2 - 120, 150, 96, this.frameImages[1], this.frameImages[0]);
            for (int row = 0; row < 2; row++) {
                GameUtil.drawPanel(graphics, 12034702, width / 2 - 30, height / 2 - 13 + row * 21, 60, 20, this.smallImages[11], this.smallImages[10]);
                SpriteBank.draw(graphics, TileMap.getViewX() + width / 2, TileMap.getViewY() + height / 2 - 4 + row * 20, (short) 500, GameData.ids[23 + row], false);
            }
            this.canvas.textBox.setText(GameData.spiritDescs[4], 125, 70, false, 0, 16777215);
            this.canvas.textBox.draw(graphics, width / 2 - 60, height / 2 - 100, -2, 5, true);
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0, 0, 255);
            drawMirroredImage(graphics, this.smallImages[15], width / 2 - 36, height / 2 - 14 + this.subCursor * 21, 62, this.frameCounter / 2 % 2);
            return;
        }
        // Rows are 21 pixels apart, and cursor picks character 3 + cursor, the one onKeyPressed
        // hires for 200 gold.
        for (int row = 0; row < 4; row++) {
            GameUtil.drawPanel(graphics, 12034702, width / 2 - 60, height / 2 - 75 + row * 21, 120, 20, this.smallImages[11], this.smallImages[10]);
            SpriteBank.draw(graphics, TileMap.getViewX() + width / 2, TileMap.getViewY() + height / 2 - 65 + row * 21, (short) 500, GameData.codes[3 + row], false);
        }
        graphics.setColor(0, 0, 255);
        drawMirroredImage(graphics, this.smallImages[15], width / 2 - 66, height / 2 - 76 + this.cursor * 21, 122, this.frameCounter / 2 % 2);
        GameUtil.drawPanel(graphics, 12034702, width / 2 - 120, 240, 240, 64, this.smallImages[11], this.smallImages[10]);
        this.canvas.textBox.setText(GameData.spiritDescs[this.cursor], 165, 55, false, 0, 16777215);
        this.canvas.textBox.draw(graphics, 50, height - 70, -2, 5, true);
        graphics.setClip(0, 0, width, height);
    }

    /**
     * State 7 selling screen: same layout as the bag page but with five categories, the gold
     * amount on top, and a two-button confirm box for selling the selected stack.
     */
    public final void drawTradeBag(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        int spare = 0;
        int x = (width - 170) / 2;
        int y = (height - 200) / 2 + 30;
        GameUtil.drawPanel(graphics, 12034702, 0, 0, width, height, this.frameImages[1], this.frameImages[0]);
        GameUtil.drawPanel(graphics, 12034702, x + 65, y, 112, 144, this.smallImages[11], this.smallImages[10]);
        SpriteBank.draw(graphics, TileMap.getViewX() + 40, TileMap.getViewY() + 20, (short) 500, GameData.ids[50], false);
        GameUtil.drawNumber(graphics, this.smallImages[14], GoodsBag.gold, width / 2 - 20, 17, 6, 7, 5, true);
        SpriteBank.draw(graphics, TileMap.getViewX() + 37, TileMap.getViewY() + height - 70, (short) 500, GameData.ids[22], false);
        for (int row = 0; row < 5; row++) {
            GameUtil.drawPanel(graphics, 12034702, x, y + row * 25, 70, 25, this.smallImages[11], this.smallImages[10]);
            SpriteBank.draw(graphics, TileMap.getViewX() + 33 + x, TileMap.getViewY() + y + 13 + row * 25, (short) 500, GameData.ids[25 + row], false);
        }
        if (!this.listActive) {
            graphics.setColor(0, 0, 255);
            drawMirroredImage(graphics, this.smallImages[15], x + 5, y + 10 + this.cursor * 25, 47, this.frameCounter / 2 % 2);
        }
        if (this.bag.getCapacity() > 0) {
            int selectedId = this.bag.getSelectedId();
            this.canvas.textBox.setText(GoodsTables.getName(selectedId, 1) + ":" + GoodsTables.getName(selectedId, 2), 165, 45, false, 0, 16777215);
            for (int row = 0; row < this.bag.height; row++) {
                for (int col = 0; col < this.bag.width; col++) {
                    int itemId;
                    if ((itemId = this.bag.getItemId(col, row)) >= 0) {
                        graphics.setColor(16777215);
                        graphics.drawString(GoodsTables.getName(itemId, 1), x + 110, y + 5 + row * 25, 17);
                        GameUtil.drawNumber(graphics, this.smallImages[14], this.bag.getItemAmount(col, row), x + 150, y + 12 + row * 25, 6, 7, 2, false);
                    }
                    if (this.bag.getColumn() == col && this.bag.getRow() == row && this.listActive) {
                        graphics.setColor(0, 0, 255);
                        drawMirroredImage(graphics, this.smallImages[15], x + 69, y + 10 + row * 25, 65, this.frameCounter / 2 % 2);
                    }
                }
            }
        }
        if (this.confirmOpen) {
            graphics.setClip(0, 0, width, height);
            GameUtil.drawPanel(graphics, 12034702, GameCanvas.screenWidth / 2 - 100, GameCanvas.screenHeight / 2, 200, 64, this.frameImages[1], this.frameImages[0]);
            graphics.setColor(16777215);
            // Buttons 100 pixels apart; subCursor 0 sells and 1 closes, as handled in state 7.
            graphics.drawString("确定", width / 2 - 50, GameCanvas.screenHeight / 2 + 20, 17);
            graphics.drawString("返回", width / 2 + 50, GameCanvas.screenHeight / 2 + 20, 17);
            graphics.setColor(0, 0, 255);
            drawMirroredImage(graphics, this.smallImages[15], width / 2 - 73 + this.subCursor * 100, GameCanvas.screenHeight / 2 + 22, 33, this.frameCounter / 2 % 2);
        }
    }

    /**
     * Tiles image 9 down both side edges every 16 pixels, the right copy anchored top-right (24)
     * at x = width, and puts image 8 at the four corners. A 320-pixel screen takes 20 tiles per
     * side.
     */
    public final void drawBorders(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        graphics.setClip(0, 0, width, height);
        for (int row = 0; row < height / 16; row++) {
            graphics.drawImage(this.smallImages[9], 0, row * 16, 0);
            graphics.drawImage(this.smallImages[9], width, row * 16, 24);
        }
        graphics.drawImage(this.smallImages[8], 0, 5, 0);
        graphics.drawImage(this.smallImages[8], 0, height - 20, 0);
        graphics.drawImage(this.smallImages[8], width, 5, 24);
        graphics.drawImage(this.smallImages[8], width, height - 20, 24);
    }

    /**
     * Called on each state-2 frame: sends the pause menu back to page 0 with the tab bar focused.
     */
    private void resetInputState(Graphics graphics) {
        this.menuActive = false;
        this.menuPage = 0;
        this.cursor = 0;
    }

    /**
     * Keys are compared with both keypad codes (50, 56, 52, 54 and 53 are Canvas.KEY_NUM2, 8, 4, 6
     * and 5) and the values of Canvas.UP, DOWN, LEFT, RIGHT and FIRE (1, 6, 2, 5 and 8), so 50 or
     * 1 means up, 56 or 6 down, 52 or 2 left, 54 or 5 right and 53 or 8 select. The script sees
     * every key first, even while keysLocked or cinematic blocks the rest.
     */
    public final void onKeyPressed(int keyCode) {
        this.canvas.script.keyPressed(keyCode);
        if (this.keysLocked || this.cinematic)
            return;
        switch (state) {
            case 0:
                // In the field the world map takes keys first, then a battle, then the two soft
                // keys that open the menu; only what remains reaches the hero.
                if (this.worldMapOpen) {
                    onSpecialKey(keyCode);
                    return;
                }
                if (this.inBattle) {
                    this.canvas.battleMenu.handleKey(keyCode);
                    return;
                }
                if (tryOpenMenu(keyCode)) {
                    return;
                }
                this.canvas.hero.onKeyPress(keyCode);
                return;

            case 1:
                // Tab bar has focus: keys move between tabs.
                if (!this.menuActive) {
                    onSubMenuKey(keyCode);
                    return;
                }
                if (this.menuPage == 0) {
                    // Down opens page 8 only for characters 3 and above, the same rule that draws
                    // the down arrow.
                    if (keyCode == 56 || keyCode == 6) {
                        if (GameData.order[this.cursor] >= 3)
                            this.menuPage = 8;
                    } else if (keyCode == 52 || keyCode == 2) {
                        // Left and right move cursor and memberCursor together; scrollForward
                        // tells clampCursor, run on the next paint, which way to skip empty slots.
                        // Example: cursor 1, flags[2] is 0 and flags[3] is set: right gives cursor
                        // 2, which clampCursor moves to 3, while memberCursor shows row 2.
                        this.scrollForward = false;
                        if (GameData.turn > 1 && this.memberCursor > 0) {
                            this.cursor--;
                            this.memberCursor--;
                        }
                    } else if (keyCode == 54 || keyCode == 5) {
                        this.scrollForward = true;
                        if (GameData.turn > 1 && this.memberCursor < GameData.turn - 1) {
                            this.memberCursor++;
                            this.cursor++;
                        }
                    } else if (keyCode == this.backKey) {
                        resetMenuState();
                    }
                } else if (this.menuPage == 1) {
                    // Left moves from the character with order 1 to slot 0 and right from order 0
                    // to slot 1, each only when the target slot's flag is set and no item is being
                    // picked; right while picking only resets the text box.
                    if (keyCode == 52 || keyCode == 2) {
                        if (!this.equipSelecting && GameData.flags[0] != 0 && GameData.order[this.cursor] == 1) {
                            this.cursor = 0;
                        }
                    } else if (keyCode == 54 || keyCode == 5) {
                        if (!this.equipSelecting) {
                            if (GameData.flags[1] != 0 && GameData.order[this.cursor] == 0) {
                                this.cursor = 1;
                            }
                        } else {
                            this.canvas.textBox.reset();
                        }
                    } else if (keyCode == 50 || keyCode == 1) {
                        if (!this.equipSelecting) {
                            if (this.subCursor > 0)
                                this.subCursor--;
                            else
                                this.subCursor = 5;
                        } else {
                            this.bag.moveUp(this.bag.width);
                            this.canvas.textBox.reset();
                        }
                    } else if (keyCode == 6 || keyCode == 56) {
                        if (!this.equipSelecting) {
                            if (this.subCursor < 5)
                                this.subCursor++;
                            else
                                this.subCursor = 0;
                        } else {
                            this.bag.moveDown(this.bag.width);
                            this.canvas.textBox.reset();
                        }
                    } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                        if (!this.equipSelecting) {
                            this.equipSelecting = true;
                            this.bag.setFilter(1);
                            this.canvas.textBox.reset();
                        } else {
                            equipItem();
                        }
                    } else if (keyCode == this.backKey) {
                        if (!this.equipSelecting) {
                            resetMenuState();
                        } else {
                            this.equipSelecting = false;
                        }
                    }
                } else if (this.menuPage == 2) {
                    // Up and down cycle the category 0 to 5 and refilter, or move within the grid
                    // once it has focus; the grid does not move while the confirm box is open.
                    if (keyCode == 50 || keyCode == 1) {
                        if (!this.listActive) {
                            if (this.cursor > 0)
                                this.cursor--;
                            else
                                this.cursor = 5;
                            this.bag.setFilter(this.cursor);
                        } else if (!this.confirmOpen) {
                            this.canvas.textBox.reset();
                            this.bag.moveUp(this.bag.width);
                        }
                    } else if (keyCode == 56 || keyCode == 6) {
                        if (!this.listActive) {
                            if (this.cursor < 5)
                                this.cursor++;
                            else
                                this.cursor = 0;
                            this.bag.setFilter(this.cursor);
                        } else if (!this.confirmOpen) {
                            this.canvas.textBox.reset();
                            this.bag.moveDown(this.bag.width);
                        }
                    } else if (keyCode == 52 || keyCode == 2) {
                        if (this.confirmOpen) {
                            if (this.subCursor > 0)
                                this.subCursor--;
                            else
                                this.subCursor = 2;
                        }
                    } else if (keyCode == 54 || keyCode == 5) {
                        if (this.confirmOpen) {
                            if (this.subCursor < 2)
                                this.subCursor++;
                            else
                                this.subCursor = 0;
                        }
                    } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                        // With the category focused, confirm enters the grid if the filtered bag
                        // has items, else popup 2. In the grid, categories 1, 2, 3 and 5 react
                        // only to items 92 and 93 in category 3, which go straight to page 9;
                        // categories 0 and 4 open the box, where 0 uses, 1 discards the current
                        // entry and 2 closes.
                        if (!this.listActive) {
                            if (this.bag.getCapacity() > 0) {
                                this.canvas.textBox.reset();
                                this.listActive = true;
                            } else {
                                showMessage(2);
                            }
                        } else if (this.cursor != 0 && this.cursor != 4) {
                            int selectedId;
                            if (this.cursor == 3 && ((selectedId = this.bag.getSelectedId()) == 92 || selectedId == 93)) {
                                this.canvas.textBox.reset();
                                this.menuPage = 9;
                                this.confirmOpen = false;
                                this.subCursor = 0;
                                this.listActive = false;
                                this.cursor = 0;
                            }
                        } else if (!this.confirmOpen && this.bag.getCapacity() > 0) {
                            this.confirmOpen = true;
                        } else if (this.subCursor == 0) {
                            this.canvas.textBox.reset();
                            this.menuPage = 9;
                            this.confirmOpen = false;
                            this.subCursor = 0;
                            this.listActive = false;
                            this.cursor = 0;
                        } else if (this.subCursor == 1) {
                            // After discarding, the filter is applied again; an empty result
                            // leaves the grid and returns focus to the category column.
                            this.bag.removeCurrent();
                            this.bag.setFilter(this.cursor);
                            if (this.bag.getCapacity() > 0) {
                                this.confirmOpen = false;
                                this.subCursor = 0;
                                this.canvas.textBox.reset();
                            } else {
                                this.confirmOpen = false;
                                this.subCursor = 0;
                                this.listActive = false;
                            }
                        } else if (this.subCursor == 2) {
                            this.confirmOpen = false;
                            this.subCursor = 0;
                        }
                    } else if (keyCode == this.backKey) {
                        if (!this.listActive) {
                            resetMenuState();
                        } else if (this.confirmOpen) {
                            this.confirmOpen = false;
                            this.subCursor = 0;
                        } else {
                            this.listActive = false;
                        }
                    }
                } else if (this.menuPage == 3) {
                    // The recipe grid moves only while the detail is closed; left and right do
                    // nothing on this page.
                    if (keyCode == 50 || keyCode == 1) {
                        if (!this.craftDetailOpen) {
                            this.recipes.moveUp(this.recipes.width);
                            this.canvas.textBox.reset();
                        }
                    } else if (keyCode == 56 || keyCode == 6) {
                        if (!this.craftDetailOpen) {
                            this.recipes.moveDown(this.recipes.width);
                            this.canvas.textBox.reset();
                        }
                    } else if (keyCode == 52 || keyCode == 2 || keyCode == 54 || keyCode == 5) {
                    } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                        if (!this.craftDetailOpen) {
                            this.craftDetailOpen = true;
                        } else {
                            int spare = 0;
                            // Crafts exactly one product: space is checked first (popup 7), then
                            // the materials (popup 9); on success the product is added before the
                            // materials are taken, the typed amount resets and the bag filter
                            // becomes category 3.
                            if (this.recipes.hasSpace(this.bag, this.recipes.getSelectedIndex(), 1)) {
                                if (this.recipes.hasParts(this.bag, this.recipes.getSelectedIndex(), 1)) {
                                    showMessage(8);
                                    this.bag.addItems(this.recipes.getValue(this.recipes.getSelectedIndex(), 1), 1);
                                    this.recipes.consumeParts(this.bag, this.recipes.getSelectedIndex(), 1);
                                    this.digitHundreds = 0;
                                    this.digitTens = 0;
                                    this.digitOnes = 1;
                                    this.digitIndex = 2;
                                    this.craftDetailOpen = false;
                                    this.bag.setFilter(3);
                                    // Same last-open-task search as updateExits. While task 11 is
                                    // the one found and the hero is on map 29, crafting an item
                                    // that a task asks for plays that task's finish scene and
                                    // finishes task 0.
                                    int plotTask = 0;
                                    for (int i = 0; i < TaskManager.getAcceptedCount(); i++) {
                                        if (TaskManager.getState(i) == 0)
                                            plotTask = TaskManager.getTaskId(i);
                                    }
                                    int task;
                                    if (plotTask == 11 && this.mapId == 29
                                            && (task = TaskManager.findByItem(this.recipes.getValue(this.recipes.getSelectedIndex(), 1))) >= 0) {
                                        this.canvas.script.loadScript(TaskManager.getScriptName(task));
                                        this.canvas.script.playScene(TaskManager.getFinishScriptName(task));
                                        TaskManager.finishTask(0);
                                    }
                                } else
                                    showMessage(9);
                            } else
                                showMessage(7);
                        }
                    } else if (keyCode == this.backKey) {
                        if (!this.craftDetailOpen) {
                            resetMenuState();
                        } else {
                            this.craftDetailOpen = false;
                        }
                    }
                } else if (this.menuPage == 4) {
                    // Left and right move between the two confirm buttons, wrapping over 0 and 1;
                    // up and down wrap the cursor over GameData.turn rows.
                    if (keyCode == 52 || keyCode == 2) {
                        if (this.confirmOpen) {
                            this.subCursor--;
                            if (this.subCursor < 0)
                                this.subCursor = 1;
                        }
                    } else if (keyCode == 54 || keyCode == 5) {
                        if (this.confirmOpen) {
                            this.subCursor++;
                            if (this.subCursor > 1)
                                this.subCursor = 0;
                        }
                    } else if (keyCode == 50 || keyCode == 1) {
                        if (!this.confirmOpen && GameData.turn > 0) {
                            if (this.cursor > 0)
                                this.cursor--;
                            else
                                this.cursor = (byte) (GameData.turn - 1);
                        }
                    } else if (keyCode == 56 || keyCode == 6) {
                        if (!this.confirmOpen && GameData.turn > 0) {
                            if (this.cursor < GameData.turn - 1)
                                this.cursor++;
                            else
                                this.cursor = 0;
                        }
                    } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                        if (!this.confirmOpen) {
                            this.confirmOpen = true;
                        } else {
                            int count = 0;
                            int[] members = {-1, -1, -1, -1, -1, -1, -1, -1};
                            for (int i = 0; i < GameData.flags.length; i++) {
                                if (GameData.flags[i] != 0) {
                                    members[count] = GameData.order[i];
                                    count++;
                                }
                            }
                            // Button 0 makes a waiting member (flag 1) flag 2 while fewer than 3
                            // members have flag 2, counted in GameData.count; otherwise popup 14.
                            // Button 1 turns a flag-2 member back to 1, except the member in row
                            // 0, which gets popup 21 and closes the box.
                            if (this.subCursor == 0) {
                                if (GameData.count < 3 && GameData.flags[members[this.cursor]] == 1) {
                                    GameData.count++;
                                    GameData.flags[members[this.cursor]] = 2;
                                    showMessage(13);
                                } else {
                                    showMessage(14);
                                }
                            } else if (GameData.flags[members[this.cursor]] == 2) {
                                if (this.cursor == 0) {
                                    showMessage(21);
                                    this.confirmOpen = false;
                                } else {
                                    GameData.count--;
                                    GameData.flags[members[this.cursor]] = 1;
                                    showMessage(13);
                                }
                            }
                        }
                    } else if (keyCode == this.backKey) {
                        if (!this.confirmOpen) {
                            resetMenuState();
                        } else {
                            this.confirmOpen = false;
                        }
                    }
                } else if (this.menuPage == 5) {
                    // Only moves the cursor over GameData.mode slots and opens the description
                    // box; this page neither saves nor loads.
                    if (keyCode == 50 || keyCode == 1) {
                        if (!this.confirmOpen) {
                            if (this.cursor > 0)
                                this.cursor--;
                            else
                                this.cursor = (byte) (GameData.mode - 1);
                        }
                    } else if (keyCode == 56 || keyCode == 6) {
                        if (!this.confirmOpen) {
                            if (this.cursor < GameData.mode - 1)
                                this.cursor++;
                            else
                                this.cursor = 0;
                        }
                    } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                        if (!this.confirmOpen) {
                            this.confirmOpen = true;
                            this.canvas.textBox.reset();
                        }
                    } else if (keyCode == this.backKey) {
                        if (!this.confirmOpen) {
                            resetMenuState();
                        } else {
                            this.confirmOpen = false;
                        }
                    }
                } else if (this.menuPage == 6) {
                    if (keyCode == 50 || keyCode == 1) {
                        if (this.cursor > 0)
                            this.cursor--;
                        else
                            this.cursor = 2;
                    } else if (keyCode == 56 || keyCode == 6) {
                        if (this.cursor < 2)
                            this.cursor++;
                        else
                            this.cursor = 0;
                    } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                        // Each row moves the canvas to state 4 with purchaseItem 1, 2 or 3 at the
                        // description step, unless its bonus is already owned, in which case popup
                        // 31 shows.
                        if (this.cursor == 0) {
                            if (this.moneyBonus != 2) {
                                GameCanvas.state = 4;
                                this.canvas.scene.purchaseStep = 0;
                                this.canvas.scene.purchaseItem = 1;
                            } else
                                showMessage(31);
                        } else if (this.cursor == 1) {
                            if (this.expBonus != 3) {
                                GameCanvas.state = 4;
                                this.canvas.scene.purchaseStep = 0;
                                this.canvas.scene.purchaseItem = 2;
                            } else
                                showMessage(31);
                        } else if (this.cursor == 2) {
                            if (this.flyUnlocked != 1) {
                                GameCanvas.state = 4;
                                this.canvas.scene.purchaseStep = 0;
                                this.canvas.scene.purchaseItem = 3;
                            } else
                                showMessage(31);
                        }
                    } else if (keyCode == this.backKey) {
                        resetMenuState();
                    }
                } else if (this.menuPage == 7) {
                    if (keyCode == 50 || keyCode == 1) {
                        if (!this.helpOpen && !this.soundOpen) {
                            if (!this.confirmOpen) {
                                if (this.cursor > 0)
                                    this.cursor--;
                                else
                                    this.cursor = 5;
                            }
                        } else if (this.helpOpen) {
                            this.canvas.textBox.previousPage();
                        }
                    } else if (keyCode == 56 || keyCode == 6) {
                        if (!this.helpOpen && !this.soundOpen) {
                            if (!this.confirmOpen) {
                                if (this.cursor < 5)
                                    this.cursor++;
                                else
                                    this.cursor = 0;
                            }
                        } else if (this.helpOpen) {
                            this.canvas.textBox.nextPage();
                        }
                    } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                        // Main menu rows: 0 resume, 1 save, 2 load, 3 help, 4 music, 5 leave
                        // through GameCanvas.beginTransition(2).
                        if (this.cursor == 0) {
                            returnToMap();
                        } else if (this.cursor == 1) {
                            // Saving is refused on map 2, at plot stages 48 and 49 and in the tutorial
                            // (bossBattle is not saved). The check against 68 never changes the result inside that range.
                            if ((this.plotStage >= 48 && this.plotStage < 50 && this.plotStage != 68) || this.mapId == 2 || this.bossBattle) {
                                showMessage(25);
                            } else {
                                // savedSlot 1 marks that a save exists, which the load row checks.
                                this.savedSlot = 1;
                                this.saveManager.saveGame(0);
                                showMessage(18);
                            }
                        } else if (this.cursor == 2) {
                            // Load needs an earlier save and a map other than 2; it closes the
                            // menu, starts the closing transition that ends in
                            // GameCanvas.beginTransition(3), and leaves loadPending for updateGame
                            // to consume.
                            if (this.savedSlot != -1 && this.mapId != 2) {
                                resetMenuState();
                                beginTransitionOut();
                                if (!this.loadPending)
                                    this.loadPending = true;
                            } else {
                                showMessage(27);
                            }
                        } else if (this.cursor == 3) {
                            if (!this.helpOpen) {
                                this.helpOpen = true;
                                this.canvas.textBox.reset();
                            }
                        } else if (this.cursor == 4) {
                            // The first confirm opens the music box; each later one toggles music
                            // while it is open.
                            if (!this.soundOpen)
                                this.soundOpen = true;
                            else
                                GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                        } else if (this.cursor == 5) {
                            resetMenuState();
                            GameCanvas.beginTransition((byte) 2);
                        }
                    } else if (keyCode == this.backKey) {
                        if (!this.confirmOpen) {
                            if (!this.helpOpen && !this.soundOpen) {
                                resetMenuState();
                            } else if (this.helpOpen) {
                                this.helpOpen = false;
                            } else if (this.soundOpen) {
                                this.soundOpen = false;
                            }
                        } else {
                            this.confirmOpen = false;
                        }
                    }
                } else if (this.menuPage == 8) {
                    // Up returns from the second status page to the first.
                    if (keyCode == 50 || keyCode == 1) {
                        this.menuPage = 0;
                    } else if (keyCode == this.backKey) {
                        resetMenuState();
                    }
                } else if (this.menuPage == 9) {
                    // Same member stepping as page 0.
                    if (keyCode == 50 || keyCode == 1) {
                        this.scrollForward = false;
                        if (GameData.turn > 1 && this.memberCursor > 0) {
                            this.cursor--;
                            this.memberCursor--;
                        }
                    } else if (keyCode == 56 || keyCode == 6) {
                        this.scrollForward = true;
                        if (GameData.turn > 1 && this.memberCursor < GameData.turn - 1) {
                            this.memberCursor++;
                            this.cursor++;
                        }
                    } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                        System.out.println("进去了");
                        // useItem applies the selected bag item to GameData.order[cursor] and
                        // leaves the page when the stack runs out.
                        useItem();
                        System.out.println("出来了");
                    } else if (keyCode == this.backKey) {
                        resetMenuState();
                    }
                }
                return;
            // States 2 and 3 take no keys; state 3 is a running transition.
            case 2:
                return;
            case 3:
                return;
            case 5:
                // shop: up/down changes the chosen digit of the amount
                if ((keyCode == 54 || keyCode == 5) && this.menuActive && this.digitIndex < 2)
                    this.digitIndex++;
                // Left moves toward the hundreds digit. A right key, handled by the separate test
                // above, matches none of the branches in this chain.
                if (keyCode == 52 || keyCode == 2) {
                    if (this.menuActive && this.digitIndex > 0)
                        this.digitIndex--;
                } else if (keyCode == 50 || keyCode == 1) {
                    // With the amount closed, up and down move through the shop list; with it open
                    // they change the selected digit within 0 to 9 with no carry, so 009 stays 009
                    // on another up.
                    if (!this.menuActive) {
                        this.shop.moveUp(this.recipes.width);
                        this.canvas.textBox.reset();
                    } else if (this.digitIndex == 2) {
                        if (this.digitOnes < 9)
                            this.digitOnes++;
                    } else if (this.digitIndex == 1) {
                        if (this.digitTens < 9)
                            this.digitTens++;
                    } else if (this.digitIndex == 0 && this.digitHundreds < 9) {
                        this.digitHundreds++;
                    }
                } else if (keyCode == 56 || keyCode == 6) {
                    if (!this.menuActive) {
                        this.shop.moveDown(this.recipes.width);
                        this.canvas.textBox.reset();
                    } else if (this.digitIndex == 2) {
                        if (this.digitOnes > 0)
                            this.digitOnes--;
                    } else if (this.digitIndex == 1) {
                        if (this.digitTens > 0)
                            this.digitTens--;
                    } else if (this.digitIndex == 0 && this.digitHundreds > 0) {
                        this.digitHundreds--;
                    }
                } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                    // First confirm opens the amount at 001; the second buys. Digits 0, 1 and 5
                    // make 15; 000 is ignored and keeps the amount open.
                    if (!this.menuActive) {
                        this.digitTens = 0;
                        this.digitHundreds = 0;
                        this.digitOnes = 1;
                        this.digitIndex = 2;
                        this.menuActive = true;
                    } else {
                        int amount;
                        if ((amount = this.digitHundreds * 100 + this.digitTens * 10 + this.digitOnes) == 0)
                            return;
                        if (this.shop.canAfford(amount, 100)) {
                            this.shop.buy(this.bag, amount, 100);
                            showMessage(16);
                        } else {
                            showMessage(20);
                        }
                        this.menuActive = false;
                    }
                }
                // Back is tested after the chain: with the amount closed it empties and drops the
                // shop and returns to the field; with it open it only closes the amount.
                if (keyCode == this.backKey) {
                    if (!this.menuActive) {
                        this.shop.clear();
                        this.shop = null;
                        resetMenuState();
                        returnToMap();
                        return;
                    }
                    this.menuActive = false;
                    return;
                }
                break;

            case 6:
                // Hiring screen. Left and right move the confirm button; up and down move the row
                // 0 to 3 or, inside the box, the button.
                if (keyCode == 52 || keyCode == 2) {
                    if (this.subCursor > 0)
                        this.subCursor--;
                    else
                        this.subCursor = 1;
                } else if (keyCode == 54 || keyCode == 5) {
                    if (this.subCursor < 1)
                        this.subCursor++;
                    else
                        this.subCursor = 0;
                } else if (keyCode == 50 || keyCode == 1) {
                    if (!this.confirmOpen) {
                        this.canvas.textBox.reset();
                        if (this.cursor > 0)
                            this.cursor--;
                        else
                            this.cursor = 3;
                    } else if (this.subCursor > 0) {
                        this.subCursor--;
                    }
                } else if (keyCode == 56 || keyCode == 6) {
                    if (!this.confirmOpen) {
                        this.canvas.textBox.reset();
                        if (this.cursor < 3)
                            this.cursor++;
                        else
                            this.cursor = 0;
                    } else if (this.subCursor < 1) {
                        this.subCursor++;
                    }
                } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                    if (!this.confirmOpen) {
                        this.confirmOpen = true;
                        this.canvas.textBox.reset();
                    } else if (this.subCursor == 0) {
                        // Hiring costs 200 gold: the flag of character 3 + cursor is set to 1,
                        // GameData.turn grows only if that flag was 0, so hiring twice does not
                        // count twice, and the character is initialised before its stats are
                        // rebuilt. With 250 gold, 50 remains.
                        if (this.bag.getGold() >= 200) {
                            if (GameData.flags[3 + this.cursor] == 0)
                                GameData.turn++;
                            GameData.flags[3 + this.cursor] = 1;
                            this.initializer.initCharacter(3 + this.cursor);
                            recalcStats(3 + this.cursor);
                            showMessage(15);
                            this.confirmOpen = false;
                            this.subCursor = 0;
                            this.cursor = 0;
                            this.canvas.textBox.reset();
                            this.bag.setGold(this.bag.getGold() - 200);
                        } else {
                            showMessage(20);
                        }
                    } else {
                        this.canvas.textBox.reset();
                        this.confirmOpen = false;
                        this.subCursor = 0;
                    }
                } else if (keyCode == this.backKey) {
                    if (!this.confirmOpen) {
                        // Back with the box closed returns straight to the field.
                        state = 0;
                        this.cursor = 0;
                    } else {
                        this.canvas.textBox.reset();
                        this.confirmOpen = false;
                        this.subCursor = 0;
                        this.cursor = 0;
                    }
                }
                return;
            case 7:
                // Selling screen, like the bag page but with five categories, 0 to 4.
                if (keyCode == 50 || keyCode == 1) {
                    if (!this.listActive) {
                        if (this.cursor > 0)
                            this.cursor--;
                        else
                            this.cursor = 4;
                        this.bag.setFilter(this.cursor);
                    } else if (!this.confirmOpen) {
                        this.canvas.textBox.reset();
                        this.bag.moveUp(this.bag.width);
                    }
                } else if (keyCode == 56 || keyCode == 6) {
                    if (!this.listActive) {
                        if (this.cursor < 4)
                            this.cursor++;
                        else
                            this.cursor = 0;
                        this.bag.setFilter(this.cursor);
                    } else if (!this.confirmOpen) {
                        this.canvas.textBox.reset();
                        this.bag.moveDown(this.bag.width);
                    }
                } else if (keyCode == 52 || keyCode == 2) {
                    if (this.confirmOpen) {
                        if (this.subCursor > 0)
                            this.subCursor--;
                        else
                            this.subCursor = 1;
                    }
                } else if (keyCode == 54 || keyCode == 5) {
                    if (this.confirmOpen) {
                        if (this.subCursor < 1)
                            this.subCursor++;
                        else
                            this.subCursor = 0;
                    }
                } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
                    if (!this.listActive) {
                        if (this.bag.getCapacity() > 0) {
                            this.canvas.textBox.reset();
                            this.listActive = true;
                        } else {
                            showMessage(2);
                        }
                    } else if (!this.confirmOpen && this.bag.getCapacity() > 0) {
                        this.confirmOpen = true;
                    } else if (this.subCursor == 0) {
                        // Button 0 sells the selected amount through shop.refund with 50; the
                        // filter is applied again afterwards so sold stacks leave the grid.
                        if (this.bag.getCapacity() <= 0) {
                            this.listActive = false;
                            this.cursor = 0;
                        } else {
                            this.shop.refund(this.bag, this.bag.getSelectedAmount(), 50);
                            showMessage(16);
                            this.confirmOpen = false;
                            this.subCursor = 0;
                            this.bag.setFilter(this.cursor);
                        }
                    } else if (this.subCursor == 1) {
                        this.confirmOpen = false;
                        this.subCursor = 0;
                    }
                } else if (keyCode == this.backKey) {
                    // Back from the category column closes the shop as state 5 does and returns to
                    // the field.
                    if (!this.listActive) {
                        resetMenuState();
                        this.shop.clear();
                        this.shop = null;
                        returnToMap();
                    } else if (this.confirmOpen) {
                        this.confirmOpen = false;
                        this.subCursor = 0;
                    } else {
                        this.listActive = false;
                    }
                }
                return;
            default:
                break;
        }
    }

    /**
     * Only state 0 with the world map closed, which includes battles, passes releases to the hero.
     */
    public final void onKeyReleased(int keyCode) {
        if (this.keysLocked || this.cinematic)
            return;
        switch (state) {
            case 0:
                if (!this.worldMapOpen) {
                    this.canvas.hero.onKeyRelease(keyCode);
                }
                break;
            case 3:
                return;
            default:
                break;
        }
    }

    /**
     * Purchase screen keys: in step 0, down pages the description and back cancels; confirm starts
     * the payment and moves to step 1 only once the description's last page is shown. In step 1,
     * onMapMenuKey drives the payment and closePurchase runs when it reports that the screen is
     * done.
     */
    public final void onMenuKey(int keyCode) {
        switch (this.purchaseStep) {
            case 0:
                if (keyCode == 50 || keyCode == 1) {
                } else if (keyCode == 56 || keyCode == 6) {
                    this.canvas.textBox.nextPage();
                } else if (keyCode == this.confirmKey) {
                    if (this.canvas.textBox.isPageDone()) {
                        this.purchaseStep = 1;
                    }
                    // start is called on every confirm in step 0, whether or not the step changes.
                    this.canvas.payment.start(this.purchaseItem, 0);
                } else if (keyCode == this.backKey) {
                    closePurchase();
                }
                break;
            case 1:
                if (onMapMenuKey(keyCode)) {
                    closePurchase();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the purchase screen should close. Phase 1: confirm sets the idle phase,
     * back closes. Phase 3: confirm or select confirms the payment, back cancels and closes. Phase
     * 5: confirm or select closes. Other phases ignore keys.
     */
    private boolean onMapMenuKey(int keyCode) {
        switch (this.canvas.payment.phase) {
            case 1:
                if (keyCode == this.confirmKey) {
                    this.canvas.payment.phase = this.canvas.payment.phaseIdle;
                } else if (keyCode == this.backKey) {
                    return true;
                }
                break;
            case 3:
                if (keyCode == this.confirmKey || keyCode == 8 || keyCode == 53) {
                    this.canvas.payment.confirm();
                } else if (keyCode == this.backKey) {
                    this.canvas.payment.cancel();
                    return true;
                }
                break;
            case 5:
                if (keyCode == this.confirmKey || keyCode == 8 || keyCode == 53) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Clears the purchase and sets the canvas's own state to 3, separate from this class's state
     * byte.
     */
    private void closePurchase() {
        this.purchaseItem = 0;
        this.purchaseStep = 0;
        GameCanvas.state = 3;
        this.canvas.textBox.reset();
    }

    /**
     * Tab bar keys: left and right wrap over GameUtil.order, confirm gives the page focus and
     * remembers the page, back returns to the field. Every key ends by showing the page of the
     * current tab, so with eight tabs, left on tab 0 shows tab 7's page.
     */
    public final void onSubMenuKey(int keyCode) {
        byte lastTab = (byte) (GameUtil.order.length - 1);
        if (keyCode == 52 || keyCode == 2) {
            if (this.menuTab > 0)
                this.menuTab--;
            else
                this.menuTab = lastTab;
        } else if (keyCode == 54 || keyCode == 5) {
            if (this.menuTab < lastTab)
                this.menuTab++;
            else
                this.menuTab = 0;
        } else if (keyCode == this.confirmKey || keyCode == 53 || keyCode == 8) {
            this.menuActive = true;
            this.canvas.textBox.reset();
            // Recorded before the assignment below, so it holds the page on show when confirm was
            // pressed.
            this.previousMenuPage = this.menuPage;
        } else if (keyCode == this.backKey) {
            returnToMap();
        }
        this.menuPage = (byte) GameUtil.order[this.menuTab];
    }

    /**
     * Only type 1 does anything: it zeroes the map's position and span; value is not read.
     */
    public final void resetScroll(byte type, int value) {
        if (type == 1) {
            this.canvas.map.posX = 0;
            this.canvas.map.posY = 0;
            this.canvas.map.spanX = 0;
            this.canvas.map.spanY = 0;
        }
    }

    /**
     * Per-frame paint: applies the canvas shake, paints the screen for the current state, lays any
     * running transition over it and advances frameCounter, wrapping at 100.
     */
    public final void render(Graphics graphics) {
        this.canvas.applyShake(graphics);
        switch (state) {
            case 0:
                this.canvas.applyShake(graphics);
                if (this.worldMapOpen) {
                    drawSpecialScreen(graphics);
                    drawMessagePopup(graphics);
                } else if (this.inBattle) {
                    this.canvas.battleMenu.paintBattle(graphics);
                    this.actors.draw(graphics);
                    drawMessagePopup(graphics);
                    if (this.fadingIn) {
                        drawShakeOut(graphics);
                    }
                } else {
                    // A pending musicWasOn switches music back on once, on the first field frame.
                    if (this.canvas.scene.musicWasOn) {
                        GameCanvas.musicEnabled = true;
                        this.canvas.scene.musicWasOn = false;
                    }
                    drawWorld(graphics);
                    // drawSoftKeyImages also draws the message popup, so on the field a popup is
                    // drawn, and animated, only while the HUD is shown.
                    if (!HudState.hidden)
                        drawSoftKeyImages(graphics);
                    if (this.fadingIn) {
                        drawShakeOut(graphics);
                    }
                }
                this.idleBehavior.draw(graphics);
                this.canvas.script.draw(graphics);
                break;
            case 1:
                drawSubMenu(graphics);
                drawMessagePopup(graphics);
                break;
            case 2:
                resetInputState(graphics);
                break;
            case 3:
                drawTransitionPhase(graphics);
                break;
            // Runs the opening fade until drawFadeToScene sets fadingIn, which also moves the
            // state back to 0.
            case 4:
                if (!this.fadingIn)
                    drawFadeToScene(graphics);
                break;
            case 5:
                drawUpgradePanel(graphics);
                drawMessagePopup(graphics);
                this.canvas.script.draw(graphics);
                drawSoftKeyLabels(graphics, 0);
                break;
            case 6:
                drawSellPanel(graphics);
                drawBorders(graphics);
                drawMessagePopup(graphics);
                drawSoftKeyLabels(graphics, 0);
                this.canvas.script.draw(graphics);
                break;
            case 7:
                drawTradeBag(graphics);
                drawBorders(graphics);
                drawMessagePopup(graphics);
                drawSoftKeyLabels(graphics, 0);
                this.canvas.script.draw(graphics);
                break;
            default:
                break;
        }
        // Drawn after every state's own picture, so transitions cover menus as well as the field.
        drawTransition(graphics);
        this.frameCounter++;
        if (this.frameCounter == 100)
            this.frameCounter = 0;
    }

    /**
     * Starts the opening animation at full size, 16 (32 for style 1), with the tick count at 0;
     * drawTransition holds it for 11 frames and then shrinks it. For style 0 the size goes 16, 14,
     * ... 0, -2 on frames 11 to 19 and the animation ends at -2.
     */
    public final void startShake() {
        this.transitionActive = true;
        this.transitionSize = 16;
        this.transitionTicks = 0;
        if (this.transitionType == 1)
            this.transitionSize = 32;
    }

    /**
     * Starts the closing animation: state 3 makes render call drawTransitionPhase, which grows the
     * blocks from 0 and then calls GameCanvas.beginTransition(nextState).
     */
    public final void beginTransitionOut() {
        this.transitionSize = 0;
        this.transitionActive = false;
        state = 3;
        this.nextState = 3;
    }

    /**
     * Starts the opening fade in state 4; drawFadeToScene grows the squares to 32 before returning
     * to state 0.
     */
    public final void startFade() {
        state = 4;
        this.fadingIn = false;
        this.transitionSize = 0;
        this.transitionActive = false;
    }

    /**
     * Like startFade but also leaves the battle: battle data is released and checkPlot runs at
     * once, so a (plotStage, mapId) pair reached in the battle starts its scene while the field
     * fades in.
     */
    public final void exitBattle() {
        this.inBattle = false;
        state = 4;
        this.fadingIn = false;
        this.transitionSize = 0;
        this.transitionActive = false;
        this.canvas.battleMenu.releaseBattle();
        checkPlot();
    }

    /**
     * Overlay run on every render; it does nothing unless startShake has activated it.
     */
    private void drawTransition(Graphics graphics) {
        if (!this.transitionActive)
            return;
        // Clip reset so the overlay covers the whole screen even after a page narrowed the clip.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        switch (this.transitionType) {
            case 0:
                drawShakeIn(graphics);
                break;
            case 1:
                drawWipeOut(graphics);
                break;
            default:
                break;
        }
    }

    private void drawShakeIn(Graphics graphics) {
        // Squares of side transitionSize centred on each 16-pixel cell (centre 8 + 16 * col); the
        // loops run one past width / 16 and height / 16 so partial cells at the edges are covered.
        // Size 16 blacks out the screen, size 8 leaves an 8-pixel square per cell.
        for (int col = 0; col <= GameCanvas.screenWidth / 16; col++)
            for (int row = 0; row <= GameCanvas.screenHeight / 16; row++)
                graphics.fillRect(8 + col * 16 - this.transitionSize / 2, 8 + row * 16 - this.transitionSize / 2, this.transitionSize, this.transitionSize);
        if (this.transitionTicks > 10)
            this.transitionSize -= 2;
        if (this.transitionSize < 0) {
            this.transitionSize = 0;
            this.transitionActive = false;
        }
        this.transitionTicks++;
    }

    private void drawWipeOut(Graphics graphics) {
        // Band col starts at width - 16 * (col + 1) and is transitionSize - col wide; only bands
        // with col below transitionSize - 8 are drawn. At size 32 on a 240-pixel screen all 15
        // bands are drawn and overlap; at size 12 only bands 0 to 3 remain, 12 to 9 pixels wide.
        for (int col = 0; col < GameCanvas.screenWidth / 16; col++) {
            if (this.transitionSize - 8 > col) {
                graphics.fillRect(GameCanvas.screenWidth - col * 16 - 16, 0, this.transitionSize - col, GameCanvas.screenHeight);
            }
        }
        if (this.transitionTicks > 10)
            this.transitionSize--;
        if (this.transitionSize <= 0) {
            this.transitionActive = false;
        }
        this.transitionTicks++;
    }

    /**
     * Same square grid as drawShakeIn, run in state 0 after a fade; reaching size 0 also clears
     * fadingIn, ending the fade.
     */
    private void drawShakeOut(Graphics graphics) {
        graphics.setColor(0);
        for (int col = 0; col <= GameCanvas.screenWidth / 16; col++) {
            for (int row = 0; row <= GameCanvas.screenHeight / 16; row++) {
                graphics.fillRect(8 + col * 16 - this.transitionSize / 2, 8 + row * 16 - this.transitionSize / 2, this.transitionSize, this.transitionSize);
            }
        }
        if (this.transitionTicks > 10) {
            this.transitionSize -= 2;
        }
        if (this.transitionSize <= 0) {
            this.transitionActive = false;
            this.fadingIn = false;
        }
        this.transitionTicks++;
    }

    /**
     * State-3 painter: grows the blocks or bands of the current style until the screen is covered,
     * then hands over to the canvas.
     */
    private void drawTransitionPhase(Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        switch (this.transitionType) {
            case 0:
                drawCheckerboardStep(graphics);
                break;
            case 1:
                drawWipeStep(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Grows the squares by 2 per frame from 0; after the frame drawn at 16 the size becomes 18,
     * the animation ends and GameCanvas.beginTransition(nextState) runs, nine frames after the
     * start.
     */
    private void drawCheckerboardStep(Graphics graphics) {
        for (int col = 0; col <= GameCanvas.screenWidth / 16; col++)
            for (int row = 0; row <= GameCanvas.screenHeight / 16; row++)
                graphics.fillRect(8 + col * 16 - this.transitionSize / 2, 8 + row * 16 - this.transitionSize / 2, this.transitionSize, this.transitionSize);
        this.transitionSize += 2;
        if (this.transitionSize > 16) {
            this.transitionSize = 0;
            this.transitionActive = false;
            GameCanvas.beginTransition((byte) this.nextState);
        }
    }

    /**
     * Wipe counterpart: grows one pixel per frame and hands over when it reaches 32.
     */
    private void drawWipeStep(Graphics graphics) {
        for (int col = 0; col < GameCanvas.screenWidth / 16; col++)
            if (this.transitionSize - 8 > col)
                graphics.fillRect(GameCanvas.screenWidth - col * 16 - 16, 0, this.transitionSize - col, GameCanvas.screenHeight);
        this.transitionSize++;
        if (this.transitionSize >= 32) {
            this.transitionSize = 0;
            this.transitionActive = false;
            GameCanvas.beginTransition((byte) this.nextState);
        }
    }

    /**
     * Grows the squares 2 pixels per frame; at 32 they overlap their 16-pixel cells so the screen
     * is black, fadingIn turns on and state returns to 0. The size is left at 32, the value
     * drawShakeOut starts shrinking from.
     */
    private void drawFadeToScene(Graphics graphics) {
        for (int col = 0; col <= GameCanvas.screenWidth / 16; col++)
            for (int row = 0; row <= GameCanvas.screenHeight / 16; row++)
                graphics.fillRect(8 + col * 16 - this.transitionSize / 2, 8 + row * 16 - this.transitionSize / 2, this.transitionSize, this.transitionSize);
        this.transitionSize += 2;
        if (this.transitionSize >= 32) {
            this.fadingIn = true;
            state = 0;
        }
    }

    // world map with the selected location
    public final void drawSpecialScreen(Graphics graphics) {
        // Draws the background, the marker centred (anchor 3) 10 pixels above the location's point
        // and the name centred 25 pixels above the bottom; location 0 puts the marker centre at
        // (96, 73).
        if (!this.worldMapOpen)
            return;
        graphics.drawImage(this.worldMapImages[0], 0, 0, 0);
        graphics.drawImage(this.worldMapImages[1], this.locationPositions[0][this.selectedLocation], this.locationPositions[1][this.selectedLocation] - 10, 3);
        graphics.setColor(0);
        graphics.drawString("" + this.locationNames[this.selectedLocation], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25, 17);
    }

    // world map input
    public final void onSpecialKey(int keyCode) {
        // Each direction follows locationLinks; -1 leaves the selection where it is.
        if (keyCode == 50 || keyCode == 1) {
            if (this.locationLinks[this.selectedLocation][0] != -1) {
                this.selectedLocation = this.locationLinks[this.selectedLocation][0];
            }
        } else if (keyCode == 56 || keyCode == 6) {
            if (this.locationLinks[this.selectedLocation][1] != -1) {
                this.selectedLocation = this.locationLinks[this.selectedLocation][1];
            }
        } else if (keyCode == 52 || keyCode == 2) {
            if (this.locationLinks[this.selectedLocation][2] != -1) {
                this.selectedLocation = this.locationLinks[this.selectedLocation][2];
            }
        } else if (keyCode == 54 || keyCode == 5) {
            if (this.locationLinks[this.selectedLocation][3] != -1) {
                this.selectedLocation = this.locationLinks[this.selectedLocation][3];
            }
        } else if (keyCode == 53 || keyCode == 8) {
            // Select on an unlocked location closes the world map, sets mapId and entrance and
            // starts canvas transition 3; a locked one shows popup 1 unless a popup is already up.
            if (this.locationLocked[this.selectedLocation] != 1) {
                this.worldMapOpen = false;
                applyLocation();
                GameCanvas.beginTransition((byte) 3);
                return;
            }
            if (!this.messageVisible)
                showMessage(1);
        }
    }

    /**
     * For type 0, sets the world-map location whose map id is given, the reverse of applyLocation;
     * map 40 selects location 4. Other types and unlisted maps leave the selection unchanged.
     */
    public final void selectLocationByKey(int type, int map) {
        if (type != 0)
            return;
        if (map == 13) {
            this.selectedLocation = 0;
        } else if (map == 43) {
            this.selectedLocation = 1;
        } else if (map == 22) {
            this.selectedLocation = 2;
        } else if (map == 30) {
            this.selectedLocation = 3;
        } else if (map == 40) {
            this.selectedLocation = 4;
        } else if (map == 42) {
            this.selectedLocation = 5;
        } else if (map == 47) {
            this.selectedLocation = 6;
        } else if (map == 56) {
            this.selectedLocation = 7;
        } else if (map == 1) {
            this.selectedLocation = 8;
        } else if (map == 9) {
            this.selectedLocation = 9;
        } else if (map == 82) {
            this.selectedLocation = 10;
        } else if (map == 91) {
            this.selectedLocation = 11;
        }
    }

    /**
     * Turns selectedLocation into the map to enter: location 0 is map 13 with entrance 4, every
     * other location uses entrance 0. A value outside 0 to 11 changes nothing.
     */
    public final void applyLocation() {
        if (this.selectedLocation == 0) {
            this.mapId = 13;
            this.entrance = 4;
        } else if (this.selectedLocation == 1) {
            this.mapId = 43;
            this.entrance = 0;
        } else if (this.selectedLocation == 2) {
            this.mapId = 22;
            this.entrance = 0;
        } else if (this.selectedLocation == 3) {
            this.mapId = 30;
            this.entrance = 0;
        } else if (this.selectedLocation == 4) {
            this.mapId = 40;
            this.entrance = 0;
        } else if (this.selectedLocation == 5) {
            this.mapId = 42;
            this.entrance = 0;
        } else if (this.selectedLocation == 6) {
            this.mapId = 47;
            this.entrance = 0;
        } else if (this.selectedLocation == 7) {
            this.mapId = 56;
            this.entrance = 0;
        } else if (this.selectedLocation == 8) {
            this.mapId = 1;
            this.entrance = 0;
        } else if (this.selectedLocation == 9) {
            this.mapId = 9;
            this.entrance = 0;
        } else if (this.selectedLocation == 10) {
            this.mapId = 82;
            this.entrance = 0;
        } else if (this.selectedLocation == 11) {
            this.mapId = 91;
            this.entrance = 0;
        }
    }

    /**
     * Draws the message popup, then the two soft-key images anchored bottom-left (36) and
     * bottom-right (40); image 23 goes left and 24 right when leftSoftKeyConfirm is true, and they
     * swap when it is false.
     */
    public final void drawSoftKeyImages(Graphics graphics) {
        drawMessagePopup(graphics);
        graphics.setColor(16777215);
        if (this.leftSoftKeyConfirm) {
            graphics.drawImage(this.smallImages[24], GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            graphics.drawImage(this.smallImages[23], 0, GameCanvas.screenHeight, 36);
        } else {
            graphics.drawImage(this.smallImages[23], GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            graphics.drawImage(this.smallImages[24], 0, GameCanvas.screenHeight, 36);
        }
    }

    /**
     * Draws img and its horizontal mirror (transform 2) width pixels apart, so the pair brackets a
     * row. With x 10, width 47 and offset 1, the left copy starts at 11 and the right at 56; an
     * offset alternating 0 and 1 makes the pair pulse.
     */
    public final void drawMirroredImage(Graphics g, Image img, int x, int y, int width, int offset) {
        g.drawImage(img, x + offset, y, 0);
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x + width - offset, y, 0);
    }

    /**
     * Animates and paints the popup in one step, so it only progresses while some paint path calls
     * this.
     */
    public final void drawMessagePopup(Graphics g) {
        if (!this.messageVisible) {
            return;
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameUtil.drawPanel(g, 12034702, GameCanvas.screenWidth / 2 - this.messageWidth / 2, GameCanvas.screenHeight / 2,
                this.messageWidth, 32, this.frameImages[1], this.frameImages[0]);

        // Opening: from 32 in steps of 8 the width passes 96 and stops at 104 after nine frames,
        // since the test comes before each increase.
        if (this.messageWidth < this.messageMaxWidth && this.messageClosing == false) {
            this.messageWidth += 8;
        } else {
            // With 20 from showMessage, the text shows for 20 frames; the frame that finds the
            // timer at 0 starts closing.
            if (this.messageTimer > 0) {
                this.messageTimer--;
                g.setColor(0);
                g.drawString("" + this.messageText, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 5, 17);
            } else {
                this.messageClosing = true;
            }
        }

        // Closing shrinks 104 to 32 in nine steps of 8; the frame after it reaches 32 hides the
        // popup and resets both flags.
        if (this.messageClosing) {
            if (this.messageWidth > 32) {
                this.messageWidth -= 8;
            } else {
                this.messageVisible = false;
                this.messageClosing = false;
            }
        }
    }

    /**
     * Opens the popup with the text for code 0 to 31 and resets its width and timer. A call while
     * a popup is visible is dropped, not queued, so when one key press calls this twice, as the
     * stat-item path of useItem can, only the first text appears. An unknown code keeps the
     * previous text.
     */
    public final void showMessage(int code) {
        if (this.messageVisible)
            return;

        this.messageVisible = true;
        this.messageWidth = 32;
        this.messageTimer = 20;

        if (code == 0)
            this.messageText = "无法降落";
        else if (code == 1)
            this.messageText = "无法进入";
        else if (code == 2)
            this.messageText = "背包为空";
        else if (code == 3)
            this.messageText = "无法使用";
        else if (code == 4)
            this.messageText = "无需使用";
        else if (code == 5)
            this.messageText = "使用成功";
        else if (code == 6)
            this.messageText = "升级成功";
        else if (code == 7)
            this.messageText = "空间不足";
        else if (code == 8)
            this.messageText = "制作成功";
        else if (code == 9)
            this.messageText = "材料不足";
        else if (code == 10)
            this.messageText = "装备成功";
        else if (code == 11)
            this.messageText = "性别不符";
        else if (code == 12)
            this.messageText = "位置不符";
        else if (code == 13)
            this.messageText = "替换成功";
        else if (code == 14)
            this.messageText = "人员已满";
        else if (code == 15)
            this.messageText = "购买成功";
        else if (code == 16)
            this.messageText = "交易成功";
        else if (code == 17)
            this.messageText = "道具用尽";
        else if (code == 18)
            this.messageText = "保存成功";
        else if (code == 19)
            this.messageText = "获得物品";
        else if (code == 20)
            this.messageText = "金钱不足";
        else if (code == 21)
            this.messageText = "无法替换";
        else if (code == 22)
            this.messageText = "魔法不足";
        else if (code == 23)
            this.messageText = "不会法术";
        else if (code == 24)
            this.messageText = "无法进入";
        else if (code == 25)
            this.messageText = "无法保存";
        else if (code == 26)
            this.messageText = "无法逃跑";
        else if (code == 27)
            this.messageText = "无法读取";
        else if (code == 28)
            this.messageText = "无法飞行";
        else if (code == 29)
            this.messageText = "没有购买";
        else if (code == 30)
            this.messageText = "逃跑失败";
        else if (code == 31)
            this.messageText = "购买失败";
    }

    /**
     * Applies the selected bag item to member GameData.order[cursor]. Ids 0 to 2 restore HP and 3
     * to 5 restore MP for a living member; 6 and 92 revive with HP; 7 and 93 revive with HP and
     * MP; 40 to 79 add to columns 20 to 24, 26 and 27 for characters whose order is 2 or more.
     * Other ids do nothing. Each use takes one item, then shows popup 5 while some remain or
     * leaves the page with popup 17.
     */
    public final void useItem() {
        int id = this.bag.getSelectedId();

        int charHp = GameData.grid[GameData.order[this.cursor]][0];
        int charMaxHp = GameData.grid[GameData.order[this.cursor]][49];
        int charMp = GameData.grid[GameData.order[this.cursor]][2];
        int charMaxMp = GameData.grid[GameData.order[this.cursor]][50];
        int charIntelligence = GameData.grid[GameData.order[this.cursor]][20];
        int charOriginIntelligence = GameData.grid[GameData.order[this.cursor]][21];
        int charCharm = GameData.grid[GameData.order[this.cursor]][22];
        int charOriginCharm = GameData.grid[GameData.order[this.cursor]][23];
        int charWisdom = GameData.grid[GameData.order[this.cursor]][24];
        int charSkillPoint = GameData.grid[GameData.order[this.cursor]][26];
        int charLuck = GameData.grid[GameData.order[this.cursor]][27];
        // Item column 7 is a percentage of the maximum and column 8 a flat amount in every restore
        // formula below; for stat items they are added to columns 20 and 21 instead.
        int itemChangePercent = GoodsTables.getValue(id, 7);
        int itemHpRecover = GoodsTables.getValue(id, 8);

        if (id < 3) {
            if (charHp <= 0) {
                showMessage(3);
                return;
            }
            if (charHp == charMaxHp) {
                showMessage(4);
                return;
            }
            int newHp;
            // HP 40 of 200 with 25 and 10 gives 40 + 50 + 10 = 100; the result is raised to at
            // least 1 and capped at the maximum.
            if ((newHp = charHp + charMaxHp * itemChangePercent / 100 + itemHpRecover) <= 0) {
                newHp = 1;
            }
            if (newHp >= charMaxHp) {
                newHp = charMaxHp;
            }
            GameData.grid[GameData.order[this.cursor]][0] = newHp;
            // The item is taken after the stat is written; a refused use returns before this, so
            // nothing is consumed.
            this.bag.useItem(1);
            if (this.bag.countOf(id) > 0) {
                this.canvas.textBox.reset();
                showMessage(5);
                return;
            }
            resetMenuState();
            showMessage(17);
            return;
        }
        // MP items refuse a member with HP 0 or less and one whose MP is full; the same formula
        // then applies to MP.
        if (id >= 3 && id < 6) {
            if (charHp <= 0) {
                showMessage(3);
                return;
            }
            if (charMp == charMaxMp) {
                showMessage(4);
                return;
            }
            int newMp;
            if ((newMp = charMp + charMaxMp * itemChangePercent / 100 + itemHpRecover) <= 0) {
                newMp = 1;
            }
            if (newMp >= charMaxMp) {
                newMp = charMaxMp;
            }
            GameData.grid[GameData.order[this.cursor]][2] = newMp;
            this.bag.useItem(1);
            if (this.bag.countOf(id) > 0) {
                this.canvas.textBox.reset();
                showMessage(5);
                return;
            }
            resetMenuState();
            showMessage(17);
            return;
        }
        // Ids 6 and 92 skip to the HP-only revive at the end, 7 and 93 to the HP-and-MP revive
        // below; all others reach the stat-item test.
        if (id != 6 && id != 92) {
            if (id != 7 && id != 93) {
                if (id >= 40 && id <= 79) {
                    int itemIntelligence = GoodsTables.getValue(id, 9);
                    int itemCharm = GoodsTables.getValue(id, 10);
                    int itemWisdom = GoodsTables.getValue(id, 11);
                    int itemSkillPoint = GoodsTables.getValue(id, 12);
                    int itemLuck = GoodsTables.getValue(id, 13);
                    if (GameData.order[this.cursor] < 2) {
                        showMessage(3);
                        return;
                    }
                    // Each stat column gains one item column: 20 += 7, 21 += 8, 22 += 9, 23 += 10,
                    // 24 += 11, 26 += 12, 27 += 13. None of these columns is a base column that
                    // recalcStats reads.
                    int newStat20 = charIntelligence + itemChangePercent;
                    int newStat21 = charOriginIntelligence + itemHpRecover;
                    int newStat22 = charCharm + itemIntelligence;
                    int newStat23 = charOriginCharm + itemCharm;
                    int newStat24 = charWisdom + itemWisdom;
                    int newStat26 = charSkillPoint + itemSkillPoint;
                    int newStat27 = charLuck + itemLuck;
                    GameData.grid[GameData.order[this.cursor]][20] = newStat20;
                    GameData.grid[GameData.order[this.cursor]][21] = newStat21;
                    GameData.grid[GameData.order[this.cursor]][22] = newStat22;
                    GameData.grid[GameData.order[this.cursor]][23] = newStat23;
                    GameData.grid[GameData.order[this.cursor]][24] = newStat24;
                    GameData.grid[GameData.order[this.cursor]][26] = newStat26;
                    GameData.grid[GameData.order[this.cursor]][27] = newStat27;
                    this.bag.useItem(1);
                    if (this.bag.countOf(id) > 0) {
                        this.canvas.textBox.reset();
                        showMessage(5);
                    } else {
                        resetMenuState();
                        showMessage(17);
                    }
                    if (isSaveAllowed()) {
                        showMessage(6);
                        return;
                    }
                    showMessage(5);
                }
                return;
            }
            // revive with both HP and MP
            if (charHp > 0) {
                // A living member is refused with popup 4. In this revive neither value is raised
                // to 1.
                showMessage(4);
                return;
            }
            int newHp = charHp + charMaxHp * itemChangePercent / 100 + itemHpRecover;
            int newMp = charMp + charMaxMp * itemChangePercent / 100 + itemHpRecover;
            if (newHp >= charMaxHp) {
                newHp = charMaxHp;
            }
            if (newMp >= charMaxMp) {
                newMp = charMaxMp;
            }
            GameData.grid[GameData.order[this.cursor]][0] = newHp;
            GameData.grid[GameData.order[this.cursor]][2] = newMp;
            this.bag.useItem(1);
            if (this.bag.countOf(id) > 0) {
                this.canvas.textBox.reset();
                showMessage(5);
                return;
            }
            resetMenuState();
            showMessage(17);
            return;
        }
        // revive with HP only
        if (charHp > 0) {
            // HP-only revive for ids 6 and 92, refused for a living member.
            showMessage(4);
            return;
        }
        int newHp;
        if ((newHp = charHp + charMaxHp * itemChangePercent / 100 + itemHpRecover) <= 0) {
            newHp = 1;
        }
        if (newHp >= charMaxHp) {
            newHp = charMaxHp;
        }
        GameData.grid[GameData.order[this.cursor]][0] = newHp;
        this.bag.useItem(1);
        if (this.bag.countOf(id) > 0) {
            this.canvas.textBox.reset();
            showMessage(5);
            return;
        }
        resetMenuState();
        showMessage(17);
    }

    // moves the cursor off a slot with no party member
    public final void clampCursor() {
        // Steps from an empty slot to the nearest set flag in the scrollForward direction, up to 6
        // slots away, without wrapping; cursor plus or minus the step must stay inside
        // GameData.flags. Cursor 2 with flags[3] 0 and flags[4] set moves forward to 4. If none is
        // found, the cursor stays.
        if (GameData.flags[this.cursor] == 0) {
            if (this.scrollForward) {
                for (int step = 1; step < 7; step++) {
                    if (GameData.flags[this.cursor + step] != 0) {
                        this.cursor = (byte) (step + this.cursor);
                        return;
                    }
                }
            } else {
                for (int step = 1; step < 7; step++) {
                    if (GameData.flags[this.cursor - step] != 0) {
                        this.cursor -= step;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Equips the selected bag item into slot subCursor (grid columns 33 to 38) of the character
     * with order 0 or 1. An item outside the slot's id range gets popup 12 and a few ids inside it
     * get popup 11; otherwise the item already in the slot goes back to the bag, the new one is
     * stored and taken from the bag, selection closes and stats are rebuilt. Other characters get
     * no reaction.
     */
    public final void equipItem() {
        if (this.bag.getCapacity() <= 0) {
            return;
        }

        int id = this.bag.getSelectedId();
        // Order 0 ranges: slot 0 109 to 118, slot 1 124 to 133, slot 2 134 to 144, slot 3 145 to
        // 155, slots 4 and 5 166 to 184 with 171 refused by popup 11.
        if (GameData.order[this.cursor] == 0) {
            if (this.subCursor == 0) {
                if (id >= 109 && id <= 118) {
                    if (id > 118) {
                        showMessage(11);
                        return;
                    }
                    // -1 marks an empty slot; any other id is returned to the bag before the new
                    // id overwrites it.
                    if (GameData.grid[GameData.order[this.cursor]][33] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][33], 1);
                    GameData.grid[GameData.order[this.cursor]][33] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 1) {
                if (id >= 124 && id <= 133) {
                    if (GameData.grid[GameData.order[this.cursor]][34] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][34], 1);
                    GameData.grid[GameData.order[this.cursor]][34] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 2) {
                if (id >= 134 && id <= 144) {
                    if (GameData.grid[GameData.order[this.cursor]][35] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][35], 1);
                    GameData.grid[GameData.order[this.cursor]][35] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 3) {
                if (id >= 145 && id <= 155) {
                    if (GameData.grid[GameData.order[this.cursor]][36] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][36], 1);
                    GameData.grid[GameData.order[this.cursor]][36] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 4) {
                if (id >= 166 && id <= 184) {
                    if ((id >= 156 && id <= 165) || id == 171) {
                        showMessage(11);
                        return;
                    }
                    if (GameData.grid[GameData.order[this.cursor]][37] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][37], 1);
                    GameData.grid[GameData.order[this.cursor]][37] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 5) {
                if (id >= 166 && id <= 184) {
                    if ((id >= 156 && id <= 165) || id == 171) {
                        showMessage(11);
                        return;
                    }
                    if (GameData.grid[GameData.order[this.cursor]][38] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][38], 1);
                    GameData.grid[GameData.order[this.cursor]][38] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            }
        } else if (GameData.order[this.cursor] == 1) {
            // Order 1 ranges: slot 0 119 to 123, with 109 to 118 refused by popup 11; slot 1 156
            // to 160, slot 2 161 to 165, slot 3 145 to 155, slots 4 and 5 166 to 184 with 168
            // refused by popup 11.
            if (this.subCursor == 0) {
                if (id >= 109 && id <= 123) {
                    if (id <= 118) {
                        showMessage(11);
                        return;
                    }
                    if (GameData.grid[GameData.order[this.cursor]][33] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][33], 1);
                    GameData.grid[GameData.order[this.cursor]][33] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 1) {
                if (id >= 156 && id <= 160) {
                    if (GameData.grid[GameData.order[this.cursor]][34] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][34], 1);
                    GameData.grid[GameData.order[this.cursor]][34] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 2) {
                if (id >= 161 && id <= 165) {
                    if (GameData.grid[GameData.order[this.cursor]][35] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][35], 1);
                    GameData.grid[GameData.order[this.cursor]][35] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 3) {
                if (id >= 145 && id <= 155) {
                    if (GameData.grid[GameData.order[this.cursor]][36] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][36], 1);
                    GameData.grid[GameData.order[this.cursor]][36] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 4) {
                if (id >= 166 && id <= 184) {
                    if (id == 168) {
                        showMessage(11);
                        return;
                    }
                    if (GameData.grid[GameData.order[this.cursor]][37] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][37], 1);
                    GameData.grid[GameData.order[this.cursor]][37] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            } else if (this.subCursor == 5) {
                if (id >= 166 && id <= 184) {
                    if (id == 168) {
                        showMessage(11);
                        return;
                    }
                    if (GameData.grid[GameData.order[this.cursor]][38] != -1)
                        this.bag.addItems(GameData.grid[GameData.order[this.cursor]][38], 1);
                    GameData.grid[GameData.order[this.cursor]][38] = id;
                    this.bag.removeItems(id, 1);
                    this.equipSelecting = false;
                    showMessage(10);
                    recalcStats(GameData.order[this.cursor]);
                } else {
                    showMessage(12);
                }
            }
        }
    }

    // sums the bonuses of the six equipment slots into the derived stats
    public final void recalcStats(int charIndex) {
        // Totals for item columns 7 to 18 over the six slots; a slot holding -1 is skipped.
        int total0 = 0;
        int total1 = 0;
        int total2 = 0;
        int total3 = 0;
        int total4 = 0;
        int total5 = 0;
        int total6 = 0;
        int total7 = 0;
        int total10 = 0;
        int total8 = 0;
        int total9 = 0;
        int total11 = 0;

        for (int i = 0; i < 6; i++) {
            int itemId;
            if ((itemId = GameData.grid[charIndex][33 + i]) != -1) {
                total0 += GoodsTables.getValue(itemId, 7);
                total1 += GoodsTables.getValue(itemId, 8);
                total2 += GoodsTables.getValue(itemId, 9);
                total3 += GoodsTables.getValue(itemId, 10);
                total4 += GoodsTables.getValue(itemId, 11);
                total5 += GoodsTables.getValue(itemId, 12);
                total6 += GoodsTables.getValue(itemId, 13);
                total7 += GoodsTables.getValue(itemId, 14);
                total8 += GoodsTables.getValue(itemId, 15);
                // Column 45 gets every slot's columns 16 and 17.
                total9 += GoodsTables.getValue(itemId, 16);
                total10 += GoodsTables.getValue(itemId, 17);
                total11 += GoodsTables.getValue(itemId, 18);
            }
        }

        // Derived column = base column + equipment total: 49 = 1 + c7, 50 = 3 + c8, 39 = 4 + c9,
        // 40 = 5 + c10, 41 = 6 + c11, 42 = 25 + c12, 43 = 9 + c13, 44 = 13 + c14, 46 = 15 + c15,
        // 48 = 17 + c18. Base 100 in column 1 with a weapon giving 20 and a ring giving 5 in
        // column 7 yields 125 in column 49. Columns 0 and 2 are not touched.
        GameData.grid[charIndex][49] = GameData.grid[charIndex][1] + total0;
        GameData.grid[charIndex][50] = GameData.grid[charIndex][3] + total1;
        GameData.grid[charIndex][39] = GameData.grid[charIndex][4] + total2;
        GameData.grid[charIndex][40] = GameData.grid[charIndex][5] + total3;
        GameData.grid[charIndex][41] = GameData.grid[charIndex][6] + total4;
        GameData.grid[charIndex][42] = GameData.grid[charIndex][25] + total5;
        GameData.grid[charIndex][43] = GameData.grid[charIndex][9] + total6;
        GameData.grid[charIndex][44] = GameData.grid[charIndex][13] + total7;
        GameData.grid[charIndex][45] = GameData.grid[charIndex][14] + total9 + total10;
        GameData.grid[charIndex][46] = GameData.grid[charIndex][15] + total8;
        GameData.grid[charIndex][48] = GameData.grid[charIndex][17] + total11;
    }

    /**
     * Returns true without checking anything; useItem calls it after a stat item to pick popup 6.
     */
    public final boolean isSaveAllowed() {
        return true;
    }

    /**
     * Loads panel, small, arrow and battle images in that order. One try block covers them all, so
     * the first failure also leaves every image after it in that order null, while the arrays stay
     * allocated.
     */
    public final void loadImages() {
        this.frameImages = new Image[this.frameImageNames.length];
        this.smallImages = new Image[this.smallImageNames.length];
        this.taskArrowImages = new Image[3];
        int i = 0;
        try {
            for (; i < this.frameImageNames.length; i++)
                this.frameImages[i] = SpriteLoader.loadImage("/img/" + this.frameImageNames[i] + ".dat");

            for (int j = 0; j < this.smallImageNames.length; j++)
                this.smallImages[j] = SpriteLoader.loadImage("/img/samll_" + this.smallImageNames[j] + ".dat");

            this.taskArrowImages[0] = SpriteLoader.loadImage("/img/TaskWay_0.dat");
            this.taskArrowImages[1] = SpriteLoader.loadImage("/img/TaskWay_1.dat");
            this.taskArrowImages[2] = SpriteLoader.loadImage("/img/TaskWay_2.dat");
            this.battleImages = new Image[this.battleImageNames.length];
            for (int j = 0; j < this.battleImageNames.length; j++)
                this.battleImages[j] = SpriteLoader.loadImage("/img/" + this.battleImageNames[j] + ".dat");
        } catch (Exception e) {
            // images that fail to load stay null
        }
    }

    /**
     * Opens the monster, sprite and attribute readers, loads the item tables, builds bag and
     * recipes, then adds one of each of the GameData.counters[0] ids in GameData.slots[0] to the
     * bag and sets gold to 200. GameData.init must have run first. A read failure skips every
     * later step, so bag or recipes can be left null.
     */
    public final void loadGameData() {
        try {
            ResourceReader monsterData = new ResourceReader("/goods/guai.bin");
            ResourceReader spriteData = new ResourceReader("/goods/sprite.bin");
            ResourceReader attributeData = new ResourceReader("/goods/shuxing");
            GoodsTables.load("/goods/daoju.bin");
            this.attrData = new GoodsTable();
            this.attrData.load(attributeData);
            this.monsterData = new GoodsTable();
            this.monsterData.load(monsterData);
            this.spriteData = new GoodsTable();
            this.spriteData.load(spriteData);
            this.bag = new GoodsBag(100, 6);
            this.bag.init(1, 6, false);
            this.recipes = new GoodsRecipe("/goods/hecheng.dat");
            this.recipes.init(1, 6, false);
            for (int i = 0; i < GameData.counters[0]; i++)
                this.bag.addItems(GameData.slots[0][i], 1);
            this.canvas.scene.bag.setGold(200);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /**
     * Loads the world-map images when the world map is open, or initialises the battle when in
     * battle; any exception is swallowed, which can leave the image array partly null.
     */
    public final void loadMapImages() {
        try {
            if (this.worldMapOpen) {
                this.worldMapImages = new Image[this.worldMapImageNames.length];
                for (int i = 0; i < this.worldMapImageNames.length; i++) {
                    this.worldMapImages[i] = SpriteLoader.loadImage("/img/" + this.worldMapImageNames[i] + ".dat");
                }
            } else if (this.inBattle) {
                this.canvas.battleMenu.initBattle();
            }
        } catch (Exception e) {
            // images that fail to load stay null
        }
    }

    /**
     * Opens the pause menu from the field: back opens page 0 on tab 0, confirm opens the main
     * menu, page 7, on tab 7, both with the tab bar focused and the amount reset to 001. Returns
     * true when the key was used, so the hero never sees it. The next tab-bar key sets menuPage to
     * GameUtil.order[7].
     */
    public final boolean tryOpenMenu(int keyValue) {
        if (keyValue == this.backKey) {
            this.bag.setFilter(0);
            state = 1;
            this.menuPage = 0;
            this.menuTab = 0;
            this.menuActive = false;
            this.digitTens = 0;
            this.digitHundreds = 0;
            this.digitOnes = 1;
            this.digitIndex = 2;
            return true;
        }
        if (keyValue == this.confirmKey) {
            this.bag.setFilter(0);
            state = 1;
            this.menuPage = 7;
            this.menuTab = 7;
            this.menuActive = false;
            this.digitTens = 0;
            this.digitHundreds = 0;
            this.digitOnes = 1;
            this.digitIndex = 2;
            return true;
        }
        return false;
    }

    /**
     * Back to the field with the tab reset; menuPage is left as it was.
     */
    public final void returnToMap() {
        state = 0;
        this.menuTab = 0;
        this.menuActive = false;
    }

    /**
     * Boxes overlap when their centres are closer than half the summed sizes on both axes. (0, 0,
     * 10, 10) and (8, 0, 10, 10) have centres 5 and 13, 8 apart, below 10, so they overlap; at x =
     * 10 they are 10 apart and only touch, giving false. Halves use integer division, so odd sizes
     * round down.
     */
    public final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        boolean result = false;

        if (Math.abs((x1 + w1 / 2) - (x2 + w2 / 2)) < Math.abs((w1 + w2) / 2) && Math.abs((y1 + h1 / 2) - (y2 + h2 / 2)) < Math.abs((h1 + h2) / 2)) {
            result = true;
        }

        return result;
    }

    // The names other classes use for these methods.
    public final boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return overlaps(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    /**
     * Picks the world-map location for a map; see selectLocationByKey.
     */
    public final void changeScene(int type, int map) {
        selectLocationByKey(type, map);
    }

    /**
     * Starts the closing transition that ends in canvas transition 3.
     */
    public final void reloadScene() {
        beginTransitionOut();
    }

    /**
     * Passes straight to resetScroll.
     */
    public final void locateTarget(byte type, int value) {
        resetScroll(type, value);
    }

    /**
     * Passes straight to resetWorldMap.
     */
    public final void clearMapImages() {
        resetWorldMap();
    }

    // A battle loads over the field (initBattle) and fades in; the field layers stay loaded, since
    // exitBattle only fades back without reloading the map.
    public final void prepareBattle() {
        loadMapImages();
    }

    /**
     * Begins the state-4 fade; with inBattle set, the state-0 paint that follows shows the battle.
     */
    public final void enterBattle() {
        startFade();
    }

    /**
     * Runs exitBattle.
     */
    public final void leaveBattle() {
        exitBattle();
    }
}
