package unnamed;

import game.FontDate;
import game.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas, and also the Runnable that its own constructor starts on a new thread. Nearly
 * all state is static, so every instance shares it and it outlives any one canvas; the static
 * block below sets it up once per class load.
 */
public final class GameCanvas2 extends Canvas implements Runnable, Assets {
    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style and small size; every text
     * measurement below comes from this font.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    public static final int cellWidth;
    public static final int asciiCharWidth;
    public static final int lineHeight;
    public static boolean gameStarted;
    public static boolean musicOn;
    public static boolean paused2;
    public static Fighter bossSprite;
    public static Main midlet;
    public boolean dirty2;
    public boolean fireHeld;
    public static boolean gameOver;
    public static boolean flagU;
    public static int countV;
    public static ActorState gameData;
    public static int frameCounter;
    public static int countY;
    public static boolean dragging;
    public static int frameCount;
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
    public static int countV2;
    public static int coinCount;
    public static boolean flagX;
    public static boolean flagY;
    public static boolean dialogOpen;
    public static boolean exitRequested;
    public static boolean flagAb;
    public static boolean flagAc;
    public static boolean flagAd;
    public static boolean flagAe;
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
    public static Image spriteSheet;
    public static Graphics backBuffer;
    public static FontRenderer currentLevel;
    public static byte[][] levelData;
    public static int countAF;
    public static boolean fading;
    public static int countAH;
    public static Fighter dialogPanel;
    public static boolean dialogShown;
    public static int cameraX;
    public static int cameraY;
    public boolean keyHeld;
    public int selectedIndex;
    public String[] menuLabels;
    public String[] helpLabels;
    public static String playerName;
    public static String playerTitle;
    public int animFrame;
    public int pageY;
    public int pageScale;
    public int pageOffset;
    public int pageFrame;
    public boolean pageDirty;
    public static int[] scoreDigits;
    public static String hintText;
    public static int baseTick;
    public byte mode;
    public boolean modeChanged;
    public static boolean[] enabledFlags;
    public static boolean[] mapLoaded;
    public static int[][][] levelLayout;
    public static int[] itemSlots;
    public static byte levelMode;
    public static int gridSize;
    public static boolean gridReady;
    public static int gridSizeCopy;
    private Image[] cachedImages2;
    private String[] cachedNames;
    public static byte dialogType;
    public static boolean phaseFlag;
    public static boolean bossPhase;
    public static boolean bossIntro;
    public static byte attackType;
    public static byte defenseType;
    public static byte animStep;
    public static int delay;
    public static byte phase;
    public int layoutOffset;
    public static int scoreX;
    public static int flashTimer;
    public static boolean paused;
    public static byte phase2;
    public static boolean flagReset;
    public int baseScoreX;
    public int bonusPercentX;
    public int itemW;
    public int bonusScoreX;
    public static int comboCount;
    public static int comboMax;
    public static int stage;
    public static int baseMultiplier;
    public static int levelIndex;
    public int dialogStep;
    public static int cameraOffset;
    public static int groundY;
    public static int hitCount;
    public int dropIndex;
    public static int[] pathX;
    public static int[] pathY;
    public static Fighter currentSprite;
    public Fighter selectedSprite;
    public static boolean isPaused2;
    public static boolean pauseFlag;
    public static int volume;
    public static boolean helpShown;
    public static boolean skillUpgradePending;
    public static boolean aboutShown;
    public static boolean[] triggerA;
    public static boolean[] itemFlags;
    public static boolean[] shopFlags;
    public int loopCounter;
    public static int[] skillLevels;
    public static int[] skillIcons;
    public static int bagCountA;
    public static int bagCountB;
    public static int bagCountC;
    public static boolean[] equipFlags;
    public static String formattedText;
    public static String[] dialogLines;
    public String[] pageLines;
    public String currentText;
    public static byte menuCount2;
    public byte linesPerPage;
    public static byte codeByte;
    public static int commandIndex;
    public int commandCount;
    public boolean listFlag;
    public boolean dirty;
    public static String emptyText;
    public static long lastFrameTime;
    public static long elapsedTime;
    public static final short[] stepTable;
    public static int frameCount2;
    public static int lastIndexA;
    public static int commandPointer;
    public static short[][][] animFrames;
    public static short[] animIndex;
    public static boolean animPlaying;
    public static boolean animLoop;
    public static Fighter activeWidget;
    public static int animTick;
    public static boolean animDone;
    public static byte currentState;
    public static byte previousState;
    public static byte gameState;
    public static int stateTimer;
    public int listIndex;
    public boolean cursorFlag;
    public boolean busy;
    public boolean rowDirty;
    public int cursorRow;
    public int rowStart;
    public static Image loadedImage;
    public static boolean dialogOpen2;
    public static String dialogTitle;
    public static int iconId;
    public static boolean finished;
    public static String[] introLines;
    public static char[][] dialogText;
    public static String dialogString;
    public static int dialogState;
    public static final int charsPerLine;
    public static int buttonX;
    public static int buttonY;
    public static int buttonW;
    public static int buttonH;
    public static int buttonIndex;
    public static boolean buttonDown;
    public static int dialogHeight2;
    public static int dialogMode;
    public static boolean dialogDone;
    public static int[] colorPalette;
    public static final int dialogMaxHeight;
    public static final int dialogY;
    public static int buttonWidth;
    public static final int buttonHeight;
    public static int buttonX2;
    public static final int buttonY2;
    public static final int panelMid;
    public static final int panelEdge;
    public static int scrollIndex;
    public static Image iconImage;
    public static int dialogAlign;
    public static int[] iconIds;
    public static int animationMode;
    public static int animationRow;
    public static int animationRows;
    public static int animationTick;
    public static int animationStep;
    public static int animationFrame;
    public static int selTop;
    public static int animationActive;
    public static int rowCount;
    public static int colCount;
    public static boolean selActive;
    public static String selLabel;
    public static int selCount;
    public static final int listRowH;
    public static final int listRowY;
    public static final int listRowEnd;
    public static boolean isDialogOpen;
    public static String[] dialogLines2;
    public static final int gridRowH;
    public static final int gridRowY;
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
    public static int hudX;
    public static int saveMenuRows;
    public static int shopCols;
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
    public static boolean screenFull;
    public static boolean isCameraFollowing;
    public static short cameraSpeed;
    public static int mapPixelWidth;
    public static int groundLevel;
    public int mapOffset;
    public static int cameraX3;
    public static int cameraY3;
    public static Random random;
    public static String[] keyNames;
    public static byte[] saveBytes;
    public static int paletteCount;
    public static byte[] cachedPixels;
    public static int spriteCount;
    public static int frameCount3;
    public static short[] frameIds;
    public static int[] spriteStates;
    public static int[] spriteFlags;
    public static int[] spriteFrame;
    public static short[] enemyIds;
    public static short[] bulletIds;
    public static int actionCount;
    public static short[] actionIds;
    public static short[] actionFlags;
    public static short[][] actionParts;
    public static byte[][][] actionData;
    public static int layerIndex;
    public static int layerCount;
    public static int curtainSize;
    public static int curtainSpeed;
    public static boolean effectActive;
    public static Fighter effectWidget;
    public static boolean curtainClosing;
    public static boolean inDialog;
    public static boolean layerDone;
    public static boolean layerVisible;
    public static Image[] animImages;
    public static Sprite[] anims;
    public static int animCount;
    public static int[] animStates;
    public static final Object[] cachedImages;
    public static Fighter[] actors;
    public static Fighter[] objects;
    public static int actorCount;
    public static int objectCount;
    public static int panelMax;
    public static int freeIndex;
    public static int panelCurrent;
    public static byte[] bgData;
    public static int bgIndex;
    public static Player[] players;
    public static boolean midiReady;
    public static int countGe;
    public static int loopCount;
    public static long lastPlayTime;
    public static int keysPrev;
    public static int keyState;
    public static int keysReleased;
    public static int musicPos;
    public static int musicLen;
    public static int holdFrames;
    public static int keyState2;
    public static int[] keyTimers;
    public static int[] musicDurations;
    public static int[] itemOwned;

    static {
        Font.getDefaultFont();
        // Must be assigned before the width and height reads below, which all go through font.
        font = smallFont;
        // One fixed character sets the grid cell width; every layout constant derived later in
        // this block depends on it.
        cellWidth = font.charWidth((char) 20013);
        asciiCharWidth = font.charWidth((char)'A');
        // When the cell is exactly as tall as the font, two pixels are added so stacked lines
        // don't touch. For example, cell 12 with height 12 gives 14, and cell 12 with height 14
        // gives 14.
        lineHeight = cellWidth == font.getHeight()?cellWidth + 2:font.getHeight();
        gameStarted = false;
        musicOn = false;
        paused2 = true;
        new ActorState();
        new ActorState();
        new ActorState();
        new ActorState();
        new ActorState();
        new ActorState();
        new ActorState();
        gameData = new ActorState();
        frameCounter = -1;
        countY = -1;
        dragging = false;
        frameCount = 0;
        countB = 1;
        countC = 2;
        coins = 3;
        countE = 4;
        hasPaidVersion = false;
        coins2 = 0;
        bonusScore = 0;
        bonus = 0;
        bonus3Earned = false;
        bonus2Earned = false;
        cursor = 0;
        countV2 = 0;
        coinCount = 0;
        flagX = false;
        flagY = false;
        dialogOpen = false;
        exitRequested = false;
        flagAb = false;
        flagAc = false;
        flagAd = false;
        flagAe = false;
        flagAf = false;
        flagAg = false;
        flagAh = false;
        flagAi = false;
        flagAj = false;
        baseScore = 0;
        bonusEnabled = false;
        // Both arrays have 25 entries and are saved and loaded element by element, so their
        // lengths are part of the record layout.
        counters = new int[25];
        countersFlags = new boolean[25];
        bombCount = 0;
        bonusA = 0;
        bonus2 = 0;
        animFrame2 = 0;
        bonusD = 0;
        bonusE = 0;
        bonusF = 0;
        bonusG = 0;
        bonusH = 0;
        inventoryOpen = false;
        currentScene = 3;
        currentLevel = new FontRenderer();
        playerName = null;
        playerTitle = null;
        hintText = "";
        baseTick = 0;
        // Eleven flags, all saved as booleans; changing the count changes the record layout.
        enabledFlags = new boolean[]{true, true, true, true, true, true, true, true, true, true, true};
        levelMode = 0;
        gridSize = 19;
        // Copies the value once at class load; a later change to gridSize does not reach
        // gridSizeCopy.
        gridSizeCopy = gridSize;
        dialogType = 0;
        attackType = 0;
        defenseType = 0;
        animStep = 0;
        delay = 0;
        phase = 0;
        scoreX = 0;
        flashTimer = 0;
        paused = false;
        phase2 = 0;
        flagReset = false;
        comboCount = 0;
        comboMax = 0;
        stage = 1;
        baseMultiplier = 1;
        String[] skillNames = {"", "\u5173\u5361\u6fc0\u6d3b", "\u98ce\u8f66", "\u62a4\u8eab", "\u5929\u9041"};
        cameraOffset = 0;
        groundY = 0;
        hitCount = 0;
        pathX = new int[3];
        pathY = new int[3];
        isPaused2 = false;
        volume = 70;
        helpShown = false;
        skillUpgradePending = false;
        aboutShown = false;
        triggerA = new boolean[]{false, false, false, false, false, false, false};
        itemFlags = new boolean[]{false, false, false};
        shopFlags = new boolean[]{false, false, false, false};
        // Seven entries, each written as an int in the save record.
        skillLevels = new int[]{0, 0, 0, 0, 0, 0, 0};
        skillIcons = new int[]{134, 133, 127, 135, 126, 130, 131};
        bagCountA = 0;
        bagCountB = 0;
        bagCountC = 0;
        equipFlags = new boolean[]{false, false, false};
        formattedText = "";
        emptyText = "";
        elapsedTime = 15L;
        new ActorState();
        stepTable = new short[400];
        lastIndexA = -1;
        commandPointer = -1;
        animPlaying = false;
        finished = true;
        introLines = new String[4];
        dialogText = new char[2][];
        dialogState = 2;
        // This is integer division, and cellWidth must not be zero or class initialization fails
        // with ArithmeticException. A cellWidth of 15 gives 15 characters; 16 gives 14.
        charsPerLine = 225 / cellWidth;
        buttonH = 0;
        // Room for two text lines plus 12 pixels; with lineHeight 14, dialogMaxHeight is 40 and
        // dialogY is 280.
        dialogMaxHeight = lineHeight * 2 + 12;
        dialogY = 320 - dialogMaxHeight;
        buttonWidth = cellWidth * 4 + 20;
        buttonHeight = lineHeight + 10;
        buttonX2 = 5;
        // Sits 3 pixels above the dialog. With lineHeight 14, buttonHeight is 24, buttonY2 is 320
        // - 40 - 3 - 24 = 253, panelMid is 253 + 5 = 258 and panelEdge is 285.
        buttonY2 = 320 - dialogMaxHeight - 3 - buttonHeight;
        panelMid = buttonY2 + (buttonHeight - lineHeight) / 2;
        panelEdge = dialogY + 5;
        iconIds = new int[]{111, 112};
        new Random();
        // The list, grid and banner rows share one shape: lineHeight + 10 tall and centred on y
        // 160. With lineHeight 14, each is 24 tall starting at 148, and the text offsets land at
        // 153.
        listRowH = lineHeight + 10;
        listRowY = 160 - listRowH / 2;
        listRowEnd = listRowY + 5;
        gridRowH = lineHeight + 10;
        gridRowY = 160 - gridRowH / 2;
        bannerHeight = lineHeight + 10;
        dialogHeight = 160 - bannerHeight / 2;
        bannerTextY = dialogHeight + 5;
        canUse = true;
        fxIndex = -1;
        pairA = new int[]{3, 0};
        pairB = new int[]{3, 0};
        int[] firstPair = {1, 0};
        int[] secondPair = {3, 0};
        System.currentTimeMillis();
        // Sized from the shop menu labels, so it follows that array's length.
        saveMenuRows = FontDate.SHOP_MENU_S.length;
        shopCols = 3;
        isSpendConfirmOpen = false;
        bonusReady = false;
        isChoicesOpen = false;
        confirmFlag = false;
        cameraBounds = new short[4];
        cameraOffsetY = 205;
        isCameraFollowing = false;
        // Seeded from the clock, so sequences differ from run to run.
        random = new Random(System.currentTimeMillis());
        curtainSpeed = 0;
        // One slot per resource path, indexed in step with ResourcePaths.resourcePaths.
        cachedImages = new Object[ResourcePaths.resourcePaths.length];
        panelMax = 400;
        countGe = 0;
        loopCount = -1;
        keyTimers = new int[32];
        musicDurations = new int[]{17, 6, 23, 7, 5};
        new ActorState();
        // Six slots exist, but saveGame and loadGame move only the first five, so the last one
        // never persists.
        itemOwned = new int[6];
    }

    public static GameCanvas2 getGame() {
        // Returns the instance held by Main.canvas, not a reference kept by this class.
        return Main.canvas;
    }

    public GameCanvas2(Main main) {
        new ActorState();
        this.animFrame = 0;
        this.pageY = 0;
        this.pageScale = 1;
        this.pageOffset = 0;
        this.pageFrame = 0;
        this.pageDirty = false;
        this.cachedImages2 = new Image[4];
        this.cachedNames = new String[4];
        // cameraOffsetY starts at 205, so this is 0 unless the offset was changed before the
        // canvas was built.
        this.layoutOffset = cameraOffsetY - 205;
        this.baseScoreX = 0;
        this.bonusPercentX = 0;
        this.itemW = 0;
        this.bonusScoreX = 0;
        this.dialogStep = 0;
        this.dropIndex = 0;
        this.loopCounter = 0;
        this.currentText = "";
        font.stringWidth(FontDate.SYSTEM_MENU_S[0]);
        this.commandCount = FontDate.SYSTEM_MENU_S.length;
        this.cursorRow = 0;
        this.rowStart = 1;
        midlet = main;
        this.setFullScreenMode(true);
        initStepTable();
        loadStringTable();
        loadRecord();
        // Started last, after the three setup calls above, so run() never races them.
        new Thread(this).start();
    }

    // Returns the glyph bitmap stored for the given character.
    private static byte[] lookupText(String text) {
        // The row chosen is the position of text inside this fixed character list, so levelData
        // rows must follow exactly that order. A text not in the list gives -1, and indexing then
        // throws ArrayIndexOutOfBoundsException; a longer text resolves to where its first match
        // starts.
        return levelData["()012345BQos\u72fc\u7259\u7b49\u7ea7\u7ecf\u9a8c\u751f\u547d\u9b54\u529b\u653b\u51fb\u9632\u5fa1\u66f4\u6362\u53d6\u6d88\u5c5e\u76f8\u514b\u5236\u51fa\u6218\u4f11\u606f\u6280\u80fd\u5bc4\u5b58\u653e\u5347\u9053\u5177\u88c5\u5907\u6750\u6599\u4f7f\u7528\u5408\u6210\u4e70\u5165\u5356\u672a\u6355\u6349\u6027\u683c\u7ffb\u9875\u73b0\u6709\u6570\u91cf\u9057\u5fd8\u5de6\u53f3\u91d1\u9a7e\u9a6d\u98de\u9f99\u9524\u706b\u679c\u53cc\u500d\u94b1\u4eba\u7269\u5ba0\u5750\u9a91\u80cc\u5305\u56fe\u9274\u5f3a\u58ee\u6d3b\u52c7\u731b\u56de\u518d\u6655\u6bd2\u7a7f\u523a\u865a\u5f31\u795e\u65e0\u5730\u6c34\u98ce\u6697\u4fdd\u6e38\u620f\u5e2e\u52a9\u4e3b\u83dc\u5355\u8bbe\u7f6e\u8d85\u5546\u5e97\u8054\u7f51\u6311\u79ef\u5206\u5956\u52b1\u67e5\u8be2\u89c4\u5219\u793e\u533a\u6740\u5f00\u542f\u86cb\u666e\u901a\u6676\uff1f\u952e\u91cc\u810a\u8089\u5e26\u9aa8\u4e94\u82b1\u5c0f\u4e2d\u5927\u51b7\u9759\u5b9e\u70ed\u8840\u65ad\u6562\u5929\u8d50\u79cd\u5b50\u667a\u6167\u7834\u574f\u81f4\u5e78\u8fd0\u8d22\u5bcc\u7532\u836f\u7cbe\u7075\u5495\u565c\u725b\u7c73\u9e21\u89d2\u957f\u6bdb\u8c61\u9a6f\u9e7f\u9f9f\u80d6\u5934\u9c7c\u5438\u5b9d\u8c79\u70c8\u9e1f\u521a\u9762\u5377\u8759\u8760\u547c\u52b2\u7206\u6597\u72b8\u6885\u516b\u4ed9\u6bd4\u76ee\u6ce1\u5251\u9f7f\u864e\u6c14\u9f13\u841d\u535c\u5154\u6076\u901f\u594b\u4e00\u65a7\u5410\u73e0\u4e09\u8fde\u65a9\u7edd\u5bf9\u96f6\u5ea6\u6781\u66b4\u788e\u51b2\u708e\u63d0\u6cd5\u7387\u6389\u843d\u6dec\u94c1\u51c0\u5316\u6062\u590d\u58c1\u5168\u5723\u5149\u88c2\u96f7\u77f3\u51b0\u67f1\u96ea\u7403\u70b8\u5899\u65cb\u95ea\u7535\u573a\u9635\u7fa4\u96e8\u6ce2\u5217\u72f1\u9668\u9525\u7a81\u54ac\u805a\u55b7\u6c99\u57df\u706d\u5317\u72ee\u9e6b\u7ffc\u5973\u5e73\u5eb8\u80c6\u4efb\u987d\u56fa\u5192\u8fdb\u8001\u72e1\u733e\u81ea\u8d1f\u820d\u5b64\u50b2\u786c\u8d1d\u68d2\u6392\u5203\u6d77\u87ba\u9489\u7280\u6708\u5de8\u7425\u73c0\u722a\u53e4\u730e\u5e03\u515c\u76ae\u4e9a\u9ebb\u8863\u91ce\u732a\u85e4\u8c82\u9cde\u82ad\u8549\u5357\u74dc\u866b\u670d\u94e0\u54c8\u9c81\u517d\u5c16\u5229\u7fce\u7360\u7eff\u77ff\u84dd\u7ea2\u9ec4\u8db3\u8fdc"
                .indexOf(text)];
    }


    private static boolean hasSaveRecord() {
        try {
            // Opening with create set to false throws when no store exists; that and any other
            // failure read as no save.
            return RecordStore.openRecordStore("RenZheQieShuiGuoYiDong", false).getNumRecords() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static void saveGame() {
        try {
            // Created on the first save.
            RecordStore store = RecordStore.openRecordStore("RenZheQieShuiGuoYiDong", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The write order and types here form the record layout, and loadGame reads the same
            // sequence, so both must change together. The current size is seven ints and one
            // boolean (29 bytes), then 7 skill ints (28), 25 counter ints (100), 25 counter flags
            // (25), 11 enabled flags (11) and 5 item ints (20): 213 bytes in all.
            out.writeInt(coins2);
            out.writeBoolean(bonusEnabled);
            out.writeInt(bombCount);
            out.writeInt(baseMultiplier);
            out.writeInt(stage);
            out.writeInt(cursor);
            out.writeInt(countV2);
            out.writeInt(coinCount);

            for (int i = 0; i < skillLevels.length; ++i) {
                out.writeInt(skillLevels[i]);
            }

            for (int i = 0; i < counters.length; ++i) {
                out.writeInt(counters[i]);
            }

            for (int i = 0; i < countersFlags.length; ++i) {
                out.writeBoolean(countersFlags[i]);
            }

            for (int i = 0; i < enabledFlags.length; ++i) {
                out.writeBoolean(enabledFlags[i]);
            }

            for (int i = 0; i < 5; ++i) {
                out.writeInt(itemOwned[i]);
            }

            byte[] data = bytes.toByteArray();
            // Overwrite the latest record if one exists, otherwise create it.
            if (store.getNumRecords() > 0) {
                // After a first save the store holds record 1 and the next ID is 2, so later saves
                // rewrite record 1 instead of adding a second record.
                if (store.getNextRecordID() == 1) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
                }
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and logged but not rethrown, so callers cannot tell whether the
            // save landed.
            logError("save");
        }

    }

    private static void loadGame() {
        DataInputStream in = null;

        try {
            // With no store yet this throws, so a first run ends in the catch with every field
            // untouched.
            RecordStore store = RecordStore.openRecordStore("RenZheQieShuiGuoYiDong", false);
            Object unusedRecord = null;
            byte[] record;
            // Same record choice as saveGame: the newest ID, which is the next ID minus one.
            if (store.getNextRecordID() == 1) {
                record = store.getRecord(1);
            } else {
                record = store.getRecord(store.getNextRecordID() - 1);
            }

            ByteArrayInputStream bin = new ByteArrayInputStream(record);
            in = new DataInputStream(bin);
            // Fields are assigned as they are read, so a record that ends early (EOFException)
            // leaves the earlier fields loaded and the rest at their previous values.
            coins2 = in.readInt();
            bonusEnabled = in.readBoolean();
            bombCount = in.readInt();
            baseMultiplier = in.readInt();
            stage = in.readInt();
            cursor = in.readInt();
            countV2 = in.readInt();
            coinCount = in.readInt();

            // Loop bounds come from the current array lengths, so the record must have been
            // written with the same lengths.
            for (int i = 0; i < skillLevels.length; ++i) {
                skillLevels[i] = in.readInt();
            }

            for (int i = 0; i < counters.length; ++i) {
                counters[i] = in.readInt();
            }

            for (int i = 0; i < countersFlags.length; ++i) {
                countersFlags[i] = in.readBoolean();
            }

            for (int i = 0; i < enabledFlags.length; ++i) {
                enabledFlags[i] = in.readBoolean();
            }

            for (int i = 0; i < 5; ++i) {
                itemOwned[i] = in.readInt();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            logError("load");
            // The finally block still closes the stream after this return.
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }

        }

    }

    private static void initStepTable() {
        // Only these three entries are set; the rest of the 400 keep the zero they were allocated
        // with.
        stepTable[0] = 0;
        stepTable[1] = 1;
        stepTable[2] = 0;
    }

}
