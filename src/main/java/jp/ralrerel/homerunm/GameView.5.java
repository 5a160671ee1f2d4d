package jp.ralrerel.homerunm;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static SurfaceDrawer graphics;
	BitmapHolder fieldSprite;
	Random random;
	private boolean paused;
	private byte screenMode;
	private boolean hideBall, isFirst, screenOff;
	private int gamesPlayed, ballCountI, pitchType, bonusPoints, lastSceneId,
			animPhase, barX;
	private long startTick;
	private int pitchTimer, ballZ, arcHeight, arcSpeed, bar;
	private boolean frameMarker, altMode, curveBall, ballActive, isDirty,
			isLocked, isVisible;
	private int baseX, baseY;
	private SurfaceDrawer canvas;
	private int anchorX, period, ballVx, ballVy;
	private boolean advancedMode, fastMode;
	BitmapHolder batSprite;
	private boolean isOut, isStrike, isBall, isHit, flagM;
	private int activeMask;
	private boolean needRedraw;
	BitmapHolder bat;
	private int boundCount;
	BitmapHolder ballSprite;
	private boolean dialogueOpen;
	private int rect2;
	private boolean arrowShown, flagEH;
	private int activeScreen, comboLeft, effectIndexC, effectIndexD,
			effectIndexE, cellHeight, itemCount, countFC, playerId;
	private String msg;
	private int msgId;
	private boolean msgShown;
	private int cursorRow, msgCount;
	BitmapHolder ballImage, ball, extraSprite;
	public int flags;
	private int[] counters = new int[19];
	private int[] atBats = new int[19];
	final String[] modeLabels = { "本数ランキング", "飛距離ランキング" };
	private boolean[] timerFired;
	private long[] timerDeadlines;
	private int[] touchXs, touchYs;
	private int[] ballIds, ballIndices, itemWidth, itemHeight, slotX, slotY,
			slotW, slotH, boundIds;
	private boolean[] buttonPressed;
	private StringBuffer[] entryTexts;
	private boolean[] cellEnabled;
	private int[] buttonX, buttonY, buttonW, buttonH, buttonValue, buttonIds;
	private String[] buttonLabels, buttonHints;
	final int entryCount;
	private int state;

	private void addItem(int x, int y, int w, int h, int base, String label) {
		int value = base + 7;
		buttonX[itemCount] = x;
		buttonY[itemCount] = y;
		buttonLabels[itemCount] = label;
		buttonHints[itemCount] = null;
		buttonW[itemCount] = w;
		buttonIds[itemCount] = graphics.getTextSize();
		buttonH[itemCount] = h;
		buttonValue[itemCount] = value;
		itemCount++;
		boolean hit = findHitIndex(touchXs[0], touchYs[0], false) == value;
		showDialogue(value, hit);
	}

	private void addItemPair(int x, int y, int w, int h, int base,
			String label, String subLabel) {
		int value = base + 7;
		buttonX[itemCount] = x;
		buttonY[itemCount] = y;
		buttonLabels[itemCount] = label;
		buttonHints[itemCount] = subLabel;
		buttonW[itemCount] = w;
		buttonIds[itemCount] = graphics.getTextSize();
		buttonH[itemCount] = h;
		buttonValue[itemCount] = value;
		itemCount++;
		boolean hit = findHitIndex(touchXs[0], touchYs[0], false) == value;
		showDialogue(value, hit);
	}

	private void drawSlot(int slotIdx, int x, int y, int w, int h,
			boolean frame, String text) {
		if (text == null) {
			return;
		}
		int[] dp = getSpeedAdjust(slotIdx, x, y);
		int dx = dp[0];
		int dy = dp[1];
		int absX = x + dx;
		int absY = y + dy;
		int key = remapKeyCode(slotIdx, absX, absY);

		if (advancedMode && fastMode && absY > 240) {
			BitmapHolder sprite = getSprite(slotIdx);
			int imgW = sprite == null && w != -1 && h != -1 ? w : sprite
					.getLogicalWidth();
			switch (slotIdx) {
			case 7:
				if (isLocked)
					slotIdx = 8;
				break;
			case 8:
				if (isLocked)
					slotIdx = 7;
				break;
			case 2:
				slotIdx = 3;
				break;
			case 3:
				slotIdx = 2;
				break;
			case 9:
				if (!isVisible && (!isDirty || (flags & 4) == 0) && isDirty)
					break;
				slotIdx = 10;
				break;
			case 10:
				if (!isVisible && (!isDirty || (flags & 4) == 0) && isDirty)
					break;
				slotIdx = 9;
				break;
			case 20:
				slotIdx = 22;
				text = "3";
				break;
			case 22:
				slotIdx = 20;
				text = "1";
				break;
			case 23:
				slotIdx = 25;
				text = "6";
				break;
			case 25:
				slotIdx = 23;
				text = "4";
				break;
			case 26:
				slotIdx = 28;
				text = "9";

				break;
			case 28:
				slotIdx = 26;
				text = "7";
				break;
			case 11:
				if (flagM)
					slotIdx = 12;
				break;
			case 12:
				if (flagM)
					slotIdx = 11;
				break;
			}
			key = 240 - (key + imgW);
			if (ballActive) {
				switch (slotIdx) {
				case 0:
				case 1:
					key += 12;
					break;
				}
			}
		}

		// find existing slot or next free index
		boolean isNew;
		int idx = indexOfBall(slotIdx);
		if (w == -1 || h == -1) {
			BitmapHolder sprite = getSprite(slotIdx);
			w = sprite.getLogicalWidth();
			h = sprite.getLogicalHeight() / 2;
		}
		if (idx == -1) {
			idx = boundCount;
			isNew = true;
		} else {
			isNew = false;
		}
		slotX[idx] = key;
		slotY[idx] = absY;
		slotW[idx] = w;
		slotH[idx] = h;

		int finalX = key;
		if (!advancedMode && isWaiting()) {
			if (finalX < 200) {
				finalX = (finalX * frameDelay()) / 100;
			} else {
				int temp = finalX - (400 - anchorX);
				finalX = anchorX - (((anchorX - temp) * frameDelay()) / 100);
			}
		}

		if (isWaiting() && 19 <= slotIdx && slotIdx <= 0x1c)
			finalX += 2;

		int finalY = (absY - 108 - 24)
				* frameDelay()
				/ 100
				+ (108 + 24);
		int finalW = percentOf(w);
		int finalH = percentOf(h);
		if (text != null) {
			ballIds[idx] = finalX;
			ballIndices[idx] = finalY;
			itemWidth[idx] = finalW;
			itemHeight[idx] = finalH;
			boundIds[idx] = slotIdx;
			buttonPressed[idx] = frame;
			entryTexts[idx] = new StringBuffer(text);
		} else {
			if (ballIds[idx] != finalX || ballIndices[idx] != finalY) {
				if (!graphics.isOffscreenLocked()) {
					updateLabels("", "", "", "");
				}
				ballIds[idx] = finalX;
				ballIndices[idx] = finalY;
			}
		}
		if (isNew)
			boundCount++;
	}

	private void setMenuItems(int slot0, int slot1, int slot2, int slot3,
			int num, boolean en0, boolean en1, boolean en2) {
		activeScreen = state;
		effectIndexC = slot0;
		effectIndexD = slot1;
		effectIndexE = slot2;
		cellHeight = slot3;
		comboLeft = num;
		for (int i = 0; i < num; i++) {
			cellEnabled[i] = true;
		}
		if (num > 0)
			cellEnabled[0] = en0;
		if (1 < num)
			cellEnabled[1] = en1;
		if (2 < num)
			cellEnabled[2] = en2;
		clearHold();
	}

	private void drawFrame(int x, int y, int w, int h, boolean ptr) {
		int i;
		if (dialogueOpen) {
			if (ptr) {
				fillRectColor(x, y, w, h, Color.rgb(255, 128, 0));
			} else {
				fillRectColor(x, y, w, h, Color.rgb(0, 0, 0));
				w = w - 1;
				h = h - 1;
				for (i = 0; i < h; i++) {
					fillRectColor(x, y + i, w, 1, Color.rgb(11900 / ((i * 15)
							/ (h - 1) + 50), 11900 / ((i * 15) / (h - 1) + 50),
							11900 / ((i * 15) / (h - 1) + 50)));
				}
			}
		} else {
			if (ptr) {
				fillRectColor(x, y, w, h, Color.rgb(255, 128, 0));
			} else {
				fillRectColor(x, y, w, h, Color.rgb(0, 0, 0));
				w = w - 1;
				h = h - 1;
				for (i = 0; i < h; i++) {
					fillRectColor(x, y + i, w, 1, Color.rgb(4000 / ((i * 35)
							/ (h - 1) + 50), 8000 / ((i * 35) / (h - 1) + 50),
							12750 / ((i * 35) / (h - 1) + 50)));
				}
			}
		}
	}

	private void addArrow(int x, int y, int type, boolean big) {
		String arrow = "";
		if (big && x > 120)
			x -= 8;
		switch (type) {
		case 3: // left
			arrow = "←";
			break;
		case 4: // right
			arrow = "→";
			break;
		case 5: // up
			arrow = "↑";
			break;
		case 6: // down
			arrow = "↓";
			break;
		}

		buttonX[itemCount] = x;
		buttonY[itemCount] = y;
		buttonLabels[itemCount] = arrow;
		buttonHints[itemCount] = null;
		buttonW[itemCount] = (big ? 8 : 0) + (graphics.textWidth(arrow) + 8);
		buttonIds[itemCount] = graphics.getTextSize();
		buttonH[itemCount] = (big ? 4 : 0) + (buttonIds[itemCount] + 4);
		buttonValue[itemCount] = type;
		switch (type) {
		case 3:
		case 4:
			rect2 = this.state;
			arrowShown = true;
			break;
		}
		itemCount++;
		boolean hit = findHitIndex(touchXs[0], touchYs[0], false) == type;
		showDialogue(type, hit);
	}

	private void drawStatLine(int y, int index, boolean asFraction) {
		if (counters[index] == 0) {
			drawTextColor("？？？", 40, y, Color.rgb(0, 0, 0));
		} else {
			if (index == 18) {
				drawTextColor("トータル", 40, y, Color.rgb(0, 0, 0));
			} else {
				String str = getStageName(index);
				drawTextColor(str, 40, y, Color.rgb(0, 0, 0));
			}
			if (asFraction) {
				String str = atBats[index] + "/" + counters[index];
				drawTextColor(str,
						200 - canvas.textWidth(str), y, Color.rgb(0, 0, 0));
			} else {
				int num = (atBats[index] * 1000 / counters[index]);
				String str;
				if (num == 1000) {
					str = "1.000";
				} else {
					str = " ." + padZero(num, 3);
				}
				drawTextColor(str,
						200 - canvas.textWidth(str), y, Color.rgb(0, 0, 0));
			}
		}
	}

	private void drawLabelAt(int kind, String label, int x, int y, int w,
			int h, boolean pressed) {
		if (isWaiting()) {
			graphics.setFontSize(10);
		}

		int textX = maxLineWidth(label);
		int textH = graphics.getTextSize();
		BitmapHolder sprite = getSprite(kind);
		int drawY;
		if (ballActive) {
			switch (kind) {
			case 0:
				x = baseX + percentOf(27) - ballVx;
				drawY = baseY + percentOf(4) - ballVy;
				break;
			case 1:
				x = baseX + percentOf(27) - ballVx;
				drawY = baseY + percentOf(51) - ballVy;
				break;
			case 2:
				x = baseX - percentOf(0) - ballVx;
				drawY = baseY + percentOf(31) - ballVy;
				break;
			case 3:
				x = baseX + percentOf(47) - ballVx;
				drawY = baseY + percentOf(31) - ballVy;
				break;
			default:
				drawY = y;
				break;
			}
		} else {
			drawY = y;
		}

		// draw button background
		if (sprite != null) {
			graphics.drawImageRegionScaled(
					sprite,
					x,
					drawY,
					0,
					pressed ? (sprite.getLogicalHeight() / 2) : 0,
					sprite.getLogicalWidth(),
					sprite.getLogicalHeight() / 2,
					frameDelay());
		} else {
			fillRectColored(x, drawY, w, h, pressed ? Color.rgb(51, 51, 51)
					: Color.rgb(0, 0, 0));
		}
		if (pressed) {
			drawY++;
		}
		if (14 <= kind && kind <= 18) {
			graphics.setFontSize(graphics.getTextSize() - 2);
			textX = maxLineWidth(label);
			textH = graphics.getTextSize();
		}
		int newlineIdx = label.indexOf("\n");
		if (newlineIdx >= 0) {
			String line1 = label.substring(0, newlineIdx);
			String line2 = label.substring(newlineIdx + 1);

			textH = textH + (graphics.getTextSize() + 1);
			if (14 <= kind && kind <= 18) {
				drawTextWithColor(
						line1,
						x + (w - textX) / 2,
						y + (h - textH) / 2 + 0,
						Color.rgb(170, 170, 170));
				drawTextWithColor(
						line2,
						x + (w - textX) / 2,
						y + (h - textH) / 2 + graphics.getTextSize() + 0,
						Color.rgb(170, 170, 170));
			} else {
				drawTextOutlined(
						line1,
						x + (w - textX) / 2,
						drawY + (h - textH) / 2 - 1 + 0,
						Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 0));
				drawTextOutlined(
						line2,
						x + (w - textX) / 2,
						drawY + (h - textH) / 2 + graphics.getTextSize() + 0,
						Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 0));
			}
		} else {
			if (14 <= kind && kind <= 18) {
				drawTextWithColor(
						label,
						x + (w - textX) / 2,
						y + (h - textH) / 2 - 1 + 0,
						Color.rgb(170, 170, 170));
			} else {
				drawTextOutlined(
						label,
						x + (w - textX) / 2,
						drawY + (h - textH) / 2 - 2 + 0,
						Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 0));
			}
		}
		graphics.setFontSize(12);
	}

	private void setSlotFlag(int kind, boolean value) {
		int idx = indexOfBall(kind);
		if (idx >= 0) {
			buttonPressed[idx] = value;
		}
	}

	private void updateTimers(long nowMs) {
		for (int i = 1; i < 26; i++) {
			if (this.timerDeadlines[i] != 0 && this.timerDeadlines[i] <= nowMs) {
				this.timerFired[i] = true;
				this.timerDeadlines[i] = 0;
				int bit = 1 << i;
				activeMask = activeMask & ~bit;
				return;
			}
		}
	}

	private void showMessage(String text, int resultCode) {
		graphics.beginDraw();
		graphics.setFontSize(12);
		fillGradientRect(60, 100, 120, 40);
		if (frameMarker) {
			drawTextOutlined("何かキーを\n押してください", 60 + 6, 100 + 8,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		} else {
			drawTextOutlined("スクリーンタッチで\nキーボード表示", 60 + 6, 100 + 8,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
		graphics.postSurface();
		this.msg = text;
		this.msgId = resultCode;
		msgShown = true;
	}

	private void drawLines(String text, int x, int y) {
		y += graphics.getTextSize() - graphics.getFontDescent();
		int pos;
		int prev;
		prev = 0;
		while (true) {
			pos = text.indexOf('\n', prev);
			if (pos == -1) {
				graphics.drawText(text.substring(prev), x, y);
				break;
			} else {
				graphics.drawText(text.substring(prev, pos), x, y);
				prev = pos + 1;
				y += 16;
			}
		}
	}

	private void drawTextWithColor(String text, int x, int y, int color) {
		graphics.setColor(color);
		drawLines(text, x, y);
	}

	private void drawTextOutlined(String text, int x, int y, int innerColor,
			int outerColor) {
		drawTextWithColor(text, x, y + 1, outerColor);
		drawTextWithColor(text, x + 1, y, outerColor);
		drawTextWithColor(text, x, y - 1, outerColor);
		drawTextWithColor(text, x - 1, y, outerColor);
		drawTextWithColor(text, x, y, innerColor);
	}

	private void showDialog(String message, int y, int paneWidth,
			boolean ptr) {
		int x = (240 - paneWidth) / 2;
		String wrapped = wrapText(message, paneWidth);
		int height = (countChar(wrapped, '\n') + 1) * 14;
		drawBox2(x - 8, y - 4, paneWidth + 16, height + 24);
		drawCenteredMessage(message, y, Color.rgb(0, 0, 0), paneWidth);
		drawTextWithShadow("はい", 80, y + 4 + height, Color.rgb(0, 0, 0),
				ptr ? Color.rgb(128, 128, 255) : Color.rgb(255, 255, 255));
		drawTextWithShadow("いいえ", 134, y + 4 + height, Color.rgb(0, 0, 0),
				ptr ? Color.rgb(255, 255, 255) : Color.rgb(128, 128, 255));
		beginFrame();
		addButton(80, y + 4 + height, 0);
		addButton(134, y + 4 + height, 1);
	}

	private void showTextPanel(String text, int y, boolean ptr) {
		int w = measureText(text);
		showDialog(text, y, w, ptr);
	}

	private void drawButton(String text, String sub, int x, int y, int w,
			int h, int lineH, boolean ptr) {
		int oldSize = graphics.getTextSize();
		graphics.setFontSize(lineH);
		int textW = maxLineWidth(text);
		drawFrame(x, y, w, h, ptr);
		if (sub == null) {
			if (ptr) {
				drawTextColor(text, x + (w - textW) / 2, y + (h - lineH) / 2,
						Color.rgb(0, 0, 0));
			} else {
				drawTextOutlined(text, x + (w - textW) / 2, y + (h - lineH) / 2,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			}
		} else {
			int subW = maxLineWidth(sub);
			if (ptr) {
				drawTextColor(text, x + 8, y + (h - lineH) / 2,
						Color.rgb(0, 0, 0));
				drawTextColor(sub, x + w - subW - 8, y + (h - lineH) / 2,
						Color.rgb(0, 0, 0));
			} else {
				drawTextOutlined(text, x + 8, y + (h - lineH) / 2,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				drawTextOutlined(sub, x + w - subW - 8, y + (h - lineH) / 2,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			}
		}
		graphics.setFontSize(oldSize);
	}

	private void drawRow(String wrapped, String plain, String hint, int i) {
		int rowY = 50 + i * 18;
		drawTextColor(wrapped, 48, rowY, Color.rgb(255, 255, 255));
		drawTextColor(plain, 185, rowY, Color.rgb(255, 255, 255));
		if (i == 0) {
			endFrame();
		}
		addItemPair(36, rowY, 180, 16, i, wrapped, plain);
		if (cursorRow == i) {
			drawArrow(24, rowY + 6, Color.rgb(255, 255, 0), 1);
			drawCenteredMessage(hint, 80 * 2, Color.rgb(255, 255, 255), 100 * 2);
		}

	}

	private void updateLabels(String out, String strike, String ball,
			String hit) {
		if ((flagEH && (altMode || curveBall))
				|| (state == -4)) {
			return;
		}
		if ((!altMode)
				&& advancedMode
				&& ((flags & 2) != 0)) {
			switch (state) {
			case -10399:
			case -10398:
			case 0:
			case 5:
				break;
			default:
				return;
			}
		}
		isOut = updateEntry(7, out);
		isStrike = updateEntry(8, strike);
		isBall = updateEntry(9, ball);
		isHit = updateEntry(10, hit);
		flushButtonTaps();
	}

	private void drawIcon(BitmapHolder image) {
		canvas.drawImage(image, 30, 125);
	}

	private void updateTick(boolean countUp) {
		gamesPlayed++;
		if (gamesPlayed % 20 == 0) {
			if (lastSceneId < 1) {
				lastSceneId++;
			}
			if (animPhase < 1) {
				animPhase++;
			}
		}
		if (gamesPlayed % 5 == 0) {
			bonusPoints++;
		}
		if (gamesPlayed % 5 == 3) {
			pitchType = (randomInt(5) + 1);
			setRandomSeed(countFC + 1);
		} else {
			pitchType = 0;
		}
		if (countUp) {
			countFC++;
			if (countFC % 5 == 0) {
				if (ballCountI < 50 && countFC < 200) {
					ballCountI = ballCountI + 1;
				}
				if (bar < 5 && bar < countFC / 5) {
					bar++;
					state = 131;
					return;
				} else if (bar == 5 && countFC >= 40) {
					bar++;
					state = 131;
					return;
				}
			}
		}
		startRound();
	}

	private void drawList(String[] items, int x, int y, int w, int i) {
		int n = items.length;
		drawBox2(x, y - 4, w, n * 14 + 1 + 8);
		setMenuItems(x + 20, y + 3, maxTextWidth(items), 14, n, true,
				true, true);
		for (int j = 0; j < n; j++) {
			if (i == j) {
				drawArrow(x + 6, j * 14 + y + 8, Color.rgb(0, 0, 255), 1);
			}
			drawTextColor(items[j], x + 20, j * 14 + y + 3, Color.rgb(0, 0, 0));
			if (activeSlotValue() == j) {
				fillRectColor(x + 20 - 2, j * 14 + y + 3 - 1,
						maxTextWidth(items) + 4, canvas.getTextSize()
								+ 2, Color.rgb(255, 128, 0));
				drawTextColor(items[j], x + 20, j * 14 + y + 3, Color.rgb(0, 0, 0));
			}
		}
	}

	private boolean handleKey(int type, float x, float y, int index) {
		boolean consumed = true;

		switch (state) {

		case 87:
		case 89: {
			if (index <= 1)
				index = 1;

			if (type == 5)
				barX = (barX + index);
			if (type == 4)
				barX = (barX - index);
			int i = getLevel();
			if (barX <= i + 95 - 5)
				barX = (i + 95 - 5);
			if (barX >= (145 - (i - 5))) {
				i -= 5;
				barX = 145 - i;
			}
			if (index > 0)
				needRedraw = true;
		}
			break;
		default: {
			consumed = false;
		}
			break;
		}

		return consumed;
	}

	private boolean inRect(int minX, int maxX, int minY, int maxY, int px,
			int py) {
		return minX <= px && px <= maxX && minY <= py && py <= maxY;
	}

	private boolean handleTouch(int action, int index, int historySize,
			float[] xs, float[] ys) {
		boolean mbr;

		synchronized (LockHolder.lock) {
			mbr = !graphics.isSurfaceLocked();
			if (mbr) {
				switch (action) {
				case 0:
					handleTouch(
							(int) xs[index],
							(int) ys[index],
							index);
					break;

				case 1:
					setTouchPosition((int) xs[index], (int) ys[index], index);
					break;

				case 2:
					for (int i = 0; i < historySize; i++) {
						moveTouchTarget((int) xs[i], (int) ys[i], i);
					}
					break;
				}
			}
		}
		return mbr;
	}

	private boolean submitScore(int level, int mode, String comment,
			int stageIdx) {
		if (comment.length() > 20) {
			comment = comment.substring(0, 20);
		}
		String urlBase;
		urlBase = "http://ranking.example/app/HomeRunM/rankingreg.php?app=HomeRunM_"
				+ (stageIdx + 1) + "&score=";
		String pass = makePassword(level);
		urlBase += pass + "&id=" + playerId + "&comment=" + urlEncode(comment);
		String resp = fetchText(urlBase);
		String[] lines = splitLines('|', resp);
		return (lines[0].equals("OK") ? true : false);
	}

	private byte[] readStream(InputStream in) throws IOException {
		byte[] buf = new byte[20480];
		int total = 0;
		for (;;) {
			int chunk = in.read(buf, total, buf.length - total);
			if (chunk <= 0) {
				break;
			}
			total += chunk;
		}
		byte[] result = new byte[total];
		System.arraycopy(buf, 0, result, 0, total);
		return result;
	}

	private String[] splitLines(char delim, String s) {
		int i;
		int count = 0;
		int pos;

		for (i = 0; i < 22; i++) {
			s += delim;
		}
		pos = s.indexOf(delim);
		while (pos >= 0) {
			count++;
			pos = s.indexOf(delim, pos + 1);
		}
		String[] number = new String[count];
		count = 0;
		pos = s.indexOf(delim);
		int prev = 0;

		while (pos >= 0) {
			number[count] = s.substring(prev, pos);
			prev = pos + 1;
			pos = s.indexOf(delim, prev);
			count++;
		}
		return number;
	}

}
