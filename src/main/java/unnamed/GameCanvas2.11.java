package unnamed;
import game.Main;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable, Assets {

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    public static final int cellWidth;
    public static final int lineHeight;
    public static boolean gameStarted;
    public static boolean musicOn;
    public static boolean paused2;
    public static Fighter player;
    public static boolean flagU;
    public static int countV;
    public static GameData gameData;
    public static int requestX;
    public static int requestY;
    public static int countB;
    public static int countC;
    public static int coins;
    public static int countE;
    public static boolean hasPaidVersion;
    public static int coins2;
    public static int bonusScore;
    public static int bonus;
    public static boolean bonus3Earned;
    public static boolean bonus2Earned;
    public static int cursor;
    public static int coinCount;
    public static boolean flagX;
    public static boolean dialogOpen;
    public static boolean exitRequested;
    public static boolean flagAf;
    public static boolean flagAg;
    public static boolean flagAh;
    public static boolean flagAi;
    public static boolean flagAj;
    public static int baseScore;
    public static boolean bonusEnabled;
    public static int[] counters;
    public static boolean[] countersFlags;
    public static int bombCount;
    public static int bonusA;
    public static int bonus2;
    public static int animFrame2;
    public static int bonusD;
    public static int bonusE;
    public static int bonusF;
    public static int bonusG;
    public static int bonusH;
    public static boolean inventoryOpen;
    public static int currentScene;
    public static int[] enemyCounts;
    public static int[] enemyHealth;
    public static byte dialogType;
    public static byte attackType;
    public static int delay;
    public static boolean flagReset;
    public static int cameraOffset;
    public static byte currentState;
    public static String[] introLines;
    public static char[][] dialogText;
    public static String colorCodes;
    public static int dialogState;
    public static final int charsPerLine;
    public static int buttonX;
    public static int buttonY;
    public static int buttonW;
    public static boolean buttonDown;
    public static final int buttonHeight;
    public static String selLabel;
    public static int selCount;
    public static final int listRowEnd;
    public static boolean isDialogOpen;
    public static String[] dialogLines2;
    public static boolean gridFlag;
    public static String bannerText;
    public static int bannerTimer;
    public static boolean canMove;
    public static int bannerX;
    public static final int bannerHeight;
    public static final int dialogHeight;
    public static final int bannerTextY;
    public static boolean cardFlag;
    public static String cardText;
    public static int cardIndex;
    public static int cardCount;
    public static boolean cardOpen;
    public static boolean canAttack;
    public static int cardSlot;
    public static String[] cardNames;
    public static int cardTotal;
    public static int cardPage;
    public static int cardPages;
    public static boolean cardLocked;
    public static String[] cardLabels;
    public static int cardOffset;
    public static boolean cardSelected;
    public static Image cardImage;
    public static int fxX;
    public static int fxY;
    public static int fxTimer;
    public static boolean fxActive;
    public static boolean canUse;
    public static int fxIndex;
    public static int energy;
    public static boolean drawBackground;
    public static boolean fxFlash;
    public static boolean canRun;
    public static int fxScale;
    public static int fxAlpha;
    public static int flashCount;
    public static int flashLimit;
    public static boolean fxDone;
    public static boolean canJump;
    public static boolean fxPaused;
    public static boolean canFire;
    public static int menuItemX;
    public static int menuItemY;
    public static final int[] pairA;
    public static final int[] pairB;
    public static boolean isSpendConfirmOpen;
    public static boolean bonusReady;
    public static boolean isChoicesOpen;
    public int choiceCount;
    public String[] choices;
    public int selectedChoice;
    public static boolean confirmFlag;
    public static short[] cameraBounds;
    public static int cameraX2;
    public static int cameraY2;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int shakeFrames;
    public static Fighter cameraFocus;
    public static boolean canInteract;
    public static int cameraOffsetY;
    public static boolean isCameraFollowing;
    public static short cameraSpeed;
    public static int mapPixelWidth;
    public static int groundLevel;
    public static int cameraX3;
    public static int cameraY3;
    public static Random random;
    public static String[] keyNames;
    public static Fighter[] actors;
    public static int actorCount;
    public static byte[] bgData;

    // Splits text with @-delimited colored segments into plain text, glyphs, colors and segment indexes.
    private static void splitText(String text) {
        StringBuffer input = new StringBuffer(text);
        StringBuffer plainText = new StringBuffer();
        StringBuffer charCodes = new StringBuffer();
        StringBuffer colorOut = new StringBuffer();
        StringBuffer colorIndexes = new StringBuffer();
        int segment = 0;
        boolean inPattern = false;
        boolean inSegment = false;
        for (int pos = 0; pos < input.length(); pos++) {
            char ch = input.charAt(pos);
            if (!inPattern) {
                if (ch == '@') {
                    inPattern = true;
                    continue;
                }
            } else if (ch == '@') {
                inPattern = false;
                inSegment = false;
                segment++;
                continue;
            }
            if (!inPattern) {
                plainText.append(ch);
                colorIndexes.append(ch);
                charCodes.append('\u6211');
            } else {
                if (ch == '0') {
                    inSegment = true;
                }
                if (inSegment) {
                    // colorOut holds exactly eight characters per finished segment, so its length
                    // divided by eight equals segment only while the current segment's color is
                    // still being read. A color literal of any other length shifts every later
                    // segment.
                    if (colorOut.length() / "0xff0000".length() == segment) {
                        colorOut.append(ch);
                    } else {
                        colorIndexes.append(segment);
                        plainText.append('&');
                        charCodes.append(ch);
                    }
                } else {
                    colorOut.append("0xff0000");
                    colorIndexes.append(segment);
                    plainText.append('&');
                    charCodes.append(ch);
                    inSegment = true;
                }
            }
        }
        introLines[0] = plainText.toString();
        introLines[1] = charCodes.toString();
        introLines[2] = colorOut.toString();
        introLines[3] = colorIndexes.toString();
    }

    /**
     * Takes the next window of charsPerLine * dialogState characters. buttonX and buttonY become
     * its start and end. buttonDown is set once the end of the text is reached. The allocation is
     * only used for its length. introLines[0], [1] and [3] must be equally long, because one range
     * slices all three.
     */
    private static void loadTextChunk() {
        buttonW = 0;
        dialogText[0] = new char[charsPerLine * dialogState];
        buttonX = buttonY;
        buttonY += dialogText[0].length;
        if (buttonY >= introLines[0].length()) {
            buttonY = introLines[0].length();
            buttonDown = true;
        }
        dialogText[0] = introLines[0].substring(buttonX, buttonY).toCharArray();
        dialogText[1] = introLines[1].substring(buttonX, buttonY).toCharArray();
        colorCodes = introLines[3].substring(buttonX, buttonY);
    }

    private static void drawColoredChar(Graphics graphics, char c, int x, int y, int color) {
        graphics.setColor(color);
        graphics.drawChar(c, x, y, 20);
    }

    /**
     * Draws the text in white at four one-pixel offsets, then in black on top, giving a white
     * outline. Anchor 20 is TOP|LEFT.
     */
    private static void drawOutlinedString(Graphics graphics, String text, int x, int y) {
        graphics.setColor(0xffffff);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(0);
        graphics.drawString(text, x, y, 20);
    }

    private static void drawTitle(Graphics graphics) {
        drawOutlinedString(graphics, selLabel, selCount, listRowEnd);
    }

    private static void openDialog(String text) {
        isDialogOpen = true;
        dialogLines2 = wrapText(text, font, 230, '~');
        updateKeys();
    }

    private static void closeDialog() {
        isDialogOpen = false;
        dialogLines2 = null;
        if (!gameData.isIdle()) {
            gameData.setState(0);
        }
    }

    private static void drawDialog(Graphics graphics) {
        // One spare line plus 10 pixels of padding, centered on y 160. Example: lineHeight 16 and
        // 3 lines give height 74 and top 123.
        int boxHeight = lineHeight * (dialogLines2.length + 1) + 10;
        int boxY = 160 - boxHeight / 2;
        if (dialogType != 1) {
            drawGradientRect(graphics, 0, boxY, 240, boxHeight);
        }
        for (int line = 0; line < dialogLines2.length; line++) {
            // Subtraction binds tighter than >>, so this is (240 - width) / 2.
            int lineX = 240 - font.stringWidth(dialogLines2[line]) >> 1;
            drawOutlinedString(graphics, dialogLines2[line], lineX, boxY + 5 + line * lineHeight);
        }
    }

    private static void updateDialog() {
        if (isKeyDown(144)) {
            closeDialog();
            updateKeys();
        }
    }

    private static void showBanner(String text) {
        gridFlag = true;
        bannerText = text;
        canMove = false;
        bannerTimer = 0;
        bannerX = (240 - font.stringWidth(bannerText)) / 2;
        updateKeys();
    }

    private static void hideBanner() {
        gridFlag = false;
        bannerText = null;
        canMove = true;
        bannerTimer = 0;
    }

    private static void drawBanner(Graphics graphics) {
        drawGradientRect(graphics, 0, dialogHeight, 240, bannerHeight);
        drawOutlinedString(graphics, bannerText, bannerX, bannerTextY);
    }

    private static void updateBanner() {
        if (isKeyDown(208)) {
            updateKeys();
            hideBanner();
            return;
        }
        // Post-increment: the banner closes on the 32nd update unless the key closes it first.
        if (bannerTimer++ > 30) {
            hideBanner();
        }
    }

    private static void hideToast() {
        cardFlag = false;
        cardText = null;
        cardIndex = 0;
    }

    private static void drawToast(Graphics graphics) {
        drawGradientRect(graphics, cardCount - 10, 0, font.stringWidth(cardText) + 20, buttonHeight);
        drawOutlinedString(graphics, cardText, cardCount, 5);
        // The toast is timed by draw calls and closes on the 47th.
        if (cardIndex++ > 45) {
            hideToast();
        }
    }

    private static void showCredits(String text) {
        // Wrap width 214 leaves a 12-pixel margin each side, less 2. Lines are drawn at x 12.
        cardNames = wrapText(text, font, 240 - 24 - 2, '^');
        // cardPages is the top y of the block centered in 320 pixels, and cardPage is the block's
        // total height. Example: lineHeight 14 and 10 lines give height 160 and top 80. A block
        // taller than 320 gives a negative top.
        cardPages = 320 - cardNames.length * (lineHeight + 2) >> 1;
        cardPage = cardNames.length * (lineHeight + 2);
        cardTotal = cardNames.length;
        cardSlot = 0;
        cardOpen = true;
        canAttack = false;
        updateKeys();
    }

    private static void hideCredits() {
        cardOpen = false;
        canAttack = true;
        cardSlot = 0;
        cardNames = null;
        cardPages = 0;
    }

    private static void drawCredits(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        // cardSlot is the revealed height. It grows by one pixel per update, so the text is
        // uncovered top-down.
        graphics.setClip(0, cardPages, 240, cardSlot);
        for (int i = 0; i < cardTotal; i++) {
            graphics.drawString(cardNames[i], 12, cardPages + (lineHeight + 2) * i, 0);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static void updateCredits() {
        // The first press reveals everything at once. Only a press after full reveal sets
        // canAttack, and the credits stay open.
        if (isKeyDown(144)) {
            if (cardSlot < cardPage) {
                cardSlot = cardPage;
            } else {
                canAttack = true;
            }
            updateKeys();
            return;
        }
        if (cardSlot < cardPage) {
            cardSlot++;
        }
    }

    private static void resetSplash() {
        if (energy >= 10) {
            energy = 0;
        }
        GameCanvas2.cardImage = null;
        fxX = 0;
        fxY = 0;
        fxTimer = 0;
        cardLabels = null;
        cardLocked = false;
        if (currentState == 14) {
            flagU = false;
            getGame().changeState((byte) 4, 6, null);
        }
    }

    private static void drawSplash(Graphics graphics) {
        clearScreen(graphics, 0);
        if (GameCanvas2.cardImage != null) {
            graphics.drawImage(GameCanvas2.cardImage, fxY, fxTimer, 20);
        }
        if (cardSelected) {
            graphics.setColor(0xffffff);
            for (int i = 0; i < cardLabels.length; i++) {
                graphics.drawString(cardLabels[i], 10, fxX + (lineHeight + 2) * i, 20);
            }
        }
        cardOffset++;
        if (cardOffset > 60) {
            resetSplash();
        }
    }

    private static void updateSplash() {
        // Keys are ignored for the first 20 draw frames. cardOffset is advanced in drawSplash,
        // which ends the splash by itself after 60.
        if (cardOffset > 20 && isKeyDown(144)) {
            resetSplash();
        }
    }

    private static void startTransition2() {
        fxIndex = -1;
        energy = 0;
        fxActive = true;
        canUse = false;
    }

    /**
     * Odd indexes run energy from 0 up to 10, covering the screen. Even indexes run from 10 down
     * to 0, uncovering it. Index 0 also hides the background until an odd wipe finishes.
     */
    private static void startWipe(int index) {
        if (index == 0) {
            drawBackground = false;
        }
        fxIndex = index;
        energy = 10;
        if (index % 2 == 1) {
            energy = 0;
        }
        fxActive = true;
        canUse = false;
    }

    /**
     * When an odd wipe completes it leaves energy at 10 and sets drawBackground. An even wipe
     * leaves energy at 0.
     */
    private static void updateWipe() {
        if (fxActive) {
            if (fxIndex % 2 == 1) {
                energy++;
                if (energy >= 10) {
                    canUse = true;
                    fxActive = false;
                    energy = 10;
                    drawBackground = true;
                }
            } else {
                energy--;
                if (energy < 0) {
                    canUse = true;
                    fxActive = false;
                    energy = 0;
                }
            }
        }
    }

    private static void drawWipe(Graphics graphics) {
        if (fxIndex == -1) {
            return;
        }
        graphics.setColor(0);
        final int cols = 20;
        final int rows = 15;
        // Coverage in 16.16 fixed point, 65536 being a full cell.
        int min = Math.min(65536 * energy / 10, 65536);
        if (!canUse) {
            int w = 240;
            int h = 320;
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    // Cell edges come from rounded multiples and widths are edge differences, so
                    // the 20x15 cells tile 240x320 with no gaps even though 320/15 is not whole.
                    int x2 = col * w / cols;
                    int y2 = row * h / rows;
                    int width2 = (col + 1) * w / cols - x2;
                    int height2 = (row + 1) * h / rows - y2;
                    // Cells with a larger row*col fill faster, so the bottom-right covers first.
                    // Example: energy 5, row 2, col 3 gives 32768 + 32768*12/64 = 38912, about 59%
                    // of the cell. The largest product, min*2*266, stays within int.
                    int frac = Math.min(min + min * 2 * (row * col) / 64, 65536);
                    graphics.fillRect(x2 + 0, y2 + 0, width2 * frac / 65536, height2 * frac / 65536);
                }
            }
        } else if (fxIndex % 2 == 1) {
            graphics.fillRect(0, 0, 240, 320);
        }
    }

    private static void startShake(int duration) {
        fxFlash = true;
        canRun = false;
        fxScale = 0;
        fxAlpha = duration;
    }

    private static void stopShake() {
        fxFlash = false;
        canRun = true;
        fxScale = -1;
        fxAlpha = -1;
    }

    private static void drawShake(Graphics graphics) {
        // Fills the screen white on odd frames only, giving a flicker. canRun returns after
        // fxAlpha + 2 frames.
        if (fxScale % 2 != 0) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (fxScale++ > fxAlpha) {
            canRun = true;
        }
    }

    private static void startFlash(int limit) {
        fxDone = true;
        canJump = false;
        flashCount = 0;
        flashLimit = limit;
    }

    private static void stopFlash() {
        fxDone = false;
        canJump = true;
        flashCount = -1;
        flashLimit = -1;
    }

    private static void updateFlash() {
        if (flashCount++ > flashLimit) {
            canJump = true;
        }
    }

    public static void startPulse(int length) {
        fxPaused = true;
        canFire = false;
        menuItemX = 0;
        menuItemY = length;
    }

    public static void stopPulse() {
        fxPaused = false;
        canFire = true;
        menuItemX = -1;
        menuItemY = -1;
    }

    private static void drawPulse(Graphics graphics) {
        // Indexed by frame parity, so pairA and pairB need two entries. This must not run after
        // stopPulse, which leaves menuItemX at -1.
        graphics.translate(pairA[menuItemX % 2], pairB[menuItemX % 2]);
        if (menuItemX++ > menuItemY) {
            canFire = true;
            graphics.translate(0, 0);
        }
    }

    /**
     * Returns the first spawned actor in actors[0..actorCount) of a kind other than 4 that stands
     * on the same position as target. That can be target itself.
     */
    public static Fighter findActor(Fighter target) {
        for (int i = 0; i < actorCount; i++) {
            Fighter d2;
            if ((d2 = actors[i]).kind != 4 &&
                    d2.posX == target.posX && d2.posY == target.posY && d2.spawned) {
                return d2;
            }
        }
        return null;
    }

    private static void requestScreen(int count, int x, int y, int extra) {
        countV = count;
        requestX = x;
        requestY = y;
        Main.gameScreen.changeState((byte) 10, 7, null);
    }

    private static void drawConfirmSpend(Graphics graphics) {
        if (isSpendConfirmOpen) {
            drawBox(graphics, 0, dialogHeight, 240, bannerHeight);
            drawOutlinedString(graphics, "\u662f\u5426\u6d88\u8017\u5929\u9041\u6280\u80fd", (240 - font.stringWidth("\u662f\u5426\u6d88\u8017\u5929\u9041\u6280\u80fd")) / 2, bannerTextY);
            drawTile(graphics, 0, getCachedImage(152), 0, 294, 0, 0, 65, 25);
            drawTile(graphics, 1, getCachedImage(152), 190, 294, 0, 0, 65, 25);
            graphics.drawImage(getCachedImage(19), 77, 185, 0);
            graphics.drawImage(getCachedImage(169), 90, 190, 0);
            drawNumber(graphics, getCachedImage(163),
                    new StringBuffer().append("").append(coinCount).toString(),
                    "0123456789+X", 125, 197, 10, 10, 0, 0, 2);
        }
    }

    /**
     * Key 64 declines and goes to state 38. Key 32 spends one coin and resumes state 10, or goes
     * to state 41 when none are left. cameraOffsetY is reset to 205 either way.
     */
    private void updateConfirmSpend() {
        if (isKeyDown(64)) {
            isSpendConfirmOpen = false;
            flagReset = true;
            attackType = 0;
            changeState((byte) 38, 2, null);
            return;
        }
        if (isKeyDown(32)) {
            cameraOffsetY = 205;
            isSpendConfirmOpen = false;
            if (coinCount > 0) {
                coinCount--;
                Fighter.actionPhase = 99;
                dialogOpen = false;
                flagX = false;
                delay = 0;
                animFrame2 = 0;
                attackType = 0;
                flagAh = true;
                attackType = 0;
                changeState((byte) 10, 2, null);
                return;
            }
            changeState((byte) 41, 2, null);
        }
    }

    private static void drawConfirmBuy(Graphics graphics) {
        if (bonusReady) {
            drawBox(graphics, 0, dialogHeight, 240, bannerHeight);
            drawOutlinedString(graphics, "\u662f\u5426\u8d2d\u4e70\u590d\u6d3b\u9053\u5177", (240 - font.stringWidth("\u662f\u5426\u8d2d\u4e70\u590d\u6d3b\u9053\u5177")) / 2, bannerTextY);
            drawTile(graphics, 0, getCachedImage(152), 0, 294, 0, 0, 50, 26);
            drawTile(graphics, 1, getCachedImage(152), 190, 294, 0, 0, 50, 26);
        }
    }

    private void updateConfirmBuy() {
        if (isKeyDown(64)) {
            bonusReady = false;
            changeState((byte) 38, 2, null);
            return;
        }
        if (isKeyDown(32)) {
            // On this path bonusReady stays set and no coins are added here.
            if (hasPaidVersion) {
                if (getGame().verifyCode(5, TextResources.tipTexts[5], 20)) {
                    getGame().handleEvent(true, 5);
                    return;
                } else {
                    getGame().handleEvent(false, 5);
                    return;
                }
            }
            bonusReady = false;
            coinCount += 10;
            showDialog("\u8d2d\u4e70\u6210\u529f");
            changeState((byte) 10, 2, null);
        }
    }

    /**
     * Only the first count of b..e are stored, and at most four. Slots past four stay null. Each
     * of b..e is dereferenced whatever count is, so none may be null. a is not read.
     */
    public final void showChoices(int count, String a, String b, String c, String d, String e) {
        this.choiceCount = count;
        this.choices = new String[count];
        if ((!b.equals("") || b != null) && count >= 1) {
            this.choices[0] = b;
        }
        if ((!c.equals("") || c != null) && count >= 2) {
            this.choices[1] = c;
        }
        if ((!d.equals("") || d != null) && count >= 3) {
            this.choices[2] = d;
        }
        if ((!e.equals("") || e != null) && count >= 4) {
            this.choices[3] = e;
        }
        this.selectedChoice = 0;
        isChoicesOpen = true;
        changeState((byte) 22, 4, null);
    }

    private void hideChoices() {
        this.choices = null;
        isChoicesOpen = false;
        changeState((byte) 10, 2, null);
    }

    /**
     * Selection wraps at both ends of choiceCount.
     */
    private void updateChoices() {
        if (isKeyDown(176)) {
            hideChoices();
            return;
        }
        if (isKeyDown(260)) {
            this.selectedChoice--;
            if (this.selectedChoice < 0) {
                this.selectedChoice = this.choiceCount - 1;
                return;
            }
            return;
        }
        if (isKeyDown(2056)) {
            this.selectedChoice++;
            if (this.selectedChoice > this.choiceCount - 1) {
                this.selectedChoice = 0;
            }
        }
    }

    private static void resetCamera() {
        cameraX2 = 0;
        cameraY2 = 0;
        cameraFocus = null;
    }

    public static void followActor(Fighter target, boolean follow) {
        if (!GameCanvas2.isCameraFollowing) {
            cameraFocus = target;
        }
        canInteract = follow;
        updateCamera(follow);
    }

    /**
     * Centers the target horizontally (x - 120) and places it cameraOffsetY below the view top.
     * The view is clamped to [0, mapPixelWidth - 240) and [0, groundLevel - 320), or to
     * cameraBounds {minX, minY, maxX, maxY} when confirmFlag is set.
     */
    private static void updateCamera(boolean snap) {
        if (cameraFocus != null) {
            cameraTargetX = cameraFocus.posX;
            cameraTargetY = cameraFocus.posY;
        } else if (isCameraFollowing && currentState == 10 && player.typeFlags > 0) {
            cameraTargetX = player.posX;
            if (cameraTargetY > cameraOffsetY) {
                cameraTargetY -= cameraSpeed;
                if (player.posY > cameraTargetY + cameraOffsetY) {
                    player.posY = cameraTargetY + cameraOffsetY;
                } else {
                    player.posY -= cameraSpeed;
                }
                if (player.posY < cameraTargetY - cameraOffsetY) {
                    player.posY = cameraTargetY - cameraOffsetY;
                }
                player.drawY = player.posY;
            } else if (cameraTargetY == cameraOffsetY) {
                if (player.posY > cameraTargetY + cameraOffsetY) {
                    player.posY = cameraTargetY + cameraOffsetY;
                }
                if (player.posY < cameraTargetY - cameraOffsetY) {
                    player.posY = cameraTargetY - cameraOffsetY;
                }
                player.drawY = player.posY;
            }
        }
        int desiredX = cameraTargetX - 120;
        short minX = (confirmFlag ? cameraBounds[0] : 0);
        int maxX = (confirmFlag ? cameraBounds[2] : (mapPixelWidth - 240));
        if (desiredX < minX) {
            desiredX = minX;
        } else if (desiredX >= maxX) {
            desiredX = maxX - 1;
        }
        if (currentState == 10) {
            if (flagAf) {
                if (!flagAj && !exitRequested && !flagX && !flagAh) {
                    flagAg = false;
                }
                if (cameraOffsetY < 220) {
                    cameraOffsetY += cameraOffset / 2;
                }
            }
            if (flagAg) {
                flagAf = false;
                if (cameraOffsetY > 120) {
                    cameraOffsetY -= 8;
                }
            }
        }
        int desiredY = cameraTargetY - cameraOffsetY;
        short minY = (confirmFlag ? cameraBounds[1] : 0);
        int maxY = (confirmFlag ? cameraBounds[3] : (groundLevel - 320));
        if (desiredY < minY) {
            desiredY = minY;
        } else if (desiredY >= maxY) {
            desiredY = maxY - 1;
            // A map shorter than the screen makes maxY negative, so the top is pinned to 0.
            if (desiredY < 0) {
                desiredY = 0;
            }
        }
        if (shakeFrames > 0) {
            // Alternates ±4 pixels per frame. With snap the position is overwritten below, so the
            // shake only shows while easing.
            cameraY2 += shakeFrames % 2 == 1 ? 4 : -4;
            shakeFrames--;
        }
        if (snap) {
            cameraX2 = desiredX;
            cameraY2 = desiredY;
            cameraTargetX = desiredX + 120;
            cameraTargetY = desiredY + cameraOffsetY;
        } else {
            int dx = desiredX - cameraX2;
            int dy = desiredY - cameraY2;
            int absDx;
            int absDy;
            // A step longer than 30 on the dominant axis is cut to 30, and the other axis is
            // scaled by the same slope in 8.8 fixed point. Example: dx 90, dy 45 give slope 128,
            // so dx 30 and dy 15.
            if ((absDx = Math.abs(dx)) > (absDy = Math.abs(dy))) {
                if (absDx > 30) {
                    int slope = (dy << 8) / dx;
                    dy = (dx = (dx > 0 ? 30 : -absDy)) * slope >> 8;
                }
            } else if (absDx < absDy && absDy > 30) {
                int slope = (dx << 8) / dy;
                dx = (dy = (dy > 0 ? 30 : -absDy)) * slope >> 8;
            }
            // x closes only half the remaining step per frame, and y the whole step.
            cameraX2 += dx / 2;
            cameraY2 += dy;
        }
        // Settled when the desired and actual x fall in the same or an adjacent 4-pixel band.
        // Example: 100 and 96 map to 25 and 24.
        if (desiredX >> 2 == cameraX2 >> 2 || (desiredX >> 2) - 1 == cameraX2 >> 2 || desiredX >> 2 == (cameraX2 >> 2) - 1) {
            canInteract = true;
        }
    }

    private static void collectGarbage() {
        System.gc();
    }

    // Returns two tile indices packed into one int, the first one in the upper 16 bits.
    private static int projectToTile(int x, int y) {
        x += mapPixelWidth;
        y += groundLevel + (GameCanvas2.cameraY3 >> 1);
        int halfTileWidth = GameCanvas2.cameraX3 >> 1;
        int halfX = x >> 1;
        return ((y + halfX) / halfTileWidth << 16) + (y - halfX) / halfTileWidth;
    }

    private static int randomInRange(int mode, int min, int max) {
        // Non-short-circuit &. Both bounds at or below zero yield 0. Otherwise max must exceed
        // min, or % divides by zero.
        if (min <= 0 & max <= 0) {
            return 0;
        }
        // Unsigned shift keeps the draw non-negative.
        final int value = random.nextInt() >>> 1;
        int i;
        switch (mode) {
            case 0: {
                // Mode 0 gives [min, max), and mode 1 gives the negated range (-max, -min].
                i = value % (max - min) + min;
                break;
            }
            case 1: {
                i = -value % (max - min) - min;
                break;
            }
            case 2: {
                final int nextInt;
                // Mode 2 uses the same draw for sign and value, so the result is in [min, max) or
                // (-max, -min).
                i = ((nextInt = random.nextInt()) < 0) ? (nextInt % (max - min) - min) : (nextInt % (max - min) + min);
                break;
            }
            case 3: {
                i = ((random.nextInt() < 0) ? (random.nextInt() % (max - min) - min) : (random.nextInt() % (max - min) + min));
                break;
            }
            default: {
                return 0;
            }
        }
        return i;
    }

    /**
     * Reads from the cached keyNames when loaded. Otherwise it streams the resource and skips a
     * two-byte header and index strings, so cost grows with index. On failure it logs and returns
     * the initial value.
     */
    public static String readString(int index) {
        if (keyNames != null) {
            return keyNames[index];
        }
        String s = "";
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(ResourcePaths.resourcePaths[113]));
        try {
            stream.readUnsignedShort();
            for (int j = 0; j < index; j++) {
                stream.readUTF();
            }
            s = stream.readUTF();
        } catch (Exception e) {
            logError("s");
        } finally {
            try {
                stream.close();
                // Runs on every uncached read and also drops bgData.
                bgData = null;
                System.gc();
            } catch (IOException e) {
            }
        }
        return s;
    }
}
