package jp.ralrerel.homerunm;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	static Context  context;
	public static SurfaceDrawer graphics;
	public int configOption;
	private byte       phase;
	private boolean    hideBall;
	private boolean    hit;
	private boolean    needsSetup;
	private boolean    frameMarker;
	private boolean    hideShadow;
	private int        ballCount;
	private int        fallFrames;
	private int        gameState;
	private boolean    roundFinished;
	private int        stage;
	private int        ballCountI;
	private int        combo;
	private int        ballsLeft;
	private int        bestDistance;
	private int        ballSpeed;
	private int        barX;
	private int        fadeAlpha;
	private int        pitchCount;
	private int        arcHeight;
	private int        arcSpeed;
	private int        altitude;
	private int        idleTicks;
	private int        cursorX;
	private int        swingTimer;
	private int        batX;
	private boolean    layoutWide;
	private boolean    layoutSplit;
	private boolean    layoutVertical;
	private volatile boolean surfaceReady;
	private SurfaceDrawer  canvas;
	private HomeRunM activity;
	private float ballVz;
	private float ballAx;
	private boolean    advancedMode;
	private boolean    layoutStretch;
	BitmapHolder  ballSprite;
	private boolean    allowKeyBlock;
	private int   activeMask;
	private boolean    dpadUsed;
	private boolean    inputLocked;
	private boolean    dialogPending;
	private boolean    isEnabledK;
	private boolean    swapBackAndMenu;
	BitmapHolder  batSprite;
	private long        lastCenterTouchTime;
	private int         textCursor;
	private boolean     leftEdgeTouch;
	private boolean     rightEdgeTouch;
	private boolean     bottomEdgeTouch;
	private long        lastLeftTouchTime;
	private long        lastRightTouchTime;
	private long        lastBottomTouchTime;
	BitmapHolder  fieldSprite;
	private long        lastInterstitialTime;
	BitmapHolder  batTakeImage;
	private String playerName;
	private int        homeRunCount;
	private boolean    blinkState;
	private int rankingPosition;
	private int playerKey;
	private boolean isNewRecord;
	private int   fieldValue;
	private int bestRank;
	private int bestScore;
	private int entryCount;
	private int playerId;
	private int toggleCounter;
	private boolean needsRepaint;
	private int dialogResult;
	private int dialogStep;
	private int inputIndex;
	private boolean inputPending;
	BitmapHolder  ballImage;
	BitmapHolder  ballSprite2;
	BitmapHolder  ball;
	BitmapHolder  bat;
	BitmapHolder  backgroundImage;
	public int orientation;
	public int configX;
	public int flags;
	public int configZ;
	SoundClip  bgmPlayer = null;
	SoundClip  bgmSound  = null;
	BitmapHolder[]  ballFrames = new BitmapHolder[2];
	BitmapHolder[]  buttons = new BitmapHolder[7];
	BitmapHolder  backBuffer2 = BitmapHolder.createImage(240, 240);
	final String[] menuItems    = { "ゲーム開始", "状態確認", "成績表示", "オプション", "遊び方" };
	final String[] continueLabels  = { "初めから", "続きから" };
	final String[] saveLabels   = { "保存してタイトル", "保存せずタイトル", "保存して終了" };
	final String[] modeLabels = { "本数ランキング", "飛距離ランキング" };
	final int  maxBalls;
	private boolean[]  slotEnabled;
	private boolean[]  optionFlags;
	private int[]      slotDefaults;
	private int[]      slotValues;
	private boolean[]   keyPressed;
	private boolean[]   keyReleased;
	private long[]       keyHoldUntil;
	private int[] touchOffsetX;
	private int[] touchOffsetY;
	private StringBuffer nameBufferA;
	private StringBuffer nameBufferB;
	private boolean[] textFlags;
	private int[] boundIds;
	private boolean[]   buttonPressed;
	private boolean[]   enabledFlags;
	private int        state;
	private int[][]  records;

	private void drawStatus() {
		canvas.setFontSize(12);
		drawShadowedText("STAGE " + padLeft(stage, 3), 180, 99, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowedText("残り" + padLeft(ballCountI, 3) + "球", 180, 112, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowedText("HR数" + padLeft(homeRunCount, 3) + "本", 180, 125, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		switch (combo) {
		case 1:
			drawOutlinedText("良い調子！", 176, 224, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
			break;

		case 2:
			drawOutlinedText("絶好調だ！", 176, 224, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
			break;
		}
		canvas.setFontSize(24);
	}

	private String formatRecord(int typetd, int i) {
		return formatDistance(typetd, records[typetd][i]);
	}

	void drawScene2() {
		switch (idleTicks) {
		case 0:
			drawIcon(batTakeImage);
			break;

		case 1:
			drawIcon(ballSprite2);
			break;

		default:
			drawIcon(ball);
			break;
		}

		cursorX = idleTicks;
	}

	private void changeOrientation(int orient) {
		Log.i("MyTrace", "orient = " + orient + " andConfigOrient = " + orientation);
		Configuration configuration = getResources().getConfiguration();
		orientation = orient;
		surfaceReady = false;
		sleepMillis(250L);
		if ((orientation != 1 && orientation != -1 || configuration.orientation == 2)
				&& (orientation == 1 || orientation == -1 || configuration.orientation != 2)) {
			// the screen already matches the requested orientation
			applyOrientation(orientation, (int) ballVz, (int) ballAx);
			resizeScreen(getWidth(), getHeight());
		} else {
			orientation = orient;
			switch (orient) {
			case -1:
			case 1:
				activity.setRequestedOrientation(0);
				break;

			default:
				activity.setRequestedOrientation(1);
				break;
			}
			applyOrientation(orientation, (int) ballVz, (int) ballAx);
		}
		while (!surfaceReady) {
			sleepMillis(50L);
		}
		needsRepaint = true;
		nameBufferA = null;
		nameBufferB = null;
		nameBufferA = new StringBuffer("");
		nameBufferB = new StringBuffer("");
		textCursor = 0;
		activeMask = 0;
		textFlags[0] = false;
		resetInputState();
		for (int n = 0; n < 29; n++) {
			boundIds[n] = 0;
			buttonPressed[n] = false;
			enabledFlags[n] = false;
		}
		setupButtons();
	}

	private String formatDistance(int type, int d) {
		String fs = "";
		if (type == 0) {
			fs = "  " + d + "本";
		} else {
			fs = d / 10 + "." + d % 10 + "m";
		}
		return fs;
	}

	private void renderBackBuffer() {
		SurfaceDrawer saved = canvas;
		canvas = new SurfaceDrawer(backBuffer2);
		canvas.drawImage(backgroundImage, 0, 0);
		canvas.drawImage(buttons[batX], 95, 30);
		drawIcon(batTakeImage);
		canvas = saved;
	}

	private void restoreSlot(int id) {
		slotEnabled[id] = true;
		slotValues[id] = slotDefaults[id];
	}

	private int saveRecord(int score, int type) {
		int   offset = type * 56 + 104;
		boolean inserted = false;
		int   rank = 0;
		int   scr = 0;
		DataOutputStream out;
		try {
			out = SaveDataStore.beginWrite("0", offset);
		} catch (Exception localException) {
			return 0;
		}

		try {
			for (int i = 0; i < 10; i++) {
				if ((score >= records[type][i]) && (!inserted)) {
					out.writeInt(score);
					rank = i + 1;
					inserted = true;
				} else {
					out.writeInt(records[type][scr]);
					scr++;
				}
			}

			if (rank == 1) {
				records[type][0] = score;
				records[type][11] = randomInt(268435455);
				records[type][12] = randomInt(268435455);
				records[type][13] = randomInt(268435455);
				records[type][10] = rankFor(type);
				out.writeInt(records[type][10]);
				out.writeInt(records[type][11]);
				out.writeInt(records[type][12]);
				out.writeInt(records[type][13]);
			}
			out.close();
			SaveDataStore.flushToFile();

			DataInputStream in = SaveDataStore.readFile("0", type * 56 + 104);

			for (int i = 0; i < 10; i++) {
				records[type][i] = in.readInt();
			}
			in.close();
		} catch (Exception localException1) {
		}

		return rank;
	}

	private void redraw() {
		drawBuffer();
	}

	private void clearSlot(int id) {
		slotEnabled[id] = false;
	}

	// Snaps touches near the left/right screen edges outwards when an edge was touched shortly before.
	private int getNearTouchX(int x) {
		if (!advancedMode && !HomeRunM.isTablet) {
			long now = System.currentTimeMillis();
			if (now - lastCenterTouchTime >= 1200L) {
				boolean nearEdge = leftEdgeTouch || rightEdgeTouch;
				if (now - lastLeftTouchTime < 600L) {
					if (nearEdge && x >= 0 && x < 20) {
						Log.i("MyTrace", "getNearTouchX x=" + x + " -> x=-8");
						x = -8;
					}
					leftEdgeTouch = -128 <= x && x < 0;
				} else {
					leftEdgeTouch = false;
				}
				lastLeftTouchTime = now;
				if (now - lastRightTouchTime < 600L) {
					if (nearEdge && 220 <= x && x < 240) {
						Log.i("MyTrace", "getNearTouchX x=" + x + " -> x=248");
						x = 248;
					}
					rightEdgeTouch = 240 <= x && x < 288;
				} else {
					rightEdgeTouch = false;
				}
				lastRightTouchTime = now;
				if (24 <= x && x < 216) {
					lastCenterTouchTime = now;
				}
			}
		}
		return x;
	}

	private void drawBuffer() {
		canvas.drawImage(backBuffer2, 0, 0);
	}

	private boolean fetchRanking(int i, int type) {
		String url = "http://ranking.example/app/HomeRunM/rankingreg.php?app=HomeRunM_" + (type + 1) + "&score=" + makePassword(i) + "&id="
				+ playerId;
		String request = i == -1 ? url + "&getonly=on" : url;

		checkNews(false);
		String[] list = splitLines('|', fetchText(request));
		if (list == null || list.length < 9) {
			return false;
		}

		rankingPosition = parseField(list[1]);
		isNewRecord = parseField(list[2]) == 1;
		fieldValue = parseField(list[3]);
		bestRank = parseField(list[4]);
		bestScore = parseField(list[5]);
		entryCount = parseField(list[6]);
		playerId = parseField(list[7]);
		playerKey = parseField(list[8]);

		if (playerId == 0) playerId = -randomInt(1073741823);
		return list[0].equals("OK");
	}

	// Snaps touches just above the bottom edge downwards when the bottom edge was touched shortly before.
	private int getNearTouchY(int y) {
		if (advancedMode && !HomeRunM.isTablet) {
			long now = System.currentTimeMillis();
			if (now - lastCenterTouchTime >= 1200L) {
				if (now - lastBottomTouchTime < 600L) {
					if (bottomEdgeTouch && 220 <= y && y < 240) {
						Log.i("MyTrace", "getNearTouchY y=" + y + " -> y=248");
						y = 248;
					}
					bottomEdgeTouch = 240 <= y && y <= 263;
				} else {
					bottomEdgeTouch = false;
				}
				lastBottomTouchTime = now;
				if (24 <= y && y < 216) {
					lastCenterTouchTime = now;
				}
			}
		}
		return y;
	}

	private String padLeft(int i, int d) {
		String str = "" + i;
		int   space = d - str.length();
		while (space-- > 0) {
			str = " " + str;
		}
		return str;
	}

	private void drawGame() {
		canvas.drawImageRegion(backgroundImage, 85, 150, 85, 150, 70, 65);
		if (needsSetup) {
			if (gameState == 0) {
				drawBuffer();
			} else {
				drawMessage();
			}
			drawStatus();
			needsSetup = false;
		}

		drawGauge();
		drawIcon(batTakeImage);
	}

	// Piecewise linear correction between the calibration points at 40, 120 and 200.
	private int correctTouchX(int i) {
		return i < 40 ? i - touchOffsetX[0]
				: i < 120 ? i - (touchOffsetX[1] * (i - 40) + touchOffsetX[0] * (120 - i)) / 80
				: i < 200 ? i - (touchOffsetX[1] * (200 - i) + touchOffsetX[2] * (i - 120)) / 80 : i - touchOffsetX[2];
	}

	private String padZero(int i, int d) {
		String str = "" + i;
		int   zero = d - str.length();
		while (zero-- > 0) {
			str = "0" + str;
		}
		return str;
	}

	private void resetScreen() {
		setMessage(1, "");
		setMessage(2, "");
		resetField();
		drawBuffer();
		cursorX = 0;
		fadeAlpha = 999;
		ballCount = 0;
		fallFrames = 0;
	}

	private int correctTouchY(int i) {
		return i < 40 ? i - touchOffsetY[0]
				: i < 120 ? i - (touchOffsetY[1] * (i - 40) + touchOffsetY[0] * (120 - i)) / 80
				: i < 200 ? i - (touchOffsetY[1] * (200 - i) + touchOffsetY[2] * (i - 120)) / 80 : i - touchOffsetY[2];
	}

	void drawPlayer() {
		int   px = arcHeight / 100 - 5;
		int   py1 = arcSpeed / 100 - 5;
		int   py2 = py1 - altitude / 100;
		boolean overlapsPanel = (px <= 110) && (py2 > 170);

		if ((idleTicks == 0) && (cursorX == idleTicks) && (fadeAlpha == barX) && (!overlapsPanel)) {
			// only restore the area the ball moved over
			canvas.setClipRect(clampValue(px, ballCount) - 1, clampValue(py2, fallFrames) - 1, abs(px - ballCount) + 12, abs(py2 - fallFrames) + 62);
			canvas.drawImageRegion(backBuffer2, clampValue(px, ballCount) - 1, clampValue(py2, fallFrames) - 1, clampValue(px, ballCount) - 1, clampValue(py2, fallFrames) - 1, abs(px - ballCount) + 12, abs(py2 - fallFrames) + 62);
		} else {

			canvas.setClipRect(25, 40, 185, 200);

			if (idleTicks == 0) {
				canvas.drawImageRegion(backBuffer2, 25, 40, 25, 40, 185, 200);
			} else {
				canvas.drawImageRegion(backgroundImage, 25, 40, 25, 40, 185, 200);
				canvas.drawImage(buttons[batX], 95, 30);
			}

		}

		if (py2 > 200) drawScene2();
		if (!hideBall) {
			canvas.drawImage(ballSprite, px, py1);
			canvas.drawImage(ballFrames[pitchCount % 2], px, py2);
		}
		if (py2 <= 200) drawScene2();

		drawGauge();

		ballCount = px;
		fallFrames = py2;
		fadeAlpha = barX;
	}

	private boolean handleDrag(int x, int y) {
		switch (state) {
		case 87:
		case 89:
			int   level = getLevel();
			barX = x;
			if (barX <= level + 95 - 5) barX = level + 95 - 5;
			if (barX >= 145 - (level - 5)) barX = 145 - (level - 5);
			if (state == 87) {
				setKeyDown(1);
				holdKey(1);
			}
			return true;
		}

		return false;
	}

	private int mapKeyCode(int code) {
		int action = 1;
		if (swapBackAndMenu) {
			if (code == 4) {
				code = 82;
			} else if (code == 82) {
				code = 4;
			}
		}

		switch (code) {
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 99:
		case 100:
		case 108:
		case 109:
			dpadUsed = true;
			// fall through
		default:
			{
				int d = mapKeyToAction(code);
				if (d != -1) {
					action = d;
				} else if (!KeyCharacterMap.deviceHasKey(108) || code != 4) {
					switch (code) {
					case 1:
					case 29:
					case 65:
					case 82:
					case 94:
					case 100:
					case 131:
					case 133:
						action = 6;
						break;

					case 2:
					case 4:
					case 27:
					case 47:
					case 95:
					case 99:
					case 132:
					case 134:
						action = 7;
						break;

					case 7:
						action = 8;
						break;
					case 8:
						action = 9;
						break;
					case 9:
						action = 10;
						break;
					case 10:
						action = 11;
						break;
					case 11:
						action = 12;
						break;
					case 12:
						action = 13;
						break;
					case 13:
						action = 14;
						break;
					case 14:
						action = 15;
						break;
					case 15:
						action = 16;
						break;
					case 16:
						action = 17;
						break;
					case 17:
					case 50:
					case 109:
						action = 18;
						break;
					case 18:
					case 30:
					case 108:
						action = 19;
						break;
					case 19:
					case 37:
						action = 2;
						break;
					case 20:
					case 41:
						action = 3;
						break;
					case 21:
					case 38:
					case 45:
					case 102:
						action = 4;
						break;
					case 22:
					case 39:
					case 40:
					case 44:
					case 103:
						action = 5;
						break;

					case 23:
					case 62:
					case 66:
						break;

					case 32:
					case 96:
						action = 20;
						break;
					case 34:
					case 97:
						action = 21;
						break;
					case 52:
					case 101:
						action = 23;
						break;
					case 54:
					case 98:
						action = 22;
						break;
					default:
						action = -1;
						break;
					}
				}
				break;
			}

		case 24:
		case 25:
			action = -1;
			break;
		}

		return action;
	}

	private void drawHud() {
		canvas.drawImage(backgroundImage, 0, 0);

		canvas.drawImage(buttons[batX], 95, 30);

		canvas.drawImage(ballImage, barX + 30 - 120, 125);
	}

	private int mapKey(int i) {
		if (state == -4) {
			if (i == 7) {
				return 1;
			}
			if (i == 20) {
				return 6;
			}
		}

		return keepValueA(i);
	}

	private void drawWorld() {
		int   y0 = 300;
		int   x0;

		int   ball_x0 = arcHeight / 100 - 5 + 240;
		int   ball_y0 = 525 - arcSpeed / 100 - 5;
		int ball_shadow_y = ball_y0 - (altitude / 100);

		// scroll the field so that the ball stays in view
		if (ball_y0 < 480) {
			if (480 - ball_y0 <= 300) {
				y0 = 300 - (480 - ball_y0);
			} else {
				y0 = 0;
			}
		}

		if (ball_x0 < 190) {
			if (190 - ball_x0 < 120) {
				x0 = 120 - (190 - ball_x0);
			} else {
				x0 = 0;
			}
		} else {
			x0 = 120;
		}

		if (ball_x0 > 290) {
			if (ball_x0 - 290 < 120) {
				x0 += ball_x0 - 290;
			} else {
				x0 = 120 * 2;
			}
		}

		if ((x0 > ballCount) && (x0 < 120)) {
			x0 = ballCount;
		}

		if ((x0 < ballCount) && (x0 > 120)) {
			x0 = ballCount;
		}

		if (y0 > fallFrames) y0 = fallFrames;

		drawBackground(x0, y0);

		if (!hideShadow) {
			canvas.drawImage(ballSprite, ball_x0 - x0, ball_y0 - y0);
		}

		switch (ballsLeft) {
		case 2:
		case 4:
		case 8:
			if ((pitchCount % 4) > 1) {
				canvas.drawImage(ballFrames[0], ball_x0 - x0, ball_shadow_y - y0);
			} else {
				canvas.drawImage(batSprite, ball_x0 - x0, ball_shadow_y - y0);
			}
			break;

		default:

			if ((pitchCount % 4) > 1) {
				canvas.drawImage(ballFrames[0], ball_x0 - x0, ball_shadow_y - y0);
			} else {
				canvas.drawImage(ballFrames[0 + 1], ball_x0 - x0, ball_shadow_y - y0);
			}
			break;
		}

		ballCount = x0;
		fallFrames = y0;
	}

	private void drawResult() {
		drawBackground(ballCount, fallFrames);

		canvas.drawImage(bat, 43, 106);
		int   x = arcHeight / 100;
		int   y = arcSpeed / 100;
		int   dist = roundUpPow2((x * x + y * y + altitude / 100 * 3 / 4) * 100) * 9 / 32;
		canvas.setFontSize(12);
		drawCenteredTextColored("飛距離 " + (dist / 10) + "." + (dist % 10) + "m", 132, Color.rgb( 255, 255, 255), Color.rgb(0, 0, 0));

		if (dist > bestDistance) {
			bestDistance = dist;
			saveRecord(bestDistance, 1);

			drawCenteredTextColored("最長飛距離更新！", 146, Color.rgb(255, 255, 160), Color.rgb( 0, 0, 0));
		}
		canvas.setFontSize(24);
	}

	private void releaseKey(int i) {
		switch (i) {
		case 29:
			setKeyUp(4);
			break;
		case 30:
			setKeyUp(5);
			break;
		case 31:
			setKeyUp(4);
			break;
		case 32:
			setKeyUp(5);
			break;
		default:
			break;
		}
	}

	// Waits while the activity is stopped and gives up after 172800 checks.
	public void pollLoop() {
		int count = 0;
		while (activity.isStopped) {
			if (count++ < 172800) {
				try {
					Thread.sleep(500L);
				} catch (Exception ex) {
				}
				continue;
			}
			stopGame();
			break;
		}
	}

	public void setKeyDown(int i) {
		i = mapKey(i);

		if (i == -1) {
			return;
		}
		activeMask |= 1 << i;
		keyPressed[i] = true;
	}

	public void onDialogEvent(int type, int result) {
		needsRepaint = false;
		switch (type) {
		case 0:
			needsRepaint = true;
			dialogStep = 0;
			dialogResult = result;
			onDialogResult(result);
			break;

		case 1:
			if (inputPending) {
				inputPending = false;
				finishTextInput("", 0);
			}
			break;

		case 2:
			dispatchEvent(result);
			break;

		case 3:
			needsRepaint = true;
			break;

		default:
			break;
		}
		if (needsRepaint) {
			drawScene();
			dialogPending = false;
		}
	}

	public void applyOrientation(int orient, int width, int height) {
		Log.i("MyTrace", "orient = " + orient + " width = " + width + " height = " + height);
		advancedMode = orient != 1;
		layoutWide = advancedMode && (flags & 0x200) != 0;
		layoutSplit = !layoutWide && advancedMode && (flags & 0x100) != 0;
		layoutStretch = advancedMode && !layoutSplit && (flags & 0x80) != 0;
		layoutVertical = !layoutWide && (orient == 1 || layoutSplit);
		ballVz = width;
		ballAx = height;
	}

	public void setPlayerName(int seg, String str) {
		if ((seg == 2) || (seg == 1)) {
			playerName = str;
			if (!"".equals(playerName)) {
				state = 8;
			} else {
				state = 10;
				inputIndex = 0;
			}
			drawScene();
		}
	}

	public void setActivity(HomeRunM activity) {
		this.activity = activity;
	}

	public void onStop() {

		if (optionFlags[4]) {
			graphics.requestFrameSkip(3);
			updateInput();
		}

		activeMask = 0;
		isEnabledK = allowKeyBlock;
	}

	public void setKeyUp(int i) {
		i = mapKey(i);
		if (i == -1) {
			return;
		}

		activeMask &= (1 << i ^ 0xFFFFFFFF);
		keyReleased[i] = true;
	}

	public void releaseResources() {

		if (bgmPlayer != null) {
			bgmPlayer.pause();
		}

		if (bgmSound != null) {
			bgmSound.pause();
		}
	}

	public void pressKey(int i) {
		setKeyDown(i);
		holdKey(i);
	}

	public void holdKey(int i) {
		int key = mapKey(i);
		keyHoldUntil[key] = System.currentTimeMillis() + 100L;
	}

	public boolean isInterruptible() {
		boolean result = false;
		if (!inputLocked) {
			switch (state) {
			case -10399:
			case -4:
			case 0:
				result = true;
				break;

			default:
				break;
			}
		}
		return result;
	}

	public void dispatchEvent(int event) {
		switch (event) {
		case 4:
			// toggles the blink state on every fifth tick
			if (toggleCounter++ % 5 == 0) {
				blinkState ^= true;
				switch (state) {
				case 5:
				case 7:
					needsRepaint = true;
					break;

				default:
					break;
				}
			}
			break;

		default:
			handleEvent(event);
			break;
		}
	}

	public boolean isWaiting() {
		return (HomeRunM.isTablet) && (!advancedMode);
	}

	void showAdIfDue() {
		boolean blackout = true;
		if (activity.playCount + 1 != 1 && (activity.playCount + 1 - 1) % 2 != 0) {
			blackout = false;
		} else {
			Log.i("MyTrace", "System.currentTimeMillis() - andInterTimePrev = " + (System.currentTimeMillis() - lastInterstitialTime));
			if (System.currentTimeMillis() - lastInterstitialTime < 600000L) {
				return;
			}
			lastInterstitialTime = System.currentTimeMillis();
		}
		activity.showAd();
		if (blackout) {
			canvas.beginDraw();
			fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
			canvas.endDraw();
			while (HomeRunM.adShowing) {
				sleepMillis(30L);
			}
		}
	}
}
