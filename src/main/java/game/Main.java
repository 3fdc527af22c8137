/*
 * Runs the game as a MIDlet that builds one game canvas when constructed and shows it when the
 * application first starts. Pausing and resuming are passed on to the canvas through hideNotify
 * and showNotify. Exiting clears the shared canvas reference before telling the platform the
 * MIDlet is done.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas2;

public class Main extends MIDlet {
    /**
     * Static, so it can be reached without a Main instance; exitGame sets it to null, and startApp
     * and pauseApp then skip their notifications.
     */
    public static GameCanvas2 gameScreen;
    private Displayable currentScreen;
    private boolean paused;

    public Main() {
        paused = false;
        currentScreen = gameScreen = new GameCanvas2(this);
    }

    public final void setScreen(Displayable screen) {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void startApp() throws MIDletStateChangeException {
        // Only a start that does not follow pauseApp puts currentScreen on the display; a resume
        // leaves the display as it was.
        if (!paused)
            restoreScreen();
        paused = false;
        if (gameScreen != null)
            gameScreen.showNotify();
    }

    public final void restoreScreen() {
        setScreen(currentScreen);
    }

    public void pauseApp() {
        paused = true;
        if (gameScreen != null)
            gameScreen.hideNotify();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public final void exitGame() {
        gameScreen = null;
        notifyDestroyed();
    }
}
