package jp.ralrerel.homerunm;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The title menu's screens by key and by touch, the settings list and the touch calibration. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	Driver d = new Driver(240, 368);

	@After
	public void stopThread() {
		d.stop();
	}

	@Test
	public void statusOpensByKeyAndPages() {
		d.start().key(KEYCODE_DPAD_DOWN).key(KEYCODE_DPAD_CENTER);
		assertEquals(140, d.state());
		d.key(KEYCODE_SOFT_LEFT);
		assertEquals(1, d.get("hitMode"));
		d.key(KEYCODE_SOFT_RIGHT);
		assertEquals(0, d.state());
		assertEquals(1, d.get("menuIndex"));
	}

	@Test
	public void recordsOpenByTouch() {
		d.start().tap(120, 183);
		assertEquals(2, d.state());
		d.tap(120, 112);
		assertEquals(5, d.state());
		assertEquals(1, d.get("rankingType"));
		d.tap(204, 354);
		assertEquals(0, d.state());
	}

	@Test
	public void optionsAreSavedAndReadBack() {
		d.start().tap(120, 199);
		assertEquals(13, d.state());
		d.key(KEYCODE_DPAD_RIGHT).tap(120, 76).tap(120, 94).tap(204, 354);
		assertEquals(0, d.state());
		d = d.restart();
		assertEquals(80, d.get("musicVolume"));
		assertEquals(false, d.get("soundEffects"));
		assertEquals(50, d.get("pitchSpeed"));
		assertEquals(50, ((int[]) d.get("slotDefaults"))[0]);
	}

	@Test
	public void helpPagesByKeyAndArrows() {
		d.start().tap(120, 215);
		assertEquals(12, d.state());
		d.key(KEYCODE_DPAD_RIGHT);
		assertEquals(2, d.get("helpPage"));
		d.tap(30, 28).tap(30, 28);
		assertEquals(6, d.get("helpPage"));
		d.key(KEYCODE_SOFT_RIGHT);
		assertEquals(0, d.state());
	}

	@Test
	public void settingsRowTogglesAndIsSaved() {
		d.start().key(KEYCODE_SOFT_LEFT);
		assertEquals(-10399, d.state());
		d.tap(120, 52);
		assertEquals("時計表示 ON", ((String[]) d.get("entryText"))[0]);
		d.tap(204, 354);
		assertEquals(0, d.state());
		d = d.restart();
		assertEquals(1, (Integer) d.get("flags") & 1);
	}

	@Test
	public void calibrationOffsetsAreSavedAndApplied() {
		d.start().key(KEYCODE_SOFT_LEFT).tap(120, 172);
		assertEquals(-10340, d.state());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, d.activity.getRequestedOrientation());
		for (int[] target : (int[][]) d.get("ballPositions")) {
			d.tap(target[0] + 6, target[1] + 4);
		}
		d.key(KEYCODE_SOFT_LEFT);
		assertEquals(-10399, d.state());
		d = d.restart();
		assertArrayEquals(new int[] {6, 6, 6}, (int[]) d.get("calibOffsetX"));
		assertArrayEquals(new int[] {4, 4, 4}, (int[]) d.get("calibOffsetY"));
		assertEquals(100, d.call("toGameX", 106));
		assertEquals(100, d.call("toGameY", 104));
	}

	@Test
	public void keysMapToActions() {
		d.start();
		assertEquals(7, d.call("mapKeyCode", KEYCODE_BACK));
		assertEquals(7, d.call("mapKeyCode", KEYCODE_MENU));
		assertEquals(2, d.call("mapKeyCode", KEYCODE_DPAD_UP));
		assertEquals(6, d.call("mapKeyCode", KEYCODE_MENU));
		assertEquals(7, d.call("mapKeyCode", KEYCODE_BACK));
		assertEquals(13, d.call("mapKeyCode", KEYCODE_5));
		assertEquals(-1, d.call("mapKeyCode", KEYCODE_VOLUME_UP));
	}

	@Test
	public void touchesJustAboveTheControlsSnapDownAfterAnEdgeTouch() {
		d.start();
		d.call("toGameY", 250);
		d.call("toGameY", 250);
		assertEquals(248, d.call("toGameY", 230));
		d.call("toGameY", 100);
		d.call("toGameY", 250);
		d.call("toGameY", 250);
		assertEquals(230, d.call("toGameY", 230));
	}
}
