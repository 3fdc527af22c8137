package unnamed;

import game.Main;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas holding the main loop, state transitions, dialog drawing and the script interpreter.
 */
public final class GameCanvas2 extends Canvas implements Runnable, PaletteTables {
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static Font font;
   public static final int cellWidth;
   public static boolean gameStarted;
   public static boolean musicOn;
   public static boolean paused2;
   public static Fighter player;
   public static Main midlet;
   public boolean dirty2;
   public boolean fireHeld;
   public static ActorState gameData;
   public static int frameCounter;
   public static int countY;
   public static int countC;
   public static boolean hasPaidVersion;
   public static boolean flagX;
   public static boolean flagY;
   public static boolean dialogOpen;
   public static boolean exitRequested;
   public static boolean flagAb;
   public static boolean flagAc;
   public static boolean flagAd;
   public static boolean flagAe;
   public static boolean flagAg;
   public static boolean flagAj;
   public static int[] counters;
   public static int bonus2;
   public static int bonusD;
   public static int bonusE;
   public static int currentScene;
   public static boolean dialogShown;
   public boolean keyHeld;
   public static byte levelMode;
   public Fighter subPanel;
   public static int commandIndex;
   public int commandCount;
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
   public int cursorRow;
   public boolean cursorFlag;
   public boolean busy;
   public boolean rowDirty;
   public int rowStart;
   public int rowEnd;
   public static Image loadedImage;
   public static boolean dialogOpen2;
   public static String dialogTitle;
   public static int iconId;
   public static boolean finished;
   public static String[] introLines;
   public static char[][] dialogText;
   public static String colorCodes;
   public static int dialogState;
   public static int buttonX;
   public static int buttonY;
   public static boolean buttonDown;
   public static int dialogHeight2;
   public static int dialogMode;
   public static boolean dialogDone;
   public static int[] colorPalette;
   public static int buttonWidth;
   public static int buttonX2;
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
   public static int animationActive;
   public static boolean gridFlag;
   public static boolean canMove;
   public static boolean canAttack;
   public static boolean canUse;
   public static int energy;
   public static boolean canRun;
   public static boolean canJump;
   public static boolean canFire;
   public static boolean canInteract;
   public static byte[] saveBytes;
   public static int curtainSize;
   public static int curtainSpeed;
   public static boolean effectActive;
   public static Fighter effectWidget;
   public static boolean curtainClosing;
   public static int countGe;
   public static int loopCount;

   /**
    * Afterwards the clip is reset to the full 240x320 screen, not to the caller's clip.
    */
   private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width, int height) {
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - offsetX, y - offsetY, 0);
      graphics.setClip(0, 0, 240, 320);
   }

   private void handleInput3() {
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
                     currentScene = 3;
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
                  currentScene = 3;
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
                  currentScene = 3;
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
               currentScene = 3;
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

   private void drawSplash2(Graphics graphics) {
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
      stopMusic(countGe, true);
      midlet.exitGame();
   }

   private static void drawImageRows(Graphics graphics, Image image, int x, int y) {
      // Each strip grows by one line per frame. After animationStep frames, the whole image is
      // drawn and the reveal ends.
      if (animationFrame < animationStep) {
         ++animationFrame;

         int row = animationRows - 1;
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
      if (Display.getDisplay(midlet).getCurrent() == Main.gameScreen && !gridFlag && gameData.isReady()) {
         switch (op[0]) {
            case 5:
               short mode = op[4];
               if (animLoop) {
                  switch (mode) {
                     case 0:
                        loadLevel(readString(op[1]), readString(op[2]), op[3], 1);
                        break;
                     case 1:
                        setGameState(readString(op[2]));
                        break;
                     case 2:
                        showCredits(readString(op[2]));
                  }

                  animLoop = false;
               } else {
                  switch (mode) {
                     case 0:
                        if (finished) {
                           unloadLevel2();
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
                  activeWidget = player;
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
                     target = player;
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
         frameCount2 = readByte(saveBytes, start);
         int pos = start + 1;
         animFrames = new short[frameCount2][][];
         animIndex = new short[frameCount2];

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
      lastIndexA = script;
      commandPointer = 0;
      animLoop = true;
      animTick = actorId;
   }

   private static void resetScript() {
      animPlaying = false;
      commandPointer = -1;
      lastIndexA = -1;
      animLoop = false;
      animTick = -1;
   }

   /**
    * Runs one command step per call, and only while a script is playing.
    */
   public static void updateScript() {
      if (animPlaying) {
         executeOp(animFrames[lastIndexA][commandPointer]);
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
            Fighter actor;
            (actor = findSpriteById(animTick)).activateSlot(op[1]);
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
      if (++commandPointer < animFrames[lastIndexA].length - 1) {
         executeOp(animFrames[lastIndexA][commandPointer]);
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
      // State 33 ignores being hidden. dirty2 guards so key state is cleared only on the first
      // hide.
      if (currentState != 33) {
         animDone = true;
         if (!this.dirty2) {
            this.dirty2 = true;
            updateKeys();
         }

         stopMusic(countGe, false);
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
      this.cursorRow = flags;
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
      this.rowStart = 0;
      this.rowEnd = 1;
      if (this.rowDirty) {
         // The loading sprite is created once and kept until clearTransitionBuffer drops it.
         if (this.subPanel == null && this.rowStart == 0) {
            this.subPanel = newSprite(33, 0, false);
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
               while(this.canvas.rowStart != 256) {
                  this.canvas.rowStart += this.canvas.rowEnd;
                  if (this.canvas.cursorFlag) {
                     if (this.canvas.rowDirty) {
                        this.canvas.rowEnd += 10;
                        if (this.canvas.rowEnd > 10) {
                           this.canvas.rowEnd = 10;
                        }
                     } else {
                        this.canvas.rowStart = 256;
                     }
                  }

                  if (this.canvas.rowStart > 256) {
                     this.canvas.rowStart = 256;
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
      this.subPanel = null;
   }

   private void updateTransition() {
      // The stage exit and entry calls run once, on the main loop thread, while the loading thread
      // keeps repainting.
      if (!this.cursorFlag) {
         if ((this.cursorRow & 2) != 0) {
            dispatchStage(previousState);
         }

         if ((this.cursorRow & 4) != 0) {
            dispatchCommand(gameState);
         }

         if (!this.rowDirty) {
            this.rowStart = 254;
         }

         this.cursorFlag = true;
      }

      // Without the loading animation, the transition completes on the first call.
      if (this.cursorFlag && this.rowStart >= 256 || !this.rowDirty) {
         this.busy = false;
         updateKeys();
         currentState = gameState;
         this.rowStart = 256;
         startTransition2();
         this.clearTransitionBuffer();
         if ((this.cursorRow & 16) != 0) {
            playMusic(countGe, loopCount);
         }

      }
   }

   private void drawTransition(Graphics graphics) {
      if (this.rowDirty) {
         clearScreen(graphics, 0);
         this.subPanel.draw(graphics, 120, 270, false, false, false);
         // loading animation frame follows the transition progress
         if (this.rowStart < 20) {
            this.subPanel.forcedFrame = 0;
         } else if (this.rowStart < 40) {
            this.subPanel.forcedFrame = 1;
         } else if (this.rowStart < 60) {
            this.subPanel.forcedFrame = 2;
         } else if (this.rowStart < 80) {
            this.subPanel.forcedFrame = 3;
         } else if (this.rowStart < 100) {
            this.subPanel.forcedFrame = 4;
         } else if (this.rowStart < 120) {
            this.subPanel.forcedFrame = 5;
         } else if (this.rowStart < 140) {
            this.subPanel.forcedFrame = 6;
         } else if (this.rowStart < 160) {
            this.subPanel.forcedFrame = 7;
         } else if (this.rowStart < 180) {
            this.subPanel.forcedFrame = 8;
         } else if (this.rowStart < 200) {
            this.subPanel.forcedFrame = 9;
         } else if (this.rowStart < 220) {
            this.subPanel.forcedFrame = 10;
         } else if (this.rowStart < 240) {
            this.subPanel.forcedFrame = 11;
         } else if (this.rowStart < 260) {
            this.subPanel.forcedFrame = 12;
         }

      }
   }

   private static void releaseLoadedImage() {
      // The image leaves the cache first; the field is then cleared so it is not used again.
      removeCachedImage(loadedImage);
      loadedImage = null;
   }

   private static void loadLevel(String title, String text, int icon, int align) {
      // icon is a 1-based index into iconIds; 0 means no icon. unloadLevel2 releases the entry
      // using the same rule.
      if (icon != 0) {
         iconImage = getCachedImage(iconIds[icon - 1]);
      }

      dialogAlign = align;
      // Player states from 4 upward map to flag state - 4.
      if (player != null && player.state() >= 4) {
         player.applyFlag(player.state() - 4, true);
      }

      dialogState = 2;
      dialogHeight2 = 0;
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

      dialogOpen2 = true;
      finished = false;
      dialogTitle = title;
      iconId = icon;
      // With cellWidth 12, a 4-character title gives a 68-pixel box. Align 0 then puts it at 240 -
      // 68 - 5 = 167.
      buttonWidth = cellWidth * title.length() + 20;
      // Any alignment other than 0 or 1 keeps the previous box position.
      if (dialogAlign == 1) {
         buttonX2 = 5;
         scrollIndex = buttonX2 + (buttonWidth - font.stringWidth(title)) / 2;
      } else if (dialogAlign == 0) {
         buttonX2 = 240 - buttonWidth - 5;
         scrollIndex = 240 - buttonWidth - 3 + (buttonWidth - font.stringWidth(title)) / 2;
      }

      introLines = new String[4];
      dialogText = new char[2][];
      buttonX = 0;
      buttonY = 0;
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

   private static void unloadLevel2() {
      dialogOpen2 = false;
      finished = true;
      dialogTitle = null;
      iconImage = null;
      if (iconId != 0) {
         clearCachedImage(iconIds[iconId - 1]);
      }

      introLines = null;
      dialogText = null;
      colorCodes = null;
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
}
