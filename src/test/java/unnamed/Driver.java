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

    public final CMidlet midlet = boot();
    public final GameCanvas game = midlet.game;
    public final Image screen = Image.createImage(240, 320);
    public final Graphics g = screen.getGraphics();

    /** A method handle, not Method.invoke: after 15 calls reflection spins an accessor class the host's loader cannot link. */
    private static MethodHandle runTransition;

    /** A new CMidlet on the statics of a fresh start (canvas state 0, no session, no tasks). */
    private static CMidlet boot() {
        com.game.task.TaskManager.release();
        GameCanvas.state = 0;
        GameCanvas.firstRun = true;
        return new CMidlet();
    }

    /** Runs n frames of the game loop. */
    public void frames(int n) throws Throwable {
        if (runTransition == null) {
            Method m = GameCanvas.class.getDeclaredMethod("runTransition");
            m.setAccessible(true);
            runTransition = MethodHandles.lookup().unreflect(m);
        }
        for (int i = 0; i < n; i++) {
            if (GameCanvas.state == 1) {
                runTransition.invoke(game);
            }
            game.paint(g);
        }
    }

    /** Presses and releases a key, then runs the frames that follow. */
    public void key(int keyCode, int framesAfter) throws Throwable {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        frames(framesAfter);
    }

    /**
     * Starts a new game from the title with confirm presses (the sound prompt and the overwrite
     * warning, when shown, are accepted) and closes the opening scene's dialogs on map 8.
     */
    public void newGame() throws Throwable {
        for (int i = 0; i < 400 && GameCanvas.state != 3; i++) {
            if (GameCanvas.state == 2) {
                key(53, 3);
            } else {
                frames(1);
            }
        }
        frames(30);
        for (int i = 0; i < 10 && game.script.running; i++) {
            key(53, 3);
        }
    }
}
