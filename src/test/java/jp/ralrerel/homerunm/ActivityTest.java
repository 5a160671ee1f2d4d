/*
 * Drives the activity through Driver under Robolectric: each test starts it at a given screen
 * size, feeds keys, taps and lifecycle calls, and reads game fields by reflection. restart keeps
 * the app's files, so settings saved before it are checked after it.
 */
package jp.ralrerel.homerunm;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity's own jobs: ads, stop and resume, BACK, leaving, and the orientation. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	/**
	 * 240 wide by 368 high is portrait; some tests replace it with a 240 by 400 driver.
	 */
	Driver d = new Driver(240, 368);

	@After
	public void stopThread() {
		// Driver.stop clears the view's gameThread field and waits up to 5 s for the old thread,
		// so it does not keep running into the next test.
		d.stop();
	}

	@Test
	public void adsAreSetUpUnlessTheFlagsSayNoAds() {
		d.start();
		assertNotNull(d.activity.adView);
		assertNotNull(d.activity.interstitial);
		d.set("flags", 0x10);
		d.call("saveConfig");
		// The flags value is written to the config before the restart; the ad checks read the
		// newly started activity.
		d = d.restart();
		assertNull(d.activity.adView);
		assertTrue(d.activity.noAds);
		// turning the screen doesn't bring a banner either
		d.tapButton(18).waitFor(() -> d.width == 368, 5000);
		assertNull(d.activity.adView);
	}

	@Test
	public void stopPausesTheMusicAndResumeCarriesOn() {
		d.start().newGame();
		SoundClip music = (SoundClip) d.get("bgmSound");
		assertTrue(music.player.isPlaying());
		d.controller.pause().stop();
		d.idle(600);
		assertFalse(music.player.isPlaying());
		assertEquals(87, d.state());
		d.controller.restart().start().resume();
		// the game thread checks every 500 ms whether the activity is back
		d.idle(600).pitch();
		assertEquals(89, d.state());
	}

	@Test
	public void theBannerHidesDuringARound() {
		d = new Driver(240, 400);
		d.start().idle(3000);
		assertEquals(View.VISIBLE, d.activity.adView.getVisibility());
		d.newGame().idle(1000);
		assertEquals(View.GONE, d.activity.adView.getVisibility());
	}

	@Test
	public void backLeavesASubScreenThenTheApp() {
		d.start().key(KEYCODE_DPAD_UP).key(KEYCODE_DPAD_CENTER);
		assertEquals(12, d.state());
		d.key(KEYCODE_BACK);
		assertEquals(0, d.state());
		d.key(KEYCODE_BACK);
		assertEquals(-4, d.state());
		assertFalse(d.activity.isFinishing());
		d.key(KEYCODE_BACK);
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void homeOnTheTitleFinishesTheApp() {
		d.start().key(KEYCODE_DPAD_CENTER);
		d.activity.onUserLeaveHint();
		assertFalse(d.activity.isFinishing());
		d.key(KEYCODE_SOFT_RIGHT);
		d.activity.onUserLeaveHint();
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void theOrientationButtonTurnsTheLayoutAndBack() {
		d = new Driver(240, 400);
		d.start().key(KEYCODE_DPAD_UP).key(KEYCODE_DPAD_UP).key(KEYCODE_DPAD_CENTER);
		assertEquals(13, d.state());
		d.tapButton(18).waitFor(() -> d.width == 400 && d.screen().getWidth() == 400, 5000);
		// After the first tap the layout is landscape with orientation 1; the second tap turns it
		// back and sets 2, which the restart shows is saved.
		assertEquals(1, d.get("orientation"));
		assertEquals(13, d.state());
		assertEquals(100, d.get("andScreenX"));
		d.tapButton(18).waitFor(() -> d.width == 240 && d.screen().getWidth() == 240, 5000);
		assertEquals(2, d.get("orientation"));
		assertEquals(13, d.state());
		d = d.restart();
		assertEquals(2, d.get("orientation"));
	}

	@Test
	public void turningDuringARoundKeepsTheFieldAndTheSoftKeys() {
		int field = d.start().newGame().screen().getPixel(31, 22);
		d.tapButton(18).waitFor(() -> d.width == 368 && d.screen().getWidth() == 368, 5000).idle(500);
		assertEquals(87, d.state());
		// the same point of the field (the landscape game area starts at (91, 10), zoomed 220/240), and the right soft key
		assertEquals(field, d.screen().getPixel(120, 30));
		assertEquals("ﾒﾆｭｰ", d.get("softKey2Label").toString());
	}
}
