package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drawing is laid out for a 240 x 320 screen, where 120 and 160 are its centre and 240 and 320 its
 * edges.
 */
public final class GameCanvas2
        extends Canvas
        implements Runnable,
        Assets {
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int cellWidth;
    public static final int asciiCharWidth;
    public static final int lineHeight;
    public static boolean gameStarted;
    public static boolean paused2;
    public static int playerHealth;
    public static int comboHealth;
    public static int coins2;
    public static int bonusScore;
    public static int bonus;
    public static boolean exitRequested;
    public static int baseScore;
    public static int bombCount;
    public static int bonus2;
    public static int animFrame2;
    public static int currentScene;
    public static int cameraY;
    public int selectedIndex;
    public static int[] scoreDigits;
    public static int baseTick;
    public static byte animStep;
    public static int delay;
    public static byte phase;
    public int layoutOffset;
    public static boolean paused;
    public static byte phase2;
    public int baseScoreX;
    public int bonusPercentX;
    public int itemW;
    public int bonusScoreX;
    public static int comboCount;
    public static int comboMax;
    public static int stage;
    public static boolean bonusReady;
    public static int cameraOffsetY;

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
        // stage is 1-based as an index into LevelData.stageTable, so stage 0 would throw
        // ArrayIndexOutOfBoundsException. Entry 0 is drawn once at the origin, and entry 1 is the
        // scrolling layer.
        graphics.drawImage(getCachedImage(LevelData.stageTable[GameCanvas2.stage - 1][0]), 0, 0, 0);
        // The scrolling layer is drawn at layoutOffset and one 320 px screen above and below. If
        // the layer is 320 px tall, this fills the screen for any layoutOffset from -320 to 320.
        graphics.drawImage(getCachedImage(LevelData.stageTable[GameCanvas2.stage - 1][1]), 0, this.layoutOffset, 0);
        graphics.drawImage(getCachedImage(LevelData.stageTable[GameCanvas2.stage - 1][1]), 0, this.layoutOffset - 320, 0);
        graphics.drawImage(getCachedImage(LevelData.stageTable[GameCanvas2.stage - 1][1]), 0, this.layoutOffset + 320, 0);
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
            GameCanvas2.exitRequested = true;
            GameCanvas2.phase = 0;
            GameCanvas2.delay = 0;
            GameCanvas2.animFrame2 = 0;
            GameCanvas2.paused = true;
        }
    }

    /**
     * Key handling for the bonus choice. Both keys clear bonusReady, unload the level, save and
     * change state; they differ only in the state and its argument.
     */
    private void handleBonusChoice() {
        // The first key press only moves phase2 from 0 to 1, so a choice needs a second press of
        // 64 or 32. Setting phase2 to 1 also makes drawResultScreen show the final totals instead
        // of counting up.
        if (GameCanvas2.phase2 == 0) {
            if (isAnyKeyDown()) {
                GameCanvas2.phase2 = 1;
            }
        } else if (GameCanvas2.phase2 == 1) {
            if (isKeyDown(64)) {
                GameCanvas2.bonusReady = false;
                currentScene = 3;
                GameCanvas2.delay = 0;
                cameraOffsetY = 205;
                // This is the same formula as bonus in drawResultScreen, recomputed here so it
                // holds even if the count-up never reached that step. baseScore 200 with bonus2 30
                // gives 230.
                GameCanvas2.bombCount = GameCanvas2.baseScore * (100 + GameCanvas2.bonus2 / 2) / 100;
                this.unloadLevel();
                saveGame();
                changeState((byte) 4, 7, null);
            } else if (isKeyDown(32)) {
                GameCanvas2.bonusReady = false;
                currentScene = 3;
                GameCanvas2.delay = 0;
                cameraOffsetY = 205;
                GameCanvas2.bombCount = GameCanvas2.baseScore * (100 + GameCanvas2.bonus2 / 2) / 100;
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
        if (GameCanvas2.phase2 == 0) {
            if (isAnyKeyDown()) {
                GameCanvas2.phase2 = 1;
            }
        } else if (GameCanvas2.phase2 == 1) {
            if (isKeyDown(64)) {
                // bank the bonus and advance to the next stage
                GameCanvas2.coins2 += GameCanvas2.bonusScore;
                GameCanvas2.delay = 0;
                currentScene = 3;
                // bonusScore is cleared right after it is added to coins2, so a later pass cannot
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
                GameCanvas2.coins2 += GameCanvas2.bonusScore;
                currentScene = 3;
                GameCanvas2.delay = 0;
                GameCanvas2.bonusScore = 0;
                cameraOffsetY = 205;
                saveGame();
                this.unloadLevel();
                // Unlike key 64, this branch calls resetFlags instead of closeAllPlayers and
                // playMusic, and leaves stage unchanged.
                resetFlags();
                changeState((byte) 10, 6, null);
            }
        }
    }

    /**
     * Draws the stage result screen. While phase2 is 0, each call advances the count-up by a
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
        // With phase2 0, the count-up plays one step per call, and with 1 the final figures are
        // shown. Any other value draws only the fixed images and the soft-key tiles.
        switch (GameCanvas2.phase2) {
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
                        // comboMax steps from 0 to 3 through baseScore, bonus2, bonus and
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
                        setScoreText(new StringBuffer().append("").append(GameCanvas2.bonus2).toString());
                        if (GameCanvas2.comboCount != GameCanvas2.scoreDigits.length) {
                            for (int i = 0; i < GameCanvas2.scoreDigits.length; ++i) {
                                if (i <= GameCanvas2.comboCount) {
                                    if (GameCanvas2.baseTick < GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                        drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.baseTick).toString(), "0123456789+X", 160 - GameCanvas2.comboCount * 18, 165, 19, 22, 0, 0, 0);
                                    }
                                    if (i >= GameCanvas2.comboCount && GameCanvas2.baseTick != GameCanvas2.scoreDigits[GameCanvas2.comboCount]) {
                                        continue;
                                    }
                                    drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.scoreDigits[i]).toString(), "0123456789+X", 160 - i * 18, 165, 19, 22, 0, 0, 0);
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
                            if (GameCanvas2.bonus2 < 10) {
                                this.bonusPercentX = 160;
                            } else if (GameCanvas2.bonus2 >= 10 && GameCanvas2.bonus2 < 100) {
                                this.bonusPercentX = 144;
                            } else if (GameCanvas2.bonus2 >= 100 && GameCanvas2.bonus2 < 1000) {
                                this.bonusPercentX = 128;
                            } else if (GameCanvas2.bonus2 >= 1000) {
                                this.bonusPercentX = 112;
                            }
                            drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                            drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bonus2).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
                            GameCanvas2.comboMax = 2;
                            GameCanvas2.comboCount = 0;
                            GameCanvas2.baseTick = 0;
                            break;
                        }
                    } else {
                        if (GameCanvas2.comboMax == 2) {
                            // bonus adds half of bonus2 as a percentage, with integer division at
                            // each step. baseScore 200 and bonus2 31 give 200 * (100 + 15) / 100 =
                            // 230. The product is formed before dividing and overflows int once it
                            // passes 2147483647.
                            GameCanvas2.bonus = GameCanvas2.baseScore * (100 + GameCanvas2.bonus2 / 2) / 100;
                            setScoreText(new StringBuffer().append("").append(GameCanvas2.bonus).toString());
                            drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.baseScore).toString(), "0123456789+X", this.baseScoreX, 130, 16, 21, 0, 0, 0);
                            drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bonus2).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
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
                                drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bonus2).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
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
                            drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bonus2).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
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
                                drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bonus2).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
                                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.bonus).toString(), "0123456789+X", this.itemW, 195, 16, 21, 0, 0, 0);
                                drawNumber(graphics, getCachedImage(31), new StringBuffer().append("").append(GameCanvas2.bonusScore).toString(), "0123456789+X", this.bonusScoreX, 220, 16, 21, 0, 0, 0);
                                // phase2 becomes 1 only after all four lines have finished. From
                                // then on, case 1 recomputes and redraws the totals on every call.
                                GameCanvas2.phase2 = 1;
                            }
                        }
                        break;
                    }
                }
            }
            // Everything is recomputed here, including bonus, bonusScore and all four X positions.
            // Entering with phase2 already 1 therefore shows correct totals even if the count-up
            // never ran or stopped midway.
            case 1: {
                GameCanvas2.bonus = GameCanvas2.baseScore * (100 + GameCanvas2.bonus2 / 2) / 100;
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
                if (GameCanvas2.bonus2 < 10) {
                    this.bonusPercentX = 160;
                } else if (GameCanvas2.bonus2 >= 10 && GameCanvas2.bonus2 < 100) {
                    this.bonusPercentX = 144;
                } else if (GameCanvas2.bonus2 >= 100 && GameCanvas2.bonus2 < 1000) {
                    this.bonusPercentX = 128;
                } else if (GameCanvas2.bonus2 >= 1000) {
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
                drawNumber(graphics, getCachedImage(162), new StringBuffer().append("").append(GameCanvas2.bonus2).toString(), "0123456789+X", this.bonusPercentX, 160, 19, 22, 0, 0, 0);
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

}
