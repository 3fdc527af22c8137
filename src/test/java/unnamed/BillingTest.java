/*
 * Goes from the main menu into an endless run, opens the item shop over it and presses the left
 * soft key twice. The purchase must be withheld while CodeVerifier answers unpaid, and granted
 * once the test sets paid.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A purchase in the item shop goes through the SMS billing stand-in, which answers unpaid, so the
 * game takes its own not-bought branch; only the test's own call makes it answer paid.
 */
public class BillingTest {
    @Test
    public void itemShopPurchaseEndsUnboughtUnlessPaid() throws Exception {
        GameCanvas2 canvas = Emulator.start();
        Emulator.toMenu();
        // Endless mode, the third menu item, starts a run straight away.
        Emulator.press('6');
        Emulator.press('6');
        Thread.sleep(300);
        Emulator.press('5');
        assertTrue("endless run", Emulator.waitState(10, 10000));
        assertEquals(1, GameCanvas2.levelMode);

        // The item shop over the running level, entered as handleEvent enters it.
        GameCanvas2.hasPaidVersion = true;
        canvas.changeState((byte) 26, 2, null);
        assertTrue(Emulator.waitState(26, 5000));
        int coins = GameCanvas2.money;
        // A purchase changes bonus2Earned, itemOwned[2] and money, so all three must stay as they
        // were while the answer is unpaid.
        Emulator.press(-6);
        assertFalse("not bought", GameCanvas2.bonus2Earned);
        assertEquals(0, GameCanvas2.itemOwned[2]);
        assertEquals(coins, GameCanvas2.money);

        // paid is never reset in the shown code, so later purchases in the same JVM also count as
        // paid.
        CodeVerifier.paid = true;
        Emulator.press(-6);
        assertTrue("bought", GameCanvas2.bonus2Earned);
        assertEquals(1, GameCanvas2.itemOwned[2]);
        // The bought item adds 500 coins.
        assertEquals(coins + 500, GameCanvas2.money);
    }
}
