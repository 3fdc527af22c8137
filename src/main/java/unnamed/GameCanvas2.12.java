package unnamed;
import game.Main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas2 extends Canvas implements Runnable, PaletteTables {
    public static final int cellWidth;
    public static boolean loading;
    public static boolean fading;
    public static Fighter player;
    public static Main midlet;
    public boolean dirty2;
    public static boolean dead;
    public static boolean gameOver;
    public static int scrollY;
    public static StringList gameData;
    public static Image spriteSheet;
    public static Graphics backBuffer;
    public static FontRenderer currentLevel;
    public static byte[][] levelData;
    public static int cameraX;
    public static boolean inputLocked;
    public static int cameraY;
    public static Fighter enemy;
    public static boolean musicOn;
    public static int musicEnabled;
    public static int enemyCount;
    public boolean keyHeld;
    public static boolean animDone;
    public static byte gameState;
    public static String[] keyNames;
    public static byte[] saveBytes;
    public static int paletteCount;
    public static byte[] loadBytes;
    public static int spriteCount;
    public static int frameCount3;
    public static short[] frameIds;
    public static int[] spriteFrame;
    public static short[] enemyIds;
    public static short[] bulletIds;
    public static int actionCount;
    public static short[] actionIds;
    public static short[] actionFlags;
    public static short[][] actionParts;
    public static byte[][][] actionData;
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
    public static int keyState2;
    public static int[] keyTimers;
    
    private static void loadStringTable() {
        // The table is an unsigned-short count followed by that many UTF strings.
        final DataInputStream openStreamAt = new DataInputStream("".getClass().getResourceAsStream(ResourcePaths.paths[113]));
        try {        
            GameCanvas2.keyNames = new String[openStreamAt.readUnsignedShort()];
            for (int i = 0; i < GameCanvas2.keyNames.length; ++i) {
                GameCanvas2.keyNames[i] = openStreamAt.readUTF();
            }
        }
        catch (Exception ex) {
            logError("s");
        }
        finally {
            try {
                openStreamAt.close();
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
        DataInputStream openStreamAt = null;
        try {
            openStreamAt = openStreamAt(ResourcePaths.paths[2], idx);
            GameCanvas2.saveBytes = new byte[getSceneSize(idx)];
            openStreamAt.readFully(GameCanvas2.saveBytes, 0, GameCanvas2.saveBytes.length);
        }
        catch (Exception ex) {
            logError("scene");
        }
        finally {
            try {
                if (openStreamAt != null) {
                    openStreamAt.close();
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
        int n = 0;
        // Single-byte counts are read signed, so they must be at most 127 or the array size goes
        // negative.
        GameCanvas2.paletteCount = readByte(GameCanvas2.saveBytes, n);
        ++n;
        GameCanvas2.loadBytes = new byte[GameCanvas2.paletteCount];
        for (int i = 0; i < GameCanvas2.paletteCount; ++i) {
            GameCanvas2.loadBytes[i] = readByte(GameCanvas2.saveBytes, n);
            ++n;
        }
        GameCanvas2.frameCount3 = readBigEndian(GameCanvas2.saveBytes, n, 2);
        n += 2;
        GameCanvas2.frameIds = new short[GameCanvas2.frameCount3];
        for (int j = 0; j < GameCanvas2.frameCount3; ++j) {
            GameCanvas2.frameIds[j] = (short)readBigEndian(GameCanvas2.saveBytes, n, 2);
            n += 2;
        }
        GameCanvas2.spriteCount = readBigEndian(GameCanvas2.saveBytes, n, 2);
        n += 2;
        GameCanvas2.spriteFrame = new int[GameCanvas2.spriteCount];
        GameCanvas2.enemyIds = new short[GameCanvas2.spriteCount * 4];
        GameCanvas2.bulletIds = new short[GameCanvas2.spriteCount * 4];
        for (int k = 0; k < GameCanvas2.spriteCount; ++k) {
            // Keeps the record's start offset in saveBytes for later lookups.
            GameCanvas2.spriteFrame[k] = n;
            // The four enemy ids sit at bytes 16 to 23 of the record, the four bullet ids at 24 to
            // 31.
            GameCanvas2.enemyIds[k * 4] = (short)readBigEndian(GameCanvas2.saveBytes, n + 12 + 3 + 1, 2);
            GameCanvas2.enemyIds[k * 4 + 1] = (short)readBigEndian(GameCanvas2.saveBytes, n + 14 + 3 + 1, 2);
            GameCanvas2.enemyIds[k * 4 + 2] = (short)readBigEndian(GameCanvas2.saveBytes, n + 16 + 3 + 1, 2);
            GameCanvas2.enemyIds[k * 4 + 3] = (short)readBigEndian(GameCanvas2.saveBytes, n + 18 + 3 + 1, 2);
            GameCanvas2.bulletIds[k * 4] = (short)readBigEndian(GameCanvas2.saveBytes, n + 20 + 3 + 1, 2);
            GameCanvas2.bulletIds[k * 4 + 1] = (short)readBigEndian(GameCanvas2.saveBytes, n + 22 + 3 + 1, 2);
            GameCanvas2.bulletIds[k * 4 + 2] = (short)readBigEndian(GameCanvas2.saveBytes, n + 24 + 3 + 1, 2);
            GameCanvas2.bulletIds[k * 4 + 3] = (short)readBigEndian(GameCanvas2.saveBytes, n + 26 + 3 + 1, 2);
            // The first 2 bytes hold the record length without its 16-byte head. A record at 40
            // with length 20 puts the next one at 76.
            n += 16 + readBigEndian(GameCanvas2.saveBytes, n, 2);
        }
        // removeSprite treats indices below spriteCount as scene sprites.
        GameCanvas2.objectCount = GameCanvas2.spriteCount;
        return n;
    }
    
    private static void clearScene() {
        if (GameCanvas2.gameState == 10) {
            GameCanvas2.player = null;
        }
        GameCanvas2.paletteCount = 0;
        GameCanvas2.loadBytes = null;
        GameCanvas2.spriteCount = 0;
        GameCanvas2.frameCount3 = 0;
        GameCanvas2.frameIds = null;
        GameCanvas2.spriteFrame = null;
        GameCanvas2.enemyIds = null;
    }
    
    private static void clearActions() {
        GameCanvas2.actionCount = 0;
        GameCanvas2.actionIds = null;
        GameCanvas2.actionFlags = null;
        GameCanvas2.actionParts = (short[][])null;
        GameCanvas2.actionData = (byte[][][])null;
    }
    
    private static int parseActions(int n) {
        // Block layout: a 1-byte action count, then per action a 2-byte id and a 1-byte part
        // count, and per part a 2-byte id, a 1-byte record count and 10 bytes per record. Returns
        // the offset after the block.
        GameCanvas2.actionCount = readByte(GameCanvas2.saveBytes, n);
        // With no actions only the count byte is consumed and the arrays keep their old values;
        // clearActions drops them.
        if (GameCanvas2.actionCount == 0) {
            return n + 1;
        }
        ++n;
        GameCanvas2.actionIds = new short[GameCanvas2.actionCount];
        GameCanvas2.actionFlags = new short[GameCanvas2.actionCount];
        GameCanvas2.actionParts = new short[GameCanvas2.actionCount][];
        GameCanvas2.actionData = new byte[GameCanvas2.actionCount][][];
        for (int i = 0; i < GameCanvas2.actionCount; ++i) {
            GameCanvas2.actionIds[i] = readShort2(GameCanvas2.saveBytes, n);
            n += 2;
            final byte byte1 = readByte(GameCanvas2.saveBytes, n);
            ++n;
            GameCanvas2.actionFlags[i] = byte1;
            GameCanvas2.actionParts[i] = new short[byte1];
            GameCanvas2.actionData[i] = new byte[byte1][];
            for (int j = 0; j < byte1; ++j) {
                GameCanvas2.actionParts[i][j] = readShort2(GameCanvas2.saveBytes, n);
                n += 2;
                final byte byte2 = readByte(GameCanvas2.saveBytes, n);
                ++n;
                // A part with 3 records takes 30 bytes. Counts are signed bytes, so at most 127.
                GameCanvas2.actionData[i][j] = new byte[byte2 * 10];
                copyBytes(GameCanvas2.saveBytes, n, GameCanvas2.actionData[i][j]);
                n += GameCanvas2.actionData[i][j].length;
            }
        }
        return n;
    }
    
    private static void clearAnims() {
        GameCanvas2.animImages = null;
        GameCanvas2.anims = null;
        GameCanvas2.animCount = 0;
        GameCanvas2.animStates = null;
    }
    
    private static Sprite getAnim(final int n) {
        // Returns entry n of the animation file, loading and caching it in anims on first use. The
        // first call reads only the entry count to size the arrays.
        DataInputStream dataInputStream = null;
        if (GameCanvas2.anims == null) {
            try {
                GameCanvas2.animCount = (dataInputStream = openStream(ResourcePaths.paths[0])).readShort();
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
            if (GameCanvas2.anims[n] == null) {
                // A separate stream is opened per entry, positioned through the index table.
                dataInputStream = openStreamAt(ResourcePaths.paths[0], n);
                dataInputStream.readUnsignedShort();
                final Sprite sprite = new Sprite();
                sprite.load(dataInputStream);
                GameCanvas2.anims[n] = sprite;
                GameCanvas2.animStates[n] = sprite.flags;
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
        return GameCanvas2.anims[n];
    }
    
    //按编号顺序一次读取多个动画数据
    private static Sprite[] loadAnims(final short[] array) {
        // Loads the listed entries in one forward pass over the file. The ids array is sorted in
        // place, changing the caller's order, and must hold at least one id.
        DataInputStream dataInputStream = null;
        final int n = array.length - 1;
        // Bubble sort ascending; {5,2,7} becomes {2,5,7}.
        for (int i = 0; i < array.length - 1; ++i) {
            for (int j = 0; j < n - i; ++j) {
                if (array[j] > array[j + 1]) {
                    final short n2 = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = n2;
                }
            }
        }
        //相邻编号之间需要跳过的条目数
        final int[] array2 = new int[array.length];
        // Entries to skip before each id: {2,5,7} gives {2,2,1}. A repeated id gives -1 and is not
        // loaded again.
        array2[0] = array[0];
        for (int k = 0; k < array2.length - 1; ++k) {
            array2[k + 1] = array[k + 1] - array[k] - 1;
        }
        try {
            dataInputStream = openStream(ResourcePaths.paths[0]);
            // The count and the 6-byte index table are read only on the first load, which also
            // sizes anims and animStates.
            if (GameCanvas2.anims == null) {
                GameCanvas2.animCount = dataInputStream.readShort();
                GameCanvas2.anims = new Sprite[GameCanvas2.animCount];
                GameCanvas2.animStates = new int[GameCanvas2.animCount];
                GameCanvas2.bgIndex = GameCanvas2.animCount;
                GameCanvas2.bgData = new byte[GameCanvas2.bgIndex * 6];
                dataInputStream.readFully(GameCanvas2.bgData, 0, GameCanvas2.bgIndex * 6);
            }
            for (int l = 0; l < array2.length; ++l) {
                if (array2[l] == 0) {
                    if (GameCanvas2.anims[array[l]] == null) {
                        dataInputStream.readUnsignedShort();
                        final Sprite sprite = new Sprite();
                        sprite.load(dataInputStream);
                        GameCanvas2.anims[array[l]] = sprite;
                        GameCanvas2.animStates[array[l]] = sprite.flags;
                    }
                }
                else if (array2[l] > 0) {
                    for (int n3 = 0; n3 < array2[l]; ++n3) {
                        // Each entry starts with its unsigned-short length, so reading it and
                        // skipping that many bytes passes the whole entry.
                        dataInputStream.skip(dataInputStream.readUnsignedShort());
                    }
                    // The wanted entry's length prefix is discarded; Sprite.load reads the body.
                    dataInputStream.readUnsignedShort();
                    final Sprite sprite2 = new Sprite();
                    sprite2.load(dataInputStream);
                    GameCanvas2.anims[array[l]] = sprite2;
                    GameCanvas2.animStates[array[l]] = sprite2.flags;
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
    
    private static void loadAnimImages(final int idx, final boolean b) {
        // anims[idx] must already be loaded. Loads its images, then hands them to every object and
        // actor of that kind. Sprites with bit 0 of flags set are skipped, the same bit that keeps
        // them out of actors.
        if (GameCanvas2.animImages == null) {
            GameCanvas2.animImages = new Image[AnimNames.names.length];
        }
        final Sprite sprite = GameCanvas2.anims[idx];
        if ((sprite.flags & 0x1) == 0x0) {
            for (int i = 0; i < sprite.imageIds.length; ++i) {
                final int n = sprite.imageIds[i];
                if (GameCanvas2.animImages[n] == null) {
                    if (b) {
                        DataInputStream openStreamAt = null;
                        try {
                            // Each entry of /ai.bin is an unsigned-short length followed by that
                            // many bytes of image data.
                            byte[] array = new byte[(openStreamAt = openStreamAt("/ai.bin", n)).readUnsignedShort()];
                            openStreamAt.read(array);
                            GameCanvas2.animImages[n] = Image.createImage(array, 0, array.length);
                        }
                        catch (Exception ex) {}
                        finally {
                            try {
                                if (openStreamAt != null) {
                                    openStreamAt.close();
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
                            GameCanvas2.animImages[n] = loadImage(replaceString(new StringBuffer().append("/").append(AnimNames.names[n]).toString(), ".png", ".dat"));
                        }
                        catch (Exception ex3) {
                            logError("   error animation image");
                        }
                    }
                }
            }
            for (int j = 0; j < GameCanvas2.objectCount; ++j) {
                if (GameCanvas2.objects[j] != null) {
                    if (GameCanvas2.objects[j].sprite != null) {
                        if (GameCanvas2.objects[j].kind == idx) {
                            // Each holder gets its own array, but the Image objects are shared
                            // with animImages.
                            GameCanvas2.objects[j].images = new Image[sprite.imageIds.length];
                            for (int k = 0; k < sprite.imageIds.length; ++k) {
                                GameCanvas2.objects[j].images[k] = GameCanvas2.animImages[sprite.imageIds[k]];
                            }
                        }
                    }
                }
            }
            for (int l = 0; l < GameCanvas2.actorCount; ++l) {
                if (GameCanvas2.actors[l] != null) {
                    if (GameCanvas2.actors[l].sprite != null) {
                        if (GameCanvas2.actors[l].kind == idx) {
                            GameCanvas2.actors[l].images = new Image[sprite.imageIds.length];
                            for (int n2 = 0; n2 < sprite.imageIds.length; ++n2) {
                                GameCanvas2.actors[l].images[n2] = GameCanvas2.animImages[sprite.imageIds[n2]];
                            }
                        }
                    }
                }
            }
        }
    }
    
    private static String replaceString(final String s, final String s2, final String str) {
        // Replaces every occurrence: "/a.png" with ".png" to ".dat" gives "/a.dat".
        final StringList splitString = splitString(s, s2);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < splitString.count; ++i) {
            sb.append(splitString.get(i));
            if (i != splitString.count - 1) {
                sb.append(str);
            }
        }
        return sb.toString();
    }
    
    private static StringList splitString(String s, final String value) {
        // value must not be empty: indexOf("") is always 0 and the loop would not end. Input
        // without the separator yields one element, the whole string.
        final StringList list = new StringList();
        String s2 = null;
        while (s.indexOf(value) != -1) {
            final String substring = s.substring(0, s.indexOf(value));
            s = s.substring(s.indexOf(value) + value.length());
            list.add(substring);
        }
        list.add(s);
        return list;
    }
    
    //数据文件不含PNG文件头，加载时补在前面
    private static Image loadImage(final String s) {
        // The stored data is a 4-byte length and then the image bytes without the PNG signature,
        // which is put back in front here.
        byte[] array = null;
        try {
            final InputStream resourceAsStream = "".getClass().getResourceAsStream(s);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            final int int1 = dataInputStream.readInt();
            array = new byte[int1 + PaletteTables.pngSignature.length];
            for (int i = 0; i < PaletteTables.pngSignature.length; ++i) {
                array[i] = PaletteTables.pngSignature[i];
            }
            for (int j = 0; j < int1; ++j) {
                array[j + PaletteTables.pngSignature.length] = dataInputStream.readByte();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            logError(new StringBuffer().append(ex.toString()).append("图片加载错误").append(s).toString());
        }
        // If reading fails, array stays null and this throws, so callers catch around it.
        return Image.createImage(array, 0, array.length);
    }
    
    public static Image getCachedImage(final int n) {
        // Slots share their index with ResourcePaths.paths; an image is loaded once and kept until
        // cleared.
        if (GameCanvas2.cachedImages[n] == null) {
            try {
                GameCanvas2.cachedImages[n] = loadImage(replaceString(ResourcePaths.paths[n], ".png", ".dat"));
            }
            catch (Exception ex) {
                logError(new StringBuffer().append("!!! ").append(ResourcePaths.paths[n]).toString());
            }
        }
        return (Image)GameCanvas2.cachedImages[n];
    }
    
    private static void removeCachedImage(final Image o) {
        if (o == null) {
            return;
        }
        // Only the first slot holding this image is cleared.
        for (int i = 0; i < GameCanvas2.cachedImages.length; ++i) {
            if (o.equals((Object)GameCanvas2.cachedImages[i])) {
                GameCanvas2.cachedImages[i] = null;
                break;
            }
        }
    }
    
    private static void clearCachedImage(final int n) {
        GameCanvas2.cachedImages[n] = null;
    }
    
    private static void resetSprites() {
        // initSprites must have run, since all panelMax slots are reset.
        GameCanvas2.actorCount = 0;
        GameCanvas2.objectCount = 0;
        for (int i = 0; i < GameCanvas2.panelMax; ++i) {
            GameCanvas2.objects[i].reset2();
            GameCanvas2.objects[i].images = null;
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
    
    public static Fighter newSprite(final int n, final int n2, final boolean b) {
        // Loads the animation and its images before the sprite is created.
        getAnim(n);
        loadAnimImages(n, false);
        Fighter element;
        if (b) {
            // freeIndex must stay at or above 0, so at most panelMax sprites are taken this way.
            --GameCanvas2.freeIndex;
            element = GameCanvas2.objects[GameCanvas2.freeIndex].spawnAt(GameCanvas2.freeIndex, n, n2);
            GameCanvas2.objects[GameCanvas2.freeIndex].onEnter();
            ++GameCanvas2.panelCurrent;
        }
        else {
            // Not stored in objects; it is given the current freeIndex but takes no slot.
            element = new Fighter();
            element.spawnAt(GameCanvas2.freeIndex, n, n2);
        }
        return element;
    }
    
    private static void swapSprites(final Fighter[] array, final int n, final int n2) {
        final Fighter fighter = array[n2];
        array[n2] = array[n];
        array[n] = fighter;
    }
    
    public static Fighter findSpriteById(final int n) {
        for (int i = 0; i < GameCanvas2.objects.length; ++i) {
            if (n == GameCanvas2.objects[i].spawnId) {
                return GameCanvas2.objects[i];
            }
        }
        return null;
    }
    
    private static void removeSprite(final int n) {
        // Scene sprites stay in place, are reset, keep their index as slot and get flag 28.
        if (n < GameCanvas2.spriteCount) {
            final int slot = n;
            GameCanvas2.objects[n].reset2();
            GameCanvas2.objects[n].slot = slot;
            GameCanvas2.objects[n].setFlag(28, true);
        }
        else {
            // Other sprites are swapped toward the end, each following sprite's slot dropping by
            // one, then objectCount shrinks. objects must have room at index objectCount.
            for (int i = n; i < GameCanvas2.objectCount; ++i) {
                if (n >= GameCanvas2.objectCount) {
                    break;
                }
                if (GameCanvas2.objects[i].slot > -1) {
                    GameCanvas2.objects[i + 1].slot--;
                    GameCanvas2.objects[i].slot = -1;
                    GameCanvas2.objects[i].reset2();
                    swapSprites(GameCanvas2.objects, i, i + 1);
                }
            }
            --GameCanvas2.objectCount;
        }
        // actors is rebuilt after any removal so it holds no stale entries.
        updateVisible();
    }
    
    private static void addVisibleSprite(final int n) {
        final Fighter fighter = GameCanvas2.objects[n];
        // Only sprites with a slot, without flag 80, with a sprite and with bit 0 of its flags
        // clear are listed in actors.
        if (fighter.slot > -1 && !fighter.hasFlag(80) && fighter.sprite != null && (fighter.sprite.flags & 0x1) == 0x0) {
            GameCanvas2.actors[GameCanvas2.actorCount] = GameCanvas2.objects[n];
            ++GameCanvas2.actorCount;
        }
    }
    
    public static void updateVisible() {
        GameCanvas2.actorCount = 0;
        for (int i = 0; i < GameCanvas2.objectCount; ++i) {
            addVisibleSprite(i);
        }
    }
    
    private static void logError(final String s) {
        System.out.println(s);
    }
    
    public static void log(final String s) {
        System.out.println(s);
    }
    
    private static DataInputStream openStream(final String str) {
        return new DataInputStream(str.getClass().getResourceAsStream(str));
    }
    
    //读取文件头的索引表（每项6字节），并跳到第n项数据的起始位置
    private static DataInputStream openStreamAt(final String str, final int n) throws Exception {
        // Layout: an unsigned-short entry count, then a 6-byte index record per entry, then the
        // entry data. Each record holds the entry's 4-byte end offset, counted from the end of the
        // index, then a 2-byte field.
        final DataInputStream dataInputStream = new DataInputStream(str.getClass().getResourceAsStream(str));
        // bgIndex and bgData keep this file's index so getSceneSize can size the entry just
        // opened. Callers set bgData to null when done to free the table.
        GameCanvas2.bgIndex = dataInputStream.readUnsignedShort();
        GameCanvas2.bgData = new byte[GameCanvas2.bgIndex * 6];
        dataInputStream.readFully(GameCanvas2.bgData, 0, GameCanvas2.bgIndex * 6);
        int n2 = 0;
        final short n3;
        // A 2-byte field of -1 means the entry has its own data, starting where entry n-1 ends.
        // Any other value names an entry whose data is read instead.
        if ((n3 = (short)readBigEndian(GameCanvas2.bgData, n * 6 + 4, 2)) == -1) {
            if (n > 0) {
                n2 = readBigEndian(GameCanvas2.bgData, (n - 1) * 6, 4);
            }
            // End offsets reading -1 are passed over, walking back to the nearest earlier entry
            // with a real offset. Entry 0 starts at offset 0.
            for (int i = n - 1; n2 == -1; n2 = readBigEndian(GameCanvas2.bgData, i * 6, 4), --i) {}
        }
        else {
            if (n3 > 0) {
                n2 = readBigEndian(GameCanvas2.bgData, (n3 - 1) * 6, 4);
            }
            for (int j = n3 - 1; n2 == -1; n2 = readBigEndian(GameCanvas2.bgData, j * 6, 4), --j) {}
        }
        // Skips from the end of the index, leaving the stream at the start of the chosen data.
        dataInputStream.skip(n2);
        return dataInputStream;
    }
    
    private static int getSceneSize(final int n) {
        // Size is this entry's end offset minus the previous one's. With ends 100 and 250, entry 0
        // is 100 bytes and entry 1 is 150. It reads bgData, so it must follow openStreamAt on the
        // same file.
        int readBigEndian = 0;
        if (n > 0) {
            readBigEndian = readBigEndian(GameCanvas2.bgData, (n - 1) * 6, 4);
        }
        return readBigEndian(GameCanvas2.bgData, n * 6, 4) - readBigEndian;
    }
    
    public static final int readBigEndian(final byte[] array, int n, final int n2) {
        // Packs n2 bytes, most significant first; n2 must be at most 4. Bytes 0x01 0x02 give 258,
        // and four 0xFF bytes give -1.
        int n3 = 0;
        for (int i = 0; i < n2; ++i) {
            n3 = (n3 << 8 | (array[n + i] & 0xFF));
        }
        return n3;
    }
    
    public static short readShort2(final byte[] array, final int n) {
        // Signed 16-bit big-endian value; bytes 0xFF 0xFE give -2.
        return (short)((array[n] << 8) + (array[n + 1] & 0xFF));
    }
    
    public static byte readByte(final byte[] array, final int n) {
        return array[n];
    }
    
    private static byte[] copyBytes(final byte[] array, final int n, final byte[] array2) {
        System.arraycopy(array, n, array2, 0, array2.length);
        return array2;
    }
    
    //加载MIDI音频
    private static void loadMidi(final int idx) {
        // Loads and realizes track idx once; players must already be allocated. The load time is
        // recorded so playMusic waits before starting.
        if (GameCanvas2.players[idx] == null) {
            DataInputStream openStreamAt = null;
            try {
                openStreamAt = openStreamAt(ResourcePaths.paths[114], idx);
                // The whole entry is read into memory so the Player gets a stream holding only
                // this track.
                final byte[] array = new byte[getSceneSize(idx)];
                openStreamAt.readFully(array);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
                GameCanvas2.players[idx] = Manager.createPlayer((InputStream)byteArrayInputStream, "audio/midi");
                GameCanvas2.players[idx].realize();
                byteArrayInputStream.close();
            }
            catch (Exception ex) {
                ((Throwable)ex).printStackTrace();
            }
            finally {
                try {
                    if (openStreamAt != null) {
                        openStreamAt.close();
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
        // Track and loop count are stored even when playback is off, ahead of the early return.
        GameCanvas2.loopCount = loopCount;
        GameCanvas2.currentTrack = track;
        if (!GameCanvas2.midiReady || GameCanvas2.animDone) {
            return;
        }
        if (GameCanvas2.players == null) {
            try {
                // Opened only to read the entry count, which sizes players.
                openStreamAt(ResourcePaths.paths[114], 0).close();
                GameCanvas2.players = new Player[GameCanvas2.bgIndex];
            }
            catch (Exception ex) {
                ((Throwable)ex).printStackTrace();
            }
        }
        loadMidi(track);
        // 400 is Player.STARTED. currentTrack already equals track here, so this stops the same
        // track when it is missing or running.
        if (GameCanvas2.players[track] == null || GameCanvas2.players[track].getState() == 400) {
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
    
    private static void stopMusic(final int value, final boolean b) {
        // With b set the player is also closed and freed, and currentTrack becomes -1, so
        // stopCurrentMusic returns at once until another track plays.
        if (value < 0 || GameCanvas2.players == null || GameCanvas2.players[value] == null) {
            return;
        }
        try {
            GameCanvas2.players[value].stop();
            if (b) {
                GameCanvas2.players[value].close();
                GameCanvas2.players[value] = null;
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
        GameCanvas2.keyState2 = 0;
        // keyTimers must hold at least 32 entries.
        for (int i = 0; i < 32; ++i) {
            GameCanvas2.keyTimers[i] = 0;
        }
    }
    
    private static int readKeys() {
        return GameCanvas2.keyState2;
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
}
