package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Stage 1 as a player plays it: the ninja climbs by himself, moves with 4 and 6 and cuts fruit,
 * and falling off ends the run on the run-over screen.
 */
public class LevelTest {
    @Test
    public void stageOneCutsFruitThenFallEndsTheRun() throws Exception {
        Emulator.start();
        Emulator.newGameToSkillShop();
        Emulator.press(-6);
        assertTrue("stage 1", Emulator.waitState(10, 10000));
        assertEquals(1, GameCanvas2.stage);
        assertEquals(0, GameCanvas2.levelMode);

        Fighter ninja = GameCanvas2.bossSprite;
        int startY = ninja.originY;
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas2.baseScore == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("a fruit is cut", GameCanvas2.baseScore > 0);
        assertTrue("he climbs by himself", ninja.originY < startY);

        int x = ninja.originX;
        Emulator.press('4');
        assertTrue("4 moves left", ninja.originX < x);

        // Holding 6 takes him off the fruit column, and he falls.
        GameCanvas2.getGame().keyPressed('6');
        assertTrue("run over", Emulator.waitState(38, 30000));
        GameCanvas2.getGame().keyReleased('6');
    }
}
