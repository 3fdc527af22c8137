package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws dialog panels, framed boxes and screen wipe transitions. All coordinates assume a 240x320
 * screen.
 */
public final class GameCanvas2 extends Canvas implements Runnable, PaletteTables {

   public static Font font;
   public static final int cellWidth;
   public static final int lineHeight;


   public static boolean paused2;
   public static boolean dragging;
   public static int frameCount;
   public static boolean flagAe;
   public static boolean flagAf;
   public static boolean flagAg;
   public boolean dirty;
   public static boolean animPlaying;
   public static byte currentState;
   public static boolean dialogOpen2;
   public static String dialogTitle;
   public static int iconId;
   public static boolean finished;
   public static char[][] dialogText;
   public static String colorCodes;
   public static final int charsPerLine;
   /**
    * Number of dialog characters revealed so far. The draw loops read dialogText only below this
    * index.
    */
   public static int buttonW;
   public static int buttonH;
   public static int buttonIndex;
   public static boolean buttonDown;
   public static int dialogHeight2;
   /**
    * 0 grows the panel by 40 per frame up to 240; 1 grows it upward by 10 per frame up to
    * dialogMaxHeight.
    */
   public static int dialogMode;
   public static boolean dialogDone;
   public static int[] colorPalette;
   public static final int dialogMaxHeight;
   public static final int dialogY;
   public static int buttonWidth;
   public static final int buttonHeight;
   public static int buttonX2;
   public static final int buttonY2;
   public static final int panelMid;
   public static final int panelEdge;
   public static int scrollIndex;
   public static Image iconImage;
   public static int dialogAlign;
   /**
    * -1 means no transition is running, and paintTransition draws the frame normally.
    */
   public static int animationMode;
   public static int animationRow;
   public static int animationRows;
   public static int animationTick;
   public static int animationStep;
   public static int animationFrame;
   public static int selTop;
   public static int animationActive;
   public static int rowCount;
   public static int colCount;

   private static void drawFrame(int style, Graphics graphics, int x, int y, int width, int height, int topColor, int bottomColor, int fillColor, int accentA, int accentB) {
      switch(style) {
         case 0:
            graphics.setColor(topColor);
            graphics.drawLine(x, y - 1, x + width, y - 1);
            graphics.drawLine(x - 1, y, x - 1, y + height);
            graphics.setColor(fillColor);
            // The fill covers width + 1 by height + 1 pixels, so width and height are inclusive
            // extents; the border lines sit one pixel outside that area at x - 1, y - 1, x + width
            // + 1 and y + height + 1.
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
            graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
            // -1 means "no accent line"; when present, the accent lines overwrite the bottom rows
            // of the fill.
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x, y + height, x + width, y + height);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
            }
            break;
         case 1:
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(topColor);
            graphics.drawLine(x, y, x, y);
            graphics.drawLine(x + width, y, x + width, y);
            graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
            graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + height, x, y + height);
            graphics.drawLine(x + width, y + height, x + width, y + height);
            graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
            graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
            }
            break;
         case 2:
            // A zero width or height draws nothing at all in this style. Here -1 also skips the
            // top-left and bottom-right edges.
            if(width != 0 && height != 0) {
               graphics.setColor(fillColor);
               graphics.fillRect(x, y, width + 1, height + 1);
               if(topColor != -1) {
                  graphics.setColor(topColor);
                  graphics.drawLine(x, y, x, y + height);
                  graphics.drawLine(x, y, x + width, y);
               }

               if(bottomColor != -1) {
                  graphics.setColor(bottomColor);
                  graphics.drawLine(x, y + height, x + width, y + height);
                  graphics.drawLine(x + width, y, x + width, y + height);
               }

               if(accentA != -1) {
                  graphics.setColor(accentA);
                  graphics.drawLine(x, y + height, x + width, y + height);
               }

               if(accentB != -1) {
                  graphics.setColor(accentB);
                  graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
               }
            }
            break;
         case 3:
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(topColor);
            graphics.drawLine(x, y, x, y);
            graphics.drawLine(x + width, y, x + width, y);
            graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
            graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + height, x, y + height);
            graphics.drawLine(x + width, y + height, x + width, y + height);
            graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
            graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
               break;
            }
            break;
         case 4:
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(topColor);
            graphics.drawLine(x, y, x, y);
            graphics.drawLine(x + width, y, x + width, y);
            graphics.drawLine(x - 1, y, x - 1, y + height);
            graphics.drawLine(x, y - 1, x + width, y - 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + height, x, y + height);
            graphics.drawLine(x + width, y + height, x + width, y + height);
            graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
            graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
            }

            graphics.setColor(PaletteTables.palette[1]);
            // Style 4 is style 5 plus a one-pixel inner outline in palette[1].
            graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
            break;
         case 5:
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width + 1, height + 1);
            graphics.setColor(topColor);
            graphics.drawLine(x, y, x, y);
            graphics.drawLine(x + width, y, x + width, y);
            graphics.drawLine(x - 1, y, x - 1, y + height);
            graphics.drawLine(x, y - 1, x + width, y - 1);
            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + height, x, y + height);
            graphics.drawLine(x + width, y + height, x + width, y + height);
            graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
            graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
            if(accentA != -1) {
               graphics.setColor(accentA);
               graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
            }

            if(accentB != -1) {
               graphics.setColor(accentB);
               graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
            }
         // Any style other than 0 to 5 draws nothing.
         default:
      }
   }

   private static void drawGradientRect(Graphics graphics, int x, int y, int width, int height) {
      int step;
      // One ring for each paletteAlt entry except the last, each one pixel further in. paletteAlt
      // must not be empty.
      for(step = 0; step < PaletteTables.paletteAlt.length - 1; ++step) {
         graphics.setColor(PaletteTables.paletteAlt[step]);
         graphics.drawRect(x + step, y + step, width - step * 2, height - step * 2);
      }

      graphics.setColor(PaletteTables.paletteAlt[PaletteTables.paletteAlt.length - 1]);
      // The last colour fills what is left inside the rings. With 4 entries, rings sit at offsets
      // 0 to 2 and the fill starts at x + 3 with width - 6 + 1 pixels, matching the width + 1
      // pixels that drawRect covers.
      graphics.fillRect(x + PaletteTables.paletteAlt.length - 1, y + PaletteTables.paletteAlt.length - 1, width - (PaletteTables.paletteAlt.length - 1) * 2 + 1, height - (PaletteTables.paletteAlt.length - 1) * 2 + 1);
   }


   // Draws the message box. When animated, the panel grows first and the text is then revealed one
   // character at a time; a '&' in the first row means the character of the second row is drawn in
   // the colour selected by colorCodes.
   private static void drawDialog(Graphics graphics, boolean round) {
      if(dialogOpen2) {
         if(round) {
            if(dialogMode == 0) {
               drawColorBox(graphics, 0, dialogY, dialogHeight2, dialogMaxHeight, 1342987002);
               // The box grows by 40 per frame, so from 0 it reaches 240 after six frames. The
               // text starts only once dialogDone is set.
               if(dialogHeight2 < 240) {
                  dialogHeight2 += 40;
               } else if(dialogHeight2 >= 240) {
                  dialogDone = true;
               }
            } else if(dialogMode == 1) {
               // This mode grows upward from the bottom edge of the 320-pixel screen, 10 per
               // frame, until it reaches dialogMaxHeight.
               drawColorBox(graphics, 0, 320 - dialogHeight2, 240, dialogHeight2, 1342987002);
               if(dialogHeight2 < dialogMaxHeight) {
                  dialogHeight2 += 10;
               } else if(dialogHeight2 >= dialogMaxHeight) {
                  dialogDone = true;
               }
            }

            if(dialogDone) {
               if(iconId != 0) {
                  switch(dialogAlign) {
                     case 0:
                        // The icon sits above the panel with its bottom 5 pixels overlapping the
                        // panel's top edge. iconImage must be loaded whenever iconId is non-zero.
                        // Align 0 puts it at the left and 1 at the right; any other value draws no
                        // icon.
                        drawImageRows(graphics, iconImage, 0, dialogY - iconImage.getHeight() + 5);
                        break;
                     case 1:
                        drawImageRows(graphics, iconImage, 240 - iconImage.getWidth(), dialogY - iconImage.getHeight() + 5);
                  }
               }

               drawOutlinedString(graphics, dialogTitle, scrollIndex, panelMid);

               int y;
               for(y = 0; y < buttonW; ++y) {
                  char ch;
                  if((ch = dialogText[0][y]) == 38) {
                     // Character y lands in column y % charsPerLine and row y / charsPerLine. With
                     // 12 per line, index 13 is column 1 of row 1, at x = 10 + cellWidth and y =
                     // panelEdge + lineHeight + 2. colorCodes must hold a decimal digit at index
                     // y, or parseInt throws; that digit indexes colorPalette.
                     drawColoredChar(graphics, dialogText[1][y], 10 + y % charsPerLine * cellWidth, panelEdge + y / charsPerLine * lineHeight + 2, colorPalette[Integer.parseInt(colorCodes.substring(y, y + 1))]);
                  } else {
                     // The animated panel draws plain text in white; the static panel below draws
                     // it in black.
                     drawColoredChar(graphics, dialogText[0][y], 10 + y % charsPerLine * cellWidth, panelEdge + y / charsPerLine * lineHeight + 2, 16777215);
                  }
               }

               y = buttonIndex++;
               // buttonIndex counts calls since the last reveal and a character is added once it
               // exceeds buttonH, so each character takes buttonH + 2 calls; with buttonH at 2, a
               // new character appears every 4th frame. Revealing stops at the length of
               // dialogText[0].
               if(y > buttonH && buttonW < dialogText[0].length) {
                  ++buttonW;
                  buttonIndex = 0;
               }
            }
         } else {
            if(iconId != 0) {
               switch(dialogAlign) {
                  case 0:
                     drawImageRows(graphics, iconImage, 0, dialogY - iconImage.getHeight() + 5);
                     break;
                  case 1:
                     drawImageRows(graphics, iconImage, 240 - iconImage.getWidth(), dialogY - iconImage.getHeight() + 5);
               }
            }

            drawGradientRect(graphics, 0, dialogY, 240, dialogMaxHeight);
            // A dialog whose title equals this literal gets neither the title box nor the title
            // text.
            if(!dialogTitle.equals("提示")) {
               drawGradientRect(graphics, buttonX2, buttonY2, buttonWidth, buttonHeight);
               drawOutlinedString(graphics, dialogTitle, scrollIndex, panelMid + 2);
            }

            int i;
            for(i = 0; i < buttonW; ++i) {
               char ch;
               if((ch = dialogText[0][i]) == 38) {
                  drawColoredChar(graphics, dialogText[1][i], 10 + i % charsPerLine * cellWidth, panelEdge + i / charsPerLine * lineHeight + 2, colorPalette[Integer.parseInt(colorCodes.substring(i, i + 1))]);
               } else {
                  drawColoredChar(graphics, dialogText[0][i], 10 + i % charsPerLine * cellWidth, panelEdge + i / charsPerLine * lineHeight + 2, 0);
               }
            }

            i = buttonIndex++;
            if(i > buttonH && buttonW < dialogText[0].length) {
               ++buttonW;
               buttonIndex = 0;
            }
         }

      }
   }


   private static void drawWrappedText(Graphics graphics, String text, int x, int y) {
      int lineOffset = 0;
      int xOffset = 0;
      char[] chars = text.toCharArray();
      drawBox(graphics, x, y - 35, 240, 55);

      for(int i = 0; i < chars.length; ++i) {
         // The character's width is added before it is drawn. Once the line reaches 225 pixels,
         // drawing moves down 20 pixels and the offset restarts at 5.
         if((xOffset += font.charWidth(chars[i])) >= 225) {
            lineOffset += 20;
            xOffset = 5;
         }

         graphics.setColor(0);
         // Anchor 20 is TOP | LEFT. Text starts 10 pixels below the top of the 55-pixel box drawn
         // at y - 35.
         graphics.drawChar(chars[i], x + 2 + xOffset, y + lineOffset - 25, 20);
      }

   }


   private void paintContent(Graphics graphics) {
      // Each transition step calls this once per clip rectangle, repainting the whole frame and
      // letting the clip decide what shows.
      renderFrame(graphics);
   }

   // Reveals the screen with the wipe transition selected by animationMode, one step per call.
   private void paintTransition(Graphics graphics) {
      // Every case narrows the clip and then restores the full 240x320 screen, so later drawing in
      // the same frame is not clipped.
      graphics.setClip(0, 0, 240, 320);
      int i;
      switch(animationMode) {
         case -1:
            renderFrame(graphics);
            break;
         case 0:
            if(animationTick < animationRow) {
               // The step grows by one on every call, so the reveal speeds up. With selTop
               // starting at 1, animationTick goes 1, 3, 6, 10, and it may overshoot animationRow
               // on the last step.
               animationTick += selTop++;
               for(i = animationRows; --i >= 0; graphics.setClip(0, 0, 240, 320)) {
                  graphics.setClip(i * animationRow, 0, animationTick, 320);
                  paintContent(graphics);
               }
            }
            else animationMode = -1;
            break;

         case 1:
            // While the dialog is open this wipe is held: the content is painted in full and
            // animationFrame does not advance.
            if(!dialogOpen2) {
               if(animationFrame < animationStep) {
                  animationFrame += animationActive++;
                  // Horizontal blinds: animationRows strips, each animationStep tall, all opening
                  // downward together.
                  for(i = animationRows; --i >= 0; graphics.setClip(0, 0, 240, 320)) {
                     graphics.setClip(0, i * animationStep, 240, animationFrame);
                     paintContent(graphics);
                  }
               } else {
                  animationMode = -1;
               }
            } else {
               paintContent(graphics);
            }
            break;

         case 2:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               for(i = animationRows; --i >= 0;) {
                  for(int j = animationRows; --j >= 0; graphics.setClip(0, 0, 240, 320)) {
                     graphics.setClip(j * animationRow, i * animationStep, animationTick, animationFrame);
                     paintContent(graphics);
                  }
               }
            }
            else animationMode = -1;
            break;

         case 3:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               // The clip grows from the screen centre (120, 160) in both directions, twice the
               // tick and frame values in size.
               graphics.setClip(120 - animationTick, 160 - animationFrame, animationTick << 1, animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 4:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(0, 0, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(0, 320 - animationFrame, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               // The shift binds looser than the minus, so the height is (160 - animationFrame) *
               // 2: the middle band left between the top and bottom bars drawn above.
               graphics.setClip(0, animationFrame, animationTick, 160 - animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(240 - animationTick, animationFrame, animationTick, 160 - animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else
            {
            animationMode = -1;}
            break;

         case 5:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               graphics.setClip(0, 0, animationTick, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 6:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               graphics.setClip(240 - animationTick, 0, animationTick, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 7:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               graphics.setClip(0, 0, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 8:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               graphics.setClip(0, 320 - animationFrame, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 9:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               graphics.setClip(0, 0, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(0, 320 - animationFrame, 240, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 10:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               // The band opens from animationStep outward both ways, so animationStep acts as the
               // vertical centre here.
               graphics.setClip(0, animationStep - animationFrame, 240, animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 11:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               graphics.setClip(0, 0, animationTick, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(240 - animationTick, 0, animationTick, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 12:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               graphics.setClip(animationRow - animationTick, 0, animationTick << 1, 320);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 13:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(0, animationStep - animationFrame, 240, animationFrame << 1);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(animationRow - animationTick, 0, animationTick << 1, animationStep - animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(animationRow - animationTick, animationStep + animationFrame, animationTick << 1, animationStep - animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 14:
            // This case ends on animationTick alone, while animationFrame keeps growing alongside
            // it.
            if(animationTick < animationRow) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               int clipWidth = animationTick;
               int clipHeight = animationFrame;
               graphics.setClip(0, 0, clipWidth, clipHeight);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(0, 320 - animationFrame, clipWidth, clipHeight);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
               graphics.setClip(240 - animationTick, 0, clipWidth, clipHeight);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 240);
               graphics.setClip(240 - animationTick, 320 - animationFrame, clipWidth, clipHeight);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 15:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(0, 320 - animationFrame, animationTick, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 16:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(animationRow - animationTick, animationStep - animationFrame, animationTick, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 17:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(0, 0, animationTick, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 18:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               animationTick += selTop++;
               graphics.setClip(240 - animationTick, 0, animationTick, animationFrame);
               paintContent(graphics);
               graphics.setClip(0, 0, 240, 320);
            }
            else animationMode = -1;
            break;

         case 19:
            if(animationTick < animationRow) {
               animationTick += selTop++;
               for(i = rowCount; --i >= 0;) {
                  // Even rows wipe in from the left and odd rows from the right.
                  if((i & 1) == 0) {
                     graphics.setClip(0, i * animationStep, animationTick, animationStep);
                  } else {
                     graphics.setClip(240 - animationTick, i * animationStep, animationTick, animationStep);
                  }

                  paintContent(graphics);
                  graphics.setClip(0, 0, 240, 320);
               }
            }
            else animationMode = -1;
            break;

         case 20:
            if(animationFrame < animationStep) {
               animationFrame += animationActive++;
               for(i = colCount; --i >= 0;) {
                  // Even columns open downward from the top and odd columns upward from
                  // animationStep.
                  if((i & 1) == 0) {
                     graphics.setClip(i * animationRow, 0, animationRow, animationFrame);
                  } else {
                     graphics.setClip(i * animationRow, animationStep - animationFrame, animationRow, animationFrame);
                  }

                  paintContent(graphics);
                  graphics.setClip(0, 0, 240, 320);
               }
            }
            else animationMode = -1;
      }

   }

   private static void update() {
      // The press also cuts any running transition short, so the next paint draws the whole frame.
      if(isKeyDown(208)) {
         if(animationMode != -1) {
            animationMode = -1;
         }

         // The first press with text still being revealed shows all of it at once. Only a later
         // press, with the text already complete, either finishes or loads the next chunk,
         // depending on buttonDown.
         if(buttonW < dialogText[0].length) {
            buttonW = dialogText[0].length;
         } else if(buttonDown) {
            finished = true;
            if(currentState == 24) {
               unloadLevel2();
            }

            if(!animPlaying) {
               unloadLevel2();
            }
         } else {
            loadTextChunk();
         }

         // This runs only after a handled press, before the method returns.
         updateKeys();
      }
   }
}
