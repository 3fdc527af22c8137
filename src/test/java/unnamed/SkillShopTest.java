/*
 * Enters the skill shop, then presses 5 twice with 100 coins and again with 1000, checking skill
 * 0's level and the coins after each attempt.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new game goes through level select and the stage-1 story into the skill shop, where an
 * upgrade costs LevelData.slotCosts and is refused without the coins.
 */
public class SkillShopTest {
    @Test
    public void upgradeNeedsTheCoins() throws Exception {
        Emulator.start();
        Emulator.newGameToSkillShop();

        GameCanvas2.money = 100;
        // The first 5 marks an upgrade as pending and the second confirms it.
        Emulator.press('5');
        assertTrue(GameCanvas2.skillUpgradePending);
        Emulator.press('5');
        assertEquals("refused", 0, GameCanvas2.skillLevels[0]);
        assertEquals(100, GameCanvas2.money);
        assertTrue("says why", GameCanvas2.isDialogOpen);
        Emulator.press('5');
        assertFalse(GameCanvas2.isDialogOpen);

        GameCanvas2.money = 1000;
        Emulator.press('5');
        Emulator.press('5');
        assertEquals(1, GameCanvas2.skillLevels[0]);
        // A granted upgrade takes the first cost of slot 0.
        assertEquals(1000 - LevelData.slotCosts[0][0], GameCanvas2.money);
    }
}
