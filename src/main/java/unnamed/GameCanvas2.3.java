package unnamed;
import game.Main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This canvas holds the game's shared state in static fields and dispatches input and drawing on
 * the byte state. All layout assumes a 240x320 screen.
 */
public final class GameCanvas2 extends Canvas implements Runnable, Assets {
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    public static final int cellWidth;
    public static final int lineHeight;
    public static boolean running;
    public static boolean suspended;
    public static boolean resumed;
    public static Fighter player;
    public static Main midlet;
    public boolean paused;
    public boolean quitRequested;
    public static boolean gameOver;
    public static boolean gameRunning;
    public static int sceneIndex;
    public static MessageQueue messageQueue;
    public static int spawnX;
    public static int spawnY;
    public static boolean levelLoaded;
    public static int bestScore;
    public static int lastScore;
    public static int playCount;
    public static int sliceTotal;
    public static int maxCombo;
    public static boolean bonusActive;
    public static int coins;
    public static int elapsedTime;
    public static int timeLimit;
    public static boolean hintShown;
    public static boolean tutorialDone;
    public static int lifeCount;
    public static int totalScore;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyFire;
    public static boolean key1;
    public static boolean key3;
    public static boolean key7;
    public static boolean key9;
    public static boolean keyStar;
    public static boolean keyPound;
    public static boolean keyRepeat;
    public static boolean keyAny;
    public static int tickCount;
    public static int[] stats;
    public static boolean[] achievements;
    public static int comboCount;
    public static int comboTimer;
    public static int sliceCount;
    public static int missCount;
    public static int hitCount;
    public static int bombCount;
    public static int bonusCount;
    public static int bonusTimer;
    public static int bonusRounds;
    public static int[] savedX;
    public static int[] savedY;
    public static Graphics offscreenGraphics;
    public static FontRenderer textRenderer;
    public static byte[][] levelData;
    public static int fadeAlpha;
    public static boolean fading;
    public static int fadeDirection;
    public static Fighter popupSprite;
    public static boolean popupVisible;
    public static int popupDuration;
    public static int popupTicks;
    public static int roundTicks;
    public static boolean[] itemsAvailable;
    public static boolean[] mapLoaded;
    public static int[][][] levelLayout;
    public static int[] itemSlots;
    public static byte levelMode;
    public static int segmentCount;
    public static boolean stageChanged;
    public static int currentStage;
    private Image[] promoImages;
    private String[] promoUrls;
    public static byte messageStep;
    public static boolean textBoxVisible;
    public static boolean busy;
    public static boolean modalVisible;
    public static byte attackState;
    public static byte animStep;
    public static int delay;
    public static byte phase;
    public static boolean pendingRestart;
    public static byte bonusStage;
    public static int spawnTimer;
    public static int spawnDelay;
    public static int scoreMultiplier;
    public static int coinMultiplier;
    public static int lastPlayerY;
    public static Fighter targetSprite;
    public static boolean confirmShown;
    public static boolean overlaysHidden;
    public static int[] itemCounts;
    public static boolean[] selectedPowerUps;
    public static String[] textLines;
    public static byte pageCount;
    public static byte pageIndex;
    public static byte state;
    public static byte previousState;
    public boolean loadingScreen;
    public static boolean messageBoxVisible;
    public static int dialogIndex;
    public static boolean titleVisible;
    public static boolean dialogOpen;
    public static boolean hintVisible;
    public static boolean toastVisible;
    public static boolean creditsVisible;
    public static boolean splashVisible;
    public static boolean wipeActive;
    public static boolean screenBlank;
    public static boolean shakeActive;
    public static boolean flashActive;
    public static boolean pulseActive;
    public static int mapPixelWidth;
    public static int trackLength;
    public int mapOffset;
    public static int objectTotal;
    public static short[] animIds;
    public static int[] savedStates;
    public static int[] savedTimers;
    public static int curtainSize;
    public static int curtainSpeed;
    public static boolean effectActive;
    public static Fighter effectSprite;
    public static boolean curtainClosing;
    public static boolean levelReady;
    public static Sprite[] anims;
    public static Fighter[] objects;
    public static int actorCount;
    public static int objectCount;
    public static boolean soundOn;
    public static int musicIndex;
    public static int musicLoops;

    /**
     * This prepares a scene for play and runs on every level start. Progress counters reset only
     * when gameOver is set.
     */
    private void initGame() {
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyFire = false;
        key1 = false;
        key3 = false;
        key7 = false;
        key9 = false;
        keyStar = false;
        keyPound = false;
        keyAny = false;
        if (gameOver) {
            coins = 0;
            totalScore = 0;
            scoreMultiplier = 1;
            coinMultiplier = 1;
            for (int i = 0; i < itemCounts.length; i++) {
                itemCounts[i] = 0;
            }
            for (int i = 0; i < itemsAvailable.length; i++) {
                itemsAvailable[i] = true;
            }
            for (int i = 0; i < achievements.length; i++) {
                achievements[i] = false;
            }
            for (int i = 0; i < stats.length; i++) {
                stats[i] = 0;
            }
        }
        closeAllPlayers();
        playMusic(1, -1);
        initSprites();
        loadScene(sceneIndex);
        // These run in a fixed order: the frame count feeds parseActions, and its result picks the
        // script to load.
        int frames = parseFrames();
        int spriteFlag = parseActions(frames);

        loadScript(spriteFlag);
        // Previous animations are dropped before loadAnims, so no set from an earlier scene stays
        // reachable.
        anims = null;

        loadAnims(animIds);
        for (int n = 0; n < animIds.length; n++) {
            loadAnimImages(animIds[n], false);
        }

        mapPixelWidth = 240;
        mapOffset = 960;
        objectCount = actorCount = 0;
        animStep = 0;
        // saved object states are kept when coming back from state 24
        if (previousState != 24) {
            savedStates = new int[objectTotal];
            savedTimers = new int[objectTotal];
            for (int i = 0; i < objectTotal; i++) {
                savedStates[i] = -1;
                savedTimers[i] = 0;
            }
        }
        for (int i = 0; i < objectTotal; i++) {
            objects[i].loadFromData(i);
            objects[i].onEnter();

            // Objects of kind 2 are never restored from saved state and always start from their
            // level data. posY is set to targetY so the object does not glide from its loaded
            // position.
            if (savedStates[i] != -1 && objects[i].kind != 2) {
                objects[i].state = savedStates[i];
                objects[i].posX = savedX[i];
                objects[i].targetY = savedY[i];
                objects[i].posY = objects[i].targetY;
            }
            addVisibleSprite(i);
            objectCount++;
        }
        // A spawn point is used only when both coordinates are set. -1 in either one keeps the
        // position set while the objects were loading.
        if (spawnX != -1 && spawnY != -1) {
            player.posX = spawnX;
            player.targetY = spawnY;
            player.posY = player.targetY;
        }
        // Each mode builds a track of 960-pixel segments. In mode 0, 20 segments give trackLength
        // 19200 and the player starts at 19260, 60 pixels past the far end. itemSlots gets one
        // entry fewer than mapLoaded.
        switch (levelMode) {
            case 0 :
                mapLoaded = new boolean[20];
                segmentCount = 19;
                currentStage = segmentCount;
                itemSlots = new int[segmentCount];
                trackLength = 960 * 20;
                player.posY = (trackLength + 60);
                fillItemSlots();
                generateLayout();
                // This preloads only the two segments nearest the start: k = 19 and 18 load
                // itemSlots[18] and itemSlots[17]. It needs segmentCount of at least 2.
                for (int k = segmentCount; k > segmentCount - 2; k--) {
                    loadMap(itemSlots[k - 1], k);
                }

                break;
            case 1 :
                mapLoaded = new boolean[299];
                segmentCount = 298;
                currentStage = segmentCount;
                itemSlots = new int[segmentCount];
                trackLength = 960 * 299;
                player.posY = (trackLength + 60);
                fillItemSlots();
                generateLayout();
                for (int k = segmentCount; k > segmentCount - 2; k--) {
                    loadMap(itemSlots[k - 1], k);
                }
                break;
            default :
                break;
        }
        followActor(player, true);
        screenBlank = true;
        pendingRestart = false;
        // gameOver is cleared only after the resets above. A later initGame without a new game
        // over keeps coins, score, items and stats.
        gameOver = false;
        startWipe(0);
        // This is recorded after followActor and any spawn override, so it holds the real starting
        // height.
        lastPlayerY = player.posY;
    }

    private static void updateStageIndex() {
        int i = 0;
        // The stage is the 960-pixel segment index plus one. posY 19260 gives segment 20 and stage
        // 21. stageChanged is set only when the stage actually changes, never cleared here.
        int level = player.posY / 960;

        if (currentStage != level + 1) {
            currentStage = level + 1;
            stageChanged = true;
        }
    }

    private void loadImages() {
        for (int i = 0; i < promoImages.length; i++) {
            promoImages[i] = getCachedImage(Assets.PROMO_IMAGE_IDS[i]);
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
        for (int i = 0; i < Assets.PROMO_IMAGE_IDS.length; i++) {
            clearCachedImage(Assets.PROMO_IMAGE_IDS[i]);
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
        url.append(new StringBuffer().append("&series=").append(((MIDlet) midlet).getAppProperty("Term")).toString());

        return url.toString();
    }

    private static void showDialog(String text) {
        DialogMessage msg = new DialogMessage();

        // The step counter is reset before queuing, so the message starts from its first step when
        // it is opened.
        messageStep = 0;
        msg.text = text;
        messageQueue.add(msg);
    }

    private static void resetRound() {
        bonusStage = 0;
        spawnDelay = 0;
        spawnTimer = 0;
        bonusStage = 0;
        roundTicks = 0;
        // Key flags are cleared so a key held at the end of one round does not act in the next.
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyFire = false;
        key1 = false;
        key3 = false;
        key7 = false;
        key9 = false;
        keyStar = false;
        keyPound = false;
        keyAny = false;
        sliceCount = 0;
        missCount = 0;
        hitCount = 0;
        attackState = 0;
        animStep = 0;
        phase = 0;
        delay = 0;
        comboCount = 0;
        tickCount = 0;
        // This is the same starting height initGame uses, trackLength + 60.
        player.posY = (trackLength + 60);
        hitCount = 0;
        comboTimer = 0;
        bombCount = 0;
        bonusCount = 0;
        bonusTimer = 0;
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
        levelReady = false;
        fading = false;
        clearScene();
        clearActions();
        clearAnims();
        resetSprites();
        releaseSprites();
        releaseEffects();
        stageChanged = false;
        // Objects are dropped only after the sprites and effects that refer to them have been
        // released.
        objects = null;
        resetRound();
        pendingRestart = false;
        targetSprite = null;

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
        if (paused) {
            if (isKeyDown(64)) {
                paused = false;
                playMusic(musicIndex, musicLoops);
                return;
            }
        } else {
            // These checks run in priority order. The first visible overlay takes the input, and
            // the last six swallow it with no action, so the state switch below never sees it.
            if (hintVisible) {
                handleHintInput();
                return;
            }
            if (dialogOpen) {
                updateDialog();
                return;
            }
            if (confirmShown) {
                handleSaveResult();
                return;
            }
            if (splashVisible) {
                updateSplash();
                return;
            }
            // overlays that swallow all input
            if (loadingScreen) {
                return;
            }
            if (flashActive) {
                return;
            }
            if (messageBoxVisible) {
                return;
            }
            if (busy) {
                return;
            }
            if (textBoxVisible) {
                return;
            }
            if (modalVisible) {
                return;
            }
            switch (state) {
                case 1 :
                    return;
                case 2 :
                    if (isKeyDown(32)) {
                        changeState((byte) 4, 7, null);
                        soundOn = true;
                        return;
                    }
                    if (isKeyDown(64)) {
                        changeState((byte) 4, 7, null);
                        soundOn = false;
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
                        if (--pageIndex < 0) {
                            pageIndex = (byte) (pageCount - 1);
                        }
                        refreshPage();
                        return;
                    }
                    if (isKeyDown(1026)) {
                        // Pages wrap both ways: with pageCount 3, index 2 goes forward to 0, and 0
                        // goes back to 2. pageCount must be above zero or the modulo throws.
                        pageIndex = (byte) ((pageIndex + 1) % pageCount);
                        refreshPage();
                        return;
                    }
                    break;
                case 7 :
                    handleSoundToggle();
                    return;
                case 9 :
                    if (isKeyDown(32)) {
                        quitRequested = true;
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
                    // The state switches to the menu before the level is torn down. gameRunning is
                    // cleared first so nothing treats the level as live during unloadLevel.
                    if (isKeyDown(176)) {
                        gameRunning = false;
                        changeState((byte) 4, 6, null);
                        unloadLevel();
                        return;
                    }
                    break;
                case 21 :
                    handleConfirmInput();
                    return;
                case 22 :
                    updateChoices();
                    break;
                case 26 :
                    handlePowerUpInput();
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
                            ((MIDlet) midlet).platformRequest("http://portal.example/gamecms/go/jpgd");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The quit happens whether or not the platform request succeeded. A
                        // missing connection only prints a trace.
                        quitRequested = true;
                        return;
                    }
                    if (isKeyDown(64)) {
                        quitRequested = true;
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
        if (loadingScreen) {
            try {
                drawTransition(g);
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();
            }
        } else if (paused) {
            clearScreen(g, 0);
            drawBox(g, 0, 0, 240, 320);
            g.setColor(0);
            // Anchor 0x14 is TOP|LEFT, so x is the left edge and the text is centred by hand.
            // Subtraction binds tighter than the shift, so this is (240 - width) >> 1: a 48-pixel
            // string starts at x 96.
            g.drawString("暂停", 240 - g.getFont().stringWidth("暂停") >> 1, 160, 0x14);
            drawRightSoftKey(g, 237, 315);
        } else if (confirmShown) {
            drawScene(g);
            drawSaveDialog(g);
        } else {
            // Only the head of the queue is opened, and only when no dialog is shown and
            // dialogIndex is -1. Queued messages open one at a time.
            if (!messageQueue.isEmpty() && dialogIndex == -1 && !dialogOpen) {
                openDialog(((DialogMessage) messageQueue.get(0)).text);
            }

            switch (state) {
                case 1 :
                    drawLogo(g);
                    break;
                case 2 :
                    clearScreen(g, 0);
                    g.setColor(0xFFFFFF);
                    g.drawString("是否开启声音?", 240 - g.getFont().stringWidth("是否开启声音？") >> 1, 160, 0x14);
                    drawSoftKeys(g, true, true);
                    break;
                case 3 :
                    drawLoading(g);
                    break;
                case 4 :
                    try {
                        drawMainMenu(g);
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.toString();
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
                    drawRightSoftKey(g, 237, 315);
                    break;
                case 7 :
                    drawSoundMenu(g);
                    drawLeftSoftKey(g, 3, 315);
                    drawRightSoftKey(g, 237, 315);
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
                        int v = 0;
                        // Fade colour is black with fadeAlpha in the top byte: alpha 128 gives
                        // 0x80000000. Each frame moves it by 10, up for direction 0 and down for
                        // direction 1.
                        fillColorRect(g, 0, 0, 240, 320, v | fadeAlpha << 24);
                        if (fadeDirection == 0) {
                            fadeAlpha += 10;
                        } else if (fadeDirection == 1) {
                            fadeAlpha -= 10;
                        }
                    }
                    if (toastVisible) {
                        drawToast(g);
                    }
                    break;
                case 13 :
                    screenBlank = false;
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
                    drawConfirmScreen(g);
                    break;
                case 26 :
                    drawScene(g);
                    drawPowerUpMenu(g);
                    if (selectedPowerUps[0]) {
                        drawWrappedText(g, "每关开始有护盾护身，保护忍者三次伤害。", 0, 275);
                    } else if (selectedPowerUps[1]) {
                        drawWrappedText(g, "切水果获得的积分翻倍。", 0, 275);
                    } else if (selectedPowerUps[2]) {
                        drawWrappedText(g, "立即获得１０００金币。", 0, 275);
                    }
                    break;
                case 33 :
                    clearScreen(g, 0);
                    g.setColor(0);
                    drawBox(g, 0, 0, 240, 320);
                    drawRankList(g);
                    g.setClip(0, 0, 240, 320);
                    drawRightSoftKey(g, 237, 315);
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
        // hint, text box, dialog, title and popup still show when overlaysHidden is set.
        if (!paused) {
            if (!overlaysHidden) {
                if (wipeActive) {
                    updateWipe();
                    drawWipe(g);
                }
                if (screenBlank && !loadingScreen) {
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
                    effectSprite.draw(g, 120, 160, false, false, false);
                    effectSprite.update();
                }
                if (messageBoxVisible) {
                    updateMessageBox();
                    drawMessageBox(g, false);
                }
                if (creditsVisible) {
                    updateCredits();
                    drawCredits(g);
                }
                if (splashVisible) {
                    drawSplash(g);
                }
                if (shakeActive) {
                    drawShake(g);
                }
            }
            if (hintVisible) {
                drawHint(g);
            }
            if (textBoxVisible && textLines != null) {
                // The box is one line taller than the text plus 10 pixels, centred on y 160. With
                // lineHeight 20 and 3 lines it is 90 high and starts at y 115.
                int i = lineHeight * (textLines.length + 1) + 10;
                int j = 160 - i / 2;
                drawGradientRect(g, 0, j, 240, i);
                for (int k = 0; k < textLines.length; k++) {
                    int start = (240 - font.stringWidth(textLines[k])) >> 1;
                    drawOutlinedString(g, textLines[k], start, j + 5 + k * lineHeight);
                }
                drawLeftSoftKey(g, 2, j + i - 3);
                drawRightSoftKey(g, 240, j + i - 2);
            }
            if (dialogOpen) {
                drawDialog(g);
            }
            if (titleVisible) {
                drawTitle(g);
            }
            if (popupVisible) {
                // The popup clears the whole screen first, so it hides everything drawn before it.
                // It closes only when the animation has finished and popupTicks has passed
                // popupDuration.
                clearScreen(g, 0);
                popupSprite.draw(g, popupSprite.posX, popupSprite.posY, false, false, false);
                popupSprite.update();
                popupTicks++;
                if (popupSprite.finished && popupTicks > popupDuration) {
                    popupVisible = false;
                }
            }
        }
    }

    private void drawSoftKeys(Graphics g, boolean leftBtn, boolean rightBtn) {
        // Soft keys are hidden while any message is queued or a modal or text box is up, so those
        // overlays own the corners.
        if (messageQueue.isEmpty() && !modalVisible && !textBoxVisible) {
            if (leftBtn) {
                drawLeftSoftKey(g, 0, 320);
            }

            if (rightBtn) {
                drawRightSoftKey(g, 240, 320);
            }
        }
    }

    public final void paint(Graphics g) {
        // Pulse and flash are handled before the content, so the content is drawn over the pulse.
        if (pulseActive) {
            drawPulse(g);
        }
        if (flashActive) {
            updateFlash();
        }

        paintContent(g);

    }

    private static void drawSoundMenu(Graphics g) {
        drawBox(g, 0, 0, 240, 320);
        g.setColor(0);
        g.drawString("声音:", 240 - g.getFont().stringWidth("声音:") >> 1, 160, 0x14);
        if (soundOn) {
            // The value is drawn right after the label: its x is the label's centred start plus
            // the label's width.
            g.drawString("开", (240 - g.getFont().stringWidth("声音:") >> 1) + font.stringWidth("声音:"), 160, 0x14);
        } else {
            g.drawString("关", (240 - g.getFont().stringWidth("声音:") >> 1) + font.stringWidth("声音:"), 160, 0x14);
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
            soundOn = !soundOn;
            if (soundOn) {
                // Turning sound on with no track chosen falls back to track 0. The current track
                // is stopped first so two players never overlap.
                if (musicIndex == -1) {
                    musicIndex = 0;
                }
                stopCurrentMusic();
                playMusic(musicIndex, musicLoops);
            } else {
                stopCurrentMusic();
            }
        }
    }

    private static void drawExitConfirm(Graphics g) {
        clearScreen(g, 0);

        g.drawImage(getCachedImage(32), 0, 0, 0);
        g.setColor(0xFFFFFF);

        g.drawString("确认退出？", 240 - g.getFont().stringWidth("确认退出？") >> 1, 160, 0x14);
        g.drawString("是", 0, 320 - lineHeight, 0);
        // The "no" label sits one cellWidth from the right edge, matching "yes" at the left edge.
        g.drawString("否", 240 - cellWidth, 320 - lineHeight, 0);
    }
}
