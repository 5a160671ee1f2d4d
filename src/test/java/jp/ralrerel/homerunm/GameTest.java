package jp.ralrerel.homerunm;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A game from ゲーム開始 to game over, the save menu and 続きから. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	Driver d = new Driver(240, 368);

	@After
	public void stopThread() {
		d.stop();
	}

	@Test
	public void aPitchLetGoEndsWithTheCoachsMessage() {
		d.start().newGame();
		d.pitch().waitFor(() -> d.state() == 130, 10000);
		int kind = (Integer) d.get("coachMessageId");
		assertTrue("strike or ball: " + kind, kind == 2 || kind == 5);
		// A strike (2) leaves 7 balls, a ball (5) leaves 8.
		assertEquals(kind == 2 ? 7 : 8, d.get("ballStock"));
		d.key(KEYCODE_DPAD_CENTER).waitFor(() -> d.state() == 87, 5000);
	}

	@Test
	public void aHomeRunShowsAndSavesItsDistance() {
		d.start().newGame();
		// the abilities of a well trained player
		d.set("powerStat", 5000);
		d.set("skillStat", 5000);
		// magic pitches homered before, kept in the same save file
		d.set("collectedTitles", 5);
		// a pitch that stays near the middle, where the aim is
		d.set("random", new Random(3));
		d.pitch().tapBall();
		assertTrue("hit: " + d.state(), d.state() == 91 || d.state() == 92);
		d.waitFor(() -> d.state() == 130, 30000);
		assertEquals(4, d.get("coachMessageId"));
		int x = (Integer) d.get("ballPosX") / 100, y = (Integer) d.get("ballPosY") / 100;
		int h = (Integer) d.get("altitude") / 100;
		// Stored times 100. Example: x 300, y 400, h 40 gives 250030, × 100 = 25003000, square
		// root 5000, × 9/32 = 1406.
		int distance = (int) Math.sqrt((x * x + y * y + h * 3 / 4) * 100) * 9 / 32;
		assertEquals(distance, d.get("bestDistance"));
		// Over 1000 is over 100.0 m, in tenths of a metre.
		assertTrue(distance > 1000);
		d.key(KEYCODE_DPAD_CENTER);
		if (d.state() == 132) {
			// the home run earned a title: its award comes before the next at-bat
			assertTrue((Integer) d.get("unlockFlags") != 0);
			d.key(KEYCODE_DPAD_CENTER);
		}
		d.waitFor(() -> d.state() == 87, 5000);
		assertEquals(1, d.get("homeRunCount"));
		Object titles = d.get("collectedTitles");
		d = d.restart();
		// Row 1, first place, holds the saved distance after the restart.
		assertEquals(distance, ((int[][]) d.get("rankingScores"))[1][0]);
		assertEquals(distance, d.get("bestDistance"));
		assertEquals(titles, d.get("collectedTitles"));
	}

	@Test
	public void gameOverLeadsToResultsAndTheBestFive() {
		// One ball left, so the next strike ends the game.
		d.start().newGame().set("ballStock", 1);
		d.pitch().waitFor(() -> d.state() == 130, 10000);
		if ((Integer) d.get("coachMessageId") == 5) {
			// a ball: pitch again until a strike takes the last one
			d.key(KEYCODE_DPAD_CENTER).waitFor(() -> d.state() == 87, 5000);
			d.pitch().waitFor(() -> d.state() == 130 && (Integer) d.get("coachMessageId") != 5, 10000);
		}
		d.key(KEYCODE_DPAD_CENTER);
		assertEquals(6, d.get("coachMessageId"));
		d.key(KEYCODE_DPAD_CENTER);
		assertEquals(150, d.state());
		d.key(KEYCODE_DPAD_CENTER);
		assertEquals(5, d.state());
		// leaving for the title asks for an interstitial; the stand-in has none, and the game goes on
		d.key(KEYCODE_DPAD_CENTER).waitFor(() -> d.state() == 0, 5000);
		// The request is counted even though no interstitial shows.
		assertEquals(1, d.activity.interstitialCount);
	}

	@Test
	public void aSavedGameContinuesAfterARestart() {
		d.start().newGame();
		d.pitch().waitFor(() -> d.state() == 130, 10000);
		d.key(KEYCODE_DPAD_CENTER).waitFor(() -> d.state() == 87, 5000);
		int balls = (Integer) d.get("ballStock");
		d.key(KEYCODE_SOFT_RIGHT);
		// SOFT_RIGHT during a round opens the save menu; a select saves and goes to the title.
		assertEquals(151, d.state());
		d.key(KEYCODE_DPAD_CENTER);
		assertEquals(0, d.state());
		d = d.restart();
		assertEquals(true, d.get("hasSave"));
		d.key(KEYCODE_DPAD_CENTER);
		assertEquals(1, d.get("menuIndex"));
		d.key(KEYCODE_DPAD_CENTER).waitFor(() -> d.state() == 87, 5000);
		assertEquals(balls, d.get("ballStock"));
		assertEquals(2, d.get("stageNumber"));
	}

	@Test
	public void saveMenuLeavesWithoutSavingOrEndsTheApp() {
		d.start().newGame().key(KEYCODE_SOFT_RIGHT).key(KEYCODE_DPAD_DOWN).key(KEYCODE_DPAD_CENTER);
		assertEquals(0, d.state());
		assertEquals(false, d.get("hasSave"));
		d.newGame();
		d.key(KEYCODE_SOFT_RIGHT).key(KEYCODE_DPAD_DOWN).key(KEYCODE_DPAD_CENTER);
		assertTrue(d.activity.isFinishing());
		d = d.restart();
		assertEquals(true, d.get("hasSave"));
		// 初めから over a saved game asks first; the cursor is on 続きから, and a tap takes the item tapped
		d.key(KEYCODE_DPAD_CENTER).tap(120, 160);
		assertEquals(50, d.state());
		d.key(KEYCODE_DPAD_LEFT).key(KEYCODE_DPAD_CENTER);
		assertEquals(131, d.state());
		assertEquals(1, d.get("stageNumber"));
	}

	@Test
	public void aMachineAlreadyReachedCanBeChosenAtTheStart() {
		// machine 2 was reached in an earlier game, and the app has been started again since
		d.start().set("maxMachineLevel", 1);
		d.call("saveGameData");
		d = d.restart().key(KEYCODE_DPAD_CENTER).key(KEYCODE_DPAD_CENTER);
		assertEquals(131, d.state());
		d.key(KEYCODE_DPAD_RIGHT);
		assertEquals(1, d.get("machineLevel"));
		d.tap(58, 95);
		// The left tap picks level 0, the right tap level 1.
		assertEquals(0, d.get("machineLevel"));
		d.tap(175, 95);
		assertEquals(1, d.get("machineLevel"));
	}

	@Test
	public void statusDuringARoundReturnsToTheRound() {
		d.start().newGame().key(KEYCODE_SOFT_LEFT);
		assertEquals(140, d.state());
		d.key(KEYCODE_SOFT_RIGHT);
		assertEquals(87, d.state());
	}

	@Test
	public void aimStaysWithinTheGauge() {
		d.start().newGame();
		int level = (Integer) d.call("getLevel");
		for (int i = 0; i < 40; i++) {
			d.call("changeState", 4);
		}
		int sightX = (Integer) d.get("sightX");
		// Enough steps to reach each end. Example, level 3: the left end is 92 to 93, the right
		// end 147 to 148.
		assertTrue(sightX + " for level " + level, level + 89 <= sightX && sightX <= level + 90);
		for (int i = 0; i < 60; i++) {
			d.call("changeState", 5);
		}
		sightX = (Integer) d.get("sightX");
		assertTrue(sightX + " for level " + level, 150 - level <= sightX && sightX <= 151 - level);
	}

	@Test
	public void aSwingOutsideTheWindowMisses() {
		d.start().newGame();
		d.pitch().key(KEYCODE_DPAD_CENTER);
		assertEquals(89, d.state());
		assertTrue((Integer) d.get("swingFrame") > 0);
		// a swing and a miss counts towards the coach's 空振りばっかり
		d.waitFor(() -> d.state() == 130, 10000);
		assertEquals(2, d.get("coachMessageId"));
		assertEquals(1, d.get("missCount"));
	}

	@Test
	public void recordsInsertInOrderWithTheirCheck() {
		d.start();
		// saveRecord returns the 1-based place the score took.
		assertEquals(1, d.call("saveRecord", 20, 0));
		assertEquals(2, d.call("saveRecord", 10, 0));
		int[] list = ((int[][]) d.get("rankingScores"))[0];
		assertEquals(20, list[0]);
		assertEquals(10, list[1]);
		assertEquals(10, list[9]);
		d.set("rankingType", 0);
		d.call("handleInput", 0);
		assertEquals(true, d.get("canRegister"));
		// The list is the game's own array, so editing it changes what handleInput checks.
		list[0] = 25;
		d.call("handleInput", 0);
		assertEquals(false, d.get("canRegister"));
	}

	@Test
	public void aTitleIsClaimedOnce() {
		d.start();
		assertTrue((Boolean) d.call("claimFlag", 4));
		// A second claim of the same flag returns false.
		assertFalse((Boolean) d.call("claimFlag", 4));
		assertEquals(4, d.get("earnedTitle"));
		d = d.restart();
		// The claimed flag is kept across a restart.
		assertEquals(4, d.get("unlockFlags"));
	}
}
