/*
 * Plays stage 1 from the skill shop and watches the score and the ninja's position. It then holds
 * 6 until the run-over state 38. Finally it builds a scripted sequence by hand in GameCanvas2's
 * static tables and ticks it on a side thread, so a tick that hangs fails the join instead of
 * blocking the test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Stage 1 as a player plays it: the ninja climbs by himself, moves with 4 and 6 and cuts fruit,
 * and falling off ends the run on the run-over screen. A scene's scripted sequence lets an actor
 * wait for its first keyframe.
 */
public class LevelTest {
    @Test
    public void stageOneCutsFruitThenFallEndsTheRunAndSequencesWaitForKeyframes() throws Exception {
        Emulator.start();
        Emulator.newGameToSkillShop();
        Emulator.press(-6);
        assertTrue("stage 1", Emulator.waitState(10, 10000));
        assertEquals(1, GameCanvas2.stage);
        assertEquals(0, GameCanvas2.levelMode);

        // bossSprite is the player's ninja here; a smaller originY means higher on screen.
        Fighter ninja = GameCanvas2.bossSprite;
        int startY = ninja.originY;
        long end = System.currentTimeMillis() + 20000;
        // baseScore rises above 0 once fruit is cut; the wait gives up after 20 s.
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

        // With the stage's objects loaded, a kind 0 object plays a two-frame sequence whose only
        // actor has keyframes at frames 2 and 4: the actor waits, and each tick returns.
        final Fighter sequence = new Fighter();
        // With flag 128 set, the test expects tick to run the sequence and raise layerCount once
        // per call.
        sequence.setFlag(128, true);
        Fighter actor = new Fighter();
        actor.kind = 2;
        actor.spawnId = 32000;
        actor.originX = 5;
        // The actor goes into the slot at objectCount and is found through spawnId 32000, the
        // value that actionParts lists.
        GameCanvas2.objects[GameCanvas2.objectCount] = actor;
        GameCanvas2.actionIds = new short[]{2};
        GameCanvas2.actionFlags = new short[]{1};
        GameCanvas2.actionParts = new short[][]{{32000}};
        GameCanvas2.actionData = new byte[][][]{{{0, 2, 0, 0, 0, 0, 40, 0, 0, 0, 0, 4, 0, 0, 0, 0, 80, 0, 0, 0}}};
        GameCanvas2.layerIndex = 0;
        GameCanvas2.layerCount = 0;
        GameCanvas2.layerDone = false;
        GameCanvas2.layerVisible = false;
        // If tick waited forever for the keyframe, join would time out and the isAlive check would
        // fail.
        Thread frames = new Thread(() -> {
            sequence.tick();
            sequence.tick();
        });
        frames.setDaemon(true);
        frames.start();
        frames.join(5000);
        assertFalse("the sequence frames return", frames.isAlive());
        // Two ticks give two layers. The actor's frame and x stay at 0 and 5 because its first
        // keyframe, at frame 2, is not reached.
        assertEquals(2, GameCanvas2.layerCount);
        assertEquals(0, actor.frameIndex);
        assertEquals(5, actor.originX);
    }
}
