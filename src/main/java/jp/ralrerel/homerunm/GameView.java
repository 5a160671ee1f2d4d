package jp.ralrerel.homerunm;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	static Context context;
	public static SurfaceDrawer graphics;
	public int scalePercent;
	BitmapHolder titleImage;
	Random random;
	private int gameState;
	private int subState;
	private boolean initialized;
	private boolean surfaceCreated;
	private boolean paused;
	private boolean soundEnabled;
	private byte phase;
	private boolean menuOpen;
	private boolean touchDown;
	private boolean touchReleased;
	private boolean keyLeft;
	private boolean keyRight;
	private boolean keyUp;
	private boolean keyDown;
	private boolean keyFire;
	private int menuCursor;
	private int menuScroll;
	private int optionCursor;
	private int saveCursor;
	private int rankCursor;
	private boolean blinkOn;
	private boolean fadeOut;
	private int inning;
	private int outs;
	private int strikes;
	private int balls;
	private int homeRuns;
	private int hits;
	private int fouls;
	private int pitchCount;
	private int pitchType;
	private int pitchSpeed;
	private int pitchCourse;
	private int ballX;
	private int ballY;
	private int ballZ;
	private int ballVx;
	private int ballVy;
	private int ballVz;
	private int ballHeight;
	private int batX;
	private int batY;
	private int batAngle;
	private int swingFrame;
	private int swingPower;
	private int timing;
	private long startTime;
	private int distance;
	private int bestDistance;
	private int totalDistance;
	private int stage;
	private int clearCount;
	private int level;
	private int experience;
	private int power;
	private int meet;
	private int speed;
	private int stamina;
	private int money;
	private int itemCount;
	private int selectedItem;
	private int shadowX;
	private int shadowY;
	private int fielderX;
	private int fielderY;
	private int fielderDir;
	private boolean swingStarted;
	private boolean ballHit;
	private boolean ballCaught;
	private boolean isFoul;
	private boolean isHomeRun;
	private boolean isStrikeout;
	private long swingTime;
	private boolean resultShown;
	private boolean messageShown;
	private boolean dialogShown;
	private boolean saveExists;
	private boolean loadRequested;
	private boolean saveRequested;
	private boolean exitRequested;
	private int bannerX;
	private int bannerY;
	private int bannerWidth;
	private int bannerHeight;
	int resultCode;
	String resultText;
	private long lastFrameTime;
	private long frameInterval;
	private int animFrame;
	private int animTimer;
	private int effectFrame;
	private int effectTimer;
	private volatile boolean isRunning;
	private SurfaceDrawer canvas;
	private BitmapHolder backBuffer;
	private HomeRunM activity;
	private int touchX;
	private int touchY;
	private int touchStartX;
	private int touchStartY;
	private int dragX;
	private int dragY;
	private int pointerId;
	private int keyCode;
	private int keyRepeat;
	private float scaleX;
	private float scaleY;
	private float aspect;
	private boolean touchMoved;
	private boolean longPress;
	BitmapHolder batterSprite;
	private boolean rankingLoaded;
	private boolean rankingSent;
	private boolean nameEntered;
	private boolean nameEditing;
	private boolean confirmShown;
	private boolean optionChanged;
	private boolean vibrationOn;
	private boolean bgmOn;
	private boolean seOn;
	private boolean tutorialShown;
	private boolean tutorialDone;
	private boolean gameOver;
	private boolean newRecord;
	private boolean recordSaved;
	private boolean replayMode;
	private int countdown;
	private boolean readyShown;
	private boolean goShown;
	private boolean pauseShown;
	private boolean resumeShown;
	private float swipeX;
	private float swipeY;
	private boolean swipeActive;
	private int scoreDisplay;
	private int scoreTarget;
	private int comboCount;
	private int bestCombo;
	private int comboTimer;
	private boolean upgradePower;
	private boolean upgradeMeet;
	private boolean upgradeSpeed;
	private boolean upgradeStamina;
	private boolean itemUsed;
	private boolean itemBought;
	private boolean shopOpen;
	private boolean statusOpen;
	private boolean recordOpen;
	private boolean optionOpen;
	private boolean helpOpen;
	private boolean titleShown;
	private boolean loadingDone;
	private boolean imagesLoaded;
	private boolean soundsLoaded;
	BitmapHolder backgroundImage;
	private long messageTime;
	private BitmapHolder numberImage;
	private BitmapHolder fontImage;
	private BitmapHolder windowImage;
	private BitmapHolder cursorImage;
	private BitmapHolder buttonImage;
	private BitmapHolder iconImage;
	private BitmapHolder fieldImage;
	private BitmapHolder standImage;
	private BitmapHolder skyImage;
	private BitmapHolder crowdImage;
	private BitmapHolder catcherImage;
	private BitmapHolder umpireImage;
	private BitmapHolder shadowImage;
	private BitmapHolder effectImage;
	private BitmapHolder resultImage;
	private BitmapHolder rankImage;
	private BitmapHolder helpImage;
	private BitmapHolder logoImage;
	private BitmapHolder markImage;
	private int messageIndex;
	private boolean vibrating;
	private boolean flashing;
	private int scrollY;
	private int scrollMax;
	private int pageIndex;
	private int pageCount;
	private boolean scrollDragging;
	private boolean scrollSnapped;
	private long scrollTime;
	private boolean autoSave;
	private boolean dataLoaded;
	private boolean dataDirty;
	private long playTime;
	private long pauseTime;
	private long resumeTime;
	BitmapHolder baseImage;
	private boolean rankingByDistance;
	private int rankingPage;
	private boolean rankingScrolling;
	private boolean rankingUpdated;
	private long rankingTime;
	private long sendTime;
	private boolean sending;
	private long receiveTime;
	private boolean receiving;
	private boolean commError;
	private boolean commDone;
	private boolean retryShown;
	private boolean offline;
	private int myRank;
	private int myRankDistance;
	private String playerName;
	private String rankingMessage;
	private BitmapHolder nameWindowImage;
	private volatile boolean threadStopped;
	private boolean keyboardShown;
	private int inputLength;
	private int entryIndex;
	private int entryTotal;
	private boolean entryScrolled;
	private boolean entrySelected;
	private BitmapHolder entryImage;
	private int rankX;
	private int rankY;
	private int rankWidth;
	private int rankHeight;
	private int rankRowHeight;
	private int rankTop;
	private int rankBottom;
	private int rankScroll;
	private int rankScrollMax;
	BitmapHolder fieldSprite;
	private String saveData;
	private int saveVersion;
	private boolean saveLoaded;
	private boolean saveFailed;
	private boolean loadFailed;
	private int windowX;
	private byte blinkCounter;
	private boolean windowOpen;
	private boolean windowClosing;
	private int windowY;
	private boolean helpScrolling;
	private int helpPage;
	private int helpPageCount;
	private boolean helpShown;
	private int optionIndex;
	private int bgmVolume;
	private int seVolume;
	private int difficulty;
	private int controlType;
	private int speedSetting;
	private int displaySetting;
	private boolean settingsChanged;
	private int settingsCursor;
	private boolean settingsSaved;
	private int statusPage;
	private int statusCursor;
	private int recordPage;
	private int recordCursor;
	private boolean statusChanged;
	private boolean recordChanged;
	EditText nameInput;
	private String inputText;
	private int inputMaxLength;
	private boolean inputActive;
	boolean inputDone;
	private int titleFrame;
	private int titleTimer;
	private int demoTimer;
	private int demoFrame;
	private boolean demoMode;
	private int loadProgress;
	private int loadStep;
	private int loadTotal;
	private int clearBonus;
	private int stageBonus;
	private int totalBonus;
	private boolean bonusShown;
	BitmapHolder bat;
	private int noticeIndex;
	private int noticeCount;
	private int noticeTimer;
	BitmapHolder ballImage;
	BitmapHolder ball;
	BitmapHolder pitcherSprite;
	BitmapHolder fielderSprite;
	public int screenWidth;
	public int screenHeight;
	public int originX;
	public int originY;
	SoundClip bgmPlayer = null;
	SoundClip bgmSound = null;
	BitmapHolder ballSprites[] = new BitmapHolder[4];
	BitmapHolder ballFrames[] = new BitmapHolder[2];
	BitmapHolder buttons[] = new BitmapHolder[7];
	BitmapHolder backBuffer2 = BitmapHolder.create(240, 240);
	private int counters[] = new int[19];
	private int atBats2[] = new int[19];

	final String menuItems[] = { "ゲーム開始", "状態確認", "成績表示",
			"オプション", "遊び方" };
	final String continueLabels[] = { "初めから", "続きから" };
	final String saveLabels[] = { "保存してタイトル", "保存せずタイトル",
			"保存して終了" };
	final String modeLabels[] = { "本数ランキング", "飛距離ランキング" };

	final int maxBalls = 6;
	private int sdkVersion = Build.VERSION.SDK_INT;
	private Thread gameThread = null;
	private boolean[] slotUnlocked = new boolean[7];
	private boolean[] slotEquipped = new boolean[7];
	private int[] slotLevels = new int[7];
	private int[] slotCounts = new int[7];
	private int selectedSlot = 0;
	private boolean keyPressed[] = new boolean[26];
	private boolean keyReleased[] = new boolean[26];
	private long keyHoldUntil[] = new long[26];
	private int recordCounts[] = new int[3];
	private int recordDistances[] = new int[3];
	private StringBuffer nameBuffer = new StringBuffer("");
	private StringBuffer messageBuffer = new StringBuffer("");
	private int messageLength = 0;
	private boolean[] pointerDown = new boolean[4];
	private boolean[] pointerMoved = new boolean[4];
	private boolean[] pointerUp = new boolean[4];
	private boolean[] pointerActive = new boolean[4];
	private int[] pointerIds = new int[4];
	private int[] pointerX = new int[4];
	private int[] pointerY = new int[4];
	private int[] pointerStartX = new int[4];
	private int[] pointerStartY = new int[4];
	private int[] pointerTime = new int[4];
	private int[] buttonX = new int[29];
	private int[] buttonY = new int[29];
	private int[] buttonWidth = new int[29];
	private int[] buttonHeight = new int[29];
	private int[] buttonImageX = new int[29];
	private int[] buttonImageY = new int[29];
	private int[] buttonState = new int[29];
	private int[] buttonTimer = new int[29];
	private int[] buttonKey = new int[29];
	private boolean[] buttonVisible = new boolean[29];
	private boolean[] buttonPressed = new boolean[29];
	private StringBuffer[] buttonLabels = new StringBuffer[29];
	private boolean[] rankValid = new boolean[16];
	private int[] rankCounts = new int[16];
	private int[] rankDistances = new int[16];
	private int[] rankDates = new int[16];
	private int[] rankLevels = new int[16];
	private int[] rankStages = new int[16];
	private int[] rankIds = new int[16];
	private String[] rankNames = new String[16];
	private String[] rankComments = new String[16];
	private int[] optionValues = new int[5];
	private int[] panelState = new int[9];
	private int[] panelTimer = new int[9];
	final int[][] ballPositions = { { 40, 40 }, { 120, 40 }, { 200, 40 },
			{ 40, 120 }, { 120, 120 }, { 200, 120 }, { 40, 200 },
			{ 120, 200 }, { 200, 200 } };
	final int entryCount = 104;
	private int state2 = -10341;
	private int[][] teamStats = new int[2][14];
	private int[] scores = new int[2];
	final int frameLimit = 1523;
	final int maxTech = 0;
	final int maxCombo = 1;
	private String[] noticeLines = new String[20];
	private SurfaceHolder surfaceHolder;
	private MultiTouch multiTouch;

	public GameView(Context ctx) {
		super(ctx);
		context = ctx;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// マルチタッチは API レベル 5 以降のみ
		if (sdkVersion >= 5) {
			multiTouch = new MultiTouch();
		}
	}

	// 番号を対応する番号に変換する（対応がなければ -1）
	private int toResourceIndex(int index) {
		int result = -1;
		switch (index) {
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
}
