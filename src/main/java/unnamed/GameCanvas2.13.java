package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends Canvas implements Runnable, PaletteTables {
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static final int BUILD_FLAGS;
    public static boolean stateFlag;
    public static int cursorX;
    public static int cursorY;
    public static boolean redrawFlag;
    public static int coins2;
    public static boolean bonus3Earned;
    public static boolean bonus2Earned;
    public static int coinCount;
    public static boolean isAnimating;
    public static boolean quitRequested;
    public static boolean lockedSlots;
    public static boolean returningToMenu;
    public static boolean returningToStory;
    public static boolean isMenuActive;
    public static boolean menuRequested;
    public static boolean unlockedSlots;
    public static boolean paused;
    public static int stateTimer;
    public static Image backBufferImage;
    public static Graphics backBuffer;
    public int selection;
    public String[] textLines;
    public String[] promptLines;
    public static int delay;
    public static byte transitionPhase;
    public int dialogStep;
    public static boolean aboutShown;
    public static boolean bonusReady;
    public static boolean screenFull;
    public static Random random;
    public static int keyState;
    public static int keyState2;
    public static int[] itemOwned;

    private static boolean isAnyKeyDown() {
        return keyState != 0;
    }

    /**
     * This tests keyState, while the key handlers only write keyState2.
     */
    public static boolean isKeyDown(int code) {
        return (keyState & code) != 0;
    }

    @Override
    public final void keyPressed(int key) {
        pressKey(this.mapKey(key));
    }

    @Override
    public final void keyReleased(int key) {
        releaseKey(this.mapKey(key));
    }

    private static void pressKey(int code) {
        // Bits stay set until the matching release, so several keys can be held at once.
        keyState2 |= code;
    }

    private static void releaseKey(int code) {
        keyState2 &= ~code;
    }

    // Translates a device key code into the game's key bit mask.
    private int mapKey(int key) {
        switch (key) {
            case '#':
                return 1048576;
            case '*':
                return 524288;
            case '0':
                return 65536;
            case '1':
                return 4096;
            case '2':
                return 256;
            case '3':
                return 8192;
            case '4':
                return 512;
            case '5':
                return 128;
            case '6':
                return 1024;
            case '7':
                return 16384;
            case '8':
                return 2048;
            case '9':
                return 32768;
        }
        try {
            // getGameAction can throw for an unknown key code. Such keys fall through to the check
            // below.
            switch (getGameAction(key)) {
                case 1 -> {
                    return 4;
                }
                case 2 -> {
                    return 1;
                }
                case 5 -> {
                    return 2;
                }
                case 6 -> {
                    return 8;
                }
                default -> {
                }
            }
        } catch (Exception ignored) {
        }
        // Matching on the absolute value lets negative key codes match too. Unmatched keys map to
        // 0, which sets and clears no bit.
        switch (Math.abs(key)) {
            case 5:
            case 20: {
                return 16;
            }
            case 6:
            case 21: {
                return 32;
            }
            case 7:
            case 22: {
                return 64;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Draws a region of img so that the anchor point of the region, after any rotation, lands at
     * (posX, posY). cx and cy are used only in off-screen mode.
     */
    public static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int transform, int posX, int posY, int anchor, boolean useOffscreen, int cx, int cy) {
        int offset = computeAnchorOffset(anchor, transform, w, h);
        // The mask reads each half of the packed offset as unsigned. Example: anchor
        // HCENTER|BOTTOM with w 22 and h 21 gives 11 << 16 | 21, so the region's top-left goes to
        // (posX - 11, posY - 21).
        int drawX = posX - ((short) (offset >> 16) & 0xffff);
        int drawY = posY - (short) (offset & 0xffff);

        if (useOffscreen) {
            // Position is taken relative to the bottom centre of the off-screen buffer
            backBuffer.drawRegion(img, x, y, w, h, transform, drawX - cx + backBufferImage.getWidth() / 2, drawY - cy + backBufferImage.getHeight(), 20);
            return;
        }
        g.drawRegion(img, x, y, w, h, transform, drawX, drawY, 20);
    }

    private static void drawTile(Graphics g, int tileIndex, Image img, int sx, int sy, int transform, int anchor, int width, int height) {
        // Index -1 marks an empty cell and draws nothing.
        if (tileIndex == -1) return;

        // Tiles are read row by row. A 66-pixel-wide image with 22-pixel tiles has 3 per row, so
        // tile 4 comes from (22, height).
        int tilesPerRow = img.getWidth() / width;
        int srcX = tileIndex % tilesPerRow * width;
        int srcY = tileIndex / tilesPerRow * height;
        drawFrame(g, img, srcX, srcY, width, height,
                transform, sx, sy, anchor,
                false, sx, sy);
    }

    private static void drawNumber(Graphics g, Image img, String numStr, String chars, int sx, int sy, int charWidth, int charHeight, int anchor, int gap, int digits) {
        StringBuffer sb = new StringBuffer();
        sb.append(numStr);

        // Pads with leading zeros up to digits characters, so "7" with digits 3 becomes "007".
        // Longer input is kept whole.
        while (sb.length() < digits) {
            sb.insert(0, "0");
        }

        String numText = sb.toString();
        int len = numText.length();
        int totalWidth = len * charWidth + gap;
        int offset = computeAnchorOffset(anchor, 0, totalWidth, charHeight);
        int startX = sx - ((offset & -65536) >> 16);
        int startY = sy - (offset & '\uffff');

        for (int i = 0; i < len; ++i) {
            // Glyph n of chars sits at x = n * charWidth in the top row. A character not found in
            // chars leaves a blank cell but still advances.
            int pos = chars.indexOf(numText.charAt(i));
            if (pos != -1) {
                drawFrame(g,
                        img,
                        pos * charWidth, 0,
                        charWidth, charHeight,
                        0, startX,
                        startY, 0,
                        false, 0, 0);
            }

            startX += gap + charWidth;
        }
    }

    private static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        // The screen size is fixed at 240 by 320.
        g.fillRect(0, 0, 240, 320);
    }

    // Returns the anchor offset packed as (x << 16 | y).
    private static int computeAnchorOffset(int anchor, int transform, int width, int height) {
        int offsetX = 0;
        int offsetY = 0;
        int tmp;
        // Transforms with this bit set rotate by a quarter turn, swapping width and height
        if ((transform & 4) != 0) {
            tmp = width;
            width = height;
            height = tmp;
        }

        // BASELINE has no meaning for an image region and is rejected.
        if ((anchor & Graphics.BASELINE) != 0) {
            throw new IllegalArgumentException();
        }

        // HCENTER takes precedence over RIGHT, and VCENTER over BOTTOM. Halves round down, so
        // width 21 gives 10.
        if ((anchor & Graphics.HCENTER) != 0) {
            offsetX = width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            offsetX = width;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            offsetY = height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            offsetY = height;
        }

        // Both offsets must fit in 16 bits for the packing to round-trip.
        return offsetX << 16 | offsetY;
    }

    private static String[] wrapText(String original, Font font, int maxW, char breakChar) {
        Vector lines = new Vector();

        try {
            // Appending the break character makes the final piece flush as a line. An empty input
            // yields one empty line, and two break characters in a row yield an empty line.
            String text = (new StringBuffer()).append(original).append(breakChar).toString();
            int lineStart = 0;
            int lastBreak = 0;

            for(int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                boolean isBreak = ch == breakChar;
                // A break point is remembered at spaces, commas and the explicit break character,
                // and before any character from code 255 up, so such wide text can wrap between
                // any two characters.
                if ((ch == ' ' || ch == ',') && isNarrowChar(ch) || isBreak || !isNarrowChar(ch)) {
                    lastBreak = i;
                }

                boolean tooWide = font.stringWidth(text.substring(lineStart, i + 1)) > maxW;
                // On overflow the line is cut just before the character that overflowed, not at
                // the last remembered break, and that character starts the next line; an explicit
                // break ends the line and is itself dropped.
                if (tooWide || isBreak) {
                    if (tooWide) {
                        lastBreak = i;
                    }

                    lines.addElement(text.substring(lineStart, lastBreak));
                    lineStart = isBreak ? lastBreak + 1 : lastBreak;
                }
            }
        } catch (Exception e) {
            // On any failure the lines gathered so far are still returned.
            logError("subS");
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static boolean isNarrowChar(char c) {
        return (short)c < 255;
    }

    private static void drawRightButton(Graphics g, int sx, int sy) {
        // Tiles 0 and 1 of image 177 are 22 by 21. The right button extends up and right from (sx,
        // sy), the left one up and left.
        drawTile(g, 0, getImage(177), sx, sy - 21, 0, 20, 22, 21);
    }

    private static void drawLeftButton(Graphics g, int sx, int sy) {
        drawTile(g, 1, getImage(177), sx - 22, sy - 21, 0, 20, 22, 21);
    }

    /**
     * Sorts the first count entries in place by height times scale, smallest first, with a
     * top-down merge sort. A count of 0 or 1 leaves the array as is.
     */
    private void sortSprites(Fighter[] sprites, int count) {
        if (count > 1) {
            Fighter[] left = new Fighter[count >> 1];
            Fighter[] right = new Fighter[count - (count >> 1)];

            for (int i = 0; i < (count >> 1); ++i) {
                left[i] = sprites[i];
            }

            for (int i = count >> 1; i < count; ++i) {
                right[i - (count >> 1)] = sprites[i];
            }

            sortSprites(left, count >> 1);
            sortSprites(right, count - (count >> 1));
            if (screenFull) {
                // Swap overlapping sprites so that the one further back is drawn first
                for (int i = 0; i < count; ++i) {
                    for (int j = i + 1; j < count; ++j) {
                        // projectToTile's result is unpacked as two signed 16-bit halves, x high
                        // and y low. flipFlags[2] and flipFlags[3] serve as the box's width and
                        // height.
                        int val1 = projectToTile(sprites[i].x, sprites[i].y * sprites[i].scale);
                        short top1 = (short)(val1 & '\uffff');
                        short left1 = (short)(val1 >> 16 & '\uffff');
                        int right1 = left1 + sprites[i].flipFlags[2];
                        int bottom1 = top1 + sprites[i].flipFlags[3];
                        int val2 = projectToTile(sprites[j].x, sprites[j].y * sprites[j].scale);
                        short top2 = (short)(val2 & '\uffff');
                        short left2 = (short)(val2 >> 16 & '\uffff');
                        int right2 = left2 + sprites[j].flipFlags[2];
                        int bottom2 = top2 + sprites[j].flipFlags[3];
                        // Swaps when i's box reaches past j's top-left corner, yet j lies wholly
                        // above or wholly left of i.
                        if (bottom1 > top2 && right1 > left2 && (top1 >= bottom2 || left1 >= right2)) {
                            Fighter tmp = sprites[j];
                            sprites[j] = sprites[i];
                            sprites[i] = tmp;
                        }
                    }
                }
            } else {
                mergeSprites(sprites, left, right, count >> 1, count - (count >> 1));
            }
        }

    }

    private void mergeSprites(Fighter[] merged, Fighter[] left, Fighter[] right, int leftLength, int rightLength) {
        int i = 0;
        int j = 0;

        for (int k = 0; k < leftLength + rightLength; ++k) {
            // Ties take the left element, so sprites with equal keys keep their input order.
            if (i < leftLength && j < rightLength && isSmallerArea(left[i], right[j])) {
                merged[k] = left[i];
                ++i;
            } else if (i < leftLength && j < rightLength && !isSmallerArea(left[i], right[j])) {
                merged[k] = right[j];
                ++j;
            } else if (i >= leftLength) {
                merged[k] = right[j];
                ++j;
            } else if (j >= rightLength) {
                merged[k] = left[i];
                ++i;
            }
        }

    }

    private static boolean isSmallerArea(Fighter fighter1, Fighter fighter2) {
        return fighter1.height * fighter1.scale <= fighter2.height * fighter2.scale;
    }

    /**
     * The unsigned shift clears the sign bit, so the remainder is never negative. Both bounds are
     * inclusive: randomRange(3, 5) gives 3, 4 or 5. max equal to min - 1 divides by zero.
     */
    public static int randomRange(int min, int max) {
        return (random.nextInt() >>> 1) % (max + 1 - min) + min;
    }

    public static void setGameState(int state) {
        // Every state change restarts the timers and sets unlockedSlots.
        transitionPhase = 0;
        delay = 0;
        stateTimer = 0;
        unlockedSlots = true;
        // Each case raises one mode flag and clears the others, and 6 clears them all.
        // quitRequested is set by 7 and cleared by no case. An unknown state only resets the
        // timers.
        switch (state) {
            case 0 -> {
                menuRequested = true;
                isMenuActive = false;
                returningToMenu = false;
                returningToStory = false;
                paused = false;
                lockedSlots = false;
                isAnimating = false;
                break;
            }
            case 1 -> {
                returningToMenu = true;
                menuRequested = false;
                isMenuActive = false;
                returningToStory = false;
                paused = false;
                lockedSlots = false;
                isAnimating = false;
                break;
            }
            case 2 -> {
                paused = true;
                menuRequested = false;
                isMenuActive = false;
                returningToMenu = false;
                returningToStory = false;
                lockedSlots = false;
                isAnimating = false;
                break;
            }
            case 3 -> {
                lockedSlots = true;
                menuRequested = false;
                isMenuActive = false;
                returningToMenu = false;
                returningToStory = false;
                paused = false;
                isAnimating = false;
                break;
            }
            case 4 -> {
                isAnimating = true;
                menuRequested = false;
                isMenuActive = false;
                returningToMenu = false;
                returningToStory = false;
                paused = false;
                lockedSlots = false;
                break;
            }
            case 5 -> {
                isMenuActive = true;
                menuRequested = false;
                returningToMenu = false;
                returningToStory = false;
                paused = false;
                lockedSlots = false;
                isAnimating = false;
                transitionPhase = 0;
                break;
            }
            case 6 -> {
                menuRequested = false;
                isMenuActive = false;
                returningToMenu = false;
                returningToStory = false;
                paused = false;
                lockedSlots = false;
                isAnimating = false;
                break;
            }
            case 7 -> {
                quitRequested = true;
                menuRequested = false;
                isMenuActive = false;
                returningToMenu = false;
                returningToStory = false;
                paused = false;
                lockedSlots = false;
                isAnimating = false;
                break;
            }
            case 8 -> {
                menuRequested = false;
                isMenuActive = false;
                returningToMenu = false;
                returningToStory = true;
                paused = false;
                lockedSlots = false;
                isAnimating = false;
            }
        }
    }

    private static void saveRecord() {
        try {
            RecordStore db = RecordStore.openRecordStore("RenZheQieShuiGuoYiDong_SMS", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(baos);
            // The record holds five big-endian ints, 20 bytes, so itemOwned needs at least five
            // entries.
            for (int i = 0; i < 5; ++i) d.writeInt(itemOwned[i]);


            byte[] buf = baos.toByteArray();
            // The first record added gets ID 1, so later saves overwrite it in place.
            if (db.getNumRecords() > 0) {
                db.setRecord(1, buf, 0, buf.length);
            } else {
                db.addRecord(buf, 0, buf.length);
            }

            db.closeRecordStore();
            d.close();
        } catch (Exception e) {
        }
    }

    private static void loadRecord() {
        DataInputStream d = null;
        try {
            // The store is opened without create, so with no store this throws, logs, and leaves
            // itemOwned unchanged.
            RecordStore db = RecordStore.openRecordStore("RenZheQieShuiGuoYiDong_SMS", false);
            if (db.getNumRecords() > 0) {
                byte[] raw = db.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                d = new DataInputStream(bais);

                // A record shorter than 20 bytes throws after the ints already read, which are
                // kept.
                for(int i = 0; i < 5; ++i) {
                    itemOwned[i] = d.readInt();
                }

                db.closeRecordStore();
            }
        } catch (Exception e) {
            logError("无短信存档");
        } finally {
            try {
                if (d != null) {
                    d.close();
                }
            } catch (IOException e) {
                logError("无短信存档");
            }

        }

    }

    private void handleEvent(boolean chosen, int item) {
        // An unchosen event acts only for items 1 and 4.
        if (!chosen) {
            switch (item) {
                case 1:
                    itemOwned[1] = 0;
                    this.dialogStep = 9;
                    changeState((byte) 39, 6, null);
                    return;
                case 4:
                    if (aboutShown) {
                        aboutShown = false;
                        changeState((byte) 43, 6, null);
                        return;
                    }

                    changeState((byte) 26, 2, null);
                    updateKeys();
                    return;
                default:
            }
        } else if (chosen) {
            switch (item) {
                case 1:
                    itemOwned[1] = 1;
                    this.dialogStep = 4;
                    coins2 += 1000;
                    changeState((byte) 39, 6, null);
                    break;
                case 2:
                    itemOwned[2] = 1;
                    bonus2Earned = true;
                    coins2 += 500;
                    break;
                case 3:
                    itemOwned[3] = 1;
                    coins2 += 500;
                    bonus3Earned = true;
                    break;
                case 4:
                    // Items 4 and 5 grant currency but set no itemOwned flag.
                    coins2 += 2000;
                    break;
                case 5:
                    coinCount += 10;
                    bonusReady = false;
                    changeState((byte) 10, 2, null);
            }

            // Any chosen event saves and reports, even an item with no case above.
            saveRecord();
            saveGame();
            sendLevelCode(item);
        }

    }
}
