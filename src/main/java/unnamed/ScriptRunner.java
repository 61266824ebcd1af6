// Script runner: loads /script/<name>.txt into named scenes and plays them (dialog, plot, task, shop, party ...).
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.action.SpriteBank;
import com.action.TileMap;
import com.game.base.ResourceReader;
import com.game.task.TaskManager;
import com.game.task.TaskStore;
import com.se.game.goods.GoodsPriceList;

public final class ScriptRunner {
    private GameCanvas canvas;
    // scene name -> Vector of command lines, for every script loaded this session
    public Hashtable commands = new Hashtable();
    // true while a scene plays
    public boolean running;
    public boolean eventActive;
    public byte pendingAction;
    private Vector lines;
    private int line;
    private String text;
    /**
     * Counts bank commands run by this runner and picks the next slot.
     */
    private int bankCount;

    public ScriptRunner(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Each "scene <name>" line starts a command list that runs to the next scene line; blank lines
     * and lines starting with ';' are skipped. A missing file adds nothing.
     */
    public final void loadScript(String name) {
        if (name == null)
            return;
        try {
            ResourceReader in = new ResourceReader("/script/" + name + ".txt");
            Vector list = null;
            String s;
            while ((s = in.readLine()) != null) {
                s = s.trim();
                if (s.startsWith("scene ")) {
                    list = new Vector();
                    // Lines before the first scene line are dropped; a repeated scene name, here
                    // or in a later file, replaces the earlier list.
                    this.commands.put(s.substring(6).trim(), list);
                } else if (list != null && s.length() > 0 && s.charAt(0) != ';') {
                    list.addElement(s);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void runScript(String name) {
        loadScript(name);
    }

    /**
     * Starts a loaded scene (an unknown or null name does nothing) and stops the hero. Field keys
     * are locked and the HUD hidden from the scene's first draw until it ends, so a scene started
     * in the menu (a craft task) waits there without locking the menu.
     */
    public final void playScene(String name) {
        // Hashtable.get throws on a null key, hence the check first.
        Vector list = name == null ? null : (Vector) this.commands.get(name);
        if (list == null)
            return;
        // Drops any scene in progress, including a shown dialog.
        reset();
        this.lines = list;
        this.running = true;
        HeroSprite hero = this.canvas.hero;
        hero.offX = 0;
        hero.offY = 0;
        hero.setAction(hero.idx, hero.baseFrame, 0);
    }

    public final void queueScript(String name) {
        playScene(name);
    }

    public final void trigger(String name) {
        playScene(name);
    }

    /**
     * A shown dialog is closed by key 5 (53), fire (8) or confirm once its last page is out. The scene goes on
     * in the next draw, so keys stay locked for the rest of this key press.
     */
    public final void keyPressed(int keyCode) {
        if (this.text != null && (keyCode == 53 || keyCode == 8 || keyCode == this.canvas.scene.confirmKey)
                && this.canvas.textBox.isPageDone()) {
            this.canvas.textBox.reset();
            this.text = null;
        }
    }

    /**
     * Runs commands until a dialog line or the end of the scene, then draws the dialog box.
     */
    public final void draw(Graphics g) {
        if (this.running) {
            this.canvas.scene.keysLocked = true;
            HudState.hidden = true;
        }
        // All commands up to the next say run in one frame, so a scene with no say lines ends in
        // the draw that starts it.
        while (this.running && this.text == null) {
            if (this.line >= this.lines.size()) {
                // Reset comes before followTasks, and no box is drawn.
                reset();
                followTasks();
                return;
            }
            // The line advances before running, and run catches its errors, so a failing command
            // is skipped, not retried.
            run((String) this.lines.elementAt(this.line++));
        }
        if (this.text == null)
            return;
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(12034702);
        // On a 240x320 screen the box fills x 8..231, y 224..311.
        g.fillRect(8, h - 96, w - 16, 88);
        g.setColor(16777215);
        // drawRect covers one extra pixel each way, hence w - 17 and 87 to match the fill.
        g.drawRect(8, h - 96, w - 17, 87);
        // The text sits 8 pixels inside the box.
        this.canvas.textBox.setText(this.text, w - 32, 72, false, 0, 16777215);
        this.canvas.textBox.draw(g, 16, h - 88);
    }

    public final void drawLower(Graphics g) {
    }

    public final void drawUpper(Graphics g) {
    }

    // Ends the scene and unlocks the field.
    public final void reset() {
        if (this.text != null)
            this.canvas.textBox.reset();
        this.text = null;
        this.lines = null;
        this.line = 0;
        this.running = false;
        this.canvas.scene.keysLocked = false;
        HudState.hidden = false;
    }

    /**
     * At a scene's end the quest page, the arrow and the exits follow the tasks that it or the
     * finish before it accepted and ended: with no task left the page is blank and the arrow gone.
     */
    private void followTasks() {
        GameScene scene = this.canvas.scene;
        GameData.slotTexts[0] = TaskStore.getText(0);
        GameData.slotNames[0] = TaskStore.getName(0);
        if (TaskManager.getAcceptedCount() == 0)
            scene.taskTracker.active = false;
        scene.updateExits();
    }

    private void run(String s) {
        // The command is the text before the first space; the rest, trimmed, is the argument.
        int sp = s.indexOf(' ');
        String cmd = sp < 0 ? s : s.substring(0, sp);
        String arg = sp < 0 ? "" : s.substring(sp + 1).trim();
        GameScene scene = this.canvas.scene;
        String[] w = TileMap.words(arg);
        // A missing word or bad number is printed, and only that command is skipped.
        try {
            if (cmd.equals("say")) {
                this.canvas.textBox.reset();
                // Takes the whole argument, spaces included, not just its first word.
                this.text = arg;
            } else if (cmd.equals("plot")) {
                scene.plotStage = (byte) Integer.parseInt(w[0]);
            } else if (cmd.equals("state")) {
                // The first word must be a valid index into visitedMaps.
                scene.visitedMaps[Integer.parseInt(w[0])] = (byte) Integer.parseInt(w[1]);
            } else if (cmd.equals("map")) {
                scene.mapId = (byte) Integer.parseInt(w[0]);
                scene.entrance = (byte) Integer.parseInt(w[1]);
                scene.beginTransitionOut();
            } else if (cmd.equals("task")) {
                int id = Integer.parseInt(w[0]);
                TaskManager.loadTask("/mission.dat", id);
                TaskManager.acceptTask(id);
                scene.taskTracker.load(id, 10);
            } else if (cmd.equals("shop")) {
                scene.shop = new GoodsPriceList(w[1]);
                scene.shop.init(1, 6, false);
                scene.resetMenuState();
                this.canvas.textBox.reset();
                // The state switches last, after the shop and menu are ready.
                GameScene.state = (byte) Integer.parseInt(w[0]);
            } else if (cmd.equals("flag")) {
                String f = w[0];
                boolean on = Integer.parseInt(w[1]) == 1;
                // Unknown flag names are ignored.
                if (f.equals("bossBattle"))
                    scene.bossBattle = on;
                else if (f.equals("showPause"))
                    scene.showPause = on;
                else if (f.equals("frozen"))
                    scene.frozen = on;
                else if (f.equals("fastMode"))
                    scene.fastMode = on;
                else if (f.equals("inStory"))
                    scene.inStory = on;
            } else if (cmd.equals("party")) {
                // "tutorial": the boss battle's party; otherwise again the one a new game sets up
                if (w[0].equals("tutorial"))
                    scene.initializer.loadDefaults();
                else
                    scene.initializer.initAll();
            } else if (cmd.equals("bank")) {
                // Slots cycle through 40..49, so the 11th bank reuses slot 40; a count of 12 gives
                // slot 42.
                SpriteBank.load((short) Integer.parseInt(w[0]), w[1], 40 + this.bankCount++ % 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
