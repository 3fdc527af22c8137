package unnamed;
import game.Main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends Canvas implements Runnable, PaletteTables {
   private static final int ACTION_MAIN_MENU = 3;
   private static final int ACTION_INSTALL = 10;
   private static final int ACTION_ABOUT = 13;
   private static final int ACTION_CONTINUE = 14;
   private static final int ACTION_ENTER_CONFIRM = 21;
   private static final int ACTION_START_GAME = 35;
   private static final int ACTION_REFRESH = 99;
   private static final int ACTION_RESET = 100;
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static Font font;
   public static final int lineHeight;
   public static boolean gameStarted;
   public static boolean musicOn;
   public static boolean paused;
   public static Fighter player;
   public static Main midlet;
   public boolean running;
   public static boolean gameOver;
   public static boolean dirty;
   public static int frameCount;
   public static GameData gameData;
   public static int gameMode;
   public static boolean vibrationOn;
   public static int cameraX;
   public static int cameraY;
   public static int scrollX;
   public static int scrollY;
   public static int timer;
   public static boolean loaded;
   public static boolean introPaused;
   public static int baseScore;
   public static boolean bonusEnabled;
   public static int stateTicks;
   public static int stateTimer;
   public static int lastKey;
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
   public byte mode;
   public boolean modeChanged;
   public static boolean[] enabledFlags;
   public static byte levelMode;
   public static byte defenseType;
   public static int stage;
   public static int baseMultiplier;
   public static int bobOffset;
   public int dialogStep;
   public int loopCounter;
   public static String[] dialogLines;
   public static byte codeByte;
   public static int commandIndex;
   public static final int bannerHeight;
   public static final int dialogHeight;
   public static final int bannerTextY;
   public static boolean drawBackground;
   public static int currentMusic;
   public static int[] itemOwned;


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
            stopMusic(currentMusic, false);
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
            leaveGameState();
            return;
         }

      case 37:
      case 38:
         {
            leaveStoryState();
            return;
         }

      case 39:
         {
            leaveTutorialState();
            return;
         }

      case 43:
         {
            leaveLevelState();
            return;
         }

      case 99:
         {
            leaveLogoState();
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

   /**
    * Stops all players before music 0 starts, and clears the cursor and both state counters.
    */
   private void resetState() {
      selectedIndex = 0;
      closeAllPlayers();
      playMusic(0, -1);
      stateTimer = 0;
      stateTicks = 0;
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
      // defenseType rises by one per frame, up to 15, unless introPaused is set. Every two values
      // select the next layout, and from 14 on the last layout holds.
      if (!introPaused && defenseType < 15) {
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
         drawBox(graphics, 0, dialogHeight, 240, bannerHeight);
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
            graphics.drawString("正在获取积分...", 120, 158, 33);
         } else {
            graphics.drawString(playerName, 120, 158, 33);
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
            graphics.drawString("排行榜还未产生", 120, 158, 33);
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

      graphics.drawImage(getCachedImage(144), 0 + bobOffset, 254, 0);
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
               mode = (byte)(MenuData.menuItems.length - 1);
            }
         } else {
            mode = (byte)((mode + 1) % MenuData.menuItems.length);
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
      drawTile(graphics, mode, getCachedImage(142), 80, 251, 0, 0, 80, 160 / MenuData.menuItems.length);
      graphics.drawImage(getCachedImage(151), 43 + pageY, 240, 0);
      graphics.setClip(120, 43, 77 - pageY, 240);
      graphics.drawImage(getCachedImage(108), 120, 246, 0);
      drawTile(graphics, mode, getCachedImage(142), 80, 251, 0, 0, 80, 160 / MenuData.menuItems.length);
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
                     dialogLines = splitLines("选择新游戏会清除已有存档，是否继续？", font, 230, '~');
                     modeChanged = true;
                  } else {
                     changeState((byte)34, 7, null);
                  }
               }
            } else if (hasSaveRecord()) {
               dialogLines = splitLines("选择新游戏会清除已有存档，是否继续？", font, 230, '~');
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
               ((MIDlet)midlet).platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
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

}
