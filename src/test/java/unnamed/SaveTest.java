/*
 * Drives the main menu of the shared emulator, checking canvas.mode after each move. It relies on
 * the cursor starting on item 0, so that one press of 6 lands on continue (mode 1).
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Save and continue through the main menu: "continue" with no save only says so; leaving through
 * "exit" saves, and "continue" then brings the saved progress back.
 */
public class SaveTest {
    @Test
    public void exitSavesAndContinueRestores() throws Exception {
        GameCanvas2 canvas = Emulator.start();
        Emulator.toMenu();

        // Continue with no save.
        Emulator.press('6');
        Thread.sleep(300);
        assertEquals(1, canvas.mode);
        Emulator.press('5');
        Thread.sleep(300);
        assertEquals(4, GameCanvas2.currentState);
        // With no save, 5 on continue keeps state 4 and opens a dialog; the next 5 closes it.
        assertTrue("no-save dialog", GameCanvas2.isDialogOpen);
        Emulator.press('5');
        assertFalse(GameCanvas2.isDialogOpen);

        // Exit, the last item, saves before asking; the right soft key goes back to the menu.
        GameCanvas2.money = 1234;
        GameCanvas2.stage = 3;
        GameCanvas2.skillLevels[2] = 2;
        // From continue, two presses of 4 wrap past item 0 to exit, mode 7.
        Emulator.press('4');
        Emulator.press('4');
        Thread.sleep(300);
        assertEquals(7, canvas.mode);
        Emulator.press('5');
        assertTrue(Emulator.waitState(9, 5000));
        // -7 leaves the question of state 9 and returns to the menu in state 4.
        Emulator.press(-7);
        assertTrue(Emulator.waitState(4, 5000));

        GameCanvas2.money = 0;
        GameCanvas2.stage = 1;
        GameCanvas2.skillLevels[2] = 0;
        // Two presses of 6 from exit wrap to continue, mode 1.
        Emulator.press('6');
        Emulator.press('6');
        Thread.sleep(300);
        assertEquals(1, canvas.mode);
        Emulator.press('5');
        assertTrue("level select", Emulator.waitState(34, 5000));
        assertEquals(1234, GameCanvas2.money);
        assertEquals(3, GameCanvas2.stage);
        assertEquals(2, GameCanvas2.skillLevels[2]);
    }
}
