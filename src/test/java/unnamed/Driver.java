package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: a fresh CMidlet whose canvas is driven one frame at a time (the loop's transition
 * step, then paint), with key presses sent to the canvas as the device sends them.
 */
public class Driver {

    public final CMidlet midlet = fresh();
    public final GameCanvas game = midlet.game;
    public final Image screen = Image.createImage(240, 320);
    public final Graphics g = screen.getGraphics();

    private static Method runTransition;

    /** A new MIDlet, with the statics an earlier game left set back as a fresh VM has them. */
    private static CMidlet fresh() {
        GameCanvas.firstRun = true;
        GameCanvas.state = 0;
        com.game.task.TaskManager.release();
        return new CMidlet();
    }

    /** Runs n frames of the game loop. */
    public void frames(int n) throws Exception {
        if (runTransition == null) {
            runTransition = GameCanvas.class.getDeclaredMethod("runTransition");
            runTransition.setAccessible(true);
        }
        for (int i = 0; i < n; i++) {
            if (GameCanvas.state == 1) {
                runTransition.invoke(game);
            }
            game.paint(g);
        }
    }

    /** Presses and releases a key, then runs the frames that follow. */
    public void key(int keyCode, int framesAfter) throws Exception {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        frames(framesAfter);
    }

    /** Holds a key down for n frames, then releases it. */
    public void hold(int keyCode, int n) throws Exception {
        game.keyPressed(keyCode);
        frames(n);
        game.keyReleased(keyCode);
        frames(1);
    }

    /**
     * A new game from the title menu (sound off, new game, overwrite confirmed if a save exists),
     * run until the field of map 8 shows.
     */
    public static Driver newGame() throws Exception {
        Driver d = new Driver();
        Field title = TitleScreen.class.getDeclaredField("state");
        title.setAccessible(true);
        for (int i = 0; i < 500 && (GameCanvas.state != 3 || GameScene.state != 0); i++) {
            d.frames(1);
            if (GameCanvas.state == 2) {
                byte s = title.getByte(d.game.menuScreen);
                if (s == 1) {
                    d.key(-7, 0);
                } else if (s == 2 || s == 3 || s == 10) {
                    d.key(53, 0);
                }
            }
        }
        d.frames(2);
        return d;
    }

    /** Presses 5 until the playing scene ends. */
    public void endScene() throws Exception {
        for (int i = 0; i < 40 && game.script.running; i++) {
            key(53, 3);
        }
    }
}
