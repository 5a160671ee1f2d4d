package jp.ralrerel.homerunm;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/** Starts HomeRunM as the host does and plays touches and keys on it (tests and the start command). */
class Driver {
	/**
	 * Surface size in pixels; followOrientation swaps the two when the activity turns.
	 */
	int width, height;
	ActivityController<HomeRunM> controller;
	HomeRunM activity;
	GameView view;

	Driver(int width, int height) {
		this.width = width;
		this.height = height;
		// a new process: no ad strip or interstitial left from an earlier start
		HomeRunM.isAlwaysAd = false;
		HomeRunM.isAdInterNow = false;
		// Every data source gets media info (600000 ms long, no delay); a shadow player without it
		// fails on setDataSource.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		setQualifiers();
	}

	private void setQualifiers() {
		// 240 by 368 gives "w240dp-h368dp-port-mdpi"; at mdpi one dp is one pixel, so qualifiers
		// match the surface size.
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-" + (width > height ? "land" : "port") + "-mdpi");
	}

	Driver start() {
		controller = Robolectric.buildActivity(HomeRunM.class).setup();
		activity = controller.get();
		view = activity.gameView;
		view.requestFocus();
		// The test surface is not created on its own: callbacks run by hand, then the size is
		// sent.
		for (SurfaceHolder.Callback callback : holder().getCallbacks()) {
			callback.surfaceCreated(holder());
		}
		holder().emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
		// Up to 20 s for loading; state 0 with titleImage loaded is the title ready for keys.
		return waitFor(() -> (Integer) get("state") == 0 && get("titleImage") != null, 20000);
	}

	private ShadowSurfaceView.FakeSurfaceHolder holder() {
		return shadowOf(view).getFakeSurfaceHolder();
	}

	/** As the host does: turns the screen when the activity asks for the other orientation. */
	private void followOrientation() {
		int wanted = activity.getRequestedOrientation();
		// && binds tighter than ||: the screen turns only when the request disagrees with the
		// current shape; a square screen never turns.
		if (wanted == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && width < height
				|| wanted == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && width > height) {
			int w = width;
			width = height;
			height = w;
			setQualifiers();
			// Qualifiers change before configurationChange so the activity reads the new
			// configuration; the surface then gets the swapped size.
			controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
			holder().emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
		}
	}

	Object get(String name) {
		try {
			// Only fields declared on GameView itself; a missing name becomes
			// IllegalStateException.
			Field field = GameView.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	void set(String name, Object value) {
		try {
			Field field = GameView.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(view, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Calls a GameView method by name (the first with that many arguments) on the game's own objects. */
	Object call(String name, Object... args) {
		// getDeclaredMethods has no set order, so overloads with the same count are not told apart
		// reliably.
		for (java.lang.reflect.Method method : GameView.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(view, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Taps the middle of on-screen control `id` (setupButtons' numbering; its place is in screen units). */
	Driver tapButton(int id) {
		int i = (Integer) call("indexOfButton", id);
		float zoom = (Float) get("andZoom");
		int x = ((int[]) get("buttonX"))[i] + ((int[]) get("buttonWidth"))[i] / 2;
		int y = ((int[]) get("buttonY"))[i] + ((int[]) get("buttonHeight"))[i] / 2;
		// Example: x 100, width 40, zoom 1.5, origin 20 gives (100 + 20) × 1.5 + 20 = 200.
		return tap((int) (x * zoom) + (Integer) get("andOrigX"), (int) (y * zoom) + (Integer) get("andOrigY"));
	}

	/** From the title: ゲーム開始, 初めから, 了解; the first round waits for the pitch. */
	Driver newGame() {
		return key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER)
				.waitFor(() -> state() == 87, 5000);
	}

	/** Select pitches; when the coach is calling a target, the first select closes his message. */
	Driver pitch() {
		// At most three selects, stopping as soon as the state leaves 87.
		for (int i = 0; i < 3 && state() == 87; i++) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		return this;
	}

	/** After an at-bat: waits for the coach's message and goes on past it and a title, a new machine or the tennis court; stops at game over. */
	Driver next() {
		// Returns at once outside states 88 to 130, or at 130 with message 6, which is game over.
		if (state() < 88 || state() > 130 || state() == 130 && (Integer) get("coachMessageId") == 6) {
			return this;
		}
		waitFor(() -> state() == 130, 30000).key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Each select passes one of the in-between screens, states 131 to 134.
		while (state() >= 131 && state() <= 134) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		return this;
	}

	/** Taps where the pitched ball is as it reaches the batter: the aim follows the finger and the bat swings on release. */
	Driver tapBall() {
		long end = System.currentTimeMillis() + 5000;
		// Positions are stored times 100: ballPosY 18600 is y 186. Gives up after 5 s.
		while ((Integer) get("ballPosY") / 100 < 185 && System.currentTimeMillis() < end) {
			idle(5);
		}
		// Only x follows the ball; the tap is always at y 150.
		return tap((Integer) get("ballPosX") / 100, 150);
	}

	int state() {
		return (Integer) get("state");
	}

	Driver waitFor(java.util.function.BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// The condition is checked before each idle, so it never waits when already true;
			// success still idles 150 ms more.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in state " + state());
			}
			idle(20);
		}
		return idle(150);
	}

	Driver idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Orientation is followed before the looper runs, so a turn the game asked for applies
			// first; the 10 ms sleep gives the game thread real time. idle(0) still runs one step.
			followOrientation();
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		return this;
	}

	Driver tap(int x, int y) {
		long t = System.currentTimeMillis();
		// Down and up share one down time, 60 ms apart, making a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(60);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		return idle(250);
	}

	Driver key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle(60);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return idle(250);
	}

	Bitmap screen() {
		return ((BitmapHolder) get("backBuffer")).bitmap;
	}

	void shot(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	void stop() {
		// A null view means start never ran, so there is nothing to stop.
		if (view == null) {
			return;
		}
		try {
			Field field = GameView.class.getDeclaredField("gameThread");
			field.setAccessible(true);
			Thread thread = (Thread) field.get(view);
			field.set(view, null);
			activity.isStopped = false;
			if (thread != null) {
				// Waits at most 5 s; a thread still running after that is left alone.
				thread.join(5000);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Finishes the activity and starts it again; its files stay. */
	Driver restart() {
		// The game thread is stopped before the lifecycle runs down; start then builds a new
		// activity with the same qualifiers.
		stop();
		activity.finish();
		controller.pause().stop().destroy();
		return start();
	}
}
