/*
 * Draws a square one-bit glyph bitmap pixel by pixel onto a Graphics. The colour is taken from the
 * inherited palette table when the index fits in it, and is used as a raw RGB value otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FontRenderer implements PaletteTables {
     public static void drawGlyphRows(byte[] glyphData, Graphics g, int size, int x, int y, int color) {
			for(int row = 0; row < size; ++row) {
               // values beyond the palette are taken as direct RGB colours
               if (color >= palette.length) {
            	   g.setColor(color);
               } else if (size == 12) {
                  g.setColor(palette[color]);
               } else if (size == 16) {
                  g.setColor(palette[color]);
               }

               // Each row is two bytes read as a big-endian 16-bit mask, so row 3 uses bytes 6 and
               // 7. Bit 15 is the leftmost column, and rows narrower than 16 use only the high
               // bits.
               int pixelBitmask = (glyphData[row << 1] & 255) << 8 | glyphData[(row << 1) + 1] & 255;

               for(int col = 0; col < size; ++col) {
                  // 32768 >> col selects column col's bit; for col 0 this is bit 15, and for col
                  // 11 it is bit 4.
                  if ((pixelBitmask & 32768 >> col) != 0) {
                     g.drawLine(x + col, y + row, x + col, y + row);
                  }
               }
          }
     }
}
