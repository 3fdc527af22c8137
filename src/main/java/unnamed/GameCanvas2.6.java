package unnamed;
import game.Main;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for the game's status screen, story cut-ins and in-play HUD. Almost all game state is
 * static, so every instance shares one score, coin count and stage.
 */
public final class GameCanvas2  extends Canvas implements Runnable, PaletteTables{
   
    public static Font font;
    public static final int FIXED_VALUE;
    public static boolean activeFlag;
    public static Fighter player;
    public static Main midlet;
    public static int coins2;
    public static boolean pendingFlag;
    public static boolean toggleFlag;
    public static int auxValue;
    public static boolean effect130;
    public static boolean effect127;
    public static boolean dialogOpen;
    public static boolean exitRequested;
    public static boolean effect133;
    public static boolean effect136;
    public static boolean effect128;
    public static boolean effect135;
    public static boolean effect132;
    public static boolean effect126;
    public static int hudCounter;
    public static int[] counters;
    public static int bombCount;
    public static int baseScore;
    public static int bestScore;
    public static int maxHeight;
    public static int jumpHeight;
    public int animFrame;
    public static byte levelMode;
    public int layoutOffset;
    public static int flashTimer;
    public static int scoreX;
    public static int stage;
    public static int baseMultiplier;
    public static int bobOffset;
    public int dialogStep;
    public static int cameraOffset;
    public static int groundY;
    public static int hitCount;
    public static int[] Flag4pole1X;
    public static int[] Flag4pole1Y;
    public static final int bannerHeight;
    public static final int dialogHeight;
    public static final int bannerTextY;
    public static int groundLevel;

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
        drawNumber(g, getCachedImage(163), coins2+"", "0123456789", 120, 5, 100 / "0123456789".length(), 10, 0, 1, 5);
        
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
                    drawPanel(g, 0, dialogHeight, 240,bannerHeight);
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
        drawNumber(g, getCachedImage(163), coins2+"", "0123456789", 120, 5, 100 / "0123456789".length(), 10, 0, 1, 5);

    }

    //正式开始的过场动画
    private void playDialogue() {
        switch (stage) {
            case 1:
                switch (dialogStep) {
                    case 0: {
                        loadLevel("师妹", "哥哥，忍者考试终于到了，哥哥要加油呀。", 2, 1);
                        dialogStep++;
                        break;
                    }
                    case 1: {
                        loadLevel("龙二", "这简单的考试根本不在话下。", 1, 0);
                        dialogStep++;
                        break;
                    }
                    case 2: {
                        dialogStep++;
                        loadLevel("师妹", "哥哥又说大话了。", 2, 1);
                        break;
                    }
                    case 3: {
                        loadLevel("师妹", "考试内容是要不断跳跃切水果",2,1);
                        dialogStep++;
                        break;
                    }
                    case 4: {
                        loadLevel("师妹", "4、6键或左右键控制人物移动。", 2, 1);
                        dialogStep++;
                        break;
                    }
                    case 5: {
                        loadLevel("师妹", "水果越大分数越高。", 2, 1);
                        dialogStep++;
                        break;
                    }
                    case 6: {
                        dialogStep++;
                        loadLevel("师妹", "我在空中放有道具，哥哥碰到道具可以发动相应忍术。", 2, 1);
                        break;
                    }  
                    case 7: {
                        dialogStep++;
                        loadLevel("师妹", "这些金币送给哥哥，哥哥会有用的。", 2, 1);
                        // The coins are added in the same call that shows this line.
                        // drawStoryScene then shows the banner at step 8.
                        coins2+=500;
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
                        loadLevel("师妹", "哥哥好厉害。", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep++;
                        loadLevel("师妹", "我在空中放了些箱子，里面有什么看哥哥的运气了。", 2, 1);
                        break;
                    }
                    case 2: {
                        dialogStep++;
                        loadLevel("师妹", "哥哥记得来找我升级技能。", 2, 1);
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
                        loadLevel("师妹", "后面的考试，有刺球阻挡，碰到刺球会降低分数20分。", 2, 1);
                        dialogStep++;
                        break;
                    }
                    case 1: {
                        dialogStep++;
                        loadLevel("师妹", "哥哥想要提升技能能力就来找小妹我吧。", 2, 1);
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
                        loadLevel("师妹", "空中有红色铅球，会降低哥哥跳跃高度，哥哥要小心。", 2, 1);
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
                        loadLevel("师妹", "考试难度越来越大，哥哥不妨来找小妹升级技能。", 2, 1);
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
                        loadLevel("师妹", "哥哥，吃过椰子吗？", 2, 1);
                        break;
                    }
                    case 1: {
                        dialogStep++;
                        loadLevel("龙二", "甜甜的，这个可以切吗？", 1, 0);
                        break;
                    }
                    case 2: {
                        dialogStep++;
                        loadLevel("师妹", "如果切开会喷出白浆挡住哥哥的视线，哥哥要注意。如果技能实力不足还是来找我升级技能吧。", 2, 1);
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
                        loadLevel("师妹", "考试难度越来越大，哥哥不妨来找小妹升级技能。", 2, 1);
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
                        loadLevel("师妹", "空中有骷髅，会扰乱哥哥左右移动方向，哥哥还是来升级一下技能保护自己吧。", 2, 1);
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
                        loadLevel("师妹", "考试难度越来越大，哥哥不妨来找小妹升级技能。", 2, 1);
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
                        loadLevel("师妹", "哥哥，再过几关就成为真正的上忍了，后面的考试可不一般，开启护盾可以保护哥哥。", 2, 1);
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
                        loadLevel("师妹", "考试难度越来越大，哥哥不妨来找小妹升级技能。", 2, 1);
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
        drawNumber(g, getCachedImage(163), hudCounter+"", "0123456789", 40, 11, 100 / "0123456789".length(), 10, 0, 1, 5);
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
       drawNumber(g, getCachedImage(163), coins2+"", "0123456789", 170, 11, 100 / "0123456789".length(), 10, 0, 1, 5);
        //Ability status
            if (effect130) {           
                g.drawImage(getCachedImage(130), 108, 1, Graphics.TOP | Graphics.LEFT);
            } else if (effect132) {
                g.drawImage(getCachedImage(132), 104, 1, Graphics.TOP | Graphics.LEFT);
            } else if (effect126) {
                g.drawImage(getCachedImage(126), 108, 1, Graphics.TOP | Graphics.LEFT);
            } else if (effect128) {
                g.drawImage(getCachedImage(128), 104, 1, Graphics.TOP | Graphics.LEFT);
            } else if (effect135) {
                g.drawImage(getCachedImage(135), 108, 1, Graphics.TOP | Graphics.LEFT);
            } else if (effect133) {
                g.drawImage(getCachedImage(133), 108, 1, Graphics.TOP | Graphics.LEFT);
            } else if (effect136) {
                g.drawImage(getCachedImage(136), 104, 1, Graphics.TOP | Graphics.LEFT);
            } else if (dialogOpen) {
                // This branch also draws three sprites from Flag4pole1X/Flag4pole1Y, so both
                // arrays need at least three entries.
                g.drawImage(getCachedImage(129), 104, 1, Graphics.TOP | Graphics.LEFT);
               g.drawImage(getCachedImage(185), Flag4pole1X[0], Flag4pole1Y[0], 0);
               g.drawImage(getCachedImage(185), Flag4pole1X[1], Flag4pole1Y[1], 0);
               g.drawImage(getCachedImage(185), Flag4pole1X[2], Flag4pole1Y[2], 0);  
            } else if(effect127){
               g.drawImage(getCachedImage(127), 108, 1, Graphics.TOP | Graphics.LEFT);  
            }else if(exitRequested){
               g.drawImage(getCachedImage(134), 108, 1, Graphics.TOP | Graphics.LEFT);
            } 
        // Score x position by digit count
        if (baseScore < 10) {
            scoreX = 155;
        } else if (baseScore >= 10 && baseScore < 100) {
            scoreX = 135;
        } else if (baseScore >= 100 && baseScore < 1000) {
            scoreX = 120;
        } else if (baseScore >= 1000) {
            scoreX = 100;
        } 
        // flashTimer counts up every frame while attackHit is set, even when the score is 0.
        // Frames 1 and 2 draw the large digits, which are 240/10 = 24 px wide. From frame 4 on,
        // the smaller 19 px digits are drawn 20 px lower. When the count is exactly 3, no number
        // is drawn.
        if (Fighter.attackHit) {
            flashTimer++;
            if (baseScore > 0) {
                if (flashTimer < 3) {
                    drawNumber(g, getCachedImage(167), baseScore+"", "0123456789", scoreX, 235, 240 / "0123456789".length(), 29, 0, 1, 1);
                }else if(flashTimer>3){
                    drawNumber(g, getCachedImage(166), baseScore+"", "0123456789", scoreX, 255, 190 / "0123456789".length(), 22, 0, 1, 1);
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
        if (!effect130 && !exitRequested && !effect126 && !effect132) {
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
        // maxHeight and bestScore are high-water marks. Nothing here ever lowers them, so a new
        // run keeps the old values unless they are reset elsewhere.
        jumpHeight = Math.abs(player.posY - groundLevel);
        if (jumpHeight > maxHeight) {
            maxHeight = jumpHeight;
        }
        if (baseScore > bestScore) {
            bestScore = baseScore;
        }
    }
}
