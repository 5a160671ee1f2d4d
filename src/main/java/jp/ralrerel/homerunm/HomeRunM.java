/*
 * Runs the game as a single Android activity. It sizes the window for the orientation the GameView
 * asks for, lays a banner ad over the game view and prepares an interstitial. It also passes
 * lifecycle and Back-key events on to the GameView. applyOrientation measures the display and
 * picks fullscreen or not from its aspect ratio. loadBannerAd reads the displayWidth and
 * isAlwaysAd that this leaves behind, so the orientation step must run first, both in onCreate and
 * in onConfigurationChanged. onCreate fills the static flags isTablet, isEmulator, isAlwaysAd and
 * playServicesMissing, and the window and ad code read them. onResume starts a fresh AdHandler
 * that onPause drops.
 */
package jp.ralrerel.homerunm;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GoogleApiAvailability;

public class HomeRunM extends Activity {
    /**
     * Created in onCreate; it supplies the wanted orientation, the feature flags tested as bit
     * masks, and Back-key handling.
     */
    GameView gameView;
    AdView adView = null;
    /**
     * Set in applyOrientation for tall phones when flag 0x10 is clear. It is cleared on each
     * orientation change, and by loadBannerAd on tablets whose banner is wider than a quarter of
     * the screen.
     */
    public static boolean isAlwaysAd;
    public static boolean isTablet;
    
    /**
     * Raised by showInterstitial and cleared by each onResume. onUserLeaveHint reads it so that
     * leaving the app while this is set does not end the game.
     */
    public volatile static boolean isAdInterNow = false;
    
    /**
     * Pixel size of the smart banner, measured in loadBannerAd.
     */
    public static int adWidth;
    public static int adHeight;
    
    /**
     * Display size saved by the last applyOrientation; loadBannerAd checks the banner width
     * against displayWidth.
     */
    private int displayWidth, displayHeight;
    
    /**
     * Created and scheduled in onResume, set to null in onPause.
     */
    AdHandler tickTimer;
    
    /**
     * Orientation last applied; onConfigurationChanged compares it with gameView.orientation to
     * decide whether to rebuild the window and banner.
     */
    private int orientation;

    boolean wasStopped; 								// onStop が実行されると true

    /**
     * Set by finishGame so that onDestroy ends the whole process.
     */
    private boolean finishRequested;
	public volatile boolean isStopped;	// true: onStop 後, false: onResume 後
	
    public static boolean isEmulator;
    public static String androidId;

    public boolean adsAllowed;
    boolean adsSuppressed;
    boolean adsPaused;
    public boolean noAds;
    boolean interstitialShown;
    public int interstitialCount;
    int pendingState;
    
    public static boolean playServicesMissing;

    /**
     * Orientation 1 requests landscape and is always fullscreen. Any other value requests portrait
     * and chooses fullscreen or a visible status bar from the height/width ratio.
     */
    private void applyOrientation(int orientation) {
        int width, height;
        Log.i("MyTrace", "createScreenView orient=" + orientation);
        if (orientation == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            width = getDisplayWidth();
            height = getDisplayHeight();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            width = getDisplayWidth();
            height = getDisplayHeight();

            // With flag 0x200 set and Play services missing, any portrait screen at least 1.42
            // times taller than wide keeps the status bar.
            if ((this.gameView.flags & 0x200) != 0 && ((float)height / (float)width >= 1.42f) && HomeRunM.playServicesMissing) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else if ((float)height / (float)width >= 1.64f && !isTablet && !isEmulator) {
                if ((this.gameView.flags & 0x10) == 0) isAlwaysAd = true;
                if ((float)height / (float)width >= 1.84f || (!isAlwaysAd && (float)height / (float)width >= 1.64f)) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            } else if ((float) height / (float) width >= 1.64f) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            // Height is read again after the fullscreen flags change, while width keeps the first
            // reading.
            height = getDisplayHeight();
        }
        Log.i("MyTrace", "width = " + width + " height = " + height + " isTablet = " + isTablet);
        // The chosen size goes to the GameView and is saved here for loadBannerAd's width check.
        gameView.applyOrientation(orientation, width, height);
        this.orientation = orientation;
        this.displayWidth = width;
        this.displayHeight = height;
    }
    
    private void loadBannerAd(int orientation) {
    	
        // Replaces any earlier banner: the old AdView is hidden and destroyed, and its wrapper
        // layout is removed before a new one is built.
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.destroy();
            ((ViewGroup) adView.getParent().getParent()).removeView((View) adView.getParent());
        }

        AdSize adSize = AdSize.SMART_BANNER;
        // Measured for this activity and kept in the static adWidth and adHeight fields.
        adWidth = adSize.getWidthInPixels(this);
        adHeight = adSize.getHeightInPixels(this);

        // タブレットで広告幅が画面幅の1/4を超える場合は常時表示をやめる
        if (isTablet && isAlwaysAd && adWidth > displayWidth / 4 + 4) {
            isAlwaysAd = false;
            adSize = AdSize.SMART_BANNER;
            adWidth = adSize.getWidthInPixels(this);
            adHeight = adSize.getHeightInPixels(this);
        }
        
        Log.i("MyTrace", "adWidth = " + adWidth + " adHeight = " + adHeight + " isAlwaysAd = " + isAlwaysAd);

        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(adSize);
        adView.setBackgroundColor(Color.BLACK);
        AdRequest.Builder builder = new AdRequest.Builder();
        adView.loadAd(builder.build());
        adView.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(0, 0, 0, 0);
        linearLayout.addView(adView);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // addContentView lays the banner over the GameView set by setContentView instead of
        // replacing it.
        addContentView(linearLayout, adParams);
    }
    
    /**
     * Below API 13 the older Display.getWidth is used; later versions fill a Point through
     * getSize.
     */
    private int getDisplayWidth() {
        Display display = getWindowManager().getDefaultDisplay();

        if ((Build.VERSION.SDK_INT) < 13) {
            return display.getWidth();
        } else {
            Point size = new Point();

            display.getSize(size);
            return size.x;
        }
    }

    /**
     * Same API split as getDisplayWidth, for the height.
     */
    private int getDisplayHeight() {
        Display display = getWindowManager().getDefaultDisplay();

        if ((Build.VERSION.SDK_INT) < 13) {
            return display.getHeight();
        } else {
            Point size = new Point();

            display.getSize(size);
            return size.y;
        }
    }

    InterstitialAd interstitial;
    /**
     * Records an interstitial request: it marks one shown, raises isAdInterNow and counts it. It
     * does nothing while ads are suppressed.
     */
    public void showInterstitial() {
    	if (adsSuppressed) return;

		Log.i("MyTrace", "isAdInterNow = "+isAdInterNow);
    	interstitialShown = true;
    	isAdInterNow = true;
    	interstitialCount++;
    }

    public void setAdsSuppressed(boolean suppress) {
        this.adsSuppressed = suppress;
    }
    
    public void exitGame() {
    	finishGame();
    }
    
    public void setAdsPaused(boolean pause) {
        adsPaused = pause;
    }
    
    // タッチ補正中は画面の向きを固定する
    public void setAutoRotation(boolean auto) {
        // LOCKED keeps the current orientation; UNSPECIFIED lets the system choose again.
        setRequestedOrientation(auto ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void finishGame() {
    	finish();
        // The flag makes onDestroy kill the process after finish completes.
        finishRequested = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.i("MyTrace", "onConfigurationChanged is called!");
    	
        // Acts only when the GameView's wanted orientation differs from the applied one.
        // isAlwaysAd is reset so applyOrientation recomputes it for the new shape. A banner is
        // rebuilt only if one already existed, so ad-free modes stay ad-free.
        if (orientation != gameView.orientation) {
        	isAlwaysAd = false;
            applyOrientation(gameView.orientation);
            if (adView != null) {
                loadBannerAd(gameView.orientation);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /* アプリが起動するとき (1度だけ呼ばれる) */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("MyTrace", "--------- onCreate is called! ---------");
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        HomeRunM.androidId = Settings.System.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        gameView = new GameView(this);
        // All three must hold to count as an emulator: the model string, a userdebug build type
        // and a QWERTY keyboard.
        HomeRunM.isEmulator = (android.os.Build.MODEL.equals("Android SDK built for x86_64") &&
        		android.os.Build.TYPE.equals("userdebug") && getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);
            
        Configuration config = getApplicationContext().getResources().getConfiguration();

        int smallestWidthDp = config.smallestScreenWidthDp;
        // A smallest width of 600dp or more counts as a tablet.
        isTablet = smallestWidthDp >= 600;

        Log.i("MyTrace", "googleId = "+androidId+" isEmulator = "+isEmulator+" dpi = "+smallestWidthDp);

        // 保存用ファイルが無ければ作成する
        SaveDataStore.createIfMissing("config", 100);
        SaveDataStore.createIfMissing("soft", 100);
        
        int orientation = gameView.getOrientation();

        // Play services are checked only when flag 0x200 is set. The check runs before
        // applyOrientation because its portrait branch reads playServicesMissing.
        if ((gameView.flags & 0x200) != 0) {
            playServicesMissing = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 0;
        }

        applyOrientation(orientation);

        gameView.appliedOrientation = gameView.orientation;

        if (gameView.keepScreenOn == 1) { // スリープしない
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (Build.VERSION.SDK_INT >= 11) // ハードウェアアクセラレーションを有効にする
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Log.i("MyTrace", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT + " view.isTabletAts() = " + gameView.isTabletLandscape());
        
        setContentView(gameView);
        
        gameView.setActivity(this);
        
        // Flag 0x10 or missing Play services turns off all ads. Otherwise the banner needs API 9
        // or later; on older versions ads are suppressed without setting noAds.
        if ((gameView.flags & 0x10) != 0 || playServicesMissing) {
            Log.i("MyTrace", "No ads. DX Version.");
            adsSuppressed = true;
            noAds = true;
            adsAllowed = false;
        } else {
            if (Build.VERSION.SDK_INT >= 9) {
                loadBannerAd(orientation);
            } else {
                Log.i("MyTrace", "GooglePlayServices is not Available Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
                adsSuppressed = true;
            }

        }

        // The interstitial is built and loaded only when ads are not suppressed.
        if (!adsSuppressed) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitial.setAdListener(new AdCloseListener(this));
            
        	interstitial.loadAd(new AdRequest.Builder().build());
        	interstitial.setAdListener(new InterstitialListener(this));
        }
    }

    @Override
    public void onDestroy() {
    	if (adView != null) {
    		adView.destroy();
    	}
    	super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set only by finishGame; killing the process then discards all static state before any
        // later launch.
        if (finishRequested) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // From API 28 the Back key goes to the GameView and its result is returned. Other keys,
        // and all keys on older versions, get the default handling.
        if (Build.VERSION.SDK_INT >= 28) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return gameView.onKeyDown(keyCode, event);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Same routing as onKeyDown, for key release.
        if (Build.VERSION.SDK_INT >= 28) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return gameView.onKeyUp(keyCode, event);
            } else {
                return super.onKeyUp(keyCode, event);
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    /* 別のアクティビティ へ移動し、自分はポーズ中になる */
    @Override
    public void onPause() {
        Log.i("MyTrace", "onPause is called!");
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // The AdHandler reference is dropped here; onResume creates a new one.
        tickTimer = null;
    }
    
    /* 停止状態からの再開前に呼ばれる */
    @Override
    public void onRestart() {
        Log.i("MyTrace", "onRestart is called!");
        super.onRestart();
    }

    /* アプリが起動するとき、ポーズからの復帰時に毎回呼ばれる */
    @Override
    public void onResume() {
        Log.i("MyTrace", "onResume is called!");
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
        // Any return to the foreground ends the interstitial state.
        isAdInterNow = false;
        // onResumeAfterStop is called only once onStop has run at least once.
        if (wasStopped) gameView.onResumeAfterStop();

        if (gameView != null) {
        	if (Build.VERSION.SDK_INT >= 14) {        		
                gameView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }

		if (Build.VERSION.SDK_INT >= 19) {
            // Flag 0x400 turns on sticky immersive mode, which hides the navigation bar on API 19
            // and later.
            if ((gameView.flags & 0x400) != 0) {
            	// イマーシブモードでナビゲーションバーを隠す
            	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        isStopped = false;
        // A fresh handler per resume, first scheduled with a delay of 500.
        tickTimer = new AdHandler(this);
        tickTimer.scheduleNext(500);
    }
    
    /* 別のアクティビティに上が書き変わるなどして、自分が見えなくなった時 */
    @Override
    public void onStop() {
        Log.i("MyTrace", "onStop is called!");
        super.onStop();

        // Sounds are paused, and wasStopped makes the next onResume notify the GameView.
        isStopped = true;
        gameView.pauseSounds();
        wasStopped = true;
    }
    
    @Override
    public void onUserLeaveHint() {
        Log.i("MyTrace", "onUserLeaveHint is called!");

        // インタースティシャル表示中でなく、タイトル画面ならアプリを終了する
        if (!isAdInterNow && gameView.isInterruptible()) finishGame();
    }
}
