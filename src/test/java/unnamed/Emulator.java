/*
 * Shared by every test class. start launches MicroEmulator's headless runner once and waits until
 * the game's canvas is current. The other helpers send keys and poll GameCanvas2's static
 * currentState. Because the canvas is cached in a static field, all tests in one JVM drive the
 * same running game, and each test starts from whatever state the previous one left.
 */
package unnamed;

import game.Main;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's headless device, as a player's phone would
 * start it, and drives its keys.
 */
final class Emulator {
    /**
     * Set by start. press uses it, so start must run before any other helper.
     */
    private static GameCanvas2 canvas;

    private Emulator() {
    }

    static synchronized GameCanvas2 start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            // The runner gets its own daemon thread, so start can keep polling and the runner does
            // not keep the JVM alive.
            Thread host = new Thread(() -> Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "game.Main"}));
            host.setDaemon(true);
            host.start();
            long end = System.currentTimeMillis() + 60000;
            // Waits up to 60 s for Main to publish its canvas and make it current. On timeout,
            // start returns whatever Main.gameScreen holds, which may be null.
            while ((Main.gameScreen == null || Display.getDisplay(GameCanvas2.midlet).getCurrent() != Main.gameScreen)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            canvas = Main.gameScreen;
        }
        return canvas;
    }

    // Holds a key for a few frames, then lets it go, so the game loop sees it pressed.
    static void press(int key) throws InterruptedException {
        // Both key calls come from the test thread. The sleeps give the game loop time to see the
        // press and then the release.
        canvas.keyPressed(key);
        Thread.sleep(250);
        canvas.keyReleased(key);
        Thread.sleep(200);
    }

    // From the logo to the main menu, with sound off.
    static void toMenu() throws InterruptedException {
        if (!waitState(2, 30000)) {
            throw new AssertionError("no sound question: state " + GameCanvas2.currentState);
        }
        // -7 answers the sound question; StartTest shows that -6 answers it with sound on.
        press(-7);
        if (!waitState(4, 5000)) {
            throw new AssertionError("no menu");
        }
    }

    // Walks a player's path from the logo: new game, level select, the story, the skill shop.
    static void newGameToSkillShop() throws InterruptedException {
        toMenu();
        // Checks the state before each press, so it stops pressing 5 as soon as state 43 opens, or
        // after 40 presses.
        for (int i = 0; i < 40 && GameCanvas2.currentState != 43; i++) {
            press('5');
        }
        if (!waitState(43, 5000)) {
            throw new AssertionError("no skill shop");
        }
    }

    // Waits until the canvas is in the given state, or gives up after the timeout.
    static boolean waitState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameCanvas2.currentState != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return GameCanvas2.currentState == state;
    }
}
