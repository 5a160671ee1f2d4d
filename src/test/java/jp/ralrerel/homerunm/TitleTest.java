/*
 * Each test starts the game through a 240x368 Driver, moves it by keys and taps, and checks the
 * state number and named fields it reads back. Tests of saved values call restart and go on with
 * the driver it returns, so the values they read must have come back from storage.
 */
package jp.ralrerel.homerunm;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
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
		// DPAD_DOWN moves to menu row 1 before CENTER selects it, which is why menuIndex is still
		// 1 once SOFT_RIGHT returns to the title.
		d.start().key(KEYCODE_DPAD_DOWN).key(KEYCODE_DPAD_CENTER);
		assertEquals(140, d.state());
		d.key(KEYCODE_SOFT_LEFT);
		assertEquals(1, d.get("recordPage"));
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
		// In these tests, the tap at (204, 354) is what brings the screen back to state 0.
		d.tap(204, 354);
		assertEquals(0, d.state());
		// the best 5 closes by a tap anywhere; a drag is no tap, and the taps after it still count
		d.tap(120, 183).tap(120, 112);
		// A drag from (100, 100) to (140, 100) with 60 ms between events must leave state 5; the
		// next plain tap must still close the screen.
		d.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		d.idle(60).view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 140, 100, 0));
		d.idle(60).view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 140, 100, 0));
		assertEquals(5, d.idle(250).state());
		d.tap(120, 100);
		assertEquals(0, d.state());
	}

	@Test
	public void optionsAreSavedAndReadBack() {
		d.start().tap(120, 199);
		assertEquals(13, d.state());
		d.key(KEYCODE_DPAD_RIGHT).tap(120, 76).tap(120, 94).tap(204, 354);
		assertEquals(0, d.state());
		// The returned driver replaces d; the asserts below read the options after the restart.
		d = d.restart();
		assertEquals(80, d.get("musicVolume"));
		assertEquals(false, d.get("soundEffects"));
		assertEquals(50, d.get("drawInterval"));
		assertEquals(50, ((int[]) d.get("slotDefaults"))[0]);
	}

	@Test
	public void helpPagesByKeyAndArrows() {
		d.start().tap(120, 215);
		assertEquals(12, d.state());
		d.key(KEYCODE_DPAD_RIGHT);
		assertEquals(2, d.get("helpPage"));
		// Two taps on the arrow at (30, 28) take the page from 2 to 6.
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
		// Each target is tapped 6 px right and 4 px down of its point, so every saved offset
		// becomes 6 and 4, and toGameX(106) and toGameY(104) map back to 100.
		for (int[] target : (int[][]) d.get("calibrationTargets")) {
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
		// mapKeyCode depends on earlier calls: KEYCODE_MENU gives 7 at first but 6 after DPAD_UP,
		// so these asserts must stay in this order.
		assertEquals(7, d.call("mapKeyCode", KEYCODE_BACK));
		assertEquals(7, d.call("mapKeyCode", KEYCODE_MENU));
		assertEquals(2, d.call("mapKeyCode", KEYCODE_DPAD_UP));
		assertEquals(6, d.call("mapKeyCode", KEYCODE_MENU));
		assertEquals(7, d.call("mapKeyCode", KEYCODE_BACK));
		assertEquals(13, d.call("mapKeyCode", KEYCODE_5));
		assertEquals(-1, d.call("mapKeyCode", KEYCODE_VOLUME_UP));
	}

	/** Sends a touch event with the fingers `ids` down, finger i at (40 * i + 20, 100); a pointer action names its finger's index. */
	void fingers(int action, int index, int... ids) {
		// Finger id i sits at x = 40 * i + 20, so id 3 is at 140.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 40 * ids[i] + 20;
			coords[i].y = 100;
		}
		// The shift stores which pointer the action refers to; the finger count and per-finger
		// arrays follow, with precision 1 and the other fields 0.
		d.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		d.idle(100);
	}

	@Test
	public void aFingerLiftedAfterOthersKeepsItsOwnPlace() {
		d.start();
		fingers(MotionEvent.ACTION_DOWN, 0, 0);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 1);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 2, 0, 1, 2);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 3, 0, 1, 2, 3);
		// Finger 0 lifts at event index 0, then finger 1 is at index 0 of the remaining ids 1, 2,
		// 3.
		fingers(MotionEvent.ACTION_POINTER_UP, 0, 0, 1, 2, 3);
		fingers(MotionEvent.ACTION_POINTER_UP, 0, 1, 2, 3);
		// fingers 2 and 3 are left, in the third and fourth slots; finger 3 goes up where it is
		fingers(MotionEvent.ACTION_POINTER_UP, 1, 2, 3);
		// 140 is finger 3's x, kept in slot 3 although the event named it as index 1.
		assertEquals(140, ((int[]) d.get("pointerX"))[3]);
		assertEquals(true, ((boolean[]) d.get("pointerReleased"))[3]);
	}

	@Test
	public void touchesJustAboveTheControlsSnapDownAfterAnEdgeTouch() {
		d.start();
		// Two touches at y 250 make a following 230 come back as 248. When a touch at 100 comes
		// before the two 250s, 230 stays 230.
		d.call("toGameY", 250);
		d.call("toGameY", 250);
		assertEquals(248, d.call("toGameY", 230));
		d.call("toGameY", 100);
		d.call("toGameY", 250);
		d.call("toGameY", 250);
		assertEquals(230, d.call("toGameY", 230));
	}
}
