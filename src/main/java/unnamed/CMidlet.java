/*
 * MIDlet entry point owning one GameCanvas: startApp makes it the current display, starts its
 * thread and calls showNotify, pauseApp forwards hideNotify, and destroyApp stops the thread
 * before reporting destruction.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet {

    public GameCanvas game;

    public CMidlet() {
        game = new GameCanvas(this);
    }

    protected final void destroyApp(boolean unconditional) {
        game.stopThread();
        notifyDestroyed();
    }

    protected final void pauseApp() {
        game.hideNotify();
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(game);
        game.startThread();
        game.showNotify();
    }

    /**
     * exit goes through destroyApp(true), so the game thread is stopped before notifyDestroyed.
     */
    public final void exit() {
        destroyApp(true);
    }

    public final void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException ex) {
            // A failed platformRequest is only printed, and callers get no signal.
            ex.printStackTrace();
        }
    }
}
