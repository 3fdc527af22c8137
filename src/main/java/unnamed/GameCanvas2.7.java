package unnamed;
import game.Main;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas implements Runnable, PaletteTables
{

    private void drawScene(Graphics g)
    {
        clearScreen(g,0xffffff);
        drawScrollingBackground(g);
        if(showBackdrop)
        {
            // The backdrop is drawn at dropIndex and also 320 above and below it, so the 320-tall
            // copies leave no gap. With dropIndex 200 they land at -120, 200 and 520.
            g.drawImage(getCachedImage(107), 0, dropIndex + 0, 0);
            drawTile(g, 0, getCachedImage(107), 120, dropIndex + 0, 2, 0, 120, 320);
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
            if(actors[i].image != null)
            {
                if(actors[i].kind == 4)
                    actors[i].render(g);
            } else
            {
                // An actor with a null image is logged by kind and not rendered.
                logError((new StringBuffer()).append(actors[i].kind).append("精灵图片为空").toString());
            }

        for(int i = 0; i < actorCount; i++)
            if(actors[i].image != null)
            {
                // Other actors are drawn only when their originY lies strictly between 400 above
                // and 330 below the player's.
                if(actors[i].kind != 4 && actors[i].originY < player.originY + 330 && actors[i].originY > player.originY - 400)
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
            if(currentScene > 0)
                inventoryOpen = true;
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
                objects[freeIndex].reset2();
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
            if(obj.kind == 2 && obj.getState() == 2 && objects[i] != null)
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
        if(player.originY < groundLevel - 1)
        {
            updateStageIndex();
            updateDistance();
            updateScroll();
        }
        switch(levelMode)
        {
            case 0: // '\0'
                // Spawns sprite 32 at (120, 80) once, while chunk index 0 is current (gridSizeCopy
                // 2), no sprite is held and the player's y is under 1000.
                if((gridSizeCopy - 2) == 0 && currentSprite == null && player.originY < 25 * 40)
                    currentSprite = spawnSprite(32, 0, 4 * 30, 2 * 40);
                // Below y 200 with the stage's counter flag set, state 37 is requested on every
                // frame this holds.
                if(player.originY < 40 * 5 && countersFlags[stage - 1])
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
        if(gridReady && gridSizeCopy >= 2)
        {
            // The slot value picks the map file, and -1 makes loadMap generate the chunk instead.
            // The chunk index is gridSizeCopy - 2.
            loadMap(itemSlots[gridSizeCopy - 2], gridSizeCopy - 2);
            gridReady = false;
        }
    }

    /**
     * Creates sprite type i with j passed through and sets its origin to (k, l).
     */
    private static Fighter spawnSprite(int i, int j, int k, int l)
    {
        Fighter sprite;
        (sprite = newSprite(i, j, true)).originX = k;
        sprite.originY = l;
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
        ActorState pool = new ActorState();
        // The pool holds objects, so indices are stored as strings, and Integer.parseInt turns a
        // pick back into a slot number.
        for(int i1 = 0; i1 < gridSize; i1++)
            pool.add(String.valueOf(i1));

        // In mode 0 each pass draws one grid index from the pool and removes it, so no slot is
        // written twice. The first stageParams[stage - 1][0] passes get an item from the stage's
        // table and the rest get -1. If itemSlots is longer than gridSize, the pool runs empty
        // before the loop ends.
        for(int k1 = 0; k1 < itemSlots.length; k1++)
        {
            int pick = randomRange(0, pool.size - 1);
            int slot = Integer.parseInt((String)pool.get(pick));
            switch(levelMode)
            {
                case 0: // '\0'
                    if(k1 < GameData.stageParams[stage - 1][0])
                    {
                        itemIndex = randomRange(0, 9);
                        itemSlots[slot] = GameData.stageItemTable[stage - 1][itemIndex];
                        pool.remove(pick);
                    } else
                    {
                        if(k1 >= GameData.stageParams[stage - 1][0])
                        {
                            itemSlots[slot] = -1;
                            pool.remove(pick);
                        }
                    }
                    break;

                case 1: // '\001'
                    int roll = randomRange(0, 100);
                    // Mode 1 ignores the pool and writes slot k1 directly. Slots 250 to 299 read
                    // mode1Params rows 49 down to 0 (250 reads 49, 299 reads 0), and all lower
                    // slots reuse row 49. Column 0 is the chance against the 0..100 roll, and
                    // column 4 bounds the item drawn.
                    if(k1 > 249)
                    {
                        if(roll < GameData.mode1Params[Math.abs(k1 - 299)][0])
                            itemSlots[k1] = randomRange(0, GameData.mode1Params[Math.abs(k1 - 299)][4]);
                        else
                            itemSlots[k1] = -1;
                    } else
                    if(roll < GameData.mode1Params[49][0])
                        itemSlots[k1] = randomRange(0, GameData.mode1Params[49][4]);
                    else
                        itemSlots[k1] = -1;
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
                    if(roll <= GameData.stageParams[stage - 1][1])
                    {
                        count = 0;
                        streak++;
                        if(streak == 3)
                        {
                            streak = 0;
                            count = 1;
                        }
                    } else
                    if(roll > GameData.stageParams[stage - 1][1] && roll <= GameData.stageParams[stage - 1][2])
                    {
                        count = 1;
                        streak = 0;
                    } else
                    if(roll > GameData.stageParams[stage - 1][2] && roll <= GameData.stageParams[stage - 1][3])
                    {
                        count = 2;
                        streak = 0;
                    }
                    break;
                case 1: // '\001'
                    if(roll <= GameData.mode1Params[rowIndex][1])
                    {
                        count = 0;
                        streak++;
                        if(streak == 3)
                        {
                            streak = 0;
                            count = 1;
                        }
                    } else
                    if(roll > GameData.mode1Params[rowIndex][1] && roll <= GameData.mode1Params[rowIndex][2])
                    {
                        count = 1;
                        streak = 0;
                    } else
                    if(roll > GameData.mode1Params[rowIndex][2] && roll <= GameData.mode1Params[rowIndex][3])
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
                    tileType = 8 + GameData.stageParams[stage - 1][4];
                else
                if(typeRoll >= 50 && typeRoll < 85)
                    tileType = 8 + GameData.stageParams[stage - 1][5];
                else
                if(typeRoll >= 85 && typeRoll < 95)
                    tileType = 8 + GameData.stageParams[stage - 1][6];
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
     * created. y gets i * 960 added for chunk i.
     */
    private static void buildLayout(int i)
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
                        sprite.originY = levelLayout[row][col][part] + i * 960;
                }

            }

        }

    }

    private void loadMap(int i, int j)
    {
        InputStream inputstream = null;
        DataInputStream datainputstream = null;
        // Each chunk loads at most once. chunkLoaded is set only after the load finishes, so a
        // failed load leaves it unset.
        if(chunkLoaded[j])
            return;
        try
        {
            // Ids 0 to 69 open map000.vt to map069.vt. Any other id except -1 leaves the stream
            // null; the read then throws, and the exception is only printed.
            switch(i)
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
                    buildLayout(j);
                    break;
            }
            // Layout: an int record count, then for each record a byte code, an int x and an int
            // y. y is offset by 960 per chunk index.
            if(i != -1)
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
                    sprite.originY += j * 960;
                }

                datainputstream.close();
            }
            chunkLoaded[j] = true;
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
            return 8 + GameData.stageParams[stage][4];
        if(code == 9)
            return 8 + GameData.stageParams[stage][5];
        if(code == 10)
            return 8 + GameData.stageParams[stage][6];
        return -1;
    }


    private void handleInput2()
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

    private static void clearResume()
    {
        resumeFlag = false;
    }

    private void drawSaveDialog(Graphics g)
    {
        drawBox(g, 0, dialogHeight, 240, bannerHeight);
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
            clearResume();
            showBanner("保存成功");
            return;
        }
        if(isKeyDown(64))
            clearResume();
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
        for(byte i = 0; i < triggerA.length; i++)
            if(i == 0)
            {
                triggerA[i] = true;
                bagCountB = 0;
            } else
            {
                triggerA[i] = false;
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

    /**
     * In MIDP these arguments are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);

    public static Font font;

    public static final int cellWidth;


    public static boolean musicOn;


    public static boolean paused2;


    public static Fighter player;


    public static Main midlet;

	
    public boolean dirty2;

    public static boolean flagRestart;


    public static boolean flagAm;


    public static int frameCounter;


    public static boolean bonus2Earned;


    public static int cursor;


    public static boolean showBackdrop;


    public static boolean[] countersFlags;


    public static boolean inventoryOpen;


    public static int currentScene;


    public static boolean[] chunkLoaded;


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


    public static int gridSizeCopy;


    public static byte animStep;


    public static boolean paused;


    public static boolean flagReset;


    /**
     * Counted from 1; stage tables are read at stage - 1.
     */
    public static int stage;
    /**
     * Cycles 40..320 in steps of 40 once updateGame runs; drawScene offsets the backdrop by it.
     */
    public int dropIndex;


    public static int[] pathX;


    public static int[] pathY;


    public static Fighter currentSprite;


    public static boolean resumeFlag;


    public static boolean[] triggerA;


    public static boolean[] itemFlags;


    public static boolean[] shopFlags;


    public static int bagCountB;


    public static int commandIndex;


    public static boolean animPlaying;


    public static byte currentState;


    public static boolean isDialogOpen;


    public static final int bannerHeight;


    public static final int dialogHeight;


    public static final int bannerTextY;


    public static int hudX;

    public static boolean isSpendConfirmOpen;

    public static boolean bonusReady;


    public static int groundLevel;


    public static boolean inDialog;


    public static Fighter objects[];


    public static Fighter actors[];


    public static int actorCount;


    public static int objectCount;


    public static int freeIndex;


    public static int panelCurrent;
}
