package unnamed;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: a fresh CMidlet whose canvas is driven one frame at a time (the loop's transition
 * step, then paint), with key presses sent to the canvas as the device sends them.
 */
public class Driver {

    public final CMidlet midlet;
    public final GameCanvas game;
    public final Image screen = Image.createImage(240, 320);
    public final Graphics g = screen.getGraphics();

    // A method handle, since a reflective call, once inflated, defines a class the host's loader cannot link.
    private static MethodHandle runTransition;

    /** A new run: the statics start as a fresh program's do, then the MIDlet is built. */
    public Driver() {
        // These statics outlive a MIDlet, so each Driver resets them before building its own.
        GameCanvas.state = 0;
        GameCanvas.firstRun = true;
        GameScene.state = 0;
        TitleScreen.launchCount = 0;
        com.game.task.TaskManager.clearAll();
        midlet = new CMidlet();
        game = midlet.game;
    }

    /** Runs n frames of the game loop. */
    public void frames(int n) throws Throwable {
        // The handle is looked up once and cached.
        if (runTransition == null) {
            Method m = GameCanvas.class.getDeclaredMethod("runTransition");
            m.setAccessible(true);
            runTransition = MethodHandles.lookup().unreflect(m);
        }
        for (int i = 0; i < n; i++) {
            // As in the game loop, the transition step runs only in state 1 and comes before
            // paint.
            if (GameCanvas.state == 1) {
                runTransition.invoke(game);
            }
            game.paint(g);
        }
    }

    /** Presses and releases a key, then runs the frames that follow. */
    public void key(int keyCode, int framesAfter) throws Throwable {
        // Press and release arrive back to back, before any frame runs.
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        frames(framesAfter);
    }

    /** Intro, sound prompt (no), title: runs to the main menu. */
    public void toMenu() throws Throwable {
        frames(70);
        // Right soft key answers the sound prompt with no, and 53 is the number key 5.
        key(-7, 1);
        key(53, 1);
    }

    /** From the main menu: steps right to an entry and picks it. */
    public void pick(int entry) throws Throwable {
        for (int i = 0; i < entry; i++) {
            key(-4, 1);
        }
        key(53, 1);
    }

    /** A new game from the main menu (past the overwrite warning), to the field with the opening lines read. */
    public void newGame() throws Throwable {
        start();
        read();
    }

    /** A new game whose tutorial is over: the party a new game sets up (as End restores it), an empty bag, plot 7. */
    public void pastTutorial() throws Throwable {
        newGame();
        // Restores the party a new game sets up and empties the bag, replacing what the tutorial
        // left.
        game.scene.initializer.initAll();
        game.scene.bag.reset();
        game.scene.plotStage = 7;
        game.scene.bossBattle = false;
    }

    /** A new game from the main menu (past the overwrite warning), to the field with the opening scene playing. */
    public void start() throws Throwable {
        toMenu();
        pick(0);
        // The extra 5 is pressed only when the pick leaves the canvas in state 2.
        if (GameCanvas.state == 2) {
            key(53, 1);
        }
        frames(20);
    }

    /** Presses 5 until the playing scene's lines are read. */
    public void read() throws Throwable {
        // Capped at 40 presses so a script that never ends cannot hang the test.
        for (int i = 0; i < 40 && game.script.running; i++) {
            key(53, 3);
        }
    }

    /** Holds a key down for n frames, then releases it. */
    public void hold(int keyCode, int n) throws Throwable {
        game.keyPressed(keyCode);
        frames(n);
        game.keyReleased(keyCode);
        // The frame after release lets the game see the key go up.
        frames(1);
    }

    /** From the field: the status menu (right soft key), right to a tab, and into its page. */
    public void menu(int tab) throws Throwable {
        key(-7, 1);
        for (int i = 0; i < tab; i++) {
            key(-4, 1);
        }
        key(53, 1);
    }

    /** From the field: the system menu (left soft key), down to an entry, and picks it. */
    public void system(int entry) throws Throwable {
        key(-6, 1);
        key(53, 1);
        for (int i = 0; i < entry; i++) {
            key(-2, 1);
        }
        key(53, 1);
    }
}
