package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas implements Runnable, Assets {
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font font;
	public static final int cellWidth;
	public static boolean paused2;
	public static boolean flagU;
	public static int countV;
	public static StringList gameData;
	public static boolean hasPaidVersion;
	public static int coins2;
	public static boolean doubleScoreOn;
	public static boolean shieldOn;
	public static int countV2;
	public static int coinCount;
	public int animFrame;
	public static byte defenseType;
	public static boolean skillUpgradePending;
	public static boolean aboutShown;
	/**
	 * Levels run 0 to 3; 3 is the maximum and cannot be upgraded.
	 */
	public static int[] skillLevels; // 技能等级
	public static int[] skillIcons;
	/**
	 * First skill shown in the three-row window, 0 to 4.
	 */
	public static int bagCountA;
	/**
	 * Selected skill, 0 to 6.
	 */
	public static int bagCountB;
	/**
	 * Cursor row within the skill window.
	 */
	public static int bagCountC;
	public static boolean[] equipFlags; // 当前选中的装备行
	public static String formattedText;
	public String[] labelsB;
	public String currentText;
	public static byte menuCount2;
	public byte linesPerPage;
	/**
	 * Zero-based page of the text drawn by drawPagedText.
	 */
	public static byte codeByte;
	/**
	 * Selected row on the confirm screen; the marker is drawn at y 88 + commandIndex * 34.
	 */
	public static int commandIndex;
	public boolean listFlag;
	public boolean dirty;
	public static byte currentState;
	public static final int bannerHeight;
	public static final int dialogHeight;
	public static final int bannerTextY;
	/**
	 * Selected item row, 0 to saveMenuRows - 1.
	 */
	public static int hudX;
	public static int saveMenuRows;
	public static int shopCols;
	public static int[] itemOwned;

	private void handleShopInput() {
		// 技能商店
		if (aboutShown) {
			if (isKeyDown(160)) { // 执行
				// The cap is checked before adding 2000, so a total just under 99999 can end up to
				// 101998.
				if (coins2 < 99999) {
					if (hasPaidVersion) {
						if (getInstance().verifyCode(4, TextResources.tipTexts[4], 20)) {
							getInstance().handleEvent(true, 4);
						} else {
							getInstance().handleEvent(false, 4);
						}
					} else {
						aboutShown = false;
						coins2 += 2000;// 买到直接加2000
						showDialog("购买成功");
						aboutShown = false;
						changeState((byte) 43, 2, null);
					}
				} else {
					showDialog("技能数量达到上限,无法购买");
				}
			} else if (isKeyDown(64)) { // 退出钥
				aboutShown = false;
				changeState((byte) 43, 2, null);
			}
		}

		if (skillUpgradePending) {
			if (isKeyDown(176)) {
				skillUpgradePending = false;
				if (skillLevels[bagCountB] < 3) {
					// Cost is taken from the row for the skill at its current level. With levels
					// capped at 3, each row is read at levels 0 to 2 here.
					if (coins2 >= LevelData.upgradeCosts[bagCountB][skillLevels[bagCountB]]) {
						coins2 -= LevelData.upgradeCosts[bagCountB][skillLevels[bagCountB]];
						skillLevels[bagCountB]++;
						saveGame();
						showDialog("升级成功");
					} else {
						showDialog("金钱不足");
					}
				} else {
					showDialog("此技能以满");
				}
				// Returning consumes this frame's input, so the exit key is not also checked after
				// a confirm.
				return;
			}

			if (isKeyDown(64)) { // 退出钥
				skillUpgradePending = false;
				changeState((byte) 43, 2, null);
				return;
			}
		} else {
			// Scrolling keeps bagCountB equal to bagCountA + bagCountC when shopCols is 3. Row 1
			// is the middle row: while the cursor is there, the window offset bagCountA moves
			// through 0..4, and the cursor only leaves row 1 once the offset hits an end. Going up
			// from row 0 wraps to the last row with offset 4, so 4 + 2 = 6.
			if (isKeyDown(260)) { // -
				bagCountB--;
				if (bagCountB < 0) {
					bagCountB = 6;
				}

				if (bagCountC < 3) {
					if (bagCountC == 1) {
						if (bagCountA > 0) {
							bagCountA--;
						} else {
							bagCountC--;
							if (bagCountC < 0) {
								bagCountC = shopCols - 1;
							}
						}

					} else {
						bagCountC--;
						if (bagCountC < 0) {
							bagCountC = shopCols - 1;
							bagCountA = 4;
						}
					}
				}

			} else if (isKeyDown(2056)) { // +
				// Going down from the last row wraps to row 0 with offset 0, matching bagCountB
				// wrapping from 6 to 0.
				bagCountB++;
				bagCountB %= 7;

				if (bagCountC < 3) {
					if (bagCountC == 1) {
						if (bagCountA >= 4) {
							bagCountC++;
							bagCountC = (byte) (bagCountC % shopCols);
						} else if (bagCountC != 5) {
							bagCountA++;
						}
					} else {
						bagCountC++;
						bagCountC = (byte) (bagCountC % shopCols);
						bagCountA = 0;
					}
				}
			} else if (isKeyDown(1 << 5)) { // 返回游戏钥
				bagCountC = 0;
				bagCountA = 0;
				bagCountB = 0;
				changeState((byte) 10, 6, null);
			} else if (isKeyDown(1 << 6)) { // 退出钥
				bagCountC = 0;
				bagCountA = 0;
				bagCountB = 0;
				changeState((byte) 34, 2, null);
			} else if (isKeyDown(144)) { // 升级钥
				if (skillLevels[bagCountB] < 3) {
					skillUpgradePending = true;
				} else {
					showDialog("此技能以满");
				}
			}
		}
	}

	/**
	 * Clears the cache entries for these ids. Ids 186, 174, 175, 112, 195, 168 and 125 are the
	 * ones drawn by the skill shop.
	 */
	private static void preloadImages() {
		clearCachedImage(186);
		clearCachedImage(190);
		clearCachedImage(112);
		clearCachedImage(195);
		clearCachedImage(174);
		clearCachedImage(175);
		clearCachedImage(197);
		clearCachedImage(188);
		clearCachedImage(125);
		clearCachedImage(168);
	}

	private void drawSkillShop(Graphics g) {
		g.drawImage(getCachedImage(186), 0, 0, 0);
		// 界面
		if (!skillUpgradePending && !aboutShown) {
			g.drawImage(getCachedImage(174), 0, 294, 0);
			g.drawImage(getCachedImage(175), 190, 294, 0);
		}
		// 钱
		g.drawImage(getCachedImage(155), 80, 1, 0);
		// The digit strip is 100 pixels wide for 10 digits, so each digit is 10 pixels.
		drawNumber(g, getCachedImage(163), "" + coins2, "0123456789", 120, 5,
				100 / "0123456789".length(), 10, 0, 1, 5);
		// 人
		animFrame++;
		if (animFrame > 100) {
			animFrame = 0;
		}

		// animFrame runs 0 to 100, and % 6 < 3 alternates the two poses every three frames.
		if (animFrame % 6 < 3) {
			g.drawImage(getCachedImage(159), 108, 31, 0);
			drawTile(g, 0, getCachedImage(159), 108, 153, 3, 0, 25, 18);
		} else {
			g.drawImage(getCachedImage(159), 108, 24, 0);
			drawTile(g, 0, getCachedImage(159), 108, 159, 3, 0, 25, 18);
		}

		for (int i = 0; i < 3; i++) {
			g.drawImage(getCachedImage(125), 38, 50 + i * 34, 0);
			// The three visible rows show skills bagCountA to bagCountA + 2, so skillIcons needs
			// at least bagCountA + 3 entries.
			g.drawImage(getCachedImage(skillIcons[bagCountA + i]), 50,
					50 + 5 + i * 34, 0); // 图标
		}

		for (int i = 0; i < 3; i++) { // 等级
			// Each row shows three level pips. One pip is drawn with frame 1 for each level
			// reached, so level 3 fills all three.
			if (i == 0) {
				if (skillLevels[bagCountA] < 3) {
					if (skillLevels[bagCountA] == 0) {
						drawTile(g, 0, getCachedImage(191), 85, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 55, 0, 0, 20,
								20);
					} else if (skillLevels[bagCountA] == 1) {
						drawTile(g, 1, getCachedImage(191), 85, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 55, 0, 0, 20,
								20);
					} else if (skillLevels[bagCountA] == 2) {
						drawTile(g, 1, getCachedImage(191), 85, 55, 0, 0, 20,
								20);
						drawTile(g, 1, getCachedImage(191), 105, 55, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 55, 0, 0, 20,
								20);
					}
				} else {
					drawTile(g, 1, getCachedImage(191), 85, 55, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 105, 55, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 125, 55, 0, 0, 20, 20);
				}
			} else if (i == 1) {
				if (skillLevels[bagCountA + 1] < 3) {
					if (skillLevels[bagCountA + 1] == 0) {
						drawTile(g, 0, getCachedImage(191), 85, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 89, 0, 0, 20,
								20);
					} else if (skillLevels[bagCountA + 1] == 1) {
						drawTile(g, 1, getCachedImage(191), 85, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 89, 0, 0, 20,
								20);
					} else if (skillLevels[bagCountA + 1] == 2) {
						drawTile(g, 1, getCachedImage(191), 85, 89, 0, 0, 20,
								20);
						drawTile(g, 1, getCachedImage(191), 105, 89, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 89, 0, 0, 20,
								20);
					}
				} else {
					drawTile(g, 1, getCachedImage(191), 85, 89, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 105, 89, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 125, 89, 0, 0, 20, 20);
				}
			} else if (i == 2) {
				if (skillLevels[bagCountA + 2] < 3) {
					if (skillLevels[bagCountA + 2] == 0) {
						drawTile(g, 0, getCachedImage(191), 85, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 123, 0, 0, 20,
								20);
					} else if (skillLevels[bagCountA + 2] == 1) {
						drawTile(g, 1, getCachedImage(191), 85, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 105, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 123, 0, 0, 20,
								20);
					} else if (skillLevels[bagCountA + 2] == 2) {
						drawTile(g, 1, getCachedImage(191), 85, 123, 0, 0, 20,
								20);
						drawTile(g, 1, getCachedImage(191), 105, 123, 0, 0, 20,
								20);
						drawTile(g, 0, getCachedImage(191), 125, 123, 0, 0, 20,
								20);
					}
				} else {
					drawTile(g, 1, getCachedImage(191), 85, 123, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 105, 123, 0, 0, 20, 20);
					drawTile(g, 1, getCachedImage(191), 125, 123, 0, 0, 20, 20);
				}
			}
		}

		if (!skillUpgradePending && !aboutShown) {
			if (animFrame % 6 < 3) {
				// The arrow follows the cursor row: 50 + row * 34 + 7, so rows sit at 57, 91 and
				// 125.
				drawTile(g, 0, getCachedImage(168), 160, 50 + bagCountC * 34
						+ 7, 0, 0, 19, 19); // 箭头
			} else {
				drawTile(g, 1, getCachedImage(168), 160, 50 + bagCountC * 34
						+ 7, 0, 0, 19, 19); // 箭头
			}
			g.drawImage(getCachedImage(195), 171, 50 + bagCountC * 34 + 13, 0); // 选择

			g.drawImage(getCachedImage(112), 160, 130, 0);
		}

		// 描述选择
		if (!skillUpgradePending && !aboutShown) {
			drawBox(g, 0, 239, 240, 50);

			drawPagedText(
					g,
					10,
					260,
					220,
					280,
					formatDescription(TextResources.skillTexts[bagCountB], 1,
							bagCountB), false);
		}

		if (skillUpgradePending && !aboutShown) {
			drawBox(g, 0, 150, 240, 50);

			drawPagedText(
					g,
					10,
					160,
					220,
					280,
					formatDescription(TextResources.upgradeTexts[bagCountB], 1,
							bagCountB), false);

			// 升级键
			if (animFrame % 6 < 3) {
				drawTile(g, 0, getCachedImage(168), 215, 177, 0, 0, 19, 19); // 箭头
			} else {
				drawTile(g, 1, getCachedImage(168), 215, 177, 0, 0, 19, 19); // 箭头
			}
			drawSoftKeys(g, true, true);
		}

		if (aboutShown) {
			drawWrappedText(g, "金钱不足是否购买？", 0, 160);
			drawSoftKeys(g, true, true);
		}
	}

	private void drawMainMenu2(Graphics g) {
		animFrame++;
		if (animFrame > 100) {
			animFrame = 0;
		}

		// 界面
		g.drawImage(getCachedImage(125), 35, 56, 0);
		for (int i = 0; i < 3; i++) {
			// The integer division gives rows at 92, 125 and 159 (i * 67 / 2 = 0, 33, 67).
			g.drawImage(getCachedImage(120), 35, 92 + i * 67 / 2, 0); // 按钮
			drawTile(g, i, getCachedImage(119), 105, 115 + i * 33, 0, 0, 92, 23);

			if (i == 0) {
				g.drawImage(getCachedImage(115), 53, 168, 0); // 图标
			} else if (i == 1) {
				g.drawImage(getCachedImage(116), 53, 168, 0);
			} else {
				g.drawImage(getCachedImage(117), 53, 168, 0);
			}
		}

		// Redraws the three buttons in an order that depends on hudX. The selected row is painted
		// after the row below it, so it covers it where the images overlap.
		if (hudX == 0) {
			g.drawImage(getCachedImage(120), 35, 159, 0);
			drawTile(g, 2, getCachedImage(119), 105, 181, 0, 0, 92, 23);
			g.drawImage(getCachedImage(117), 53, 168, 0); // 图标

			g.drawImage(getCachedImage(120), 35, 125, 0);
			drawTile(g, 1, getCachedImage(119), 105, 148, 0, 0, 92, 23);
			g.drawImage(getCachedImage(116), 53, 134, 0); // 图标

			g.drawImage(getCachedImage(120), 35, 92, 0);
			drawTile(g, 0, getCachedImage(119), 105, 115, 0, 0, 92, 23);
			g.drawImage(getCachedImage(115), 53, 100, 0); // 图标
		} else if (hudX == 1) {
			g.drawImage(getCachedImage(115), 53, 100, 0); // 图标
			g.drawImage(getCachedImage(120), 35, 159, 0);
			g.drawImage(getCachedImage(117), 53, 168, 0); // 图标
			drawTile(g, 2, getCachedImage(119), 105, 181, 0, 0, 92, 23);

			g.drawImage(getCachedImage(120), 35, 125, 0);
			g.drawImage(getCachedImage(116), 53, 134, 0); // 图标
			drawTile(g, 1, getCachedImage(119), 105, 148, 0, 0, 92, 23);

		} else if (hudX == 2) {
			g.drawImage(getCachedImage(120), 35, 92, 0);
			drawTile(g, 0, getCachedImage(119), 105, 115, 0, 0, 92, 23);
			g.drawImage(getCachedImage(115), 53, 100, 0); // 图标
			g.drawImage(getCachedImage(120), 35, 125, 0);
			drawTile(g, 1, getCachedImage(119), 105, 148, 0, 0, 92, 23);
			g.drawImage(getCachedImage(116), 53, 134, 0); // 图标
			g.drawImage(getCachedImage(120), 35, 159, 0);
			drawTile(g, 2, getCachedImage(119), 105, 181, 0, 0, 92, 23);
			g.drawImage(getCachedImage(117), 53, 168, 0); // 图标
		}

		g.drawImage(getCachedImage(180), 80, 64, 0);
		g.drawImage(getCachedImage(195), 189, 130 + hudX * 34, 0); // 选择

		drawTile(g, 0, getCachedImage(152), 0, 294, 0, 0, 50, 26);
		drawTile(g, 1, getCachedImage(152), 190, 294, 0, 0, 50, 26);

		// 取得装备
		switch (hudX) {
		case 0:
			equipFlags[0] = true;
			equipFlags[1] = false;
			equipFlags[2] = false;
			break;
		case 1:
			equipFlags[0] = false;
			equipFlags[1] = true;
			equipFlags[2] = false;
			break;
		case 2:
			equipFlags[0] = false;
			equipFlags[1] = false;
			equipFlags[2] = true;
			break;
		}
	}

	// 竖排绘制字库中的字符
	private static void drawGlyphString(final Graphics g, final String s, final int x, final int y, final int color, final int fontIndex) {
		int spacing = 0;
		// An unlisted fontIndex leaves spacing at 0, which stacks every character at the same y.
		switch (fontIndex) {
		case 0:
			spacing = 15;
			break;
		case 1:
			spacing = 25;
			break;
		case 2:
			spacing = 13;
			break;
		}
		// Each character is drawn twice, one pixel apart vertically, and the digit 0 is shifted 3
		// pixels right. A character that cannot be drawn is logged and skipped, so the rest of the
		// string still draws.
		for (int j = 0; j < s.length(); j++) {
			try {
				if (s.substring(j, j + 1).equals("0")) {
					FontRenderer.drawGlyph(lookupText(s.substring(j, j + 1)),
							g, 12, x + 3, y + j * spacing + 1, color);
					FontRenderer.drawGlyph(lookupText(s.substring(j, j + 1)),
							g, 12, x + 3, y + j * spacing, color);
				} else {
					FontRenderer.drawGlyph(lookupText(s.substring(j, j + 1)),
							g, 12, x, y + j * spacing + 1, color);
					FontRenderer.drawGlyph(lookupText(s.substring(j, j + 1)),
							g, 12, x, y + j * spacing, color);
				}
			} catch (final Exception e) {
				e.printStackTrace();
				logMessage("字库中找不到：" + s.substring(j, j + 1));
			}
		}
	}

	private void handleItemShopInput() {
		if (isKeyDown(260)) { // -
			// Moving up from row 0 wraps to the last row.
			if (--hudX < 0) {
				hudX = saveMenuRows - 1;
				return;
			}
		} else {
			if (isKeyDown(2056)) { // +
				hudX = (byte) ((hudX + 1) % saveMenuRows);
				return;
			}
			if (isKeyDown(32)) {
				switch (hudX) {
				case 0: // 护盾
					if (hasPaidVersion) {
						if (itemOwned[2] == 0 && !shieldOn) {
							if (getInstance().verifyCode(2, TextResources.tipTexts[2], 20)) {
								getInstance().handleEvent(true, 2);
								return;
							}
							getInstance().handleEvent(false, 2);
							return;
						}
						showDialog("护盾功能以开启");
						return;
					}
					if (shieldOn) {
						break;
					}
					shieldOn = true;
					showDialog("购买成功");
					return;
				case 1: // 双倍积分
					if (hasPaidVersion) {
						if (itemOwned[3] == 0 && !doubleScoreOn) {
							if (getInstance().verifyCode(3, TextResources.tipTexts[3], 20)) {
								getInstance().handleEvent(true, 3);
								return;
							}
							getInstance().handleEvent(false, 3);
							return;
						}
						showDialog("双倍积分以开启");
						return;
					}
					if (doubleScoreOn) {
						showDialog("双倍积分以开启");
						return;
					}
					doubleScoreOn = true;
					showDialog("购买成功");
					return;
				case 2: // 金钱
					if (coins2 < 99999) {
						if (hasPaidVersion) {
							if (getInstance().verifyCode(4, TextResources.tipTexts[4], 20)) {
								getInstance().handleEvent(true, 4);
								return;
							}
							getInstance().handleEvent(false, 4);
							return;
						}
						coins2 += 2000;
						showDialog("购买成功");
						return;
					}
					break;
				default:
					return;
				}
				// Reached through the breaks in case 0, when the shield is already on, and case 2,
				// when coins are at the cap.
				showDialog("护盾功能以开启");
				return;
			}
			if (isKeyDown(64)) { // 退出钥
				equipFlags[0] = false;
				equipFlags[1] = false;
				equipFlags[2] = false;
				// The equip flags are cleared before leaving, so the next paint of the item menu
				// sets them from hudX again.
				resetItemShop();
				changeState((byte) 10, 2, null);
			}
		}
	}

	/**
	 * Only count 1 substitutes anything; other counts return text unchanged. The level comes from
	 * skillLevels[bagCountB], not from index, so callers must pass bagCountB as index. At level 3,
	 * value2 reads upgradeCosts[index][3] and value3 reads effectValues[index][4], so texts using
	 * them need rows that long.
	 */
	private static String formatDescription(String text, final int count, final int index) {
		formattedText = text;
		switch (count) {
		case 1:
			if (text.indexOf("value1") != -1) {
				formattedText = replaceString(text, "value1",
						String.valueOf(LevelData.effectValues[index][skillLevels[bagCountB]]));
			}
			if (text.indexOf("value2") != -1) {
				formattedText = replaceString(formattedText, "value2",
						String.valueOf(LevelData.upgradeCosts[index][skillLevels[bagCountB]]));
			}
			if (text.indexOf("value3") != -1) {
				formattedText = replaceString(formattedText, "value3",
						String.valueOf(LevelData.effectValues[index][skillLevels[bagCountB] + 1]));
			}
			break;
		}
		return formattedText;
	}

	private void drawPagedText(final Graphics g, final int x, final int y, final int w, final int visibleH, final String text, final boolean flag) {
		// States 6 and 5 show fixed text arrays and keep the current page. Other states wrap the
		// given text at '^' and width w, and restart at page 0.
		if (GameCanvas2.currentState == 6) {
			labelsB = TextResources.introTexts;
		} else if (GameCanvas2.currentState == 5) {
			labelsB = TextResources.promoInfo;
		} else {
			if (!currentText.equals(text) || !labelsB.equals(text)) {
				currentText = text;
				labelsB = wrapText(text, font, w, '^');
				codeByte = 0;
			}
		}
		g.setColor(8866340);
		// visibleH must be at least one font height, or linesPerPage becomes 0 and the division
		// below throws.
		linesPerPage = (byte) (visibleH / font.getHeight());
		// Page count is rounded up. For example, 7 lines at 3 per page gives 7 / 3 = 2, plus 1 for
		// the remainder, so 3 pages.
		menuCount2 = (byte) (labelsB.length / linesPerPage);
		if (labelsB.length % linesPerPage != 0) {
			menuCount2++;
		}
		// Only the lines of page codeByte are drawn, each offset by its position within the page.
		for (int i = codeByte * linesPerPage; i < (codeByte + 1) * linesPerPage; i++) {
			if (i < labelsB.length) {
				if (flag) {
					g.drawString(labelsB[i], x + (w - font.stringWidth(labelsB[i])) / 2, y + (i % linesPerPage)
							* font.getHeight(), 0);
				} else {
					g.drawString(labelsB[i], x, y + (i % linesPerPage)
							* font.getHeight(), 0);
				}
			}
		}

		// Resets the clip to the full 240x320 screen before the page indicator is drawn.
		g.setClip(0, 0, 240, 320);
		// 箭头
		if (menuCount2 > 1) {
			if (GameCanvas2.currentState == 6 || GameCanvas2.currentState == 5 || GameCanvas2.currentState == 31
					|| GameCanvas2.currentState == 29 || GameCanvas2.currentState == 32) {
				final String temp = String.valueOf(codeByte + 1) + "/" + String.valueOf(menuCount2);
				// Each glyph in the page indicator is 96 / 12 = 8 pixels wide. "1/3" is 24 pixels,
				// so it starts at (240 - 24) / 2 = 108.
				final int aa = (240 - 96 / "0123456789:/".length() * temp.length()) / 2;
				drawNumber(g, getCachedImage(164), temp, "0123456789:/", aa, y + visibleH, 96
						/ "0123456789:/".length(), 9, 0, 0, temp.length());

				// defenseType is the blink timer for the page arrows. It wraps at 100, and the
				// arrows swing between 8 and 4 pixels out from the indicator.
				defenseType++;
				if (defenseType > 100) {
					defenseType = 0;
				}
				if (defenseType % 6 < 3) {
					drawTile(g, 0, getCachedImage(153), aa - 8 - 7, y + visibleH, 6, 0, 7, 5);
					drawTile(g, 0, getCachedImage(153), aa + 8 + 96
							/ "0123456789:/".length() * temp.length(), y + visibleH, 5, 0, 7, 5);
				} else {
					drawTile(g, 0, getCachedImage(153), aa - 4 - 7, y + visibleH, 6, 0, 7, 5);
					drawTile(g, 0, getCachedImage(153), aa + 4 + 96
							/ "0123456789:/".length() * temp.length(), y + visibleH, 5, 0, 7, 5);
				}
			} else {
				if (visibleH > 62) {
					// Centres the 48-pixel-tall vertical page hint in the text area. Areas of 62
					// pixels or less use a fixed offset instead.
					final int temp2 = (visibleH - 48) / 2;

					g.drawImage(getCachedImage(153), x + w + 10, y - 2, 0);
					drawGlyphString(g, "0键翻页", x + w + 8, y + temp2, 11, 2);
					drawTile(g, 0, getCachedImage(153), x + w + 10, y + visibleH + 2,
							3, 0, 7, 5);
				} else {
					g.drawImage(getCachedImage(153), x + w + 10, y - 2, 0);
					drawGlyphString(g, "0键翻页", x + w + 8, y + 5 - 2, 11, 2);
					drawTile(g, 0, getCachedImage(153), x + w + 10, y + 5 + 48 + 2,
							3, 0, 7, 5);
				}
			}
		}
	}

	private void drawConfirmScreen(final Graphics g) {
		animFrame++;
		if (animFrame > 100) {
			animFrame = 0;
		}

		for (int i = 0; i < 4; i++) { // 按钮
			g.drawImage(getCachedImage(125), 35, 60 + i * 34, 0);

			if (i == 0) {
				g.drawImage(getCachedImage(181), 80, 66, 0); // 图标
			} else if (i == 1) {
				g.drawImage(getCachedImage(183), 80, 100, 0);
			} else if (i == 2) {
				g.drawImage(getCachedImage(184), 80, 134, 0);
			} else {
				g.drawImage(getCachedImage(182), 80, 168, 0);
			}
		}
		// 选择
		g.drawImage(getCachedImage(195), 189, 88 + commandIndex * 34, 0);
		// 装饰
		drawTile(g, 0, getCachedImage(152), 0, 294, 0, 0, 50, 26);
		drawTile(g, 1, getCachedImage(152), 190, 294, 0, 0, 50, 26);

		// If both flags are set, the second banner is drawn over the first.
		if (listFlag) {
			drawBox(g, 0, GameCanvas2.dialogHeight, 240, GameCanvas2.bannerHeight);
			drawOutlinedString(g, "是否保存并替换原有存档？",
					(240 - font.stringWidth("是否保存并替换原有存档？")) / 2,
					GameCanvas2.bannerTextY);
		}

		if (dirty) {
			drawBox(g, 0, GameCanvas2.dialogHeight, 240, GameCanvas2.bannerHeight);
			drawOutlinedString(g, "是否返回主菜单?",
					(240 - font.stringWidth("是否返回主菜单?")) / 2,
					GameCanvas2.bannerTextY);
		}
	}
}
