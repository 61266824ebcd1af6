package unnamed;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: a fresh CMidlet whose canvas is driven one frame at a time (the loop's transition
 * step, then paint), with key presses sent to the canvas as the device sends them.
 */
public class Driver {

    public final CMidlet midlet = new CMidlet();
    public final GameCanvas game = midlet.game;
    public final Image screen = Image.createImage(240, 320);
    public final Graphics g = screen.getGraphics();

    private static Method runTransition;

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
}
