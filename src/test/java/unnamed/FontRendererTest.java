/*
 * Draws one glyph whose only set bit is the top-left one, in colour palette.length, into a fresh
 * 16x12 image. It then reads back the first two pixels of the top row.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * Glyph rows light the pixels of their mask bits, in a palette colour or, for a value past the
 * palette's last entry, in that value as an RGB colour.
 */
public class FontRendererTest {
    @Test
    public void colourPastThePaletteIsDrawnAsRgb() throws Exception {
        Emulator.start();
        Image image = Image.createImage(16, 12);
        byte[] glyph = new byte[24];
        // 0x80 is the leftmost bit of the first row byte.
        glyph[0] = (byte) 0x80;
        FontRenderer.drawGlyphRows(glyph, image.getGraphics(), 12, 0, 0, PaletteTables.palette.length);
        int[] pixels = new int[2];
        image.getRGB(pixels, 0, 2, 0, 0, 2, 1);
        assertEquals(PaletteTables.palette.length, pixels[0] & 0xFFFFFF);
        assertEquals("bit clear stays blank", 0xFFFFFF, pixels[1] & 0xFFFFFF);
    }
}
