/*
 * Keeps per-instance animation state for a shared Sprite renderer. setFrame chooses an animation
 * and arms a one-tick skip, update then advances frameState through the renderer, and draw and the
 * box queries read the current sub-frame stored in frameState[0].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameSprite {

    public Sprite renderer;
    public Image[] frames;
    public int baseY;
    public int originX;
    public int originY;
    public boolean loop = true;
    public boolean flipped;
    public boolean animFinished;
    public boolean disabled;
    public int forcedFrame = -1;
    /**
     * Slot 0 holds the sub-frame from renderer.frameIndex and slot 1 the animation index that
     * getFrame returns; slots 2 and 3 are zeroed on each change and passed to renderer.advance
     * with the whole array.
     */
    private int[] frameState = new int[4];
    private boolean hidden;
    private boolean pendingReset;

    public final void setFrame(int index, boolean force, boolean loopFlag) {
        // Choosing the animation already playing restarts it only when force is true; otherwise
        // its progress is kept.
        if (force | (index != frameState[1])) {
            frameState[1] = index;
            frameState[2] = 0;
            frameState[3] = 0;
            frameState[0] = renderer.frameIndex(frameState[1], frameState[2]);
            animFinished = false;
            forcedFrame = -1;
            loop = loopFlag;
            // The next update skips advancing, so the first sub-frame is shown for at least one
            // tick.
            pendingReset = true;
        }
    }

    public final void update() {
        if (pendingReset) {
            pendingReset = false;
        } else {
            animFinished = renderer.advance(frameState, loop);
        }
    }

    public final void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, boolean mirror) {
        if (!hidden) {
            // A forcedFrame other than -1 overrides the animated sub-frame until setFrame clears
            // it.
            drawFrame(g, x, y, forcedFrame != -1 ? forcedFrame : frameState[0], flipX, flipY, mirror);
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int subIndex, boolean flipX, boolean flipY, boolean mirror) {
        if (!hidden) {
            renderer.drawFrame(g, frames, x, y, subIndex, flipX, flipY, mirror);
        }
    }

    public final int getFrame() {
        return frameState[1];
    }

    public final int areaBoxCorner(int corner, boolean flip) {
        return renderer.areaBoxCorner(frameState[0], corner, flip);
    }

    public final int hitBoxCorner(int corner, boolean flip) {
        return renderer.hitBoxCorner(frameState[0], corner, flip);
    }

    // Both rectangles are given by their corners; an empty one never overlaps.
    public final boolean overlaps(int inX, int inY, int inW, int inH,
                                  int outX, int outY, int outW, int outH) {
        if (disabled || hidden || (inX == inW || inY == inH)
                || (outX == outW || outY == outH)) {
            return false;
        }
        // Edges that only touch do not count: with in 0,0,10,10 and out 10,0,20,10, outX >= inW
        // returns false.
        if ((outX >= inW) || (outY >= inH) || (outW <= inX)
                || (outH <= inY)) {
            return false;
        }
        return true;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1,
                                     int x2, int y2, int w2, int h2) {
        // Unlike overlaps, bounds are inclusive, so x1=0, w1=10 and x2=10 still intersect.
        return (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1);
    }

    public final void reset() {
        frameState[0] = frameState[1] = frameState[2] = frameState[3] = 0;
        // Without this, the next update could be skipped; animFinished and forcedFrame are left
        // unchanged.
        pendingReset = false;
    }
}
