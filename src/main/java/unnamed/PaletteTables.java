package unnamed;

import game.FontDate;

public interface PaletteTables extends FontDate, TextResources, LevelData {

    short[] size = {};

    int[] palette = {
        1840962, 12559230, 10783077, 8748424, 16443350,
        16316652, 12215588, 16760470, 15909210, 16750679,
        11181214, 7813657, 21484, 16771584, 16711680,
        830464, 40191, 16750080
    };

    int[] paletteAlt = {
        1840962, 16750679, 12215588, 8748424, 16443350
    };

    /**
     * Image ids for the four promoted titles of TextResources.gameTitles. No art of their own ships,
     * so each uses the promo screen's picture, last.png.
     */
    int[] PROMO_IMAGE_IDS = {32, 32, 32, 32};

    /**
     * Eight bytes that begin every PNG file, as the PNG standard defines them.
     */
    byte[] pngSignature = {
        (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };
}
