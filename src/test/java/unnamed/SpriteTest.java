/*
 * Builds one /a.bin entry body in memory, byte for byte in the layout Sprite.load reads, and loads
 * it into fresh Sprite instances. Four marker bytes written after the body let the first test
 * prove that load stops at the body's end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

/**
 * The /a.bin entry rules that play rests on: load reads exactly its body, advance reports the end
 * of an action for looping and one-shot actions alike, and a flipped hit box is mirrored.
 */
public class SpriteTest {
    // One image, two frames (hit boxes -10..4 and empty), one action of frame 0 for 2 ticks then
    // frame 1 for 1 tick.
    private static byte[] body() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // flags 2, then one image with AnimNames index 7.
        out.writeByte(2);
        out.writeByte(1);
        out.writeShort(7);
        // Two frames, each an image byte 0 followed by 14 shorts.
        out.writeByte(2);
        short[][] frames = {
            {0, 0, 16, 16, -8, -16, -10, -16, 4, 0, 0, 0, 0, 0},
            {0, 0, 16, 16, -8, -16, 0, 0, 0, 0, 0, 0, 0, 0}
        };
        for (short[] frame : frames) {
            out.writeByte(0);
            for (short v : frame) {
                out.writeShort(v);
            }
        }
        // One action of two steps: frame 0 for 2 ticks, then frame 1 for 1 tick.
        out.writeByte(1);
        out.writeByte(2);
        out.write(new byte[]{0, 2, 1, 1});
        // The action's five delta bytes.
        out.write(new byte[]{1, 5, 0, 0, 0});
        // Trailing marker, not part of the body.
        out.writeInt(0x7F7F7F7F);
        return bytes.toByteArray();
    }

    @Test
    public void loadReadsExactlyTheBody() throws Exception {
        byte[] body = body();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        Sprite sprite = new Sprite();
        sprite.load(in);
        assertEquals("only the trailing marker is left", 4, in.available());
        assertEquals(2, sprite.flags);
        assertArrayEquals(new short[]{7}, sprite.imageIds);
        assertArrayEquals(new byte[]{1, 5, 0, 0, 0}, sprite.deltaTable);
    }

    @Test
    public void advanceEndsOnTheLastTickAndLoopsOnlyWhenAsked() throws Exception {
        Sprite sprite = new Sprite();
        sprite.load(new DataInputStream(new ByteArrayInputStream(body())));
        // The state is frame, action, step and tick, starting at action 0, step 0.
        int[] state = {sprite.frameIndex(0, 0), 0, 0, 0};
        assertFalse(sprite.advance(state, true));
        assertFalse(sprite.advance(state, true));
        // The first call counts tick 1 of step 0; the second reaches its count of 2 and moves to
        // step 1, frame 1.
        assertEquals(1, state[0]);
        // The third call uses step 1's single tick. Looping, it reports the end and wraps to frame
        // 0.
        assertTrue("wraps", sprite.advance(state, true));
        assertEquals(0, state[0]);

        state = new int[]{0, 0, 0, 0};
        sprite.advance(state, false);
        sprite.advance(state, false);
        // Without looping, the third call also ends, and the fourth stays on the last step, frame
        // 1.
        assertTrue(sprite.advance(state, false));
        assertTrue("stays finished", sprite.advance(state, false));
        assertEquals(1, state[0]);
    }

    @Test
    public void flippedHitBoxIsMirroredAndEmptyBoxStaysEmpty() throws Exception {
        Sprite sprite = new Sprite();
        sprite.load(new DataInputStream(new ByteArrayInputStream(body())));
        assertEquals(-10, sprite.hitBoxCorner(0, 0, false));
        assertEquals(4, sprite.hitBoxCorner(0, 2, false));
        // Flipped, left is minus right (-4), right is minus left (10) and top stays -16.
        assertEquals(-4, sprite.hitBoxCorner(0, 0, true));
        assertEquals(10, sprite.hitBoxCorner(0, 2, true));
        assertEquals(-16, sprite.hitBoxCorner(0, 1, true));
        // Frame 1's box is all zeros, so its left and right are equal.
        assertEquals(sprite.hitBoxCorner(1, 0, false), sprite.hitBoxCorner(1, 2, false));
    }
}
