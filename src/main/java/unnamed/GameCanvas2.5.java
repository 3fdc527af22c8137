package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas whose drawResults paints a four-row results screen and animates it by one step per call.
 * It keeps its progress in the static fields below.
 */
public final class GameCanvas2 extends Canvas implements Runnable, PaletteTables {

    public static boolean musicOn;
    public static boolean paused2;
    public static int bonusScore;
    public static int bonus;
    public static int baseScore;
    public static boolean bonusEnabled;
    public static int bonus2;
    public static int[] scoreDigits;
    /**
     * baseTick is the value the current digit has counted up to. comboCount is that digit's index
     * in scoreDigits. comboMax is the row being animated, from 0 to 3. comboCount and baseTick go
     * back to 0 whenever a row finishes.
     */
    public static int baseTick;
    /**
     * phase2 is 0 while the rows animate and 1 once all four are shown. Nothing in drawResults
     * sets it back to 0.
     */
    public static byte phase2;
    public int baseScoreX;
    public int bonusPercentX;
    public int itemW;
    public int bonusScoreX;
    public static int comboCount;
    public static int comboMax;
    public static int stage;

    /**
     * Call once per frame, since each call advances the animation by at most one tick. The rows
     * are baseScore near y 130, bonus2 near y 160, bonus at y 195 and bonusScore at y 220.
     */
    private void drawResults(Graphics g) {

        g.drawImage(getCachedImage(110), 32, 56, 0);
        g.drawImage(getCachedImage(4), 67, 0, 0);

        g.drawImage(getCachedImage(193), 59, 86, 0);
        g.drawImage(getCachedImage(179), 75, 130, 0);
        g.drawImage(getCachedImage(161), 65, 155, 0);
        g.drawImage(getCachedImage(196), 60, 195, 0);
        g.drawImage(getCachedImage(155), 65, 220, 0);

        if (bonusEnabled == true) {

        	// A phase2 other than 0 or 1 draws no numbers, only the images and the two tiles.
        	switch (phase2) {

			case 0:

				// each row counts its digits up one at a time before the next row starts
				if (comboMax == 0) {

					// The loop below reads scoreDigits right after this call, so by then it must
					// describe this row's value. An empty array finishes the row on the first
					// frame.
					setScoreText(baseScore + "");

					if(comboCount != scoreDigits.length) {
						// Index i is drawn at x 160 - 18 * i, so index 0 is the rightmost glyph
						// and index 2 lands at x 124. Digits below comboCount show their final
						// value, and the digit at comboCount shows baseTick until it reaches its
						// target.
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 130, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 130, 16, 21, 0, 0, 0);
								}
							}
						}
						// A digit with target d takes d + 1 frames. baseTick runs from 0 to d - 1
						// showing the count, and on the frame it equals d the final digit is drawn
						// and comboCount moves on. A 0 digit passes in one frame.
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						// The start x moves left 16 per extra digit: 160 for one digit, 144 for
						// two, 128 for three and 112 for four or more. Five or more digits are not
						// shifted further. A negative value falls into the first branch.
						if (baseScore < 10) {
							baseScoreX = 160;
						} else if (baseScore >= 10 && baseScore < 100) {
							baseScoreX = 144;
						} else if (baseScore >= 100 && baseScore < 1000) {
							baseScoreX = 128;
						} else if (baseScore >= 1000) {
							baseScoreX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						// comboCount and baseTick must be reset here because the next row reuses
						// them and compares comboCount with scoreDigits again.
						comboMax = 1;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 1) {
					// Finished rows are drawn again on every frame because each call starts over
					// from the images at the top. Without these lines a row would show only on the
					// frame it finished.
					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					setScoreText(bonus2 + "");

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(162), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 165, 19, 22, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(162), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 165, 19, 22, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonus2 < 10) {
							bonusPercentX = 160;
						} else if (bonus2 >= 10 && bonus2 < 100) {
							bonusPercentX = 144;
						} else if (bonus2 >= 100 && bonus2 < 1000) {
							bonusPercentX = 128;
						} else if (bonus2 >= 1000) {
							bonusPercentX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						comboMax = 2;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 2) {
					// bonus2 adds half its value as a percentage, truncated. baseScore 250 with
					// bonus2 30 gives 250 * 115 / 100 = 287, and bonus2 31 gives the same. The
					// product is formed before dividing, so it overflows int once baseScore * (100
					// + bonus2 / 2) passes Integer.MAX_VALUE.
					bonus = baseScore * (100 + bonus2 / 2) / 100;
					setScoreText(bonus + "");

					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 195, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 195, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonus < 10) {
							itemW = 160;
						} else if (bonus >= 10 && bonus < 100) {
							itemW = 144;
						} else if (bonus >= 100 && bonus < 1000) {
							itemW = 128;
						} else if (bonus >= 1000) {
							itemW = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
						comboMax = 3;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 3) {
					// stage works as a percentage of bonus, truncated. A bonus of 287 at stage 40
					// gives 11480 / 100 = 114, and stage 0 gives 0.
					bonusScore = bonus * stage / 100;
					setScoreText(bonusScore + ""); 

					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
					drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 220, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 220, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonusScore < 10) {
							bonusScoreX = 160;
						} else if (bonusScore >= 10 && bonusScore < 100) {
							bonusScoreX = 144;
						} else if (bonusScore >= 100 && bonusScore < 1000) {
							bonusScoreX = 128;
						} else if (bonusScore >= 1000) {
							bonusScoreX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonusScore + "", "0123456789+X", bonusScoreX, 220, 16, 21, 0, 0, 0);
						// comboMax stays 3 after this. Showing the screen again from the start
						// needs phase2, comboMax, comboCount and baseTick all set back to 0.
						phase2 = 1;
					}
				}
				break;
			case 1:
				// This phase recomputes bonus and every x from the values themselves, so it draws
				// correctly even if phase 0 never ran. bonusScore is not recomputed here and keeps
				// whatever was last stored in it.
				bonus = baseScore * (100 + bonus2 / 2) / 100;
				if (baseScore < 10) {
					baseScoreX = 160;
				} else if (baseScore >= 10 && baseScore < 100) {
					baseScoreX = 144;
				} else if (baseScore >= 100 && baseScore < 1000) {
					baseScoreX = 128;
				} else if (baseScore >= 1000) {
					baseScoreX = 112;
				}
				if (bonus2 < 10) {
					bonusPercentX = 160;
				} else if (bonus2 >= 10 && bonus2 < 100) {
					bonusPercentX = 144;
				} else if (bonus2 >= 100 && bonus2 < 1000) {
					bonusPercentX = 128;
				} else if (bonus2 >= 1000) {
					bonusPercentX = 112;
				}
				if (bonus < 10) {
					itemW = 160;
				} else if (bonus >= 10 && bonus < 100) {
					itemW = 144;
				} else if (bonus >= 100 && bonus < 1000) {
					itemW = 128;
				} else if (bonus >= 1000) {
					itemW = 112;
				}
				if (bonusScore < 10) {
					bonusScoreX = 160;
				} else if (bonusScore >= 10 && bonusScore < 100) {
					bonusScoreX = 144;
				} else if (bonusScore >= 100 && bonusScore < 1000) {
					bonusScoreX = 128;
				} else if (bonusScore >= 1000) {
					bonusScoreX = 112;
				}
				drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
				drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);

				drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
				drawNumber(g, getCachedImage(31), bonusScore + "", "0123456789+X", bonusScoreX, 220, 16, 21, 0, 0, 0);
				break;

			}
		} else {
			switch (phase2) {

			case 0:

				// same as above, but without a stage bonus
				if (comboMax == 0) {

					setScoreText(baseScore + "");

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 130, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 130, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (baseScore < 10) {
							baseScoreX = 160;
						} else if (baseScore >= 10 && baseScore < 100) {
							baseScoreX = 144;
						} else if (baseScore >= 100 && baseScore < 1000) {
							baseScoreX = 128;
						} else if (baseScore >= 1000) {
							baseScoreX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						comboMax = 1;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 1) {
					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					setScoreText(bonus2 + "");

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(162), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 165, 19, 22, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(162), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 165, 19, 22, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonus2 < 10) {
							bonusPercentX = 160;
						} else if (bonus2 >= 10 && bonus2 < 100) {
							bonusPercentX = 144;
						} else if (bonus2 >= 100 && bonus2 < 1000) {
							bonusPercentX = 128;
						} else if (bonus2 >= 1000) {
							bonusPercentX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						comboMax = 2;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 2) {
					bonus = baseScore * (100 + bonus2 / 2) / 100;
					setScoreText(bonus + "");

					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);

					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 195, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 195, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonus < 10) {
							itemW = 160;
						} else if (bonus >= 10 && bonus < 100) {
							itemW = 144;
						} else if (bonus >= 100 && bonus < 1000) {
							itemW = 128;
						} else if (bonus >= 1000) {
							itemW = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
						comboMax = 3;
						comboCount = 0;
						baseTick = 0;
					}
				} else if (comboMax == 3) {
					// With the bonus off, the last row still counts through its digits and always
					// ends at 0, whatever stage is.
					bonusScore = 0;
					setScoreText(bonusScore + ""); 

					drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
					drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
					drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
					if(comboCount != scoreDigits.length) {
						for(int i = 0; i < scoreDigits.length; i++) {
							if(i <= comboCount) {
								if(baseTick < scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), baseTick + "", "0123456789+X", 160 - (comboCount * 18), 220, 16, 21, 0, 0, 0);
								}
								if(i < comboCount || baseTick == scoreDigits[comboCount]) {
									drawNumber(g, getCachedImage(31), scoreDigits[i] + "", "0123456789+X", 160 - (i * 18), 220, 16, 21, 0, 0, 0);
								}
							}
						}
						if(comboCount < scoreDigits.length) {
							if(baseTick == scoreDigits[comboCount]) {
								baseTick = 0;
								comboCount++;
							} else if(baseTick < scoreDigits[comboCount]) {
								baseTick++;
							}
						}
					} else {
						if (bonusScore < 10) {
							bonusScoreX = 160;
						} else if (bonusScore >= 10 && bonusScore < 100) {
							bonusScoreX = 144;
						} else if (bonusScore >= 100 && bonusScore < 1000) {
							bonusScoreX = 128;
						} else if (bonusScore >= 1000) {
							bonusScoreX = 112;
						}
						drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
						drawNumber(g, getCachedImage(31), bonusScore + "", "0123456789+X", bonusScoreX, 220, 16, 21, 0, 0, 0);
						phase2 = 1;
					}
				}
				break;
			case 1:
				bonus = baseScore * (100 + bonus2 / 2) / 100;
				if (baseScore < 10) {
					baseScoreX = 160;
				} else if (baseScore >= 10 && baseScore < 100) {
					baseScoreX = 144;
				} else if (baseScore >= 100 && baseScore < 1000) {
					baseScoreX = 128;
				} else if (baseScore >= 1000) {
					baseScoreX = 112;
				}
				if (bonus2 < 10) {
					bonusPercentX = 160;
				} else if (bonus2 >= 10 && bonus2 < 100) {
					bonusPercentX = 144;
				} else if (bonus2 >= 100 && bonus2 < 1000) {
					bonusPercentX = 128;
				} else if (bonus2 >= 1000) {
					bonusPercentX = 112;
				}
				if (bonus < 10) {
					itemW = 160;
				} else if (bonus >= 10 && bonus < 100) {
					itemW = 144;
				} else if (bonus >= 100 && bonus < 1000) {
					itemW = 128;
				} else if (bonus >= 1000) {
					itemW = 112;
				}
				if (bonusScore < 10) {
					bonusScoreX = 160;
				} else if (bonusScore >= 10 && bonusScore < 100) {
					bonusScoreX = 144;
				} else if (bonusScore >= 100 && bonusScore < 1000) {
					bonusScoreX = 128;
				} else if (bonusScore >= 1000) {
					bonusScoreX = 112;
				}
				drawNumber(g, getCachedImage(31), baseScore + "", "0123456789+X", baseScoreX, 130, 16, 21, 0, 0, 0);
				drawNumber(g, getCachedImage(162), bonus2 + "", "0123456789+X", bonusPercentX, 160, 19, 22, 0, 0, 0);

				drawNumber(g, getCachedImage(31), bonus + "", "0123456789+X", itemW, 195, 16, 21, 0, 0, 0);
				drawNumber(g, getCachedImage(31), bonusScore + "", "0123456789+X", bonusScoreX, 220, 16, 21, 0, 0, 0);
				break;

			}
		}

		// The tiles are drawn last so they cover anything the rows drew beneath them.
		drawTile(g, 2, getCachedImage(122), 0, 294, 0, 0, 50, 26);
		drawTile(g, 1, getCachedImage(122), 190, 294, 0, 0, 50, 26);
    }
}
