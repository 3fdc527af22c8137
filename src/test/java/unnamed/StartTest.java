/*
 * Both tests drive the one shared emulator. The first therefore needs to run before any other test
 * moves the game past the sound question. The second calls the MIDlet's pause and start directly.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The start as a player sees it: the logo, the sound question, the main menu, and pausing and
 * resuming the MIDlet.
 */
public class StartTest {
    @Test
    public void opensOnLogoThenSoundQuestionThenMenu() throws Exception {
        GameCanvas2 canvas = Emulator.start();
        assertNotNull("Main hands its canvas on", canvas);
        assertSame(canvas, GameCanvas2.getGame());
        // The logo counts its 60 frames in paint, so reaching the sound question shows painting.
        assertTrue(GameCanvas2.currentState == 1 || GameCanvas2.currentState == 2);
        assertTrue("sound question", Emulator.waitState(2, 30000));

        // -6, the left soft key, answers the sound question with sound on.
        Emulator.press(-6);
        assertTrue("main menu", Emulator.waitState(4, 5000));
        assertTrue("left soft key turns sound on", GameCanvas2.midiReady);

        assertEquals(0, canvas.mode);
        // From item 0, 6 moves to item 1; the sleeps let the game loop read the key.
        Emulator.press('6');
        Thread.sleep(500);
        assertEquals(1, canvas.mode);
        // From item 1, two presses of 4 pass item 0 and wrap to the last item.
        Emulator.press('4');
        Emulator.press('4');
        Thread.sleep(500);
        assertEquals("4 wraps back to the last of the eight items", TextResources.menuItems.length - 1, canvas.mode);
    }

    @Test
    public void pauseShowsPauseScreenAndRightSoftKeyResumes() throws Exception {
        GameCanvas2 canvas = Emulator.start();
        // pauseApp and startApp run on the test thread; the pause screen stays until -7 is
        // pressed.
        GameCanvas2.midlet.pauseApp();
        assertTrue(canvas.pauseScreenShown);
        GameCanvas2.midlet.startApp();
        assertTrue("still paused until the key", canvas.pauseScreenShown);
        Emulator.press(-7);
        assertFalse(canvas.pauseScreenShown);
    }
}
