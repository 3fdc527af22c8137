package unnamed;

import game.FontDate;
import game.Main;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas, and also the Runnable that its own constructor starts on a new thread. Nearly
 * all state is static, so every instance shares it and it outlives any one canvas; the static
 * block below sets it up once per class load.
 * <p>
 * This canvas holds the game's shared state in static fields and dispatches input and drawing on
 * the byte state. All layout assumes a 240x320 screen.
 * <p>
 * Drawing is laid out for a 240 x 320 screen, where 120 and 160 are its centre and 240 and 320 its
 * edges.
 * <p>
 * Canvas whose drawResults paints a four-row results screen and animates it by one step per call.
 * It keeps its progress in the static fields below.
 * <p>
 * Canvas for the game's status screen, story cut-ins and in-play HUD. Almost all game state is
 * static, so every instance shares one score, coin count and stage.
 * <p>
 * Game canvas holding the main loop, state transitions, dialog drawing and the script interpreter.
 * <p>
 * Draws dialog panels, framed boxes and screen wipe transitions. All coordinates assume a 240x320
 * screen.
 */
public final class GameCanvas2 extends Canvas implements Runnable, PaletteTables {
    private static final int ACTION_MAIN_MENU = 3;
    private static final int ACTION_INSTALL = 10;
    private static final int ACTION_ABOUT = 13;
    private static final int ACTION_CONTINUE = 14;
    private static final int ACTION_ENTER_CONFIRM = 21;
    private static final int ACTION_START_GAME = 35;
    private static final int ACTION_REFRESH = 99;
    private static final int ACTION_RESET = 100;
    /**
     * Every text measurement below comes from this font.
     */
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    public static final int cellWidth;
    public static final int asciiCharWidth;
    public static final int lineHeight;
    public static boolean gameStarted;
    public static boolean musicOn;
    public static boolean paused2;
    public static Fighter bossSprite;
    public static Main midlet;
    public boolean pauseScreenShown;
    public boolean fireHeld;
    public static boolean gameOver;
    public static boolean keyTriggersBlocked;
    public static int sceneIndex;
    public static StringList gameData;
    public static int spawnX;
    public static int spawnY;
    public static boolean dragging;
    public static int fireballSkill;
    public static int flyingShoesSkill;
    public static int slowFallSkill;
    public static int fruitMagnetSkill;
    public static int kiteSkill;
    public static boolean hasPaidVersion;
    public static int money;
    public static int bonusScore;
    public static int bonus;
    public static boolean bonus3Earned;
    public static boolean bonus2Earned;
    public static int cursor;
    public static int countV2;
    public static int coinCount;
    public static boolean whirlwindActive;
    public static boolean slowFallActive;
    public static boolean juiceSplashActive;
    public static boolean fireballActive;
    public static boolean flyingShoesActive;
    public static boolean jumpLowered;
    public static boolean controlsReversed;
    public static boolean fruitMagnetActive;
    public static boolean jumpRising;
    public static boolean flyingOrFalling;
    public static boolean reviveActive;
    public static boolean longJumpActive;
    public static boolean kiteActive;
    public static int baseScore;
    public static boolean bonusEnabled;
    public static int[] counters;
    public static boolean[] countersFlags;
    public static int bombCount;
    public static int combo;
    public static int bestCombo;
    public static int moveStep;
    public static int maxHeight;
    public static int jumpHeight;
    public static int largeFruitCount;
    public static int mediumFruitCount;
    public static int smallFruitCount;
    public static boolean shieldActive;
    public static int shieldHitsLeft;
    public static int[] enemyCounts;
    public static int[] enemyHealth;
    public static Image spriteSheet;
    public static Graphics backBuffer;
    public static FontRenderer currentLevel;
    public static byte[][] levelData;
    public static int fadeAlpha;
    public static boolean fading;
    public static int fadeDirection;
    public static Fighter dialogPanel;
    public static boolean dialogShown;
    public static int popupDuration;
    public static int popupTicks;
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
    /**
     * baseTick is the value the current digit has counted up to. comboCount is that digit's index
     * in scoreDigits. comboMax is the row being animated, from 0 to 3. comboCount and baseTick go
     * back to 0 whenever a row finishes.
     */
    public static int baseTick;
    public byte mode;
    public boolean modeChanged;
    public static boolean[] enabledFlags;
    public static boolean[] mapLoaded;
    /**
     * 40 rows, each an array of [type, x, y] entries built by generateLayout.
     */
    public static int[][][] levelLayout;
    /**
     * One value per chunk index: an item id or -1. loadMap reads the same value as a map id, where
     * -1 means a generated chunk.
     */
    public static int[] itemSlots;
    public static byte levelMode;
    public static int gridSize;
    public static boolean gridReady;
    public static int currentSegment;
    private Image[] promoImages;
    private String[] promoUrls;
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
    /**
     * resultPhase is 0 while the rows animate and 1 once all four are shown. Nothing in drawResults
     * sets it back to 0.
     */
    public static byte resultPhase;
    public static boolean flagReset;
    public int baseScoreX;
    public int bonusPercentX;
    public int itemW;
    public int bonusScoreX;
    public static int comboCount;
    public static int comboMax;
    /**
     * Counted from 1; stage tables are read at stage - 1.
     */
    public static int stage;
    public static int baseMultiplier;
    public static int bobOffset;
    public int dialogStep;
    public static int cameraOffset;
    public static int groundY;
    public static int hitCount;
    /**
     * Cycles 40..320 in steps of 40 once updateGame runs; drawScene offsets the backdrop by it.
     */
    public int dropIndex;
    public static int[] pathX;
    public static int[] pathY;
    public static Fighter currentSprite;
    public Fighter selectedSprite;
    public static boolean isSaveConfirmOpen;
    public static boolean pauseFlag;
    public static int volume;
    public static boolean helpShown;
    public static boolean skillUpgradePending;
    public static boolean aboutShown;
    public static boolean[] selectedSkillFlags;
    public static boolean[] itemFlags;
    public static boolean[] shopFlags;
    public int loopCounter;
    /**
     * Levels run 0 to 3; 3 is the maximum and cannot be upgraded.
     */
    public static int[] skillLevels; // 技能等级
    public static int[] skillIcons;
    /**
     * First skill shown in the three-row window, 0 to 4.
     */
    public static int firstShownSkill;
    /**
     * Selected skill, 0 to 6.
     */
    public static int selectedSkill;
    /**
     * Cursor row within the skill window.
     */
    public static int skillCursorRow;
    public static boolean[] equipFlags; // 当前选中的装备行
    public static String formattedText;
    public static String[] dialogLines;
    public String[] pageLines;
    public String currentText;
    public static byte pageCount;
    public byte linesPerPage;
    /**
     * Zero-based page of the text drawn by drawPagedText.
     */
    public static byte codeByte;
    /**
     * Selected row on the confirm screen; the marker is drawn at y 88 + commandIndex * 34.
     */
    public static int commandIndex;
    public int commandCount;
    public boolean listFlag;
    public boolean dirty;
    public static String emptyText;
    public static long lastFrameTime;
    public static long elapsedTime;
    public static final short[] stepTable;
    public static int scriptCount;
    public static int currentScript;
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
    public static boolean speechOpen;
    public static String dialogTitle;
    public static int iconId;
    public static boolean finished;
    public static String[] introLines;
    public static char[][] dialogText;
    public static String dialogString;
    public static int dialogState;
    public static final int charsPerLine;
    public static int chunkStart;
    public static int chunkEnd;
    /**
     * Number of dialog characters revealed so far. The draw loops read dialogText only below this
     * index.
     */
    public static int buttonW;
    public static int buttonH;
    public static int buttonIndex;
    public static boolean buttonDown;
    public static int speechPanelSize;
    /**
     * 0 grows the panel by 40 per frame up to 240; 1 grows it upward by 10 per frame up to
     * dialogMaxHeight.
     */
    public static int dialogMode;
    public static boolean dialogDone;
    public static int[] colorPalette;
    public static final int dialogMaxHeight;
    public static final int dialogY;
    public static int buttonWidth;
    public static final int buttonHeight;
    public static int titleBoxX;
    public static final int titleBoxY;
    public static final int panelMid;
    public static final int panelEdge;
    public static int scrollIndex;
    public static Image iconImage;
    public static int dialogAlign;
    public static int[] iconIds;
    /**
     * -1 means no transition is running, and paintTransition draws the frame normally.
     */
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
    public static String[] messageLines;
    public static final int gridRowH;
    public static final int gridRowY;
    public static boolean gridFlag;
    public static String bannerText;
    public static int bannerTimer;
    public static boolean canMove;
    public static int bannerX;
    public static final int bannerHeight;
    public static final int bannerY;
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
    public static final int[] pulseShiftX;
    public static final int[] pulseShiftY;
    /**
     * Selected item row, 0 to saveMenuRows - 1.
     */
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
    public static int viewX;
    public static int viewY;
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
    public static int tileWidth;
    public static int tileHeight;
    public static Random random;
    public static String[] keyNames;
    public static byte[] saveBytes;
    public static int paletteCount;
    public static byte[] cachedPixels;
    public static int spriteCount;
    public static int frameIdCount;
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
    public static Fighter[] objects;
    public static Fighter[] actors;
    public static int actorCount;
    public static int objectCount;
    public static int panelMax;
    public static int freeIndex;
    public static int panelCurrent;
    public static byte[] bgData;
    public static int bgIndex;
    public static Player[] players;
    public static boolean midiReady;
    public static int currentTrack;
    public static int loopCount;
    public static long lastPlayTime;
    public static int keysPrev;
    public static int keyState;
    public static int keysReleased;
    public static int musicPos;
    public static int musicLen;
    public static int holdFrames;
    public static int rawKeys;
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
        asciiCharWidth = font.charWidth('A');
        // When the cell is exactly as tall as the font, two pixels are added so stacked lines
        // don't touch. For example, cell 12 with height 12 gives 14, and cell 12 with height 14
        // gives 14.
        lineHeight = cellWidth == font.getHeight()?cellWidth + 2:font.getHeight();
        gameStarted = false;
        musicOn = false;
        paused2 = true;
        new StringList();
        new StringList();
        new StringList();
        new StringList();
        new StringList();
        new StringList();
        new StringList();
        gameData = new StringList();
        spawnX = -1;
        spawnY = -1;
        dragging = false;
        fireballSkill = 0;
        flyingShoesSkill = 1;
        slowFallSkill = 2;
        fruitMagnetSkill = 3;
        kiteSkill = 4;
        hasPaidVersion = false;
        money = 0;
        bonusScore = 0;
        bonus = 0;
        bonus3Earned = false;
        bonus2Earned = false;
        cursor = 0;
        countV2 = 0;
        coinCount = 0;
        whirlwindActive = false;
        slowFallActive = false;
        juiceSplashActive = false;
        fireballActive = false;
        flyingShoesActive = false;
        jumpLowered = false;
        controlsReversed = false;
        fruitMagnetActive = false;
        jumpRising = false;
        flyingOrFalling = false;
        reviveActive = false;
        longJumpActive = false;
        kiteActive = false;
        baseScore = 0;
        bonusEnabled = false;
        // Both arrays have 25 entries and are saved and loaded element by element, so their
        // lengths are part of the record layout.
        counters = new int[25];
        countersFlags = new boolean[25];
        bombCount = 0;
        combo = 0;
        bestCombo = 0;
        moveStep = 0;
        maxHeight = 0;
        jumpHeight = 0;
        largeFruitCount = 0;
        mediumFruitCount = 0;
        smallFruitCount = 0;
        shieldActive = false;
        shieldHitsLeft = 3;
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
        // currentSegment.
        currentSegment = gridSize;
        dialogType = 0;
        attackType = 0;
        defenseType = 0;
        animStep = 0;
        delay = 0;
        phase = 0;
        scoreX = 0;
        flashTimer = 0;
        paused = false;
        resultPhase = 0;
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
        isSaveConfirmOpen = false;
        volume = 70;
        helpShown = false;
        skillUpgradePending = false;
        aboutShown = false;
        selectedSkillFlags = new boolean[]{false, false, false, false, false, false, false};
        itemFlags = new boolean[]{false, false, false};
        shopFlags = new boolean[]{false, false, false, false};
        // Seven entries, each written as an int in the save record.
        skillLevels = new int[]{0, 0, 0, 0, 0, 0, 0};
        skillIcons = new int[]{134, 133, 127, 135, 126, 130, 131};
        firstShownSkill = 0;
        selectedSkill = 0;
        skillCursorRow = 0;
        equipFlags = new boolean[]{false, false, false};
        formattedText = "";
        emptyText = "";
        elapsedTime = 15L;
        new StringList();
        stepTable = new short[400];
        currentScript = -1;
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
        titleBoxX = 5;
        // Sits 3 pixels above the dialog. With lineHeight 14, buttonHeight is 24, titleBoxY is 320
        // - 40 - 3 - 24 = 253, panelMid is 253 + 5 = 258 and panelEdge is 285.
        titleBoxY = 320 - dialogMaxHeight - 3 - buttonHeight;
        panelMid = titleBoxY + (buttonHeight - lineHeight) / 2;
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
        bannerY = 160 - bannerHeight / 2;
        bannerTextY = bannerY + 5;
        canUse = true;
        fxIndex = -1;
        pulseShiftX = new int[]{3, 0};
        pulseShiftY = new int[]{3, 0};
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
        currentTrack = 0;
        loopCount = -1;
        keyTimers = new int[32];
        musicDurations = new int[]{17, 6, 23, 7, 5};
        new StringList();
        // Six slots exist, but saveGame and loadGame move only the first five, so the last one
        // never persists.
        itemOwned = new int[6];
    }

    public static GameCanvas2 getGame() {
        // Returns the instance held by Main.gameScreen, not a reference kept by this class.
        return Main.gameScreen;
    }

    public GameCanvas2(Main main) {
        Fighter.canvas = this;
        new StringList();
        this.animFrame = 0;
        this.pageY = 0;
        this.pageScale = 1;
        this.pageOffset = 0;
        this.pageFrame = 0;
        this.pageDirty = false;
        this.promoImages = new Image[4];
        this.promoUrls = new String[4];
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
        // The game opens on the logo (state 1), which leads to the sound question and the menu.
        changeState((byte) 1, 4, null);
        // Started last, after the setup calls above, so run() never races them.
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
            RecordStore store = RecordStore.openRecordStore("RenZheQieShuiGuoYiDong", false);
            boolean saved = store.getNumRecords() > 0;
            store.closeRecordStore();
            return saved;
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
            out.writeInt(money);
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
            money = in.readInt();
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
   // Splits the score text into its digits, last digit first
   private static void setScoreText(String text) {
      // The digits are rebuilt only when the text changes. hintText must be non-null before the
      // first call, and a null argument throws once it has been assigned.
      if (!hintText.equals(text)) {
         hintText = text;
         scoreDigits = new int[hintText.length()];

         for (int i = hintText.length() - 1; i >= 0; --i) {
            // For example, "305" gives {5, 0, 3}. Any non-digit character throws
            // NumberFormatException.
            scoreDigits[hintText.length() - 1 - i] = Integer.parseInt(hintText.substring(i, i + 1));
         }

      }
   }


   /**
    * Codes 1 and 43, and any code not listed, do nothing.
    */
   private void dispatchCommand(byte command) {
      switch (command) {
      case 1:
         {
            return;
         }

      case ACTION_MAIN_MENU:
         {
            resetMenu();
            return;
         }

      case 4:
         {
            initMenu();
            return;
         }

      case 5:
         {
            codeByte = 0;
            return;
         }

      case 6:
         {
            codeByte = 0;
            return;
         }

      case ACTION_INSTALL:
         {
            initGame();
            return;
         }

      case ACTION_ABOUT:
         {
            stopMusic(currentTrack, false);
            drawBackground = false;
            return;
         }

      case ACTION_CONTINUE:
         {
            drawBackground = false;
            return;
         }

      case ACTION_ENTER_CONFIRM:
         {
            commandIndex = 0;
            break;
         }

      case ACTION_START_GAME:
         {
            initGame();
            return;
         }

      case 43:
         {
            return;
         }

      case ACTION_REFRESH:
         {
            repaint();
            // serviceRepaints blocks until the pending paint finishes, so the current screen is
            // shown before loadImages runs.
            serviceRepaints();
            loadImages();
            return;
         }

      case ACTION_RESET:
         {
            resetState();
            return;
         }
      }

   }

   // Releases what the given state held when it is left
   private void dispatchStage(int id) {
      switch (id) {
      case 1:
         {
            return;
         }

      case 3:
         {
            return;
         }

      case 4:
         {
            loadMenuImages();
            return;
         }

      // States 5 and 6 share the same exit handling.
      case 5:
      case 6:
         {
            leaveInfoState();
            break;
         }

      case 10:
         {
            leaveEndlessState();
            return;
         }

      case 14:
         {
            return;
         }

      case 15:
         {
            return;
         }

      case 21:
         {
            loadBattleImages();
            return;
         }

      case 24:
         {
            return;
         }

      case 26:
         {
            loadMapImages();
            return;
         }

      case 28:
         {
            return;
         }

      case 34:
         {
            unloadHelpAssets();
            return;
         }

      case 37:
      case 38:
         {
            unloadMenuAssets();
            return;
         }

      case 39:
         {
            unloadTitleAssets();
            return;
         }

      case 43:
         {
            preloadImages();
            return;
         }

      case 99:
         {
            unloadImages();
            return;
         }

      case 100:
         {
            restoreLevel();
            return;
         }

      default:
         {
            break;
         }
      }
      return;
   }


   /**
    * This only drops these cache entries. 125 and 152 are also dropped by loadMapImages, and 152
    * is drawn by drawTutorialDialog.
    */
   private static void loadBattleImages() {
      clearCachedImage(181);
      clearCachedImage(182);
      clearCachedImage(183);
      clearCachedImage(184);
      clearCachedImage(125);
      clearCachedImage(152);
   }

   private static void loadMapImages() {
      clearCachedImage(120);
      clearCachedImage(125);
      clearCachedImage(115);
      clearCachedImage(116);
      clearCachedImage(117);
      clearCachedImage(119);
      clearCachedImage(180);
      clearCachedImage(152);
   }

   // Drops the arrow and digit strips that drawPagedText cuts on the help and about pages.
   private static void leaveInfoState() {
      clearCachedImage(153);
      clearCachedImage(164);
   }

   // The level stays loaded: the in-game menu, the result screens and a resumed run draw it again,
   // and unloadLevel releases it.
   private static void leaveEndlessState() {
   }

   /**
    * Stops all players before music 0 starts, and clears the cursor and both state counters.
    */
   private void resetState() {
      selectedIndex = 0;
      closeAllPlayers();
      playMusic(0, -1);
      combo = 0;
      bombCount = 0;
   }

   private void restoreLevel() {
      clearAnims();
   }

   private void checkPrompt() {
      if (isAnyKeyDown()) {
         changeState((byte)4, 6, null);
      }

   }

   private void drawIntro(Graphics graphics) {
      // defenseType rises by one per frame, up to 15, unless bonus3Earned is set. Every two values
      // select the next layout, and from 14 on the last layout holds.
      if (!bonus3Earned && defenseType < 15) {
         ++defenseType;
      }

      graphics.drawImage(getCachedImage(141), 0, 0, 0);
      if (defenseType < 2) {
         graphics.drawImage(getCachedImage(140), 140, 200, 0);
         graphics.drawImage(getCachedImage(145), 10, 10, 0);
      } else if (defenseType < 4) {
         graphics.drawImage(getCachedImage(140), 85, 115, 0);
         graphics.drawImage(getCachedImage(146), 10, 80, 0);
      } else if (defenseType < 6) {
         graphics.drawImage(getCachedImage(140), 30, 30, 0);
         graphics.drawImage(getCachedImage(146), 10, 150, 0);
      } else if (defenseType < 8) {
         graphics.drawImage(getCachedImage(140), 30, 30, 0);
         graphics.drawImage(getCachedImage(148), 135, 160, 0);
         graphics.drawImage(getCachedImage(149), 10, 240, 0);
         graphics.drawImage(getCachedImage(139), 0, 0, 0);
      } else if (defenseType < 10) {
         graphics.drawImage(getCachedImage(140), 30, 30, 0);
         graphics.drawImage(getCachedImage(148), 135, 160, 0);
         graphics.drawImage(getCachedImage(149), 10, 240, 0);
         graphics.drawImage(getCachedImage(139), 0, 0, 0);
         // In this band and the next two, image 137 is drawn at y -40, then 15, then 1.
         graphics.drawImage(getCachedImage(137), 120, -40, 0);
      } else if (defenseType < 12) {
         graphics.drawImage(getCachedImage(140), 30, 30, 0);
         graphics.drawImage(getCachedImage(148), 135, 160, 0);
         graphics.drawImage(getCachedImage(149), 10, 240, 0);
         graphics.drawImage(getCachedImage(139), 0, 0, 0);
         graphics.drawImage(getCachedImage(137), 120, 15, 0);
      } else if (defenseType < 14) {
         graphics.drawImage(getCachedImage(140), 30, 30, 0);
         graphics.drawImage(getCachedImage(148), 135, 160, 0);
         graphics.drawImage(getCachedImage(149), 10, 240, 0);
         graphics.drawImage(getCachedImage(139), 0, 0, 0);
         graphics.drawImage(getCachedImage(137), 120, 1, 0);
      } else {
         graphics.drawImage(getCachedImage(140), 30, 30, 0);
         graphics.drawImage(getCachedImage(139), 0, 0, 0);
         graphics.drawImage(getCachedImage(148), 135, 160, 0);
         graphics.drawImage(getCachedImage(149), 10, 240, 0);
         graphics.drawImage(getCachedImage(137), 120, 1, 0);
         // For loopCounter 1 to 9, image 143 is drawn and a key is accepted. For 10 to 15 it is
         // hidden. At 16 the counter resets to 0, so the prompt blinks on a 16-frame cycle.
         ++loopCounter;
         if (loopCounter < 10) {
            graphics.drawImage(getCachedImage(143), 31, 240, 0);
            if (isAnyKeyDown()) {
               changeState((byte)4, 6, null);
            }
         } else if (loopCounter > 15) {
            loopCounter = 0;
         }
      }

   }
   private void handleSelectKeys() {
      // Key 64 sets step 10 and clears keyHeld, which hides the tutorial prompt. Key 32 enters the
      // same state at step 4.
      if (isKeyDown(64)) {
         dialogStep = 10;
         keyHeld = false;
         changeState((byte)39, 6, null);
      } else if (isKeyDown(32)) {
         dialogStep = 4;
         changeState((byte)39, 6, null);
      }

   }

   private void drawTutorialDialog(Graphics graphics) {
      // Drawn only while keyHeld is set. The two soft-key tiles come from image 152 at the bottom
      // corners.
      if (keyHeld) {
         drawBox(graphics, 0, bannerY, 240, bannerHeight);
         drawOutlinedString(graphics, "是否观看教程？", (240 - font.stringWidth("是否观看教程？")) / 2, bannerTextY);
         drawTile(graphics, 0, getCachedImage(152), 0, 294, 0, 0, 65, 25);
         drawTile(graphics, 1, getCachedImage(152), 190, 294, 0, 0, 65, 25);
      }

   }

   private void resetMenu() {
      selectedIndex = 0;
      playMusic(0, -1);
   }

   private void drawHeader(Graphics graphics) {
      clearScreen(graphics, 0);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 40);
      ++selectedIndex;
   }

   private void drawRankList(Graphics graphics) {
      graphics.setColor(0);
      graphics.drawString("排行", 10, 40, 0);
      graphics.drawString("得分", 240 - font.stringWidth("得分") - 10, 40, 0);
      graphics.drawString("QQ昵称", 50, 40, 0);
      graphics.setColor(8866340);
      // While playerTitle is null, this shows either the loading text or playerName. Anchor 33 is
      // HCENTER|BOTTOM.
      if (playerTitle == null) {
         if (playerName == null) {
            graphics.drawString("正在获取积分...", 120, 158, Graphics.BOTTOM | Graphics.HCENTER);
         } else {
            graphics.drawString(playerName, 120, 158, Graphics.BOTTOM | Graphics.HCENTER);
         }

      } else {
         int index;
         if (menuLabels != null) {
            // Row i sits at y 60 + i * font height. Scores are right-aligned 10 px from the edge
            // and names start at x 50. helpLabels must be non-null whenever menuLabels is.
            for (index = 0; index < menuLabels.length; ++index) {
               graphics.drawString(String.valueOf(index + 1), 15, 60 + index * font.getHeight(), 0);
               graphics.drawString(menuLabels[index], 240 - font.stringWidth(menuLabels[index]) - 10, 60 + index * font.getHeight(), 0);
            }

            for (index = 0; index < helpLabels.length; ++index) {
               graphics.drawString(helpLabels[index], 50, 60 + index * font.getHeight(), 0);
            }
         } else {
            graphics.drawString("排行榜还未产生", 120, 158, Graphics.BOTTOM | Graphics.HCENTER);
         }

      }
   }

   /**
    * Preselects entry 1, which loads the save, when a record exists; otherwise entry 0.
    */
   private void initMenu() {
      closeAllPlayers();
      playMusic(0, -1);
      selectedIndex = 0;
      if (hasSaveRecord()) {
         mode = 1;
      } else {
         mode = 0;
      }

   }

   /**
    * This drops the cache entries that drawIntro and drawMainMenu draw from, except 144.
    */
   private static void loadMenuImages() {
      clearCachedImage(143);
      clearCachedImage(142);
      clearCachedImage(141);
      clearCachedImage(140);
      clearCachedImage(139);
      clearCachedImage(137);
      clearCachedImage(145);
      clearCachedImage(146);
      clearCachedImage(147);
      clearCachedImage(148);
      clearCachedImage(149);
      clearCachedImage(177);
      clearCachedImage(108);
      clearCachedImage(150);
      clearCachedImage(151);
   }

   private void drawMainMenu(Graphics graphics) {
      graphics.drawImage(getCachedImage(141), 0, 0, 0);
      drawLevelSelect(graphics);
      if (animFrame < 50) {
         ++animFrame;
      } else {
         animFrame = 0;
      }

      // animFrame cycles through 0..50. Every third frame bobOffset flips between 0 and 5, moving
      // the image and its mirrored tile in opposite directions.
      if (animFrame % 3 == 0) {
         if (bobOffset < 5) {
            bobOffset += 5;
         } else {
            bobOffset -= 5;
         }
      }

      graphics.drawImage(getCachedImage(144), bobOffset, 254, 0);
      drawTile(graphics, 0, getCachedImage(144), 197 - bobOffset, 254, 2, 0, 43, 14);
      if (modeChanged && dialogLines != null) {
         // The box is 10 px taller than its lines and centred on y 160. For example, 3 lines of 20
         // px give height 70 at y 125.
         int boxHeight = lineHeight * dialogLines.length + 10;
         int boxY = 160 - boxHeight / 2;
         drawBox(graphics, 0, boxY, 240, boxHeight);

         for (int index = 0; index < dialogLines.length; ++index) {
            // Subtraction binds tighter than >>, so this is (240 - width) / 2 and centres the
            // line. For example, width 100 gives x 70.
            int textX = 240 - font.stringWidth(dialogLines[index]) >> 1;
            drawOutlinedString(graphics, dialogLines[index], textX, boxY + 5 + index * lineHeight);
         }

         drawSoftKeys(graphics, true, true);
      }

   }
   private void resetSlide() {
      pageY = 0;
      pageScale = 0;
      pageOffset = 0;
      pageFrame = 0;
   }

   private void drawLevelSelect(Graphics graphics) {
      graphics.setColor(0);
      // After resetSlide, pageY goes 0, 28, 56, 56, 28, 0 over five frames and then stays at 0
      // until the next reset. pageOffset tracks pageY and pageFrame tracks its negative.
      if (pageY < 63 && pageScale == 0) {
         pageY += 28;
         pageOffset += 28;
         pageFrame -= 28;
      }

      // pageY reaches 84 only in the middle of one frame, because the block below pulls it back to
      // 56 straight away. So mode rotates exactly once per slide. pageDirty picks the previous
      // entry, wrapping from 0 to the last one.
      if (pageY == 84) {
         pageScale = 1;
         if (pageDirty) {
            --mode;
            if (mode < 0) {
               mode = (byte)(TextResources.menuItems.length - 1);
            }
         } else {
            mode = (byte)((mode + 1) % TextResources.menuItems.length);
         }
      }

      if (pageScale == 1 && pageY > 1) {
         pageY -= 28;
         pageOffset -= 28;
         pageFrame += 28;
      }

      // The two clips close toward x 120 as pageY grows. The left one covers 43+pageY up to 120
      // and the right one covers 120 up to 197-pageY, so at pageY 56 each is 21 px wide.
      graphics.setClip(43 + pageY, 43, 77 - pageY, 240);
      graphics.drawImage(getCachedImage(108), 64 + pageOffset, 246, 0);
      // Each strip row is 160 / menuItems.length px high, e.g. 20 px with 8 entries, and mode
      // picks the row.
      drawTile(graphics, mode, getCachedImage(142), 80, 251, 0, 0, 80, 160 / TextResources.menuItems.length);
      graphics.drawImage(getCachedImage(151), 43 + pageY, 240, 0);
      graphics.setClip(120, 43, 77 - pageY, 240);
      graphics.drawImage(getCachedImage(108), 120, 246, 0);
      drawTile(graphics, mode, getCachedImage(142), 80, 251, 0, 0, 80, 160 / TextResources.menuItems.length);
      graphics.drawImage(getCachedImage(151), 176 + pageFrame, 240, 0);
      // This restores the full 240x320 clip, so later drawing in the frame is not cut to the right
      // panel.
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Only the first matching key in the chain acts per call.
    */
   private void handleLevelInput() {
      if (isKeyDown(513)) {
         // The stage number wraps within 1..25: going back from 1 gives 25, and going forward from
         // 25 gives 1.
         stage = stage > 1 ? stage - 1 : 25;
      } else if (isKeyDown(1026)) {
         stage = stage > 24 ? 1 : stage + 1;
      } else if (isKeyDown(64)) {
         resetTriggers();
         saveGame();
         changeState((byte)4, 5, null);
      } else if (isKeyDown(176)) {
         resetTriggers();
         // Stage 1 is always open, and every other stage needs baseMultiplier >= stage. A stage
         // with a flag shows state 39 only while that flag is set, then clears and saves it. Flag
         // slots: stages 1, 2, 3, 5, 6, 8, 10, 12, 15, 18, 20 map to 0..10, so enabledFlags needs
         // at least 11 entries.
         switch (stage) {
         case 1:
            if (enabledFlags[0]) {
               changeState((byte)39, 2, null);
               enabledFlags[0] = false;
               saveGame();
            } else {
               changeState((byte)43, 6, null);
            }
            break;
         case 2:
            if (baseMultiplier >= stage) {
               // While itemOwned[1] is 0, the stage 2 flag is set again on every entry, so state
               // 39 repeats there.
               if (itemOwned[1] == 0) {
                  enabledFlags[1] = true;
                  dialogStep = 0;
               }

               if (enabledFlags[1]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[1] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 3:
            if (baseMultiplier >= stage) {
               if (enabledFlags[2]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[2] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 5:
            if (baseMultiplier >= stage) {
               if (enabledFlags[3]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[3] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 6:
            if (baseMultiplier >= stage) {
               if (enabledFlags[4]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[4] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 8:
            if (baseMultiplier >= stage) {
               if (enabledFlags[5]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[5] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 10:
            if (baseMultiplier >= stage) {
               if (enabledFlags[6]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[6] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 12:
            if (baseMultiplier >= stage) {
               if (enabledFlags[7]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[7] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 14:
         case 16:
         case 17:
         case 19:
         // The default also covers stages 4, 7, 9, 11, 13 and 21 to 25. None of these has a flag.
         default:
            if (baseMultiplier >= stage) {
               changeState((byte)43, 6, null);
            } else {
               showDialog("本关未开启");
            }
            break;
         case 15:
            if (baseMultiplier >= stage) {
               if (enabledFlags[8]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[8] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 18:
            if (baseMultiplier >= stage) {
               if (enabledFlags[9]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[9] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
            break;
         case 20:
            if (baseMultiplier >= stage) {
               if (enabledFlags[10]) {
                  changeState((byte)39, 2, null);
                  enabledFlags[10] = false;
                  saveGame();
               } else {
                  changeState((byte)43, 6, null);
               }
            } else {
               showDialog("本关未开启");
            }
         }
      }

   }

   /**
    * Only the first matching key in the chain acts per call.
    */
   private void handleMenuInput() {
      if (isKeyDown(513)) {
         // A slide is not started while the overwrite prompt shows. pageDirty true makes the slide
         // step to the previous entry.
         if (!modeChanged) {
            resetSlide();
            pageDirty = true;
         }
      } else if (isKeyDown(1026)) {
         if (!modeChanged) {
            resetSlide();
            pageDirty = false;
         }
      } else if (isKeyDown(176)) {
         // This check runs before the switch, so a confirm while the overwrite prompt is up starts
         // a new game whatever entry is selected. Key 64 further down closes the prompt instead.
         if (hasSaveRecord() && modeChanged) {
            modeChanged = false;
            gameOver = true;
            initGame();
            changeState((byte)34, 7, null);
            return;
         }

         switch (mode) {
         case 0:
            bonusEnabled = false;
            baseScore = 0;
            levelMode = 0;
            // Refuses to run on known emulators
            if (gameStarted) {
               // The refusal happens when the lookup succeeds, so the normal path runs inside the
               // catch. A reported total memory of exactly 8,000,000 bytes is refused too.
               try {
                  Class.forName("java.lang.RuntimePermission");
                  openDialog("不能在KE模拟器上运行");
               } catch (ClassNotFoundException e) {
                  e.printStackTrace();
                  if (Runtime.getRuntime().totalMemory() == 8000000L) {
                     openDialog("不能在手机顽童模拟器上运行");
                  } else if (hasSaveRecord()) {
                     // When a save exists, the player is asked first. modeChanged makes
                     // drawMainMenu show these lines and routes the next confirm to the check
                     // above.
                     dialogLines = wrapText("选择新游戏会清除已有存档，是否继续？", font, 230, '~');
                     modeChanged = true;
                  } else {
                     changeState((byte)34, 7, null);
                  }
               }
            } else if (hasSaveRecord()) {
               dialogLines = wrapText("选择新游戏会清除已有存档，是否继续？", font, 230, '~');
               modeChanged = true;
            } else {
               changeState((byte)34, 7, null);
            }
            break;
         case 1:
            bonusEnabled = false;
            levelMode = 0;
            if (gameStarted) {
               try {
                  Class.forName("java.lang.RuntimePermission");
                  openDialog("不能在KE模拟器上运行");
               } catch (ClassNotFoundException e) {
                  e.printStackTrace();
                  if (Runtime.getRuntime().totalMemory() == 8000000L) {
                     openDialog("不能在手机顽童模拟器上运行");
                  } else if (hasSaveRecord()) {
                     loadGame();
                     changeState((byte)34, 7, null);
                  } else {
                     openDialog("当前无可用进度");
                  }
               }
            } else if (hasSaveRecord()) {
               loadGame();
               changeState((byte)34, 7, null);
            } else {
               openDialog("当前无可用进度");
            }
            break;
         case 2:
            baseScore = 0;
            bonusEnabled = true;
            levelMode = 1;
            if (bonusEnabled) {
               if (gameStarted) {
                  try {
                     Class.forName("java.lang.RuntimePermission");
                     openDialog("不能在KE模拟器上运行");
                  } catch (ClassNotFoundException e) {
                     e.printStackTrace();
                     if (Runtime.getRuntime().totalMemory() == 8000000L) {
                        openDialog("不能在手机顽童模拟器上运行");
                     } else {
                        loadGame();
                        changeState((byte)10, 6, null);
                     }
                  }
               } else {
                  loadGame();
                  changeState((byte)10, 7, null);
               }
            } else {
               showDialog("无限模式未开启");
            }
            break;
         case 3:
            // If the request fails, the error is only printed and the menu stays.
            try {
               midlet.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
            } catch (ConnectionNotFoundException e) {
               e.printStackTrace();
            }
            break;
         case 4:
            changeState((byte)7, 4, null);
            break;
         case 5:
            changeState((byte)6, 4, null);
            break;
         case 6:
            changeState((byte)5, 4, null);
            break;
         case 7:
            // Saves before entering state 9.
            saveGame();
            changeState((byte)9, 4, null);
         }
      } else if (isKeyDown(64) && modeChanged) {
         modeChanged = false;
      }

   }

    /**
     * This prepares a scene for play and runs on every level start. Progress counters reset only
     * when gameOver is set.
     */
    private void initGame() {
        whirlwindActive = false;
        slowFallActive = false;
        juiceSplashActive = false;
        fireballActive = false;
        flyingShoesActive = false;
        jumpLowered = false;
        controlsReversed = false;
        fruitMagnetActive = false;
        jumpRising = false;
        flyingOrFalling = false;
        reviveActive = false;
        kiteActive = false;
        if (gameOver) {
            money = 0;
            countV2 = 0;
            stage = 1;
            baseMultiplier = 1;
            for (int i = 0; i < skillLevels.length; i++) {
                skillLevels[i] = 0;
            }
            for (int i = 0; i < enabledFlags.length; i++) {
                enabledFlags[i] = true;
            }
            for (int i = 0; i < countersFlags.length; i++) {
                countersFlags[i] = false;
            }
            for (int i = 0; i < counters.length; i++) {
                counters[i] = 0;
            }
        }
        closeAllPlayers();
        playMusic(1, -1);
        initSprites();
        loadScene(sceneIndex);
        // These run in a fixed order: the offset parseFrames returns feeds parseActions, and its
        // result is where loadScript starts.
        int actionsOffset = parseFrames();
        int scriptOffset = parseActions(actionsOffset);

        loadScript(scriptOffset);
        // Previous animations are dropped before loadAnims, so no set from an earlier scene stays
        // reachable.
        anims = null;

        loadAnims(frameIds);
        for (int n = 0; n < frameIds.length; n++) {
            loadAnimImages(frameIds[n], false);
        }

        mapPixelWidth = 240;
        mapOffset = 960;
        objectCount = actorCount = 0;
        animStep = 0;
        // saved object states are kept when coming back from state 24
        if (previousState != 24) {
            spriteStates = new int[spriteCount];
            spriteFlags = new int[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                spriteStates[i] = -1;
                spriteFlags[i] = 0;
            }
        }
        for (int i = 0; i < spriteCount; i++) {
            objects[i].loadFromData(i);
            objects[i].onEnter();

            // Objects of kind 2 are never restored from saved state and always start from their
            // level data. originY is set to baseY so the object does not glide from its loaded
            // position.
            if (spriteStates[i] != -1 && objects[i].kind != 2) {
                objects[i].flags = spriteStates[i];
                objects[i].originX = enemyCounts[i];
                objects[i].baseY = enemyHealth[i];
                objects[i].originY = objects[i].baseY;
            }
            addVisibleSprite(i);
            objectCount++;
        }
        // A spawn point is used only when both coordinates are set. -1 in either one keeps the
        // position set while the objects were loading.
        if (spawnX != -1 && spawnY != -1) {
            bossSprite.originX = spawnX;
            bossSprite.baseY = spawnY;
            bossSprite.originY = bossSprite.baseY;
        }
        // Each mode builds a track of 960-pixel segments. In mode 0, 20 segments give trackLength
        // 19200 and the player starts at 19260, 60 pixels past the far end. itemSlots gets one
        // entry fewer than mapLoaded.
        switch (levelMode) {
            case 0 :
                mapLoaded = new boolean[20];
                gridSize = 19;
                currentSegment = gridSize;
                itemSlots = new int[gridSize];
                groundLevel = 960 * 20;
                bossSprite.originY = (groundLevel + 60);
                fillItemSlots();
                generateLayout();
                // This preloads only the two segments nearest the start: k = 19 and 18 load
                // itemSlots[18] and itemSlots[17]. It needs segmentCount of at least 2.
                for (int k = gridSize; k > gridSize - 2; k--) {
                    loadMap(itemSlots[k - 1], k);
                }

                break;
            case 1 :
                mapLoaded = new boolean[299];
                gridSize = 298;
                currentSegment = gridSize;
                itemSlots = new int[gridSize];
                groundLevel = 960 * 299;
                bossSprite.originY = (groundLevel + 60);
                fillItemSlots();
                generateLayout();
                for (int k = gridSize; k > gridSize - 2; k--) {
                    loadMap(itemSlots[k - 1], k);
                }
                break;
            default :
                break;
        }
        followActor(bossSprite, true);
        drawBackground = true;
        paused = false;
        // gameOver is cleared only after the resets above. A later initGame without a new game
        // over keeps coins, score, items and stats.
        gameOver = false;
        startWipe(0);
        // This is recorded after followActor and any spawn override, so it holds the real starting
        // height.
        groundY = bossSprite.originY;
    }

    private static void updateStageIndex() {
        // The stage is the 960-pixel segment index plus one. originY 19260 gives segment 20 and stage
        // 21. gridReady is set only when currentSegment actually changes, never cleared here.
        int level = bossSprite.originY / 960;

        if (currentSegment != level + 1) {
            currentSegment = level + 1;
            gridReady = true;
        }
    }

    private void loadImages() {
        for (int i = 0; i < promoImages.length; i++) {
            promoImages[i] = getCachedImage(PaletteTables.PROMO_IMAGE_IDS[i]);
        }

        // promoUrls is filled at fixed indices 0 to 3, so it must hold at least four entries. The
        // image loop reads PROMO_IMAGE_IDS by promoImages' length, so that table must be at least
        // as long.
        promoUrls[0] = buildDownloadUrl(0);
        promoUrls[1] = buildDownloadUrl(1);
        promoUrls[2] = buildDownloadUrl(2);
        promoUrls[3] = buildDownloadUrl(3);
    }

    private void unloadImages() {
        for (int i = 0; i < promoImages.length; i++) {
            promoImages[i] = null;
        }

        for (int i = 0; i < promoUrls.length; i++) {
            promoUrls[i] = null;
        }

        // The cache is cleared by the ID table's length, which also covers IDs whose images were
        // never loaded into promoImages.
        for (int i = 0; i < PaletteTables.PROMO_IMAGE_IDS.length; i++) {
            clearCachedImage(PaletteTables.PROMO_IMAGE_IDS[i]);
        }
    }

    private static String buildDownloadUrl(int id) {
        StringBuffer url = new StringBuffer();
        String brand = "Nokia";

        url.append("http://download.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=");
        // An id outside 0 to 3 leaves resId empty and still builds the rest of the query.
        switch (id) {
            case 0 :
                url.append("RES_ID_PLACEHOLDER_0");
                break;
            case 1 :
                url.append("RES_ID_PLACEHOLDER_1");
                break;
            case 2 :
                url.append("RES_ID_PLACEHOLDER_2");
                break;
            case 3 :
                url.append("RES_ID_PLACEHOLDER_3");
                break;
            default :
                break;
        }
        url.append("&chargeMethod=S&feeType=F&brand=");
        url.append(brand);
        // If the "Term" property is absent, getAppProperty returns null and StringBuffer appends
        // the text "null".
        url.append(new StringBuffer().append("&series=").append(midlet.getAppProperty("Term")).toString());

        return url.toString();
    }

    private static void showDialog(String text) {
        DialogMessage msg = new DialogMessage();

        // The step counter is reset before queuing, so the message starts from its first step when
        // it is opened.
        dialogType = 0;
        msg.text = text;
        gameData.add(msg);
    }

    private static void resetRound() {
        resultPhase = 0;
        comboMax = 0;
        comboCount = 0;
        resultPhase = 0;
        baseTick = 0;
        // Key flags are cleared so a key held at the end of one round does not act in the next.
        whirlwindActive = false;
        slowFallActive = false;
        juiceSplashActive = false;
        fireballActive = false;
        flyingShoesActive = false;
        jumpLowered = false;
        controlsReversed = false;
        fruitMagnetActive = false;
        jumpRising = false;
        flyingOrFalling = false;
        reviveActive = false;
        kiteActive = false;
        moveStep = 0;
        maxHeight = 0;
        jumpHeight = 0;
        attackType = 0;
        animStep = 0;
        phase = 0;
        delay = 0;
        combo = 0;
        baseScore = 0;
        // This is the same starting height initGame uses, trackLength + 60.
        bossSprite.originY = (groundLevel + 60);
        jumpHeight = 0;
        bestCombo = 0;
        largeFruitCount = 0;
        mediumFruitCount = 0;
        smallFruitCount = 0;
    }

    private static void unloadMenuAssets() {
        clearCachedImage(31);
        clearCachedImage(110);
        clearCachedImage(8);
        clearCachedImage(9);
        clearCachedImage(10);
        clearCachedImage(11);
        clearCachedImage(12);
        clearCachedImage(13);
        clearCachedImage(14);
        clearCachedImage(15);
        clearCachedImage(16);
    }

    private void unloadLevel() {
        inDialog = false;
        fading = false;
        clearScene();
        clearActions();
        clearAnims();
        resetSprites();
        releaseSprites();
        resetCamera();
        gridReady = false;
        // Objects are dropped only after the sprites and effects that refer to them have been
        // released.
        objects = null;
        resetRound();
        paused = false;
        currentSprite = null;

        // These arrays are rebuilt only by initGame in level modes 0 and 1. Other modes leave them
        // null.
        levelLayout = null;
        itemSlots = null;
        mapLoaded = null;

        clearCachedImage(6);
        clearCachedImage(107);
        clearCachedImage(106);
        clearCachedImage(104);
        clearCachedImage(105);
        clearCachedImage(122);
        clearCachedImage(31);
        clearCachedImage(156);
        clearCachedImage(161);
        clearCachedImage(162);
        clearCachedImage(163);
        clearCachedImage(164);
        clearCachedImage(165);
        clearCachedImage(166);
        clearCachedImage(167);
        clearCachedImage(186);
        clearCachedImage(5);
        clearCachedImage(179);
        clearCachedImage(180);
        clearCachedImage(172);
        clearCachedImage(173);

        clearCachedImage(192);
        clearCachedImage(194);
        clearCachedImage(154);
        clearCachedImage(178);
        clearCachedImage(7);
        clearCachedImage(126);
        clearCachedImage(127);
        clearCachedImage(133);
        clearCachedImage(134);
        clearCachedImage(135);
        clearCachedImage(136);
        clearCachedImage(128);
        clearCachedImage(129);
        clearCachedImage(130);
        clearCachedImage(131);
        clearCachedImage(132);
        clearCachedImage(158);
        clearCachedImage(157);
        // The cached images are released before both collections, so their memory can be reclaimed
        // now.
        collectGarbage();
        resetScript();
        System.gc();
    }

    private static void unloadTitleAssets() {
        clearCachedImage(186);
        clearCachedImage(187);
        clearCachedImage(151);
        clearCachedImage(111);
        clearCachedImage(112);
        clearCachedImage(160);
        clearCachedImage(20);
        clearCachedImage(23);
        clearCachedImage(24);
        clearCachedImage(25);
        clearCachedImage(26);
        clearCachedImage(27);
    }

    private static void unloadHelpAssets() {
        clearCachedImage(186);
        clearCachedImage(187);
        clearCachedImage(188);
        clearCachedImage(151);
        clearCachedImage(144);
        clearCachedImage(152);
    }

    private void handleInput() {
        // While paused, only mask 64 is read. Resuming restarts music with the stored index and
        // loop count.
        if (pauseScreenShown) {
            if (isKeyDown(64)) {
                pauseScreenShown = false;
                playMusic(currentTrack, loopCount);
                return;
            }
        } else {
            // These checks run in priority order. The first visible overlay takes the input, and
            // the last six swallow it with no action, so the state switch below never sees it.
            if (gridFlag) {
                updateBanner();
                return;
            }
            if (isDialogOpen) {
                updateDialog();
                return;
            }
            if (isSaveConfirmOpen) {
                handleSaveResult();
                return;
            }
            if (cardLocked) {
                updateSplash();
                return;
            }
            // overlays that swallow all input
            if (busy) {
                return;
            }
            if (fxDone) {
                return;
            }
            if (speechOpen) {
                return;
            }
            if (bossPhase) {
                return;
            }
            if (phaseFlag) {
                return;
            }
            if (bossIntro) {
                return;
            }
            switch (currentState) {
                case 1 :
                    return;
                case 2 :
                    if (isKeyDown(32)) {
                        changeState((byte) 4, 7, null);
                        midiReady = true;
                        return;
                    }
                    if (isKeyDown(64)) {
                        changeState((byte) 4, 7, null);
                        midiReady = false;
                        return;
                    }
                    break;
                case 3 :
                    return;
                case 4 :
                    handleMenuInput();
                    return;
                case 5 :
                case 6 :
                    if (isKeyDown(64)) {
                        changeState(previousState, 2, null);
                        return;
                    }
                    // Masks 513 and 1026 combine two bits each, 512|1 and 1024|2, so either key of
                    // each pair turns the page.
                    if (isKeyDown(513)) {
                        if (--codeByte < 0) {
                            codeByte = (byte) (pageCount - 1);
                        }
                        repaint();
                        return;
                    }
                    if (isKeyDown(1026)) {
                        // Pages wrap both ways: with pageCount 3, index 2 goes forward to 0, and 0
                        // goes back to 2. pageCount must be above zero or the modulo throws.
                        codeByte = (byte) ((codeByte + 1) % pageCount);
                        repaint();
                        return;
                    }
                    break;
                case 7 :
                    handleSoundToggle();
                    return;
                case 9 :
                    if (isKeyDown(32)) {
                        fireHeld = true;
                        return;
                    }
                    if (isKeyDown(64)) {
                        changeState(previousState, 2, null);
                        return;
                    }
                    break;
                case 10 :
                    handlePlayInput();
                    return;
                case 13 :
                case 14 :
                    // The state switches to the menu before the level is torn down, after
                    // keyTriggersBlocked is cleared.
                    if (isKeyDown(176)) {
                        keyTriggersBlocked = false;
                        changeState((byte) 4, 6, null);
                        unloadLevel();
                        return;
                    }
                    break;
                case 21 :
                    handleGameMenuInput();
                    return;
                case 22 :
                    updateChoices();
                    break;
                case 26 :
                    handleItemShopInput();
                    return;
                case 33 :
                    if (isKeyDown(64)) {
                        changeState(previousState, 2, null);
                        return;
                    }
                    break;
                case 34 :
                    handleLevelInput();
                    return;
                case 37 :
                    handleLevelAdvance();
                    return;
                case 38 :
                    handleBonusChoice();
                    return;
                case 39 :
                    playDialogue();
                    return;
                case 40 :
                    handleSelectKeys();
                    return;
                case 41 :
                    updateConfirmBuy();
                    return;
                case 42 :
                    updateConfirmSpend();
                    return;
                case 43 :
                    handleShopInput();
                    return;
                case 77 :
                    if (isKeyDown(32)) {
                        try {
                            midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The quit happens whether or not the platform request succeeded. A
                        // missing connection only prints a trace.
                        fireHeld = true;
                        return;
                    }
                    if (isKeyDown(64)) {
                        fireHeld = true;
                        return;
                    }
                    break;
                case 100 :
                    checkPrompt();
                    return;
                default :
                    break;
            }
        }
    }

    private void renderFrame(Graphics g) {
        g.setFont(font);
        if (busy) {
            try {
                drawTransition(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pauseScreenShown) {
            clearScreen(g, 0);
            drawBox(g, 0, 0, 240, 320);
            g.setColor(0);
            // Anchor 0x14 is TOP|LEFT, so x is the left edge and the text is centred by hand.
            // Subtraction binds tighter than the shift, so this is (240 - width) >> 1: a 48-pixel
            // string starts at x 96.
            g.drawString("暂停", 240 - g.getFont().stringWidth("暂停") >> 1, 160, Graphics.TOP | Graphics.LEFT);
            drawRightButton(g, 237, 315);
        } else if (isSaveConfirmOpen) {
            drawScene(g);
            drawSaveDialog(g);
        } else {
            // Only the head of the queue is opened, and only when no dialog is shown and
            // animationMode is -1. Queued messages open one at a time.
            if (!gameData.isEmpty() && animationMode == -1 && !isDialogOpen) {
                openDialog(((DialogMessage) gameData.get(0)).text);
            }

            switch (currentState) {
                case 1 :
                    drawLogoScreen(g);
                    break;
                case 2 :
                    clearScreen(g, 0);
                    g.setColor(0xFFFFFF);
                    g.drawString("是否开启声音?", 240 - g.getFont().stringWidth("是否开启声音？") >> 1, 160, Graphics.TOP | Graphics.LEFT);
                    drawSoftKeys(g, true, true);
                    break;
                case 3 :
                    drawHeader(g);
                    break;
                case 4 :
                    try {
                        drawMainMenu(g);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5 :
                case 6 :
                    clearScreen(g, 0);
                    g.setColor(0);
                    drawBox(g, 0, 0, 240, 320);
                    g.setClip(0, 40, 240, 320);
                    drawPagedText(g, 10, 40, 220, 260, "", true);
                    g.setClip(0, 0, 240, 320);
                    drawRightButton(g, 237, 315);
                    break;
                case 7 :
                    drawSoundMenu(g);
                    drawLeftButton(g, 3, 315);
                    drawRightButton(g, 237, 315);
                    break;
                case 9 :
                    drawExitConfirm(g);
                    break;
                case 10 :
                    // Game logic advances inside the paint path, so the game runs at the repaint
                    // rate.
                    updateGame();
                    drawScene(g);
                    if (fading) {
                        // Fade colour is black with fadeAlpha in the top byte: alpha 128 gives
                        // 0x80000000. Each frame moves it by 10, up for direction 0 and down for
                        // direction 1.
                        fillColorRect(g, 0, 0, 240, 320, fadeAlpha << 24);
                        if (fadeDirection == 0) {
                            fadeAlpha += 10;
                        } else if (fadeDirection == 1) {
                            fadeAlpha -= 10;
                        }
                    }
                    if (cardFlag) {
                        drawToast(g);
                    }
                    break;
                case 13 :
                    drawBackground = false;
                    clearScreen(g, 0);
                    drawOutlinedString(g, "按确认键继续", 240 - g.getFont().stringWidth("按确认键继续") >> 1, 320 - 2 * lineHeight);
                    drawSoftKeys(g, true, false);
                    break;
                case 15 :
                    drawScene(g);
                    drawTitleMenu(g);
                    drawSoftKeys(g, true, true);
                    break;
                case 16 :
                    drawScene(g);
                    drawSoftKeys(g, true, true);
                    break;
                case 21 :
                    drawScene(g);
                    drawGameMenu(g);
                    break;
                case 26 :
                    drawScene(g);
                    drawItemShop(g);
                    if (equipFlags[0]) {
                        drawWrappedText(g, "每关开始有护盾护身，保护忍者三次伤害。", 0, 275);
                    } else if (equipFlags[1]) {
                        drawWrappedText(g, "切水果获得的积分翻倍。", 0, 275);
                    } else if (equipFlags[2]) {
                        drawWrappedText(g, "立即获得１０００金币。", 0, 275);
                    }
                    break;
                case 33 :
                    clearScreen(g, 0);
                    g.setColor(0);
                    drawBox(g, 0, 0, 240, 320);
                    drawRankList(g);
                    g.setClip(0, 0, 240, 320);
                    drawRightButton(g, 237, 315);
                    break;
                case 34 :
                    drawStatus(g);
                    break;
                case 37 :
                    drawScene(g);
                    drawResultScreen(g);
                    break;
                case 38 :
                    drawScene(g);
                    drawResults(g);
                    break;
                case 39 :
                    drawStoryScene(g);
                    break;
                case 40 :
                    drawTutorialDialog(g);
                    break;
                case 41 :
                    drawScene(g);
                    drawConfirmBuy(g);
                    break;
                case 42 :
                    drawScene(g);
                    drawConfirmSpend(g);
                    break;
                case 43 :
                    drawSkillShop(g);
                    break;
                case 77 :
                    drawPromoScreen(g);
                    break;
                case 100 :
                    drawIntro(g);
                    break;
                default :
                    break;
            }
        }

        // Overlays are drawn after the state screen, so each later one covers those before it. The
        // hint, text box, dialog, title and popup still show when helpShown is set.
        if (!pauseScreenShown) {
            if (!helpShown) {
                if (fxActive) {
                    updateWipe();
                    drawWipe(g);
                }
                if (drawBackground && !busy) {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                }
                // black bars closing in from the top and bottom edges
                if (curtainClosing) {
                    if (curtainSize < 100) {
                        curtainSize += curtainSpeed;
                    }
                } else if (curtainSize > 0) {
                    curtainSize -= curtainSpeed;
                }
                g.setColor(0);
                g.fillRect(0, 0, 240, curtainSize);
                g.fillRect(0, 320 - curtainSize, 240, curtainSize);
                if (effectActive) {
                    effectWidget.draw(g, 120, 160, false, false, false);
                    effectWidget.update();
                }
                if (speechOpen) {
                    update();
                    drawSpeech(g, false);
                }
                if (cardOpen) {
                    updateCredits();
                    drawCredits(g);
                }
                if (cardLocked) {
                    drawSplash(g);
                }
                if (fxFlash) {
                    drawShake(g);
                }
            }
            if (gridFlag) {
                drawBanner(g);
            }
            if (phaseFlag && dialogLines != null) {
                // The box is one line taller than the text plus 10 pixels, centred on y 160. With
                // lineHeight 20 and 3 lines it is 90 high and starts at y 115.
                int boxHeight = lineHeight * (dialogLines.length + 1) + 10;
                int boxY = 160 - boxHeight / 2;
                drawGradientRect(g, 0, boxY, 240, boxHeight);
                for (int k = 0; k < dialogLines.length; k++) {
                    int textX = (240 - font.stringWidth(dialogLines[k])) >> 1;
                    drawOutlinedString(g, dialogLines[k], textX, boxY + 5 + k * lineHeight);
                }
                drawLeftButton(g, 2, boxY + boxHeight - 3);
                drawRightButton(g, 240, boxY + boxHeight - 2);
            }
            if (isDialogOpen) {
                drawDialog(g);
            }
            if (selActive) {
                drawTitle(g);
            }
            if (dialogShown) {
                // The popup clears the whole screen first, so it hides everything drawn before it.
                // It closes only when the animation has finished and popupTicks has passed
                // popupDuration.
                clearScreen(g, 0);
                dialogPanel.draw(g, dialogPanel.originX, dialogPanel.originY, false, false, false);
                dialogPanel.update();
                popupTicks++;
                if (dialogPanel.animFinished && popupTicks > popupDuration) {
                    dialogShown = false;
                }
            }
        }
    }

    private void drawSoftKeys(Graphics g, boolean leftBtn, boolean rightBtn) {
        // Soft keys are hidden while any message is queued or a modal or text box is up, so those
        // overlays own the corners.
        if (gameData.isEmpty() && !bossIntro && !phaseFlag) {
            if (leftBtn) {
                drawLeftButton(g, 0, 320);
            }

            if (rightBtn) {
                drawRightButton(g, 240, 320);
            }
        }
    }

    public final void paint(Graphics g) {
        // Pulse and flash are handled before the content, so the content is drawn over the pulse.
        if (fxPaused) {
            drawPulse(g);
        }
        if (fxDone) {
            updateFlash();
        }

        paintTransition(g);

    }

    private static void drawSoundMenu(Graphics g) {
        drawBox(g, 0, 0, 240, 320);
        g.setColor(0);
        g.drawString("声音:", 240 - g.getFont().stringWidth("声音:") >> 1, 160, Graphics.TOP | Graphics.LEFT);
        if (midiReady) {
            // The value is drawn right after the label: its x is the label's centred start plus
            // the label's width.
            g.drawString("开", (240 - g.getFont().stringWidth("声音:") >> 1) + font.stringWidth("声音:"), 160, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("关", (240 - g.getFont().stringWidth("声音:") >> 1) + font.stringWidth("声音:"), 160, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void handleSoundToggle() {
        // These four masks are consumed with no effect, so they never reach the toggle below.
        if (isKeyDown(260)) {
            return;
        } else if (isKeyDown(2056)) {
            return;
        } else if (isKeyDown(513)) {
            return;
        } else if (isKeyDown(1026)) {
            return;
        } else if (isKeyDown(64)) {
            changeState(previousState, 2, null);
        } else if (isKeyDown(176)) {
            midiReady = !midiReady;
            if (midiReady) {
                // Turning sound on with no track chosen falls back to track 0. The current track
                // is stopped first so two players never overlap.
                if (currentTrack == -1) {
                    currentTrack = 0;
                }
                stopCurrentMusic();
                playMusic(currentTrack, loopCount);
            } else {
                stopCurrentMusic();
            }
        }
    }

    private static void drawExitConfirm(Graphics g) {
        clearScreen(g, 0);

        g.drawImage(getCachedImage(32), 0, 0, 0);
        g.setColor(0xFFFFFF);

        g.drawString("确认退出？", 240 - g.getFont().stringWidth("确认退出？") >> 1, 160, Graphics.TOP | Graphics.LEFT);
        g.drawString("是", 0, 320 - lineHeight, 0);
        // The "no" label sits one cellWidth from the right edge, matching "yes" at the left edge.
        g.drawString("否", 240 - cellWidth, 320 - lineHeight, 0);
    }

    /**
     * Text is white (16777215 is 0xFFFFFF). The two six-character lines are centred by starting
     * three cellWidth left of x 120. The bottom labels sit one lineHeight above the lower edge,
     * one at x 0 and one ending at x 240 for a two-cell label.
     */
    private static void drawPromoScreen(final Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.drawImage(getCachedImage(32), 0, 0, 0);
        graphics.setColor(16777215);
        graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120 - cellWidth * 3, 160 - lineHeight, 0);
        graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120 - cellWidth * 3, 160, 0);
        graphics.drawString("wap.portal.example", 120 - asciiCharWidth * 5 - asciiCharWidth / 2, 160 + lineHeight, 0);
        graphics.drawString("\u786e\u8ba4", 0, 320 - lineHeight, 0);
        graphics.drawString("\u9000\u51fa", 240 - cellWidth * 2, 320 - lineHeight, 0);
    }

    private void drawScrollingBackground(final Graphics graphics) {
        // stage is 1-based as an index into LevelData.spawnTable, so stage 0 would throw
        // ArrayIndexOutOfBoundsException. Entry 0 is drawn once at the origin, and entry 1 is the
        // scrolling layer.
        graphics.drawImage(getCachedImage(LevelData.spawnTable[GameCanvas2.stage - 1][0]), 0, 0, 0);
        // The scrolling layer is drawn at layoutOffset and one 320 px screen above and below. If
        // the layer is 320 px tall, this fills the screen for any layoutOffset from -320 to 320.
        graphics.drawImage(getCachedImage(LevelData.spawnTable[GameCanvas2.stage - 1][1]), 0, this.layoutOffset, 0);
        graphics.drawImage(getCachedImage(LevelData.spawnTable[GameCanvas2.stage - 1][1]), 0, this.layoutOffset - 320, 0);
        graphics.drawImage(getCachedImage(LevelData.spawnTable[GameCanvas2.stage - 1][1]), 0, this.layoutOffset + 320, 0);
    }

    private static void drawStatusIcon(final Graphics graphics) {
        // Each picture holds for 12 values of animStep: image 194, then frames 0, 1 and 2 of image
        // 7, then image 192. Steps 60 to 64 request exit, and from 65 on nothing is drawn.
        if (GameCanvas2.animStep < 12) {
            graphics.drawImage(getCachedImage(194), 75, 143, 0);
        } else if (GameCanvas2.animStep < 24) {
            drawTile(graphics, 0, getCachedImage(7), 105, 145, 0, 0, 30, 30);
        } else if (GameCanvas2.animStep < 36) {
            drawTile(graphics, 1, getCachedImage(7), 105, 145, 0, 0, 30, 30);
        } else if (GameCanvas2.animStep < 48) {
            drawTile(graphics, 2, getCachedImage(7), 105, 145, 0, 0, 30, 30);
        } else if (GameCanvas2.animStep < 60) {
            graphics.drawImage(getCachedImage(192), 75, 143, 0);
        } else if (GameCanvas2.animStep < 65) {
            Fighter.actionPhase = 99;
            GameCanvas2.fireballActive = true;
            GameCanvas2.phase = 0;
            GameCanvas2.delay = 0;
            GameCanvas2.moveStep = 0;
            GameCanvas2.paused = true;
        }
    }

    /**
     * Key handling for the bonus choice. Both keys clear bonusReady, unload the level, save and
     * change state; they differ only in the state and its argument.
     */
    private void handleBonusChoice() {
        // The first key press only moves resultPhase from 0 to 1, so a choice needs a second press of
        // 64 or 32. Setting resultPhase to 1 also makes drawResultScreen show the final totals instead
        // of counting up.
        if (GameCanvas2.resultPhase == 0) {
            if (isAnyKeyDown()) {
                GameCanvas2.resultPhase = 1;
            }
        } else if (GameCanvas2.resultPhase == 1) {
            if (isKeyDown(64)) {
                GameCanvas2.bonusReady = false;
                shieldHitsLeft = 3;
                GameCanvas2.delay = 0;
                cameraOffsetY = 205;
                // This is the same formula as bonus in drawResultScreen, recomputed here so it
                // holds even if the count-up never reached that step. baseScore 200 with bestCombo 30
                // gives 230.
                GameCanvas2.bombCount = GameCanvas2.baseScore * (100 + GameCanvas2.bestCombo / 2) / 100;
                this.unloadLevel();
                saveGame();
                changeState((byte) 4, 7, null);
            } else if (isKeyDown(32)) {
                GameCanvas2.bonusReady = false;
                shieldHitsLeft = 3;
                GameCanvas2.delay = 0;
                cameraOffsetY = 205;
                GameCanvas2.bombCount = GameCanvas2.baseScore * (100 + GameCanvas2.bestCombo / 2) / 100;
                this.unloadLevel();
                saveGame();
                changeState((byte) 10, 6, null);
            }
        }
    }

    /**
     * Key handling after a finished level. Key 64 banks bonusScore and moves to the next stage.
     * Key 32 banks it too, but leaves without advancing the stage.
     */
    private void handleLevelAdvance() {
        if (GameCanvas2.resultPhase == 0) {
            if (isAnyKeyDown()) {
                GameCanvas2.resultPhase = 1;
            }
        } else if (GameCanvas2.resultPhase == 1) {
            if (isKeyDown(64)) {
                // bank the bonus and advance to the next stage
                GameCanvas2.money += GameCanvas2.bonusScore;
                GameCanvas2.delay = 0;
                shieldHitsLeft = 3;
                // bonusScore is cleared right after it is added to money, so a later pass cannot
                // bank it twice.
                GameCanvas2.bonusScore = 0;
                cameraOffsetY = 205;
                saveGame();
                this.unloadLevel();
                closeAllPlayers();
                playMusic(0, -1);
                // The stage stops at 25, so finishing stage 25 leads back into stage 25. saveGame
                // has already run before this increment.
                if (GameCanvas2.stage < 25) {
                    GameCanvas2.stage++;
                }
                changeState((byte) 34, 3, null);
            } else if (isKeyDown(32)) {
                GameCanvas2.money += GameCanvas2.bonusScore;
                shieldHitsLeft = 3;
                GameCanvas2.delay = 0;
                GameCanvas2.bonusScore = 0;
                cameraOffsetY = 205;
                saveGame();
                this.unloadLevel();
                // Unlike key 64, this branch calls resetFlags instead of closeAllPlayers and
                // playMusic, and leaves stage unchanged.
                resetTriggers();
                changeState((byte) 10, 6, null);
            }
        }
    }

    /**
     * Draws the stage result screen. While resultPhase is 0, each call advances the count-up by a
     * single step, so the animation speed follows the call rate.
     */
    private void drawResultScreen(final Graphics graphics) {
        graphics.drawImage(getCachedImage(110), 32, 56, 0);
        graphics.drawImage(getCachedImage(3), 67, 0, 0);
        graphics.drawImage(getCachedImage(18), 50, 86, 0);
        graphics.drawImage(getCachedImage(179), 75, 130, 0);
        graphics.drawImage(getCachedImage(161), 65, 155, 0);
        graphics.drawImage(getCachedImage(196), 60, 195, 0);
        graphics.drawImage(getCachedImage(155), 65, 220, 0);
        // With resultPhase 0, the count-up plays one step per call, and with 1 the final figures are
        // shown. Any other value draws only the fixed images and the soft-key tiles.
        switch (GameCanvas2.resultPhase) {
            case 0: {
                // each line counts up digit by digit before the next one starts
                if (GameCanvas2.comboMax == 0) {
                    setScoreText(new StringBuffer().append("").append(GameCanvas2.baseScore).toString());
                    // comboCount is the slot being revealed and baseTick the value it has reached.
                    // Once comboCount equals scoreDigits.length, this line is finished and gets
                    // its final layout.
                    if (GameCanvas2.comboCount != GameCanvas2.scoreDigits.length) {
                        for (int i = 0; i < GameCanvas2.scoreDigits.length; ++i) {
                            if (i <= GameCanvas2.comboCount) {
                                // While baseTick is still below the target digit, the running tick
                                // is drawn in that slot. Index 0 sits rightmost at x 160, and each
                                // next index is 18 px further left.
                                if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                    drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseTick).toString(), "0123456789+X", 160 - GameCanvas2.comboCount * 18, 130, 16, 21, 0, 0, 0);
                                }
                                // The slot being counted shows its final digit only on the call
                                // where baseTick reaches it. Every earlier slot always shows its
                                // final digit.
                                if (i >= GameCanvas2.comboCount && GameCanvas2.baseTick != GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                    continue;
                                }
                                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.scoreDigits[i]).toString(), "0123456789+X", 160 - i * 18, 130, 16, 21, 0, 0, 0);
                            }
                        }
                        if (GameCanvas2.comboCount < GameCanvas2.scoreDigits.length) {
                            // A digit of value d takes d + 1 calls: baseTick runs from 0 up to d,
                            // and the call that finds them equal resets it and moves to the next
                            // slot. A 0 digit passes in one call, and digits 3 and 5 together take
                            // 4 + 6 = 10 calls.
                            if (GameCanvas2.baseTick == GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                GameCanvas2.baseTick = 0;
                                ++GameCanvas2.comboCount;
                                break;
                            }
                            if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                ++GameCanvas2.baseTick;
                                break;
                            }
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // This right-aligns the finished number: each extra digit moves the start
                        // 16 px left so the last digit stays at x 160. For example, 37 starts at
                        // 144 and 1234 at 112, and five or more digits still start at 112.
                        if (GameCanvas2.baseScore < 10) {
                            this.baseScoreX = 160;
                        } else if (GameCanvas2.baseScore >= 10 && GameCanvas2.baseScore < 100) {
                            this.baseScoreX = 144;
                        } else if (GameCanvas2.baseScore >= 100 && GameCanvas2.baseScore < 1000) {
                            this.baseScoreX = 128;
                        } else if (GameCanvas2.baseScore >= 1000) {
                            this.baseScoreX = 112;
                        }
                        drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                        // comboMax steps from 0 to 3 through baseScore, bestCombo, bonus and
                        // bonusScore. comboCount and baseTick restart so the next line counts from
                        // its first slot.
                        GameCanvas2.comboMax = 1;
                        GameCanvas2.comboCount = 0;
                        GameCanvas2.baseTick = 0;
                        break;
                    }
                } else {
                    if (GameCanvas2.comboMax == 1) {
                        drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                        setScoreText(new StringBuffer().append("").append(GameCanvas2.bestCombo).toString());
                        if (GameCanvas2.comboCount != GameCanvas2.scoreDigits.length) {
                            for (int i = 0; i < GameCanvas2.scoreDigits.length; ++i) {
                                if (i <= GameCanvas2.comboCount) {
                                    if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                        drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.baseTick).toString(), "0123456789+X", 160 - GameCanvas2.comboCount * 18, 160, 19, 22, 0, 0, 0);
                                    }
                                    if (i >= GameCanvas2.comboCount && GameCanvas2.baseTick != GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                        continue;
                                    }
                                    drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.scoreDigits[i]).toString(), "0123456789+X", 160 - i * 18, 160, 19, 22, 0, 0, 0);
                                }
                            }
                            if (GameCanvas2.comboCount < GameCanvas2.scoreDigits.length) {
                                if (GameCanvas2.baseTick == GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                    GameCanvas2.baseTick = 0;
                                    ++GameCanvas2.comboCount;
                                    break;
                                }
                                if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                    ++GameCanvas2.baseTick;
                                    break;
                                }
                                break;
                            } else {
                                break;
                            }
                        } else {
                            if (GameCanvas2.bestCombo < 10) {
                                this.bonusPercentX = 160;
                            } else if (GameCanvas2.bestCombo >= 10 && GameCanvas2.bestCombo < 100) {
                                this.bonusPercentX = 144;
                            } else if (GameCanvas2.bestCombo >= 100 && GameCanvas2.bestCombo < 1000) {
                                this.bonusPercentX = 128;
                            } else if (GameCanvas2.bestCombo >= 1000) {
                                this.bonusPercentX = 112;
                            }
                            drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                            drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bestCombo).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
                            GameCanvas2.comboMax = 2;
                            GameCanvas2.comboCount = 0;
                            GameCanvas2.baseTick = 0;
                            break;
                        }
                    } else {
                        if (GameCanvas2.comboMax == 2) {
                            // bonus adds half of bestCombo as a percentage, with integer division at
                            // each step. baseScore 200 and bestCombo 31 give 200 * (100 + 15) / 100 =
                            // 230. The product is formed before dividing and overflows int once it
                            // passes 2147483647.
                            GameCanvas2.bonus = GameCanvas2.baseScore * (100 + GameCanvas2.bestCombo / 2) / 100;
                            setScoreText(new StringBuffer().append("").append(GameCanvas2.bonus).toString());
                            drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                            drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bestCombo).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
                            if (GameCanvas2.comboCount != GameCanvas2.scoreDigits.length) {
                                for (int i = 0; i < GameCanvas2.scoreDigits.length; ++i) {
                                    if (i <= GameCanvas2.comboCount) {
                                        if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                            drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseTick).toString(), "0123456789+X", 160 - GameCanvas2.comboCount * 18, 195, 16, 21, 0, 0, 0);
                                        }
                                        if (i >= GameCanvas2.comboCount && GameCanvas2.baseTick != GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                            continue;
                                        }
                                        drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.scoreDigits[i]).toString(), "0123456789+X", 160 - i * 18, 195, 16, 21, 0, 0, 0);
                                    }
                                }
                                if (GameCanvas2.comboCount < GameCanvas2.scoreDigits.length) {
                                    if (GameCanvas2.baseTick == GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                        GameCanvas2.baseTick = 0;
                                        ++GameCanvas2.comboCount;
                                        break;
                                    }
                                    if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                        ++GameCanvas2.baseTick;
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                if (GameCanvas2.bonus < 10) {
                                    this.itemW = 160;
                                } else if (GameCanvas2.bonus >= 10 && GameCanvas2.bonus < 100) {
                                    this.itemW = 144;
                                } else if (GameCanvas2.bonus >= 100 && GameCanvas2.bonus < 1000) {
                                    this.itemW = 128;
                                } else if (GameCanvas2.bonus >= 1000) {
                                    this.itemW = 112;
                                }
                                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                                drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bestCombo).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
                                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.bonus).toString(), "0123456789+X", this.itemW, 195, 16, 21, 0, 0, 0);
                                GameCanvas2.comboMax = 3;
                                GameCanvas2.comboCount = 0;
                                GameCanvas2.baseTick = 0;
                                break;
                            }
                        } else if (GameCanvas2.comboMax == 3) {
                            // bonusScore is stage percent of bonus, truncated. Bonus 230 at stage
                            // 5 gives 1150 / 100 = 11, and at stage 1 any bonus below 100 yields
                            // 0.
                            GameCanvas2.bonusScore = GameCanvas2.bonus * GameCanvas2.stage / 100;
                            setScoreText(new StringBuffer().append("").append(GameCanvas2.bonusScore).toString());
                            drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                            drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bestCombo).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
                            drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.bonus).toString(), "0123456789+X", this.itemW, 195, 16, 21, 0, 0, 0);
                            if (GameCanvas2.comboCount != GameCanvas2.scoreDigits.length) {
                                for (int i = 0; i < GameCanvas2.scoreDigits.length; ++i) {
                                    if (i <= GameCanvas2.comboCount) {
                                        if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                            drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseTick).toString(), "0123456789+X", 160 - GameCanvas2.comboCount * 18, 220, 16, 21, 0, 0, 0);
                                        }
                                        if (i >= GameCanvas2.comboCount && GameCanvas2.baseTick != GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                            continue;
                                        }
                                        drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.scoreDigits[i]).toString(), "0123456789+X", 160 - i * 18, 220, 16, 21, 0, 0, 0);
                                    }
                                }
                                if (GameCanvas2.comboCount < GameCanvas2.scoreDigits.length) {
                                    if (GameCanvas2.baseTick == GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                        GameCanvas2.baseTick = 0;
                                        ++GameCanvas2.comboCount;
                                        break;
                                    }
                                    if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                        ++GameCanvas2.baseTick;
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                if (GameCanvas2.bonusScore < 10) {
                                    this.bonusScoreX = 160;
                                } else if (GameCanvas2.bonusScore >= 10 && GameCanvas2.bonusScore < 100) {
                                    this.bonusScoreX = 144;
                                } else if (GameCanvas2.bonusScore >= 100 && GameCanvas2.bonusScore < 1000) {
                                    this.bonusScoreX = 128;
                                } else if (GameCanvas2.bonusScore >= 1000) {
                                    this.bonusScoreX = 112;
                                }
                                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                                drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bestCombo).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
                                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.bonus).toString(), "0123456789+X", this.itemW, 195, 16, 21, 0, 0, 0);
                                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.bonusScore).toString(), "0123456789+X", this.bonusScoreX, 220, 16, 21, 0, 0, 0);
                                // resultPhase becomes 1 only after all four lines have finished. From
                                // then on, case 1 recomputes and redraws the totals on every call.
                                GameCanvas2.resultPhase = 1;
                            }
                        }
                        break;
                    }
                }
            }
            // Everything is recomputed here, including bonus, bonusScore and all four X positions.
            // Entering with resultPhase already 1 therefore shows correct totals even if the count-up
            // never ran or stopped midway.
            case 1: {
                GameCanvas2.bonus = GameCanvas2.baseScore * (100 + GameCanvas2.bestCombo / 2) / 100;
                GameCanvas2.bonusScore = GameCanvas2.bonus * GameCanvas2.stage / 100;
                if (GameCanvas2.baseScore < 10) {
                    this.baseScoreX = 160;
                } else if (GameCanvas2.baseScore >= 10 && GameCanvas2.baseScore < 100) {
                    this.baseScoreX = 144;
                } else if (GameCanvas2.baseScore >= 100 && GameCanvas2.baseScore < 1000) {
                    this.baseScoreX = 128;
                } else if (GameCanvas2.baseScore >= 1000) {
                    this.baseScoreX = 112;
                }
                if (GameCanvas2.bestCombo < 10) {
                    this.bonusPercentX = 160;
                } else if (GameCanvas2.bestCombo >= 10 && GameCanvas2.bestCombo < 100) {
                    this.bonusPercentX = 144;
                } else if (GameCanvas2.bestCombo >= 100 && GameCanvas2.bestCombo < 1000) {
                    this.bonusPercentX = 128;
                } else if (GameCanvas2.bestCombo >= 1000) {
                    this.bonusPercentX = 112;
                }
                if (GameCanvas2.bonus < 10) {
                    this.itemW = 160;
                } else if (GameCanvas2.bonus >= 10 && GameCanvas2.bonus < 100) {
                    this.itemW = 144;
                } else if (GameCanvas2.bonus >= 100 && GameCanvas2.bonus < 1000) {
                    this.itemW = 128;
                } else if (GameCanvas2.bonus >= 1000) {
                    this.itemW = 112;
                }
                if (GameCanvas2.bonusScore < 10) {
                    this.bonusScoreX = 160;
                } else if (GameCanvas2.bonusScore >= 10 && GameCanvas2.bonusScore < 100) {
                    this.bonusScoreX = 144;
                } else if (GameCanvas2.bonusScore >= 100 && GameCanvas2.bonusScore < 1000) {
                    this.bonusScoreX = 128;
                } else if (GameCanvas2.bonusScore >= 1000) {
                    this.bonusScoreX = 112;
                }
                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bestCombo).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.bonus).toString(), "0123456789+X", this.itemW, 195, 16, 21, 0, 0, 0);
                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.bonusScore).toString(), "0123456789+X", this.bonusScoreX, 220, 16, 21, 0, 0, 0);
                break;
            }
        }
        // The soft-key tiles are drawn last so they sit over the result images. At 26 px tall from
        // y 294, they end exactly at the bottom edge (294 + 26 = 320).
        drawTile(graphics, 2, getCachedImage(122), 0, 294, 0, 0, 50, 26);
        drawTile(graphics, 0, getCachedImage(122), 190, 294, 0, 0, 50, 26);
    }

    /**
     * Call once per frame, since each call advances the animation by at most one tick. The rows
     * are baseScore near y 130, bestCombo near y 160, bonus at y 195 and bonusScore at y 220.
     */
    private void drawResults(Graphics g) {

        g.drawImage(getCachedImage(110), 32, 56, 0);
        g.drawImage(getCachedImage(4), 67, 0, 0);

        g.drawImage(getCachedImage(193), 59, 86, 0);
        g.drawImage(getCachedImage(179), 75, 130, 0);
        g.drawImage(getCachedImage(161), 65, 155, 0);
        g.drawImage(getCachedImage(196), 60, 195, 0);
        g.drawImage(getCachedImage(155), 65, 220, 0);

        if (bonusEnabled == true) {

        	// A resultPhase other than 0 or 1 draws no numbers, only the images and the two tiles.
        	switch (resultPhase) {

			case 0:

				// each row counts its digits up one at a time before the next row starts
				if (comboMax == 0) {

					// The loop below reads scoreDigits right after this call, so by then it must
					// describe this row's value. An empty array finishes the row on the first
					// frame.
					setScoreText(baseScore + "");

					if(comboCount != scoreDigits.length) {
						// Index i is drawn at x 160 - 18 * i, so index 0 is the rightmost glyph
						// and index 2 lands at x 124. Digits below comboCount show their final
						// value, and the digit at comboCount shows baseTick until it reaches its
						// target.
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 130, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 130, 16, 21, 0, 0, 0);
								}
							}
						}
						// A digit with target d takes d + 1 frames. baseTick runs from 0 to d - 1
						// showing the count, and on the frame it equals d the final digit is drawn
						// and comboCount moves on. A 0 digit passes in one frame.
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						// The start x moves left 16 per extra digit: 160 for one digit, 144 for
						// two, 128 for three and 112 for four or more. Five or more digits are not
						// shifted further. A negative value falls into the first branch.
						if (baseScore < 10) {
							baseScoreX = 160;
						} else if (baseScore >= 10 && baseScore < 100) {
							baseScoreX = 144;
						} else if (baseScore >= 100 && baseScore < 1000) {
							baseScoreX = 128;
						} else if (baseScore >= 1000) {
							baseScoreX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						// comboCount and baseTick must be reset here because the next row reuses
						// them and compares comboCount with scoreDigits again.
						comboMax = 1;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 1) {
					// Finished rows are drawn again on every frame because each call starts over
					// from the images at the top. Without these lines a row would show only on the
					// frame it finished.
					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					setScoreText(bestCombo + "");

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(162), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 165, 19, 22, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(162), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 165, 19, 22, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bestCombo < 10) {
							bonusPercentX = 160;
						} else if (bestCombo >= 10 && bestCombo < 100) {
							bonusPercentX = 144;
						} else if (bestCombo >= 100 && bestCombo < 1000) {
							bonusPercentX = 128;
						} else if (bestCombo >= 1000) {
							bonusPercentX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						comboMax = 2;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 2) {
					// bestCombo adds half its value as a percentage, truncated. baseScore 250 with
					// bestCombo 30 gives 250 * 115 / 100 = 287, and bestCombo 31 gives the same. The
					// product is formed before dividing, so it overflows int once baseScore * (100
					// + bestCombo / 2) passes Integer.MAX_VALUE.
					bonus = baseScore * (100 + bestCombo / 2) / 100;
					setScoreText(bonus + "");

					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 195, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 195, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonus < 10) {
							itemW = 160;
						} else if (bonus >= 10 && bonus < 100) {
							itemW = 144;
						} else if (bonus >= 100 && bonus < 1000) {
							itemW = 128;
						} else if (bonus >= 1000) {
							itemW = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
						comboMax = 3;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 3) {
					// stage works as a percentage of bonus, truncated. A bonus of 287 at stage 40
					// gives 11480 / 100 = 114, and stage 0 gives 0.
					bonusScore = bonus * stage / 100;
					setScoreText(bonusScore + ""); 

					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
					drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 220, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 220, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonusScore < 10) {
							bonusScoreX = 160;
						} else if (bonusScore >= 10 && bonusScore < 100) {
							bonusScoreX = 144;
						} else if (bonusScore >= 100 && bonusScore < 1000) {
							bonusScoreX = 128;
						} else if (bonusScore >= 1000) {
							bonusScoreX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonusScore + "", "0123456789+X", bonusScoreX, 220, 16, 21, 0, 0, 0);
						// comboMax stays 3 after this. Showing the screen again from the start
						// needs resultPhase, comboMax, comboCount and baseTick all set back to 0.
						resultPhase = 1;
					}
				}
				break;
			case 1:
				// This phase recomputes bonus and every x from the values themselves, so it draws
				// correctly even if phase 0 never ran. bonusScore is not recomputed here and keeps
				// whatever was last stored in it.
				bonus = baseScore * (100 + bestCombo / 2) / 100;
				if (baseScore < 10) {
					baseScoreX = 160;
				} else if (baseScore >= 10 && baseScore < 100) {
					baseScoreX = 144;
				} else if (baseScore >= 100 && baseScore < 1000) {
					baseScoreX = 128;
				} else if (baseScore >= 1000) {
					baseScoreX = 112;
				}
				if (bestCombo < 10) {
					bonusPercentX = 160;
				} else if (bestCombo >= 10 && bestCombo < 100) {
					bonusPercentX = 144;
				} else if (bestCombo >= 100 && bestCombo < 1000) {
					bonusPercentX = 128;
				} else if (bestCombo >= 1000) {
					bonusPercentX = 112;
				}
				if (bonus < 10) {
					itemW = 160;
				} else if (bonus >= 10 && bonus < 100) {
					itemW = 144;
				} else if (bonus >= 100 && bonus < 1000) {
					itemW = 128;
				} else if (bonus >= 1000) {
					itemW = 112;
				}
				if (bonusScore < 10) {
					bonusScoreX = 160;
				} else if (bonusScore >= 10 && bonusScore < 100) {
					bonusScoreX = 144;
				} else if (bonusScore >= 100 && bonusScore < 1000) {
					bonusScoreX = 128;
				} else if (bonusScore >= 1000) {
					bonusScoreX = 112;
				}
				drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
				drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);

				drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
				drawNumber(g, getCachedImage(31), bonusScore + "", "0123456789+X", bonusScoreX, 220, 16, 21, 0, 0, 0);
				break;

			}
		} else {
			switch (resultPhase) {

			case 0:

				// same as above, but without a stage bonus
				if (comboMax == 0) {

					setScoreText(baseScore + "");

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 130, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 130, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (baseScore < 10) {
							baseScoreX = 160;
						} else if (baseScore >= 10 && baseScore < 100) {
							baseScoreX = 144;
						} else if (baseScore >= 100 && baseScore < 1000) {
							baseScoreX = 128;
						} else if (baseScore >= 1000) {
							baseScoreX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						comboMax = 1;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 1) {
					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					setScoreText(bestCombo + "");

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(162), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 165, 19, 22, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(162), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 165, 19, 22, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bestCombo < 10) {
							bonusPercentX = 160;
						} else if (bestCombo >= 10 && bestCombo < 100) {
							bonusPercentX = 144;
						} else if (bestCombo >= 100 && bestCombo < 1000) {
							bonusPercentX = 128;
						} else if (bestCombo >= 1000) {
							bonusPercentX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						comboMax = 2;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 2) {
					bonus = baseScore * (100 + bestCombo / 2) / 100;
					setScoreText(bonus + "");

					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 195, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 195, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonus < 10) {
							itemW = 160;
						} else if (bonus >= 10 && bonus < 100) {
							itemW = 144;
						} else if (bonus >= 100 && bonus < 1000) {
							itemW = 128;
						} else if (bonus >= 1000) {
							itemW = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
						comboMax = 3;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 3) {
					// With the bonus off, the last row still counts through its digits and always
					// ends at 0, whatever stage is.
					bonusScore = 0;
					setScoreText(bonusScore + ""); 

					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
					drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 220, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 220, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonusScore < 10) {
							bonusScoreX = 160;
						} else if (bonusScore >= 10 && bonusScore < 100) {
							bonusScoreX = 144;
						} else if (bonusScore >= 100 && bonusScore < 1000) {
							bonusScoreX = 128;
						} else if (bonusScore >= 1000) {
							bonusScoreX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonusScore + "", "0123456789+X", bonusScoreX, 220, 16, 21, 0, 0, 0);
						resultPhase = 1;
					}
				}
				break;
			case 1:
				bonus = baseScore * (100 + bestCombo / 2) / 100;
				if (baseScore < 10) {
					baseScoreX = 160;
				} else if (baseScore >= 10 && baseScore < 100) {
					baseScoreX = 144;
				} else if (baseScore >= 100 && baseScore < 1000) {
					baseScoreX = 128;
				} else if (baseScore >= 1000) {
					baseScoreX = 112;
				}
				if (bestCombo < 10) {
					bonusPercentX = 160;
				} else if (bestCombo >= 10 && bestCombo < 100) {
					bonusPercentX = 144;
				} else if (bestCombo >= 100 && bestCombo < 1000) {
					bonusPercentX = 128;
				} else if (bestCombo >= 1000) {
					bonusPercentX = 112;
				}
				if (bonus < 10) {
					itemW = 160;
				} else if (bonus >= 10 && bonus < 100) {
					itemW = 144;
				} else if (bonus >= 100 && bonus < 1000) {
					itemW = 128;
				} else if (bonus >= 1000) {
					itemW = 112;
				}
				if (bonusScore < 10) {
					bonusScoreX = 160;
				} else if (bonusScore >= 10 && bonusScore < 100) {
					bonusScoreX = 144;
				} else if (bonusScore >= 100 && bonusScore < 1000) {
					bonusScoreX = 128;
				} else if (bonusScore >= 1000) {
					bonusScoreX = 112;
				}
				drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
				drawNumber(g, getCachedImage(162), bestCombo + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);

				drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
				drawNumber(g, getCachedImage(31), bonusScore + "", "0123456789+X", bonusScoreX, 220, 16, 21, 0, 0, 0);
				break;

			}
		}

		// The tiles are drawn last so they cover anything the rows drew beneath them.
		drawTile(g, 2, getCachedImage(122), 0, 294, 0, 0, 50, 26);
		drawTile(g, 1, getCachedImage(122), 190, 294, 0, 0, 50, 26);
    }

    private void drawStatus(Graphics g) {
        // Background
        g.drawImage(getCachedImage(186), 0, 0, Graphics.TOP | Graphics.LEFT);
        // Corner ornaments
        int ornW = 50;
        int ornH = 26;
        drawTile(g, 0, getCachedImage(152), 0, 294, 0, 0, ornW, ornH);
        // The second ornament starts at 240 - 50 = 190, so it sits flush with the right edge.
        drawTile(g, 1, getCachedImage(152), 240 - ornW, 294, 0, 0, ornW, ornH);
        g.drawImage(getCachedImage(125), 38, 119, Graphics.TOP | Graphics.LEFT);
        // Both branches draw the same header and stage number. Only the else branch adds image
        // 188.
        if (baseMultiplier >= stage) {
            g.drawImage(getCachedImage(189), 68, 123, Graphics.TOP | Graphics.LEFT);
            // Two-digit stages start 4 px further left than single-digit ones. The glyph width is
            // 200/10 = 20 px.
            if(stage<10){
                drawNumber(g, getCachedImage(165), stage+"", "0123456789",110, 124, 200 / "0123456789".length(), 20, 0, 1, 1);
            }else{
                  drawNumber(g, getCachedImage(165), stage+"", "0123456789",106, 124, 200 / "0123456789".length(), 20, 0, 1, 1);
            }
            
        } else {
            g.drawImage(getCachedImage(189), 68, 123, Graphics.TOP | Graphics.LEFT);
            if(stage<10){
                drawNumber(g, getCachedImage(165), stage+"", "0123456789",110, 124, 200 / "0123456789".length(), 20, 0, 1, 1);
            }else{
                drawNumber(g, getCachedImage(165), stage+"", "0123456789",106, 124, 200 / "0123456789".length(), 20, 0, 1, 1);
            }
            g.drawImage(getCachedImage(188), 104, 168, Graphics.TOP | Graphics.LEFT);
        }
        //Left bracket
        g.drawImage(getCachedImage(144), 14+bobOffset, 235, Graphics.TOP | Graphics.LEFT);
        //Right bracket, mirrored
        drawTile(g, 0, getCachedImage(144), 184-bobOffset, 235, 2, 0, 43, 14);
        //Animation
        if(animFrame<50){
            animFrame++;
        }else{
            animFrame = 0;
        }
        // bobOffset flips between 0 and 5. The left bracket adds it and the right bracket
        // subtracts it, so the two brackets move in opposite directions.
        if ((animFrame%3)==0) {
           if (bobOffset < 5) {
                bobOffset += 5;
            } else {
               bobOffset -= 5;
            } 
        }
        // Coin icon
        g.drawImage(getCachedImage(155), 80, 1, Graphics.TOP | Graphics.LEFT);
        // Each glyph is 100/10 = 10 px wide, taken from a 100 px strip of ten digits.
        drawNumber(g, getCachedImage(163), money+"", "0123456789", 120, 5, 100 / "0123456789".length(), 10, 0, 1, 5);
        
        g.drawImage(getCachedImage(197), 63, 229, Graphics.TOP | Graphics.LEFT);
        // stage must be between 1 and counters.length, or this index is out of bounds.
        drawNumber(g, getCachedImage(31), String.valueOf(counters[stage - 1]), "0123456789+X", 125,230, 16, 21, 0, 0, 4);
    }

    //正式开始的过场动画
    private void drawStoryScene(Graphics g) {
        // Draw background
        g.drawImage(getCachedImage(186), 0, 0, Graphics.TOP | Graphics.LEFT);
        // Center sprite
        switch (stage) {
            case 1:
                
                // playDialogue increments dialogStep after it shows a line, so the value seen here
                // is one past that line's case.
                if(dialogStep==5){
                    drawImageRows(g, getCachedImage(160), 44, 55);
                    drawImageRows(g, getCachedImage(20), 60, 69);
                    break;
                }
                if(dialogStep==6){
                    drawImageRows(g, getCachedImage(160), 44, 55);
                    drawImageRows(g, getCachedImage(23), 60, 69);
                    break;
                }
                if(dialogStep==7){
                    drawImageRows(g, getCachedImage(160), 44, 55);
                    drawImageRows(g, getCachedImage(24), 60, 69);
                    break;
                }
                // Step 8 is reached right after case 7 of playDialogue adds 500 coins, so this
                // banner appears together with that grant.
                if(dialogStep==8){
                    drawBox(g, 0, bannerY, 240,bannerHeight);
                    drawOutlinedString(g, "获得500金币！", (240 - font.stringWidth("获得500金币！")) / 2, bannerTextY);
                }
                break;
            case 2:
               if(dialogStep==5){
                }
                    
                break;
                
            case 3:
              if(dialogStep==1){
                   g.drawImage(getCachedImage(160), 44, 55, Graphics.TOP | Graphics.LEFT);
                   g.drawImage(getCachedImage(26), 60, 69, Graphics.TOP | Graphics.LEFT);
                   break;
               }
               if(dialogStep==3){
                   
               }
               if(dialogStep==5){
                 
                   
               }
              if(dialogStep==6){
               }
               break;
            case 5:
                    g.drawImage(getCachedImage(160), 44, 55, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(getCachedImage(29), 60, 69, Graphics.TOP | Graphics.LEFT);
                    break;
            case 6:
                g.drawImage(getCachedImage(160), 44, 55, Graphics.TOP | Graphics.LEFT);
                g.drawImage(getCachedImage(22), 60, 69, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
                g.drawImage(getCachedImage(160), 44, 55, Graphics.TOP | Graphics.LEFT);
                g.drawImage(getCachedImage(30), 60, 69, Graphics.TOP | Graphics.LEFT);
                break;
            case 10:
                g.drawImage(getCachedImage(160), 44, 55, Graphics.TOP | Graphics.LEFT);
                g.drawImage(getCachedImage(22), 60, 69, Graphics.TOP | Graphics.LEFT);
                break;
            case 12:
                g.drawImage(getCachedImage(160), 44, 55, Graphics.TOP | Graphics.LEFT);

                g.drawImage(getCachedImage(21), 60, 69, Graphics.TOP | Graphics.LEFT);
                break;
            case 15:
                g.drawImage(getCachedImage(160), 44, 55, Graphics.TOP | Graphics.LEFT);

                g.drawImage(getCachedImage(22), 60, 69, Graphics.TOP | Graphics.LEFT);
                break;
            case 20:
                g.drawImage(getCachedImage(160), 44, 55, Graphics.TOP | Graphics.LEFT);
                g.drawImage(getCachedImage(22), 60, 69, Graphics.TOP | Graphics.LEFT);
                break;
        }
        // Top bar icons
        g.drawImage(getCachedImage(155), 80, 1, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, getCachedImage(163), money+"", "0123456789", 120, 5, 100 / "0123456789".length(), 10, 0, 1, 5);

    }

    //正式开始的过场动画
    private void playDialogue() {
        switch (stage) {
            case 1:
                switch (dialogStep) {
                    case 0: {
                        openSpeech("师妹", "哥哥，忍者考试终于到了，哥哥要加油呀。", 2, 1);
                        dialogStep++;
                        break;
                    }
                    case 1: {
                        openSpeech("龙二", "这简单的考试根本不在话下。", 1, 0);
                        dialogStep++;
                        break;
                    }
                    case 2: {
                        dialogStep++;
                        openSpeech("师妹", "哥哥又说大话了。", 2, 1);
                        break;
                    }
                    case 3: {
                        openSpeech("师妹", "考试内容是要不断跳跃切水果",2,1);
                        dialogStep++;
                        break;
                    }
                    case 4: {
                        openSpeech("师妹", "4、6键或左右键控制人物移动。", 2, 1);
                        dialogStep++;
                        break;
                    }
                    case 5: {
                        openSpeech("师妹", "水果越大分数越高。", 2, 1);
                        dialogStep++;
                        break;
                    }
                    case 6: {
                        dialogStep++;
                        openSpeech("师妹", "我在空中放有道具，哥哥碰到道具可以发动相应忍术。", 2, 1);
                        break;
                    }  
                    case 7: {
                        dialogStep++;
                        openSpeech("师妹", "这些金币送给哥哥，哥哥会有用的。", 2, 1);
                        // The coins are added in the same call that shows this line.
                        // drawStoryScene then shows the banner at step 8.
                        money+=500;
                        break;
                    }  
                    case 8: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 2:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "哥哥好厉害。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep++;
                        openSpeech("师妹", "我在空中放了些箱子，里面有什么看哥哥的运气了。", 2, 1);
                        break;
                    }
                    case 2: {
                        dialogStep++;
                        openSpeech("师妹", "哥哥记得来找我升级技能。", 2, 1);
                        break;
                    }
                    case 3: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 3:
                switch (dialogStep) {
                    case 0: {
                        openSpeech("师妹", "后面的考试，有刺球阻挡，碰到刺球会降低分数20分。", 2, 1);
                        dialogStep++;
                        break;
                    }
                    case 1: {
                        dialogStep++;
                        openSpeech("师妹", "哥哥想要提升技能能力就来找小妹我吧。", 2, 1);
                        break;
                    }
                    case 2: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 5:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "空中有红色铅球，会降低哥哥跳跃高度，哥哥要小心。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 6:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "考试难度越来越大，哥哥不妨来找小妹升级技能。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 8:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "哥哥，吃过椰子吗？", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep++;
                        openSpeech("龙二", "甜甜的，这个可以切吗？", 1, 0);
                        break;
                    }
                    case 2: {
                        dialogStep++;
                        openSpeech("师妹", "如果切开会喷出白浆挡住哥哥的视线，哥哥要注意。如果技能实力不足还是来找我升级技能吧。", 2, 1);
                        break;
                    }
                    case 3: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 10:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "考试难度越来越大，哥哥不妨来找小妹升级技能。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 12:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "空中有骷髅，会扰乱哥哥左右移动方向，哥哥还是来升级一下技能保护自己吧。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 15:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "考试难度越来越大，哥哥不妨来找小妹升级技能。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            // drawStoryScene has no case for stage 18, so these lines show over the background and
            // coin bar only.
            case 18:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "哥哥，再过几关就成为真正的上忍了，后面的考试可不一般，开启护盾可以保护哥哥。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
            case 20:
                switch (dialogStep) {
                    case 0: {
                        dialogStep++;
                        openSpeech("师妹", "考试难度越来越大，哥哥不妨来找小妹升级技能。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep = 0;
                        changeState((byte)43, 6, null);
                        break;
                    }
                }
                break;
        }
    }

    private static void sendLevelCode(int levelIndex) {
        // Two-digit, zero-padded level code
        String whensent = String.valueOf(levelIndex).length() == 1 ? "0" + String.valueOf(levelIndex) : String.valueOf(levelIndex);

        // Only levels 4 and 5 send a code. Every other index just computes the padded string.
        switch (levelIndex) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                CodeVerifier.sendCode(whensent, 0);
                break;
            case 5:
                CodeVerifier.sendCode(whensent, 0);
                break;
            default:
                break;
        }
    }

    private boolean verifyCode(int levelIndex, String levelName, int scoreI) {
        // This uses the same padding as sendLevelCode, so level 4 is passed as "04" here too.
        String sent = String.valueOf(levelIndex).length() == 1 ? "0" + String.valueOf(levelIndex) : String.valueOf(levelIndex);
        return CodeVerifier.verify(midlet, this, levelName, "240", "02", sent, "01", scoreI);
    }

    private static void drawTopBar(Graphics g) {
        g.setColor(255, 0, 255);
        g.drawImage(getCachedImage(156), 0, -3, 0);
        // Image 156 is drawn again with transform 2 at x 136. With the 104 px width, the copy ends
        // at x 240 and completes the bar on the right.
        drawTile(g, 0, getCachedImage(156), 136, -3, 2, 0, 104, 35);
        g.drawImage(getCachedImage(179), 8, 2, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, getCachedImage(163), baseScore+"", "0123456789", 40, 11, 100 / "0123456789".length(), 10, 0, 1, 5);
        g.drawImage(getCachedImage(172), 0, 294, 0);
        // levelMode 0 shows the height bar and 1 shows the bomb count. Any other value shows
        // neither.
        switch (levelMode) {
            case 0:
                // Height bar
                int energyBarW = barWidth();
                g.drawImage(getCachedImage(157), 48, 299, Graphics.TOP | Graphics.LEFT);
                // The fill tile is clipped to the bar width plus 10 px, and the marker follows the
                // end of the fill. For example, a width of 30 gives 40 px of fill and the marker
                // at x 81.
                drawTile(g, 0, getCachedImage(158), 48, 299, 0, 0, energyBarW + 10, 21);
                g.drawImage(getCachedImage(178), 51 + energyBarW, 283, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(getCachedImage(197), 52, 300, 0);
                // bombCount is drawn with the 12-glyph set, using 10 px glyphs.
                drawNumber(g, getCachedImage(163), bombCount+"", "0123456789+X", 118, 305, 10, 10, 0, 0, 6);
                break;
        }        
        //Coins
       g.drawImage(getCachedImage(155), 143, 2, Graphics.TOP | Graphics.LEFT);
       drawNumber(g, getCachedImage(163), money+"", "0123456789", 170, 11, 100 / "0123456789".length(), 10, 0, 1, 5);
        //Ability status
            if (whirlwindActive) {           
                g.drawImage(getCachedImage(130), 108, 1, Graphics.TOP | Graphics.LEFT);
            } else if (reviveActive) {
                g.drawImage(getCachedImage(132), 104, 1, Graphics.TOP | Graphics.LEFT);
            } else if (kiteActive) {
                g.drawImage(getCachedImage(126), 108, 1, Graphics.TOP | Graphics.LEFT);
            } else if (controlsReversed) {
                g.drawImage(getCachedImage(128), 104, 1, Graphics.TOP | Graphics.LEFT);
            } else if (fruitMagnetActive) {
                g.drawImage(getCachedImage(135), 108, 1, Graphics.TOP | Graphics.LEFT);
            } else if (flyingShoesActive) {
                g.drawImage(getCachedImage(133), 108, 1, Graphics.TOP | Graphics.LEFT);
            } else if (jumpLowered) {
                g.drawImage(getCachedImage(136), 104, 1, Graphics.TOP | Graphics.LEFT);
            } else if (juiceSplashActive) {
                // This branch also draws three sprites from pathX/pathY, so both
                // arrays need at least three entries.
                g.drawImage(getCachedImage(129), 104, 1, Graphics.TOP | Graphics.LEFT);
               g.drawImage(getCachedImage(185), pathX[0], pathY[0], 0);
               g.drawImage(getCachedImage(185), pathX[1], pathY[1], 0);
               g.drawImage(getCachedImage(185), pathX[2], pathY[2], 0);  
            } else if(slowFallActive){
               g.drawImage(getCachedImage(127), 108, 1, Graphics.TOP | Graphics.LEFT);  
            }else if(fireballActive){
               g.drawImage(getCachedImage(134), 108, 1, Graphics.TOP | Graphics.LEFT);
            } 
        // Score x position by digit count
        if (combo < 10) {
            scoreX = 155;
        } else if (combo >= 10 && combo < 100) {
            scoreX = 135;
        } else if (combo >= 100 && combo < 1000) {
            scoreX = 120;
        } else if (combo >= 1000) {
            scoreX = 100;
        } 
        // flashTimer counts up every frame while attackHit is set, even when the score is 0.
        // Frames 1 and 2 draw the large digits, which are 240/10 = 24 px wide. From frame 4 on,
        // the smaller 19 px digits are drawn 20 px lower. When the count is exactly 3, no number
        // is drawn.
        if (Fighter.attackHit) {
            flashTimer++;
            if (combo > 0) {
                if (flashTimer < 3) {
                    drawNumber(g, getCachedImage(167), combo+"", "0123456789", scoreX, 235, 240 / "0123456789".length(), 29, 0, 1, 1);
                }else if(flashTimer>3){
                    drawNumber(g, getCachedImage(166), combo+"", "0123456789", scoreX, 255, 190 / "0123456789".length(), 22, 0, 1, 1);
                }
                g.drawImage(getCachedImage(161), 190, 248, Graphics.TOP | Graphics.LEFT);
            }
        }      
    }

    /**
     * Integer math is done in this order, so the percentage is truncated before it is scaled. For
     * example, jumpHeight 50 and groundLevel 200 give 5000/200 = 25, then 25*120/100 = 30 px.
     * groundLevel must not be zero. A height above groundLevel gives a width above 120.
     */
    private static int barWidth() {
        // Scales height relative to groundLevel onto a 120-pixel bar
        return jumpHeight * 100 / groundLevel * 120 / 100;
    }

    private void updateScroll() {
        // hitCount works out to jumpHeight - (jumpHeight - scrollDiff), which is always
        // scrollDiff. For example, groundLevel 300 and groundY 250 give scrollDiff 50. With
        // jumpHeight 80, cameraOffset is 30 and hitCount is 50.
        int scrollDiff = groundLevel - groundY;
        cameraOffset = jumpHeight - scrollDiff;
        hitCount = jumpHeight - cameraOffset;

        // Keep background offset within visible range
        if (layoutOffset > 320) {
            layoutOffset = 5;
        }
        if (layoutOffset < -320) {
            layoutOffset = -5;
        }

        // Scroll speed depends on direction and action
        if (!whirlwindActive && !fireballActive && !kiteActive && !reviveActive) {
            if (Fighter.actionPhase == 99 || Fighter.actionPhase == 11) {
                layoutOffset += 5;
            }
            if (Fighter.actionPhase == 98) {
                layoutOffset -= 5;
            }
        } else {
            layoutOffset += 5;
        }
    }

    private static void updateDistance() {
        // maxHeight and bestCombo are high-water marks. Nothing here ever lowers them, so a new
        // run keeps the old values unless they are reset elsewhere.
        jumpHeight = Math.abs(bossSprite.originY - groundLevel);
        if (jumpHeight > maxHeight) {
            maxHeight = jumpHeight;
        }
        if (combo > bestCombo) {
            bestCombo = combo;
        }
    }

    private void drawScene(Graphics g)
    {
        clearScreen(g,0xffffff);
        drawScrollingBackground(g);
        if(fireballActive)
        {
            // The backdrop is drawn at dropIndex and also 320 above and below it, so the 320-tall
            // copies leave no gap. With dropIndex 200 they land at -120, 200 and 520.
            g.drawImage(getCachedImage(107), 0, dropIndex, 0);
            drawTile(g, 0, getCachedImage(107), 120, dropIndex, 2, 0, 120, 320);
            g.drawImage(getCachedImage(107), 0, dropIndex + 320, 0);
            drawTile(g, 0, getCachedImage(107), 120, dropIndex + 320, 2, 0, 120, 320);
            g.drawImage(getCachedImage(107), 0, dropIndex - 320, 0);
            drawTile(g, 0, getCachedImage(107), 120, dropIndex - 320, 2, 0, 120, 320);
        }
        for(int i = 0; i < objectCount; i++)
        {
            Fighter obj = objects[i];
            // Sprites with flag 64 leave the draw list before sorting, so they are neither sorted
            // nor drawn.
            if(obj.hasFlag(64))
                removeSprite(obj.slot);
        }
        sortSprites(actors, actorCount);
        if(currentState == 10)
            updateCamera(false);
        // Kind 4 actors get a pass of their own first, so every other actor is painted over them.
        for(int i = 0; i < actorCount; i++)
            if(actors[i].frames != null)
            {
                if(actors[i].kind == 4)
                    actors[i].render(g);
            } else
            {
                // An actor with a null image is logged by kind and not rendered.
                logError((new StringBuffer()).append(actors[i].kind).append("精灵图片为空").toString());
            }

        for(int i = 0; i < actorCount; i++)
            if(actors[i].frames != null)
            {
                // Other actors are drawn only when their originY lies strictly between 400 above
                // and 330 below the player's.
                if(actors[i].kind != 4 && actors[i].originY < bossSprite.originY + 330 && actors[i].originY > bossSprite.originY - 400)
                {
                    actors[i].render(g);
                }
            } else
            {
                logError((new StringBuffer()).append(actors[i].kind).append("精灵图片为空").toString());
            }

        if(!paused)
            drawStatusIcon(g);
        drawTopBar(g);
    }

    /**
     * Per frame: commit pending objects, tick, advance progress, then run state checks and load a
     * chunk.
     */
    private void updateGame()
    {
        if(bonus2Earned)
            if(shieldHitsLeft > 0)
                shieldActive = true;
        if(animStep < 65)
            animStep++;
        if(dropIndex < 325)
            dropIndex += 40;
        // dropIndex grows by 40 while below 325 and drops back to 40 once past 320, so it cycles
        // 40, 80, ..., 320, 40. A start of 0 reaches 40 first, and 0 never comes back.
        if(dropIndex > 320)
            dropIndex = 40;
        // Pending objects are appended just past the active range: objects[freeIndex] is swapped
        // into objectCount + i, and the object moved to freeIndex is reset. objectCount grows only
        // after the loop because slotIndex is computed from it.
        if(panelCurrent > 0)
        {
            for(int i = 0; i < panelCurrent; i++)
            {
                int slotIndex = i + objectCount;
                swapSprites(objects, slotIndex, freeIndex);
                objects[slotIndex].slot = slotIndex;
                objects[freeIndex].clearForReuse();
                addVisibleSprite(slotIndex);
                freeIndex++;
            }

            objectCount += panelCurrent;
            panelCurrent = 0;
        }
        // Kind 2 objects in state 2 are ticked here before all others, and they tick again in the
        // pass below. An exception from any tick is discarded and the loop goes on.
        for(int i = 0; i < objectCount; i++)
        {
            Fighter obj = objects[i];
            if(obj.kind == 2 && obj.getFrame() == 2 && objects[i] != null)
                try
                {
                    if(obj.slot != -1)
                        obj.tick();
                }
                catch(Exception exception)
                {
                }
        }

        for(int i = 0; i < objectCount; i++)
        {
            Fighter obj = objects[i];
            if(obj != null)
                try
                {
                    if(obj.slot != -1)
                        obj.tick();
                }
                catch(Exception exception1)
                {
                }
        }

        // Stage index, distance and scroll advance only while the player's originY is below
        // groundLevel - 1.
        if(bossSprite.originY < groundLevel - 1)
        {
            updateStageIndex();
            updateDistance();
            updateScroll();
        }
        switch(levelMode)
        {
            case 0: // '\0'
                // Spawns sprite 32 at (120, 80) once, while chunk index 0 is current (currentSegment
                // 2), no sprite is held and the player's y is under 1000.
                if((currentSegment - 2) == 0 && currentSprite == null && bossSprite.originY < 25 * 40)
                    currentSprite = spawnSprite(32, 0, 4 * 30, 2 * 40);
                // Below y 200 with the stage's counter flag set, state 37 is requested on every
                // frame this holds.
                if(bossSprite.originY < 40 * 5 && countersFlags[stage - 1])
                    changeState((byte)37, 4, null);
                break;
        }
        if(flagReset)
            flagReset = false;
        // These flags are not cleared here, so the state change repeats each frame until something
        // else clears them.
        if(bonusReady)
            changeState((byte)38, 4, null);
        if(isSpendConfirmOpen)
            changeState((byte)42, 4, null);
        if(gridReady && currentSegment >= 2)
        {
            // The slot value picks the map file, and -1 makes loadMap generate the chunk instead.
            // The chunk index is currentSegment - 2.
            loadMap(itemSlots[currentSegment - 2], currentSegment - 2);
            gridReady = false;
        }
    }

    /**
     * Creates sprite type kind with frame passed through and sets its origin to (x, y).
     */
    private static Fighter spawnSprite(int kind, int frame, int x, int y)
    {
        Fighter sprite;
        (sprite = newSprite(kind, frame, true)).originX = x;
        sprite.originY = y;
        return sprite;
    }

    /**
     * pathY must be at least as long as pathX. Values are drawn with bounds 0..109 for x and
     * 0..211 for y.
     */
    public static void randomizeTables()
    {
        for(int i = 0; i < pathX.length; i++)
        {
            pathX[i] = randomRange(0, 109);
            pathY[i] = randomRange(0, 211);
        }
    }

    private static void fillItemSlots()
    {
        int itemIndex = 0;
        StringList pool = new StringList();
        // The pool holds objects, so indices are stored as strings, and Integer.parseInt turns a
        // pick back into a slot number.
        for(int i = 0; i < gridSize; i++)
            pool.add(String.valueOf(i));

        // In mode 0 each pass draws one grid index from the pool and removes it, so no slot is
        // written twice. The first stageParams[stage - 1][0] passes get an item from the stage's
        // table and the rest get -1. If itemSlots is longer than gridSize, the pool runs empty
        // before the loop ends.
        for(int pass = 0; pass < itemSlots.length; pass++)
        {
            int pick = randomRange(0, pool.size - 1);
            int slot = Integer.parseInt((String)pool.get(pick));
            switch(levelMode)
            {
                case 0: // '\0'
                    if(pass < LevelData.stageTable[stage - 1][0])
                    {
                        itemIndex = randomRange(0, 9);
                        itemSlots[slot] = LevelData.spriteTable[stage - 1][itemIndex];
                        pool.remove(pick);
                    } else
                    {
                        if(pass >= LevelData.stageTable[stage - 1][0])
                        {
                            itemSlots[slot] = -1;
                            pool.remove(pick);
                        }
                    }
                    break;

                case 1: // '\001'
                    int roll = randomRange(0, 100);
                    // Mode 1 ignores the pool and writes slot pass directly. Slots 250 to 299 read
                    // mode1Params rows 49 down to 0 (250 reads 49, 299 reads 0), and all lower
                    // slots reuse row 49. Column 0 is the chance against the 0..100 roll, and
                    // column 4 bounds the item drawn.
                    if(pass > 249)
                    {
                        if(roll < LevelData.enemyTable[Math.abs(pass - 299)][0])
                            itemSlots[pass] = randomRange(0, LevelData.enemyTable[Math.abs(pass - 299)][4]);
                        else
                            itemSlots[pass] = -1;
                    } else
                    if(roll < LevelData.enemyTable[49][0])
                        itemSlots[pass] = randomRange(0, LevelData.enemyTable[49][4]);
                    else
                        itemSlots[pass] = -1;
                    break;
            }
        }

    }

    private static void generateLayout()
    {
        int tileType = 0;
        int streak = 0;
        int count = 0;
        int spareX = 0;
        int spareY = 0;
        levelLayout = new int[40][][];
        for(byte rowIndex = 0; rowIndex < 40; rowIndex++)
        {
            int roll = randomRange(0, 100);
            switch(levelMode)
            {
                case 0: // '\0'
                    // Column 1 is the cut-off for an empty row, column 2 for one item and column 3
                    // for two. Every third empty row in a run is forced to hold one item.
                    if(roll <= LevelData.stageTable[stage - 1][1])
                    {
                        count = 0;
                        streak++;
                        if(streak == 3)
                        {
                            streak = 0;
                            count = 1;
                        }
                    } else
                    if(roll > LevelData.stageTable[stage - 1][1] && roll <= LevelData.stageTable[stage - 1][2])
                    {
                        count = 1;
                        streak = 0;
                    } else
                    if(roll > LevelData.stageTable[stage - 1][2] && roll <= LevelData.stageTable[stage - 1][3])
                    {
                        count = 2;
                        streak = 0;
                    }
                    break;
                case 1: // '\001'
                    if(roll <= LevelData.enemyTable[rowIndex][1])
                    {
                        count = 0;
                        streak++;
                        if(streak == 3)
                        {
                            streak = 0;
                            count = 1;
                        }
                    } else
                    if(roll > LevelData.enemyTable[rowIndex][1] && roll <= LevelData.enemyTable[rowIndex][2])
                    {
                        count = 1;
                        streak = 0;
                    } else
                    if(roll > LevelData.enemyTable[rowIndex][2] && roll <= LevelData.enemyTable[rowIndex][3])
                    {
                        count = 2;
                        streak = 0;
                    }
                    break;
            }
            // count is not reset for each row, so a roll above column 3 reuses the previous row's
            // count and leaves streak as it was.
            levelLayout[rowIndex] = new int[count][3];
            int picks[] = new int[count];
            int lanes[] = new int[count];
            for(byte j = 0; j < count; j++)
            {
                int typeRoll = randomRange(0, 100);
                picks[j] = randomRange(0, count);
                lanes[j] = randomRange(1, 8);
                // Below 50 picks column 4, 50 to 84 column 5, 85 to 94 column 6, and 95 up to 100
                // tile 26. Adding 8 gives the same tile numbers tileForCode returns for map codes
                // 8, 9 and 10.
                if(typeRoll < 50)
                    tileType = 8 + LevelData.stageTable[stage - 1][4];
                else
                if(typeRoll >= 50 && typeRoll < 85)
                    tileType = 8 + LevelData.stageTable[stage - 1][5];
                else
                if(typeRoll >= 85 && typeRoll < 95)
                    tileType = 8 + LevelData.stageTable[stage - 1][6];
                else
                if(typeRoll >= 95 && typeRoll <= 100)
                    tileType = 26;
                levelLayout[rowIndex][j][0] = tileType;
                // Lanes 1 to 8 give x 24 to 192. On a clash the second item moves two lanes: lane
                // 3 goes to 5 (x 120), and lane 7 goes to 5.
                levelLayout[rowIndex][j][1] = lanes[j] * 24;
                // keep two items in one row from sharing a lane
                if(j == 1 && levelLayout[rowIndex][j - 1][1] == levelLayout[rowIndex][j][1])
                    if(lanes[j] < 5)
                        levelLayout[rowIndex][j][1] = (lanes[j] + 2) * 24;
                    else
                        levelLayout[rowIndex][j][1] = (lanes[j] - 2) * 24;
                // Rows are 24 pixels apart, so 40 rows span 960, the same height buildLayout and
                // loadMap add per chunk index.
                levelLayout[rowIndex][j][2] = rowIndex * 24;
            }

        }

    }

    /**
     * Each entry must list its type first, because x and y are written to the sprite that part 0
     * created. y gets chunk * 960 added.
     */
    private static void buildLayout(int chunk)
    {
        FrameSprite sprite = null;
        for(int row = 0; row < levelLayout.length; row++)
        {
            for(int col = 0; col < levelLayout[row].length; col++)
            {
                for(int part = 0; part < levelLayout[row][col].length; part++)
                {
                    if(part == 0)
                        sprite = newSprite(levelLayout[row][col][part], 0, true);
                    else
                    if(part == 1)
                        sprite.originX = levelLayout[row][col][part];
                    else
                    if(part == 2)
                        sprite.originY = levelLayout[row][col][part] + chunk * 960;
                }

            }

        }

    }

    private void loadMap(int mapId, int chunk)
    {
        InputStream inputstream = null;
        DataInputStream datainputstream = null;
        // Each chunk loads at most once. chunkLoaded is set only after the load finishes, so a
        // failed load leaves it unset.
        if(mapLoaded[chunk])
            return;
        try
        {
            // Ids 0 to 69 open map000.vt to map069.vt. Any other id except -1 leaves the stream
            // null; the read then throws, and the exception is only printed.
            switch(mapId)
            {
                case 0: // '\0'
                    inputstream = getClass().getResourceAsStream("/map000.vt");
                    break;

                case 1: // '\001'
                    inputstream = getClass().getResourceAsStream("/map001.vt");
                    break;

                case 2: // '\002'
                    inputstream = getClass().getResourceAsStream("/map002.vt");
                    break;

                case 3: // '\003'
                    inputstream = getClass().getResourceAsStream("/map003.vt");
                    break;

                case 4: // '\004'
                    inputstream = getClass().getResourceAsStream("/map004.vt");
                    break;

                case 5: // '\005'
                    inputstream = getClass().getResourceAsStream("/map005.vt");
                    break;

                case 6: // '\006'
                    inputstream = getClass().getResourceAsStream("/map006.vt");
                    break;

                case 7: // '\007'
                    inputstream = getClass().getResourceAsStream("/map007.vt");
                    break;

                case 8: // '\b'
                    inputstream = getClass().getResourceAsStream("/map008.vt");
                    break;

                case 9: // '\t'
                    inputstream = getClass().getResourceAsStream("/map009.vt");
                    break;

                case 10: // '\n'
                    inputstream = getClass().getResourceAsStream("/map010.vt");
                    break;

                case 11: // '\013'
                    inputstream = getClass().getResourceAsStream("/map011.vt");
                    break;

                case 12: // '\f'
                    inputstream = getClass().getResourceAsStream("/map012.vt");
                    break;

                case 13: // '\r'
                    inputstream = getClass().getResourceAsStream("/map013.vt");
                    break;

                case 14: // '\016'
                    inputstream = getClass().getResourceAsStream("/map014.vt");
                    break;

                case 15: // '\017'
                    inputstream = getClass().getResourceAsStream("/map015.vt");
                    break;

                case 16: // '\020'
                    inputstream = getClass().getResourceAsStream("/map016.vt");
                    break;

                case 17: // '\021'
                    inputstream = getClass().getResourceAsStream("/map017.vt");
                    break;

                case 18: // '\022'
                    inputstream = getClass().getResourceAsStream("/map018.vt");
                    break;

                case 19: // '\023'
                    inputstream = getClass().getResourceAsStream("/map019.vt");
                    break;

                case 20: // '\024'
                    inputstream = getClass().getResourceAsStream("/map020.vt");
                    break;

                case 21: // '\025'
                    inputstream = getClass().getResourceAsStream("/map021.vt");
                    break;

                case 22: // '\026'
                    inputstream = getClass().getResourceAsStream("/map022.vt");
                    break;

                case 23: // '\027'
                    inputstream = getClass().getResourceAsStream("/map023.vt");
                    break;

                case 24: // '\030'
                    inputstream = getClass().getResourceAsStream("/map024.vt");
                    break;

                case 25: // '\031'
                    inputstream = getClass().getResourceAsStream("/map025.vt");
                    break;

                case 26: // '\032'
                    inputstream = getClass().getResourceAsStream("/map026.vt");
                    break;

                case 27: // '\033'
                    inputstream = getClass().getResourceAsStream("/map027.vt");
                    break;

                case 28: // '\034'
                    inputstream = getClass().getResourceAsStream("/map028.vt");
                    break;

                case 29: // '\035'
                    inputstream = getClass().getResourceAsStream("/map029.vt");
                    break;

                case 30: // '\036'
                    inputstream = getClass().getResourceAsStream("/map030.vt");
                    break;

                case 31: // '\037'
                    inputstream = getClass().getResourceAsStream("/map031.vt");
                    break;

                case 32: // ' '
                    inputstream = getClass().getResourceAsStream("/map032.vt");
                    break;

                case 33: // '!'
                    inputstream = getClass().getResourceAsStream("/map033.vt");
                    break;

                case 34: // '"'
                    inputstream = getClass().getResourceAsStream("/map034.vt");
                    break;

                case 35: // '#'
                    inputstream = getClass().getResourceAsStream("/map035.vt");
                    break;

                case 36: // '$'
                    inputstream = getClass().getResourceAsStream("/map036.vt");
                    break;

                case 37: // '%'
                    inputstream = getClass().getResourceAsStream("/map037.vt");
                    break;

                case 38: // '&'
                    inputstream = getClass().getResourceAsStream("/map038.vt");
                    break;

                case 39: // '\''
                    inputstream = getClass().getResourceAsStream("/map039.vt");
                    break;

                case 40: // '('
                    inputstream = getClass().getResourceAsStream("/map040.vt");
                    break;

                case 41: // ')'
                    inputstream = getClass().getResourceAsStream("/map041.vt");
                    break;

                case 42: // '*'
                    inputstream = getClass().getResourceAsStream("/map042.vt");
                    break;

                case 43: // '+'
                    inputstream = getClass().getResourceAsStream("/map043.vt");
                    break;

                case 44: // ','
                    inputstream = getClass().getResourceAsStream("/map044.vt");
                    break;

                case 45: // '-'
                    inputstream = getClass().getResourceAsStream("/map045.vt");
                    break;

                case 46: // '.'
                    inputstream = getClass().getResourceAsStream("/map046.vt");
                    break;

                case 47: // '/'
                    inputstream = getClass().getResourceAsStream("/map047.vt");
                    break;

                case 48: // '0'
                    inputstream = getClass().getResourceAsStream("/map048.vt");
                    break;

                case 49: // '1'
                    inputstream = getClass().getResourceAsStream("/map049.vt");
                    break;

                case 50: // '2'
                    inputstream = getClass().getResourceAsStream("/map050.vt");
                    break;

                case 51: // '3'
                    inputstream = getClass().getResourceAsStream("/map051.vt");
                    break;

                case 52: // '4'
                    inputstream = getClass().getResourceAsStream("/map052.vt");
                    break;

                case 53: // '5'
                    inputstream = getClass().getResourceAsStream("/map053.vt");
                    break;

                case 54: // '6'
                    inputstream = getClass().getResourceAsStream("/map054.vt");
                    break;

                case 55: // '7'
                    inputstream = getClass().getResourceAsStream("/map055.vt");
                    break;

                case 56: // '8'
                    inputstream = getClass().getResourceAsStream("/map056.vt");
                    break;

                case 57: // '9'
                    inputstream = getClass().getResourceAsStream("/map057.vt");
                    break;

                case 58: // ':'
                    inputstream = getClass().getResourceAsStream("/map058.vt");
                    break;

                case 59: // ';'
                    inputstream = getClass().getResourceAsStream("/map059.vt");
                    break;

                case 60: // '<'
                    inputstream = getClass().getResourceAsStream("/map060.vt");
                    break;

                case 61: // '='
                    inputstream = getClass().getResourceAsStream("/map061.vt");
                    break;

                case 62: // '>'
                    inputstream = getClass().getResourceAsStream("/map062.vt");
                    break;

                case 63: // '?'
                    inputstream = getClass().getResourceAsStream("/map063.vt");
                    break;

                case 64: // '@'
                    inputstream = getClass().getResourceAsStream("/map064.vt");
                    break;

                case 65: // 'A'
                    inputstream = getClass().getResourceAsStream("/map065.vt");
                    break;

                case 66: // 'B'
                    inputstream = getClass().getResourceAsStream("/map066.vt");
                    break;

                case 67: // 'C'
                    inputstream = getClass().getResourceAsStream("/map067.vt");
                    break;

                case 68: // 'D'
                    inputstream = getClass().getResourceAsStream("/map068.vt");
                    break;

                case 69: // 'E'
                    inputstream = getClass().getResourceAsStream("/map069.vt");
                    break;

                case -1:
                    generateLayout();
                    buildLayout(chunk);
                    break;
            }
            // Layout: an int record count, then for each record a byte code, an int x and an int
            // y. y is offset by 960 per chunk index.
            if(mapId != -1)
            {
                int count = (datainputstream = new DataInputStream(inputstream)).readInt();
                for(int n = 0; n < count; n++)
                {
                    byte code;
                    // Codes 8, 9 and 10 become the stage's own tiles, and any other code is used
                    // as the sprite type directly. The stage field counts from 1, hence stage - 1.
                    int tile = tileForCode(code = datainputstream.readByte(), stage - 1);
                    FrameSprite sprite;
                    if(tile == -1)
                        sprite = newSprite(code, 0, true);
                    else
                        sprite = newSprite(tile, 0, true);
                    sprite.originX = datainputstream.readInt();
                    sprite.originY = datainputstream.readInt();
                    sprite.originY += chunk * 960;
                }

                datainputstream.close();
            }
            mapLoaded[chunk] = true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * stage is counted from 0 here, unlike the field.
     */
    private static int tileForCode(int code, int stage)
    {
        if(code == 8)
            return 8 + LevelData.stageTable[stage][4];
        if(code == 9)
            return 8 + LevelData.stageTable[stage][5];
        if(code == 10)
            return 8 + LevelData.stageTable[stage][6];
        return -1;
    }


    private void handlePlayInput()
    {
        if(!isDialogOpen && !inDialog && !animPlaying)
        {
            // Key 64 is tested first, so holding it keeps key 32 from acting.
            if(isKeyDown(64))
                return;
            if(isKeyDown(32))
            {
                changeState((byte)21, 4, null);
                updateKeys();
            }
        }
    }

    private static void closeSaveConfirm()
    {
        isSaveConfirmOpen = false;
    }

    private void drawSaveDialog(Graphics g)
    {
        drawBox(g, 0, bannerY, 240, bannerHeight);
        // Subtraction binds tighter than >>, so x is (240 - width) / 2, centred on 240 pixels; a
        // width of 120 gives x 60.
        drawOutlinedString(g, "是否保存并替换原有存档？", 240 - font.stringWidth("是否保存并替换原有存档？") >> 1, bannerTextY);
        drawSoftKeys(g, true, true);
    }

    private static void handleSaveResult()
    {
        // Key 176 saves, clears resume and shows a banner, while key 64 only clears resume. 176
        // wins when both are down.
        if(isKeyDown(176))
        {
            saveGame();
            closeSaveConfirm();
            showBanner("保存成功");
            return;
        }
        if(isKeyDown(64))
            closeSaveConfirm();
    }

    private static void drawTitleMenu(Graphics g)
    {
        // Each frame sits inside the last, with x +5, width -10, y +4 and height -8: 67,76 at
        // 106x168, then 72,80 at 96x160, then 77,84 at 86x152.
        drawFrame(1, g, 67, 76, 106, 168, PaletteTables.palette[0], PaletteTables.palette[0], PaletteTables.palette[1], -1, -1);
        drawFrame(0, g, 72, 80, 96, 160, PaletteTables.palette[2], PaletteTables.palette[2], PaletteTables.palette[2], -1, -1);
        drawFrame(0, g, 77, 84, 86, 152, PaletteTables.palette[5], PaletteTables.palette[3], PaletteTables.palette[4], -1, -1);
    }

    /**
     * Each array ends with only index 0 set, and its counter is reset in that same step. An empty
     * array therefore leaves its counter untouched.
     */
    private static void resetTriggers()
    {
        for(byte i = 0; i < selectedSkillFlags.length; i++)
            if(i == 0)
            {
                selectedSkillFlags[i] = true;
                selectedSkill = 0;
            } else
            {
                selectedSkillFlags[i] = false;
            }

        for(byte i = 0; i < itemFlags.length; i++)
            if(i == 0)
            {
                itemFlags[i] = true;
                hudX = 0;
            } else
            {
                itemFlags[i] = false;
            }

        for(byte i = 0; i < shopFlags.length; i++)
            if(i == 0)
            {
                shopFlags[i] = true;
                commandIndex = 0;
            } else
            {
                shopFlags[i] = false;
            }

    }

	private void handleShopInput() {
		// 技能商店
		if (aboutShown) {
			if (isKeyDown(160)) { // 执行
				// The cap is checked before adding 2000, so a total just under 99999 can end up to
				// 101998.
				if (money < 99999) {
					if (hasPaidVersion) {
						if (getGame().verifyCode(4, TextResources.tipTexts[4], 20)) {
							getGame().handleEvent(true, 4);
						} else {
							getGame().handleEvent(false, 4);
						}
					} else {
						aboutShown = false;
						money += 2000;// 买到直接加2000
						showDialog("购买成功");
						aboutShown = false;
						changeState((byte) 43, 2, null);
					}
				} else {
					showDialog("技能数量达到上限,无法购买");
				}
				return;
			} else if (isKeyDown(64)) { // 退出钥
				aboutShown = false;
				changeState((byte) 43, 2, null);
				return;
			}
		}

		if (skillUpgradePending) {
			if (isKeyDown(176)) {
				skillUpgradePending = false;
				if (skillLevels[selectedSkill] < 3) {
					// Cost is taken from the row for the skill at its current level. With levels
					// capped at 3, each row is read at levels 0 to 2 here.
					if (money >= LevelData.slotCosts[selectedSkill][skillLevels[selectedSkill]]) {
						money -= LevelData.slotCosts[selectedSkill][skillLevels[selectedSkill]];
						skillLevels[selectedSkill]++;
						saveGame();
						showDialog("升级成功");
					} else {
						showDialog("金钱不足");
					}
				} else {
					showDialog("此技能以满");
				}
				// Returning consumes this frame's input, so the exit key is not also checked after
				// a confirm.
				return;
			}

			if (isKeyDown(64)) { // 退出钥
				skillUpgradePending = false;
				changeState((byte) 43, 2, null);
				return;
			}
		} else {
			// Scrolling keeps selectedSkill equal to firstShownSkill + skillCursorRow when shopCols is 3. Row 1
			// is the middle row: while the cursor is there, the window offset firstShownSkill moves
			// through 0..4, and the cursor only leaves row 1 once the offset hits an end. Going up
			// from row 0 wraps to the last row with offset 4, so 4 + 2 = 6.
			if (isKeyDown(260)) { // -
				selectedSkill--;
				if (selectedSkill < 0) {
					selectedSkill = 6;
				}

				if (skillCursorRow < 3) {
					if (skillCursorRow == 1) {
						if (firstShownSkill > 0) {
							firstShownSkill--;
						} else {
							skillCursorRow--;
							if (skillCursorRow < 0) {
								skillCursorRow = shopCols - 1;
							}
						}

					} else {
						skillCursorRow--;
						if (skillCursorRow < 0) {
							skillCursorRow = shopCols - 1;
							firstShownSkill = 4;
						}
					}
				}

			} else if (isKeyDown(2056)) { // +
				// Going down from the last row wraps to row 0 with offset 0, matching selectedSkill
				// wrapping from 6 to 0.
				selectedSkill++;
				selectedSkill %= 7;

				if (skillCursorRow < 3) {
					if (skillCursorRow == 1) {
						if (firstShownSkill >= 4) {
							skillCursorRow++;
							skillCursorRow = (byte) (skillCursorRow % shopCols);
						} else if (skillCursorRow != 5) {
							firstShownSkill++;
						}
					} else {
						skillCursorRow++;
						skillCursorRow = (byte) (skillCursorRow % shopCols);
						firstShownSkill = 0;
					}
				}
			} else if (isKeyDown(1 << 5)) { // 返回游戏钥
				skillCursorRow = 0;
				firstShownSkill = 0;
				selectedSkill = 0;
				changeState((byte) 10, 6, null);
			} else if (isKeyDown(1 << 6)) { // 退出钥
				skillCursorRow = 0;
				firstShownSkill = 0;
				selectedSkill = 0;
				changeState((byte) 34, 2, null);
			} else if (isKeyDown(144)) { // 升级钥
				if (skillLevels[selectedSkill] < 3) {
					skillUpgradePending = true;
				} else {
					showDialog("此技能以满");
				}
			}
		}
	}

	/**
	 * Clears the cache entries for these ids. Ids 186, 174, 175, 112, 195, 168 and 125 are the
	 * ones drawn by the skill shop.
	 */
	private static void preloadImages() {
		clearCachedImage(186);
		clearCachedImage(190);
		clearCachedImage(112);
		clearCachedImage(195);
		clearCachedImage(174);
		clearCachedImage(175);
		clearCachedImage(197);
		clearCachedImage(188);
		clearCachedImage(125);
		clearCachedImage(168);
	}

	private void drawSkillShop(Graphics g) {
		g.drawImage(getCachedImage(186), 0, 0, 0);
		// 界面
		if (!skillUpgradePending && !aboutShown) {
			g.drawImage(getCachedImage(174), 0, 294, 0);
			g.drawImage(getCachedImage(175), 190, 294, 0);
		}
		// 钱
		g.drawImage(getCachedImage(155), 80, 1, 0);
		// The digit strip is 100 pixels wide for 10 digits, so each digit is 10 pixels.
		drawNumber(g, getCachedImage(163), "" + money, "0123456789", 120, 5,
				100 / "0123456789".length(), 10, 0, 1, 5);
		// 人
		animFrame++;
		if (animFrame > 100) {
			animFrame = 0;
		}

		// animFrame runs 0 to 100, and % 6 < 3 alternates the two poses every three frames.
		if (animFrame % 6 < 3) {
			g.drawImage(getCachedImage(159), 108, 31, 0);
			drawTile(g, 0, getCachedImage(159), 108, 153, 3, 0, 25, 18);
		} else {
			g.drawImage(getCachedImage(159), 108, 24, 0);
			drawTile(g, 0, getCachedImage(159), 108, 159, 3, 0, 25, 18);
		}

		for (int i = 0; i < 3; i++) {
			g.drawImage(getCachedImage(125), 38, 50 + i * 34, 0);
			// The three visible rows show skills firstShownSkill to firstShownSkill + 2, so skillIcons needs
			// at least firstShownSkill + 3 entries.
			g.drawImage(getCachedImage(skillIcons[firstShownSkill + i]), 50,
					50 + 5 + i * 34, 0); // 图标
		}

		for (int i = 0; i < 3; i++) { // 等级
			// Each row shows three level pips. One pip is drawn with frame 1 for each level
			// reached, so level 3 fills all three.
			if (i == 0) {
				if (skillLevels[firstShownSkill] < 3) {
					if (skillLevels[firstShownSkill] == 0) {
						drawTile(g, 0, getCachedImage(191), 85, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 55, 0, 0, 20,
								20);
					} else if (skillLevels[firstShownSkill] == 1) {
						drawTile(g, 1, getCachedImage(191), 85, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 55, 0, 0, 20,
								20);
					} else if (skillLevels[firstShownSkill] == 2) {
						drawTile(g, 1, getCachedImage(191), 85, 55, 0, 0, 20,
								20);
						drawTile(g, 1, getCachedImage(191), 105, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 55, 0, 0, 20,
								20);
					}
				} else {
					drawTile(g, 1, getCachedImage(191), 85, 55, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 105, 55, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 125, 55, 0, 0, 20, 20);
				}
			} else if (i == 1) {
				if (skillLevels[firstShownSkill + 1] < 3) {
					if (skillLevels[firstShownSkill + 1] == 0) {
						drawTile(g, 0, getCachedImage(191), 85, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 89, 0, 0, 20,
								20);
					} else if (skillLevels[firstShownSkill + 1] == 1) {
						drawTile(g, 1, getCachedImage(191), 85, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 89, 0, 0, 20,
								20);
					} else if (skillLevels[firstShownSkill + 1] == 2) {
						drawTile(g, 1, getCachedImage(191), 85, 89, 0, 0, 20,
								20);
						drawTile(g, 1, getCachedImage(191), 105, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 89, 0, 0, 20,
								20);
					}
				} else {
					drawTile(g, 1, getCachedImage(191), 85, 89, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 105, 89, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 125, 89, 0, 0, 20, 20);
				}
			} else if (i == 2) {
				if (skillLevels[firstShownSkill + 2] < 3) {
					if (skillLevels[firstShownSkill + 2] == 0) {
						drawTile(g, 0, getCachedImage(191), 85, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 123, 0, 0, 20,
								20);
					} else if (skillLevels[firstShownSkill + 2] == 1) {
						drawTile(g, 1, getCachedImage(191), 85, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 123, 0, 0, 20,
								20);
					} else if (skillLevels[firstShownSkill + 2] == 2) {
						drawTile(g, 1, getCachedImage(191), 85, 123, 0, 0, 20,
								20);
						drawTile(g, 1, getCachedImage(191), 105, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 123, 0, 0, 20,
								20);
					}
				} else {
					drawTile(g, 1, getCachedImage(191), 85, 123, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 105, 123, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 125, 123, 0, 0, 20, 20);
				}
			}
		}

		if (!skillUpgradePending && !aboutShown) {
			if (animFrame % 6 < 3) {
				// The arrow follows the cursor row: 50 + row * 34 + 7, so rows sit at 57, 91 and
				// 125.
				drawTile(g, 0, getCachedImage(168), 160, 50 + skillCursorRow * 34
						+ 7, 0, 0, 19, 19); // 箭头
			} else {
				drawTile(g, 1, getCachedImage(168), 160, 50 + skillCursorRow * 34
						+ 7, 0, 0, 19, 19); // 箭头
			}
			g.drawImage(getCachedImage(195), 171, 50 + skillCursorRow * 34 + 13, 0); // 选择

			g.drawImage(getCachedImage(112), 160, 130, 0);
		}

		// 描述选择
		if (!skillUpgradePending && !aboutShown) {
			drawBox(g, 0, 239, 240, 50);

			drawPagedText(
					g,
					10,
					260,
					220,
					280,
					formatDescription(TextResources.skillTexts[selectedSkill], 1,
							selectedSkill), false);
		}

		if (skillUpgradePending && !aboutShown) {
			drawBox(g, 0, 150, 240, 50);

			drawPagedText(
					g,
					10,
					160,
					220,
					280,
					formatDescription(TextResources.upgradeTexts[selectedSkill], 1,
							selectedSkill), false);

			// 升级键
			if (animFrame % 6 < 3) {
				drawTile(g, 0, getCachedImage(168), 215, 177, 0, 0, 19, 19); // 箭头
			} else {
				drawTile(g, 1, getCachedImage(168), 215, 177, 0, 0, 19, 19); // 箭头
			}
			drawSoftKeys(g, true, true);
		}

		if (aboutShown) {
			drawWrappedText(g, "金钱不足是否购买？", 0, 160);
			drawSoftKeys(g, true, true);
		}
	}

	private void drawItemShop(Graphics g) {
		animFrame++;
		if (animFrame > 100) {
			animFrame = 0;
		}

		// 界面
		g.drawImage(getCachedImage(125), 35, 56, 0);
		for (int i = 0; i < 3; i++) {
			// The integer division gives rows at 92, 125 and 159 (i * 67 / 2 = 0, 33, 67).
			g.drawImage(getCachedImage(120), 35, 92 + i * 67 / 2, 0); // 按钮
			drawTile(g, i, getCachedImage(119), 105, 115 + i * 33, 0, 0, 92, 23);

			if (i == 0) {
				g.drawImage(getCachedImage(115), 53, 168, 0); // 图标
			} else if (i == 1) {
				g.drawImage(getCachedImage(116), 53, 168, 0);
			} else {
				g.drawImage(getCachedImage(117), 53, 168, 0);
			}
		}

		// Redraws the three buttons in an order that depends on hudX. The selected row is painted
		// after the row below it, so it covers it where the images overlap.
		if (hudX == 0) {
			g.drawImage(getCachedImage(120), 35, 159, 0);
			drawTile(g, 2, getCachedImage(119), 105, 181, 0, 0, 92, 23);
			g.drawImage(getCachedImage(117), 53, 168, 0); // 图标

			g.drawImage(getCachedImage(120), 35, 125, 0);
			drawTile(g, 1, getCachedImage(119), 105, 148, 0, 0, 92, 23);
			g.drawImage(getCachedImage(116), 53, 134, 0); // 图标

			g.drawImage(getCachedImage(120), 35, 92, 0);
			drawTile(g, 0, getCachedImage(119), 105, 115, 0, 0, 92, 23);
			g.drawImage(getCachedImage(115), 53, 100, 0); // 图标
		} else if (hudX == 1) {
			g.drawImage(getCachedImage(115), 53, 100, 0); // 图标
			g.drawImage(getCachedImage(120), 35, 159, 0);
			g.drawImage(getCachedImage(117), 53, 168, 0); // 图标
			drawTile(g, 2, getCachedImage(119), 105, 181, 0, 0, 92, 23);

			g.drawImage(getCachedImage(120), 35, 125, 0);
			g.drawImage(getCachedImage(116), 53, 134, 0); // 图标
			drawTile(g, 1, getCachedImage(119), 105, 148, 0, 0, 92, 23);

		} else if (hudX == 2) {
			g.drawImage(getCachedImage(120), 35, 92, 0);
			drawTile(g, 0, getCachedImage(119), 105, 115, 0, 0, 92, 23);
			g.drawImage(getCachedImage(115), 53, 100, 0); // 图标
			g.drawImage(getCachedImage(120), 35, 125, 0);
			drawTile(g, 1, getCachedImage(119), 105, 148, 0, 0, 92, 23);
			g.drawImage(getCachedImage(116), 53, 134, 0); // 图标
			g.drawImage(getCachedImage(120), 35, 159, 0);
			drawTile(g, 2, getCachedImage(119), 105, 181, 0, 0, 92, 23);
			g.drawImage(getCachedImage(117), 53, 168, 0); // 图标
		}

		g.drawImage(getCachedImage(180), 80, 64, 0);
		g.drawImage(getCachedImage(195), 189, 130 + hudX * 34, 0); // 选择

		drawTile(g, 0, getCachedImage(152), 0, 294, 0, 0, 50, 26);
		drawTile(g, 1, getCachedImage(152), 190, 294, 0, 0, 50, 26);

		// 取得装备
		switch (hudX) {
		case 0:
			equipFlags[0] = true;
			equipFlags[1] = false;
			equipFlags[2] = false;
			break;
		case 1:
			equipFlags[0] = false;
			equipFlags[1] = true;
			equipFlags[2] = false;
			break;
		case 2:
			equipFlags[0] = false;
			equipFlags[1] = false;
			equipFlags[2] = true;
			break;
		}
	}

	// 竖排绘制字库中的字符
	private static void drawGlyphString(final Graphics g, final String s, final int x, final int y, final int color, final int fontIndex) {
		int spacing = 0;
		// An unlisted fontIndex leaves spacing at 0, which stacks every character at the same y.
		switch (fontIndex) {
		case 0:
			spacing = 15;
			break;
		case 1:
			spacing = 25;
			break;
		case 2:
			spacing = 13;
			break;
		}
		// Each character is drawn twice, one pixel apart vertically, and the digit 0 is shifted 3
		// pixels right. A character that cannot be drawn is logged and skipped, so the rest of the
		// string still draws.
		for (int j = 0; j < s.length(); j++) {
			try {
				if (s.substring(j, j + 1).equals("0")) {
					FontRenderer.drawGlyphRows(lookupText(s.substring(j, j + 1)),
							g, 12, x + 3, y + j * spacing + 1, color);
					FontRenderer.drawGlyphRows(lookupText(s.substring(j, j + 1)),
							g, 12, x + 3, y + j * spacing, color);
				} else {
					FontRenderer.drawGlyphRows(lookupText(s.substring(j, j + 1)),
							g, 12, x, y + j * spacing + 1, color);
					FontRenderer.drawGlyphRows(lookupText(s.substring(j, j + 1)),
							g, 12, x, y + j * spacing, color);
				}
			} catch (final Exception e) {
				e.printStackTrace();
				log("字库中找不到：" + s.substring(j, j + 1));
			}
		}
	}

	private void handleItemShopInput() {
		if (isKeyDown(260)) { // -
			// Moving up from row 0 wraps to the last row.
			if (--hudX < 0) {
				hudX = saveMenuRows - 1;
				return;
			}
		} else {
			if (isKeyDown(2056)) { // +
				hudX = (byte) ((hudX + 1) % saveMenuRows);
				return;
			}
			if (isKeyDown(32)) {
				switch (hudX) {
				case 0: // 护盾
					if (hasPaidVersion) {
						if (itemOwned[2] == 0 && !bonus2Earned) {
							if (getGame().verifyCode(2, TextResources.tipTexts[2], 20)) {
								getGame().handleEvent(true, 2);
								return;
							}
							getGame().handleEvent(false, 2);
							return;
						}
						showDialog("护盾功能以开启");
						return;
					}
					if (bonus2Earned) {
						break;
					}
					bonus2Earned = true;
					showDialog("购买成功");
					return;
				case 1: // 双倍积分
					if (hasPaidVersion) {
						if (itemOwned[3] == 0 && !bonus3Earned) {
							if (getGame().verifyCode(3, TextResources.tipTexts[3], 20)) {
								getGame().handleEvent(true, 3);
								return;
							}
							getGame().handleEvent(false, 3);
							return;
						}
						showDialog("双倍积分以开启");
						return;
					}
					if (bonus3Earned) {
						showDialog("双倍积分以开启");
						return;
					}
					bonus3Earned = true;
					showDialog("购买成功");
					return;
				case 2: // 金钱
					if (money < 99999) {
						if (hasPaidVersion) {
							if (getGame().verifyCode(4, TextResources.tipTexts[4], 20)) {
								getGame().handleEvent(true, 4);
								return;
							}
							getGame().handleEvent(false, 4);
							return;
						}
						money += 2000;
						showDialog("购买成功");
						return;
					}
					showDialog("技能数量达到上限,无法购买");
					return;
				default:
					return;
				}
				// Reached through the break in case 0, when the shield is already on.
				showDialog("护盾功能以开启");
				return;
			}
			if (isKeyDown(64)) { // 退出钥
				equipFlags[0] = false;
				equipFlags[1] = false;
				equipFlags[2] = false;
				// The equip flags are cleared before leaving, so the next paint of the item menu
				// sets them from hudX again.
				resetTriggers();
				changeState((byte) 10, 2, null);
			}
		}
	}

	/**
	 * Only count 1 substitutes anything; other counts return text unchanged. The level comes from
	 * skillLevels[selectedSkill], not from index, so callers must pass selectedSkill as index. At
	 * level 3, value2 reads slotCosts[index][3] and value3 reads slotCounts[index][4], so texts using
	 * them need rows that long.
	 */
	private static String formatDescription(String text, final int count, final int index) {
		formattedText = text;
		switch (count) {
		case 1:
			if (text.indexOf("value1") != -1) {
				formattedText = replaceString(text, "value1",
						String.valueOf(LevelData.slotCounts[index][skillLevels[selectedSkill]]));
			}
			if (text.indexOf("value2") != -1) {
				formattedText = replaceString(formattedText, "value2",
						String.valueOf(LevelData.slotCosts[index][skillLevels[selectedSkill]]));
			}
			if (text.indexOf("value3") != -1) {
				formattedText = replaceString(formattedText, "value3",
						String.valueOf(LevelData.slotCounts[index][skillLevels[selectedSkill] + 1]));
			}
			break;
		}
		return formattedText;
	}

	private void drawPagedText(final Graphics g, final int x, final int y, final int w, final int visibleH, final String text, final boolean centered) {
		// States 6 and 5 show fixed text arrays and keep the current page. Other states wrap the
		// given text at '^' and width w, and restart at page 0 when the text or the array changes.
		if (GameCanvas2.currentState == 6) {
			pageLines = TextResources.introTexts;
		} else if (GameCanvas2.currentState == 5) {
			pageLines = TextResources.aboutTexts;
		} else {
			if (!currentText.equals(text) || pageLines == TextResources.introTexts || pageLines == TextResources.aboutTexts) {
				currentText = text;
				pageLines = wrapText(text, font, w, '^');
				codeByte = 0;
			}
		}
		g.setColor(8866340);
		// visibleH must be at least one font height, or linesPerPage becomes 0 and the division
		// below throws.
		linesPerPage = (byte) (visibleH / font.getHeight());
		// Page count is rounded up. For example, 7 lines at 3 per page gives 7 / 3 = 2, plus 1 for
		// the remainder, so 3 pages.
		pageCount = (byte) (pageLines.length / linesPerPage);
		if (pageLines.length % linesPerPage != 0) {
			pageCount++;
		}
		// Only the lines of page codeByte are drawn, each offset by its position within the page.
		for (int i = codeByte * linesPerPage; i < (codeByte + 1) * linesPerPage; i++) {
			if (i < pageLines.length) {
				if (centered) {
					g.drawString(pageLines[i], x + (w - font.stringWidth(pageLines[i])) / 2, y + (i % linesPerPage)
							* font.getHeight(), 0);
				} else {
					g.drawString(pageLines[i], x, y + (i % linesPerPage)
							* font.getHeight(), 0);
				}
			}
		}

		// Resets the clip to the full 240x320 screen before the page indicator is drawn.
		g.setClip(0, 0, 240, 320);
		// 箭头
		if (pageCount > 1) {
			if (GameCanvas2.currentState == 6 || GameCanvas2.currentState == 5 || GameCanvas2.currentState == 31
					|| GameCanvas2.currentState == 29 || GameCanvas2.currentState == 32) {
				final String pageLabel = String.valueOf(codeByte + 1) + "/" + String.valueOf(pageCount);
				// Each glyph in the page indicator is 96 / 12 = 8 pixels wide. "1/3" is 24 pixels,
				// so it starts at (240 - 24) / 2 = 108.
				final int labelX = (240 - 96 / "0123456789:/".length() * pageLabel.length()) / 2;
				drawNumber(g, getCachedImage(164), pageLabel, "0123456789:/", labelX, y + visibleH, 96
						/ "0123456789:/".length(), 9, 0, 0, pageLabel.length());

				// defenseType is the blink timer for the page arrows. It wraps at 100, and the
				// arrows swing between 8 and 4 pixels out from the indicator.
				defenseType++;
				if (defenseType > 100) {
					defenseType = 0;
				}
				if (defenseType % 6 < 3) {
					drawTile(g, 0, getCachedImage(153), labelX - 8 - 7, y + visibleH, 6, 0, 7, 5);
					drawTile(g, 0, getCachedImage(153), labelX + 8 + 96
							/ "0123456789:/".length() * pageLabel.length(), y + visibleH, 5, 0, 7, 5);
				} else {
					drawTile(g, 0, getCachedImage(153), labelX - 4 - 7, y + visibleH, 6, 0, 7, 5);
					drawTile(g, 0, getCachedImage(153), labelX + 4 + 96
							/ "0123456789:/".length() * pageLabel.length(), y + visibleH, 5, 0, 7, 5);
				}
			} else {
				if (visibleH > 62) {
					// Centres the 48-pixel-tall vertical page hint in the text area. Areas of 62
					// pixels or less use a fixed offset instead.
					final int hintOffset = (visibleH - 48) / 2;

					g.drawImage(getCachedImage(153), x + w + 10, y - 2, 0);
					drawGlyphString(g, "0键翻页", x + w + 8, y + hintOffset, 11, 2);
					drawTile(g, 0, getCachedImage(153), x + w + 10, y + visibleH + 2,
							3, 0, 7, 5);
				} else {
					g.drawImage(getCachedImage(153), x + w + 10, y - 2, 0);
					drawGlyphString(g, "0键翻页", x + w + 8, y + 5 - 2, 11, 2);
					drawTile(g, 0, getCachedImage(153), x + w + 10, y + 5 + 48 + 2,
							3, 0, 7, 5);
				}
			}
		}
	}

	private void drawGameMenu(final Graphics g) {
		animFrame++;
		if (animFrame > 100) {
			animFrame = 0;
		}

		for (int i = 0; i < 4; i++) { // 按钮
			g.drawImage(getCachedImage(125), 35, 60 + i * 34, 0);

			if (i == 0) {
				g.drawImage(getCachedImage(181), 80, 66, 0); // 图标
			} else if (i == 1) {
				g.drawImage(getCachedImage(183), 80, 100, 0);
			} else if (i == 2) {
				g.drawImage(getCachedImage(184), 80, 134, 0);
			} else {
				g.drawImage(getCachedImage(182), 80, 168, 0);
			}
		}
		// 选择
		g.drawImage(getCachedImage(195), 189, 88 + commandIndex * 34, 0);
		// 装饰
		drawTile(g, 0, getCachedImage(152), 0, 294, 0, 0, 50, 26);
		drawTile(g, 1, getCachedImage(152), 190, 294, 0, 0, 50, 26);

		// If both flags are set, the second banner is drawn over the first.
		if (listFlag) {
			drawBox(g, 0, GameCanvas2.bannerY, 240, GameCanvas2.bannerHeight);
			drawOutlinedString(g, "是否保存并替换原有存档？",
					(240 - font.stringWidth("是否保存并替换原有存档？")) / 2,
					GameCanvas2.bannerTextY);
		}

		if (dirty) {
			drawBox(g, 0, GameCanvas2.bannerY, 240, GameCanvas2.bannerHeight);
			drawOutlinedString(g, "是否返回主菜单?",
					(240 - font.stringWidth("是否返回主菜单?")) / 2,
					GameCanvas2.bannerTextY);
		}
	}

   /**
    * Afterwards the clip is reset to the full 240x320 screen, not to the caller's clip.
    */
   private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width, int height) {
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - offsetX, y - offsetY, 0);
      graphics.setClip(0, 0, 240, 320);
   }

   private void handleGameMenuInput() {
      if (isKeyDown(260)) {
         // Moving up from the first entry wraps to the last.
         if (--commandIndex < 0) {
            commandIndex = commandCount - 1;
         }
      } else if (isKeyDown(2056)) {
         commandIndex = (byte)((commandIndex + 1) % commandCount);
      } else if (isKeyDown(176)) {
         if (musicOn) {
            if (paused2) {
               // Every branch maps the same four entries: 0 to state 10, 1 to 7, 2 to 6, and 3
               // saves and goes to state 4.
               switch (commandIndex) {
                  case 0:
                     changeState((byte)10, 2, null);
                     return;
                  case 1:
                     changeState((byte)7, 4, null);
                     return;
                  case 2:
                     changeState((byte)6, 4, null);
                     return;
                  case 3:
                     shieldHitsLeft = 3;
                     levelMode = 0;
                     // The game is saved before the level is unloaded, so the save still sees the
                     // level data.
                     saveGame();
                     unloadLevel();
                     changeState((byte)4, 7, null);
               }

               return;
            }

            switch (commandIndex) {
               case 0:
                  changeState((byte)10, 2, null);
                  return;
               case 1:
                  changeState((byte)7, 4, null);
                  return;
               case 2:
                  changeState((byte)6, 4, null);
                  return;
               case 3:
                  shieldHitsLeft = 3;
                  levelMode = 0;
                  saveGame();
                  unloadLevel();
                  changeState((byte)4, 7, null);
            }

            return;
         }

         if (paused2) {
            switch (commandIndex) {
               case 0:
                  changeState((byte)10, 2, null);
                  return;
               case 1:
                  changeState((byte)7, 4, null);
                  return;
               case 2:
                  changeState((byte)6, 4, null);
                  return;
               case 3:
                  shieldHitsLeft = 3;
                  levelMode = 0;
                  saveGame();
                  unloadLevel();
                  changeState((byte)4, 7, null);
            }

            return;
         }

         switch (commandIndex) {
            case 0:
               changeState((byte)10, 2, null);
               return;
            case 1:
               changeState((byte)7, 4, null);
               return;
            case 2:
               changeState((byte)6, 4, null);
               return;
            case 3:
               shieldHitsLeft = 3;
               levelMode = 0;
               saveGame();
               unloadLevel();
               changeState((byte)4, 7, null);
         }
      } else {
         // This resets the triggers before returning to state 10.
         if (isKeyDown(64)) {
            resetTriggers();
            changeState((byte)10, 2, null);
         }
      }
   }

   private void drawLogoScreen(Graphics graphics) {
      ++stateTimer;
      // The splash shows for 60 frames.
      if (stateTimer > 60) {
         changeState((byte)2, 6, null);
      } else {
         clearScreen(graphics, 16748544);
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, 240, 320);
      }
   }

   public final void run() {
      while(!this.fireHeld) {
         try {
            updateKeyEdges();
            // hidden key sequences "520" and "1314"
            if (isKeyDown(128)) {
               // A listed key that does not continue a sequence resets it. Unlisted keys leave it
               // unchanged.
               if (emptyText.equals("")) {
                  emptyText = emptyText + "5";
               } else {
                  emptyText = "";
               }
            } else if (isKeyDown(256)) {
               if (emptyText.equals("5")) {
                  emptyText = emptyText + "2";
               } else {
                  emptyText = "";
               }
            } else if (isKeyDown(65536)) {
               if (emptyText.equals("52")) {
                  emptyText = emptyText + "0";
               } else {
                  emptyText = "";
               }
            } else if (isKeyDown(4096)) {
               // "1" may start a new sequence or continue "13" toward "1314".
               if (emptyText.equals("")) {
                  emptyText = emptyText + "1";
               } else if (emptyText.equals("13")) {
                  emptyText = emptyText + "1";
               } else {
                  emptyText = "";
               }
            } else if (isKeyDown(8192)) {
               if (emptyText.equals("1")) {
                  emptyText = emptyText + "3";
               } else {
                  emptyText = "";
               }
            } else if (isKeyDown(512)) {
               if (emptyText.equals("131")) {
                  emptyText = emptyText + "4";
               } else {
                  emptyText = "";
               }
            }

            if (emptyText.equals("520")) {
               showDialog("傻傻的.");
               emptyText = "";
            } else if (emptyText.equals("1314")) {
               showDialog("笨笨的.");
               emptyText = "";
            }

            handleInput();
            // The timestamp is taken after input handling, so input time is not counted against
            // the frame budget.
            lastFrameTime = System.currentTimeMillis();
            // During a transition this loop does no painting; the loading thread repaints instead.
            if (this.busy) {
               this.updateTransition();
            } else {
               this.repaint();
               this.serviceRepaints();
               long now;
               // elapsedTime is the target rate: 20 gives 50 ms per frame, and a frame drawn in 12
               // ms sleeps 38 ms.
               if ((now = System.currentTimeMillis()) - lastFrameTime < 1000L / elapsedTime) {
                  try {
                     Thread.sleep(1000L / elapsedTime - (now - lastFrameTime));
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Music is stopped before the midlet is asked to exit.
      stopMusic(currentTrack, true);
      midlet.exitGame();
   }

   private static void drawImageRows(Graphics graphics, Image image, int x, int y) {
      // Each strip grows by one line per frame. After animationStep frames, the whole image is
      // drawn and the reveal ends.
      if (animationFrame < animationStep) {
         ++animationFrame;

         int row = animationRows;
         while (--row >= 0) {
            drawImageClipped(graphics, image, x, y + row * animationStep, 0, row * animationStep, image.getWidth(), animationFrame);
         }
      } else {
         animationMode = -1;
         graphics.drawImage(image, x, y, 0);
      }
   }

   private static void runCommand(short[] op) {
      // While another screen is shown, gridFlag is set or gameData is not ready, the current
      // command just waits.
      if (Display.getDisplay(midlet).getCurrent() == Main.gameScreen && !gridFlag && gameData.isEmpty()) {
         switch (op[0]) {
            case 5:
               short mode = op[4];
               if (animLoop) {
                  switch (mode) {
                     case 0:
                        openSpeech(readString(op[1]), readString(op[2]), op[3], 1);
                        break;
                     case 1:
                        showBanner(readString(op[2]));
                        break;
                     case 2:
                        showCredits(readString(op[2]));
                  }

                  animLoop = false;
               } else {
                  switch (mode) {
                     case 0:
                        if (finished) {
                           closeSpeech();
                           nextCommand();
                        }
                        break;
                     case 1:
                        if (canMove) {
                           hideBanner();
                           nextCommand();
                        }
                        break;
                     case 2:
                        if (canAttack) {
                           hideCredits();
                           nextCommand();
                        }
                  }
               }
               break;
            case 6:
               if (animLoop) {
                  startWipe(op[1]);
                  animLoop = false;
               } else if (canUse) {
                  nextCommand();
               }
               break;
            case 7:
               mode = op[1];
               if (animLoop) {
                  switch (mode) {
                     case 0:
                        startShake(op[2]);
                        break;
                     case 1:
                        startPulse(op[2]);
                        break;
                     case 2:
                        startFlash(op[2]);
                        break;
                     case 3:
                        curtainSize = 0;
                        curtainClosing = true;
                        // A duration of 20 gives 5 per step. The close is complete once
                        // curtainSize reaches 100. A zero duration throws ArithmeticException.
                        curtainSpeed = 100 / op[2];
                        break;
                     case 4:
                        curtainClosing = false;
                        break;
                     case 5:
                        effectActive = true;
                        effectWidget = newSprite(op[2], 0, false);
                        break;
                     case 6:
                        effectActive = false;
                  }

                  animLoop = false;
               } else {
                  switch (mode) {
                     case 0:
                        if (canRun) {
                           stopShake();
                           nextCommand();
                        }
                        break;
                     case 1:
                        if (canFire) {
                           stopPulse();
                           nextCommand();
                        }
                        break;
                     case 2:
                        if (canJump) {
                           stopFlash();
                           nextCommand();
                        }
                        break;
                     case 3:
                        if (curtainClosing && curtainSize >= 100) {
                           nextCommand();
                        }
                        break;
                     case 4:
                        if (!curtainClosing && curtainSize <= 0) {
                           nextCommand();
                        }
                        break;
                     // Effect start and stop finish immediately; they advance on the next update.
                     case 5:
                        nextCommand();
                        break;
                     case 6:
                        nextCommand();
                  }
               }
               break;
            case 8:
               if (animLoop) {
                  startWipe(1);
                  animLoop = false;
               } else if (energy >= 8) {
                  requestScreen(op[1], op[2], op[3], op[4]);
               }
               break;
            case 9:
               mode = op[1];
               // Any nonzero op[2] only stops music. The script advances at once, without waiting.
               if (op[2] == 0) {
                  stopCurrentMusic();
                  playMusic(mode, -1);
               } else {
                  stopCurrentMusic();
               }

               nextCommand();
               break;
            case 10:
               activeWidget = findSpriteById(op[1]);
               // Ids resolving to kind -1 or 4 fall back to the player.
               if (activeWidget.kind == -1 || activeWidget.kind == 4) {
                  activeWidget = bossSprite;
               }

               // The two flags have opposite senses: flag 8 is set when op[2] is nonzero, flag 16
               // when op[3] is zero.
               activeWidget.setFlag(8, op[2] != 0 ? true : false);
               activeWidget.setFlag(16, op[3] == 0 ? true : false);
               nextCommand();
               break;
            case 11:
               if (animLoop) {
                  Fighter target;
                  if ((target = findSpriteById(op[1])).kind == -1 || target.kind == 4) {
                     target = bossSprite;
                  }

                  followActor(target, op[2] == 1);
                  animLoop = false;
               } else if (canInteract) {
                  nextCommand();
               }
         }
      }

   }

   // reads the script table from saveBytes starting at the given offset and returns the offset after it
   private static int loadScript(int start) {
      // An offset of 0 means there is no script table: nothing is read and the returned offset is
      // 1.
      if (start == 0) {
         return start + 1;
      } else {
         // Layout: a count byte, then per script an index short and a command-count short. Each
         // command is an opcode byte, an argument-count byte and that many shorts. An opcode with
         // 2 arguments takes 1 + 1 + 4 = 6 bytes.
         scriptCount = readByte(saveBytes, start);
         int pos = start + 1;
         animFrames = new short[scriptCount][][];
         animIndex = new short[scriptCount];

         for(int script = 0; script < animFrames.length; ++script) {
            animIndex[script] = readShort2(saveBytes, pos);
            pos += 2;
            short commandTotal = readShort2(saveBytes, pos);
            pos += 2;
            animFrames[script] = new short[commandTotal][];

            for(int command = 0; command < commandTotal; ++command) {
               byte opcode = readByte(saveBytes, pos);
               ++pos;
               // Slot 0 holds the opcode, so a command with 2 arguments gets an array of 3.
               int length = readByte(saveBytes, pos) + 1;
               ++pos;
               animFrames[script][command] = new short[length];
               animFrames[script][command][0] = opcode;

               for(int arg = 1; arg < length; ++arg) {
                  animFrames[script][command][arg] = readShort2(saveBytes, pos);
                  pos += 2;
               }
            }
         }

         return pos;
      }
   }

   /**
    * actorId is the actor that opcode 4 acts on.
    */
   public static void startScript(int script, int actorId) {
      animPlaying = true;
      currentScript = script;
      commandPointer = 0;
      animLoop = true;
      animTick = actorId;
   }

   private static void resetScript() {
      animPlaying = false;
      commandPointer = -1;
      currentScript = -1;
      animLoop = false;
      animTick = -1;
   }

   /**
    * Runs one command step per call, and only while a script is playing.
    */
   public static void updateScript() {
      if (animPlaying) {
         executeOp(animFrames[currentScript][commandPointer]);
      }
   }

   // opcodes: -1 no-op, 0 set variable, 1 conditional jump, 2 jump, 3 no-op, 4 actor slot, others go to runCommand
   private static void executeOp(short[] op) {
      switch (op[0]) {
         case -1:
            nextCommand();
            break;
         case 0:
            int slot = op[1];
            int operator = op[2];
            // op[3] selects the operand: 0 takes the constant op[4], 1 takes variable op[5].
            switch (op[3]) {
               case 0:
                  stepTable[slot] = calcValue(stepTable[slot], operator, op[4]);
                  break;
               case 1:
                  stepTable[slot] = calcValue(stepTable[slot], operator, stepTable[op[5]]);
            }

            nextCommand();
            break;
         case 1:
            boolean passed = false;
            slot = op[1];
            operator = op[2];
            switch (op[3]) {
               case 0:
                  passed = compareValues(stepTable[slot], operator, op[4]);
                  break;
               case 1:
                  passed = compareValues(stepTable[slot], operator, stepTable[op[5]]);
            }

            if (passed) {
               nextCommand();
            } else {
               // The jump target is always the last argument. nextCommand then increments the
               // pointer, so a target of 4 resumes at command 5.
               commandPointer = op[op.length - 1];
               nextCommand();
            }
            break;
         case 2:
            // As with the conditional jump, execution continues at op[1] + 1.
            commandPointer = op[1];
            nextCommand();
            break;
         case 3:
            nextCommand();
            break;
         case 4:
            findSpriteById(animTick).activateSlot(op[1]);
            break;
         default:
            runCommand(op);
      }

   }

   private static void nextCommand() {
      // A true animLoop tells the next command to run its start action once. Later frames only
      // poll for completion.
      animLoop = true;

      // A script stops once the pointer reaches its last entry, so that final entry is never
      // executed. Immediate commands recurse through here, so a run of them all executes within
      // one update.
      if (++commandPointer < animFrames[currentScript].length - 1) {
         executeOp(animFrames[currentScript][commandPointer]);
      } else {
         resetScript();
      }
   }

   private static boolean compareValues(int value, int operator, int operand) {
      switch (operator) {
         case 0:
            if (value < operand) {
               return true;
            }

            return false;
         case 1:
            if (value <= operand) {
               return true;
            }

            return false;
         case 2:
            if (value > operand) {
               return true;
            }

            return false;
         case 3:
            if (value >= operand) {
               return true;
            }

            return false;
         case 4:
            if (value == operand) {
               return true;
            }

            return false;
         case 5:
            if (value != operand) {
               return true;
            }

            return false;
         default:
            // An unknown operator counts as failed, so the conditional jump is taken.
            return false;
      }
   }

   private static short calcValue(int value, int operator, int operand) {
      int result = value;
      switch (operator) {
         case 0:
            result = operand;
            break;
         case 1:
            result = value + operand;
            break;
         case 2:
            result = value - operand;
            break;
         case 3:
            result = value * operand;
            break;
         case 4:
            result = value / operand;
            break;
         case 5:
            result = value % operand;
            break;
         // Same as operator 1.
         case 6:
            result = value + operand;
            break;
         case 7:
            result = Math.abs(operand);
            break;
         case 8:
            result = value & operand;
            break;
         case 9:
            result = value | operand;
            break;
         case 10:
            result = value ^ operand;
            break;
         case 11:
            result = ~operand;
            break;
         case 12:
            result = value << operand;
            break;
         case 13:
            result = value >> operand;
      }

      // Only the upper bound is checked. A result below -32768 is narrowed by the cast, e.g.
      // -35000 becomes 30536. Operators 4 and 5 throw ArithmeticException on a zero operand.
      if (result > 32767) {
         throw new NumberFormatException("数据溢出");
      } else {
         return (short)result;
      }
   }

   public final void hideNotify() {
      // State 33 ignores being hidden. pauseScreenShown guards so key state is cleared only on the
      // first hide.
      if (currentState != 33) {
         animDone = true;
         if (!this.pauseScreenShown) {
            this.pauseScreenShown = true;
            updateKeys();
         }

         stopMusic(currentTrack, false);
      }
   }

   public final void showNotify() {
      animDone = false;
   }

   /**
    * Flags: 1 shows the loading animation, 2 leaves the previous stage and 4 enters the new one. 8
    * stops music now, and 16 starts music when the transition ends. For example, 7 = 1|2|4 and 2
    * only leaves the previous stage.
    */
   public final void changeState(byte nextState, int flags, Object[] args) {
      updateKeys();
      this.listIndex = flags;
      if ((flags & 8) != 0) {
         stopCurrentMusic();
      }

      stateTimer = 0;
      gameState = nextState;
      // currentState keeps the old value until updateTransition finishes, so code that runs
      // meanwhile still sees the old state.
      previousState = currentState;
      this.rowDirty = (flags & 1) != 0;
      this.startTransition();
   }

   private void startTransition() {
      this.cursorFlag = false;
      this.busy = true;
      this.cursorRow = 0;
      this.rowStart = 1;
      if (this.rowDirty) {
         // The loading sprite is created once and kept until clearTransitionBuffer drops it.
         if (this.selectedSprite == null && this.cursorRow == 0) {
            this.selectedSprite = newSprite(33, 0, false);
         }

         (new Thread() {
            private final GameCanvas2 canvas;

            {
               this.canvas = GameCanvas2.this;
            }

            public final void run() {
               // Progress creeps 1 per 30 ms tick until updateTransition sets cursorFlag, then
               // jumps to 10 per tick. From 50 it then takes about 21 ticks to reach 256. The
               // clamp to 256 is what ends this loop.
               while(this.canvas.cursorRow != 256) {
                  this.canvas.cursorRow += this.canvas.rowStart;
                  if (this.canvas.cursorFlag) {
                     if (this.canvas.rowDirty) {
                        this.canvas.rowStart += 10;
                        if (this.canvas.rowStart > 10) {
                           this.canvas.rowStart = 10;
                        }
                     } else {
                        this.canvas.cursorRow = 256;
                     }
                  }

                  if (this.canvas.cursorRow > 256) {
                     this.canvas.cursorRow = 256;
                  }

                  try {
                     this.canvas.repaint();
                     this.canvas.serviceRepaints();
                     Thread.sleep(30L);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

            }
         }).start();
      }
   }

   private void clearTransitionBuffer() {
      this.selectedSprite = null;
   }

   private void updateTransition() {
      // The stage exit and entry calls run once, on the main loop thread, while the loading thread
      // keeps repainting.
      if (!this.cursorFlag) {
         if ((this.listIndex & 2) != 0) {
            dispatchStage(previousState);
         }

         if ((this.listIndex & 4) != 0) {
            dispatchCommand(gameState);
         }

         if (!this.rowDirty) {
            this.cursorRow = 254;
         }

         this.cursorFlag = true;
      }

      // Without the loading animation, the transition completes on the first call.
      if (this.cursorFlag && this.cursorRow >= 256 || !this.rowDirty) {
         this.busy = false;
         updateKeys();
         currentState = gameState;
         this.cursorRow = 256;
         startBlankWipe();
         this.clearTransitionBuffer();
         if ((this.listIndex & 16) != 0) {
            playMusic(currentTrack, loopCount);
         }

      }
   }

   private void drawTransition(Graphics graphics) {
      if (this.rowDirty) {
         clearScreen(graphics, 0);
         this.selectedSprite.draw(graphics, 120, 270, false, false, false);
         // loading animation frame follows the transition progress
         if (this.cursorRow < 20) {
            this.selectedSprite.forcedFrame = 0;
         } else if (this.cursorRow < 40) {
            this.selectedSprite.forcedFrame = 1;
         } else if (this.cursorRow < 60) {
            this.selectedSprite.forcedFrame = 2;
         } else if (this.cursorRow < 80) {
            this.selectedSprite.forcedFrame = 3;
         } else if (this.cursorRow < 100) {
            this.selectedSprite.forcedFrame = 4;
         } else if (this.cursorRow < 120) {
            this.selectedSprite.forcedFrame = 5;
         } else if (this.cursorRow < 140) {
            this.selectedSprite.forcedFrame = 6;
         } else if (this.cursorRow < 160) {
            this.selectedSprite.forcedFrame = 7;
         } else if (this.cursorRow < 180) {
            this.selectedSprite.forcedFrame = 8;
         } else if (this.cursorRow < 200) {
            this.selectedSprite.forcedFrame = 9;
         } else if (this.cursorRow < 220) {
            this.selectedSprite.forcedFrame = 10;
         } else if (this.cursorRow < 240) {
            this.selectedSprite.forcedFrame = 11;
         } else if (this.cursorRow < 260) {
            this.selectedSprite.forcedFrame = 12;
         }

      }
   }

   private static void releaseLoadedImage() {
      // The image leaves the cache first; the field is then cleared so it is not used again.
      removeCachedImage(loadedImage);
      loadedImage = null;
   }

   private static void openSpeech(String title, String text, int icon, int align) {
      // icon is a 1-based index into iconIds; 0 means no icon. closeSpeech releases the entry
      // using the same rule.
      if (icon != 0) {
         iconImage = getCachedImage(iconIds[icon - 1]);
      }

      dialogAlign = align;
      // Player states from 4 upward map to flag state - 4.
      if (bossSprite != null && bossSprite.getFrame() >= 4) {
         bossSprite.applyFrame(bossSprite.getFrame() - 4, true);
      }

      dialogState = 2;
      speechPanelSize = 0;
      dialogMode = randomInRange(0, 1, 2);
      dialogDone = false;
      if (iconImage != null) {
         animationMode = 1;
         animationStep = 6;
         // The icon is revealed in 6-pixel strips, so a 60-pixel image gives 10 strips.
         animationRows = iconImage.getHeight() / animationStep;
         animationFrame = 0;
         animationTick = 0;
         animationRow = 0;
         animationActive = 1;
      }

      speechOpen = true;
      finished = false;
      dialogTitle = title;
      iconId = icon;
      // With cellWidth 12, a 4-character title gives a 68-pixel box. Align 0 then puts it at 240 -
      // 68 - 5 = 167.
      buttonWidth = cellWidth * title.length() + 20;
      // Any alignment other than 0 or 1 keeps the previous box position.
      if (dialogAlign == 1) {
         titleBoxX = 5;
         scrollIndex = titleBoxX + (buttonWidth - font.stringWidth(title)) / 2;
      } else if (dialogAlign == 0) {
         titleBoxX = 240 - buttonWidth - 5;
         scrollIndex = 240 - buttonWidth - 3 + (buttonWidth - font.stringWidth(title)) / 2;
      }

      introLines = new String[4];
      dialogText = new char[2][];
      chunkStart = 0;
      chunkEnd = 0;
      buttonDown = false;
      splitText(text);
      loadTextChunk();
      if (!introLines[2].equals("")) {
         // Only whole 8-character groups count; a trailing partial group is ignored. For
         // "ab00ff00", characters 2 to 7 give 0x00FF00.
         colorPalette = new int[introLines[2].length() / 8];

         // each 8-character group holds a colour; its first two characters are skipped
         for(int i = 0; i < colorPalette.length; ++i) {
            colorPalette[i] = Integer.parseInt(introLines[2].substring(2 + i * 8, (i + 1) * 8), 16);
         }
      }

      updateKeys();
   }

   private static void closeSpeech() {
      speechOpen = false;
      finished = true;
      dialogTitle = null;
      iconImage = null;
      if (iconId != 0) {
         clearCachedImage(iconIds[iconId - 1]);
      }

      introLines = null;
      dialogText = null;
      dialogString = null;
   }

   private static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int argb) {
      if (width > 0 && height > 0) {
         // Opaque colours use fillRect. Partly transparent ones are blended with drawRGB, and
         // fully transparent ones draw nothing.
         if ((argb & -16777216) == -16777216) {
            graphics.setColor(argb);
            graphics.fillRect(x, y, width, height);
         } else if ((argb & -16777216) != 0) {
            int[] pixels = new int[width * height];
            pixels[0] = argb;

            // fill the buffer by doubling the already copied span
            int filled;
            // The copied span doubles each pass: 100 pixels take copies of 1, 2, 4, 8, 16, 32 and
            // finally 36.
            for(int copyLength = filled = 1; filled < pixels.length; filled += copyLength) {
               copyLength = filled;
               if (filled + copyLength > pixels.length) {
                  copyLength = pixels.length - filled;
               }

               System.arraycopy(pixels, 0, pixels, filled, copyLength);
            }

            graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
         }

      }
   }

   private static void drawBox(Graphics graphics, int x, int y, int width, int height) {
      drawGradientRect(graphics, x, y, width, height);
   }

   private static void drawFrame(int style, Graphics graphics, int x, int y, int width, int height, int topColor, int bottomColor, int fillColor, int accentA, int accentB) {
      switch(style) {
         case 0:
            graphics.setColor(topColor);
            graphics.drawLine(x, y - 1, x + width, y - 1);
            graphics.drawLine(x - 1, y, x - 1, y + height);
            graphics.setColor(fillColor);
            // The fill covers width + 1 by height + 1 pixels, so width and height are inclusive
            // extents; the border lines sit one pixel outside that area at x - 1, y - 1, x + width
            // + 1 and y + height + 1.
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
            graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
            // -1 means "no accent line"; when present, the accent lines overwrite the bottom rows
            // of the fill.
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x, y + height, x + width, y + height);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
            }
            break;
         case 1:
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(topColor);
            graphics.drawLine(x, y, x, y);
            graphics.drawLine(x + width, y, x + width, y);
            graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
            graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + height, x, y + height);
            graphics.drawLine(x + width, y + height, x + width, y + height);
            graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
            graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
            }
            break;
         case 2:
            // A zero width or height draws nothing at all in this style. Here -1 also skips the
            // top-left and bottom-right edges.
            if(width != 0 && height != 0) {
               graphics.setColor(fillColor);
               graphics.fillRect(x, y, width + 1, height + 1);
               if(topColor != -1) {
                  graphics.setColor(topColor);
                  graphics.drawLine(x, y, x, y + height);
                  graphics.drawLine(x, y, x + width, y);
               }

               if(bottomColor != -1) {
                  graphics.setColor(bottomColor);
                  graphics.drawLine(x, y + height, x + width, y + height);
                  graphics.drawLine(x + width, y, x + width, y + height);
               }

               if(accentA != -1) {
                  graphics.setColor(accentA);
                  graphics.drawLine(x, y + height, x + width, y + height);
               }

               if(accentB != -1) {
                  graphics.setColor(accentB);
                  graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
               }
            }
            break;
         case 3:
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(topColor);
            graphics.drawLine(x, y, x, y);
            graphics.drawLine(x + width, y, x + width, y);
            graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
            graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + height, x, y + height);
            graphics.drawLine(x + width, y + height, x + width, y + height);
            graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
            graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
               break;
            }
            break;
         case 4:
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(topColor);
            graphics.drawLine(x, y, x, y);
            graphics.drawLine(x + width, y, x + width, y);
            graphics.drawLine(x - 1, y, x - 1, y + height);
            graphics.drawLine(x, y - 1, x + width, y - 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + height, x, y + height);
            graphics.drawLine(x + width, y + height, x + width, y + height);
            graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
            graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
            }

            graphics.setColor(PaletteTables.palette[1]);
            // Style 4 is style 5 plus a one-pixel inner outline in palette[1].
            graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
            break;
         case 5:
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(topColor);
            graphics.drawLine(x, y, x, y);
            graphics.drawLine(x + width, y, x + width, y);
            graphics.drawLine(x - 1, y, x - 1, y + height);
            graphics.drawLine(x, y - 1, x + width, y - 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + height, x, y + height);
            graphics.drawLine(x + width, y + height, x + width, y + height);
            graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
            graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
            }
         // Any style other than 0 to 5 draws nothing.
         default:
      }
   }

   private static void drawGradientRect(Graphics graphics, int x, int y, int width, int height) {
      int step;
      // One ring for each paletteAlt entry except the last, each one pixel further in. paletteAlt
      // must not be empty.
      for(step = 0; step < PaletteTables.paletteAlt.length - 1; ++step) {
         graphics.setColor(PaletteTables.paletteAlt[step]);
         graphics.drawRect(x + step, y + step, width - step * 2, height - step * 2);
      }

      graphics.setColor(PaletteTables.paletteAlt[PaletteTables.paletteAlt.length - 1]);
      // The last colour fills what is left inside the rings. With 4 entries, rings sit at offsets
      // 0 to 2 and the fill starts at x + 3 with width - 6 + 1 pixels, matching the width + 1
      // pixels that drawRect covers.
      graphics.fillRect(x + PaletteTables.paletteAlt.length - 1, y + PaletteTables.paletteAlt.length - 1, width - (PaletteTables.paletteAlt.length - 1) * 2 + 1, height - (PaletteTables.paletteAlt.length - 1) * 2 + 1);
   }


   // Draws the message box. When animated, the panel grows first and the text is then revealed one
   // character at a time; a '&' in the first row means the character of the second row is drawn in
   // the colour selected by dialogString.
   private static void drawSpeech(Graphics graphics, boolean animated) {
      if(speechOpen) {
         if(animated) {
            if(dialogMode == 0) {
               fillColorRect(graphics, 0, dialogY, speechPanelSize, dialogMaxHeight, 1342987002);
               // The box grows by 40 per frame, so from 0 it reaches 240 after six frames. The
               // text starts only once dialogDone is set.
               if(speechPanelSize < 240) {
                  speechPanelSize += 40;
               } else if(speechPanelSize >= 240) {
                  dialogDone = true;
               }
            } else if(dialogMode == 1) {
               // This mode grows upward from the bottom edge of the 320-pixel screen, 10 per
               // frame, until it reaches dialogMaxHeight.
               fillColorRect(graphics, 0, 320 - speechPanelSize, 240, speechPanelSize, 1342987002);
               if(speechPanelSize < dialogMaxHeight) {
                  speechPanelSize += 10;
               } else if(speechPanelSize >= dialogMaxHeight) {
                  dialogDone = true;
               }
            }

            if(dialogDone) {
               if(iconId != 0) {
                  switch(dialogAlign) {
                     case 0:
                        // The icon sits above the panel with its bottom 5 pixels overlapping the
                        // panel's top edge. iconImage must be loaded whenever iconId is non-zero.
                        // Align 0 puts it at the left and 1 at the right; any other value draws no
                        // icon.
                        drawImageRows(graphics, iconImage, 0, dialogY - iconImage.getHeight() + 5);
                        break;
                     case 1:
                        drawImageRows(graphics, iconImage, 240 - iconImage.getWidth(), dialogY - iconImage.getHeight() + 5);
                  }
               }

               drawOutlinedString(graphics, dialogTitle, scrollIndex, panelMid);

               int i;
               for(i = 0; i < buttonW; ++i) {
                  if(dialogText[0][i] == 38) {
                     // Character i lands in column i % charsPerLine and row i / charsPerLine. With
                     // 12 per line, index 13 is column 1 of row 1, at x = 10 + cellWidth and y =
                     // panelEdge + lineHeight + 2. dialogString must hold a decimal digit at index
                     // i, or parseInt throws; that digit indexes colorPalette.
                     drawColoredChar(graphics, dialogText[1][i], 10 + i % charsPerLine * cellWidth, panelEdge + i / charsPerLine * lineHeight + 2, colorPalette[Integer.parseInt(dialogString.substring(i, i + 1))]);
                  } else {
                     // The animated panel draws plain text in white; the static panel below draws
                     // it in black.
                     drawColoredChar(graphics, dialogText[0][i], 10 + i % charsPerLine * cellWidth, panelEdge + i / charsPerLine * lineHeight + 2, 16777215);
                  }
               }

               i = buttonIndex++;
               // buttonIndex counts calls since the last reveal and a character is added once it
               // exceeds buttonH, so each character takes buttonH + 2 calls; with buttonH at 2, a
               // new character appears every 4th frame. Revealing stops at the length of
               // dialogText[0].
               if(i > buttonH && buttonW < dialogText[0].length) {
                  ++buttonW;
                  buttonIndex = 0;
               }
            }
         } else {
            if(iconId != 0) {
               switch(dialogAlign) {
                  case 0:
                     drawImageRows(graphics, iconImage, 0, dialogY - iconImage.getHeight() + 5);
                     break;
                  case 1:
                     drawImageRows(graphics, iconImage, 240 - iconImage.getWidth(), dialogY - iconImage.getHeight() + 5);
               }
            }

            drawGradientRect(graphics, 0, dialogY, 240, dialogMaxHeight);
            // A dialog whose title equals this literal gets neither the title box nor the title
            // text.
            if(!dialogTitle.equals("提示")) {
               drawGradientRect(graphics, titleBoxX, titleBoxY, buttonWidth, buttonHeight);
               drawOutlinedString(graphics, dialogTitle, scrollIndex, panelMid + 2);
            }

            int i;
            for(i = 0; i < buttonW; ++i) {
               if(dialogText[0][i] == 38) {
                  drawColoredChar(graphics, dialogText[1][i], 10 + i % charsPerLine * cellWidth, panelEdge + i / charsPerLine * lineHeight + 2, colorPalette[Integer.parseInt(dialogString.substring(i, i + 1))]);
               } else {
                  drawColoredChar(graphics, dialogText[0][i], 10 + i % charsPerLine * cellWidth, panelEdge + i / charsPerLine * lineHeight + 2, 0);
               }
            }

            i = buttonIndex++;
            if(i > buttonH && buttonW < dialogText[0].length) {
               ++buttonW;
               buttonIndex = 0;
            }
         }

      }
   }


   private static void drawWrappedText(Graphics graphics, String text, int x, int y) {
      int lineOffset = 0;
      int xOffset = 0;
      char[] chars = text.toCharArray();
      drawBox(graphics, x, y - 35, 240, 55);

      for(int i = 0; i < chars.length; ++i) {
         // The character's width is added before it is drawn. Once the line reaches 225 pixels,
         // drawing moves down 20 pixels and the offset restarts at 5.
         if((xOffset += font.charWidth(chars[i])) >= 225) {
            lineOffset += 20;
            xOffset = 5;
         }

         graphics.setColor(0);
         // Anchor 20 is TOP | LEFT. Text starts 10 pixels below the top of the 55-pixel box drawn
         // at y - 35.
         graphics.drawChar(chars[i], x + 2 + xOffset, y + lineOffset - 25, Graphics.TOP | Graphics.LEFT);
      }

   }


   private void paintContent(Graphics graphics) {
      // Each transition step calls this once per clip rectangle, repainting the whole frame and
      // letting the clip decide what shows.
      renderFrame(graphics);
   }

   // Reveals the screen with the wipe transition selected by animationMode, one step per call.
   private void paintTransition(Graphics graphics) {
      // Every case narrows the clip and then restores the full 240x320 screen, so later drawing in
      // the same frame is not clipped.
      graphics.setClip(0, 0, 240, 320);
      int i;
      switch(animationMode) {
         case -1:
            renderFrame(graphics);
            break;
         case 0:
            if(animationTick < animationRow) {
               // The step grows by one on every call, so the reveal speeds up. With selTop
               // starting at 1, animationTick goes 1, 3, 6, 10, and it may overshoot animationRow
               // on the last step.
               animationTick += selTop++;
               for(i = animationRows; --i >= 0; graphics.setClip(0, 0, 240, 320)) {
                  graphics.setClip(i * animationRow, 0, animationTick, 320);
                  paintContent(graphics);
               }
            }
            else animationMode = -1;
            break;

         case 1:
            // While the dialog is open this wipe is held: the content is painted in full and
            // animationFrame does not advance.
            if(!speechOpen) {
               if(animationFrame < animationStep) {
                  animationFrame += animationActive++;
                  // Horizontal blinds: animationRows strips, each animationStep tall, all opening
                  // downward together.
                  for(i = animationRows; --i >= 0; graphics.setClip(0, 0, 240, 320)) {
                     graphics.setClip(0, i * animationStep, 240, animationFrame);
                     paintContent(graphics);
                  }
               } else {
                  animationMode = -1;
               }
            } else {
               paintContent(graphics);
            }
            break;

         case 2:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               for(i = animationRows; --i >= 0;) {
                  for(int j = animationRows; --j >= 0; graphics.setClip(0, 0, 240, 320)) {
                     graphics.setClip(j * animationRow, i * animationStep, animationTick, animationFrame);
                     paintContent(graphics);
                  }
               }
            }
            else animationMode = -1;
            break;

         case 3:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               // The clip grows from the screen centre (120, 160) in both directions, twice the
               // tick and frame values in size.
               graphics.setClip(120 - animationTick, 160 - animationFrame, animationTick << 1, animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 4:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(0, 0, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(0, 320 - animationFrame, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               // The shift binds looser than the minus, so the height is (160 - animationFrame) *
               // 2: the middle band left between the top and bottom bars drawn above.
               graphics.setClip(0, animationFrame, animationTick, 160 - animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(240 - animationTick, animationFrame, animationTick, 160 - animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else
            {
            animationMode = -1;}
            break;

         case 5:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               graphics.setClip(0, 0, animationTick, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 6:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               graphics.setClip(240 - animationTick, 0, animationTick, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 7:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               graphics.setClip(0, 0, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 8:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               graphics.setClip(0, 320 - animationFrame, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 9:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               graphics.setClip(0, 0, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(0, 320 - animationFrame, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 10:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               // The band opens from animationStep outward both ways, so animationStep acts as the
               // vertical centre here.
               graphics.setClip(0, animationStep - animationFrame, 240, animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 11:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               graphics.setClip(0, 0, animationTick, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(240 - animationTick, 0, animationTick, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 12:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               graphics.setClip(animationRow - animationTick, 0, animationTick << 1, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 13:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(0, animationStep - animationFrame, 240, animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(animationRow - animationTick, 0, animationTick << 1, animationStep - animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(animationRow - animationTick, animationStep + animationFrame, animationTick << 1, animationStep - animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 14:
            // This case ends on animationTick alone, while animationFrame keeps growing alongside
            // it.
            if(animationTick < animationRow) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               int clipWidth = animationTick;
               int clipHeight = animationFrame;
               graphics.setClip(0, 0, clipWidth, clipHeight);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(0, 320 - animationFrame, clipWidth, clipHeight);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(240 - animationTick, 0, clipWidth, clipHeight);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 240);
               graphics.setClip(240 - animationTick, 320 - animationFrame, clipWidth, clipHeight);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 15:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(0, 320 - animationFrame, animationTick, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 16:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(animationRow - animationTick, animationStep - animationFrame, animationTick, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 17:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(0, 0, animationTick, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 18:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(240 - animationTick, 0, animationTick, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 19:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               for(i = rowCount; --i >= 0;) {
                  // Even rows wipe in from the left and odd rows from the right.
                  if((i & 1) == 0) {
                     graphics.setClip(0, i * animationStep, animationTick, animationStep);
                  } else {
                     graphics.setClip(240 - animationTick, i * animationStep, animationTick, animationStep);
                  }

                  paintContent(graphics);
                  graphics.setClip(0, 0, 240, 320);
               }
            }
            else animationMode = -1;
            break;

         case 20:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               for(i = colCount; --i >= 0;) {
                  // Even columns open downward from the top and odd columns upward from
                  // animationStep.
                  if((i & 1) == 0) {
                     graphics.setClip(i * animationRow, 0, animationRow, animationFrame);
                  } else {
                     graphics.setClip(i * animationRow, animationStep - animationFrame, animationRow, animationFrame);
                  }

                  paintContent(graphics);
                  graphics.setClip(0, 0, 240, 320);
               }
            }
            else animationMode = -1;
      }

   }

   private static void update() {
      // The press also cuts any running transition short, so the next paint draws the whole frame.
      if(isKeyDown(208)) {
         if(animationMode != -1) {
            animationMode = -1;
         }

         // The first press with text still being revealed shows all of it at once. Only a later
         // press, with the text already complete, either finishes or loads the next chunk,
         // depending on buttonDown.
         if(buttonW < dialogText[0].length) {
            buttonW = dialogText[0].length;
         } else if(buttonDown) {
            finished = true;
            if(currentState == 24) {
               closeSpeech();
            }

            if(!animPlaying) {
               closeSpeech();
            }
         } else {
            loadTextChunk();
         }

         // This runs only after a handled press, before the method returns.
         updateKeys();
      }
   }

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
     * Takes the next window of charsPerLine * dialogState characters. chunkStart and chunkEnd become
     * its start and end. buttonDown is set once the end of the text is reached. The allocation is
     * only used for its length. introLines[0], [1] and [3] must be equally long, because one range
     * slices all three.
     */
    private static void loadTextChunk() {
        buttonW = 0;
        dialogText[0] = new char[charsPerLine * dialogState];
        chunkStart = chunkEnd;
        chunkEnd += dialogText[0].length;
        if (chunkEnd >= introLines[0].length()) {
            chunkEnd = introLines[0].length();
            buttonDown = true;
        }
        dialogText[0] = introLines[0].substring(chunkStart, chunkEnd).toCharArray();
        dialogText[1] = introLines[1].substring(chunkStart, chunkEnd).toCharArray();
        dialogString = introLines[3].substring(chunkStart, chunkEnd);
    }

    private static void drawColoredChar(Graphics graphics, char c, int x, int y, int color) {
        graphics.setColor(color);
        graphics.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the text in white at four one-pixel offsets, then in black on top, giving a white
     * outline. Anchor 20 is TOP|LEFT.
     */
    private static void drawOutlinedString(Graphics graphics, String text, int x, int y) {
        graphics.setColor(0xffffff);
        graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawTitle(Graphics graphics) {
        drawOutlinedString(graphics, selLabel, selCount, listRowEnd);
    }

    private static void openDialog(String text) {
        isDialogOpen = true;
        messageLines = wrapText(text, font, 230, '~');
        updateKeys();
    }

    private static void closeDialog() {
        isDialogOpen = false;
        messageLines = null;
        if (!gameData.isEmpty()) {
            gameData.remove(0);
        }
    }

    private static void drawDialog(Graphics graphics) {
        // One spare line plus 10 pixels of padding, centered on y 160. Example: lineHeight 16 and
        // 3 lines give height 74 and top 123.
        int boxHeight = lineHeight * (messageLines.length + 1) + 10;
        int boxY = 160 - boxHeight / 2;
        if (dialogType != 1) {
            drawGradientRect(graphics, 0, boxY, 240, boxHeight);
        }
        for (int line = 0; line < messageLines.length; line++) {
            // Subtraction binds tighter than >>, so this is (240 - width) / 2.
            int lineX = 240 - font.stringWidth(messageLines[line]) >> 1;
            drawOutlinedString(graphics, messageLines[line], lineX, boxY + 5 + line * lineHeight);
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
        drawGradientRect(graphics, 0, bannerY, 240, bannerHeight);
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
            keyTriggersBlocked = false;
            getGame().changeState((byte) 4, 6, null);
        }
    }

    private static void drawSplash(Graphics graphics) {
        clearScreen(graphics, 0);
        if (GameCanvas2.cardImage != null) {
            graphics.drawImage(GameCanvas2.cardImage, fxY, fxTimer, Graphics.TOP | Graphics.LEFT);
        }
        if (cardSelected) {
            graphics.setColor(0xffffff);
            for (int i = 0; i < cardLabels.length; i++) {
                graphics.drawString(cardLabels[i], 10, fxX + (lineHeight + 2) * i, Graphics.TOP | Graphics.LEFT);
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

    private static void startBlankWipe() {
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
        int coverage = Math.min(65536 * energy / 10, 65536);
        if (!canUse) {
            int w = 240;
            int h = 320;
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    // Cell edges come from rounded multiples and widths are edge differences, so
                    // the 20x15 cells tile 240x320 with no gaps even though 320/15 is not whole.
                    int cellX = col * w / cols;
                    int cellY = row * h / rows;
                    int cellW = (col + 1) * w / cols - cellX;
                    int cellH = (row + 1) * h / rows - cellY;
                    // Cells with a larger row*col fill faster, so the bottom-right covers first.
                    // Example: energy 5, row 2, col 3 gives 32768 + 32768*12/64 = 38912, about 59%
                    // of the cell. The largest product, coverage*2*266, stays within int.
                    int frac = Math.min(coverage + coverage * 2 * (row * col) / 64, 65536);
                    graphics.fillRect(cellX, cellY, cellW * frac / 65536, cellH * frac / 65536);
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
        // Indexed by frame parity, so pulseShiftX and pulseShiftY need two entries. This must not
        // run after stopPulse, which leaves menuItemX at -1.
        graphics.translate(pulseShiftX[menuItemX % 2], pulseShiftY[menuItemX % 2]);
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
            Fighter actor;
            if ((actor = actors[i]).kind != 4 &&
                    actor.originX == target.originX && actor.originY == target.originY && actor.spawned) {
                return actor;
            }
        }
        return null;
    }

    private static void requestScreen(int count, int x, int y, int extra) {
        sceneIndex = count;
        spawnX = x;
        spawnY = y;
        Main.gameScreen.changeState((byte) 10, 7, null);
    }

    private static void drawConfirmSpend(Graphics graphics) {
        if (isSpendConfirmOpen) {
            drawBox(graphics, 0, bannerY, 240, bannerHeight);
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
                juiceSplashActive = false;
                whirlwindActive = false;
                delay = 0;
                moveStep = 0;
                attackType = 0;
                reviveActive = true;
                attackType = 0;
                changeState((byte) 10, 2, null);
                return;
            }
            changeState((byte) 41, 2, null);
        }
    }

    private static void drawConfirmBuy(Graphics graphics) {
        if (bonusReady) {
            drawBox(graphics, 0, bannerY, 240, bannerHeight);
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
     * Only the first count of choice0..choice3 are stored, and at most four. Slots past four stay
     * null. Each of choice0..choice3 is dereferenced whatever count is, so none may be null. a is
     * not read.
     */
    public final void showChoices(int count, String a, String choice0, String choice1, String choice2, String choice3) {
        this.choiceCount = count;
        this.choices = new String[count];
        if ((!choice0.equals("") || choice0 != null) && count >= 1) {
            this.choices[0] = choice0;
        }
        if ((!choice1.equals("") || choice1 != null) && count >= 2) {
            this.choices[1] = choice1;
        }
        if ((!choice2.equals("") || choice2 != null) && count >= 3) {
            this.choices[2] = choice2;
        }
        if ((!choice3.equals("") || choice3 != null) && count >= 4) {
            this.choices[3] = choice3;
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
        viewX = 0;
        viewY = 0;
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
            cameraTargetX = cameraFocus.originX;
            cameraTargetY = cameraFocus.originY;
        } else if (isCameraFollowing && currentState == 10 && bossSprite.flags > 0) {
            cameraTargetX = bossSprite.originX;
            if (cameraTargetY > cameraOffsetY) {
                cameraTargetY -= cameraSpeed;
                if (bossSprite.originY > cameraTargetY + cameraOffsetY) {
                    bossSprite.originY = cameraTargetY + cameraOffsetY;
                } else {
                    bossSprite.originY -= cameraSpeed;
                }
                if (bossSprite.originY < cameraTargetY - cameraOffsetY) {
                    bossSprite.originY = cameraTargetY - cameraOffsetY;
                }
                bossSprite.baseY = bossSprite.originY;
            } else if (cameraTargetY == cameraOffsetY) {
                if (bossSprite.originY > cameraTargetY + cameraOffsetY) {
                    bossSprite.originY = cameraTargetY + cameraOffsetY;
                }
                if (bossSprite.originY < cameraTargetY - cameraOffsetY) {
                    bossSprite.originY = cameraTargetY - cameraOffsetY;
                }
                bossSprite.baseY = bossSprite.originY;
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
            if (jumpRising) {
                if (!kiteActive && !fireballActive && !whirlwindActive && !reviveActive) {
                    flyingOrFalling = false;
                }
                if (cameraOffsetY < 220) {
                    cameraOffsetY += cameraOffset / 2;
                }
            }
            if (flyingOrFalling) {
                jumpRising = false;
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
            viewY += shakeFrames % 2 == 1 ? 4 : -4;
            shakeFrames--;
        }
        if (snap) {
            viewX = desiredX;
            viewY = desiredY;
            cameraTargetX = desiredX + 120;
            cameraTargetY = desiredY + cameraOffsetY;
        } else {
            int dx = desiredX - viewX;
            int dy = desiredY - viewY;
            int absDx;
            int absDy;
            // A step longer than 30 on the dominant axis is cut to 30, and the other axis is
            // scaled by the same slope in 8.8 fixed point. Example: dx 90, dy 45 give slope 128,
            // so dx 30 and dy 15.
            if ((absDx = Math.abs(dx)) > (absDy = Math.abs(dy))) {
                if (absDx > 30) {
                    int slope = (dy << 8) / dx;
                    dy = (dx = (dx > 0 ? 30 : -30)) * slope >> 8;
                }
            } else if (absDx < absDy && absDy > 30) {
                int slope = (dx << 8) / dy;
                dx = (dy = (dy > 0 ? 30 : -30)) * slope >> 8;
            }
            // x closes only half the remaining step per frame, and y the whole step.
            viewX += dx / 2;
            viewY += dy;
        }
        // Settled when the desired and actual x fall in the same or an adjacent 4-pixel band.
        // Example: 100 and 96 map to 25 and 24.
        if (desiredX >> 2 == viewX >> 2 || (desiredX >> 2) - 1 == viewX >> 2 || desiredX >> 2 == (viewX >> 2) - 1) {
            canInteract = true;
        }
    }

    private static void collectGarbage() {
        System.gc();
    }

    // Returns two tile indices packed into one int, the first one in the upper 16 bits.
    private static int projectToTile(int x, int y) {
        x += mapPixelWidth;
        y += groundLevel + (GameCanvas2.tileHeight >> 1);
        int halfTileWidth = GameCanvas2.tileWidth >> 1;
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
        int result;
        switch (mode) {
            case 0: {
                // Mode 0 gives [min, max), and mode 1 gives the negated range (-max, -min].
                result = value % (max - min) + min;
                break;
            }
            case 1: {
                result = -value % (max - min) - min;
                break;
            }
            case 2: {
                final int draw;
                // Mode 2 uses the same draw for sign and value, so the result is in [min, max) or
                // (-max, -min).
                result = ((draw = random.nextInt()) < 0) ? (draw % (max - min) - min) : (draw % (max - min) + min);
                break;
            }
            case 3: {
                result = ((random.nextInt() < 0) ? (random.nextInt() % (max - min) - min) : (random.nextInt() % (max - min) + min));
                break;
            }
            default: {
                return 0;
            }
        }
        return result;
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
        String text = "";
        DataInputStream stream = new DataInputStream(GameCanvas2.class.getResourceAsStream(ResourcePaths.resourcePaths[113]));
        try {
            stream.readUnsignedShort();
            for (int j = 0; j < index; j++) {
                stream.readUTF();
            }
            text = stream.readUTF();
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
        return text;
    }
    
    private static void loadStringTable() {
        // The table is an unsigned-short count followed by that many UTF strings.
        final DataInputStream stream = new DataInputStream(GameCanvas2.class.getResourceAsStream(ResourcePaths.resourcePaths[113]));
        try {        
            GameCanvas2.keyNames = new String[stream.readUnsignedShort()];
            for (int i = 0; i < GameCanvas2.keyNames.length; ++i) {
                GameCanvas2.keyNames[i] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            logError("s");
        }
        finally {
            try {
                stream.close();
                GameCanvas2.bgData = null;
                System.gc();
            }
            catch (IOException ex2) {}
        }
    }
    
    //加载场景数据
    private static void loadScene(final int idx) {
        // Reads entry idx of the scene file whole into saveBytes, which parseFrames and
        // parseActions read.
        DataInputStream stream = null;
        try {
            stream = openStreamAt(ResourcePaths.resourcePaths[2], idx);
            GameCanvas2.saveBytes = new byte[getSceneSize(idx)];
            stream.readFully(GameCanvas2.saveBytes, 0, GameCanvas2.saveBytes.length);
        }
        catch (Exception ex) {
            logError("scene");
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                    GameCanvas2.bgData = null;
                    System.gc();
                }
            }
            catch (IOException ex2) {}
        }
    }
    
    private static int parseFrames() {
        // Scene layout: a byte count and that many bytes, a 2-byte count and that many shorts,
        // then a 2-byte sprite count and one variable-length record per sprite. Returns the offset
        // past the last record, where parseActions starts.
        int offset = 0;
        // Single-byte counts are read signed, so they must be at most 127 or the array size goes
        // negative.
        GameCanvas2.paletteCount = readByte(GameCanvas2.saveBytes, offset);
        ++offset;
        GameCanvas2.cachedPixels = new byte[GameCanvas2.paletteCount];
        for (int i = 0; i < GameCanvas2.paletteCount; ++i) {
            GameCanvas2.cachedPixels[i] = readByte(GameCanvas2.saveBytes, offset);
            ++offset;
        }
        GameCanvas2.frameIdCount = readBigEndian(GameCanvas2.saveBytes, offset, 2);
        offset += 2;
        GameCanvas2.frameIds = new short[GameCanvas2.frameIdCount];
        for (int j = 0; j < GameCanvas2.frameIdCount; ++j) {
            GameCanvas2.frameIds[j] = (short)readBigEndian(GameCanvas2.saveBytes, offset, 2);
            offset += 2;
        }
        GameCanvas2.spriteCount = readBigEndian(GameCanvas2.saveBytes, offset, 2);
        offset += 2;
        GameCanvas2.spriteFrame = new int[GameCanvas2.spriteCount];
        GameCanvas2.enemyIds = new short[GameCanvas2.spriteCount * 4];
        GameCanvas2.bulletIds = new short[GameCanvas2.spriteCount * 4];
        for (int k = 0; k < GameCanvas2.spriteCount; ++k) {
            // Keeps the record's start offset in saveBytes for later lookups.
            GameCanvas2.spriteFrame[k] = offset;
            // The four enemy ids sit at bytes 16 to 23 of the record, the four bullet ids at 24 to
            // 31.
            GameCanvas2.enemyIds[k * 4] = (short)readBigEndian(GameCanvas2.saveBytes, offset + 12 + 3 + 1, 2);
            GameCanvas2.enemyIds[k * 4 + 1] = (short)readBigEndian(GameCanvas2.saveBytes, offset + 14 + 3 + 1, 2);
            GameCanvas2.enemyIds[k * 4 + 2] = (short)readBigEndian(GameCanvas2.saveBytes, offset + 16 + 3 + 1, 2);
            GameCanvas2.enemyIds[k * 4 + 3] = (short)readBigEndian(GameCanvas2.saveBytes, offset + 18 + 3 + 1, 2);
            GameCanvas2.bulletIds[k * 4] = (short)readBigEndian(GameCanvas2.saveBytes, offset + 20 + 3 + 1, 2);
            GameCanvas2.bulletIds[k * 4 + 1] = (short)readBigEndian(GameCanvas2.saveBytes, offset + 22 + 3 + 1, 2);
            GameCanvas2.bulletIds[k * 4 + 2] = (short)readBigEndian(GameCanvas2.saveBytes, offset + 24 + 3 + 1, 2);
            GameCanvas2.bulletIds[k * 4 + 3] = (short)readBigEndian(GameCanvas2.saveBytes, offset + 26 + 3 + 1, 2);
            // The first 2 bytes hold the record length without its 16-byte head. A record at 40
            // with length 20 puts the next one at 76.
            offset += 16 + readBigEndian(GameCanvas2.saveBytes, offset, 2);
        }
        // removeSprite treats indices below spriteCount as scene sprites.
        GameCanvas2.objectCount = GameCanvas2.spriteCount;
        return offset;
    }
    
    private static void clearScene() {
        if (GameCanvas2.gameState == 10) {
            GameCanvas2.bossSprite = null;
        }
        GameCanvas2.paletteCount = 0;
        GameCanvas2.cachedPixels = null;
        GameCanvas2.spriteCount = 0;
        GameCanvas2.frameIdCount = 0;
        GameCanvas2.frameIds = null;
        GameCanvas2.spriteFrame = null;
        GameCanvas2.enemyIds = null;
    }
    
    private static void clearActions() {
        GameCanvas2.actionCount = 0;
        GameCanvas2.actionIds = null;
        GameCanvas2.actionFlags = null;
        GameCanvas2.actionParts = null;
        GameCanvas2.actionData = null;
    }
    
    private static int parseActions(int offset) {
        // Block layout: a 1-byte action count, then per action a 2-byte id and a 1-byte part
        // count, and per part a 2-byte id, a 1-byte record count and 10 bytes per record. Returns
        // the offset after the block.
        GameCanvas2.actionCount = readByte(GameCanvas2.saveBytes, offset);
        // With no actions only the count byte is consumed and the arrays keep their old values;
        // clearActions drops them.
        if (GameCanvas2.actionCount == 0) {
            return offset + 1;
        }
        ++offset;
        GameCanvas2.actionIds = new short[GameCanvas2.actionCount];
        GameCanvas2.actionFlags = new short[GameCanvas2.actionCount];
        GameCanvas2.actionParts = new short[GameCanvas2.actionCount][];
        GameCanvas2.actionData = new byte[GameCanvas2.actionCount][][];
        for (int i = 0; i < GameCanvas2.actionCount; ++i) {
            GameCanvas2.actionIds[i] = readShort2(GameCanvas2.saveBytes, offset);
            offset += 2;
            final byte partCount = readByte(GameCanvas2.saveBytes, offset);
            ++offset;
            GameCanvas2.actionFlags[i] = partCount;
            GameCanvas2.actionParts[i] = new short[partCount];
            GameCanvas2.actionData[i] = new byte[partCount][];
            for (int j = 0; j < partCount; ++j) {
                GameCanvas2.actionParts[i][j] = readShort2(GameCanvas2.saveBytes, offset);
                offset += 2;
                final byte recordCount = readByte(GameCanvas2.saveBytes, offset);
                ++offset;
                // A part with 3 records takes 30 bytes. Counts are signed bytes, so at most 127.
                GameCanvas2.actionData[i][j] = new byte[recordCount * 10];
                copyBytes(GameCanvas2.saveBytes, offset, GameCanvas2.actionData[i][j]);
                offset += GameCanvas2.actionData[i][j].length;
            }
        }
        return offset;
    }
    
    private static void clearAnims() {
        GameCanvas2.animImages = null;
        GameCanvas2.anims = null;
        GameCanvas2.animCount = 0;
        GameCanvas2.animStates = null;
    }
    
    private static Sprite getAnim(final int id) {
        // Returns entry id of the animation file, loading and caching it in anims on first use. The
        // first call reads only the entry count to size the arrays.
        DataInputStream dataInputStream = null;
        if (GameCanvas2.anims == null) {
            try {
                GameCanvas2.animCount = (dataInputStream = openStream(ResourcePaths.resourcePaths[0])).readShort();
                GameCanvas2.anims = new Sprite[GameCanvas2.animCount];
                GameCanvas2.animStates = new int[GameCanvas2.animCount];
            }
            catch (Exception ex) {}
            finally {
                try {
                    if (dataInputStream != null) {
                        dataInputStream.close();
                        dataInputStream = null;
                        GameCanvas2.bgData = null;
                        System.gc();
                    }
                }
                catch (IOException ex2) {}
            }
        }
        try {
            if (GameCanvas2.anims[id] == null) {
                // A separate stream is opened per entry, positioned through the index table.
                dataInputStream = openStreamAt(ResourcePaths.resourcePaths[0], id);
                dataInputStream.readUnsignedShort();
                final Sprite sprite = new Sprite();
                sprite.load(dataInputStream);
                GameCanvas2.anims[id] = sprite;
                GameCanvas2.animStates[id] = sprite.flags;
            }
        }
        catch (Exception ex4) {
            logError("anim");
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                    GameCanvas2.bgData = null;
                    System.gc();
                }
            }
            catch (IOException ex5) {}
        }
        return GameCanvas2.anims[id];
    }
    
    //按编号顺序一次读取多个动画数据
    private static Sprite[] loadAnims(final short[] ids) {
        // Loads the listed entries in one forward pass over the file. The ids array is sorted in
        // place, changing the caller's order, and must hold at least one id.
        DataInputStream dataInputStream = null;
        final int lastIndex = ids.length - 1;
        // Bubble sort ascending; {5,2,7} becomes {2,5,7}.
        for (int i = 0; i < ids.length - 1; ++i) {
            for (int j = 0; j < lastIndex - i; ++j) {
                if (ids[j] > ids[j + 1]) {
                    final short tmp = ids[j];
                    ids[j] = ids[j + 1];
                    ids[j + 1] = tmp;
                }
            }
        }
        //相邻编号之间需要跳过的条目数
        final int[] skips = new int[ids.length];
        // Entries to skip before each id: {2,5,7} gives {2,2,1}. A repeated id gives -1 and is not
        // loaded again.
        skips[0] = ids[0];
        for (int k = 0; k < skips.length - 1; ++k) {
            skips[k + 1] = ids[k + 1] - ids[k] - 1;
        }
        try {
            dataInputStream = openStream(ResourcePaths.resourcePaths[0]);
            // The count and the 6-byte index table are read on the first load, which also sizes
            // anims and animStates, and skipped on later loads.
            if (GameCanvas2.anims == null) {
                GameCanvas2.animCount = dataInputStream.readShort();
                GameCanvas2.anims = new Sprite[GameCanvas2.animCount];
                GameCanvas2.animStates = new int[GameCanvas2.animCount];
                GameCanvas2.bgIndex = GameCanvas2.animCount;
                GameCanvas2.bgData = new byte[GameCanvas2.bgIndex * 6];
                dataInputStream.readFully(GameCanvas2.bgData, 0, GameCanvas2.bgIndex * 6);
            } else {
                dataInputStream.skip(2 + GameCanvas2.animCount * 6);
            }
            for (int l = 0; l < skips.length; ++l) {
                if (skips[l] == 0) {
                    if (GameCanvas2.anims[ids[l]] == null) {
                        dataInputStream.readUnsignedShort();
                        final Sprite sprite = new Sprite();
                        sprite.load(dataInputStream);
                        GameCanvas2.anims[ids[l]] = sprite;
                        GameCanvas2.animStates[ids[l]] = sprite.flags;
                    } else {
                        dataInputStream.skip(dataInputStream.readUnsignedShort());
                    }
                }
                else if (skips[l] > 0) {
                    for (int m = 0; m < skips[l]; ++m) {
                        // Each entry starts with its unsigned-short length, so reading it and
                        // skipping that many bytes passes the whole entry.
                        dataInputStream.skip(dataInputStream.readUnsignedShort());
                    }
                    // The wanted entry's length prefix is discarded; Sprite.load reads the body.
                    dataInputStream.readUnsignedShort();
                    final Sprite sprite = new Sprite();
                    sprite.load(dataInputStream);
                    GameCanvas2.anims[ids[l]] = sprite;
                    GameCanvas2.animStates[ids[l]] = sprite.flags;
                }
            }
        }
        catch (Exception ex) {
            logError(new StringBuffer().append(ex.toString()).append("anim").toString());
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                    GameCanvas2.bgData = null;
                    System.gc();
                }
            }
            catch (IOException ex2) {}
        }
        return GameCanvas2.anims;
    }
    
    private static void loadAnimImages(final int idx, final boolean fromPack) {
        // anims[idx] must already be loaded. Loads its images, then hands them to every object and
        // actor of that kind. Sprites with bit 0 of flags set are skipped, the same bit that keeps
        // them out of actors.
        if (GameCanvas2.animImages == null) {
            GameCanvas2.animImages = new Image[AnimNames.names.length];
        }
        final Sprite sprite = GameCanvas2.anims[idx];
        if ((sprite.flags & 0x1) == 0x0) {
            for (int i = 0; i < sprite.imageIds.length; ++i) {
                final int imageId = sprite.imageIds[i];
                if (GameCanvas2.animImages[imageId] == null) {
                    if (fromPack) {
                        DataInputStream stream = null;
                        try {
                            // Each entry of /ai.bin is an unsigned-short length followed by that
                            // many bytes of image data.
                            byte[] data = new byte[(stream = openStreamAt("/ai.bin", imageId)).readUnsignedShort()];
                            stream.readFully(data);
                            GameCanvas2.animImages[imageId] = Image.createImage(data, 0, data.length);
                        }
                        catch (Exception ex) {}
                        finally {
                            try {
                                if (stream != null) {
                                    stream.close();
                                    GameCanvas2.bgData = null;
                                    System.gc();
                                }
                            }
                            catch (IOException ex2) {}
                        }
                    }
                    else {
                        try {
                            // Named images are read from the .dat counterpart of the listed .png
                            // name.
                            GameCanvas2.animImages[imageId] = loadImage(replaceString(new StringBuffer().append("/").append(AnimNames.names[imageId]).toString(), ".png", ".dat"));
                        }
                        catch (Exception ex3) {
                            logError("   error animation image");
                        }
                    }
                }
            }
            for (int j = 0; j < GameCanvas2.objectCount; ++j) {
                if (GameCanvas2.objects[j] != null) {
                    if (GameCanvas2.objects[j].renderer != null) {
                        if (GameCanvas2.objects[j].kind == idx) {
                            // Each holder gets its own array, but the Image objects are shared
                            // with animImages.
                            GameCanvas2.objects[j].frames = new Image[sprite.imageIds.length];
                            for (int k = 0; k < sprite.imageIds.length; ++k) {
                                GameCanvas2.objects[j].frames[k] = GameCanvas2.animImages[sprite.imageIds[k]];
                            }
                        }
                    }
                }
            }
            for (int l = 0; l < GameCanvas2.actorCount; ++l) {
                if (GameCanvas2.actors[l] != null) {
                    if (GameCanvas2.actors[l].renderer != null) {
                        if (GameCanvas2.actors[l].kind == idx) {
                            GameCanvas2.actors[l].frames = new Image[sprite.imageIds.length];
                            for (int k = 0; k < sprite.imageIds.length; ++k) {
                                GameCanvas2.actors[l].frames[k] = GameCanvas2.animImages[sprite.imageIds[k]];
                            }
                        }
                    }
                }
            }
        }
    }
    
    private static String replaceString(final String text, final String target, final String replacement) {
        // Replaces every occurrence: "/a.png" with ".png" to ".dat" gives "/a.dat".
        final StringList parts = splitString(text, target);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.size; ++i) {
            sb.append(parts.get(i));
            if (i != parts.size - 1) {
                sb.append(replacement);
            }
        }
        return sb.toString();
    }
    
    private static StringList splitString(String text, final String separator) {
        // separator must not be empty: indexOf("") is always 0 and the loop would not end. Input
        // without the separator yields one element, the whole string.
        final StringList list = new StringList();
        while (text.indexOf(separator) != -1) {
            final String part = text.substring(0, text.indexOf(separator));
            text = text.substring(text.indexOf(separator) + separator.length());
            list.add(part);
        }
        list.add(text);
        return list;
    }
    
    //数据文件不含PNG文件头，加载时补在前面
    private static Image loadImage(final String path) {
        // The stored data is a 4-byte length and then the image bytes without the PNG signature,
        // which is put back in front here.
        byte[] data = null;
        try {
            final DataInputStream stream = new DataInputStream(GameCanvas2.class.getResourceAsStream(path));
            final int length = stream.readInt();
            data = new byte[length + PaletteTables.pngSignature.length];
            for (int i = 0; i < PaletteTables.pngSignature.length; ++i) {
                data[i] = PaletteTables.pngSignature[i];
            }
            for (int j = 0; j < length; ++j) {
                data[j + PaletteTables.pngSignature.length] = stream.readByte();
            }
            stream.close();
        }
        catch (Exception ex) {
            logError(new StringBuffer().append(ex.toString()).append("图片加载错误").append(path).toString());
        }
        // If reading fails, data stays null and this throws, so callers catch around it.
        return Image.createImage(data, 0, data.length);
    }
    
    public static Image getCachedImage(final int index) {
        // Slots share their index with ResourcePaths.resourcePaths; an image is loaded once and kept until
        // cleared.
        if (GameCanvas2.cachedImages[index] == null) {
            try {
                GameCanvas2.cachedImages[index] = loadImage(replaceString(ResourcePaths.resourcePaths[index], ".png", ".dat"));
            }
            catch (Exception ex) {
                logError(new StringBuffer().append("!!! ").append(ResourcePaths.resourcePaths[index]).toString());
            }
        }
        return (Image)GameCanvas2.cachedImages[index];
    }
    
    private static void removeCachedImage(final Image image) {
        if (image == null) {
            return;
        }
        // Only the first slot holding this image is cleared.
        for (int i = 0; i < GameCanvas2.cachedImages.length; ++i) {
            if (image.equals(GameCanvas2.cachedImages[i])) {
                GameCanvas2.cachedImages[i] = null;
                break;
            }
        }
    }
    
    private static void clearCachedImage(final int index) {
        GameCanvas2.cachedImages[index] = null;
    }
    
    private static void resetSprites() {
        // initSprites must have run, since all panelMax slots are reset.
        GameCanvas2.actorCount = 0;
        GameCanvas2.objectCount = 0;
        for (int i = 0; i < GameCanvas2.panelMax; ++i) {
            GameCanvas2.objects[i].clearForReuse();
            GameCanvas2.objects[i].frames = null;
            GameCanvas2.objects[i].slot = -1;
        }
    }
    
    private static void releaseSprites() {
        GameCanvas2.actorCount = 0;
        GameCanvas2.objectCount = 0;
        GameCanvas2.actors = null;
        GameCanvas2.objects = null;
    }
    
    private static void initSprites() {
        GameCanvas2.actorCount = 0;
        GameCanvas2.objectCount = 0;
        // Every object slot holds a Fighter from here on, which findSpriteById relies on.
        GameCanvas2.objects = new Fighter[GameCanvas2.panelMax];
        GameCanvas2.actors = new Fighter[GameCanvas2.panelMax];
        for (int i = 0; i < GameCanvas2.panelMax; ++i) {
            GameCanvas2.objects[i] = new Fighter();
            GameCanvas2.objects[i].slot = -1;
        }
        // Stored sprites are taken from the top of objects downward, starting at panelMax-1.
        GameCanvas2.freeIndex = GameCanvas2.panelMax;
        GameCanvas2.panelCurrent = 0;
    }
    
    public static Fighter newSprite(final int kind, final int frame, final boolean stored) {
        // Loads the animation and its images before the sprite is created.
        getAnim(kind);
        loadAnimImages(kind, false);
        Fighter element;
        if (stored) {
            // freeIndex must stay at or above 0, so at most panelMax sprites are taken this way.
            --GameCanvas2.freeIndex;
            element = GameCanvas2.objects[GameCanvas2.freeIndex].spawnAt(GameCanvas2.freeIndex, kind, frame);
            GameCanvas2.objects[GameCanvas2.freeIndex].onEnter();
            ++GameCanvas2.panelCurrent;
        }
        else {
            // Not stored in objects; it is given the current freeIndex but takes no slot.
            element = new Fighter();
            element.spawnAt(GameCanvas2.freeIndex, kind, frame);
        }
        return element;
    }
    
    private static void swapSprites(final Fighter[] sprites, final int i, final int j) {
        final Fighter fighter = sprites[j];
        sprites[j] = sprites[i];
        sprites[i] = fighter;
    }
    
    public static Fighter findSpriteById(final int id) {
        for (int i = 0; i < GameCanvas2.objects.length; ++i) {
            if (id == GameCanvas2.objects[i].spawnId) {
                return GameCanvas2.objects[i];
            }
        }
        return null;
    }
    
    private static void removeSprite(final int index) {
        // Scene sprites stay in place, are reset, keep their index as slot and get flag 28.
        if (index < GameCanvas2.spriteCount) {
            GameCanvas2.objects[index].clearForReuse();
            GameCanvas2.objects[index].slot = index;
            GameCanvas2.objects[index].setFlag(28, true);
        }
        else {
            // Other sprites are swapped toward the end, each following sprite's slot dropping by
            // one, then objectCount shrinks. objects must have room at index objectCount.
            for (int i = index; i < GameCanvas2.objectCount; ++i) {
                if (index >= GameCanvas2.objectCount) {
                    break;
                }
                if (GameCanvas2.objects[i].slot > -1 || GameCanvas2.objects[i + 1].slot > -1) {
                    GameCanvas2.objects[i + 1].slot--;
                    GameCanvas2.objects[i].slot = -1;
                    GameCanvas2.objects[i].clearForReuse();
                    swapSprites(GameCanvas2.objects, i, i + 1);
                }
            }
            --GameCanvas2.objectCount;
        }
        // actors is rebuilt after any removal so it holds no stale entries.
        updateVisible();
    }
    
    private static void addVisibleSprite(final int index) {
        final Fighter fighter = GameCanvas2.objects[index];
        // Only sprites with a slot, without flag 80, with a sprite and with bit 0 of its flags
        // clear are listed in actors.
        if (fighter.slot > -1 && !fighter.hasFlag(80) && fighter.renderer != null && (fighter.renderer.flags & 0x1) == 0x0) {
            GameCanvas2.actors[GameCanvas2.actorCount] = GameCanvas2.objects[index];
            ++GameCanvas2.actorCount;
        }
    }
    
    public static void updateVisible() {
        GameCanvas2.actorCount = 0;
        for (int i = 0; i < GameCanvas2.objectCount; ++i) {
            addVisibleSprite(i);
        }
    }
    
    private static void logError(final String message) {
        System.out.println(message);
    }
    
    public static void log(final String message) {
        System.out.println(message);
    }
    
    // Resources are read through the game's own class: on a desktop JVM, String's class belongs to
    // java.base, which cannot see them.
    private static DataInputStream openStream(final String path) {
        return new DataInputStream(GameCanvas2.class.getResourceAsStream(path));
    }
    
    //读取文件头的索引表（每项6字节），并跳到第index项数据的起始位置
    private static DataInputStream openStreamAt(final String path, final int index) throws Exception {
        // Layout: an unsigned-short entry count, then a 6-byte index record per entry, then the
        // entry data. Each record holds the entry's 4-byte end offset, counted from the end of the
        // index, then a 2-byte field.
        final DataInputStream dataInputStream = new DataInputStream(GameCanvas2.class.getResourceAsStream(path));
        // bgIndex and bgData keep this file's index so getSceneSize can size the entry just
        // opened. Callers set bgData to null when done to free the table.
        GameCanvas2.bgIndex = dataInputStream.readUnsignedShort();
        GameCanvas2.bgData = new byte[GameCanvas2.bgIndex * 6];
        dataInputStream.readFully(GameCanvas2.bgData, 0, GameCanvas2.bgIndex * 6);
        int start = 0;
        final short source;
        // A 2-byte field of -1 means the entry has its own data, starting where entry index-1 ends.
        // Any other value names an entry whose data is read instead.
        if ((source = (short)readBigEndian(GameCanvas2.bgData, index * 6 + 4, 2)) == -1) {
            if (index > 0) {
                start = readBigEndian(GameCanvas2.bgData, (index - 1) * 6, 4);
            }
            // End offsets reading -1 are passed over, walking back to the nearest earlier entry
            // with a real offset. Entry 0 starts at offset 0.
            for (int i = index - 1; start == -1; start = i < 0 ? 0 : readBigEndian(GameCanvas2.bgData, i * 6, 4), --i) {}
        }
        else {
            if (source > 0) {
                start = readBigEndian(GameCanvas2.bgData, (source - 1) * 6, 4);
            }
            for (int j = source - 1; start == -1; start = j < 0 ? 0 : readBigEndian(GameCanvas2.bgData, j * 6, 4), --j) {}
        }
        // Skips from the end of the index, leaving the stream at the start of the chosen data.
        dataInputStream.skip(start);
        return dataInputStream;
    }
    
    private static int getSceneSize(final int index) {
        // Size is this entry's end offset minus the previous one's. With ends 100 and 250, entry 0
        // is 100 bytes and entry 1 is 150. Previous ends of -1 are passed over as openStreamAt
        // does, and an entry whose own end is -1 has no data. It reads bgData, so it must follow
        // openStreamAt on the same file.
        int prevEnd = 0;
        if (index > 0) {
            prevEnd = readBigEndian(GameCanvas2.bgData, (index - 1) * 6, 4);
        }
        for (int i = index - 2; prevEnd == -1; prevEnd = i < 0 ? 0 : readBigEndian(GameCanvas2.bgData, i * 6, 4), --i) {}
        return Math.max(0, readBigEndian(GameCanvas2.bgData, index * 6, 4) - prevEnd);
    }
    
    public static final int readBigEndian(final byte[] data, int offset, final int length) {
        // Packs length bytes, most significant first; length must be at most 4. Bytes 0x01 0x02
        // give 258, and four 0xFF bytes give -1.
        int value = 0;
        for (int i = 0; i < length; ++i) {
            value = (value << 8 | (data[offset + i] & 0xFF));
        }
        return value;
    }
    
    public static short readShort2(final byte[] data, final int offset) {
        // Signed 16-bit big-endian value; bytes 0xFF 0xFE give -2.
        return (short)((data[offset] << 8) + (data[offset + 1] & 0xFF));
    }
    
    public static byte readByte(final byte[] data, final int offset) {
        return data[offset];
    }
    
    private static byte[] copyBytes(final byte[] src, final int offset, final byte[] dest) {
        System.arraycopy(src, offset, dest, 0, dest.length);
        return dest;
    }
    
    //加载MIDI音频
    private static void loadMidi(final int idx) {
        // Loads and realizes track idx once; players must already be allocated. The load time is
        // recorded so playMusic waits before starting.
        if (GameCanvas2.players[idx] == null) {
            DataInputStream stream = null;
            try {
                stream = openStreamAt(ResourcePaths.resourcePaths[114], idx);
                // The whole entry is read into memory so the Player gets a stream holding only
                // this track.
                final byte[] data = new byte[getSceneSize(idx)];
                stream.readFully(data);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                GameCanvas2.players[idx] = Manager.createPlayer(byteArrayInputStream, "audio/midi");
                GameCanvas2.players[idx].realize();
                byteArrayInputStream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    if (stream != null) {
                        stream.close();
                        GameCanvas2.bgData = null;
                        System.gc();
                    }
                }
                catch (IOException ex2) {}
            }
            GameCanvas2.lastPlayTime = System.currentTimeMillis();
        }
    }
    
    private static void playMusic(final int track, final int loopCount) {
        // A negative track is ignored.
        if (track < 0) {
            return;
        }
        // The track playing now is stopped before the new one is stored, so two never overlap.
        stopCurrentMusic();
        // Track and loop count are stored even when playback is off, ahead of the early return.
        GameCanvas2.loopCount = loopCount;
        GameCanvas2.currentTrack = track;
        if (!GameCanvas2.midiReady || GameCanvas2.animDone) {
            return;
        }
        if (GameCanvas2.players == null) {
            try {
                // Opened only to read the entry count, which sizes players.
                openStreamAt(ResourcePaths.resourcePaths[114], 0).close();
                GameCanvas2.players = new Player[GameCanvas2.bgIndex];
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        loadMidi(track);
        // currentTrack already equals track here, so this stops the same
        // track when it is missing or running.
        if (GameCanvas2.players[track] == null || GameCanvas2.players[track].getState() == Player.STARTED) {
            stopCurrentMusic();
        }
        try {
            // Keeps at least 100 ms between a load or stop and the next start.
            if (System.currentTimeMillis() - GameCanvas2.lastPlayTime < 100L) {
                Thread.sleep(100L);
            }
            GameCanvas2.loopCount = loopCount;
            GameCanvas2.currentTrack = track;
            // A null player throws here and ends in the catch.
            GameCanvas2.players[track].setLoopCount(loopCount);
            GameCanvas2.players[track].start();
        }
        catch (Exception ex2) {
            logError("pSd");
        }
    }
    
    private static void stopMusic(final int track, final boolean release) {
        // With release set the player is also closed and freed, and currentTrack becomes -1, so
        // stopCurrentMusic returns at once until another track plays.
        if (track < 0 || GameCanvas2.players == null || GameCanvas2.players[track] == null) {
            return;
        }
        try {
            GameCanvas2.players[track].stop();
            if (release) {
                GameCanvas2.players[track].close();
                GameCanvas2.players[track] = null;
                GameCanvas2.currentTrack = -1;
                GameCanvas2.loopCount = -1;
                System.gc();
            }
            GameCanvas2.lastPlayTime = System.currentTimeMillis();
        }
        catch (Exception ex) {
            logError("sSd");
        }
    }
    
    private static void stopCurrentMusic() {
        stopMusic(GameCanvas2.currentTrack, false);
    }
    
    private static void closeAllPlayers() {
        if (GameCanvas2.players == null) {
            return;
        }
        for (int i = 0; i < GameCanvas2.players.length; ++i) {
            stopMusic(i, true);
        }
    }
    
    //清空按键状态
    public static void updateKeys() {
        // Keys pressed this frame are folded into keysReleased before clearing, so they read as
        // released once.
        GameCanvas2.keysReleased |= GameCanvas2.keyState;
        GameCanvas2.musicLen = 0;
        GameCanvas2.musicPos = 0;
        GameCanvas2.keyState = 0;
        GameCanvas2.keysPrev = 0;
        GameCanvas2.holdFrames = 0;
        GameCanvas2.rawKeys = 0;
        // keyTimers must hold at least 32 entries.
        for (int i = 0; i < 32; ++i) {
            GameCanvas2.keyTimers[i] = 0;
        }
    }
    
    private static int readKeys() {
        return GameCanvas2.rawKeys;
    }
    
    //计算新按下和松开的键，4帧内同一键按两次记为双击
    private static void updateKeyEdges() {
        final int keys = readKeys();
        // keyState holds keys newly down this frame, keysReleased keys newly up.
        GameCanvas2.keyState = (~GameCanvas2.keysPrev & keys);
        GameCanvas2.keysReleased = (GameCanvas2.keysPrev & ~keys);
        GameCanvas2.keysPrev = keys;
        // holdFrames counts frames since the last new press.
        ++GameCanvas2.holdFrames;
        if (GameCanvas2.keyState != 0) {
            // The same press again with holdFrames under 4 marks a double tap in musicPos. A press
            // on frame 0 and again on frame 3 counts; on frame 4 it does not.
            if (GameCanvas2.musicLen != 0 && GameCanvas2.holdFrames < 4 && GameCanvas2.musicLen == GameCanvas2.keyState) {
                GameCanvas2.musicPos = GameCanvas2.keyState;
                GameCanvas2.musicLen = 0;
            }
            else {
                GameCanvas2.holdFrames = 0;
                GameCanvas2.musicPos = 0;
                // Any other press starts a new candidate in musicLen.
                GameCanvas2.musicLen = GameCanvas2.keyState;
            }
        }
        else if (GameCanvas2.musicPos != 0) {
            // A double tap lasts only one frame.
            GameCanvas2.musicPos = 0;
        }
    }
    
    public static boolean isKeyHeld(final int key) {
        return (GameCanvas2.keysPrev & key) != 0x0;
    }

    private static boolean isAnyKeyDown() {
        return keyState != 0;
    }

    /**
     * This tests keyState, while the key handlers only write rawKeys.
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
        rawKeys |= code;
    }

    private static void releaseKey(int code) {
        rawKeys &= ~code;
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
                case UP -> {
                    return 4;
                }
                case LEFT -> {
                    return 1;
                }
                case RIGHT -> {
                    return 2;
                }
                case DOWN -> {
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
            backBuffer.drawRegion(img, x, y, w, h, transform, drawX - cx + spriteSheet.getWidth() / 2, drawY - cy + spriteSheet.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.drawRegion(img, x, y, w, h, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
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
        int totalWidth = len * (charWidth + gap) - gap;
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
        drawTile(g, 0, getCachedImage(177), sx, sy - 21, 0, 20, 22, 21);
    }

    private static void drawLeftButton(Graphics g, int sx, int sy) {
        drawTile(g, 1, getCachedImage(177), sx - 22, sy - 21, 0, 20, 22, 21);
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
                        // and y low. sortBox[2] and sortBox[3] serve as the box's width and
                        // height.
                        int val1 = projectToTile(sprites[i].originX, sprites[i].originY * sprites[i].scale);
                        short top1 = (short)(val1 & '\uffff');
                        short left1 = (short)(val1 >> 16 & '\uffff');
                        int right1 = left1 + sprites[i].sortBox[2];
                        int bottom1 = top1 + sprites[i].sortBox[3];
                        int val2 = projectToTile(sprites[j].originX, sprites[j].originY * sprites[j].scale);
                        short top2 = (short)(val2 & '\uffff');
                        short left2 = (short)(val2 >> 16 & '\uffff');
                        int right2 = left2 + sprites[j].sortBox[2];
                        int bottom2 = top2 + sprites[j].sortBox[3];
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
        return fighter1.originY * fighter1.scale <= fighter2.originY * fighter2.scale;
    }

    /**
     * The unsigned shift clears the sign bit, so the remainder is never negative. Both bounds are
     * inclusive: randomRange(3, 5) gives 3, 4 or 5. max equal to min - 1 divides by zero.
     */
    public static int randomRange(int min, int max) {
        return (random.nextInt() >>> 1) % (max + 1 - min) + min;
    }

    public static void setGameState(int state) {
        // Every state change restarts the timers and sets longJumpActive.
        phase = 0;
        delay = 0;
        moveStep = 0;
        longJumpActive = true;
        // Each case raises one mode flag and clears the others, and 6 clears them all.
        // juiceSplashActive is set by 7 and cleared by no case. An unknown state only resets the
        // timers.
        switch (state) {
            case 0 -> {
                flyingOrFalling = true;
                fruitMagnetActive = false;
                jumpLowered = false;
                controlsReversed = false;
                kiteActive = false;
                flyingShoesActive = false;
                slowFallActive = false;
            }
            case 1 -> {
                jumpLowered = true;
                flyingOrFalling = false;
                fruitMagnetActive = false;
                controlsReversed = false;
                kiteActive = false;
                flyingShoesActive = false;
                slowFallActive = false;
            }
            case 2 -> {
                kiteActive = true;
                flyingOrFalling = false;
                fruitMagnetActive = false;
                jumpLowered = false;
                controlsReversed = false;
                flyingShoesActive = false;
                slowFallActive = false;
            }
            case 3 -> {
                flyingShoesActive = true;
                flyingOrFalling = false;
                fruitMagnetActive = false;
                jumpLowered = false;
                controlsReversed = false;
                kiteActive = false;
                slowFallActive = false;
            }
            case 4 -> {
                slowFallActive = true;
                flyingOrFalling = false;
                fruitMagnetActive = false;
                jumpLowered = false;
                controlsReversed = false;
                kiteActive = false;
                flyingShoesActive = false;
            }
            case 5 -> {
                fruitMagnetActive = true;
                flyingOrFalling = false;
                jumpLowered = false;
                controlsReversed = false;
                kiteActive = false;
                flyingShoesActive = false;
                slowFallActive = false;
                phase = 0;
            }
            case 6 -> {
                flyingOrFalling = false;
                fruitMagnetActive = false;
                jumpLowered = false;
                controlsReversed = false;
                kiteActive = false;
                flyingShoesActive = false;
                slowFallActive = false;
            }
            case 7 -> {
                juiceSplashActive = true;
                flyingOrFalling = false;
                fruitMagnetActive = false;
                jumpLowered = false;
                controlsReversed = false;
                kiteActive = false;
                flyingShoesActive = false;
                slowFallActive = false;
            }
            case 8 -> {
                flyingOrFalling = false;
                fruitMagnetActive = false;
                jumpLowered = false;
                controlsReversed = true;
                kiteActive = false;
                flyingShoesActive = false;
                slowFallActive = false;
            }
        }
    }

    private static void saveRecord() {
        try {
            RecordStore db = RecordStore.openRecordStore("RenZheQieShuiGuoYiDong_SMS", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            // The record holds five big-endian ints, 20 bytes, so itemOwned needs at least five
            // entries.
            for (int i = 0; i < 5; ++i) out.writeInt(itemOwned[i]);


            byte[] buf = baos.toByteArray();
            // The first record added gets ID 1, so later saves overwrite it in place.
            if (db.getNumRecords() > 0) {
                db.setRecord(1, buf, 0, buf.length);
            } else {
                db.addRecord(buf, 0, buf.length);
            }

            db.closeRecordStore();
            out.close();
        } catch (Exception e) {
        }
    }

    private static void loadRecord() {
        DataInputStream in = null;
        try {
            // The store is opened without create, so with no store this throws, logs, and leaves
            // itemOwned unchanged.
            RecordStore db = RecordStore.openRecordStore("RenZheQieShuiGuoYiDong_SMS", false);
            if (db.getNumRecords() > 0) {
                byte[] raw = db.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                in = new DataInputStream(bais);

                // A record shorter than 20 bytes throws after the ints already read, which are
                // kept.
                for(int i = 0; i < 5; ++i) {
                    itemOwned[i] = in.readInt();
                }

                db.closeRecordStore();
            }
        } catch (Exception e) {
            logError("无短信存档");
        } finally {
            try {
                if (in != null) {
                    in.close();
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
                    money += 1000;
                    changeState((byte) 39, 6, null);
                    break;
                case 2:
                    itemOwned[2] = 1;
                    bonus2Earned = true;
                    money += 500;
                    break;
                case 3:
                    itemOwned[3] = 1;
                    money += 500;
                    bonus3Earned = true;
                    break;
                case 4:
                    // Items 4 and 5 grant currency but set no itemOwned flag.
                    money += 2000;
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
