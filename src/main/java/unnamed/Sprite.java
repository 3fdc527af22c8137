/*
 * Parses one sprite kind from a stream, then answers animation and drawing questions about it.
 * load must run first: it sizes and fills every array from the counts in the stream, and the other
 * methods index into those arrays without checks. frameIndex and advance step through an action's
 * frames using an int[4] state that the caller owns. drawFrame paints a frame with flips.
 * hitBoxCorner and areaBoxCorner give the frame's boxes relative to the origin, mirrored to match
 * a flipped drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One entry of /a.bin: the images of a sprite kind, its frames and its actions. The body that load
 * reads, with every multi-byte value big-endian:
 * <pre>
 * u8  flags
 * u8  image count, then a u16 AnimNames index per image
 * u8  frame count, then per frame:
 *     s8  image (index into this entry's images, -1 draws nothing)
 *     s16 x, y, width, height of the region taken from that image
 *     s16 x, y of the region's top-left corner, relative to the origin
 *     s16 left, top, right, bottom of the hit box, relative to the origin
 *     s16 left, top, right, bottom of the second box
 * u8  action count, then per action:
 *     u8  step count, then per step a u8 frame and a u8 tick count (at least 1)
 *     s8  5 delta bytes: mask, x speed, y speed, z speed, timerB
 * </pre>
 */
public final class Sprite {

    /**
     * Bit 0 marks a kind without images, which is never drawn or listed in actors; bit value 2
     * makes Fighter set its sortBox.
     */
    public int flags;
    /**
     * Read as signed 16-bit values. frameImages holds positions in this array, not AnimNames
     * indexes.
     */
    public short[] imageIds;
    /**
     * Five bytes per action, in action order, as Fighter.applyDelta reads them.
     */
    public byte[] deltaTable;
    /**
     * For each frame, the position of its image in the array passed to drawFrame. A negative value
     * means the frame draws nothing.
     */
    private byte[] frameImages;
    /**
     * Fourteen values per frame: the region (x, y, width, height), its offset from the origin
     * (x, y), the hit box and the second box (left, top, right, bottom each).
     */
    private short[][] frameData;
    /**
     * For each action, the frame of every step. stepTicks has the same shape and holds each step's
     * tick count.
     */
    private byte[][] stepFrames;
    private byte[][] stepTicks;

    /**
     * Reads the fields in stream order and takes exactly the entry body, so the next entry can
     * follow directly. A short stream throws from DataInputStream after the fields read so far are
     * already set.
     */
    public final void load(DataInputStream in) throws IOException {
        this.flags = in.readUnsignedByte();
        this.imageIds = new short[in.readUnsignedByte()];
        for (int i = 0; i < this.imageIds.length; ++i) {
            this.imageIds[i] = in.readShort();
        }
        int frameCount = in.readUnsignedByte();
        this.frameImages = new byte[frameCount];
        // Every frame is one image byte followed by exactly 14 shorts.
        this.frameData = new short[frameCount][14];
        for (int i = 0; i < frameCount; ++i) {
            this.frameImages[i] = in.readByte();
            for (int j = 0; j < 14; ++j) {
                this.frameData[i][j] = in.readShort();
            }
        }
        int actionCount = in.readUnsignedByte();
        this.stepFrames = new byte[actionCount][];
        this.stepTicks = new byte[actionCount][];
        // One flat array: the bytes of action i sit at i*5 to i*5+4.
        this.deltaTable = new byte[actionCount * 5];
        for (int i = 0; i < actionCount; ++i) {
            int stepCount = in.readUnsignedByte();
            this.stepFrames[i] = new byte[stepCount];
            this.stepTicks[i] = new byte[stepCount];
            for (int j = 0; j < stepCount; ++j) {
                this.stepFrames[i][j] = in.readByte();
                this.stepTicks[i][j] = in.readByte();
            }
            // The delta bytes come right after each action's steps, so they are read per action
            // rather than as one block at the end.
            in.readFully(this.deltaTable, i * 5, 5);
        }
    }

    public final int frameIndex(int action, int step) {
        // The mask turns stored bytes 128 to 255 into frame indexes instead of negative numbers.
        return this.stepFrames[action][step] & 0xFF;
    }

    /**
     * Moves state (0 frame, 1 action, 2 step, 3 tick) on by one tick. Returns true on the tick
     * the last step ends: a looping action then starts over, and any other stays on its last
     * step and keeps returning true.
     */
    public final boolean advance(int[] state, boolean loop) {
        // state[1] picks the action, state[2] is the current step and state[3] the ticks already
        // spent in it.
        byte[] ticks = this.stepTicks[state[1]];
        int last = ticks.length - 1;
        boolean finished = false;
        // A one-shot action that is on its last step with its ticks used up does not move. The
        // tick counter stops growing and every later call returns true.
        if (!loop && state[2] == last && state[3] >= (ticks[last] & 0xFF)) {
            finished = true;
        } else if (++state[3] >= (ticks[state[2]] & 0xFF)) {
            if (state[2] < last) {
                ++state[2];
                state[3] = 0;
            } else {
                // When not looping, state[3] now equals the last step's count, so the first branch
                // catches every later call.
                finished = true;
                if (loop) {
                    state[2] = 0;
                    state[3] = 0;
                }
            }
        }
        // The frame is refreshed on every call, even when nothing moved, so callers can always
        // read state[0] as the frame to draw.
        state[0] = this.frameIndex(state[1], state[2]);
        return finished;
    }

    /**
     * x and y are the screen position of the origin. flipX mirrors the frame about the origin's
     * vertical line, and mirror does the same again, so the two cancel out; flipY mirrors it about
     * the horizontal line.
     */
    public final void drawFrame(Graphics g, Image[] frames, int x, int y, int frameId,
                                boolean flipX, boolean flipY, boolean mirror) {
        // frames is indexed by this frame's image byte, so it must hold this entry's images in the
        // order load read them.
        if (this.frameImages[frameId] < 0) {
            return;
        }
        short[] frame = this.frameData[frameId];
        boolean flipH = flipX ^ mirror;
        // The transform values are those of javax.microedition.lcdui.game.Sprite: 2 TRANS_MIRROR,
        // 1 TRANS_MIRROR_ROT180 (a vertical flip) and 3 TRANS_ROT180 for both.
        int transform = (flipH ? 2 : 0) ^ (flipY ? 1 : 0);
        // Flipped, the region's left edge is x minus offset minus width. With offset -8 and width
        // 16 at x 100, the edge is 92 both unflipped (100-8) and flipped (100+8-16), because the
        // region is centred on the origin.
        int left = flipH ? x - frame[4] - frame[2] : x + frame[4];
        // With offset -16 and height 16 at y 200, the region starts at 184 unflipped but at 200
        // flipped, so it hangs below the origin.
        int top = flipY ? y - frame[5] - frame[3] : y + frame[5];
        g.drawRegion(frames[this.frameImages[frameId]], frame[0], frame[1], frame[2], frame[3],
                transform, left, top, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Corner 0 left, 1 top, 2 right, 3 bottom of the hit box, relative to the origin. With flip the
     * box is mirrored like the frame: left becomes minus right.
     */
    public final int hitBoxCorner(int frameId, int corner, boolean flip) {
        // The hit box is values 6 to 9 of the frame row.
        return boxCorner(6, frameId, corner, flip);
    }

    /**
     * The second box, in the same form as hitBoxCorner.
     */
    public final int areaBoxCorner(int frameId, int corner, boolean flip) {
        // The second box is values 10 to 13 of the frame row.
        return boxCorner(10, frameId, corner, flip);
    }

    private int boxCorner(int start, int frameId, int corner, boolean flip) {
        short[] frame = this.frameData[frameId];
        // A flip swaps and negates the even corners: corner 0 reads the right value and corner 2
        // reads the left one. Top and bottom stay as they are, so a box from -10 to 4 becomes -4
        // to 10.
        if (flip && (corner & 1) == 0) {
            return -frame[start + 2 - corner];
        }
        return frame[start + corner];
    }
}
