/*
 * Runs a pitching-machine batting game on a SurfaceView whose play area is a logical 240x240
 * picture, with side or bottom frames that hold touch buttons. surfaceChanged builds the drawer in
 * createSurface and starts run() once; run() loads images and save data, then loops: it turns
 * pending key presses and releases into onGameEvent calls, counts down five timer slots whose
 * expiry drives handleTimer, and calls drawScene when needRedraw is set. The integer field state
 * selects both the input handling (handleInput, then onKey) and the drawing (drawScene, then
 * runStateMachine), and each handler moves state on. Touches and keys arriving on the UI thread
 * mostly record action numbers in activeMask and the keyPressed/keyReleased arrays, which the game
 * thread polls. Progress lives in save file "0" and display settings in "config"; both are written
 * field by field in a fixed order that the loaders must read back the same way.
 */
package jp.ralrerel.homerunm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	/**
	 * Set from the constructor; showInputDialog and recreateSaveFile read it, so a GameView built
	 * later replaces it for all of them.
	 */
	static Context context;
	/**
	 * Created by createSurface together with canvas, which normally points at the same drawer;
	 * renderBackBuffer points canvas at backgroundBuffer for a while, so helpers that draw with
	 * canvas go there and helpers that draw with graphics still reach the screen.
	 */
	public static SurfaceDrawer graphics;
	public int launchCount;
	BitmapHolder titleImage;
	Random random;
	/**
	 * Period in milliseconds of timer slot 0, which steps the swing animation and the batted-ball
	 * flight; the options screen keeps it at 35, 50 or 65.
	 */
	private int drawInterval;
	private int musicVolume;
	private boolean hasSave;
	private boolean swung;
	private boolean specialMode;
	private boolean soundReady;
	private byte gameMode;
	private boolean hideBall;
	private boolean pitchToggle;
	private boolean needsSetup;
	private boolean strikeZonePassed;
	private boolean reachedFence;
	private boolean hideShadow;
	private boolean clearedFence;
	private boolean isMissed;
	private int swingOffsetX;
	private int swingOffsetY;
	private int cameraX;
	private int cameraY;
	/**
	 * Which coach line drawMessage shows in state 130: 1 announces a target direction, 2 a
	 * swing-and-miss or called strike, 3 a batted ball that was no home run, 4 a home run, 5 a
	 * ball taken, 6 the end of the game, 7 and 8 the wind; 0 means none.
	 */
	private int coachMessageId;
	private boolean coachMessageDrawn;
	private boolean quitFlag;
	private int stageNumber;
	/**
	 * Balls left; handleTimer takes one away for a strike or a batted ball that was no home run,
	 * and nextAtBat ends the game once it is 0 or less.
	 */
	private int ballStock;
	/**
	 * 0 for no target, otherwise 1 to 5 for lateral zones from negative x to positive x, checked
	 * in updateFlight; updateTick picks one on every stage whose number ends in 3 or 8.
	 */
	private int targetDirection;
	/**
	 * Hot-streak level from 0 to 2; drawMessage raises it after notable home runs, endAtBat lowers
	 * it, and computeScore and getLevel add to power and sight width with it.
	 */
	private int combo;
	/**
	 * Bits describing the last batted ball. swing starts it at 2, 4 or 8 by contact zone and may
	 * add 0x40 or 0x80 for a large aiming offset; updateFlight adds 1 (target zone), 0x10
	 * (centre), 0x20 (fence hit on the fly), 0x100 (foul before any bounce), 0x200 (over the fence
	 * after one bounce), 0x400 (very long), 0x800 and 0x2000 (two landing areas) and 0x1000 (long
	 * with wind 1), and sets or clears 2 by distance.
	 */
	private int hitType;
	private int targetHitStreak;
	private int backScreenHits;
	private int bigFoulCount;
	private int bestDistance;
	private int groundRuleDoubleStreak;
	private int missCount;
	private int skillStat;
	private int powerStat;
	private int batSpeed;
	private int skillGain;
	private int powerGain;
	private int bonusPoints;
	private int recordPage;
	private int sceneHoldCount;
	private int sightX;
	private int ballY;
	private int menuIndex;
	private int aimX;
	private int pitchFrame;
	private long startTime;
	private int bounceCount;
	private int ballTicks;
	/**
	 * Pitch and flight coordinates in hundredths of a pixel: code divides by 100 before comparing
	 * with screen positions, so 12000 is x 120. In the pitch view y grows toward the batter; in
	 * flight the origin is home plate, x is sideways and y is forward distance.
	 */
	private int ballPosX;
	private int ballPosY;
	/**
	 * Ball height in hundredths; updateBall and updateFlight clamp it at 0 and turn ballDz around
	 * on contact with the ground.
	 */
	private int altitude;
	private int ballDz;
	private int gravity;
	private int ballDx;
	private int ballDy;
	private int accelX;
	private int accelY;
	private int hitEffect;
	private int swingFrame;
	private int ballIndex;
	private int ballSpeed;
	/**
	 * 0 for no wind, 1 and 2 for the two wind kinds from startRound; swing scales forward speed to
	 * 105.0 to 111.9 percent for 1 and 90.0 to 96.9 percent for 2, and a long home run with wind 1
	 * earns hitType 0x1000.
	 */
	private int wind;
	/**
	 * 0 to 6; changeState widens the random pitch range with it, and updateTick raises it as home
	 * runs accumulate.
	 */
	private int machineLevel;
	private int maxMachineLevel;
	private int aimY;
	private boolean touchActive;
	private boolean keypadMode;
	private boolean touchMode;
	private boolean resumeToMenu;
	private boolean inputEnabled;
	private boolean frameMarker;
	private long swingTime;
	private boolean crossPadLayout;
	private boolean needsRepaint;
	private boolean inputPending;
	private boolean swapDisabled;
	private boolean compactArrows;
	private boolean isStopped;
	private boolean isEntered;
	private int swingTimer;
	private int baseX;
	private int earnedTitle;
	private int money;
	int msgType;
	String msgText;
	private long lastFrameTime;
	private long frameInterval;
	/**
	 * Title bits 1 to 128 earned through claimFlag; the low six bits all set (63) unlock the two
	 * extra titles, the extra home-run checks in drawMessage and the more frequent wind in
	 * startRound.
	 */
	private int unlockFlags;
	private int cursor;
	private int scrollOffset;
	/**
	 * Written by createSurface and surfaceDestroyed on other threads while changeOrientation spins
	 * on it, hence volatile.
	 */
	private volatile boolean surfaceReady;
	private SurfaceDrawer canvas;
	private BitmapHolder backBuffer;
	private HomeRunM activity;
	private int scrollMax;
	private int recordDistance;
	private int ballState;
	private int selectedIndex;
	private int andOrigX;
	private int andOrigY;
	private int logicalWidth;
	private int topAreaHeight;
	private int bottomAreaHeight;
	private float surfaceWidth;
	private float surfaceHeight;
	private float andZoom;
	private boolean isPortrait;
	private boolean mirroredLayout;
	BitmapHolder ballShadowImage;
	private boolean largeAd;
	private boolean softKey1Changed;
	private boolean softKey2Changed;
	private boolean mediumAd;
	private boolean allowToggle;
	private boolean smallAd;
	private boolean key4Enabled;
	private boolean keys19to28Enabled;
	private boolean key12Enabled;
	private boolean key11Enabled;
	private boolean keys7to10Enabled;
	private boolean fieldTouchAim;
	private boolean dragStarted;
	private boolean hasHardwareKeys;
	private boolean directTouch;
	/**
	 * Bit n is set while action n is held; setKeyDown and setKeyUp flip bits and releaseExpiredKey
	 * clears bits whose hold time ran out.
	 */
	private int activeMask;
	private boolean dpadUsed;
	private boolean clockForced;
	private boolean audioPending;
	private boolean needRedraw;
	private float swipeX;
	private float swipeY;
	private boolean lowMemoryWarning;
	private int dragCount;
	private int lastLaunchDay;
	private int launchStreak;
	private int sideAreaWidth;
	private int clockAreaWidth;
	private boolean dayChanged;
	private boolean dialogOpen;
	private boolean allowKeyBlock;
	private boolean inputLocked;
	private boolean dialogPending;
	private boolean keyBlockOnStop;
	private boolean swapBackAndMenu;
	private boolean sideButtonsVisible;
	private boolean bannerVisible;
	private boolean actionPending;
	private boolean autoRotate;
	private boolean advancedMode;
	private boolean positionRecorded;
	private boolean settingsChanged;
	private boolean isFirst;
	BitmapHolder ballRollImage;
	private long lastCenterTouchTime;
	private BitmapHolder machineImage;
	private BitmapHolder cursorImage;
	private BitmapHolder backImage;
	private BitmapHolder frontImage;
	private BitmapHolder portraitFrameImage;
	private BitmapHolder leftFrameImage;
	private BitmapHolder rightFrameImage;
	private BitmapHolder batterImage;
	private BitmapHolder fieldImage;
	private BitmapHolder effectImage;
	private BitmapHolder overlayBuffer;
	private BitmapHolder fieldBuffer;
	private BitmapHolder panelBuffer;
	private BitmapHolder field;
	private BitmapHolder bat2;
	private BitmapHolder background;
	private BitmapHolder ballImage;
	private BitmapHolder ball;
	private BitmapHolder extraSprite;
	private int boundCount;
	private boolean wideHitArea;
	private boolean holdMode;
	private int prevTouchX;
	private int prevTouchY;
	private int touchVelocityX;
	private int touchVelocityY;
	private boolean dragMode;
	private boolean scrollMode;
	private long lastTouchTime;
	private boolean leftEdgeTouch;
	private boolean rightEdgeTouch;
	private boolean bottomEdgeTouch;
	private long lastLeftTouchTime;
	private long lastRightTouchTime;
	private long lastBottomTouchTime;
	BitmapHolder speechImage;
	private boolean dialogModal;
	private int returnState;
	private boolean touchCaptured;
	private boolean touchForced;
	private long lastInterstitialTime;
	private long bannerUntil;
	private boolean touchDisabled;
	private long receiveTime;
	private boolean hasTrail;
	private boolean calibrating;
	private boolean screenOff;
	private boolean isDirty;
	private boolean isLocked;
	private int andScreenX;
	private int andScreenY;
	private String savedSoftKey1Label;
	private String savedSoftKey2Label;
	private BitmapHolder savedScreen;
	private volatile boolean calibrationRequested;
	private boolean initDone;
	private int calibrationStep;
	private int dialogResult;
	private int activeScreen;
	private boolean dialogClosed;
	private boolean isVisible;
	private BitmapHolder upImage;
	private int menuItemCount;
	private int dialogSelection;
	private int keyRepeatValue;
	private int listX;
	private int listY;
	private int itemCount;
	private int dialogState;
	private int cellHeight;
	private int dialogScroll;
	BitmapHolder batTakeImage;
	private String commentText;
	private int homeRunCount;
	private boolean recordUpdated;
	private boolean canRegister;
	private boolean keyRepeatActive;
	private int recordRank;
	private byte saveVersion;
	private boolean soundEffects;
	private boolean firstPlay;
	private int netRank;
	private boolean touchHandled;
	private int recentRank;
	private int resultFrame;
	private boolean rankOrLower;
	private int registeredCount;
	private int topScore1;
	private int topScore2;
	private int topScore3;
	private int playerId;
	private int netResult;
	private int randomOffset;
	private boolean blinkState;
	private int messageX;
	private boolean keyHeld;
	private int messageY;
	private int messageWidth;
	private int messageHeight;
	private int lastSightX;
	private boolean messageShown;
	private boolean keepSoftKey;
	EditText inputField;
	private String pendingText;
	private int msgId;
	private boolean pendingTextRequested;
	boolean dialogShown;
	private int rankingType;
	private int lastSwingFrame;
	private int toggleCounter;
	private int dialogStep;
	private boolean yesSelected;
	private int helpPage;
	private int confirmType;
	private int inputIndex;
	private int baseY;
	private int rightEdgeX;
	private int adTop;
	private boolean isDialogShown;
	BitmapHolder batHitImage;
	private int lastNewsMonth;
	private int newsLimit;
	private int noticeIndex;
	BitmapHolder batSwingImage;
	BitmapHolder batSwing2Image;
	BitmapHolder homeRunImage;
	BitmapHolder boxImage;
	public int orientation;
	public int appliedOrientation;
	public int flags;
	public int keepScreenOn;
	SoundClip hitSound = null;
	SoundClip bgmSound = null;
	BitmapHolder stadiumImages[] = new BitmapHolder[4];
	BitmapHolder ballFrames[] = new BitmapHolder[2];
	BitmapHolder machineImages[] = new BitmapHolder[7];
	/**
	 * Pitch-scene background (box, machine, batter) that renderBackBuffer paints and that
	 * drawBuffer and drawPlayer copy back to erase the moving ball.
	 */
	BitmapHolder backgroundBuffer = BitmapHolder.create(240, 240);
	/**
	 * Indexes 0 to 17 count per pitch type and index 18 the total; changeState adds an at-bat per
	 * pitch thrown and updateFlight a home run.
	 */
	private int atBatsByPitch[] = new int[19];
	private int homeRunsByPitch[] = new int[19];
	final String menuItems[] = { "ゲーム開始", "状態確認", "成績表示",
			"オプション", "遊び方" };
	final String continueLabels[] = { "初めから", "続きから" };
	final String saveLabels[] = { "保存してタイトル", "保存せずタイトル",
			"保存して終了" };
	final String modeLabels[] = { "本数ランキング", "飛距離ランキング" };
	final int maxBalls = 6;
	private int sdkVersion = Build.VERSION.SDK_INT;
	private Thread gameThread = null;
	/**
	 * Five countdown timers, one per slot: run() subtracts elapsed time from slotValues while
	 * slotEnabled, and on expiry reloads slotDefaults, keeps the slot running only if slotRepeat
	 * and sends onGameEvent(2, slot). setSlot only sets the defaults; restoreSlot arms a slot and
	 * clearSlot stops it.
	 */
	private boolean[] slotEnabled = new boolean[7];
	private boolean[] slotRepeat = new boolean[7];
	private int[] slotDefaults = new int[7];
	private int[] slotValues = new int[7];
	private int screenWidth = 0;
	/**
	 * Per action number 1 to 25: keyPressed and keyReleased are edges that the run loop turns into
	 * events, keyHoldUntil the time at which a tap-generated press is released.
	 */
	private boolean keyPressed[] = new boolean[26];
	private boolean keyReleased[] = new boolean[26];
	private long keyHoldUntil[] = new long[26];
	/**
	 * Touch correction in logical pixels for the left/centre/right columns (X) and
	 * top/middle/bottom rows (Y), each kept within ±16.
	 */
	private int calibOffsetX[] = new int[3];
	private int calibOffsetY[] = new int[3];
	private StringBuffer softKey1Label = new StringBuffer("");
	private StringBuffer softKey2Label = new StringBuffer("");
	private int lastClockMinute = 0;
	/**
	 * Per-pointer touch state for up to four fingers, indexed by the tracker's slot number;
	 * pointerTarget holds the button id under the finger or -1, buttonAction the action number
	 * sent for it.
	 */
	private boolean[] pointerArmed = new boolean[4];
	private boolean[] pointerMoving = new boolean[4];
	private boolean[] pointerDragged = new boolean[4];
	private boolean[] pointerReleased = new boolean[4];
	private int[] pointerTarget = new int[4];
	private int[] pointerX = new int[4];
	private int[] pointerY = new int[4];
	private int[] pointerStartX = new int[4];
	private int[] pointerStartY = new int[4];
	private int[] buttonAction = new int[4];
	/**
	 * Bound touch buttons in binding order, up to 29: boundIds gives each position's button id,
	 * indexOfButton finds the position, and buttonX/Y/Width/Height hold the scaled hit box in
	 * logical coordinates that include the frames.
	 */
	private int[] buttonX = new int[29];
	private int[] buttonY = new int[29];
	private int[] buttonWidth = new int[29];
	private int[] buttonHeight = new int[29];
	private int[] slotX = new int[29];
	private int[] slotY = new int[29];
	private int[] slotW = new int[29];
	private int[] slotH = new int[29];
	private int[] boundIds = new int[29];
	private boolean[] buttonVisible = new boolean[29];
	private boolean[] buttonPressed = new boolean[29];
	private StringBuffer[] buttonLabels = new StringBuffer[29];
	/**
	 * Entries of the current dialog or list, up to 16, filled by the add* methods after
	 * resetDialog and searched through entryId by findDialogEntryAt and findTouchedButton.
	 */
	private boolean[] cellEnabled = new boolean[16];
	private int[] entryX = new int[16];
	private int[] entryY = new int[16];
	private int[] entryWidth = new int[16];
	private int[] entryHeight = new int[16];
	private int[] entryId = new int[16];
	private int[] entryFontSize = new int[16];
	private String[] entryText = new String[16];
	private String[] entrySubText = new String[16];
	private int[] menuActions = new int[5];
	private int[] calibSampleX = new int[9];
	private int[] calibSampleY = new int[9];
	/**
	 * The nine calibration targets, a 3x3 grid on 40, 120 and 200; handleCalibrationAction
	 * averages the taps by column and row and correctTouchX/Y interpolate between these lines.
	 */
	final int[][] calibrationTargets = { { 40, 40 }, { 120, 40 }, { 200, 40 },
			{ 40, 120 }, { 120, 120 }, { 200, 120 }, { 40, 200 },
			{ 120, 200 }, { 200, 200 } };
	final int entryCount = 104;
	/**
	 * Current screen or phase; run() sets 0 before the first draw. Negative values are the
	 * settings list (-10399), calibration (-10340) and the stopped screen (-4); 0 to 13 and 50 are
	 * menus and ranking screens; 85 to 151 belong to a game in progress.
	 */
	private int state = -10341;
	/**
	 * Per ranking type (0 home-run count, 1 distance): slots 0 to 9 hold the local top ten, slots
	 * 10 to 13 values that saveRecord writes with a new best and handleInput checks through
	 * estimateScore.
	 */
	private int[][] rankingScores = new int[2][14];
	/**
	 * Per ranking type, the score last registered on the net ranking, or the starting values from
	 * initGameData.
	 */
	private int[] bestScores = new int[2];
	final int frameLimit = 1523;
	final int maxTech = 0;
	final int maxCombo = 1;
	/**
	 * Twenty notices from checkNews; the stopped screen shows an even index and handleInput opens
	 * the entry after it as a link.
	 */
	private String[] notices = new String[20];
	private SurfaceHolder surfaceHolder;
	private MultiTouchTracker multiTouch;
	private int lastSceneId;
	private int animPhase;
	private int anchorX;
	private int period;
	private boolean label7Changed;
	private boolean label8Changed;
	private boolean label9Changed;
	private boolean label10Changed;
	private boolean flagM;
	private boolean dialogueOpen;
	private int arrowState;
	private boolean arrowShown;
	private boolean flagEH;
	private int listWidth;
	private int cursorRow;
	private int msgCount;
	private int rowHeight;
	private int ballSeedX;
	private int ballSeedY;
	private int touchedMenuRow;
	private BitmapHolder downImage;
	private BitmapHolder leftImage;
	private BitmapHolder rightImage;
	private BitmapHolder enterImage;
	private BitmapHolder label2Image;
	private BitmapHolder label3Image;
	private BitmapHolder label4Image;
	private BitmapHolder landscapeEnterImage;
	private BitmapHolder mGamesImage;
	private BitmapHolder numberKeyImage;
	private BitmapHolder landscapeUpImage;
	private BitmapHolder landscapeDownImage;
	private BitmapHolder landscapeLeftImage;
	private BitmapHolder landscapeRightImage;
	private BitmapHolder landscapeLabel2Image;
	private boolean batSwung;
	private int collectedTitles;

	/**
	 * Only registers for surface callbacks; nothing is drawn and no thread starts until
	 * surfaceChanged. setActivity must be called before the surface appears, because createSurface
	 * and the game thread use activity.
	 */
	public GameView(Context ctx) {
		super(ctx);
		context = ctx;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// マルチタッチは API レベル 5 以降のみ
		if (sdkVersion >= 5) {
			multiTouch = new MultiTouchTracker();
		}
	}

	// 番号を対応する番号に変換する（対応がなければ -1）
	private int toKeyIndex(int buttonId) {
		int result = -1;
		// Maps a touch button id to the action number that setKeyDown records; e.g. button 0
		// becomes action 2, the number mapKeyCode gives the up key, and number button 19 becomes
		// action 8 like the 0 key. Ids without a case give -1.
		switch (buttonId) {
			case 0:
				result = 2;
				break;
			case 1:
				result = 3;
				break;
			case 2:
				result = 4;
				break;
			case 3:
				result = 5;
				break;
			case 4:
				result = 1;
				break;
			case 5:
				result = 6;
				break;
			case 6:
				result = 7;
				break;
			case 7:
				result = 20;
				break;
			case 8:
				result = 21;
				break;
			case 9:
				result = 22;
				break;
			case 10:
				result = 23;
				break;
			case 11:
				result = 24;
				break;
			case 12:
				result = 25;
				break;
			case 19:
				result = 8;
				break;
			case 20:
				result = 9;
				break;
			case 21:
				result = 10;
				break;
			case 22:
				result = 11;
				break;
			case 23:
				result = 12;
				break;
			case 24:
				result = 13;
				break;
			case 25:
				result = 14;
				break;
			case 26:
				result = 15;
				break;
			case 27:
				result = 16;
				break;
			case 28:
				result = 17;
				break;
			default:
				break;
		}
		return result;
	}


	/**
	 * Draws the coach's speech bubble for coachMessageId over the pitch scene in state 130 and,
	 * for a home run, awards titles, stat gains and combo steps as side effects. Because those
	 * effects must happen once per at-bat, drawScene skips a second draw of state 130 while
	 * drawnState still matches, and onKey clears drawnState before nextAtBat so that finishRound's
	 * game-over message, also state 130, still draws.
	 */
	private void drawMessage() {
		// Messages that follow a pitch first repaint the clean background so the last ball is
		// erased; id 0 draws nothing at all.
		switch (coachMessageId) {
		case 0:
			return;
		case 3:
		case 4:
		case 5:
		case 6:
			drawBuffer();
			break;
		}
		String message = null;

		switch (coachMessageId) {
		case 1:
			// startRound sets message 1 only when a target exists, so the 0 case leaves message
			// null.
			switch (targetDirection) {
			case 0:
				break;
			case 1:
				message = "よ〜し次、\nレフトへ引っ張ってくれ";
				break;
			case 2:
				message = "よ〜し次、\n左中間にぶち込んでみよう";
				break;
			case 3:
				message = "よ〜し次、\n男ならセンターど真ん中だ！";
				break;
			case 4:
				message = "よ〜し次、\n右中間に叩き込んでくれ";
				break;
			case 5:
				message = "よ〜し次、\nライト方向狙おうか？";
				break;
			}

			break;
		case 2:
			switch (ballIndex) {
			case 3:
			case 5:
				message = "振ってしまったな";
				break;
			case 7:
			case 8:
			case 12:
				message = "今のは、しょうがないな…";
				break;
			// ヒットしなかったバリエ
			case 9:
				message = "瞬間移動だ！？";
				break;
			case 10:
				message = "蛇のようだ！？";
				break;
			case 11:
				message = "な、何だ今のは！";
				break;
			case 13:
				message = "ボールが分身したぞ！？";
				break;
			case 14:
				message = "あみだのようだ！？";
				break;
			case 15:
				message = "ボールがずれたぞ！？";
				break;
			case 16:
				message = "ミートカーソルが…！？";
				break;
			case 17:
				message = "球が乱れたぞ…！？";
				break;
			case 90:
				message = "ボールが消えた！？";
				break;
			default:
				message = "それじゃあ魔球打てないぞ〜";
				break;
			}
			// Five or more misses in a row (swing resets missCount when the bat meets the ball)
			// replace the text and try to claim title 8.
			if (missCount >= 5) {
				claimFlag(8);
				message = "お前には魔球は打てないな…\n空振りばっかりだぞ";
			}

			break;
		case 3:
			// The first matching bit wins, so a ground-rule double (0x200) outranks a fence hit
			// (0x20), which outranks the aiming bits 0x40 and 0x80.
			if ((hitType & 512) != 0)
				message = "エンタイトル２ベース…";
			else if ((hitType & 32) != 0)
				message = "もう少しだったなぁ〜";
			else if ((hitType & 64) != 0)
				message = "華麗な流し打ちだけどな〜";
			else if ((hitType & 128) != 0)
				message = "芯からはずれてるぞ…";
			else if ((hitType & 256) != 0) {
				message = "距離は足りてたけどな〜";
				// bigFoulCount counts consecutive fouls before a bounce; updateFlight resets it on
				// a home run and endAtBat when the foul bit is absent.
				if (bigFoulCount >= 3) {
					message = "大ファールが続いているなぁ〜";
					claimFlag(2);
				}
			} else {
				message = "まだまだ振りが甘い！";
			}
			break;
		case 4:

			// claimed records whether this home run already produced a new title; the later checks
			// skip their own title while it is true, so one home run earns at most one. comboUp
			// collects whether any check lifts the streak.
			boolean claimed = false;
			boolean comboUp = false;
			if ((unlockFlags & 63) == 63 && (hitType & 4096) != 0) {
				claimed = claimFlag(128);
				powerGain += 2;
				skillGain += 2;
				comboUp = true;
				message = "追い風に乗ったな！！\nすごい飛距離だ！";
			} else if ((unlockFlags & 63) == 63 && (hitType & 2048) != 0) {
				if (ballIndex >= 8)
					claimed = claimFlag(64);
				powerGain += 2;
				skillGain += 2;
				comboUp = true;
				message = "池に入ったぞ！";
			} else if ((hitType & 2) != 0) {
				claimed = claimFlag(1);
				powerGain += 2;
				skillGain++;
				comboUp = true;
				message = "すごい飛距離だ！";
			} else
				message = null;
			// Each magic pitch 8 to 17 sets its own bit, e.g. ballIndex 12 sets bit 4 (value 16);
			// all ten bits make 1023, which earns title 32. The block is skipped when a title was
			// already claimed above.
			if (ballIndex >= 8 && !claimed) {
				collectedTitles |= 1 << ballIndex - 8;
				if (collectedTitles == 1023 && !claimed)
					claimed = claimFlag(32);
				powerGain++;
				skillGain++;
				comboUp = true;
				message = "魔球をホームランだ！";
			}
			if ((hitType & 8) != 0) {
				message = "華麗な流し打ちで\nホームランだ！";
				skillGain += 2;
				comboUp = true;
			}
			if ((hitType & 4) != 0) {
				message = "弾丸のような\nホームランだ！";
				skillGain++;
				powerGain++;
				comboUp = true;
			}
			// A target hit keeps an earlier message only when that one came with a title; three
			// target hits in a row try for title 4.
			if ((hitType & 1) != 0) {
				if (message == null || !claimed)
					message = "狙い通りのホームランだ！\nなかなかやるな！";
				if (targetHitStreak >= 3 && !claimed) {
					claimed = claimFlag(4);
					message = "狙い通りのホームランだ！\nなかなかやるな！";
				}
				skillGain += 2;
				comboUp = true;
			}
			if ((hitType & 16) != 0) {
				if (message == null)
					message = "バックスクリーンへの\nホームランだ！";
				if (backScreenHits >= 3 && !claimed) {
					claimed = claimFlag(16);
					message = "バックスクリーンへの\nホームランだ！";
				}
				// Back-screen home runs alternate the point between power and skill by the parity
				// of the home-run count.
				if (homeRunCount % 2 == 1)
					powerGain++;
				else
					skillGain++;
				if (randomInt(7) == 5)
					comboUp = true;
			}
			// hitType 0x2000 also sets batSwung, so nextAtBat shows the two extra messages of
			// states 133 and 134 before the next pitch.
			if (!claimed && (hitType & 8192) != 0) {
				message = "めちゃ飛んだな…\nおや？ ん？";
				batSwung = true;
				powerGain += 2;
				skillGain += 2;
				comboUp = true;
			}
			// A plain home run: every third count (1, 4, 7, ...) gives a point to whichever stat
			// is lower once pending gains are counted; e.g. skill 100 + 2 against power 120 + 0
			// raises skill.
			if (message == null) {
				if (homeRunCount % 3 == 1) {
					if (skillStat + skillGain <= powerStat + powerGain) {
						skillGain++;
					} else
						powerGain++;
				}
				if ((hitType & 1024) != 0) {
					message = "すげぇなぁ\n場外まで行ったぞ！";
				} else {
					if (targetDirection == 0)
						message = "よ〜し！ この調子！";
					else
						message = "狙い通りじゃないけど\n入ったので良し！";
				}
				if (randomInt(10) == 5) {
					comboUp = true;
				}
			}

			// comboUp adds one step, capped at 2.
			combo = (comboUp ? 1 : 0) + combo;
			if (combo >= 3) {
				combo = 2;
			}
			break;
		case 5:
			message = "良い選球眼してるな";
			break;
		case 6:
			message = "今回はこれまでだ！\nまぁ気を落とすなや";
			break;
		case 7:
			message = "おぉ！\n今追い風だぞ！";
			break;
		case 8:
			message = "おや？\n逆風が吹いてるなぁ";
			break;
		}
		canvas.setFontSize(12);

		// Pitch name and speed are left out for the target and wind messages, which come before
		// any pitch of this at-bat.
		if ((coachMessageId != 1) && (coachMessageId != 7) && (coachMessageId != 8)) {
			drawCenteredOutlinedText(getPitchName(ballIndex), 110,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			drawCenteredOutlinedText((padLeft(ballSpeed, 3) + "km"), 124,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
		canvas.drawImage(speechImage, 32, 40);

		// One-line messages sit at y 60 and two-line ones start at 52, so both look centred in the
		// bubble.
		drawCenteredText(message, countChar(message, '\n') == 0 ? 60 : 52,
				Color.rgb(0, 0, 0));

		canvas.setFontSize(24);
		// changeState clears this flag when the next pitch starts.
		coachMessageDrawn = true;

		// Re-arms timer 3 with its full 500 ms default.
		clearSlot(3);
		restoreSlot(3);
	}

	/**
	 * Returns the y part of the slot offset for the button's current position, 6 only for buttons
	 * 7 to 10 in the landscape ad layout; hitTestAction uses it to decide whether those buttons
	 * grab wide touch areas.
	 */
	private int getButtonOffsetY(int id) {
		int index = indexOfButton(id);

		return getSlotOffset(id, buttonX[index], buttonY[index])[1];
	}

	/**
	 * Draws the machine card of state 131 over the pitch background: the description for
	 * machineLevel, the machine image and an OK entry. On stage 1, once a higher machine was
	 * reached, arrows let onKey's left/right handling pick any level up to maxMachineLevel.
	 */
	private void drawPitchingScreen() {
		setSoftKeyLabel(1, "");
		setSoftKeyLabel(2, "");
		flushSoftKeyLabels();
		drawBuffer();
		String message = "";
		switch (machineLevel) {
		case 0:
			message = "遅めの速球しか投げないぞ。打つのは簡単だ！";
			break;
		case 1:
			message = "変化球を投げてくるので、曲がりっぱなを引っぱたこう。";
			break;
		case 2:
			message = "フォークやスライダーも投げてくるぞ。フォークは見逃せ！";
			break;
		case 3:
			message = "ナックルや高速スライダーに加え早くも魔球を投げてくるぞ！";
			break;
		case 4:
			message = "投げてくる魔球の種類が増えるぞ。魔球を打ち崩せ！";
			break;
		case 5:
			message = "さらに多くの魔球を投げてくる手強い最強マシーン。";
			break;
		case 6:
			message = "やはり存在した幻の魔球を投げてくる伝説マシーン。";
			break;
		}
		canvas.setFontSize(12);
		drawBox(40, 40, 160, 160);
		canvas.drawImage(machineImages[machineLevel], 95, 70);
		// Machines are shown numbered from 1, so level 0 is machine 1.
		drawCenteredText("ピッチングマシーン" + (machineLevel + 1), 48, Color.rgb(0, 0, 0));
		drawCenteredWrapped(message, 138, 120);
		drawCenteredTextOnBackground("了解", 184, Color.rgb(0, 0, 0),
				Color.rgb(170, 255, 187));
		// resetDialog ties the entries to this state; addResultItem then registers the OK box as
		// entry id 2, which handleRelease turns into action 1.
		resetDialog(true);
		addResultItem(184);
		if ((stageNumber == 1) && (maxMachineLevel >= 1)) {
			drawLargeArrow(70, 95, Color.rgb(255, 87, 128), 0);
			drawLargeArrow(167, 95, Color.rgb(255, 87, 128), 1);
			drawArrowButton(70, 95, 18, 0);
			drawArrowButton(167, 95, 18, 1);
		}
		canvas.setFontSize(24);
	}

	/**
	 * Position of a bound button id in the button arrays, or -1 if no button with that id is
	 * bound; a linear search over the first boundCount positions.
	 */
	private int indexOfButton(int id) {
		for (int i = 0; i < boundCount; i++) {
			if (boundIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Draws the new-title notice of state 132 over the pitch background; getBonusName(earnedTitle)
	 * names the title set by claimFlag, and the OK entry sends action 1 so onKey clears
	 * earnedTitle and moves on.
	 */
	private void drawTitleAward() {
		setSoftKeyLabel(1, "");
		setSoftKeyLabel(2, "");
		flushSoftKeyLabels();
		drawBuffer();
		canvas.setFontSize(12);
		drawBox(15, 80, 210, 80);
		drawCenteredText("称号獲得", 88, Color.rgb(0, 0, 0));
		drawCenteredText("「" + getBonusName(earnedTitle) + "」の\n称号を手に入れました。", 108);
		drawCenteredTextOnBackground("了解", 144, Color.rgb(0, 0, 0),
				Color.rgb(170, 255, 187));
		resetDialog(true);
		addResultItem(144);
		canvas.setFontSize(24);
	}

	/**
	 * Chooses the button image for a button id from orientation and mode. Ids with no image here
	 * give null, and drawLabelAt then draws a plain rectangle instead. The cross-pad layout uses
	 * the landscape direction images in both orientations.
	 */
	private BitmapHolder getSprite(int kind) {
		BitmapHolder sprite = null;
		if (isPortrait) {
			switch (kind) {
			case 0:
				sprite = upImage;
				break;
			case 1:
				sprite = downImage;
				break;
			case 2:
				sprite = leftImage;
				break;
			case 3:
				sprite = rightImage;
				break;
			case 4:
				sprite = enterImage;
				break;
			case 5:
			case 6:
				sprite = ((keypadMode) ? label3Image : label2Image);
				if (touchMode) {
					sprite = label4Image;
				}
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				sprite = label4Image;
				break;
			case 11:
			case 12:
				sprite = landscapeEnterImage;
				break;
			case 13:
				sprite = mGamesImage;
				break;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				sprite = numberKeyImage;
				break;
			}
		} else {
			switch (kind) {
			case 0:
				sprite = landscapeUpImage;
				break;
			case 1:
				sprite = landscapeDownImage;
				break;
			case 2:
				sprite = landscapeLeftImage;
				break;
			case 3:
				sprite = landscapeRightImage;
				break;
			case 4:
			case 11:
			case 12:
				sprite = landscapeEnterImage;
				break;
			case 5:
			case 6:
				sprite = landscapeLabel2Image;
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				sprite = label4Image;
				break;
			case 13:
				sprite = mGamesImage;
				break;
			}
		}

		if (crossPadLayout) {
			switch (kind) {
			case 0:
				sprite = landscapeUpImage;
				break;
			case 1:
				sprite = landscapeDownImage;
				break;
			case 2:
				sprite = landscapeLeftImage;
				break;
			case 3:
				sprite = landscapeRightImage;
				break;
			case 4:
				sprite = landscapeEnterImage;
				break;
			}
		}
		return sprite;
	}

	private void drawTennisCourtMessage() {
		canvas.drawImage(speechImage, 32, 40);
		canvas.setFontSize(12);
		switch (state) {
		case 133:
			drawCenteredText("どうやらテニスコートに\n飛び込んだようだ", 52, Color
					.rgb(0, 0, 0));
			break;
		case 134:
			drawCenteredText("アンドレ堀とファダラー\nと言うものの試合らしい", 52, Color
					.rgb(0, 0, 0));
			break;
		}
	}

	/**
	 * Scales a layout size by scalePercent: 80 on a tablet in landscape, otherwise 100; e.g.
	 * percentOf(47) is 37 on such a tablet (47*80/100 = 37.6, truncated).
	 */
	private int percentOf(int value) {
		return scalePercent() * value / 100;
	}

	/**
	 * Page 0 of the records screen (state 140): current stats, the eight title names and the
	 * longest drive. bestDistance is kept in tenths of a metre, so 1234 prints as 123.4m.
	 */
	private void drawAbilityStatus() {
		setSoftKeyLabel(1, "切替");
		setSoftKeyLabel(2, "戻る");
		flushSoftKeyLabels();
		drawBox(20, 10, 200, 220);
		canvas.setFontSize(12);
		fillRect(21, 11, 199, 20, Color.rgb(212, 183, 255));
		drawCenteredText("現在の能力値", 15, Color.rgb(0, 0, 0));
		drawColoredText("パワー", 72, 37, Color.rgb(0, 0, 0));
		drawColoredText(padLeft(powerStat, 3), 154, 37, Color.rgb(0, 0, 0));
		drawColoredText("技術力", 72, 51, Color.rgb(0, 0, 0));
		drawColoredText(padLeft(skillStat, 3), 154, 51, Color.rgb(0, 0, 0));
		drawStripes(21, 71, 199, 1, Color.rgb(0, 0, 0), 1);
		fillRect(21, 72, 199, 20, Color.rgb(212, 183, 255));
		drawCenteredText("獲得した称号", 76, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(1), 98, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(2), 112, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(4), 126, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(8), 140, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(16), 154, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(32), 168, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(128), 182, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(64), 196, Color.rgb(0, 0, 0));
		drawCenteredText("最長飛距離   " + bestDistance / 10 + "."
				+ bestDistance % 10 + "m", 215, Color.rgb(0, 0, 0));
		canvas.setFontSize(24);
	}


    /**
     * Applies the end-of-game stat gains in state 150 and saves them. Gains collected during play
     * get a stage bonus, are multiplied by a factor from 1 to 8 (plus one in special mode) and are
     * trimmed so no stat passes 15999. drawScene refuses to draw state 150 twice in a row, so the
     * gains are added only once.
     */
    private void showResults() {
        int factor = 8;
        drawBox(20, 50, 200, 140);
        // Stage bonus: one point per 5 stages below stage 50, e.g. stage 23 adds 4; from stage 50
        // on, 10 plus one per 30 stages past 50.
        if (stageNumber < 50) {
            powerGain += stageNumber / 5;
            skillGain += stageNumber / 5;
        } else {
            powerGain += (stageNumber - 50) / 30 + 10;
            skillGain += (stageNumber - 50) / 30 + 10;
        }
        // The factor is integer sqrt(powerGain)/10 kept within 1 to 8: powerGain 34 gives 5/10 =
        // 0, raised to 1; powerGain 2500 gives 50/10 = 5; from 6400 (root 80) up it stays 8.
        int multiplier = intSqrt(powerGain) / 10;
        if (multiplier <= 0) {
            multiplier = 1;
        }
        if (multiplier < 8) {
            factor = multiplier;
        }
        if (specialMode) {
            factor++;
        }
        powerGain *= factor;
        skillGain *= factor;
        // Trim so powerStat + powerGain is at most 15999; getLevel clamps stats to the same bound.
        if (powerStat + powerGain > 15999)
            powerGain = 15999 - powerStat;
        if (skillStat + skillGain > 15999)
            skillGain = 15999 - skillStat;
        canvas.setFontSize(12);
        drawCenteredText("今回の記録は " + homeRunCount + "本でした。", 60, Color.rgb(0, 0, 0));
        drawCenteredText(recordUpdated ? "記録更新しました！" : "記録更新できませんでした。", 74, Color.rgb(0, 0, 0));
        drawCenteredText("能力値", 100, Color.rgb(0, 0, 0));
        drawCenteredText("パワー  " + padLeft(powerStat, 4) + " → " + padLeft(powerStat + powerGain, 4), 120, Color.rgb(0, 0, 0));
        drawCenteredText("技術力  " + padLeft(skillStat, 4) + " → " + padLeft(skillStat + skillGain, 4), 134, Color.rgb(0, 0, 0));
        if (powerGain + skillGain > 0) {
            drawCenteredText("能力値がアップしました", 152, Color.rgb(0, 0, 0));
        } else {
            drawCenteredText("能力値はアップしませんでした", 152, Color.rgb(0, 0, 0));
        }
        drawCenteredTextOnBackground("了解", 174, Color.rgb(0, 0, 0), Color.rgb(170, 255, 187));
        resetDialog(true);
        addResultItem(174);
        canvas.setFontSize(24);
        // The stats change only after the old and new values were drawn.
        powerStat += powerGain;
        skillStat += skillGain;
        saveGameData();
    }

    /**
     * Redraws a bound button in its last pressed state; unbound ids are ignored.
     */
    private void redrawButton(int i) {
        int index = indexOfButton(i);
        if (index >= 0) {
            drawButton(i, buttonPressed[index]);
        }
    }

    /**
     * Position of a dialog entry id among the itemCount entries, or -1.
     */
    private int findItemSlot(int id) {
        for (int j = 0; j < itemCount; j++) {
            if (entryId[j] == id) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Label for drawInterval; any value other than 35, 50 or 65 shows nothing.
     */
    private String getSpeedLabel() {
        switch (drawInterval) {
            case 35:
                return "速め";
            case 50:
                return "普通";
            case 65:
                return "遅め";
        }
        return "";
    }

    /**
     * Options screen (state 13): three rows drawn by drawRow, which rebuilds the touch entries on
     * every draw; onKey changes the value of the row at cursorRow.
     */
    private void drawOptions() {
        clearScreen();
        drawCenteredText(specialMode ? "特別モードON" : "オプション", 15, Color.rgb(255, 255, 255));
        canvas.setFontSize(12);
        drawRow("音楽", padLeft(musicVolume, 4),
                "メインの音楽を鳴らすかの設定と、鳴らす場合の音量の設定です。", 0);
        drawRow("効果音", soundEffects ? "  入" : "  切",
                "打撃効果音を鳴らすかの設定です。機種によっては、メインの音楽と同時に鳴らすことは出来ません。", 1);
        drawRow("描写速度", getSpeedLabel(),
                "ボールが飛んで行く画面での描写速度です。通常は「速め」にして下さい。", 2);
    }

    /**
     * Adds the centred OK entry with id 2 under a message. The box starts 4 pixels above y so the
     * text sits inside it, is the text width plus 8 wide, and is drawn highlighted if pointer 0 is
     * already on it.
     */
    private void addResultItem(int y) {
        entryY[itemCount] = y - 4;
        entryText[itemCount] = "了解";
        entrySubText[itemCount] = null;
        entryWidth[itemCount] = graphics.textWidth(entryText[itemCount]) + 8 + extraPadding(36);
        entryFontSize[itemCount] = graphics.getTextSize();
        entryHeight[itemCount] = entryFontSize[itemCount] + 4 + extraPadding(4);
        entryX[itemCount] = (240 - entryWidth[itemCount]) / 2;
        entryId[itemCount] = 2;
        itemCount++;
        drawDialogEntry(2, findDialogEntryAt(pointerX[0], pointerY[0], false) == 2);
    }

    private int extraPadding(int i) {
        return 0;
    }

    /**
     * Help screen (state 12): page helpPage of 6, wrapped to 216 pixels; handleInput turns left
     * and right into page changes that wrap around.
     */
    private void showHelp() {
        clearScreen();
        drawLargeArrow(40, 27, Color.rgb(255, 255, 0), 0);
        drawLargeArrow(200, 27, Color.rgb(255, 255, 0), 1);
        drawCenteredText("遊び方 " + helpPage + "/6", 15, Color.rgb(255, 255, 255));
        String text = "";
        switch (helpPage) {
            case 1:
                text = "■ゲーム説明\n「がちんこ魔球ホームラン競争」は、ピッチングマシーン相手にホームランの数を競うゲームです。旧アプリ名：魔！ホームラン競争\n\n"
                        + "■遊び方\n決定キーを押すと、ボールを投げて来るので、黄色の照準をボール位置に合わせ、タイミングを見計らって決定キーでバットを振ります。";
                break;
            case 2:
                text = "■ピッチングマシーン1\nピッチングマシーンは最初はストレートしか投げませんが、ホームラン数を重ねるとカーブやシュート、フォークなども投げてきます。ストライクを必ず投げるとは限りません。\n\n"
                        + "また、フォークやナックルは打てないので見逃しましょう。";
                break;
            case 3:
                text = new StringBuilder()
                        .append("■ピッチングマシーン2\nゲーム開始時のピッチングマシーンは、一度経験したことのあるピッチングマシーンの中で選択可能です。\n\n")
                        .append("記録的には難しいピッチングマシーンで始めると不利ですが、練習に便利です。")
                        .append(specialMode ? "\n\n***" : "").toString();
                break;
            case 4:
                text = "■持ち球\nストライク球を見逃したり、打ってもホームランにならなかった場合、持ち球が１球減ります。持ち球が０球になるとゲームオーバーです。特定ステージまで持ち球は５ホームラン毎に１球増えます。";
                break;
            case 5:
                text = "■能力\nゲームオーバー時に成績に応じて能力があがります。能力があがるとホームランが出やすくなり、より高得点が目指せます。\n\n能力のパワーは飛距離、技術力は照準の大きさや飛距離に影響します。";
                break;
            case 6:
                text = "■称号\nとある条件を満たすと、称号が獲得できます。能力や称号はゲームオーバーに関係なく保存されます。\n\n■ワンポイント\nホームランにならずボールがワンバウンドした後なら、決定キーですぐに次のシーンに切り替えできます。また、切るならすぐに次のシーンに行きますが、ホームランにならなかったことになるので、明らかな失敗以外では注意が必要です。";
                break;
        }
        canvas.setFontSize(12);
        drawCenteredWrapped(text, 50, 216);
        canvas.setFontSize(24);
    }

    /**
     * Draw step for the game states that drawScene does not handle itself. 86 and 88 are one-shot
     * set-up states: they redraw fully, then move to and fall through into 87 and 89, whose later
     * draws are incremental.
     */
    private void runStateMachine() {
        switch (state) {
            case 85: // 'U'
                drawTitle();
                return;

            case 86: // 'V'
                setSoftKeyLabel(1, "状態");
                setSoftKeyLabel(2, "ﾒﾆｭｰ");
                flushSoftKeyLabels();
                redraw();
                drawStatus();
                canvas.setFontSize(24);
                state = 87;
                // falls through
            case 87: // 'W'
                drawGame();
                return;

            case 88: // 'X'
                resetScreen();
                state = 89;
                // falls through
            case 89: // 'Y'
                drawPlayer();
                return;

            case 91: // '['
                drawBatHit();
                return;

            case 92: // '\\'
                drawWorld();
                return;

            case 93: // ']'
                drawResult();
                return;

            case 120: // 'x'
                drawPlayer();
                return;

            case 121: // 'y'
                // The field view is redrawn here only after a ground-rule double; other endings
                // keep whatever was drawn last.
                if ((hitType & 0x200) != 0) {
                    drawBackground(cameraX, cameraY);
                }
                return;

            case 130: // '\202'
                drawMessage();
                return;

            case 131: // '\203'
                renderBackBuffer();
                drawPitchingScreen();
                return;

            case 132: // '\204'
                drawTitleAward();
                return;

            case 133: // '\205'
            case 134: // '\206'
                drawTennisCourtMessage();
                return;

            // Records pages: 0 shows stats and titles, 1 to 4 the home-run rates.
            case 140: // '\214'
                switch (recordPage) {
                    default:
                        drawHomeRunRates(recordPage);
                        return;

                    case 0: // '\0'
                        drawAbilityStatus();
                        return;
                }

            case 150: // '\226'
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "");
                flushSoftKeyLabels();
                showResults();
                return;

            case 151: // '\227'
                setSoftKeyLabel(1, "");
                setSoftKeyLabel(2, "戻る");
                flushSoftKeyLabels();
                canvas.setFontSize(12);
                // Save menu of state 151, with the cursor moved by onKey.
                drawList(saveLabels, 55, 76, 130, cursor);
                return;
        }
    }

    private boolean isSelectKey(int i) {
        switch (i) {
            default:
                return false;

            case 5: // '\005'
            case 0: // '\0'
            case -10399: 
            case -10398: 
                return true;
        }
    }

    /**
     * Label of the rotate button 18 for an orientation; values other than 1, 2 and 6 give the
     * generic label.
     */
    private String getRotationLabel(int orient) {
        switch (orient) {
            case 1: // '\001'
                return "向き\n(横)";

            case 2: // '\002'
                return "向き\n(縦)";

            case 6: // '\006'
                return " 向き\n(自動)";

            default:
                return "画面\n回転";
        }
    }

    /**
     * Starts a new game from the first stage with 8 balls and the lowest machine, clearing streaks
     * and pending gains. State 85 makes drawTitle move straight on to the machine card (131).
     */
    private void resetGameState() {
        sceneHoldCount = 0;
        homeRunCount = 0;
        stageNumber = 1;
        ballStock = 8;
        targetDirection = 0;
        combo = 0;
        machineLevel = 0;
        wind = 0;
        targetHitStreak = 0;
        backScreenHits = 0;
        groundRuleDoubleStreak = 0;
        bigFoulCount = 0;
        missCount = 0;
        skillGain = 0;
        powerGain = 0;
        bonusPoints = 0;
        needsSetup = false;
        state = 85; // 'U'
    }

    /**
     * Next orientation for the rotate button. Values 4 and 6 are skipped, so the button alternates
     * 1 and 2; an unknown value such as 0 leaves j at 4 after the search, which wraps to index 0
     * and gives 1.
     */
    private int nextOrientation(int current) {
        int orientations[] = {
                1, 2, 4, 6
        };
        int j;
        for (j = 0; j < 4 && orientations[j] != current; j++) {
        }
        do {
            if (++j >= 4) {
                j = 0;
            }
        } while (orientations[j] == 4 || orientations[j] == 6);
        return orientations[j];
    }

    /**
     * Begins the next pitch of the current game: state 86 redraws the scene, the sight is centred
     * and a coach line may be queued. A target direction takes precedence over any wind change for
     * that stage.
     */
    private void startRound() {
        state = 86; // 'V'
        sightX = 120; // 'x'
        ballY = 35;
        earnedTitle = 0;
        pitchFrame = 0;
        if (targetDirection != 0) {
            coachMessageId = 1;
            clearSlot(2);
            restoreSlot(2);
            sceneHoldCount = 6;
            needsSetup = true;
        } else if (wind == 0) {
            // No wind yet: randomInt returns 1 or 2 with probability 1 in 50 each (1 in 25 once
            // the six basic titles are owned), starting wind 1 or 2 with its message.
            switch (randomInt((unlockFlags & 63) != 63 ? 50 : 25)) {
                case 1: // '\001'
                    coachMessageId = 7;
                    needsSetup = true;
                    wind = 1;
                    break;

                case 2: // '\002'
                    coachMessageId = 8;
                    needsSetup = true;
                    wind = 2;
                    break;

                default:
                    break;
            }
        } else if (randomInt(2) == 1) {
            // Existing wind: half the time it is announced again, otherwise it stops silently.
            switch (wind) {
                case 1: // '\001'
                    coachMessageId = 7;
                    needsSetup = true;
                    break;

                case 2: // '\002'
                    coachMessageId = 8;
                    needsSetup = true;
                    break;
            }
        } else {
            wind = 0;
        }
        // Timer 1 (35 ms, repeating) drives sight movement while aiming and the pitch itself.
        clearSlot(1);
        restoreSlot(1);
    }

    /**
     * Ends the game: the save is marked as not resumable, the home-run count goes into the local
     * top ten, and state 130 with message 6 shows the coach's last words. recordUpdated must be
     * computed before saveRecord, which may overwrite rankingScores[0][0].
     */
    private void finishRound() {
        state = 130; // '\202'
        coachMessageId = 6;
        setSoftKeyLabel(1, "");
        setSoftKeyLabel(2, "");
        flushSoftKeyLabels();
        hasSave = false;
        resultFrame = 0;
        if (maxMachineLevel < machineLevel) {
            maxMachineLevel = machineLevel;
        }
        saveGameData();
        recordUpdated = false;
        if (homeRunCount > rankingScores[0][0]) {
            recordUpdated = true;
        }
        recordRank = saveRecord(homeRunCount, 0);
    }

    /**
     * Toggles one setting from the settings list; menuActions maps the row to the action, and the
     * row text is refreshed in place. Row 0 also redraws the clock at once, row 4 asks the run
     * loop to start calibration.
     */
    private void onMenuSelect(int index) {
        switch (menuActions[index]) {
            case 0:
                flags ^= 1; // 0001
                lastClockMinute = 0;
                entryText[index] = clockLabel();
                drawClock((flags & 1) != 0);
                break;

            case 1:
                flags ^= 4; // 0100
                entryText[index] = swapButtonsLabel();
                break;
            case 2:
                keepScreenOn ^= 1; //0001
                entryText[index] = keepAwakeLabel();
                break;

            case 3:
                flags ^= 0x400;
                entryText[index] = hideNavBarLabel();
                break;
            case 4:
                calibrationRequested = true;
                break;
        }
    }

    /**
     * Base power for a swing: stats past 1000 count one eighth beyond 1000, e.g. powerStat 8000
     * gives 1000 + 1000 = 2000. With skill 400 and combo 2 the result is 2000*5 + 400 + 2*600 =
     * 11600.
     */
    private int computeScore() {
        int power = powerStat >= 1000 ? powerStat / 8 + 1000 : powerStat;
        int skill = skillStat >= 1000 ? skillStat / 8 + 1000 : skillStat;
        return power * 5 + skill + combo * 600;
    }

    /**
     * Handles keys on the calibration screen. Action 6 before any tap resets all offsets, action 6
     * after nine taps stores their averages, and action 7 leaves. On leaving, the state, the
     * picture and the soft-key labels saved by run() are restored, and pending key events are
     * dropped.
     */
    private void handleCalibrationAction(int actionId) {
        initDone = false;
        int done;
        switch (actionId) {
            case 6: // '\006'
                if (calibrationStep == 0) {
                    initDone = true;
                    for (int j = 0; j < 3; j++) {
                        calibOffsetX[j] = 0;
                        calibOffsetY[j] = 0;
                    }
                    saveConfig();
                    done = 0;
                    break;
                }
                // X offsets are averaged by column (targets 0, 3 and 6 form the left column) and Y
                // offsets by row, then limited to ±16 like loadConfig's check.
                if (calibrationStep >= 9) {
                    calibOffsetX[0] = (calibSampleX[0] + calibSampleX[3] + calibSampleX[6]) / 3;
                    calibOffsetY[0] = (calibSampleY[0] + calibSampleY[1] + calibSampleY[2]) / 3;
                    calibOffsetX[1] = (calibSampleX[1] + calibSampleX[4] + calibSampleX[7]) / 3;
                    calibOffsetY[1] = (calibSampleY[3] + calibSampleY[4] + calibSampleY[5]) / 3;
                    calibOffsetX[2] = (calibSampleX[2] + calibSampleX[5] + calibSampleX[8]) / 3;
                    calibOffsetY[2] = (calibSampleY[6] + calibSampleY[7] + calibSampleY[8]) / 3;
                    for (int k = 0; k < 3; k++) {
                        calibOffsetX[k] = calibOffsetX[k] < 16 ? calibOffsetX[k] : 16;
                        calibOffsetY[k] = calibOffsetY[k] < 16 ? calibOffsetY[k] : 16;
                        calibOffsetX[k] = calibOffsetX[k] > -16 ? calibOffsetX[k] : -16;
                        calibOffsetY[k] = calibOffsetY[k] > -16 ? calibOffsetY[k] : -16;
                    }
                    saveConfig();
                    done = 1;
                    break;
                }
                // falls through
            default:
                // Action 6 between the first and the ninth tap does nothing.
                done = 0;
                break;
            case 7: // '\007'
                done = 1;
                break;
        }
        if (done != 0) {
            state = returnState;
            clearPressed();
            dragCount = 3;
            new SurfaceDrawer(backBuffer).drawImage(savedScreen, 0, 0);
            graphics.requestFrameSkip(3);
            setSoftKeyLabel(1, savedSoftKey1Label);
            setSoftKeyLabel(2, savedSoftKey2Label);
            flushSoftKeyLabels();
        }
    }


	/**
	 * Half-width of the yellow sight in pixels, which also sets the sight's allowed range and the
	 * hit tolerance. It starts at 5 plus combo and grows by one each time skillStat passes a
	 * rising threshold; e.g. skill 200 passes 50, leaving 95, which does not pass the next
	 * threshold 105, so 6. It is capped at 11, or 12 from skill 5000, or 13 from 9999. As side
	 * effects both stats are clamped to 15999 and combo to 2.
	 */
	private int getLevel() {
		if (powerStat > 15999) {
			powerStat = 15999;
		}
		if (skillStat > 15999) {
			skillStat = 15999;
		}
		if (combo > 2) {
			combo = 2;
		}
		// The pitch of index 16 shrinks the sight to 5 while it is in the air.
		if (ballIndex == 16 && state == 89) {
			return 5;
		}
		int level = combo + 5;
		int remaining = skillStat;
		int threshold = 50;
		while (remaining > threshold) {
			threshold += threshold / 10 + 50;
			remaining -= threshold;
			level++;
		}
		if (skillStat >= 9999) {
			if (level > 13) {
				return 13;
			}
		} else if (skillStat >= 5000) {
			if (level > 12) {
				return 12;
			}
		} else if (level > 11) {
			return 11;
		}
		return level;
	}

	/**
	 * Key handling for the menus and ranking screens; every other state goes to onKey.
	 * canRegister, used by the ranking screens, is recomputed on every key: the local best must be
	 * above the last registered score, and slot 10 must equal estimateScore to the hundreds, which
	 * removes estimateScore's random part.
	 */
	private void handleInput(int actionId) {
		canRegister = bestScores[rankingType] < rankingScores[rankingType][0] && rankingScores[rankingType][10] / 100 == estimateScore(rankingType) / 100;
		switch (state) {
			case 5:
				switch (actionId) {
					case 7:
					case 1:
						// recordRank -99 marks a visit from the ranking menu; leaving a ranking
						// reached from a finished game may show an interstitial.
						if (recordRank != -99) {
							showAdIfDue();
						}
						recordRank = 0;
						state = 0;
						break;
					case 6:
						state = 50;
						confirmType = 0;
						break;
				}
				break;
			case -4:
				switch (actionId) {
				case 1:
					resetGame();
					break;
				case 7:
					break;
				case 4:
					break;
				case 6:
					// noticeIndex points at the text shown on the stopped screen; the entry after
					// it is opened as a link.
					openUrl(notices[noticeIndex + 1]);
					break;
				case 5:
					break;
				}
				break;
			case -3:
				exitApp();
				break;
			case 7:
				switch (actionId) {
					case 7:
					case 1:
						// A comment is offered for a net rank from 1 to 100 that is also below
						// registeredCount/100 + 5; e.g. with 1000 registered players the rank must
						// be under 15.
						if (netResult == 1 && 1 <= netRank && netRank <= 100 && netRank < registeredCount / 100 + 5) {
							state = 50;
							confirmType = 1;
						} else {
							state = 5;
						}
						break;
				}
				break;

			// Yes/no confirmation: confirmType 0 asks to connect, 1 to send a comment, 2 to erase
			// the save. Left and right toggle yesSelected, 7 cancels.
			case 50:
				switch (actionId) {
					case 7:
						switch (confirmType) {
							case 0:
								state = 5;
								break;
							case 1:
								state = 5;
								break;
							case 2:
								state = 1;
								break;
						}
						break;
					case 1:
						switch (confirmType) {
							case 0:
								if (yesSelected) {
									state = 6;
								} else {
									state = 5;
								}
								break;
							case 1:
								if (yesSelected) {
									state = 9;
									isDialogShown = true;
								} else {
									state = 5;
								}
								break;
							case 2:
								if (yesSelected) {
									resetGameState();
								} else {
									state = 1;
								}
								break;
						}
						break;
					case 4:
					case 5:
						yesSelected = !yesSelected;
						break;
				}
				break;
			case 12:
				switch (actionId) {
					case 7:
						state = 0;
						break;
					case 1:
						break;
					case 4:
						helpPage = helpPage <= 1 ? 6 : helpPage - 1;
						break;
					case 5:
						helpPage = helpPage < 6 ? helpPage + 1 : 1;
						break;
					case 6:
						// Action 6 on help page 3 turns special mode on while action 15 is held.
						if (helpPage == 3 && (readInputFlags() & 32768) != 0) {
							specialMode = true;
						}
						break;
				}
				break;
			case 10:
				switch (actionId) {
					case 7:
					case 1:
						state = 5;
						break;
				}
				break;
			default:
				onKey(actionId);
				break;
		}
	}

	/**
	 * One pitch tick (timer 1 in state 89): moves the ball, applies the movement of pitch type
	 * ballIndex, bends it past the break point, bounces it on the ground and records whether it
	 * crossed the strike zone. Until a swing, held left/right actions still move the sight. When
	 * the drawn position (y minus height) reaches 250, below the 240-pixel scene, state 120 holds
	 * the scene for 3 ticks of timer 2.
	 */
	private void updateBall() {
		if (!swung) {
			int input = readInputFlags();
			// Bits 5 and 14 are right, 4 and 12 left, the same actions changeState accepts.
			if ((input & 32) != 0 || (input & 16384) != 0) {
				changeState(5);
			}
			if ((input & 16) != 0 || (input & 4096) != 0) {
				changeState(4);
			}
		}
		ballPosX += ballDx;
		ballPosY += ballDy;
		int xp = ballPosX / 100;
		int yp = ballPosY / 100;
		int hp = altitude / 100;
		// extra height before the ball starts drifting
		int driftOffset = 0;
		switch (ballIndex) {
			// Index 17 jumps to a random spot within 30 pixels of (120, 135) on every tick from
			// the 5th to the (accelY+5)th.
			case 17:
				if (5 <= ballTicks && ballTicks <= accelY + 5) {
					ballPosX = 12000 + randomBelow(3000);
					ballPosY = 13500 + randomBelow(3000);
				}
				break;
			case 8:
				if (yp > 130) {
					ballDy += 200;
				}
				break;
			case 9:
				// Index 9 covers the whole stretch from y 150 to 182 within one tick, so it
				// appears to skip forward.
				if (150 < yp && yp < 182) {
					do {
						if (yp > machineLevel * 4 + 120) {
							ballDx += accelX;
							ballDx += ballDx / 50;
						}
						ballPosX += ballDx;
						ballPosY += ballDy;
						xp = ballPosX / 100;
						yp = ballPosY / 100;
					} while (yp < 182);
				}
				break;
			case 14:
				// Index 14 moves 17 pixels every accelY ticks: back toward the middle when at
				// least 17 off centre, otherwise left or right at random.
				if (ballTicks % accelY != 0) {
					break;
				}
				if (xp >= 120 + 17) {
					ballPosX -= 1700;
					break;
				}
				if (xp <= 120 - 17) {
					ballPosX += 1700;
					break;
				}
				switch (randomInt(2)) {
					case 0:
						ballPosX += 1700;
						break;
					case 1:
						ballPosX -= 1700;
						break;
				}
				break;
			case 15:
				// Index 15 steps 30 pixels right past y 190 and back past y 230; pitchToggle
				// remembers which step was taken.
				if (yp > 230) {
					if (pitchToggle) {
						pitchToggle = false;
						ballPosX -= 3000;
					}
				} else if (yp > 190) {
					if (!pitchToggle) {
						pitchToggle = true;
						ballPosX += 3000;
					}
				}
				break;
			case 12:
				// Index 12 loses 165 per tick after y 140 while ballDy is above 360, then gains
				// 135 per tick after y 165 + accelY.
				if (yp > 165 + accelY) {
					ballDy += 135;
				} else if (yp > 140) {
					if (ballDy > 360) {
						ballDy -= 165;
					}
				}
				break;
			case 11:
				// mirror around the center line, shifted by accelY
				ballPosX -= 12000;
				if (pitchToggle) {
					if (ballPosX > 0) {
						ballPosX = -ballPosX - accelY;
					} else {
						ballPosX = -ballPosX + accelY;
					}
				} else if (ballPosX > 0) {
					ballPosX = -ballPosX + accelY;
				} else {
					ballPosX = -ballPosX - accelY;
				}
				ballPosX += 12000;
				// pitchToggle turns on within 5 pixels of x 120 and off beyond 15, which decides
				// the direction of the mirror shift.
				if (xp > 135 || xp < 105) {
					pitchToggle = false;
				}
				if (115 < xp && xp < 125) {
					pitchToggle = true;
				}
				break;
			case 0:
			case 1:
			case 2:
				break;
			case 3:
			case 5:
				// Indexes 3 and 5 drop: ballDz turns downward after y 120 and faster after 140,
				// and past 150 they also slow down.
				if (yp > 140) {
					ballDz -= 20;
					if (yp > 150 && ballDy > 300) {
						ballDy -= 30;
					}
				} else if (yp > 120) {
					ballDz -= 12;
				}
				break;
			case 6:
				if (yp > 120) {
					ballDx += accelX;
				}
				break;
			case 7:
			case 16:
				// Indexes 7 and 16 bend early, before y 140, with accelY, and their general break
				// point below comes 15 pixels later.
				driftOffset = 15;
				if (ballTicks > 3) {
					if (yp < 140) {
						ballDx += accelY;
						ballDx += ballDx / 50;
					}
				}
				break;
			case 10:
				// Index 10 zigzags 3 pixels per tick, turning at x 100 and 140 or at random one
				// tick in five.
				if (pitchToggle) {
					ballPosX += 300;
				} else {
					ballPosX -= 300;
				}
				if (xp > 140) {
					pitchToggle = false;
				} else if (xp < 100) {
					pitchToggle = true;
				} else if (randomInt(5) == 0) {
					pitchToggle = !pitchToggle;
				}
				break;
			case 13:
				if (110 < yp && yp < 187) {
					// Index 13 alternates between x 137 and 103 on each tick between y 110 and
					// 187, the phase taken from the pitch start time.
					if (ballTicks % 2 == startTime % 2L) {
						ballPosX = 137 * 100;
					} else {
						ballPosX = 103 * 100;
					}
				}
				break;
		}
		// Height changes only in the last 50 pixels before y 205.
		if (205 - yp < 50) {
			altitude += ballDz;
		}
		// The sideways break starts at y 120 plus 4 per machine level; each tick adds accelX and
		// then 2 percent of the current sideways speed.
		if (yp > driftOffset + (machineLevel * 4 + 120)) {
			ballDx += accelX;
			ballDx += ballDx / 50;
		}
		// Bounce: the vertical speed is reversed and two thirds of it kept.
		if (altitude <= 0) {
			ballDz *= -1;
			ballDz = ballDz * 2 / 3;
			altitude = 0;
		}
		// Strike zone: y 206 to 219, x 103 to 137 and at least 30 pixels high; a taken pitch
		// through it costs a ball in handleTimer.
		if (206 <= yp && yp <= 219 && 103 <= xp && xp <= 137 && hp >= 30) {
			strikeZonePassed = true;
		}
		if (yp - hp >= 250) {
			state = 120;
			clearSlot(2);
			restoreSlot(2);
			sceneHoldCount = 3;
			clearSlot(1);
		}
	}

	/**
	 * Offsets later random numbers by a value below bound; updateTick calls it with the home-run
	 * count plus 1 when a target is chosen.
	 */
	private void setRandomSeed(int bound) {
		randomOffset = randomInt(bound);
	}

	/**
	 * Non-negative random number below bound: the raw value plus randomOffset, divided by 100,
	 * made positive, modulo bound; randomInt(2) gives 0 or 1.
	 */
	private int randomInt(int bound) {
		int i = (random.nextInt() + randomOffset) / 100;
		if (i < 0) {
			i *= -1;
		}
		return i % bound;
	}

	/**
	 * One tick of the batted ball in the field view. Speeds are added, gravity grows every third
	 * tick while falling, and a ground contact halves the upward bounce and cuts the flat speeds
	 * by a quarter. The distance is then compared with the fence, whose depth depends on the
	 * sideways offset, to decide between rebound, ground-rule double, home run and foul.
	 */
	private void updateFlight() {
		ballPosX += ballDx;
		ballPosY += ballDy;
		altitude += ballDz;
		ballDz -= gravity;
		if (altitude < 0) {
			altitude = 0;
		}
		ballDx += hitEffect;
		if (ballDz < 0 && ballTicks % 3 == 0) {
			gravity++;
		}
		int xp = ballPosX / 100;
		int yp = ballPosY / 100;
		int hp = altitude / 100;
		// isMissed is set by a ground contact that happens before the fence was cleared.
		if (hp <= 0) {
			if (!clearedFence) {
				isMissed = true;
			}
			bounceCount++;
			gravity = 12;
			ballDz *= -1;
			ballDz = ballDz * 2 / 4;
			ballDx = ballDx * 3 / 4;
			ballDy = ballDy * 3 / 4;
			altitude = 0;
		}
		// fence distance for the ball's lateral position
		int fenceDistance = 411;
		// The depth steps from about 411 near the centre down to 392 at a sideways offset of 268,
		// and is 999 beyond that.
		int absX = abs(xp);
		if (absX >= 20) {
			if (absX < 40) {
				fenceDistance = 412;
			} else if (absX < 60) {
				fenceDistance = 412;
			} else if (absX >= 90 && absX >= 120 && absX >= 150) {
				if (absX < 180) {
					fenceDistance = 406;
				} else if (absX < 210) {
					fenceDistance = 403;
				} else if (absX < 220) {
					fenceDistance = 401;
				} else if (absX < 230) {
					fenceDistance = 398;
				} else if (absX < 268) {
					fenceDistance = 392;
				} else {
					fenceDistance = 999;
				}
			}
		}
		// Squares are compared to avoid square roots; e.g. a ball at x 100, y 400 has 10000 +
		// 160000 = 170000, just above 411² = 168921.
		int fenceDistanceSq = fenceDistance * fenceDistance;
		int distanceSq = xp * xp + yp * yp;
		// Entered only while fewer than 3 bounces, until clearedFence is set; from then on this
		// branch runs every tick.
		if (clearedFence || (fenceDistanceSq < distanceSq && bounceCount < 3)) {
			if (!reachedFence) {
				hideShadow = true;
				reachedFence = true;
				// A ball at most 17 pixels high, or one that has bounced more than once, rebounds
				// from the fence at half speed; on the fly that counts as a fence hit (0x20).
				if (hp <= 10 + 7 || (bounceCount == 1 && hp <= 10 + 7) || bounceCount > 1) {
					ballDx /= -2;
					ballDy /= -2;
					hideShadow = false;
					if (bounceCount == 0) {
						hitType |= 0x20;
					}
					return;
				}
				// Over the fence after exactly one bounce is a ground-rule double; over on the fly
				// sets clearedFence, and the home run is confirmed below.
				if (bounceCount == 1) {
					groundRuleDoubleStreak++;
					hitType |= 0x200;
				} else if (bounceCount == 0) {
					clearedFence = true;
					groundRuleDoubleStreak = 0;
				}
			}

			// A ground-rule double ends the at-bat once the ball falls faster than 20 per tick or
			// lies 5000 squared units beyond the fence.
			if (bounceCount == 1 && (ballDz < -20 || fenceDistanceSq + 5000 < distanceSq) && (hitType & 0x200) != 0) {
				endAtBat();
			} else {
				// Very long balls (0x400): near the centre more than 500 pixels out (250*1000 =
				// 500²), elsewhere 87 pixels past the fence.
				if (-70 < xp && xp < 70) {
					if (distanceSq > 250 * 1000) {
						hitType |= 0x400;
						hideShadow = false;
					}
				} else if (distanceSq > (fenceDistance + 87) * (fenceDistance + 87)) {
					hitType |= 0x400;
					hideShadow = false;
				}
				// A cleared ball counts as a home run when its shadow shows again after a bounce,
				// or it is still hidden, unbounced and at most 7 high, or hitType is exactly 4 and
				// it is 4000 squared units past the fence. State 93 then holds the scene for 6
				// ticks of timer 2.
				if (clearedFence && (!hideShadow && bounceCount > 0 || hideShadow && bounceCount == 0 && hp <= 5 + 2 || hitType == 4 && fenceDistanceSq + 4000 < distanceSq)) {
					state = 93;
					clearSlot(0);
					clearSlot(2);
					restoreSlot(2);
					sceneHoldCount = 6;
					homeRunsByPitch[ballIndex]++;
					homeRunsByPitch[18]++;
					// Target zones by x: 1 at most -160, 2 from -184 to -80, 3 from -89 to 89, 4
					// from 80 to 184, 5 at least 160. A hit in the zone extends targetHitStreak
					// and a miss resets it.
					switch (targetDirection) {
						case 1:
							if (xp <= -400 * 4 / 10) {
								hitType |= 1;
								targetHitStreak++;
							} else {
								targetHitStreak = 0;
							}
							break;
						case 2:
							if (-185 < xp && xp <= -80) {
								hitType |= 1;
								targetHitStreak++;
							} else {
								targetHitStreak = 0;
							}
							break;
						case 3:
							if (-90 < xp && xp < 90) {
								hitType |= 1;
								targetHitStreak++;
							} else {
								targetHitStreak = 0;
							}
							break;
						case 4:
							if (80 <= xp && xp < 185) {
								hitType |= 1;
								targetHitStreak++;
							} else {
								targetHitStreak = 0;
							}
							break;
						case 5:
							if (xp >= 400 * 4 / 10) {
								hitType |= 1;
								targetHitStreak++;
							} else {
								targetHitStreak = 0;
							}
							break;
					}
					// Home runs within 69 of the centre set 0x10; the back-screen streak only
					// counts above machine level 0.
					if (-70 < xp && xp < 70) {
						hitType |= 0x10;
						if (machineLevel != 0) {
							backScreenHits++;
						}
					} else {
						backScreenHits = 0;
					}

					bigFoulCount = 0;
					// Bit 2 ends up set only above distanceSq 268000, about 518 pixels; at exactly
					// 268000 it stays as swing left it.
					if ((hitType & 2) != 0 && distanceSq < 268000) {
						hitType &= ~2;
					} else if (distanceSq > 268000) {
						hitType |= 2;
					}
					if (distanceSq > 500000 && wind == 1) {
						hitType |= 0x1000;
					}

					// Two fixed landing areas set 0x800 and 0x2000, which drawMessage answers with
					// their own messages, a title for 0x800 and the extra states 133 and 134 for
					// 0x2000.
					if (xp < -200 && xp > -260 && 500 < yp && yp < 535) {
						hitType |= 0x800;
					}

					if (330 < xp && xp < 390 && 540 < yp) {
						hitType |= 0x2000;
					}
				}
			}
		} else if (bounceCount >= 3 || xp <= -245 + -15 || 245 + 15 <= xp) {
			// Three bounces or a sideways offset of 260 or more ends the at-bat; without any
			// bounce it is a foul before landing (0x100), which counts toward the big-foul streak.
			if (bounceCount == 0) {
				hitType |= 0x100;
				bigFoulCount++;
			}
			endAtBat();
		}
	}

	/**
	 * Value built from slots 0, 11 and 12 and the constant 1523, times 100, plus a random 0 to 99.
	 * saveRecord stores it in slot 10, and handleInput compares only the hundreds, so the check
	 * holds as long as slots 0, 11 and 12 are unchanged.
	 */
	private int estimateScore(int idx) {
		return ((rankingScores[idx][0] * 7 - rankingScores[idx][11] + 1523) / 2 + rankingScores[idx][12]) * 100 + randomInt(100);
	}

	/**
	 * Ends an at-bat without a home run: state 121 holds the field view for 2 ticks of timer 2,
	 * after which handleTimer shows message 3 and takes a ball. Streaks that this ball did not
	 * continue are reset, and the combo drops by one.
	 */
	private void endAtBat() {
		updateSoftKeyLabel(2, "");
		state = 121;
		if (targetDirection != 0) {
			targetHitStreak = 0;
		}
		backScreenHits = 0;
		if ((hitType & 0x200) == 0) {
			groundRuleDoubleStreak = 0;
		}
		if ((hitType & 0x100) == 0) {
			bigFoulCount = 0;
		}
		clearSlot(0);
		clearSlot(2);
		restoreSlot(2);
		sceneHoldCount = 2;
		if (combo > 0) {
			combo--;
		}
	}

	// builds a code string from the score with a digit-sum check
	private String makePassword(int score) {
		// The result is the digit sum mod 10, "DY", the digits, "XU" and the digit sum divided by
		// 10. The digits are a random lead digit, a multiplier 1 to 9, (score*2 +
		// salt)*multiplier, the salt 10 to 99 and a random tail digit. E.g. score 12 with lead 3,
		// multiplier 2, salt 15 and tail 4 gives "3278154", digit sum 30, so "0DY3278154XU3".
		int digitSum = 0;
		Random rand = new Random();
		int multiplier = rand.nextInt() / 10 % 9;
		int salt = rand.nextInt() / 10 % 90;
		int leadDigit = rand.nextInt() / 10 % 10;
		int tailDigit = rand.nextInt() / 10 % 10;
		if (multiplier < 0) {
			multiplier *= -1;
		}
		if (salt < 0) {
			salt *= -1;
		}
		if (tailDigit < 0) {
			tailDigit *= -1;
		}
		multiplier++;
		salt += 10;
		int encodedScore = (score * 2 + salt) * multiplier;
		String buffer = "";
		if (leadDigit < 0) {
			leadDigit *= -1;
		}
		buffer += leadDigit;
		buffer += multiplier;
		buffer += encodedScore;
		buffer += salt;
		buffer += tailDigit;
		for (int l = 0; l < buffer.length(); l++) {
			digitSum += buffer.charAt(l) - 48;
		}
		return (digitSum % 10) + "DY" + buffer + "XU" + (digitSum / 10);
	}

	private void clearOverlay() {

	}

	/**
	 * Redraws the landscape clock when the minute changes. lastClockMinute 0 means not drawn yet,
	 * so the first call draws outside state -4; after that, portrait or a hidden clock stops
	 * further checks. onMenuSelect resets it to 0 to force a redraw when the clock is toggled.
	 */
	private void checkClock() {
		boolean showClock = (flags & 1) != 0 || clockForced;
		if ((isPortrait || !showClock) && (lastClockMinute != 0)) {
			return;
		}
		if (state == -4) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minuteOfDay = calendar.get(Calendar.MINUTE) + hour * 60;
		if(lastClockMinute != minuteOfDay || lastClockMinute == 0) {
			lastClockMinute = minuteOfDay;
			drawClock(showClock);
		}
	}

	private boolean isBlocked(int idx) {
		return false;
	}
	
	/**
	 * Lowest action number from 1 to 25 with a pending press, or -1; index 0 is never reported.
	 * run() clears the flag it handles, so one press event is delivered per loop pass.
	 */
	private int findPressedKey() {int idx = -1;
		for(int i = 1; i < 26; i++) {
			if(keyPressed[i]) {
				idx = i; break;
			}
		}
		return idx;
	}

	private int keepValueA(int left) {
		return left;
	}

	/**
	 * Same as findPressedKey for pending releases.
	 */
	private int findReleasedKey() {
		int idx = -1;
		for(int i = 1; i < 26; i++) {
			if(keyReleased[i]) {
				idx = i; break;
			}
		}
		return idx;
	}

	private int keepValueB(int left) {return left;}

	/**
	 * Drops pending press and release events of actions 1 to 25 without touching activeMask.
	 */
	private void clearPressed() {for(int i = 1; i < 26; i++) {keyPressed[i] = keyReleased[i] = false;}}

	/**
	 * Applies a touched list row to the cursor of the current screen: the ranking type menu, the
	 * save menu or the title menus.
	 */
	private void selectListRow(int row) {
		switch(state) {
		case 2: rankingType = row;break;
		case 151:cursor = row;break;
		case 1:
		case 0:menuIndex = row;break;
		}
	}

	/**
	 * Until a d-pad or gamepad key has been seen, menu and back both mean 7 (back); after that
	 * this returns -1 and mapKeyCode's table tells them apart (menu 6, back 7).
	 */
	private int mapKeyToAction(int keyCode) {
		int actionId = -1;
		if (dpadUsed) {
			return actionId;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK:
				actionId = 7;
				break;
			default:
				break;
		}
		return actionId;
	}

	/**
	 * Tracks finger speed for pointer 0: a move of more than 2 pixels within 100 ms is weighted by
	 * how quick it was, e.g. 10 pixels after 20 ms gives 10*(100-20) = 800; after 100 ms or more
	 * both speeds drop to 0.
	 */
	private void updateTouchDelta() {
		long elapsed;
		if (1L > System.currentTimeMillis() - lastTouchTime) {
			elapsed = 1L;
		} else {
			elapsed = System.currentTimeMillis() - lastTouchTime;
		}
		if (elapsed < 100L) {
			if (Math.abs(pointerX[0] - prevTouchX) > 2 || Math.abs(pointerY[0] - prevTouchY) > 2) {
				touchVelocityX = (pointerX[0] - prevTouchX) * (100 - (int) elapsed);
				touchVelocityY = (pointerY[0] - prevTouchY) * (100 - (int) elapsed);
			}
		} else {
			touchVelocityX = 0;
			touchVelocityY = 0;
		}
		prevTouchX = pointerX[0];
		prevTouchY = pointerY[0];
		lastTouchTime = System.currentTimeMillis();
	}

	/**
	 * Releases at most one expired held action, then returns the held actions as bits.
	 */
	private int readInputFlags() {
		releaseExpiredKey(System.currentTimeMillis());
		return activeMask;
	}

	private int keyForRow(int row) {return 1;}

	/**
	 * Redraws soft-key buttons 5 and 6 after a label change, by what is locked: with the offscreen
	 * frame open it draws at once; with the surface locked it draws only from the game thread;
	 * otherwise it wraps the redraw in its own offscreen frame. Called from another thread while
	 * the surface is locked, it returns early with the changed flags still set, so a later call
	 * redraws.
	 */
	private void flushSoftKeyLabels() {
		if (softKey1Changed || softKey2Changed) {
			synchronized (LockHolder.lock) {
				if (graphics.isOffscreenLocked()) {
					if (softKey2Changed) redrawButton(6);
					if (softKey1Changed) redrawButton(5);
				}
				else {
					if (graphics.isSurfaceLocked()) {
						if (Thread.currentThread().getId() != gameThread.getId()) {
							audioPending = true;
							return;
						}

						if (!graphics.isFullCanvas()) {
							graphics.beginRawDraw();
						}
						if (softKey2Changed) redrawButton(6);
						if (softKey1Changed) redrawButton(5);
						if (!graphics.isFullCanvas()) {
							graphics.endRawDraw();
						}
					} else {
						graphics.beginOffscreen();
						if (softKey2Changed) redrawButton(6);
						if (softKey1Changed) redrawButton(5);
						graphics.postOffscreen();
					}
				}

				softKey1Changed = false;
				softKey2Changed = false;

			}
		}

	}

	private void onEntryPressed(int id) {}

	/**
	 * Width of the widest line with graphics' font; measureText does the same with canvas. E.g.
	 * "ab\nabcd" measures "abcd".
	 */
	private int maxLineWidth(String s) {
		int width = 0;
		int start = 0;
		int end;
		for (; (end = s.indexOf('\n', start)) != -1; start = end + 1) {
			int tmp = graphics.textWidth(s.substring(start, end));
			width = tmp >= width ? tmp : width;
		}

		int tmp = graphics.textWidth(s.substring(start));
		width = tmp >= width ? tmp : width;
		return width;
	}

	/**
	 * Number of occurrences of ch; with '\n' it gives the line count minus one.
	 */
	private int countChar(String str, char ch) {
		int len = str.length();
		int cnt = 0;
		for (int i = 0; i < len; i++)
			if (str.charAt(i) == ch) {
				cnt++;
			}
		return cnt;
	}

	/**
	 * Width of the widest item, used as the hover-highlight width of lists.
	 */
	private int maxTextWidth(String s[]) {
		int wd = 0;
		for (int i = 0; i < s.length; i++) {
			if (wd <= canvas.textWidth(s[i])) {
				wd = canvas.textWidth(s[i]);
			}
		}
		return wd;
	}

	/**
	 * Replaces every occurrence of before, recursing on the rest after each match; e.g. "a-b-c"
	 * with "-" to "+" gives "a+b+c". Text inserted from after is not searched again.
	 */
	private String replaceAll(String source, String before, String after) {
		int i = source.indexOf(before);
		if(i != -1) {
			StringBuffer src = new StringBuffer();
			src.append(source.substring(0, i) + after);
			if(before.length() + i < source.length())
				src.append(replaceAll(source.substring(i + before.length(), source.length()), before, after));
			source = src.toString();
		}
		return source;
	}

	private void drawBox(int x, int y, int w, int h) {
		fillRect(x, y, w, h, Color.rgb(0xff, 0xff, 0xff));
		drawOutlinedRect(x, y, w, h, Color.rgb(0, 0, 0));

	}

	/**
	 * Adds a yes (idx 0) or no (idx 1) entry inset 2 pixels in the given box; handleRelease turns
	 * these ids into yesSelected. The current choice gets a double orange frame drawn around the
	 * entry.
	 */
	private void addButton(int x, int y, int w, int h, int idx) {
		String lbl = idx == 0 ? "はい" : "いいえ";
		entryX[itemCount] = x + 2;
		entryY[itemCount] = y + 2;
		entryText[itemCount] = lbl;
		entrySubText[itemCount] = null;
		entryWidth[itemCount] = w - 4;
		entryFontSize[itemCount] = graphics.getTextSize();
		entryHeight[itemCount] = h - 4;
		entryId[itemCount] = idx;
		if (yesSelected && idx == 0 || !yesSelected && idx == 1) {
			drawOutlinedRect(x + 1, y + 1, entryWidth[itemCount] + 1, entryHeight[itemCount] + 1, Color.rgb(255, 128, 0));
			drawOutlinedRect(x, y, entryWidth[itemCount] + 2 + 1, entryHeight[itemCount] + 2 + 1, Color.rgb(255, 128, 0));
		}
		itemCount++;
		boolean isActive = findDialogEntryAt(pointerX[0], pointerY[0], false) == idx;
		drawDialogEntry(idx, isActive);
	}


	/**
	 * Adds a list row whose id is base + 7, so rows 0 to 8 get ids 7 to 15, which handlePress and
	 * handleRelease map back to rows by subtracting 7.
	 */
	private void addItem(int x, int y, int w, int h, int base, String label) {
		int value = base + 7;
		entryX[itemCount] = x;
		entryY[itemCount] = y;
		entryText[itemCount] = label;
		entrySubText[itemCount] = null;
		entryWidth[itemCount] = w;
		entryFontSize[itemCount] = graphics.getTextSize();
		entryHeight[itemCount] = h;
		entryId[itemCount] = value;
		itemCount++;
		boolean hit = findDialogEntryAt(pointerX[0], pointerY[0], false) == value;
		drawDialogEntry(value, hit);
	}

	/**
	 * Like addItem, with a second text drawn right-aligned in the row, as the options screen does
	 * for values.
	 */
	private void addItemPair(int x, int y, int w, int h, int base,
			String label, String subLabel) {
		int value = base + 7;
		entryX[itemCount] = x;
		entryY[itemCount] = y;
		entryText[itemCount] = label;
		entrySubText[itemCount] = subLabel;
		entryWidth[itemCount] = w;
		entryFontSize[itemCount] = graphics.getTextSize();
		entryHeight[itemCount] = h;
		entryId[itemCount] = value;
		itemCount++;
		boolean hit = findDialogEntryAt(pointerX[0], pointerY[0], false) == value;
		drawDialogEntry(value, hit);
	}

	/**
	 * Binds or moves button id at logical (x, y) with size w by h; -1 for w or h takes the size
	 * from the button image, whose height holds normal and pressed halves. In mirrored portrait,
	 * controls below y 240 are flipped left to right and paired ids swap. On a tablet in landscape
	 * positions are pulled toward the frame edges and sizes cut to 80 percent. A new id is
	 * appended at boundCount.
	 */
	private void placeButton(int id, int x, int y, int w, int h,
			boolean visible, String label) {
		// A null label binds nothing; setupButtons passes "" for image-only buttons.
		if (label == null) {
			return;
		}
		int[] offset = getSlotOffset(id, x, y);
		int dx = offset[0];
		int dy = offset[1];
		int absX = x + dx;
		int absY = y + dy;
		int left = adjustSlotX(id, absX, absY);

		// Mirroring: x becomes 240 - (x + width), e.g. a 20-wide button at 12 moves to 208;
		// swapping ids 20/22, 23/25 and 26/28 with relabelled digits keeps the number pad reading
		// left to right.
		if (isPortrait && mirroredLayout && absY > 240) {
			BitmapHolder sprite = getSprite(id);
			int imgW = sprite == null && w != -1 && h != -1 ? w : sprite
					.getLogicalWidth();
			switch (id) {
			case 7:
				if (isLocked)
					id = 8;
				break;
			case 8:
				if (isLocked)
					id = 7;
				break;
			case 2:
				id = 3;
				break;
			case 3:
				id = 2;
				break;
			case 9:
				if (!isVisible && (!isDirty || (flags & 4) == 0) && isDirty)
					break;
				id = 10;
				break;
			case 10:
				if (!isVisible && (!isDirty || (flags & 4) == 0) && isDirty)
					break;
				id = 9;
				break;
			case 20:
				id = 22;
				label = "3";
				break;
			case 22:
				id = 20;
				label = "1";
				break;
			case 23:
				id = 25;
				label = "6";
				break;
			case 25:
				id = 23;
				label = "4";
				break;
			case 26:
				id = 28;
				label = "9";

				break;
			case 28:
				id = 26;
				label = "7";
				break;
			case 11:
				if (flagM)
					id = 12;
				break;
			case 12:
				if (flagM)
					id = 11;
				break;
			}
			left = 240 - (left + imgW);
			if (crossPadLayout) {
				switch (id) {
				case 0:
				case 1:
					left += 12;
					break;
				}
			}
		}

		// find existing slot or next free index
		boolean isNew;
		int idx = indexOfButton(id);
		if (w == -1 || h == -1) {
			BitmapHolder sprite = getSprite(id);
			w = sprite.getLogicalWidth();
			h = sprite.getLogicalHeight() / 2;
		}
		if (idx == -1) {
			idx = boundCount;
			isNew = true;
		} else {
			isNew = false;
		}
		slotX[idx] = left;
		slotY[idx] = absY;
		slotW[idx] = w;
		slotH[idx] = h;

		int finalX = left;
		// Left-frame buttons scale from x 0, right-frame ones toward anchorX.
		if (!isPortrait && isTabletLandscape()) {
			if (finalX < 200) {
				finalX = (finalX * scalePercent()) / 100;
			} else {
				int temp = finalX - (400 - anchorX);
				finalX = anchorX - (((anchorX - temp) * scalePercent()) / 100);
			}
		}

		if (isTabletLandscape() && 19 <= id && id <= 0x1c)
			finalX += 2;

		// Vertical scaling is centred on y 132; e.g. y 262 on a tablet in landscape becomes
		// (262-132)*80/100 + 132 = 236.
		int finalY = (absY - 108 - 24)
				* scalePercent()
				/ 100
				+ (108 + 24);
		int finalW = percentOf(w);
		int finalH = percentOf(h);
		if (label != null) {
			buttonX[idx] = finalX;
			buttonY[idx] = finalY;
			buttonWidth[idx] = finalW;
			buttonHeight[idx] = finalH;
			boundIds[idx] = id;
			buttonVisible[idx] = visible;
			buttonLabels[idx] = new StringBuffer(label);
		} else {
			if (buttonX[idx] != finalX || buttonY[idx] != finalY) {
				if (!graphics.isOffscreenLocked()) {
					updateLabels("", "", "", "");
				}
				buttonX[idx] = finalX;
				buttonY[idx] = finalY;
			}
		}
		if (isNew)
			boundCount++;
	}

	/**
	 * Registers the touch geometry of a simple text list for findTouchedSlot and getHoverIndex;
	 * activeScreen ties it to the current state so it stops reacting on other screens. Only the
	 * first three rows can be disabled.
	 */
	private void setMenuItems(int x, int y, int width, int itemHeight,
			int count, boolean enabled0, boolean enabled1, boolean enabled2) {
		activeScreen = state;
		listX = x;
		listY = y;
		listWidth = width;
		cellHeight = itemHeight;
		menuItemCount = count;
		for (int i = 0; i < count; i++) {
			cellEnabled[i] = true;
		}
		if (count > 0)
			cellEnabled[0] = enabled0;
		if (1 < count)
			cellEnabled[1] = enabled1;
		if (2 < count)
			cellEnabled[2] = enabled2;
		clearOverlay();
	}

	/**
	 * Background of a dialog entry: orange when selected, otherwise a black box with a
	 * one-row-at-a-time gradient. In dialogue mode the grey runs from 238 at the top to about 183
	 * (11900/50 down to 11900/65); otherwise a blue shade starting at (80, 160, 255).
	 */
	private void drawFrame(int x, int y, int w, int h, boolean selected) {
		int i;
		if (dialogueOpen) {
			if (selected) {
				fillRect(x, y, w, h, Color.rgb(255, 128, 0));
			} else {
				fillRect(x, y, w, h, Color.rgb(0, 0, 0));
				w = w - 1;
				h = h - 1;
				for (i = 0; i < h; i++) {
					fillRect(x, y + i, w, 1, Color.rgb(11900 / ((i * 15)
							/ (h - 1) + 50), 11900 / ((i * 15) / (h - 1) + 50),
							11900 / ((i * 15) / (h - 1) + 50)));
				}
			}
		} else {
			if (selected) {
				fillRect(x, y, w, h, Color.rgb(255, 128, 0));
			} else {
				fillRect(x, y, w, h, Color.rgb(0, 0, 0));
				w = w - 1;
				h = h - 1;
				for (i = 0; i < h; i++) {
					fillRect(x, y + i, w, 1, Color.rgb(4000 / ((i * 35)
							/ (h - 1) + 50), 8000 / ((i * 35) / (h - 1) + 50),
							12750 / ((i * 35) / (h - 1) + 50)));
				}
			}
		}
	}

	/**
	 * Adds an arrow entry: types 3 and 4 are left and right, 5 and 6 up and down, which
	 * handleRelease turns into actions 4, 5, 2 and 3. Big arrows are 8 pixels wider and 4 taller
	 * and, on the right half, shifted 8 left.
	 */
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

		entryX[itemCount] = x;
		entryY[itemCount] = y;
		entryText[itemCount] = arrow;
		entrySubText[itemCount] = null;
		entryWidth[itemCount] = (big ? 8 : 0) + (graphics.textWidth(arrow) + 8);
		entryFontSize[itemCount] = graphics.getTextSize();
		entryHeight[itemCount] = (big ? 4 : 0) + (entryFontSize[itemCount] + 4);
		entryId[itemCount] = type;
		switch (type) {
		case 3:
		case 4:
			arrowState = this.state;
			arrowShown = true;
			break;
		}
		itemCount++;
		boolean hit = findDialogEntryAt(pointerX[0], pointerY[0], false) == type;
		drawDialogEntry(type, hit);
	}

	/**
	 * One line of a home-run rate page; index 18 is the total. Rates are home runs per 1000
	 * at-bats: 3 of 8 gives 375, printed " .375", and 1000 prints "1.000"; a pitch never thrown
	 * shows question marks.
	 */
	private void drawStatLine(int y, int index, boolean asFraction) {
		if (atBatsByPitch[index] == 0) {
			drawColoredText("？？？", 40, y, Color.rgb(0, 0, 0));
		} else {
			if (index == 18) {
				drawColoredText("トータル", 40, y, Color.rgb(0, 0, 0));
			} else {
				String str = getPitchName(index);
				drawColoredText(str, 40, y, Color.rgb(0, 0, 0));
			}
			if (asFraction) {
				String str = homeRunsByPitch[index] + "/" + atBatsByPitch[index];
				drawColoredText(str,
						200 - canvas.textWidth(str), y, Color.rgb(0, 0, 0));
			} else {
				int rate = (homeRunsByPitch[index] * 1000 / atBatsByPitch[index]);
				String str;
				if (rate == 1000) {
					str = "1.000";
				} else {
					str = " ." + padZero(rate, 3);
				}
				drawColoredText(str,
						200 - canvas.textWidth(str), y, Color.rgb(0, 0, 0));
			}
		}
	}

	/**
	 * Draws one touch button at screen position (x, y). The image holds two halves, the upper
	 * drawn when released and the lower when pressed; without an image a dark rectangle is used.
	 * Pressed labels move down a pixel. Buttons 14 to 18 use a smaller grey label, two-line labels
	 * are split at the newline, and the font is left at 12 afterwards.
	 */
	private void drawLabelAt(int kind, String label, int x, int y, int w,
			int h, boolean pressed) {
		if (isTabletLandscape()) {
			graphics.setFontSize(10);
		}

		int textW = maxLineWidth(label);
		int textH = graphics.getTextSize();
		BitmapHolder sprite = getSprite(kind);
		int drawY;
		// The cross pad draws its four arrows around baseX/baseY instead of at the buttons' own
		// positions.
		if (crossPadLayout) {
			switch (kind) {
			case 0:
				x = baseX + percentOf(27) - andScreenX;
				drawY = baseY + percentOf(4) - andScreenY;
				break;
			case 1:
				x = baseX + percentOf(27) - andScreenX;
				drawY = baseY + percentOf(51) - andScreenY;
				break;
			case 2:
				x = baseX - percentOf(0) - andScreenX;
				drawY = baseY + percentOf(31) - andScreenY;
				break;
			case 3:
				x = baseX + percentOf(47) - andScreenX;
				drawY = baseY + percentOf(31) - andScreenY;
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
					scalePercent());
		} else {
			fillScreenRect(x, drawY, w, h, pressed ? Color.rgb(51, 51, 51)
					: Color.rgb(0, 0, 0));
		}
		if (pressed) {
			drawY++;
		}
		if (14 <= kind && kind <= 18) {
			graphics.setFontSize(graphics.getTextSize() - 2);
			textW = maxLineWidth(label);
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
						x + (w - textW) / 2,
						y + (h - textH) / 2 + 0,
						Color.rgb(170, 170, 170));
				drawTextWithColor(
						line2,
						x + (w - textW) / 2,
						y + (h - textH) / 2 + graphics.getTextSize() + 0,
						Color.rgb(170, 170, 170));
			} else {
				drawTextOutlined(
						line1,
						x + (w - textW) / 2,
						drawY + (h - textH) / 2 - 1 + 0,
						Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 0));
				drawTextOutlined(
						line2,
						x + (w - textW) / 2,
						drawY + (h - textH) / 2 + graphics.getTextSize() + 0,
						Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 0));
			}
		} else {
			if (14 <= kind && kind <= 18) {
				drawTextWithColor(
						label,
						x + (w - textW) / 2,
						y + (h - textH) / 2 - 1 + 0,
						Color.rgb(170, 170, 170));
			} else {
				drawTextOutlined(
						label,
						x + (w - textW) / 2,
						drawY + (h - textH) / 2 - 2 + 0,
						Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 0));
			}
		}
		graphics.setFontSize(12);
	}

	private void setButtonVisible(int id, boolean value) {
		int idx = indexOfButton(id);
		if (idx >= 0) {
			buttonVisible[idx] = value;
		}
	}

	/**
	 * Handles at most one expired hold per call: the action's bit is cleared and a release is
	 * queued for the run loop, as setKeyUp would do.
	 */
	private void releaseExpiredKey(long nowMs) {
		for (int i = 1; i < 26; i++) {
			if (this.keyHoldUntil[i] != 0 && this.keyHoldUntil[i] <= nowMs) {
				this.keyReleased[i] = true;
				this.keyHoldUntil[i] = 0;
				int bit = 1 << i;
				activeMask = activeMask & ~bit;
				return;
			}
		}
	}

	/**
	 * Shows a prompt asking for a touch and arms pendingTextRequested; the next touch or key goes
	 * to handlePendingRequests on the UI thread, which opens the text dialog. resultCode is kept
	 * in msgId for the message drawn in state 10.
	 */
	private void requestTextInput(String text, int resultCode) {
		graphics.beginDraw();
		graphics.setFontSize(12);
		drawGradient(60, 100, 120, 40);
		if (frameMarker) {
			drawTextOutlined("何かキーを\n押してください", 60 + 6, 100 + 8,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		} else {
			drawTextOutlined("スクリーンタッチで\nキーボード表示", 60 + 6, 100 + 8,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
		graphics.postSurface();
		this.pendingText = text;
		this.msgId = resultCode;
		pendingTextRequested = true;
	}

	/**
	 * Draws each line of text with graphics, the first baseline derived from top y, then 16 pixels
	 * per line (drawText uses the font size plus 2 instead).
	 */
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

	/**
	 * The outline comes from drawing the text in outerColor one pixel off in four directions, then
	 * innerColor on top.
	 */
	private void drawTextOutlined(String text, int x, int y, int innerColor,
			int outerColor) {
		drawTextWithColor(text, x, y + 1, outerColor);
		drawTextWithColor(text, x + 1, y, outerColor);
		drawTextWithColor(text, x, y - 1, outerColor);
		drawTextWithColor(text, x - 1, y, outerColor);
		drawTextWithColor(text, x, y, innerColor);
	}

	/**
	 * Yes/no panel centred on a width of paneWidth; the text is wrapped here only to count lines,
	 * 14 pixels each, and the buttons sit below the last line.
	 */
	private void showDialog(String message, int y, int paneWidth,
			boolean yesSelected) {
		int x = (240 - paneWidth) / 2;
		String wrapped = wrapText(message, paneWidth);
		int height = (countChar(wrapped, '\n') + 1) * 14;
		drawPanel(x - 8, y - 4, paneWidth + 16, height + 24);
		drawCenteredMessage(message, y, Color.rgb(0, 0, 0), paneWidth);
		drawTextOnBackground("はい", 80, y + 4 + height, Color.rgb(0, 0, 0),
				yesSelected ? Color.rgb(128, 128, 255) : Color.rgb(255, 255, 255));
		drawTextOnBackground("いいえ", 134, y + 4 + height, Color.rgb(0, 0, 0),
				yesSelected ? Color.rgb(255, 255, 255) : Color.rgb(128, 128, 255));
		resetDialog(true);
		addButton(80, y + 4 + height, 0);
		addButton(134, y + 4 + height, 1);
	}

	private void showTextPanel(String text, int y, boolean yesSelected) {
		int w = measureText(text);
		showDialog(text, y, w, yesSelected);
	}

	/**
	 * Draws a dialog entry box with its text centred, or with a label on the left and a value on
	 * the right (8-pixel margins) when sub is set. Selected entries get black text on orange; the
	 * caller's font size is restored.
	 */
	private void drawButton(String text, String sub, int x, int y, int w,
			int h, int fontSize, boolean selected) {
		int oldSize = graphics.getTextSize();
		graphics.setFontSize(fontSize);
		int textW = maxLineWidth(text);
		drawFrame(x, y, w, h, selected);
		if (sub == null) {
			if (selected) {
				drawColoredText(text, x + (w - textW) / 2, y + (h - fontSize) / 2,
						Color.rgb(0, 0, 0));
			} else {
				drawTextOutlined(text, x + (w - textW) / 2, y + (h - fontSize) / 2,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			}
		} else {
			int subW = maxLineWidth(sub);
			if (selected) {
				drawColoredText(text, x + 8, y + (h - fontSize) / 2,
						Color.rgb(0, 0, 0));
				drawColoredText(sub, x + w - subW - 8, y + (h - fontSize) / 2,
						Color.rgb(0, 0, 0));
			} else {
				drawTextOutlined(text, x + 8, y + (h - fontSize) / 2,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				drawTextOutlined(sub, x + w - subW - 8, y + (h - fontSize) / 2,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			}
		}
		graphics.setFontSize(oldSize);
	}

	/**
	 * One options row at y 50 + 18*row. Row 0 starts a fresh entry list, so rows must be drawn in
	 * order 0, 1, 2; the row under cursorRow gets the arrow and its hint below the list.
	 */
	private void drawRow(String label, String value, String hint, int row) {
		int rowY = 50 + row * 18;
		drawColoredText(label, 48, rowY, Color.rgb(255, 255, 255));
		drawColoredText(value, 185, rowY, Color.rgb(255, 255, 255));
		if (row == 0) {
			resetDialog(false);
		}
		addItemPair(36, rowY, 180, 16, row, label, value);
		if (cursorRow == row) {
			drawArrow(24, rowY + 6, Color.rgb(255, 255, 0), 1);
			drawCenteredMessage(hint, 80 * 2, Color.rgb(255, 255, 255), 100 * 2);
		}

	}

	/**
	 * Sets the texts of buttons 7 to 10 and redraws those whose text or visibility changed; an
	 * empty text hides a button. Nothing changes on the stopped screen or, with flagEH, in the
	 * keypad and touch layouts; in portrait with flag 2 only the listed screens update.
	 */
	private void updateLabels(String label7, String label8, String label9,
			String label10) {
		if ((flagEH && (keypadMode || touchMode))
				|| (state == -4)) {
			return;
		}
		if ((!keypadMode)
				&& isPortrait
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
		label7Changed = updateEntry(7, label7);
		label8Changed = updateEntry(8, label8);
		label9Changed = updateEntry(9, label9);
		label10Changed = updateEntry(10, label10);
		flushButtonTaps();
	}

	private void drawIcon(BitmapHolder image) {
		canvas.drawImage(image, 30, 125);
	}

	/**
	 * Advances to the next stage after the coach's comment. Every 5th stage adds a bonus point and
	 * stages ending in 3 or 8 get a target. A home run may add a ball every 5 home runs (while
	 * under 50 balls and 200 home runs) and raise the machine; a raise goes to the machine card
	 * (131), otherwise the next pitch starts.
	 */
	private void updateTick(boolean homeRun) {
		stageNumber++;
		if (stageNumber % 20 == 0) {
			if (lastSceneId < 1) {
				lastSceneId++;
			}
			if (animPhase < 1) {
				animPhase++;
			}
		}
		if (stageNumber % 5 == 0) {
			bonusPoints++;
		}
		if (stageNumber % 5 == 3) {
			targetDirection = (randomInt(5) + 1);
			setRandomSeed(homeRunCount + 1);
		} else {
			targetDirection = 0;
		}
		if (homeRun) {
			homeRunCount++;
			if (homeRunCount % 5 == 0) {
				if (ballStock < 50 && homeRunCount < 200) {
					ballStock = ballStock + 1;
				}
				// The machine follows home runs / 5 up to level 5, one level per call; e.g. at 10
				// home runs level 1 becomes 2. Level 6 needs 40 home runs at level 5.
				if (machineLevel < 5 && machineLevel < homeRunCount / 5) {
					machineLevel++;
					state = 131;
					return;
				} else if (machineLevel == 5 && homeRunCount >= 40) {
					machineLevel++;
					state = 131;
					return;
				}
			}
		}
		startRound();
	}

	/**
	 * Draws a boxed text list with 14-pixel rows, the pointer arrow at cursorIndex and an orange
	 * touch highlight; setMenuItems makes the rows touchable.
	 */
	private void drawList(String[] items, int x, int y, int w, int cursorIndex) {
		int n = items.length;
		drawPanel(x, y - 4, w, n * 14 + 1 + 8);
		setMenuItems(x + 20, y + 3, maxTextWidth(items), 14, n, true,
				true, true);
		for (int j = 0; j < n; j++) {
			if (cursorIndex == j) {
				drawArrow(x + 6, j * 14 + y + 8, Color.rgb(0, 0, 255), 1);
			}
			drawColoredText(items[j], x + 20, j * 14 + y + 3, Color.rgb(0, 0, 0));
			if (getHoverIndex() == j) {
				fillRect(x + 20 - 2, j * 14 + y + 3 - 1,
						maxTextWidth(items) + 4, canvas.getTextSize()
								+ 2, Color.rgb(255, 128, 0));
				drawColoredText(items[j], x + 20, j * 14 + y + 3, Color.rgb(0, 0, 0));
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
				sightX = (sightX + index);
			if (type == 4)
				sightX = (sightX - index);
			int i = getLevel();
			if (sightX <= i + 95 - 5)
				sightX = (i + 95 - 5);
			if (sightX >= (145 - (i - 5))) {
				i -= 5;
				sightX = 145 - i;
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

	/**
	 * Inclusive rectangle test.
	 */
	private boolean inRect(int minX, int maxX, int minY, int maxY, int px,
			int py) {
		return minX <= px && px <= maxX && minY <= py && py <= maxY;
	}

	/**
	 * Routes one multi-touch action (0 down, 1 up, 2 move) to the pointer handlers under the
	 * drawing lock. While the surface is locked by a draw the event is dropped and false is
	 * returned. A move updates every tracked pointer.
	 */
	private boolean handleTouch(int action, int slot, int pointerCount,
			float[] xs, float[] ys) {
		boolean unlocked;

		// states 6 and 8 hold the drawing lock while they talk to the ranking server: drop the touch as a locked surface does
		if (state == 6 || state == 8) {
			return false;
		}
		synchronized (LockHolder.lock) {
			unlocked = !graphics.isSurfaceLocked();
			if (unlocked) {
				switch (action) {
				case 0:
					onPointerDown((int) xs[slot],
							(int) ys[slot],
							slot);
					break;

				case 1:
					onPointerUp((int) xs[slot], (int) ys[slot], slot);
					break;

				case 2:
					for (int i = 0; i < pointerCount; i++) {
						onPointerMove((int) xs[i], (int) ys[i], i);
					}
					break;
				}
			}
		}
		return unlocked;
	}

	/**
	 * Sends a comment with the best score to the ranking server; at most 20 characters are sent,
	 * and true means the first reply field was OK. A failed download yields an empty text whose
	 * first field is empty, so the result is false.
	 */
	private boolean submitScore(int score, int mode, String comment,
			int type) {
		if (comment.length() > 20) {
			comment = comment.substring(0, 20);
		}
		String url;
		url = "http://ranking.example/app/HomeRunM/rankingreg.php?app=HomeRunM_"
				+ (type + 1) + "&score=";
		String pass = makePassword(score);
		url += pass + "&id=" + playerId + "&comment=" + urlEncode(comment);
		String resp = downloadText(url);
		String[] lines = splitLines('|', resp);
		return lines[0].equals("OK");
	}

	/**
	 * Reads until end of stream into a 20480-byte buffer; reading also stops when the buffer is
	 * full, so at most 20480 bytes are returned.
	 */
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

	/**
	 * Splits on delim after appending 22 delimiters, so there are at least 22 fields and callers
	 * index them without length checks; each field is the text up to a delimiter. E.g. "OK|5"
	 * gives "OK", "5" and 21 empty fields.
	 */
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
		String[] parts = new String[count];
		count = 0;
		pos = s.indexOf(delim);
		int prev = 0;

		while (pos >= 0) {
			parts[count] = s.substring(prev, pos);
			prev = pos + 1;
			pos = s.indexOf(delim, prev);
			count++;
		}
		return parts;
	}


    /**
     * Enters calibration (-10340): auto-rotation is turned off, the current state is kept in
     * returnState for handleCalibrationAction, and taps start at target 0.
     */
    private void startCalibration() {
        activity.setAutoRotation(false);
        calibrationStep = 0;
        returnState = state;
        initDone = false;
        state = -10340;
        needRedraw = true;
    }

    /**
     * Nine target squares, filled orange once tapped; after nine taps action 6 stores the result.
     */
    private void drawCalibrationScreen() {
        int i;
        canvas.setFontSize(12);
        if (calibrationStep >= 9) {
            setSoftKeyLabel(1, "設定");
            setSoftKeyLabel(2, "戻る");
        } else {
            setSoftKeyLabel(1, calibrationStep == 0 ? "初期化" : "");
            setSoftKeyLabel(2, "戻る");
        }
        flushSoftKeyLabels();
        fillRect(0, 0, 240, 240, Color.rgb(64, 64, 64));
        drawCenteredText("9つの□の中心を左上から順にタップ。", 12, Color.rgb(255, 255, 255));
        if (initDone) {
            fillRect(40, 152, 160, 28, Color.rgb(0, 0, 0));
            drawCenteredText("初期化しました。", 160, Color.rgb(255, 255, 255));
        } else if (calibrationStep >= 9) {
            fillRect(10, 144, 220, 44, Color.rgb(0, 0, 0));
            drawCenteredText("完全な調整をしたい場合、画面の向き\nを変えた際には再実行してください。", 152, Color.rgb(255, 255, 255));
        }
        for (i = 0; i < 9; i++) {
            int rx = calibrationTargets[i][0];
            int ry = calibrationTargets[i][1];
            if (i >= calibrationStep) {
                drawOutlinedRect(rx - 5, ry - 5, 10, 10, Color.rgb(255, 255, 255));
            } else {
                fillRect(rx - 5, ry - 5, 10, 10, Color.rgb(255, 128, 0));
            }
            drawTextWithColor("" + (i + 1), rx - 3, ry + 8, Color.rgb(255, 255, 255));
        }
    }

    /**
     * Called through getOrientation before the surface exists: loads the settings and counts the
     * launch. dayChanged, which makes run() fetch news, is set on the very first launch or, after
     * 3 launches, when 5 or more days passed. launchStreak runs -2, -1, 0 over the first launches
     * and then grows, and handleAppStop picks the notice from it.
     */
    private void checkDailyLaunch() {
        loadConfig();
        appliedOrientation = orientation;

        int today = (int) (System.currentTimeMillis() / (24 * 60 * 60 * 1000));
        launchCount++;

        if (launchCount > 3) {
            launchStreak++;
            if (today - lastLaunchDay >= 5) {
                launchStreak = 0;
                dayChanged = true;
            }
        } else {
            launchStreak = launchCount - 3;
        }

        if (lastLaunchDay == 0) {
            dayChanged = true;
        }

        lastLaunchDay = today;
        saveConfig();
    }

    private String getDeviceName() {
        return Build.PRODUCT + " " + Build.MODEL;
    }

    /**
     * Reads the settings in saveConfig's order. On API level M and later a different stored device
     * name discards orientation and calibration. Old orientation values 3, 4, 5 and 7 become
     * portrait or auto-rotate plus a layout bit in flags; orientation is then kept within 0 to 8,
     * keepScreenOn within 0 to 1, and offsets larger than 16 are zeroed. If reading fails part
     * way, fields read so far keep their new values.
     */
    private void loadConfig() {
        try {
            DataInputStream dis = SaveDataStore.readFile("config", 0);
            orientation = dis.readInt();
            flags = dis.readInt();
            keepScreenOn = dis.readInt();
            launchCount = dis.readInt();
            lastLaunchDay = dis.readInt();
            launchStreak = dis.readInt();

            for (int i = 0; i < 3; i++) {
                calibOffsetX[i] = dis.readInt();
                calibOffsetY[i] = dis.readInt();
            }

            String savedDevice = dis.readUTF();
            dis.close();

            Log.i("MyTrace", "andConfigOrient = " + orientation + " kishu = " + savedDevice + " getConfigKishu() = " + getDeviceName());

            // the stored calibration is only kept on the device that wrote it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!savedDevice.equals("") && !savedDevice.equals(getDeviceName())) {
                    Log.i("MyTrace", "Init Config!");
                    orientation = 0;
                    for (int i = 0; i < 3; i++) {
                        calibOffsetX[i] = 0;
                        calibOffsetY[i] = 0;
                    }
                }
            }

        } catch (Exception e) {
        }

        switch (orientation) {
            case 3:
                flags |= 0x80;
                orientation = 2;
                break;
            case 4:
                flags |= 0x200;
                orientation = 2;
                break;
            case 5:
                flags |= 0x100;
                orientation = 2;
                break;
            case 7:
                flags |= 0x80;
                orientation = 6;
                break;
        }

        orientation = (7 < orientation) ? 8 : orientation;
        orientation = (0 < orientation) ? orientation : 0;

        keepScreenOn = (1 < keepScreenOn) ? 1 : keepScreenOn;
        keepScreenOn = (0 < keepScreenOn) ? keepScreenOn : 0;

        for (int i = 0; i < 3; i++) {
            if ((calibOffsetX[i] > 0 ? calibOffsetX[i] : -calibOffsetX[i]) > 16) {
                calibOffsetX[i] = 0;
            }
            if ((calibOffsetY[i] > 0 ? calibOffsetY[i] : -calibOffsetY[i]) > 16) {
                calibOffsetY[i] = 0;
            }
        }
    }

    private void saveConfig() {
        try {
            DataOutputStream dos = SaveDataStore.beginWrite("config", 0);
            if (appliedOrientation != orientation) {
                dos.writeInt(appliedOrientation);
            } else {
                dos.writeInt(orientation);
            }
            dos.writeInt(flags);
            dos.writeInt(keepScreenOn);
            dos.writeInt(launchCount);
            dos.writeInt(lastLaunchDay);
            dos.writeInt(launchStreak);

            for (int i = 0; i < 3; i++) {
                dos.writeInt(calibOffsetX[i]);
                dos.writeInt(calibOffsetY[i]);
            }

            dos.writeUTF(getDeviceName());
            dos.close();
            SaveDataStore.flushToFile();
        } catch (Exception e) {
        }
    }

    private void quitApp() {
        state = -4;
        activity.finishGame();
        gameThread = null;
    }

    private boolean handlePendingRequests() {
        boolean handled = true;
        if (dialogShown) {
            dialogShown = false;
            msgType = 1;
            msgText = "";
        } else if (pendingTextRequested) {
            pendingTextRequested = false;
            showInputDialog(pendingText);
        } else {
            handled = false;
        }
        return handled;
    }

    private void initGameData() {
        random = new Random();
        loadGameData();
        byte savedMode = gameMode;
        // saves of an older format lose their stage records and are rewritten as version 3
        if (saveVersion != 3 && saveVersion > 0 && saveVersion <= 2) {
            for (int i = 0; i < 19; i++) {
                atBatsByPitch[i] = 0;
                homeRunsByPitch[i] = 0;
            }
            saveVersion = 3;
            saveGameData();
        }
        if (saveVersion != 3) {
            recreateSaveFile(0, 2500, 0);
            loadGameData();
            firstPlay = true;
            soundEffects = true;
            skillStat = 10;
            powerStat = 10;
            batSpeed = 10;
            drawInterval = 35;
            musicVolume = 60;
            bestDistance = 0;
            bestScores[0] = 10;
            bestScores[1] = 1200;
            for (int i = 0; i < 10; i++) {
                rankingScores[0][i] = 10;
                rankingScores[1][i] = 1200;
            }
            gameMode = savedMode;
            saveGameData();
        }
        setSlot(1, 35, true);
        setSlot(2, 300, false);
        setSlot(0, drawInterval, true);
        setSlot(3, 500, false);
        setSlot(4, 100, true);
        state = -2;
    }

    private void loadSounds() {
        try {
            ResourceRef mainMelody = BitmapLoader.loadResourceRef("Main.mld");
            mainMelody.reset();
            bgmSound = SoundClip.forId(0);
            bgmSound.load(mainMelody);
            bgmSound.setLooping(true);
            ResourceRef hitMelody = BitmapLoader.loadResourceRef("Hit.mld");
            hitMelody.reset();
            hitSound = SoundClip.forId(1);
            hitSound.load(hitMelody);
            hitSound.setVolume(100);
        } catch (Exception e) {
            hitSound = null;
        }
        applySoundSettings();
    }

    private void loadImages() {
        try {
            int i = 0;
            ImageSlot ballFrame1 = BitmapLoader.loadImage("BallB_1.gif");
            ballFrame1.reset();
            ballFrames[0] = ballFrame1.getImage();
            ImageSlot ballFrame2 = BitmapLoader.loadImage("BallB_2.gif");
            ballFrame2.reset();
            ballFrames[1] = ballFrame2.getImage();
            ImageSlot ballRoll = BitmapLoader.loadImage("BallBR.gif");
            ballRoll.reset();
            ballRollImage = ballRoll.getImage();
            ImageSlot ballShadow = BitmapLoader.loadImage("BallBS.gif");
            ballShadow.reset();
            ballShadowImage = ballShadow.getImage();
            ImageSlot batHit = BitmapLoader.loadImage("BatHit.gif");
            batHit.reset();
            batHitImage = batHit.getImage();
            ImageSlot batSwing2 = BitmapLoader.loadImage("BatSwing2.gif");
            batSwing2.reset();
            batSwing2Image = batSwing2.getImage();
            ImageSlot batSwing = BitmapLoader.loadImage("BatSwing.gif");
            batSwing.reset();
            batSwingImage = batSwing.getImage();
            ImageSlot batTake = BitmapLoader.loadImage("BatTake.gif");
            batTake.reset();
            batTakeImage = batTake.getImage();
            ImageSlot box = BitmapLoader.loadImage("Box.gif");
            box.reset();
            boxImage = box.getImage();
            ImageSlot stadium1 = BitmapLoader.loadImage("Stadium_1.gif");
            stadium1.reset();
            stadiumImages[0] = stadium1.getImage();
            ImageSlot stadium2 = BitmapLoader.loadImage("Stadium_2.gif");
            stadium2.reset();
            stadiumImages[1] = stadium2.getImage();
            ImageSlot stadium3 = BitmapLoader.loadImage("Stadium_3.gif");
            stadium3.reset();
            stadiumImages[2] = stadium3.getImage();
            ImageSlot stadium4 = BitmapLoader.loadImage("Stadium_4.gif");
            stadium4.reset();
            stadiumImages[3] = stadium4.getImage();
            ImageSlot title = BitmapLoader.loadImage("Title.gif");
            title.reset();
            titleImage = title.getImage();
            ImageSlot speech = BitmapLoader.loadImage("Serifu.gif");
            speech.reset();
            speechImage = speech.getImage();
            ImageSlot homeRun = BitmapLoader.loadImage("HomeRun.gif");
            homeRun.reset();
            homeRunImage = homeRun.getImage();
            InputStream stream = SaveDataStore.openPreferringHighRes("Machine.gif");
            byte[] data = new byte[512];
            SaveDataStore.readFully(stream, data);
            stream.close();
            // the machine image is recoloured by patching one palette entry of the GIF data
            for (; i <= 6; i++) {
                switch (i) {
                    case 0:
                        data[22] = 0;
                        data[23] = 16;
                        data[24] = -1;
                        break;
                    case 1:
                        data[22] = 85;
                        data[23] = -1;
                        data[24] = 0;
                        break;
                    case 2:
                        data[22] = -1;
                        data[23] = 0;
                        data[24] = 0;
                        break;
                    case 3:
                        data[22] = 96;
                        data[23] = -96;
                        data[24] = -1;
                        break;
                    case 4:
                        data[22] = -1;
                        data[23] = 0;
                        data[24] = -1;
                        break;
                    case 5:
                        data[22] = -1;
                        data[23] = -64;
                        data[24] = 80;
                        break;
                    case 6:
                        data[22] = 32;
                        data[23] = 32;
                        data[24] = 32;
                        break;
                    default:
                        break;
                }
                ImageSlot machine = BitmapLoader.decodeImage(data);
                machine.reset();
                machineImages[i] = machine.getImage();
            }
            initGraphics();
            loadSounds();
        } catch (Exception e) {
        }
        restoreSlot(4);
    }

    private void loadGameData() {
        int i = 0;
        DataInputStream stream = null;
        try {
            stream = SaveDataStore.readFile("0", 0);
            saveVersion = stream.readByte();
            hasSave = stream.readBoolean();
            soundEffects = stream.readBoolean();
            specialMode = stream.readBoolean();
            bestScores[0] = stream.readInt();
            bestScores[1] = stream.readInt();
            // some values are stored encoded with a per-field key
            stageNumber = decodeValue(stream.readInt(), 623);
            homeRunCount = decodeValue(stream.readInt(), 354);
            ballStock = stream.readInt();
            drawInterval = stream.readInt();
            collectedTitles = stream.readInt();
            targetDirection = stream.readInt();
            combo = stream.readInt();
            skillStat = decodeValue(stream.readInt(), 153);
            powerStat = decodeValue(stream.readInt(), 536);
            skillGain = stream.readInt();
            powerGain = stream.readInt();
            maxMachineLevel = stream.readInt();
            unlockFlags = stream.readInt();
            groundRuleDoubleStreak = stream.readInt();
            targetHitStreak = stream.readInt();
            backScreenHits = stream.readInt();
            bigFoulCount = stream.readInt();
            missCount = stream.readInt();
            musicVolume = stream.readInt();
            stream.readInt();
            recordDistance = stream.readInt();
            machineLevel = stream.readInt();
            bestDistance = decodeValue(stream.readInt(), 545);
            for (int j = 0; j < 14; j++) {
                rankingScores[0][j] = stream.readInt();
            }
            for (int j = 0; j < 14; j++) {
                rankingScores[1][j] = stream.readInt();
            }
            for (int j = 0; j < 19; j++) {
                atBatsByPitch[j] = stream.readInt();
                homeRunsByPitch[j] = stream.readInt();
            }
            playerId = stream.readInt();
            lastNewsMonth = stream.readInt();
            newsLimit = stream.readInt();
            for (; i < 20; i++) {
                notices[i] = stream.readUTF();
            }
            stream.close();
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception e2) {
            }
        }
    }

    private void saveGameData() {
        int i = 0;
        DataOutputStream stream = null;
        try {
            stream = SaveDataStore.beginWrite("0", 0);
            stream.writeByte(3);
            stream.writeBoolean(hasSave);
            stream.writeBoolean(soundEffects);
            stream.writeBoolean(specialMode);
            stream.writeInt(bestScores[0]);
            stream.writeInt(bestScores[1]);
            stream.writeInt(encodeValue(stageNumber, 623));
            stream.writeInt(encodeValue(homeRunCount, 354));
            stream.writeInt(ballStock);
            stream.writeInt(drawInterval);
            stream.writeInt(collectedTitles);
            stream.writeInt(targetDirection);
            stream.writeInt(combo);
            stream.writeInt(encodeValue(skillStat, 153));
            stream.writeInt(encodeValue(powerStat, 536));
            stream.writeInt(skillGain);
            stream.writeInt(powerGain);
            stream.writeInt(maxMachineLevel);
            stream.writeInt(unlockFlags);
            stream.writeInt(groundRuleDoubleStreak);
            stream.writeInt(targetHitStreak);
            stream.writeInt(backScreenHits);
            stream.writeInt(bigFoulCount);
            stream.writeInt(missCount);
            stream.writeInt(musicVolume);
            stream.writeInt(0);
            stream.writeInt(recordDistance);
            stream.writeInt(machineLevel);
            stream.writeInt(encodeValue(bestDistance, 545));
            for (int j = 0; j < 14; j++) {
                stream.writeInt(rankingScores[0][j]);
            }
            for (int j = 0; j < 14; j++) {
                stream.writeInt(rankingScores[1][j]);
            }
            for (int j = 0; j < 19; j++) {
                stream.writeInt(atBatsByPitch[j]);
                stream.writeInt(homeRunsByPitch[j]);
            }
            stream.writeInt(playerId);
            stream.writeInt(lastNewsMonth);
            stream.writeInt(newsLimit);
            for (; i < 20; i++) {
                stream.writeUTF(notices[i]);
            }
            stream.close();
            SaveDataStore.flushToFile();
        } catch (Exception e) {
            try {
                stream.close();
                SaveDataStore.flushToFile();
            } catch (Exception e2) {
            }
        }
    }

    private void drawRanking() {
        canvas.setFontSize(12);
        drawBackground();
        drawCenteredOutlinedText("\u30d9\u30b9\u30c8\uff15", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("1\u4f4d", 68, 38);
        drawText(formatRecord(rankingType, 0), 132, 38);
        drawText("2\u4f4d", 68, 54);
        drawText(formatRecord(rankingType, 1), 132, 54);
        drawText("3\u4f4d", 68, 70);
        drawText(formatRecord(rankingType, 2), 132, 70);
        drawText("4\u4f4d", 68, 86);
        drawText(formatRecord(rankingType, 3), 132, 86);
        drawText("5\u4f4d", 68, 102);
        drawText(formatRecord(rankingType, 4), 132, 102);
        switch (state) {
            case 5:
                if (recordUpdated) {
                    if (canRegister) {
                        drawCenteredOutlinedText("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0\u767b\u9332\u53ef\u80fd", 146,
                                Color.rgb(255, 255, 255), Color.rgb(170, 170, 170));
                    } else {
                        drawCenteredOutlinedText("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0\u898b\u308c\u307e\u3059", 146,
                                Color.rgb(255, 255, 255), Color.rgb(170, 170, 170));
                    }
                    int i = recordRank - 1;
                    if (1 <= recordRank && recordRank <= 5) {
                        drawOutlinedText(recordRank + "\u4f4d", 68, i * 16 + 38, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                        drawOutlinedText(formatRecord(rankingType, i), 132, i * 16 + 38, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                        drawCenteredText("\u30e9\u30f3\u30ad\u30f3\u30b0IN!", 128, Color.rgb(255, 255, 0));
                    }
                }
                break;
            case 7:
                {
                    if (netResult == -1) {
                        drawCenteredText("\u30a8\u30e9\u30fc", 136, Color.rgb(255, 0, 0));
                        drawCenteredMessage("\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u96fb\u6ce2\u30fb\u901a\u4fe1\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d\uff71\uff6f\uff8c\uff9f\u304c\u5fc5\u8981\u306a\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002\n",
                                156, Color.rgb(255, 255, 255), 196);
                        break;
                    }
                    int y = 152;
                    if (netResult == 1) {
                        drawCenteredText("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", 118, Color.rgb(255, 255, 255));
                        drawCenteredText(new StringBuilder().append("\u6b74\u4ee3\uff1a").append(netRank).append("\u4f4d")
                                .append(rankOrLower ? "\u4ee5\u4e0b" : "").append("\u3067\u3059").toString(), 136);
                        drawCenteredText("\u6700\u65b0100\u4eba\u4e2d" + recentRank + "\u4f4d", 220);
                        y = 154;
                    } else {
                        drawCenteredText("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", 132, Color.rgb(255, 255, 255));
                    }
                    drawText("1\u4f4d", 68, y);
                    drawText(formatDistance(rankingType, topScore1), 132, y);
                    y += 16;
                    drawText("2\u4f4d", 68, y);
                    drawText(formatDistance(rankingType, topScore2), 132, y);
                    int y2 = y + 16;
                    drawText("3\u4f4d", 68, y2);
                    drawText(formatDistance(rankingType, topScore3), 132, y2);
                    drawCenteredText("\u767b\u9332\u8005\u6570 " + registeredCount + "\u4eba", 206);
                    if (netResult == 1 && recordUpdated && 1 <= netRank && netRank <= 3) {
                        switch (netRank) {
                            case 1:
                                drawOutlinedText("1\u4f4d", 68, 154, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                                drawOutlinedText(formatDistance(rankingType, topScore1), 132, 154, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                break;
                            case 2:
                                drawOutlinedText("2\u4f4d", 68, 170, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                                drawOutlinedText(formatDistance(rankingType, topScore2), 132, 170, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                break;
                            case 3:
                                drawOutlinedText("3\u4f4d", 68, 186, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                                drawOutlinedText(formatDistance(rankingType, topScore3), 132, 186, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void drawConnecting() {
        canvas.setFontSize(12);
        drawPanel(40, 104, 160, 24);
        drawCenteredText("\u901a\u4fe1\u4e2d\u2026", 110, Color.rgb(0, 0, 0));
        canvas.postSurface();
        canvas.beginDraw();
    }

    private void sendRanking() {
        netResult = -1;
        clearSlot(4);
        if (canRegister) {
            if (fetchRanking(rankingScores[rankingType][0], rankingType)) {
                bestScores[rankingType] = rankingScores[rankingType][0];
                saveGameData();
                netResult = 1;
            }
        } else if (fetchRanking(-1, rankingType)) {
            netResult = 0;
        }
        restoreSlot(4);
    }

    private void handleAppStop() {
        inputEnabled = false;
        resumeToMenu = false;
        if ((state == 0 || state == 1 || state == -1) && !dialogOpen) {
            resumeToMenu = true;
        }
        if (isAppActive()) {
            bgmSound.pause();
            canvas.beginDraw();
            fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredText("\u7d42\u4e86\u51e6\u7406\u4e2d...", 60, Color.rgb(255, 255, 255));
            canvas.postSurface();
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            saveGameData();
            canvas.beginDraw();
            canvas.setFontSize(12);
            noticeIndex = (launchStreak + 5) % 10 * 2;
            setSoftKeyLabel(1, "\uff71\uff78\uff7e\uff7d");
            setSoftKeyLabel(2, "");
            flushSoftKeyLabels();
            fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredText("\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3057\u305f", 60, Color.rgb(255, 255, 255));
            drawCenteredText("\u30df\u30cb\u304a\u77e5\u3089\u305b", 120, Color.rgb(255, 255, 255));
            showMessage(notices[noticeIndex], 150, Color.rgb(255, 255, 255));
            canvas.postSurface();
            state = -4;
            waitWhileStopped();
        }
    }

    private void exitApp() {
        quitApp();
    }

    private void updateInputMode() {
        switch (state) {
            case 87:
            case 89:
                setInputMode(true);
                break;
            default:
                setInputMode(false);
                break;
        }
    }

    private int getDefaultMode() {
        return 1;
    }

    private boolean isDebugMode() {
        return false;
    }


	// Redraws the frame background behind the given area
	private void restoreBackground(int x, int y, int width, int height) {
		if (isPortrait) {
			if (y >= 240) {
				if (bottomAreaHeight > 0) {
					graphics.drawImageRegion(portraitFrameImage, x, y - andScreenY, x, y - andScreenY - 240, width, height);
				}
			} else if (topAreaHeight > 0) {
				graphics.drawImageRegion(portraitFrameImage, x, y - andScreenY, x, y, width, height);
			}
		} else if (x >= 240) {
			graphics.drawImageRegion(rightFrameImage, x - andScreenX, y, x - andScreenX - 240, y, width, height);
		} else {
			graphics.drawImageRegion(leftFrameImage, x - andScreenX, y, x, y, width, height);
		}
	}

	private void fillScreenRect(int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	private void drawArrowOffset(int x, int y, int size, int direction, int offsetX, int offsetY) {
		boolean bigArrow = true;
		boolean adShown = smallAd || largeAd || mediumAd;
		switch (state) {
			case -10398:
			case 5:
			case 12:
				break;
			default:
				bigArrow = adShown;
				break;
		}
		switch (direction) {
			case 0:
				addArrow(x - 20 + offsetX, y + offsetY - 7, 3, bigArrow);
				break;
			case 1:
				addArrow(x + offsetX, y + offsetY - 7, 4, bigArrow);
				break;
			default:
				break;
		}
	}

	private void setSlot(int index, int intervalMs, boolean repeat) {
		slotDefaults[index] = intervalMs;
		slotRepeat[index] = repeat;
	}

	private void drawButton(int id, boolean pressed) {
		int index = indexOfButton(id);
		if (index >= 0) {
			if (buttonVisible[index]) {
				drawLabelAt(id, new String(buttonLabels[index]), buttonX[index] - andScreenX, buttonY[index] - andScreenY,
						buttonWidth[index], buttonHeight[index], pressed);
				buttonPressed[index] = pressed;
			} else if ((id != 4 || key4Enabled) && (19 > id || id > 28 || keys19to28Enabled)
					&& (11 > id || id > 12 || key11Enabled || key12Enabled)
					&& (id != 12 || key12Enabled || key11Enabled) && (7 > id || id > 10 || keys7to10Enabled)) {
				restoreBackground(buttonX[index] - 1, buttonY[index] - 1, buttonWidth[index] + 2, buttonHeight[index] + 2);
				buttonPressed[index] = false;
			}
		}
	}

	private void sleepQuietly(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {}
	}

	private void openUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			String target = replaceAll(url, "//pt.studio.example/", "//android.studio.example/app/");
			Uri uri = Uri.parse(target.equals("http://android.studio.example/")
					|| target.equals("https://android.studio.example/") ? "https://studio.example/" : target);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	}

	private void drawCenteredText(String text, int y) {
		drawText(text, (240 - measureText(text)) / 2, y);
	}

	private void drawCenteredScreenText(String text, int y, int color) {
		graphics.setColor(color);
		drawLines(text, (240 - maxLineWidth(text)) / 2, y);
	}

	private void drawCenteredScreenOutlinedText(String text, int y, int color, int outlineColor) {
		drawTextOutlined(text, (240 - maxLineWidth(text)) / 2, y, color, outlineColor);
	}

	private void drawTextOnBackground(String text, int x, int y, int color, int backgroundColor) {
		fillTextBackground(text, x, y, backgroundColor);
		canvas.setColor(color);
		drawText(text, x, y);
	}

	private void drawClock(boolean showTime) {
		if (!isPortrait) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			String time = new StringBuilder().append(hour < 10 ? " " + hour : "" + hour).append(":")
					.append(minute < 10 ? "0" + minute : "" + minute).toString();
			synchronized (LockHolder.lock) {
				graphics.beginPartialDraw(true);
				graphics.drawImageRegion(rightFrameImage, 240, 0, 0, 0, clockAreaWidth, 14);
				if (showTime) {
					drawTextOutlined(lowMemoryWarning ? "*LMW*" : time, (clockAreaWidth - 30) / 2 + 240, 1,
							Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				}
				graphics.postSurface();
			}
		}
	}

	private void drawMenu(String[] items, int x, int y, int width, int cursor) {
		int count = items.length;
		setMenuItems(x + 32, y + 0 + 3, maxTextWidth(items), 16, count, true, state != 1 || hasSave, true);
		for (int row = 0; row < count; row++) {
			if (cursor == row) {
				drawArrow(x + 12, row * 16 + y + 8, Color.rgb(255, 255, 51), 1);
			}
			drawOutlinedText(items[row], x + 32, row * 16 + y + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			if (getHoverIndex() == row) {
				fillRect(x + 32 - 2, row * 16 + y + 3 - 1, maxTextWidth(items) + 4, canvas.getTextSize() + 2,
						Color.rgb(255, 128, 0));
				drawColoredText(items[row], x + 32, row * 16 + y + 3, Color.rgb(0, 0, 0));
			}
		}
	}

	private int minOf(int first, int second) {
		return first >= second ? second : first;
	}

	private String urlEncode(String text) {
		byte[] bytes = text.getBytes();
		String encoded = "";
		for (int i = 0; i < bytes.length; i++) {
			String prefix = encoded + "%";
			int value = bytes[i];
			if (value < 0) {
				value += 256;
			}
			if (value >= 16) {
				encoded = prefix + Integer.toHexString(value);
			} else {
				String padded = prefix + "0";
				encoded = padded + Integer.toHexString(value);
			}
		}
		return encoded;
	}

	// Breaks text into lines that fit the width, keeping punctuation and numbers together
	private String wrapText(String text, int maxWidth) {
		int start = 0;
		String result = "";
		int end = 0;
		while (end < text.length()) {
			if (text.charAt(start) == ' ') {
				start++;
				end++;
			}
			int newline = text.indexOf(10, start);
			if (newline != -1 && canvas.textWidth(text.substring(start, newline)) <= maxWidth) {
				end = newline;
			} else {
				for (; end < text.length() && canvas.textWidth(text.substring(start, end + 1)) <= maxWidth; end++) {}
				newline = -1;
			}
			if (end < text.length()) {
				char next = text.charAt(end);
				switch (next) {
					case '\u3001':
					case '\u3002':
					case '\uff9e':
					case '\uff9f':
						end++;
						break;
					default:
						if (Character.isDigit(next)) {
							int limit = 5;
							while (true) {
								end--;
								char previous = text.charAt(end);
								int remaining = limit - 1;
								if (limit == 0 || !Character.isDigit(previous)) {
									break;
								}
								limit = remaining;
							}
							end++;
						}
						break;
				}
			}
			result = result + text.substring(start, end);
			if (newline != -1) {
				start = end + 1;
				end++;
			} else {
				start = end;
			}
			if (end < text.length()) {
				result = result + "\n";
			}
		}
		return result;
	}

	private void onPointerDown(int rawX, int rawY, int pointer) {
		int x = toGameX(rawX);
		int y = toGameY(rawY);
		if (isPortrait) {
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		pointerX[pointer] = x;
		pointerY[pointer] = y;
		pointerStartX[pointer] = x;
		pointerStartY[pointer] = y;
		pointerDragged[pointer] = false;
		pointerReleased[pointer] = false;
		dragStarted = false;
		if (pointer == 0) {
			updateTouchDelta();
		}
		if (dragMode || scrollMode || holdMode || directTouch || pointer != 0
				|| !isTapInArea(pointerX[pointer], pointerY[pointer], wideHitArea) || pointerTarget[pointer] != -1) {
			pointerMoving[pointer] = false;
			pointerArmed[pointer] = true;
			handlePress(pointerX[pointer], pointerY[pointer], pointer);
			touchHandled = false;
		}
	}

	private void drawArrowButton(int x, int y, int size, int direction) {
		drawArrowOffset(x, y, size, direction, 0, 0);
	}

	private void drawScreenRect(int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.strokeRect(x, y, width, height);
	}

	// Draws count parallel lines, vertical when direction is 0, horizontal otherwise
	private void drawStripes(int x, int y, int length, int direction, int color, int count) {
		canvas.setColor(color);
		while (true) {
			int remaining = count - 1;
			if (count <= 0) {
				return;
			}
			if (direction == 0) {
				canvas.drawLine(x, y, x, y + length - 1);
				x++;
				count = remaining;
				continue;
			}
			canvas.drawLine(x, y, x + length - 1, y);
			y++;
			count = remaining;
		}
	}

	private void setKeyRepeat(int key, int keyRepeatValue, boolean enabled) {
		if (enabled) {
			switch (key) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 29:
				case 30:
				case 31:
				case 32:
					keyRepeatActive = true;
					this.keyRepeatValue = keyRepeatValue;
					break;
				default:
					break;
			}
		} else {
			keyRepeatActive = false;
		}
	}

	private void setSoftKeyLabel(int slot, String label) {
		String fitted = fitSoftKeyLabel(slot, withText(slot, label));
		switch (slot) {
			case 1:
				if (!softKey1Label.toString().equals(fitted)) {
					softKey1Label = new StringBuffer(fitted);
					softKey1Changed = true;
					if (indexOfButton(5) >= 0) {
						if (!fitted.equals("")) {
							setButtonVisible(5, true);
							setEntryText(5, fitted);
							break;
						}
						setButtonVisible(5, false);
					}
				}
				break;
			case 2:
				if (!softKey2Label.toString().equals(fitted)) {
					softKey2Label = new StringBuffer(fitted);
					softKey2Changed = true;
					if (indexOfButton(6) >= 0) {
						if (!fitted.equals("")) {
							setButtonVisible(6, true);
							setEntryText(6, fitted);
							break;
						}
						setButtonVisible(6, false);
					}
				}
				break;
			default:
				break;
		}
	}

	// Keys 29 to 32 are diagonals drawn as two direction buttons
	private void drawKey(int key, boolean pressed) {
		switch (key) {
			case 29:
				drawButton(0, pressed);
				drawButton(2, pressed);
				break;
			case 30:
				drawButton(0, pressed);
				drawButton(3, pressed);
				break;
			case 31:
				drawButton(1, pressed);
				drawButton(2, pressed);
				break;
			case 32:
				drawButton(1, pressed);
				drawButton(3, pressed);
				break;
			default:
				drawButton(key, pressed);
				break;
		}
	}

	private void showMessage(String text, int x, int y) {
		int index = 0;
		messageShown = true;
		if (!keepSoftKey) {
			setSoftKeyLabel(2, "終了");
			flushSoftKeyLabels();
		}
		int lines = 0;
		for (; index < text.length(); index++) {
			if (text.charAt(index) == '\n') {
				lines++;
			}
		}
		messageX = (240 - measureText(text)) / 2 - 12;
		messageY = 142;
		messageWidth = 240 - messageX * 2;
		messageHeight = (lines + 1) * (canvas.getTextSize() + 2) + 14;
		drawShadowBand(messageX, messageY, messageWidth, messageHeight);
		drawCenteredText(text, 150, Color.rgb(255, 255, 255));
	}

	private void fillTextBackground(String text, int x, int y, int color) {
		canvas.setColor(color);
		canvas.fillRect(x, y, measureText(text), canvas.getTextSize());
	}

	private void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
		drawColoredText(text, x, y + 1, outlineColor);
		drawColoredText(text, x + 1, y, outlineColor);
		drawColoredText(text, x, y - 1, outlineColor);
		drawColoredText(text, x - 1, y, outlineColor);
		drawColoredText(text, x, y, color);
	}

	private void setFieldTouchAim(boolean fieldTouchAim) {
		if (allowToggle) {
			this.fieldTouchAim = fieldTouchAim;
		}
	}

	private int randomSigned(int max, int min) {
		int value = (random.nextInt() + randomOffset) % (max - min) + min;
		return (randomInt(2) == 0 ? 1 : -1) * value;
	}

	private int findDialogEntryAt(int x, int y, boolean wide) {
		int index = 0;
		if (state == dialogState && pointerArmed[0]) {
			for (int entry = 0; entry < itemCount; entry++) {
				if (entryX[entry] - 4 <= x && x <= entryX[entry] + entryWidth[entry] + 4 && entryY[entry] <= y
						&& y <= entryY[entry] + entryHeight[entry] + 2) {
					return entryId[entry];
				}
			}
			if (wide) {
				for (; index < itemCount; index++) {
					if (entryX[index] - 12 <= x && x <= entryX[index] + entryWidth[index] + 12 && entryY[index] - 4 <= y
							&& y <= entryY[index] + entryHeight[index] + 6) {
						return entryId[index];
					}
				}
				return -1;
			}
			return -1;
		}
		return -1;
	}

	private void onPointerMove(int rawX, int rawY, int pointer) {
		int x = toGameX(rawX);
		int y = toGameY(rawY);
		if (isPortrait) {
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		pointerX[pointer] = x;
		pointerY[pointer] = y;
		if ((pointerStartX[pointer] - pointerX[pointer] > 0 ? pointerStartX[pointer] - pointerX[pointer]
				: -(pointerStartX[pointer] - pointerX[pointer])) > 12
				|| (pointerStartY[pointer] - pointerY[pointer] > 0 ? pointerStartY[pointer] - pointerY[pointer]
						: -(pointerStartY[pointer] - pointerY[pointer])) > 12) {
			pointerDragged[pointer] = true;
		}
		if (pointer == 0) {
			updateTouchDelta();
		}
		if (dragMode || scrollMode || directTouch || pointer != 0
				|| !isTapInField(pointerX[pointer], pointerY[pointer], wideHitArea) || pointerTarget[pointer] != -1) {
			pointerMoving[pointer] = true;
			handleMove(pointerX[pointer], pointerY[pointer], pointer);
		}
	}

	private void drawGradient(int x, int y, int width, int height) {
		int row = 0;
		fillScreenRect(x, y, width, height, Color.rgb(0, 0, 0));
		int innerWidth = width - 1;
		int rows = height - 1;
		for (; row < rows; row++) {
			fillScreenRect(x, y + row, innerWidth, 1,
					Color.rgb(3200 / (row * 35 / (rows - 1) + 50), 3200 / (row * 35 / (rows - 1) + 50),
					3200 / (row * 35 / (rows - 1) + 50)));
		}
	}

	private void fillRect(int x, int y, int width, int height, int color) {
		canvas.setColor(color);
		canvas.fillRect(x, y, width, height);
	}

	private void updateSoftKeyLabel(int slot, String label) {
		setSoftKeyLabel(slot, label);
		flushSoftKeyLabels();
	}

	private void drawDialogEntry(int id, boolean selected) {
		int index = findItemSlot(id);
		if (index == -1) {
			Log.i("MyTrace", "id = " + id + " idiagEntry = " + itemCount);
		} else {
			drawButton(entryText[index], entrySubText[index], entryX[index], entryY[index], entryWidth[index],
					entryHeight[index], entryFontSize[index], selected);
		}
	}

	private void drawTextBlockAt(String text, int y) {
		drawMessageBox(text, y, measureText(text));
	}

	private void drawText(String text, int x, int y) {
		int baseline = y + (canvas.getTextSize() - canvas.getFontDescent());
		int start = 0;
		while (true) {
			int newline = text.indexOf(10, start);
			if (newline == -1) {
				canvas.drawText(text.substring(start), x, baseline);
				return;
			}
			canvas.drawText(text.substring(start, newline), x, baseline);
			start = newline + 1;
			baseline += canvas.getTextSize() + 2;
		}
	}

	private void drawColoredText(String text, int x, int y, int color) {
		canvas.setColor(color);
		drawText(text, x, y);
	}

	private void drawShadowedText(String text, int x, int y, int color, int shadowColor) {
		drawColoredText(text, x + 1, y + 1, shadowColor);
		drawColoredText(text, x, y, color);
	}

	private void resetDialog(boolean dialogModal) {
		dialogScroll = 0;
		dialogSelection = -1;
		itemCount = 0;
		dialogState = state;
		this.dialogModal = dialogModal;
		dialogResult = -1;
		dialogClosed = false;
	}

	private byte[] download(String url) {
		String address = replaceAll(replaceAll(url, "http://android.studio.example/", "https://studio.example/sp/android/"),
				"http://studio.example/", "https://studio.example/");
		// the setting homerunm.server (e.g. http://127.0.0.1:8080) sends the requests to another server
		String server = System.getProperty("homerunm.server");
		if (server != null) {
			address = server + address.substring(address.indexOf('/', address.indexOf("//") + 2));
		}
		String request = address.indexOf("?") >= 0 ? address + "&android=on" : address;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			byte[] data = readStream(inputStream);
			inputStream.close();
			connection.disconnect();
			return data;
		} catch (SecurityException e) {} catch (Exception e) {}
		return null;
	}

	private String downloadText(String url) {
		byte[] data = download(url.indexOf("?") >= 0 ? url + "&android=on" : url);
		String text = "";
		try {
			text = new String(data, 0, data.length, "SJIS");
		} catch (Exception e) {}
		return text;
	}

	private String getOptionLabel(boolean displayOption) {
		String label = "";
		if (displayOption) {
			switch (orientation) {
				case 1:
					label = "横向き表示でプレイ";
					break;
				case 2:
					label = (flags & 0x200) != 0
							? "縦向き表示（ガラケー風操作）"
							: "縦向き表示でプレイ";
					break;
				case 4:
					label = "縦向き表示（ガラケー風操作）";
					break;
				case 6:
					label = hasHardwareKeys ? "場面に応じて自動回転表示"
							: "場面に応じて自動回転表示（推奨）";
					break;
				default:
					break;
			}
		} else {
			label = (flags & 0x100) != 0 && !hasHardwareKeys ? "タッチ操作（推奨）"
					: (flags & 0x200) != 0 && hasHardwareKeys ? "ガラケー風操作（推奨）"
					: "キー/タッチ操作併用";
		}
		return label;
	}

	private void createSurface(int width, int height) {
		Log.i("MyTrace", "createSurface is called!");
		Log.i("MyTrace", "width = " + width + " height = " + height);
		topAreaHeight = 0;
		bottomAreaHeight = 128;
		sideAreaWidth = 100;
		clockAreaWidth = 60;
		if (Build.MODEL.indexOf("Kindle Fire") >= 0) {
			width = (int) surfaceWidth;
			height = (int) surfaceHeight;
		}
		int layoutHeight;
		if (isPortrait && width > height || !isPortrait && width < height) {
			layoutHeight = width;
			width = height;
		} else {
			layoutHeight = height;
		}
		int originY;
		float zoom;
		int originX;
		int totalHeight;
		if (width < layoutHeight) {
			int ratio = layoutHeight * 100 / width;
			int adHeight;
			if (HomeRunM.isAlwaysAd) {
				adHeight = HomeRunM.adHeight + layoutHeight / 100;
				if (ratio >= 178) {
					ratio -= 178;
					adHeight += ratio * layoutHeight / 320;
				}
				layoutHeight -= adHeight;
				originY = 0 + adHeight;
			} else {
				adHeight = 0;
				originY = 0;
			}
			if (width * 368 / 240 <= layoutHeight) {
				zoom = width / 240.0F;
				originX = 0;
			} else {
				int scaledWidth = layoutHeight * 240 / 368;
				originX = (width - scaledWidth) / 2;
				zoom = scaledWidth / 240.0F;
			}
			totalHeight = layoutHeight + adHeight;
			if (largeAd) {
				topAreaHeight = 86;
				bottomAreaHeight = 42;
			} else if (mediumAd) {
				topAreaHeight = 64;
				bottomAreaHeight = 64;
			}
			Log.i("MyTrace", "y = " + originY + " adheight = " + adHeight + " height = " + totalHeight);
			andScreenX = 0;
			andScreenY = topAreaHeight;
			logicalWidth = 240;
		} else {
			if (Build.MODEL.indexOf("Kindle Fire") >= 0) {
				layoutHeight -= 20;
			}
			int offsetY;
			if (layoutHeight * 400 / 240 <= width) {
				zoom = layoutHeight / 240.0F;
				originX = (width - layoutHeight * 400 / 240) / 2;
				offsetY = 0;
			} else {
				int scaledHeight = width * 240 / 400;
				offsetY = (layoutHeight - scaledHeight) / 2;
				zoom = scaledHeight / 240.0F;
				originX = 0;
			}
			originY = offsetY + 0;
			totalHeight = layoutHeight + 0;
			andScreenX = 100;
			andScreenY = 0;
			logicalWidth = 400;
		}
		Log.i("MyTrace", "HomeRunM.adWidth = " + HomeRunM.adWidth + " HomeRunM.adHeight = " + HomeRunM.adHeight);
		Log.i("MyTrace", "x = " + originX + " y = " + originY + " width = " + width + " height = " + totalHeight);
		andOrigX = originX;
		andOrigY = originY;
		andZoom = zoom;
		surfaceWidth = width;
		surfaceHeight = totalHeight;
		synchronized (LockHolder.lock) {
			backBuffer = null;
			canvas = null;
			graphics = null;
			backBuffer = BitmapHolder.create(width, totalHeight);
			canvas = graphics = new SurfaceDrawer(backBuffer, surfaceHolder, activity);
			graphics.setViewport(andOrigX, andOrigY, andScreenX, andScreenY, andZoom);
		}
		Log.i("MyTrace", "andOrigX = " + andOrigX + " andOrigY = " + andOrigY + " andScreenX = " + andScreenX
				+ " andScreenY = " + andScreenY);
		surfaceReady = true;
	}


    private void handlePress(int x, int y, int slot)
    {
        if (!(inputLocked))
        {
            pointerTarget[slot] = -1;
            touchedMenuRow = -1;
            dialogSelection = -1;
            if ((pointerTarget[slot] = touchActionForSlot(x, y, slot)) != -1)
            {
                setKeyRepeat(pointerTarget[slot], slot, true);
                actionPending = true;
                graphics.beginOffscreen();
                drawKey(pointerTarget[slot], true);
                graphics.postOffscreen();
                boolean sendKeyDown = true;
                switch(pointerTarget[slot]) {
                case 13: 
                case 14: 
                case 15: 
                case 16: 
                case 17: 
                case 18: 
                    sendKeyDown = false;
                    buttonAction[slot] = 8;
                    break;

                case 29: 
                    setKeyDown(4);
                    buttonAction[slot] = 2;
                    break;

                case 30: 
                    setKeyDown(5);
                    buttonAction[slot] = 2;
                    break;

                case 31: 
                    setKeyDown(4);
                    buttonAction[slot] = 3;
                    break;

                case 32: 
                    setKeyDown(5);
                    buttonAction[slot] = 3;
                    break;

                default:
                    buttonAction[slot] = toKeyIndex(pointerTarget[slot]);
                    break;
                }
                if (sendKeyDown)
                {
                    setKeyDown(buttonAction[slot]);
                }
            }
            if (slot == 0)
            {
                if ((touchedMenuRow = findTouchedSlot(x, y)) != -1)
                {
                    selectListRow(touchedMenuRow);
                    needRedraw = true;
                }
                if ((dialogSelection = findDialogEntryAt(x, y, true)) != -1)
                {
                    graphics.beginOffscreen();
                    drawDialogEntry(dialogSelection, true);
                    graphics.postOffscreen();
                    switch(dialogSelection) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (state == 13)
                        {
                            cursorRow = dialogSelection - 7;
                            needRedraw = true;
                        } else
                        {
                            onEntryPressed(dialogSelection);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    private void drawShadowBand(int x, int y, int width, int height) {
        for (int i = 0; i < height; ++i) {
            fillRect(x, y + i, width, 1, Color.rgb(48, 48, 48));
        }
    }

    private void drawOutlinedRect(int x, int y, int width, int height, int color) {
        canvas.setColor(color);
        canvas.strokeRect(x, y, width, height);
    }

    private void setEntryText(int index, String text) {
        int changed = 0;
        int i = indexOfButton(index);
        if (i >= 0) {
            if (!(buttonLabels[i].toString().equals(text))) {
                changed = 1;
            }
            buttonLabels[i] = new StringBuffer(text);
            if (changed != 0) {
				if (buttonVisible[i]) {
					synchronized (LockHolder.lock) {
                    if (graphics.isSurfaceLocked()) {
                        drawButton(index, false);
                    } else {
                    graphics.beginOffscreen();
                    drawButton(index, false);
                    graphics.postOffscreen();
                    }
					}
                }
            }
        }
    }

    private void drawCenteredText(String text, int y, int color) {
        drawColoredText(text, (240 - measureText(text)) / 2, y, color);
    }

    private void drawCenteredTextOnBackground(String text, int y, int color, int backgroundColor) {
        drawTextOnBackground(text, (240 - measureText(text)) / 2, y, color, backgroundColor);
    }

    private void drawTextWithColor(String text, int x, int y, int color, int width) {
        canvas.setColor(color);
        drawWrappedText(text, x, y, width);
    }

    private boolean handleTapAt(int x, int y, boolean isTap) {
        if (isTap) {
            switch(state) {
            case -10340: 
                // Records the touch offset for the current calibration target
                calibrating = false;
                if (calibrationStep < 9) {
                    int deltaX = x - calibrationTargets[calibrationStep][0];
                    int deltaY = y - calibrationTargets[calibrationStep][1];
                    Log.i("MyTrace", "andSetTPosTimes = " + calibrationStep + " xzure = " + deltaX + " yzure = " + deltaY);
                    if ((((deltaX > 0) ? deltaX : -deltaX) <= 32) && (((deltaY > 0) ? deltaY : -deltaY) <= 32)) {
                        calibSampleX[calibrationStep] = deltaX;
                        calibSampleY[calibrationStep] = deltaY;
                        ++calibrationStep;
                        positionRecorded = true;
                        return true;
                    }
                }
                break;

            case -10398: 
            case 5: 
                int zoneId = findTouchedButton(x, y);
                if (zoneId == -1) {
                    pressKey(1);
                    return true;
                }
                break;

            default:
                break;
            }
        }
        return false;
    }

    private String getPitchName(int pitchIndex) {
        String str = "";
        switch(pitchIndex) {
        case 0: 
            str = "\u30b9\u30c8\u30ec\u30fc\u30c8";
            break;

        case 1: 
            str = "\u30ab\u30fc\u30d6";
            break;

        case 2: 
            str = "\u30b7\u30e5\u30fc\u30c8";
            break;

        case 3: 
            str = "\u30d5\u30a9\u30fc\u30af";
            break;

        case 4: 
            str = "\u30b9\u30e9\u30a4\u30c0\u30fc";
            break;

        case 5: 
            str = "\u30ca\u30c3\u30af\u30eb";
            break;

        case 6: 
            str = "\u9ad8\u901f\u30b9\u30e9\u30a4\u30c0\u30fc";
            break;

        case 7: 
            str = "\u9b54\u6ce2\u9f8d\u7403";
            break;

        case 8: 
            str = "\u9b54\u77ac\u4f38\u7403";
            break;

        case 9: 
            str = "\u9b54\u77ac\u52d5\u7403";
            break;

        case 10: 
            str = "\u9b54\u86c7\u9707\u7403";
            break;

        case 11: 
            str = "\u9b54\u53cc\u9f8d\u7403";
            break;

        case 12: 
            str = "\u9b54\u77ac\u6b62\u7403";
            break;

        case 13: 
            str = "\u9b54\u5e7b\u88c2\u7403";
            break;

        case 14: 
            str = "\u9b54\u70c8\u89d2\u7403";
            break;

        case 15: 
            str = "\u9b54\u5927\u52d5\u7403";
            break;

        case 16: 
            str = "\u5e7b\u8056\u9061\u7403";
            break;

        case 17: 
            str = "\u9b54\u52d5\u4e71\u7403";
            break;

        case 90: 
            str = "\u6d88\u6ec5\u9b54\u7403";
            break;

        default:
            break;
        }
        return str;
    }

    private void handleTouch(int x, int y)
    {
        if (canTouch(x, y))
        {
            handleTap(x, y);
        }
    }

    private void handleRelease(int x, int y, int slot)
    {
        if (pointerArmed[slot])
        {
            if (pointerTarget[slot] != -1)
            {
                setKeyRepeat(pointerTarget[slot], slot, false);
                graphics.beginOffscreen();
                drawKey(pointerTarget[slot], false);
                graphics.postOffscreen();
                releaseKey(pointerTarget[slot]);
                if (pointerTarget[slot] == 13) {
                	openUrl("https://maker.example/");
                }
                if (pointerTarget[slot] == 14)
                {
                    settingsChanged = true;
                    flags ^= 0x20;
                }
                if (pointerTarget[slot] == 15)
                {
                    settingsChanged = true;
                    flags ^= 0x40;
                }
                if (pointerTarget[slot] == 16)
                {
                    settingsChanged = true;
                    flags ^= 0x80;
                }
                if (pointerTarget[slot] == 17)
                {
                    settingsChanged = true;
                    if (autoRotate)
                    {
                        if ((flags & 0x200) != 0)
                        {
                            flags &= -257;
                            flags &= -513;
                        } else
                        if ((flags & 0x100) != 0)
                        {
                            flags &= -257;
                        } else
                        {
                            flags |= 0x200;
                        }
                    } else
                    {
                        flags ^= 0x100;
                    }
                    bannerVisible = false;
                    bannerUntil = System.currentTimeMillis() + 2500L;
                }
                if (pointerTarget[slot] == 18)
                {
                		settingsChanged = true;
                		orientation = nextOrientation(orientation);
                		bannerVisible = true;
                		bannerUntil = System.currentTimeMillis() + 4000L;
                }
                pointerTarget[slot] = -1;
                if (!isBlocked(buttonAction[slot]))
                {
                    setKeyUp(buttonAction[slot]);
                }
                if (activeMask == 0)
                {
                    actionPending = false;
                }
            }
            if (slot == 0)
            {
                if (touchedMenuRow != -1)
                {
                    int keyCode = keyForRow(touchedMenuRow);
                    if (keyCode != 0)
                    {
                        touchedMenuRow = -1;
                        menuItemCount = -1;
                        pressKey(keyCode);
                    }
                }
                if (dialogSelection != -1)
                {
                    int keyCode = 1;
                    if (advancedMode)
                    {
                        switch (dialogSelection) {
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            onMenuSelect(dialogSelection - 7);
                            break;

                        default:
                            break;
                        }
                    }
                    graphics.beginOffscreen();
                    drawDialogEntry(dialogSelection, false);
                    graphics.postOffscreen();
                    switch(dialogSelection) {
                    case 0:
                        yesSelected = true;
                        break;

                    case 1:
                        yesSelected = false;
                        break;

                    case 3:
                        keyCode = 4;
                        break;

                    case 4:
                        keyCode = 5;
                        break;

                    case 5:
                        keyCode = 2;
                        break;

                    case 6:
                        keyCode = 3;
                        break;

                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (advancedMode)
                        {
                            keyCode = 0;
                        } else
                        if (state == 13)
                        {
                            keyCode = 5;
                        } else
                        {
                            keyCode = getDefaultMode();
                        }
                        break;
                    default:
                        break;
                    }
                    dialogSelection = -1;
                    if (keyCode != 0)
                    {
                        pressKey(keyCode);
                    }
                }
            }
        }
    }

    private void drawPanel(int x, int y, int width, int height) {
        fillRect(x, y, width, height, Color.rgb(255, 255, 255));
        drawOutlinedRect(x, y, width, height, Color.rgb(0, 0, 0));
    }

    private void setEntryBuffer(int index, String text) {
        int i = indexOfButton(index);
        if (i >= 0) {
            buttonLabels[i] = new StringBuffer(text);
        }
    }

    private void showInputDialog(String text) {
        if (!dialogShown) {
            dialogShown = true;
            inputField = new EditText(context);
            inputField.setText(text);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("\u5185\u5bb9\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
            builder.setPositiveButton("OK", new TextInputOkListener(this));
            builder.setNegativeButton("Cancel", new TextInputCancelListener(this));
            builder.setView(inputField);
            builder.create();
            builder.show();
        }
    }

    private void drawCenteredWrapped(String text, int y, int width) {
        drawWrappedText(text, (240 - width) / 2, y, width);
    }

    private void drawWrappedText(String text, int x, int y, int width) {
        drawText(wrapText(text, width), x, y);
    }

    private boolean isTapInArea(int x, int y, boolean wideArea)
    {
        if (wideArea)
        if (30 < x && x < 210 && handleDrag(x, y))
        {
            return true;
        }
        return false;
    }

    private boolean checkNews(boolean force) {
        boolean newsReady = false;
        Calendar rightNow = Calendar.getInstance();
        int newsKey = (rightNow.get(Calendar.YEAR) * 100) + rightNow.get(Calendar.MONTH) + 1;

        if ((newsKey == this.lastNewsMonth) && (!(this.dayChanged))) {
            newsReady = true;
        } else if ((newsKey < this.newsLimit) && (this.newsLimit != 0) && (force) && (!(this.dayChanged))) {
            newsReady = true;
        } else {
            if (force) {
                this.canvas.setFontSize(12);
                fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                this.canvas.postSurface();
            }

            String[] items = splitLines('|', downloadText("http://android.maker.example/common/getinfo.php?last=" + this.lastNewsMonth + "&app=HomeRunM&type=2"));
            if (force) {
                this.canvas.beginDraw();
            }
            if ((items.length >= 22) && items[0].equals("OK")) {
                for (int j = 0; j < 20; ++j) {
                    this.notices[j] = items[(j + 2)];
                }
                this.lastNewsMonth = newsKey;
                this.newsLimit = parseLeadingInt(items[1]);
                saveGameData();
                newsReady = true;
            }
        }

        return newsReady;
    }

    private int measureText(String text) {
        int i = 0;
        int width = 0;
        do {
            int k = text.indexOf(10, i);
            if (k == -1) {
                break;
            }
            int len = this.canvas.textWidth(text.substring(i, k));
            if (len >= width) {
                width = len;
            }
            i = k + 1;
        } while (true);

        int j = this.canvas.textWidth(text.substring(i));
        return (j >= width) ? j : width;
    }

    private void drawHomeRunRates(int mode)
    {
        int pitchIndex = 10;
        setSoftKeyLabel(1, "\u5207\u66ff");
        setSoftKeyLabel(2, "\u623b\u308b");
        flushSoftKeyLabels();
        drawBox(20, 10, 200, 220);
        canvas.setFontSize(12);
        fillRect(21, 11, 199, 20, Color.rgb(212, 183, 255));
        int count;
        switch (recordPage) {
        case 3:
        case 4:
            count = 8;
            break;

        default:
            count = 10;
            pitchIndex = 0;
            break;
        }
        switch (recordPage) {
        case 2:
        case 4:
            drawCenteredText("\u30db\u30fc\u30e0\u30e9\u30f3\u7387(\u6253\u5e2d\u6570)", 15, Color.rgb(0, 0, 0));
            break;

        default:
            drawCenteredText("\u30db\u30fc\u30e0\u30e9\u30f3\u7387(\u6253\u7387)", 15, Color.rgb(0, 0, 0));
            break;
        }
        for (int i = 0; i < count; i++) {
            drawStatLine(i * 15 + 40, pitchIndex, recordPage % 2 == 0);
            pitchIndex++;
        }
        drawStatLine(200, 18, recordPage % 2 == 0);
    }

    private void drawArrow(int x, int y, int color, int direction)
    {
        int step;
		switch(direction) {
		case 0: 
		    step = -2;
		    break;
		case 1: 
		    step = 2;
		    break;
		default:
		    step = 0;
		    break;
		}
		fillRect(x, y - 5, 2, 10, color);
		fillRect(x += step, y - 4, 2, 8, color);
		fillRect(x += step, y - 3, 2, 6, color);
		fillRect(x += step, y - 2, 2, 4, color);
		fillRect(x += step, y - 1, 2, 2, color);
    }

    private void drawMessageBox(String text, int y, int width) {
        int x = (240 - width) / 2;
        int lineCount = countChar(wrapText(text, width), '\n') + 1;
        int textHeight = lineCount * 14;
        drawPanel(x - 8, y - 4, width + 16, textHeight + 24);
        drawCenteredMessage(text, y, Color.rgb(0, 0, 0), width);
        drawCenteredTextOnBackground("\u4e86\u89e3", y + 4 + textHeight, Color.rgb(0, 0, 0), Color.rgb(128, 128, 255));
        resetDialog(true);
        addResultItem(y + 4 + textHeight);
    }

    private void drawCenteredOutlinedText(String text, int y, int color, int outlineColor) {
        drawOutlinedText(text, (240 - measureText(text)) / 2, y, color, outlineColor);
    }

    private boolean canTouch(int x, int y) {
        if (this.touchDisabled) {
            return false;
        }

        if (this.touchForced) {
            return true;
        }
        if ((this.menuItemCount > 0) && (this.activeScreen == this.state)) {
            return false;
        }
        if ((this.itemCount > 0) && (this.dialogState == this.state)) {
            return false;
        }
        switch (this.state) {
        case -10399:
        case 0:
            if (this.hasTrail) {
                if (inRect(this.messageX, this.messageX + this.messageWidth, this.messageY, this.messageY + this.messageHeight, x, y)) {
                    return false;
                }
            }
            break;
        default:
            break;
        }
        if ((this.messageShown) && (inRect(this.messageX, this.messageX + this.messageWidth, this.messageY, this.messageY + this.messageHeight, x, y))) {
            return false;
        }

        return true;
    }

    private boolean checkHitAt(int x, int y, int slot) {
        touchActionForSlot(x, y, slot);
        return false;
    }

    private boolean handleDebugTap(int x, int y, boolean isTap) {
        boolean result = true;
        if ((this.state == 13) && (this.helpPage == 3) && (this.rankingType == 2) && (12 <= x) && (x <= 36) && (36 <= y) && (y <= 48)) {
            this.specialMode ^= true;
            this.needRedraw = true;
        }

        if (isTap) {
            if ((x > 30) && (210 > x)) {
                if (this.state == 89) {
                    setKeyDown(1);
                    holdKey(1);
                }
                else {
                    result = false;
                }
            } else
                result = false;
        }
        else result = false;

        return result;
    }

    private boolean updateEntry(int index, String text)
    {
        boolean dirty = false;
        int id = indexOfButton(index);
        if (id >= 0) {
            if (!(text.equals("")))
            {
                if ((!(this.buttonVisible[id])) || (!(text.equals(this.buttonLabels[id].toString()))))
                {
                    dirty = true;
                }
                setButtonVisible(index, true);
                setEntryBuffer(index, text);
            } else {
                dirty = this.buttonVisible[id];
                setButtonVisible(index, false);
            }
        }

        return dirty;
    }

    private int alignedX(int index, int x)
    {
        int i = 0;
        switch (getAlignOffset(index)) {

        case -2:
            i = x + 136;
            break;

        case -1:
            i = x + 136;
            break;

        default:
            i = x + getAlignOffset(index);
            break;

        case -3:
            i = 240 - x - 50;
        }
        return i;
    }

    private int parseLeadingInt(String text) {
        int result = 0;
        if (text.length() == 0) {
            return 0;
        }
        int j = 0;
        while ((j < text.length()) && ((('0' <= text.charAt(j)) && (text.charAt(j) <= '9')) || (text.charAt(j) == '-') || (text.charAt(j) == '+')))
        {
            ++j;
        }

        if (j > 0)
        {
            result = Integer.parseInt(text.substring(0, j));
        }

        return result;
    }

    private String getBonusName(int bonus)
    {
        String name = "";
        if (((this.unlockFlags & 0x3F) == 63) || ((bonus != 64) && (bonus != 128))) {
            if ((this.unlockFlags & bonus) != 0) {
                switch (bonus) {
                case 1:
                    name = "\u5e7b\u306e\u5834\u5916\u5927\u30db\u30fc\u30e0\u30e9\u30f3";
                    break;

                case 128:
                    name = "\u8ffd\u3044\u98a8\u306e\u8d85\u7279\u5927\u30db\u30fc\u30e0\u30e9\u30f3";
                    break;

                case 64:
                    name = "\u9b54\u7403\u3092\u6c60\u30dd\u30c1\u30e3";
                    break;

                case 4:
                    name = "\u4e88\u544a\u30db\u30fc\u30e0\u30e9\u30f33\u9023\u7d9a\u6210\u529f";
                    break;

                case 8:
                    name = "\u50d5\u306b\u306f\u9b54\u7403\u306f\u6253\u3066\u307e\u305b\u3093";
                    break;

                case 16:
                    name = "\u30d0\u30c3\u30af\u30b9\u30af\u30ea\u30fc\u30f33\u9023\u767a";
                    break;

                case 32:
                    name = "\u5168\u9b54\u7403\u3092\u5b8c\u5168\u5236\u8987";
                    break;

                case 2:
                    name = "3\u9023\u7d9a\u5927\u30d5\u30a1\u30fc\u30eb";
                    break;

                default:
                    name = "";
                    break;
                }
            } else
                name = "\uff1f\uff1f\uff1f";
        }
        else {
            name = "";
        }

        return name;
    }

    private String withText(int index, String text)
    {
        return text;
    }

    private void handleMove(int x, int y, int slot)
    {
        if (pointerArmed[slot])
        {
            if (!(checkHitAt(x, y, slot)))
            {
                int target = touchActionForSlot(x, y, slot);
                if (target != -1)
                {
                    if (target != pointerTarget[slot])
                    {
                        if (pointerTarget[slot] != -1)
                        {
                            graphics.beginOffscreen();
                            drawKey(pointerTarget[slot], false);
                            graphics.postOffscreen();
                            releaseKey(pointerTarget[slot]);
                            setKeyUp(buttonAction[slot]);
                        }
                        handlePress(x, y, slot);
                    }
                } else
                if (pointerTarget[slot] != -1)
                {
                    graphics.beginOffscreen();
                    drawKey(pointerTarget[slot], false);
                    graphics.postOffscreen();
                    releaseKey(pointerTarget[slot]);
                    setKeyUp(buttonAction[slot]);
                    pointerTarget[slot] = -1;
                }
            }
            if (slot == 0)
            {
                int zoneId = findTouchedSlot(x, y);
                if (zoneId != -1)
                {
                    if (zoneId != touchedMenuRow)
                    {
                        handlePress(x, y, 0);
                    }
                } else
                if (touchedMenuRow != -1)
                {
                    needRedraw = true;
                    touchedMenuRow = -1;
                }
                int menuId = findDialogEntryAt(x, y, true);
                if (menuId != -1)
                {
                    if (menuId != dialogSelection)
                    {
                        if (dialogSelection != -1)
                        {
                            graphics.beginOffscreen();
                            drawDialogEntry(dialogSelection, false);
                            graphics.postOffscreen();
                        }
                        handlePress(x, y, 0);
                    }
                } else
                if (dialogSelection != -1)
                {
                    graphics.beginOffscreen();
                    drawDialogEntry(dialogSelection, false);
                    graphics.postOffscreen();
                    dialogSelection = -1;
                }
            }
        }
    }

    private void drawLargeArrow(int x, int y, int color, int direction)
    {
        int step;
		switch(direction) {
		case 0: 
		    step = -2;
		    break;
		case 1: 
		    step = 2;
		    break;
		default:
		    step = 0;
		    break;
		}
		fillRect(x, y - 9, 2, 18, color);
		fillRect(x += step, y - 8, 2, 16, color);
		fillRect(x += step, y - 7, 2, 14, color);
		fillRect(x += step, y - 6, 2, 12, color);
		fillRect(x += step, y - 5, 2, 10, color);
		fillRect(x += step, y - 4, 2, 8, color);
		fillRect(x += step, y - 3, 2, 6, color);
		fillRect(x += step, y - 2, 2, 4, color);
		fillRect(x += step, y - 1, 2, 2, color);
    }

    private void drawCenteredShadowedText(String text, int y, int color, int shadowColor) {
        drawShadowedText(text, (240 - measureText(text)) / 2, y, color, shadowColor);
    }

    private boolean isTapInField(int x, int y, boolean wideArea) {
        if (wideArea)
        if (30 < x && x < 210 && handleDrag(x, y))
        {
            return true;
        }
        return false;
    }

    private void layoutButtons(int x, int y) {
        int[] offsets = getSlotOffset(-1, x, y);
        this.crossPadLayout = true;
        this.baseX = (offsets[0] + x);
        this.baseY = (offsets[1] + y);
        this.ballSeedX = percentOf(88);
        this.ballSeedY = percentOf(88);
        if ((this.isPortrait) && (this.mirroredLayout)) {
            this.baseX = (240 - (this.baseX + 94));
        }
        placeButton(0, x + 34, y, 20, 38, true, "");
        placeButton(1, x + 34, y + 50, 20, 38, true, "");
        placeButton(2, x, y + 34, 38, 26, true, "");
        placeButton(3, x + 50, y + 34, 38, 26, true, "");
    }

    private void drawCenteredMessage(String text, int y, int color, int width) {
        drawTextWithColor(text, (240 - width) / 2, y, color, width);
    }


    private boolean claimFlag(int flag){
        if((unlockFlags &flag)==0){
            earnedTitle=flag;
            unlockFlags |=flag;
            saveGameData();
            return true;
        }
        return false;
    }

    private int[] getSlotOffset(int id, int x, int y) {
        int[] offset = new int[2];
        if (id != -1) {
            if (HomeRunM.isAlwaysAd && !isPortrait) {
                switch (id) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        if (x == 4 || x == 52) {
                            offset[1] = 6;
                        }
                        break;
                }
            }
        }
        return offset;
    }

    private int findTouchedSlot(int x, int y) {
        // 当たり判定
        if(state!= activeScreen || !pointerArmed[0]) return -1;
        if(listX <=x && x<= listX +listWidth ){
            if(listY <=y && y< listY +menuItemCount*cellHeight ){
                int cur= (y- listY)/cellHeight;
                if(cellEnabled[cur]){
                    return cur;
                }
            }
        }
        return -1;

    }

    private int adjustSlotX(int id, int x, int y) {
        // 上端付近のタッチはX 座標を置き換える
        int result=x;
        if(adTop>0 && y<=adTop && (flags&32)==0 && !touchMode){
            switch(id){
                case 5:
                case 6:
                    result=4;
                    break;
                case 13:
                    result=8;
                    break;
                case 14:
                case 17:
                    result=186;
                    break;
                case 18:
                    result=132;
                    break;

                default:
                    if(7<=id && id<=10) result=alignedX(id, result);
                    if(19<=id && id<=28) result+=0x40;
                    break;
            }
        }
        if(!swapDisabled && keypadMode && (flags&64)!=0){
            switch(id){
                case 5:
                    return 186;
                case 6:
                    return 8;
            }
        }

        return result;
    }

    private void changeState(int button) {
        // ボタンのとき状態を変更
        int level=getLevel();
        switch(button){
            case 4: //ボタン左移動
            case 12:
                if (sightX > level + 95 - 5) {sightX--;sightX--;}
                break;
            case 5: //ボタン右移動
            case 14:
                if (sightX < 145 - (level - 5)) {sightX++;sightX++;}
                break;
            case 6:
                clearSlot(2);
                clearSlot(1);
                state=140;recordPage=0;

                break;
            case 7:
                clearSlot(1);
                state=151;
                break;
            case 1:
            case 13:
                // 投球
                if(coachMessageId!=1 && coachMessageId!=7 && coachMessageId!=8){
                    clearSlot(1);
                    restoreSlot(1);
                    ballTicks =0;
                    hideBall=false;
                    pitchToggle=false;
                    startTime=System.currentTimeMillis();
                    ballPosX =12000;
                    ballPosY =7500;
                    altitude=3500;


                    int pitchTypes;
                    switch(machineLevel){
                        case 1:
                            pitchTypes=3;
                            break;
                        case 2:
                            pitchTypes=5;
                            break;
                        case 3:
                            pitchTypes=8;
                            break;
                        case 4:
                            pitchTypes=11;
                            break;
                        case 5:
                            pitchTypes=14;
                            break;
                        case 6:
                            pitchTypes=18;
                            break;
                        default:
                            pitchTypes=(machineLevel+1);
                            break;
                    }
                    boolean isContinue=true;
                    while (isContinue) {
                        ballIndex =randomInt(pitchTypes);
                        if (ballIndex ==16 ) {
                            if(skillStat >=800){
                                isContinue=false;
                            }
                        }else{
                            isContinue=false;
                        }
                    }
                    switch(ballIndex){
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            if(machineLevel>=5){
                                if(randomInt(2)!=0){
                                    isContinue=true;
                                    while (isContinue) {
                                        ballIndex =randomInt(pitchTypes);
                                        if (ballIndex >10 ) isContinue=false;
                                    }
                                }
                            }
                            break;
                        case 3:
                        case 5:
                            if(stageNumber<50)ballIndex=randomInt(pitchTypes);
                            break;
                        default:
                            break;
                    }


                    accelY =0;
                    // ballIndex に応じた球の種類別設定.
                    switch(ballIndex){
                        case 0:
                        case 10:
                        case 15:
                            ballSpeed =130;
                            ballDx=randomSigned(machineLevel*5+40,10);
                            accelX =0;
                            ballDz=0;
                            break;
                        case 1:
                        case 9:
                            ballSpeed =85;
                            ballDx=-randomInt(30)-45;
                            accelX =10;
                            ballDz=0;
                            if(ballIndex!=1 && randomInt(2)!=0){
                                ballSpeed =105;
                                ballDx=randomInt(30)+40;
                                accelX =-9;
                                ballDz=0;
                            }
                            break;
                        case 2:
                            ballSpeed =105;
                            ballDx=randomInt(30)+40;
                            accelX =-9;
                            ballDz=0;
                            break;
                        case 3:
                            ballSpeed =95;
                            ballDx=randomBelow(40);
                            accelX =0;
                            ballDz=120;
                            break;
                        case 4:
                            ballSpeed =110;
                            ballDx=-randomInt(40)-5;
                            accelX =5;
                            ballDz =0;
                            break;
                        case 5:
                            ballSpeed =95;
                            ballDx=randomInt(30);
                            accelX =randomSigned(5,3);
                            ballDz=120;
                            break;

                        case 6:
                            ballSpeed =120;
                            ballDx=-randomInt(40)-5;
                            accelX =5;
                            ballDz =0;
                            break;
                        case 7:
                        case 16:
                            ballSpeed =115;
                            ballDx=-(randomInt(10)+30);
                            accelX =-randomInt(20)-30;
                            accelY=(randomInt(10)+30)*2;
                            if(randomInt(2)==0){
                                ballDx*=-1;
                                accelX *=-1;
                                accelY*=-1;
                            }
                            ballDz=0;
                            break;
                        case 8:
                            ballSpeed =80;
                            ballDx=randomSigned(20,5);
                            accelX =randomSigned(5,3);
                            ballDz=0;
                            break;
                        case 11:
                            accelY=randomInt(80)+5;
                            accelY=randomInt(300)+450;
                            ballSpeed =130;
                            ballDx=randomSigned(machineLevel*5+40,10);
                            accelX =0;
                            ballDz=0;
                            break;
                        case 12:
                            ballSpeed =120;
                            ballDx=randomSigned(20,5);
                            accelX =randomSigned(2,1);
                            accelY=randomInt(20);
                            ballDz=0;
                            break;
                        case 14:
                            accelY=randomInt(4)+7;
                            // 13 と同じ設定に続く
                        case 13:
                            ballSpeed =125;
                            ballDx=0;
                            accelX =0;
                            ballDz=0;
                            break;
                        case 17:
                            ballSpeed =120;
                            accelY=randomInt(80)+5;
                            ballDx=0;
                            accelX =0;
                            ballDz=0;
                            break;
                        case 90:
                            ballSpeed =randomInt(20)+100;
                            if (randomInt(2)==0) {
                                ballDx=-randomInt(30)-20;
                                accelX =randomInt(9);
                            }else {
                                ballDx=randomInt(30)+15;
                                accelX =-randomInt(9);
                            }
                            ballDz=0;
                            break;
                        default:
                            break;
                    }

                    int adjust=(stageNumber >100)?100:stageNumber;
                    if(adjust<(machineLevel*5)) adjust=machineLevel*5;
                    int speedBonus=((machineLevel*5)+ randomBelow(3));

                    ballSpeed =ballSpeed +speedBonus+ (adjust/5);

                    ballDy =ballSpeed;

                    // 球の種類に応じたさらに細かい補正.
                    switch (ballIndex ){
                        case 0:
                            ballDy +=((machineLevel)*20);
                            break;
                        case 4:
                            ballDy +=((machineLevel)*5);
                            break;
                        case 6:
                        case 12:
                            ballDy +=((machineLevel)*15);
                            ballSpeed +=5;
                            break;
                        case 16:
                        case 7:
                            ballDy +=60;
                            break;
                        case 90:
                        case 14:
                        case 9:
                        case 13:
                            if(stageNumber>80){
                                ballDy +=(machineLevel*15);
                                ballSpeed +=5;
                            }
                            break;
                        case 17:

                            ballSpeed +=5;
                            ballDy +=100;
                            break;
                        default:
                            break;
                    }
                    if(stageNumber >50){
                        ballDy +=stageNumber /20;
                    }
                    ballDy +=randomInt(5);


                    ballDx=(ballDx*80/50);
                    ballDy=(ballDy*110/30);
                    accelX =(accelX*(machineLevel+1)/2);

                    atBatsByPitch[ballIndex]++;
                    atBatsByPitch[18]++;
                    coachMessageDrawn=false;
                    swung=false;
                    strikeZonePassed=false;

                    state=88;

                    clearSlot(0);
                    swingFrame=0;
                    ballTicks =0;
                    break;
                }
                coachMessageId=0;
                clearSlot(2);
                needsSetup=true;
                break;
            default:
        }
    }

    private int findTouchedButton(int x, int y) {
        // ボタンの周囲12ドットまで反応させる
        for(int n=0;n<itemCount;n++){
            if(entryX[n]-12<=x && x<=entryX[n]+entryWidth[n]+12 && entryY[n]-12<=y && y<=entryY[n]+entryHeight[n]+12){
                return entryId[n];
            }
        }
        return -1;
    }

    private int touchActionForSlot(int x, int y, int slot) {
        if(!pointerArmed[slot]){
            return -1;
        }
        int action=hitTestAction(x, y, slot);
        if(crossPadLayout){
        }
        return action;
    }

    private void swing(int button) {
        int loop=0;
        switch(button){
            case 1:
            case 13:
                // 投球後30秒以内で、まだ空振りしていない時だけ打てる
                if(System.currentTimeMillis()-startTime<=30000L && System.currentTimeMillis()-startTime!=0L
                        && swingFrame==0 && ballTicks>=6){
                    swung=true;
                    int ballX=ballPosX/100;
                    int ballZ=ballPosY/100;
                    int offsetX=(205-ballZ)/2;
                    int offsetY=sightX-ballX;
                    int step=7;
                    int level=getLevel();
                    int zone=level/7;
                    boolean fixedOffset;
                    switch(button){
                        case 8:
                            fixedOffset=true;
                            offsetY=0;
                            offsetX=0;
                            break;
                        case 15:
                            offsetX=swingOffsetX;
                            offsetY=swingOffsetY;
                            fixedOffset=true;
                            break;
                        case 16:
                            offsetY=15;
                            offsetX=-5;
                            fixedOffset=true;
                            break;
                        case 18:
                            offsetY=-4;
                            offsetX=-2;
                            fixedOffset=true;
                            break;
                        case 19:
                            fixedOffset=true;
                            offsetY=1;
                            offsetX=2;
                            break;
                        default:
                            fixedOffset=false;
                            break;
                    }
                    if(!fixedOffset){
                        // 空振り
                        if(sightX-15>ballX || ballX>sightX+15){
                            swingFrame=1;
                            clearSlot(0);
                            restoreSlot(0);
                            break;
                        }
                        if(182>ballZ || ballZ>226){
                            swingFrame=1;
                            clearSlot(0);
                            restoreSlot(0);
                            break;
                        }
                        if(ballIndex==3 || ballIndex==5){
                            swingFrame=1;
                            clearSlot(0);
                            restoreSlot(0);
                            break;
                        }
                    }
                    playHitSound();
                    hitType=0;
                    hitEffect=0;
                    int bonus;
                    if(2-zone<=offsetX && offsetX<=zone+2 && 1-zone<=offsetY && offsetY<=zone+2){
                        hitType=2;
                        bonus=5000;
                    }else if(-2-zone<=offsetX && offsetX<=zone-2 && -5-zone<=offsetY && offsetY<=zone-4){
                        hitType=8;
                        bonus=-13000;
                        hitEffect=4;
                    }else if(-zone<=offsetX && offsetX<=zone && -zone<=offsetY && offsetY<=zone+1){
                        hitType=4;
                        bonus=17000;
                        step=5;
                    }else{
                        bonus=0;
                    }
                    int power=(100-(abs(offsetY)<level?0:abs(offsetY)*1)-(abs(offsetX)<level?0:abs(offsetX)))*690
                            +computeScore()+bonus;
                    power+=(powerStat>5000?25:-10)*ballSpeed;
                    int angle;
                    if(offsetY>=level){
                        if(randomInt(2)==0){
                            angle=offsetY*3+380;
                            power=power*2/3+randomInt(1000);
                        }else{
                            angle=380-offsetY*4;
                        }
                        offsetY=6-randomInt(8);
                        if(offsetY>4){
                            hitEffect=-1;
                            power-=3000;
                        }
                        hitType|=0x80;
                    }else if(offsetY<=-(level+1)){
                        angle=offsetY*5+380;
                        if(offsetY<=-7){
                            angle-=80;
                            hitEffect=3;
                            hitType|=0x40;
                        }
                    }else{
                        angle=randomBelow(10)+380;
                        if(hitType==4){
                            angle=230;
                        }
                    }
                    int spin;
                    if(offsetX>=0){
                        spin=(offsetY*2/3+offsetX*4/4)*8/5;
                    }else{
                        spin=offsetY*2/3+offsetX;
                        if(offsetY>-(level+1)){
                            spin=spin*3/2;
                        }
                        if(hitType==8){
                            spin+=3;
                        }
                    }
                    if(spin>0 && spin<4){
                        spin++;
                    }else if(spin<0 && spin>-4){
                        spin--;
                    }
                    int batFactor=1000;
                    if(wind==1){
                        batFactor=randomInt(70)+1050;
                    }else if(wind==2){
                        batFactor=randomInt(70)+900;
                    }
                    int force=power*(spin+200)/200;
                    ballDx=lookupCurve(abs(spin),20,0)*force;
                    ballDy=force*lookupCurve(abs(spin),20,1);
                    ballDx=(spin<0?1:-1)*ballDx;
                    ballDx/=15000;
                    ballDy/=15000;
                    ballDx+=randomBelow(5)+5;
                    ballDy+=randomBelow(8);
                    ballDy=ballDy*batFactor/1000;
                    ballPosX=0;
                    ballPosY=0;
                    altitude=500;
                    ballDz=randomBelow(15)+angle;
                    gravity=step;
                    ballTicks=0;
                    bounceCount=0;
                    reachedFence=false;
                    hideShadow=false;
                    clearedFence=false;
                    isMissed=true;
                    clearSlot(1);
                    clearSlot(2);
                    restoreSlot(2);
                    sceneHoldCount=1;
                    swingOffsetX=offsetX;
                    swingOffsetY=offsetY;
                    cameraX=120;
                    cameraY=300;
                    state=91;
                    missCount=0;
                    for(;loop<3;loop++){
                        updateFlight();
                        ballTicks++;
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                keyHeld=false;
                break;
            case 6:
            case 7:
                keyHeld=false;
                break;
            default:
                keyHeld=false;
                break;
        }
    }

    private int hitTestAction(int x, int y, int slot) {
        if(messageShown){
            if(inRect(messageX, messageWidth+messageX, messageY, messageHeight+messageY, x, y)){
                return 7;
            }
        }
        int tx=x+andScreenX;
        int ty=y+andScreenY;
        if(sideButtonsVisible){
            int right=percentOf(47)+baseX;
            int top=baseY-percentOf(20);
            int bottomBase=baseY-percentOf(20);
            if(inRect(baseX, right, top, percentOf(134)+bottomBase, tx, ty) && buttonVisible[2]){
                return 2;
            }
            int left2=percentOf(47)+baseX;
            int right2=percentOf(96)+baseX;
            int top2=baseY-percentOf(20);
            int bottomBase2=baseY-percentOf(20);
            if(inRect(left2, right2, top2, percentOf(134)+bottomBase2, tx, ty) && buttonVisible[3]){
                return 3;
            }
        }
        if(!touchCaptured){
            for(int n=0;n<boundCount;n++){
                int extendRight=0;
                int extendBottom=8;
                int extendTop=0;
                int action=boundIds[n];
                if(action==0){
                    extendBottom=-2;
                }
                if(action==1){
                    extendTop=-2;
                }
                int bottomMargin=!isPortrait && 19<=action && action<=28 ? 2 : extendBottom;
                if(!isPortrait){
                    int smallRight=action==11 ? 8 : 0;
                    extendRight=200<tx ? (compactArrows && (action==5 || action==6) ? 6 : 24) : smallRight;
                }
                int left=buttonX[n];
                int right=percentOf(extendRight)+buttonX[n]+buttonWidth[n];
                int top=buttonY[n]+percentOf(extendTop);
                int bottom=percentOf(bottomMargin)+buttonY[n]+buttonHeight[n];
                if(inRect(left, right, top, bottom, tx, ty) && buttonVisible[n]){
                    return boundIds[n];
                }
            }
        }
        // 掴める項目は周囲の広い範囲で判定し、以後のタッチを固定する
        for(int n=0;n<boundCount;n++){
            int action=boundIds[n];
            boolean grabbable=false;
            switch(action){
                case 4:
                    grabbable=!isPortrait;
                    break;
                case 5:
                case 6:
                    if(!isPortrait && !compactArrows){
                    }
                    grabbable=false;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    grabbable=!isPortrait && buttonY[n]>=getButtonOffsetY(action)+88;
                    break;
                case 11:
                case 12:
                    grabbable=true;
                    break;
                default:
                    break;
            }
            if(grabbable && (!pointerMoving[slot] || pointerArmed[slot] && action==pointerTarget[slot])){
                int left=buttonX[n];
                int right=buttonX[n]+buttonWidth[n];
                int top=buttonY[n];
                int bottom=buttonY[n]+buttonHeight[n];
                if(isPortrait){
                    left-=32;
                    right+=32;
                    top-=32;
                    bottom+=32;
                }else if(buttonX[n]<200){
                    left=-percentOf(32);
                    right=andScreenX;
                    top-=percentOf(16);
                    bottom+=percentOf(32);
                }else{
                    top-=percentOf(16);
                    bottom+=percentOf(32);
                    left=andScreenX+240;
                    right=percentOf(32)+rightEdgeX;
                }
                if(inRect(left, right, top, bottom, tx, ty) && buttonVisible[n]){
                    touchCaptured=true;
                    return boundIds[n];
                }
            }
        }
        if(crossPadLayout){
            percentOf(32);
            int reach=percentOf(26);
            if(!isPortrait && !HomeRunM.isTablet){
                if(inRect(-8, buttonX[2]+20, buttonY[2]-8, buttonY[2]+buttonHeight[2]+8, tx, ty) && buttonVisible[2]){
                    return 2;
                }
                if(inRect(buttonX[3]+buttonWidth[3]-20, screenWidth, buttonY[3]-8, buttonY[3]+buttonHeight[3]+8, tx, ty) && buttonVisible[3]){
                    return 3;
                }
            }else{
                if(inRect(buttonX[2]-4, buttonX[2]+20, buttonY[2]-8, buttonY[2]+buttonHeight[2]+8, tx, ty) && buttonVisible[2]){
                    return 2;
                }
                if(inRect(buttonX[3]+buttonWidth[3]-20, buttonX[3]+buttonWidth[3]+4, buttonY[3]-8, buttonY[3]+buttonHeight[3]+8, tx, ty)
                        && buttonVisible[3]){
                    return 3;
                }
            }
            if(inRect(buttonX[0]-8, buttonX[0]+buttonWidth[0]+8, buttonY[0], buttonY[0]+20, tx, ty) && buttonVisible[0]){
                return 0;
            }
            if(inRect(buttonX[1]-8, buttonX[1]+buttonWidth[1]+8, buttonY[1]+buttonHeight[1]-20, buttonY[1]+buttonHeight[1], tx, ty) && buttonVisible[1]){
                return 1;
            }
            int top0=isPortrait ? 240 : buttonY[0]-percentOf(26);
            if(inRect(buttonX[0]-24, buttonX[0]+buttonWidth[0]+24, top0, buttonY[0]+reach, tx, ty) && buttonVisible[0]){
                return 0;
            }
            if(inRect(buttonX[1]-24, buttonX[1]+buttonWidth[1]+24, buttonY[1]+buttonHeight[1]-reach, buttonY[1]+buttonHeight[1]+32, tx, ty)
                    && buttonVisible[1]){
                return 1;
            }
            int left3=percentOf(40)+baseX;
            int right3=percentOf(96)+baseX;
            int top3=baseY-percentOf(20);
            int bottomBase3=baseY-percentOf(20);
            if(inRect(left3, right3, top3, percentOf(134)+bottomBase3, tx, ty) && buttonVisible[3]){
                return 3;
            }
        }
        return -1;
    }


	private void drawStatus() {
		canvas.setFontSize(12);
		drawShadowedText("STAGE " + padLeft(stageNumber, 3), 180, 99, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawShadowedText("残り" + padLeft(ballStock, 3) + "球", 180, 112, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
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

	private String formatRecord(int type, int rank) {
		return formatDistance(type, rankingScores[type][rank]);
	}

	void drawBatter() {
		switch (swingFrame) {
		case 0:
			drawIcon(batTakeImage);
			break;

		case 1:
			drawIcon(batSwingImage);
			break;

		default:
			drawIcon(batSwing2Image);
			break;
		}

		lastSwingFrame = swingFrame;
	}

	private void changeOrientation(int orient) {
		Log.i("MyTrace", "orient = " + orient + " andConfigOrient = " + orientation);
		Configuration configuration = getResources().getConfiguration();
		// the new surface starts empty: the game area's picture and the soft keys' words are carried over
		BitmapHolder gameArea = new BitmapHolder();
		gameArea.bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(backBuffer.bitmap, andOrigX + (int) (andScreenX * andZoom),
				andOrigY + (int) (andScreenY * andZoom), (int) (240 * andZoom), (int) (240 * andZoom)), 240, 240, true);
		String label1 = softKey1Label.toString();
		String label2 = softKey2Label.toString();
		orientation = orient;
		surfaceReady = false;
		sleepQuietly(250L);
		if ((orientation != 1 && orientation != -1 || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
				&& (orientation == 1 || orientation == -1 || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)) {
			// the screen already matches the requested orientation
			applyOrientation(orientation, (int) surfaceWidth, (int) surfaceHeight);
			createSurface(getWidth(), getHeight());
		} else {
			orientation = orient;
			switch (orient) {
			case -1:
			case 1:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;

			default:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			applyOrientation(orientation, (int) surfaceWidth, (int) surfaceHeight);
		}
		while (!surfaceReady) {
			sleepQuietly(50L);
		}
		needsRepaint = true;
		softKey1Label = null;
		softKey2Label = null;
		softKey1Label = new StringBuffer("");
		softKey2Label = new StringBuffer("");
		boundCount = 0;
		activeMask = 0;
		pointerArmed[0] = false;
		resetInputState();
		for (int n = 0; n < 29; n++) {
			boundIds[n] = 0;
			buttonVisible[n] = false;
			buttonPressed[n] = false;
		}
		setupButtons();
		synchronized (LockHolder.lock) {
			graphics.beginOffscreen();
			canvas.drawImage(gameArea, 0, 0);
			graphics.postOffscreen();
		}
		setSoftKeyLabel(1, label1);
		updateSoftKeyLabel(2, label2);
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
		canvas = new SurfaceDrawer(backgroundBuffer);
		canvas.drawImage(boxImage, 0, 0);
		canvas.drawImage(machineImages[machineLevel], 95, 30);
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
		int   oldIndex = 0;
		DataOutputStream out;
		try {
			out = SaveDataStore.beginWrite("0", offset);
		} catch (Exception localException) {
			return 0;
		}

		try {
			for (int i = 0; i < 10; i++) {
				if ((score >= rankingScores[type][i]) && (!inserted)) {
					out.writeInt(score);
					rank = i + 1;
					inserted = true;
				} else {
					out.writeInt(rankingScores[type][oldIndex]);
					oldIndex++;
				}
			}

			if (rank == 1) {
				rankingScores[type][0] = score;
				rankingScores[type][11] = randomInt(268435455);
				rankingScores[type][12] = randomInt(268435455);
				rankingScores[type][13] = randomInt(268435455);
				rankingScores[type][10] = estimateScore(type);
				out.writeInt(rankingScores[type][10]);
				out.writeInt(rankingScores[type][11]);
				out.writeInt(rankingScores[type][12]);
				out.writeInt(rankingScores[type][13]);
			}
			out.close();
			SaveDataStore.flushToFile();

			DataInputStream in = SaveDataStore.readFile("0", type * 56 + 104);

			for (int i = 0; i < 10; i++) {
				rankingScores[type][i] = in.readInt();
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
		if (!isPortrait && !HomeRunM.isTablet) {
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
		canvas.drawImage(backgroundBuffer, 0, 0);
	}

	private boolean fetchRanking(int score, int type) {
		String url = "http://ranking.example/app/HomeRunM/rankingreg.php?app=HomeRunM_" + (type + 1) + "&score=" + makePassword(score) + "&id="
				+ playerId;
		String request = score == -1 ? url + "&getonly=on" : url;

		checkNews(false);
		String[] list = splitLines('|', downloadText(request));
		if (list == null || list.length < 9 || !list[0].equals("OK")) {
			return false;
		}

		netRank = parseLeadingInt(list[1]);
		rankOrLower = parseLeadingInt(list[2]) == 1;
		registeredCount = parseLeadingInt(list[3]);
		topScore1 = parseLeadingInt(list[4]);
		topScore2 = parseLeadingInt(list[5]);
		topScore3 = parseLeadingInt(list[6]);
		playerId = parseLeadingInt(list[7]);
		recentRank = parseLeadingInt(list[8]);

		if (playerId == 0) playerId = -randomInt(1073741823);
		return list[0].equals("OK");
	}

	// Snaps touches just above the bottom edge downwards when the bottom edge was touched shortly before.
	private int getNearTouchY(int y) {
		if (isPortrait && !HomeRunM.isTablet) {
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

	private String padLeft(int i, int width) {
		String str = "" + i;
		int   space = width - str.length();
		while (space-- > 0) {
			str = " " + str;
		}
		return str;
	}

	private void drawGame() {
		canvas.drawImageRegion(boxImage, 85, 150, 85, 150, 70, 65);
		if (needsSetup) {
			if (coachMessageId == 0) {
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
	private int correctTouchX(int x) {
		return x < 40 ? x - calibOffsetX[0]
				: x < 120 ? x - (calibOffsetX[1] * (x - 40) + calibOffsetX[0] * (120 - x)) / 80
				: x < 200 ? x - (calibOffsetX[1] * (200 - x) + calibOffsetX[2] * (x - 120)) / 80 : x - calibOffsetX[2];
	}

	private String padZero(int i, int width) {
		String str = "" + i;
		int   zero = width - str.length();
		while (zero-- > 0) {
			str = "0" + str;
		}
		return str;
	}

	private void resetScreen() {
		updateSoftKeyLabel(1, "");
		updateSoftKeyLabel(2, "");
		renderBackBuffer();
		drawBuffer();
		lastSwingFrame = 0;
		lastSightX = 999;
		cameraX = 0;
		cameraY = 0;
	}

	private int correctTouchY(int y) {
		return y < 40 ? y - calibOffsetY[0]
				: y < 120 ? y - (calibOffsetY[1] * (y - 40) + calibOffsetY[0] * (120 - y)) / 80
				: y < 200 ? y - (calibOffsetY[1] * (200 - y) + calibOffsetY[2] * (y - 120)) / 80 : y - calibOffsetY[2];
	}

	void drawPlayer() {
		int   ballX = ballPosX / 100 - 5;
		int   shadowY = ballPosY / 100 - 5;
		int   ballDrawY = shadowY - altitude / 100;
		boolean overlapsPanel = (ballX <= 110) && (ballDrawY > 170);

		if ((swingFrame == 0) && (lastSwingFrame == swingFrame) && (lastSightX == sightX) && (!overlapsPanel)) {
			// only restore the area the ball moved over
			canvas.setClipRect(minOf(ballX, cameraX) - 1, minOf(ballDrawY, cameraY) - 1, abs(ballX - cameraX) + 12, abs(ballDrawY - cameraY) + 62);
			canvas.drawImageRegion(backgroundBuffer, minOf(ballX, cameraX) - 1, minOf(ballDrawY, cameraY) - 1, minOf(ballX, cameraX) - 1, minOf(ballDrawY, cameraY) - 1, abs(ballX - cameraX) + 12, abs(ballDrawY - cameraY) + 62);
		} else {

			canvas.setClipRect(25, 40, 185, 200);

			if (swingFrame == 0) {
				canvas.drawImageRegion(backgroundBuffer, 25, 40, 25, 40, 185, 200);
			} else {
				canvas.drawImageRegion(boxImage, 25, 40, 25, 40, 185, 200);
				canvas.drawImage(machineImages[machineLevel], 95, 30);
			}

		}

		if (ballDrawY > 200) drawBatter();
		if (!hideBall) {
			canvas.drawImage(ballShadowImage, ballX, shadowY);
			canvas.drawImage(ballFrames[ballTicks % 2], ballX, ballDrawY);
		}
		if (ballDrawY <= 200) drawBatter();

		drawGauge();

		cameraX = ballX;
		cameraY = ballDrawY;
		lastSightX = sightX;
	}

	private boolean handleDrag(int x, int y) {
		switch (state) {
		case 87:
		case 89:
			int   level = getLevel();
			sightX = x;
			if (sightX <= level + 95 - 5) sightX = level + 95 - 5;
			if (sightX >= 145 - (level - 5)) sightX = 145 - (level - 5);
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
			if (code == KeyEvent.KEYCODE_BACK) {
				code = KeyEvent.KEYCODE_MENU;
			} else if (code == KeyEvent.KEYCODE_MENU) {
				code = KeyEvent.KEYCODE_BACK;
			}
		}

		switch (code) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			dpadUsed = true;
			// fall through
		default:
			{
				int mapped = mapKeyToAction(code);
				if (mapped != -1) {
					action = mapped;
				} else if (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START) || code != KeyEvent.KEYCODE_BACK) {
					switch (code) {
					case KeyEvent.KEYCODE_SOFT_LEFT:
					case KeyEvent.KEYCODE_A:
					case KeyEvent.KEYCODE_ENVELOPE:
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_PICTSYMBOLS:
					case KeyEvent.KEYCODE_BUTTON_Y:
					case KeyEvent.KEYCODE_F1:
					case KeyEvent.KEYCODE_F3:
						action = 6;
						break;

					case KeyEvent.KEYCODE_SOFT_RIGHT:
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_CAMERA:
					case KeyEvent.KEYCODE_S:
					case KeyEvent.KEYCODE_SWITCH_CHARSET:
					case KeyEvent.KEYCODE_BUTTON_X:
					case KeyEvent.KEYCODE_F2:
					case KeyEvent.KEYCODE_F4:
						action = 7;
						break;

					case KeyEvent.KEYCODE_0:
						action = 8;
						break;
					case KeyEvent.KEYCODE_1:
						action = 9;
						break;
					case KeyEvent.KEYCODE_2:
						action = 10;
						break;
					case KeyEvent.KEYCODE_3:
						action = 11;
						break;
					case KeyEvent.KEYCODE_4:
						action = 12;
						break;
					case KeyEvent.KEYCODE_5:
						action = 13;
						break;
					case KeyEvent.KEYCODE_6:
						action = 14;
						break;
					case KeyEvent.KEYCODE_7:
						action = 15;
						break;
					case KeyEvent.KEYCODE_8:
						action = 16;
						break;
					case KeyEvent.KEYCODE_9:
						action = 17;
						break;
					case KeyEvent.KEYCODE_STAR:
					case KeyEvent.KEYCODE_V:
					case KeyEvent.KEYCODE_BUTTON_SELECT:
						action = 18;
						break;
					case KeyEvent.KEYCODE_POUND:
					case KeyEvent.KEYCODE_B:
					case KeyEvent.KEYCODE_BUTTON_START:
						action = 19;
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_I:
						action = 2;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_M:
						action = 3;
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_J:
					case KeyEvent.KEYCODE_Q:
					case KeyEvent.KEYCODE_BUTTON_L1:
						action = 4;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
					case KeyEvent.KEYCODE_K:
					case KeyEvent.KEYCODE_L:
					case KeyEvent.KEYCODE_P:
					case KeyEvent.KEYCODE_BUTTON_R1:
						action = 5;
						break;

					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_SPACE:
					case KeyEvent.KEYCODE_ENTER:
						break;

					case KeyEvent.KEYCODE_D:
					case KeyEvent.KEYCODE_BUTTON_A:
						action = 20;
						break;
					case KeyEvent.KEYCODE_F:
					case KeyEvent.KEYCODE_BUTTON_B:
						action = 21;
						break;
					case KeyEvent.KEYCODE_X:
					case KeyEvent.KEYCODE_BUTTON_Z:
						action = 23;
						break;
					case KeyEvent.KEYCODE_Z:
					case KeyEvent.KEYCODE_BUTTON_C:
						action = 22;
						break;
					default:
						action = -1;
						break;
					}
				}
				break;
			}

		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			action = -1;
			break;
		}

		return action;
	}

	private void drawBatHit() {
		canvas.drawImage(boxImage, 0, 0);

		canvas.drawImage(machineImages[machineLevel], 95, 30);

		canvas.drawImage(batHitImage, sightX + 30 - 120, 125);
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

		int   ballX = ballPosX / 100 - 5 + 240;
		int   groundY = 525 - ballPosY / 100 - 5;
		int flightY = groundY - (altitude / 100);

		// scroll the field so that the ball stays in view
		if (groundY < 480) {
			if (480 - groundY <= 300) {
				y0 = 300 - (480 - groundY);
			} else {
				y0 = 0;
			}
		}

		if (ballX < 190) {
			if (190 - ballX < 120) {
				x0 = 120 - (190 - ballX);
			} else {
				x0 = 0;
			}
		} else {
			x0 = 120;
		}

		if (ballX > 290) {
			if (ballX - 290 < 120) {
				x0 += ballX - 290;
			} else {
				x0 = 120 * 2;
			}
		}

		if ((x0 > cameraX) && (x0 < 120)) {
			x0 = cameraX;
		}

		if ((x0 < cameraX) && (x0 > 120)) {
			x0 = cameraX;
		}

		if (y0 > cameraY) y0 = cameraY;

		drawBackground(x0, y0);

		if (!hideShadow) {
			canvas.drawImage(ballShadowImage, ballX - x0, groundY - y0);
		}

		switch (hitType) {
		case 2:
		case 4:
		case 8:
			if ((ballTicks % 4) > 1) {
				canvas.drawImage(ballFrames[0], ballX - x0, flightY - y0);
			} else {
				canvas.drawImage(ballRollImage, ballX - x0, flightY - y0);
			}
			break;

		default:

			if ((ballTicks % 4) > 1) {
				canvas.drawImage(ballFrames[0], ballX - x0, flightY - y0);
			} else {
				canvas.drawImage(ballFrames[1], ballX - x0, flightY - y0);
			}
			break;
		}

		cameraX = x0;
		cameraY = y0;
	}

	private void drawResult() {
		drawBackground(cameraX, cameraY);

		canvas.drawImage(homeRunImage, 43, 106);
		int   x = ballPosX / 100;
		int   y = ballPosY / 100;
		int   dist = intSqrt((x * x + y * y + altitude / 100 * 3 / 4) * 100) * 9 / 32;
		canvas.setFontSize(12);
		drawCenteredOutlinedText("飛距離 " + (dist / 10) + "." + (dist % 10) + "m", 132, Color.rgb( 255, 255, 255), Color.rgb(0, 0, 0));

		if (dist > bestDistance) {
			bestDistance = dist;
			saveRecord(bestDistance, 1);

			drawCenteredOutlinedText("最長飛距離更新！", 146, Color.rgb(255, 255, 160), Color.rgb( 0, 0, 0));
		}
		canvas.setFontSize(24);
	}

	private void releaseKey(int key) {
		switch (key) {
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
	public void waitWhileStopped() {
		int count = 0;
		while (activity.isStopped) {
			if (count++ < 172800) {
				try {
					Thread.sleep(500L);
				} catch (Exception ex) {
				}
				continue;
			}
			exitApp();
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

	public void onGameEvent(int type, int result) {
		needsRepaint = false;
		switch (type) {
		case 0:
			needsRepaint = true;
			dialogStep = 0;
			dialogResult = result;
			handleInput(result);
			break;

		case 1:
			if (inputPending) {
				inputPending = false;
				requestTextInput("", 0);
			}
			break;

		case 2:
			onTimer(result);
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
		isPortrait = orient != 1;
		keypadMode = isPortrait && (flags & 0x200) != 0;
		touchMode = !keypadMode && isPortrait && (flags & 0x100) != 0;
		mirroredLayout = isPortrait && !touchMode && (flags & 0x80) != 0;
		crossPadLayout = !keypadMode && (orient == 1 || touchMode);
		surfaceWidth = width;
		surfaceHeight = height;
	}

	public void setCommentText(int inputResult, String enteredName) {
		if ((inputResult == 2) || (inputResult == 1)) {
			commentText = enteredName;
			if (!"".equals(commentText)) {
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

	public void onResumeAfterStop() {

		if (slotRepeat[4]) {
			graphics.requestFrameSkip(3);
			requestRedraw();
		}

		activeMask = 0;
		keyBlockOnStop = allowKeyBlock;
	}

	public void setKeyUp(int i) {
		i = mapKey(i);
		if (i == -1) {
			return;
		}

		activeMask &= ~(1 << i);
		keyReleased[i] = true;
	}

	public void pauseSounds() {

		if (hitSound != null) {
			hitSound.pause();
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

	public void onTimer(int event) {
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
			handleTimer(event);
			break;
		}
	}

	public boolean isTabletLandscape() {
		return (HomeRunM.isTablet) && (!isPortrait);
	}

	void showAdIfDue() {
		boolean blackout = true;
		if (activity.interstitialCount + 1 != 1 && (activity.interstitialCount + 1 - 1) % 2 != 0) {
			blackout = false;
		} else {
			Log.i("MyTrace", "System.currentTimeMillis() - andInterTimePrev = " + (System.currentTimeMillis() - lastInterstitialTime));
			if (System.currentTimeMillis() - lastInterstitialTime < 600000L) {
				return;
			}
			lastInterstitialTime = System.currentTimeMillis();
		}
		activity.showInterstitial();
		if (blackout) {
			canvas.beginDraw();
			fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
			canvas.postSurface();
			while (HomeRunM.isAdInterNow) {
				sleepQuietly(30L);
			}
		}
	}

	// ---- ゲームループと Android のコールバック ----

	// 最後に描いた画面の状態（状態を変える描画を二度しないため）
	private int drawnState = -1;

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		createSurface(width, height);
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		} else {
			needRedraw = true;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	public void run() {
		loadImages();
		initGameData();
		// the sounds were loaded before the saved volume
		applySoundSettings();
		if (dayChanged) {
			// checkNews shows its progress inside a frame
			graphics.beginDraw();
			checkNews(true);
			graphics.postSurface();
		}
		resetInputState();
		setupButtons();
		state = 0;
		drawScene();
		long last = System.currentTimeMillis();
		while (gameThread == Thread.currentThread()) {
			waitWhileStopped();
			int key = findPressedKey();
			if (key != -1) {
				keyPressed[key] = false;
				onGameEvent(0, key);
			}
			key = findReleasedKey();
			if (key != -1) {
				keyReleased[key] = false;
				onGameEvent(1, key);
			}
			readInputFlags();
			long now = System.currentTimeMillis();
			int elapsed = (int) (now - last);
			last = now;
			for (int id = 0; id < 5; id++) {
				if (slotEnabled[id]) {
					slotValues[id] -= elapsed;
					if (slotValues[id] <= 0) {
						slotValues[id] = slotDefaults[id];
						slotEnabled[id] = slotRepeat[id];
						onGameEvent(2, id);
					}
				}
			}
			if (msgType != 0) {
				int type = msgType;
				msgType = 0;
				setCommentText(type, msgText);
			}
			if (calibrationRequested) {
				calibrationRequested = false;
				// handleCalibrationAction puts the screen and soft keys back when the calibration ends
				savedSoftKey1Label = softKey1Label.toString();
				savedSoftKey2Label = softKey2Label.toString();
				savedScreen = BitmapHolder.create(backBuffer.getLogicalWidth(), backBuffer.getLogicalHeight());
				new SurfaceDrawer(savedScreen).drawImage(backBuffer, 0, 0);
				startCalibration();
			}
			if (settingsChanged) {
				settingsChanged = false;
				if (appliedOrientation != orientation) {
					appliedOrientation = orientation;
					changeOrientation(orientation);
				}
				saveConfig();
				needRedraw = true;
			}
			// positionRecorded: a calibration target was tapped
			if ((needRedraw || positionRecorded) && !pointerArmed[0]) {
				needRedraw = positionRecorded = false;
				drawScene();
			}
			checkClock();
			updateInputMode();
			sleepQuietly(10L);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (handlePendingRequests()) {
			return true;
		}
		float[] xs = new float[4];
		float[] ys = new float[4];
		// 縦画面の操作エリア（y >= 240）へのタッチはボタンのまま
		wideHitArea = fieldTouchAim && (int) ((event.getY() - andOrigY) / andZoom) - andScreenY < 240;
		int action = multiTouch.handleTouch(event);
		// the slot of the finger that went up is freed by collectPositions
		int slot = multiTouch.findActiveSlot();
		multiTouch.collectPositions(xs, ys);
		return handleTouch(action, slot, multiTouch.getPointerCount(), xs, ys);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = mapKeyCode(keyCode);
		if (action == -1) {
			return false;
		}
		if (!handlePendingRequests()) {
			setKeyDown(action);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = mapKeyCode(keyCode);
		if (action == -1) {
			return false;
		}
		setKeyUp(action);
		return true;
	}

	// 設定を読み込み、起動時の画面の向きを返す
	public int getOrientation() {
		checkDailyLaunch();
		return orientation;
	}

	// 試合中（打席の進行中）かどうか
	public boolean isPlaying() {
		return 85 <= state && state <= 134;
	}

	public void onAdClosed() {
		HomeRunM.isAdInterNow = false;
		needRedraw = true;
	}

	private boolean isAppActive() {
		return activity != null && !HomeRunM.isAdInterNow;
	}

	private void requestRedraw() {
		needRedraw = true;
	}

	private void resetInputState() {
		clearPressed();
		for (int i = 0; i < 4; i++) {
			pointerTarget[i] = -1;
			pointerArmed[i] = false;
			pointerReleased[i] = true;
		}
	}

	// 終了画面から抜ける
	private void resetGame() {
		if (resumeToMenu) {
			quitApp();
		} else {
			state = 0;
		}
	}

	// ---- 描画 ----

	private void drawScene() {
		if (graphics == null) {
			return;
		}
		synchronized (LockHolder.lock) {
			if (state == drawnState && (state == 93 || state == 130 || state == 150)) {
				return;
			}
			drawnState = state;
			graphics.beginDraw();
			canvas.setFontSize(12);
			advancedMode = state == -10399;
			switch (state) {
			case -10340:
				drawCalibrationScreen();
				break;
			case -10399:
				// 設定: each row toggles in place (onMenuSelect); the last starts the touch calibration
				setSoftKeyLabel(1, "");
				updateSoftKeyLabel(2, "戻る");
				clearScreen();
				drawCenteredText("設定", 15, Color.rgb(255, 255, 255));
				resetDialog(true);
				String[] labels = { clockLabel(), swapButtonsLabel(), keepAwakeLabel(), hideNavBarLabel(), "タッチ位置の補正" };
				for (int i = 0; i < 5; i++) {
					menuActions[i] = i;
					addItem(40, 40 + i * 30, 160, 24, i, labels[i]);
				}
				break;
			case 0:
			case 1:
				drawTitle();
				break;
			case 2:
				drawTitle();
				drawList(modeLabels, 60, 90, 120, rankingType);
				break;
			case 5:
			case 7:
				setSoftKeyLabel(1, state == 5 ? "ﾈｯﾄ" : "");
				updateSoftKeyLabel(2, "戻る");
				drawRanking();
				break;
			case 6:
			case 8:
				drawConnecting();
				if (state == 6) {
					sendRanking();
					state = 7;
				} else {
					if (!submitScore(rankingScores[rankingType][0], rankingType, commentText, rankingType)) {
						netResult = -1;
					}
					state = 10;
				}
				needRedraw = true;
				break;
			case 9:
				graphics.postSurface();
				requestTextInput("", 0);
				return;
			case 10:
				drawRanking();
				drawMessageBox(msgId == 0 && "".equals(commentText) ? "コメントの登録を中止しました。"
						: netResult == -1 ? "コメントの送信に失敗しました。" : "コメントを送信しました。", 110, 160);
				break;
			case 12:
				setSoftKeyLabel(1, "");
				updateSoftKeyLabel(2, "戻る");
				resetDialog(true);
				showHelp();
				drawArrowButton(40, 27, 18, 0);
				drawArrowButton(200, 27, 18, 1);
				break;
			case 13:
				setSoftKeyLabel(1, "");
				updateSoftKeyLabel(2, "戻る");
				drawOptions();
				break;
			case 50:
				if (confirmType == 2) {
					drawTitle();
				} else {
					drawRanking();
				}
				showTextPanel(confirmType == 0 ? "ネットランキングに接続しますか？" : confirmType == 1 ? "コメントを登録しますか？"
						: "保存データを消して\n初めから始めますか？", 100, yesSelected);
				break;
			default:
				runStateMachine();
				break;
			}
			graphics.postSurface();
		}
	}

	// タイトル画面（状態 0, 1）と新しい試合の開始（状態 85）
	private void drawTitle() {
		if (state == 85) {
			state = 131;
			renderBackBuffer();
			drawPitchingScreen();
			return;
		}
		setSoftKeyLabel(1, state == 0 ? "設定" : "");
		updateSoftKeyLabel(2, state == 0 ? "終了" : "戻る");
		canvas.drawImage(titleImage, 0, 0);
		canvas.setFontSize(12);
		if (state == 1) {
			drawMenu(continueLabels, 60, 150, 120, menuIndex);
		} else if (state == 0) {
			drawMenu(menuItems, 60, 140, 120, menuIndex);
		}
	}

	private void clearScreen() {
		fillRect(0, 0, 240, 240, Color.rgb(0, 0, 64));
	}

	// 球場（480x540 を 240x270 の 4 枚で敷き詰めたもの）を左上 (x0, y0) から描く
	private void drawBackground(int x0, int y0) {
		for (int i = 0; i < 4; i++) {
			canvas.drawImage(stadiumImages[i], i % 2 * 240 - x0, i / 2 * 270 - y0);
		}
	}

	private void drawBackground() {
		canvas.drawImage(titleImage, 0, 0);
	}

	// 黄色の照準（中心 sightX、半幅 getLevel()）
	private void drawGauge() {
		int level = getLevel();
		drawOutlinedRect(sightX - level, 200, level * 2, 10, Color.rgb(255, 255, 0));
		drawOutlinedRect(sightX - level + 1, 201, level * 2 - 2, 8, Color.rgb(255, 255, 0));
	}

	private int getHoverIndex() {
		return state == activeScreen && pointerArmed[0] ? touchedMenuRow : -1;
	}

	private String fitSoftKeyLabel(int slot, String text) {
		String fitted = text;
		while (fitted.length() > 0 && measureText(fitted) > 56) {
			fitted = fitted.substring(0, fitted.length() - 1);
		}
		return fitted;
	}

	// 7〜10 のボタン表示を更新する
	private void flushButtonTaps() {
		graphics.beginOffscreen();
		boolean[] changed = { label7Changed, label8Changed, label9Changed, label10Changed };
		for (int i = 0; i < 4; i++) {
			if (changed[i]) {
				redrawButton(7 + i);
			}
		}
		graphics.postOffscreen();
		label7Changed = label8Changed = label9Changed = label10Changed = false;
	}

	private String clockLabel() {
		return (flags & 1) != 0 ? "時計表示 ON" : "時計表示 OFF";
	}

	private String swapButtonsLabel() {
		return (flags & 4) != 0 ? "ボタン入替 ON" : "ボタン入替 OFF";
	}

	private String keepAwakeLabel() {
		return keepScreenOn == 1 ? "スリープしない ON" : "スリープしない OFF";
	}

	private String hideNavBarLabel() {
		return (flags & 0x400) != 0 ? "ナビバー隠す ON" : "ナビバー隠す OFF";
	}

	// 操作ボタンを画面の向きに合わせて作り直す
	private void setupButtons() {
		if (isPortrait) {
			layoutButtons(12, 262);
			placeButton(4, 120, 280, 48, 48, true, "");
			placeButton(5, 4, 344, 64, 20, softKey1Label.length() > 0, softKey1Label.toString());
			placeButton(6, 172, 344, 64, 20, softKey2Label.length() > 0, softKey2Label.toString());
			for (int i = 13; i <= 18; i++) {
				placeButton(i, 176 + (i - 13) % 2 * 32, 248 + (i - 13) / 2 * 30, 30, 26, true, i == 18 ? getRotationLabel(orientation) : "");
			}
			if (keypadMode) {
				for (int i = 19; i <= 28; i++) {
					placeButton(i, 72 + (i - 19) % 3 * 34, 300 + (i - 19) / 3 * 16, 32, 14, true, "" + (i - 19));
				}
			}
		} else {
			layoutButtons(6, 120);
			placeButton(5, 4, 16, 52, 24, softKey1Label.length() > 0, softKey1Label.toString());
			// 右の枠の上端 14 ドットは時計
			placeButton(6, 344, 16, 52, 24, softKey2Label.length() > 0, softKey2Label.toString());
			placeButton(4, 344, 170, 52, 52, true, "");
			// 右端のボタンは画面の端まで当たりを広げるので、13〜18 は左の枠に置く
			for (int i = 13; i <= 18; i++) {
				placeButton(i, 4 + (i - 13) % 3 * 32, 46 + (i - 13) / 3 * 32, 30, 28, true, i == 18 ? getRotationLabel(orientation) : "");
			}
		}
		// 操作エリアの背景とボタンを描く
		synchronized (LockHolder.lock) {
			graphics.beginOffscreen();
			if (isPortrait) {
				restoreBackground(0, 240, 240, bottomAreaHeight);
			} else {
				restoreBackground(0, 0, andScreenX, 240);
				restoreBackground(andScreenX + 240, 0, clockAreaWidth, 240);
			}
			for (int i = 0; i < boundCount; i++) {
				drawButton(boundIds[i], false);
			}
			graphics.postOffscreen();
		}
		needRedraw = true;
	}

	private int getAlignOffset(int index) {
		return isPortrait ? -2 : adTop;
	}

	private int scalePercent() {
		return isTabletLandscape() ? 80 : 100;
	}

	// And*.png の操作画像を読み込む
	private void initGraphics() {
		portraitFrameImage = BitmapLoader.loadImage("AndBase.png").getImage();
		leftFrameImage = BitmapLoader.loadImage("AndYBase1.png").getImage();
		rightFrameImage = BitmapLoader.loadImage("AndYBase2.png").getImage();
		upImage = BitmapLoader.loadImage("AndUp.png").getImage();
		downImage = BitmapLoader.loadImage("AndDown.png").getImage();
		leftImage = BitmapLoader.loadImage("AndLeft.png").getImage();
		rightImage = BitmapLoader.loadImage("AndRight.png").getImage();
		enterImage = BitmapLoader.loadImage("AndEnter.png").getImage();
		label2Image = BitmapLoader.loadImage("AndLabel2.png").getImage();
		label3Image = BitmapLoader.loadImage("AndLabel3.png").getImage();
		label4Image = BitmapLoader.loadImage("AndLabel4.png").getImage();
		landscapeUpImage = BitmapLoader.loadImage("AndYUp.png").getImage();
		landscapeDownImage = BitmapLoader.loadImage("AndYDown.png").getImage();
		landscapeLeftImage = BitmapLoader.loadImage("AndYLeft.png").getImage();
		landscapeRightImage = BitmapLoader.loadImage("AndYRight.png").getImage();
		landscapeLabel2Image = BitmapLoader.loadImage("AndYLabel2.png").getImage();
		landscapeEnterImage = BitmapLoader.loadImage("AndYEnter.png").getImage();
		numberKeyImage = BitmapLoader.loadImage("AndYMini.png").getImage();
		mGamesImage = BitmapLoader.loadImage("AndMGames-i2x.png").getImage();
	}

	// ---- 音 ----

	private void applySoundSettings() {
		if (bgmSound != null) {
			bgmSound.setVolume(musicVolume);
			if (musicVolume > 0) {
				bgmSound.play();
			} else {
				bgmSound.pause();
			}
		}
	}

	// 打球音を鳴らす
	private void playHitSound() {
		if (soundEffects && hitSound != null) {
			hitSound.play();
		}
	}

	// ---- 入力 ----

	private int toGameX(int rawX) {
		return getNearTouchX(correctTouchX((int) ((rawX - andOrigX) / andZoom) - andScreenX));
	}

	private int toGameY(int rawY) {
		return getNearTouchY(correctTouchY((int) ((rawY - andOrigY) / andZoom) - andScreenY));
	}

	private void onPointerUp(int rawX, int rawY, int pointer) {
		int x = toGameX(rawX);
		int y = toGameY(rawY);
		pointerX[pointer] = x;
		pointerY[pointer] = y;
		pointerReleased[pointer] = true;
		boolean onControl = pointerTarget[pointer] != -1 || y >= 240;
		handleRelease(x, y, pointer);
		pointerArmed[pointer] = false;
		if (pointer == 0 && !pointerDragged[0] && !onControl) {
			handleTouch(x, y);
		}
	}

	private void handleTap(int x, int y) {
		if (!handleTapAt(x, y, true)) {
			handleDebugTap(x, y, true);
		}
	}

	// 打席（87, 89）では球場に直接触れて狙う（onTouchEvent が球場へのタッチかを見る）
	private void setInputMode(boolean direct) {
		fieldTouchAim = direct;
	}

	// キー入力（handleInput が扱わない状態）
	private void onKey(int action) {
		switch (state) {
		case 0:
			if (action == 2 || action == 3) {
				menuIndex = (menuIndex + (action == 2 ? 4 : 1)) % 5;
			} else if (action == 1) {
				switch (menuIndex) {
				case 0:
					menuIndex = hasSave ? 1 : 0;
					state = 1;
					break;
				case 1:
					recordPage = 0;
					returnState = 0;
					state = 140;
					break;
				case 2:
					state = 2;
					break;
				case 3:
					cursorRow = 0;
					state = 13;
					break;
				default:
					helpPage = 1;
					state = 12;
					break;
				}
			} else if (action == 6) {
				state = -10399;
			} else if (action == 7) {
				handleAppStop();
			}
			break;
		case -10399:
			if (action == 7) {
				settingsChanged = true;
				state = 0;
			}
			break;
		case 1:
			if (action == 2 || action == 3) {
				menuIndex = hasSave ? 1 - menuIndex : 0;
			} else if (action == 1) {
				if (menuIndex == 1) {
					loadGameData();
					renderBackBuffer();
					startRound();
				} else if (hasSave) {
					confirmType = 2;
					yesSelected = false;
					state = 50;
				} else {
					resetGameState();
				}
			} else if (action == 7) {
				menuIndex = 0;
				state = 0;
			}
			break;
		case 2:
			if (action == 2 || action == 3) {
				rankingType = 1 - rankingType;
			} else if (action == 1) {
				recordRank = -99;
				state = 5;
			} else if (action == 7) {
				state = 0;
			}
			break;
		case 13:
			if (action == 2 || action == 3) {
				cursorRow = (cursorRow + (action == 2 ? 2 : 1)) % 3;
			} else if (action == 4 || action == 5) {
				int step = action == 4 ? -1 : 1;
				if (cursorRow == 0) {
					musicVolume = Math.max(0, Math.min(100, musicVolume + step * 20));
					applySoundSettings();
				} else if (cursorRow == 1) {
					soundEffects = !soundEffects;
				} else {
					drawInterval = Math.max(35, Math.min(65, drawInterval + step * 15));
					setSlot(0, drawInterval, true);
				}
			} else if (action == 7 || action == 1) {
				saveGameData();
				state = 0;
			}
			break;
		case -10340:
			handleCalibrationAction(action);
			break;
		case 87:
			returnState = 87;
			changeState(action);
			break;
		case 89:
			swing(action);
			break;
		case 92:
			if (action == 1 && bounceCount > 0) {
				clearSlot(0);
				endAtBat();
			}
			break;
		case 130:
			if (action == 1) {
				if (coachMessageId == 6) {
					state = 150;
				} else {
					// finishRound shows its message in 130 again
					drawnState = -1;
					nextAtBat();
				}
			}
			break;
		case 131:
			if (action == 1) {
				startRound();
			} else if ((action == 4 || action == 5) && stageNumber == 1 && maxMachineLevel >= 1) {
				machineLevel = (machineLevel + (action == 4 ? maxMachineLevel : 1)) % (maxMachineLevel + 1);
			}
			break;
		case 132:
			if (action == 1) {
				earnedTitle = 0;
				nextAtBat();
			}
			break;
		case 133:
			if (action == 1) {
				state = 134;
			}
			break;
		case 134:
			if (action == 1) {
				batSwung = false;
				nextAtBat();
			}
			break;
		case 140:
			if (action == 6) {
				recordPage = (recordPage + 1) % 5;
			} else if (action == 7 || action == 1) {
				state = returnState == 0 ? 0 : 86;
			}
			break;
		case 150:
			if (action == 1) {
				rankingType = 0;
				state = 5;
			}
			break;
		case 151:
			if (action == 2 || action == 3) {
				cursor = (cursor + (action == 2 ? 2 : 1)) % 3;
			} else if (action == 7) {
				state = 86;
			} else if (action == 1) {
				if (cursor != 1) {
					hasSave = true;
					saveGameData();
				}
				if (cursor == 2) {
					exitApp();
				} else {
					state = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	// コーチの話の後：称号、テニスコート、次の打席
	private void nextAtBat() {
		if (earnedTitle != 0) {
			state = 132;
		} else if (batSwung) {
			state = 133;
		} else if (ballStock <= 0) {
			finishRound();
		} else {
			updateTick(coachMessageId == 4);
		}
	}

	// タイマーの処理
	private void handleTimer(int id) {
		switch (state) {
		case 87:
			if (id == 1) {
				int keys = readInputFlags();
				if ((keys & (1 << 4 | 1 << 12)) != 0) {
					changeState(4);
				} else if ((keys & (1 << 5 | 1 << 14)) != 0) {
					changeState(5);
				}
				needsRepaint = true;
			}
			break;
		case 89:
			if (id == 1) {
				updateBall();
				ballTicks++;
				needsRepaint = true;
			} else if (id == 0 && swingFrame > 0) {
				swingFrame++;
			}
			break;
		case 91:
			if (id == 2) {
				state = 92;
				restoreSlot(0);
			}
			break;
		case 92:
			if (id == 0) {
				updateFlight();
				ballTicks++;
				needsRepaint = true;
			}
			break;
		case 93:
		case 120:
		case 121:
			// sceneHoldCount: how many T2 periods the scene stays (HR 6, past the batter 3, no HR 2)
			if (id == 2 && --sceneHoldCount > 0) {
				restoreSlot(2);
			} else if (id == 2) {
				if (state == 93) {
					coachMessageId = 4;
				} else if (state == 121) {
					coachMessageId = 3;
					ballStock--;
				} else if (swung || strikeZonePassed) {
					coachMessageId = 2;
					ballStock--;
					if (swung) {
						missCount++;
					}
				} else {
					coachMessageId = 5;
				}
				clearSlot(1);
				state = 130;
				needsRepaint = true;
			}
			break;
		default:
			break;
		}
	}

	// ---- 計算 ----

	private int abs(int v) {
		return v < 0 ? -v : v;
	}

	// |r| < n の符号付き乱数
	private int randomBelow(int n) {
		return (random.nextInt() + randomOffset) / 100 % n;
	}

	// 整数の平方根
	private int intSqrt(int v) {
		int r = (int) Math.sqrt(v);
		while (r * r > v) {
			r--;
		}
		while ((r + 1) * (r + 1) <= v) {
			r++;
		}
		return r;
	}

	private int encodeValue(int v, int key) {
		return (v ^ key * 40503) + key;
	}

	private int decodeValue(int raw, int key) {
		return (raw - key) ^ key * 40503;
	}

	// 保存ファイルを作り直す
	private void recreateSaveFile(int slot, int length, int fill) {
		GameView.context.deleteFile(slot + ".dat");
		SaveDataStore.createIfMissing("" + slot, length);
	}

	// 打球の向き（0〜limit を 0〜45 度とみなす）の横 (0) と前 (1) の成分 ×100
	private int lookupCurve(int v, int limit, int column) {
		double angle = Math.toRadians(Math.min(v, limit) * 45.0 / limit);
		return (int) Math.round(100 * (column == 0 ? Math.sin(angle) : Math.cos(angle)));
	}

	// はい/いいえ のボタンを文字の大きさに合わせて置く
	private void addButton(int x, int y, int idx) {
		String label = idx == 0 ? "はい" : "いいえ";
		addButton(x - 4, y - 4, measureText(label) + 8, canvas.getTextSize() + 4 + 4, idx);
	}
}
