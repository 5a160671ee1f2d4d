/*
 * Runs the network features against a local ranking server started before each test on a port
 * chosen by the system, with a temporary notices file, and sets the homerunm.server property to
 * its base URL. Helpers walk the menus by keys to the net ranking result or the comment dialog;
 * the tests check registered scores, comments, failures, a slow reply, saved notices, opened pages
 * and the score code and text helpers.
 */
package jp.ralrerel.homerunm;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import rankingserver.RankingServer;

/** The net ranking, comments and news against the stand-in server on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
	Driver d = new Driver(240, 368);
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Ten lines in UTF-8, each a notice text and a link separated by a tab.
		File notices = File.createTempFile("notices", ".txt");
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			text.append("お知らせ").append(i).append("\thttp://studio.example/news/").append(i).append('\n');
		}
		Files.write(notices.toPath(), text.toString().getBytes("UTF-8"));
		server = RankingServer.start(0, notices);
		// The actual port comes from the running server, since it was started with port 0.
		System.setProperty("homerunm.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		d.stop();
		server.stop(0);
		// Cleared so the next test, including one that swapped in its own server, starts without a
		// leftover address.
		System.clearProperty("homerunm.server");
	}

	/** 成績表示 → the ranking type → best 5 → ﾈｯﾄ → はい: the result screen. */
	Driver openNetRanking(int type) {
		d.key(KEYCODE_DPAD_DOWN).key(KEYCODE_DPAD_DOWN).key(KEYCODE_DPAD_CENTER);
		if (type == 1) {
			d.key(KEYCODE_DPAD_DOWN);
		}
		d.key(KEYCODE_DPAD_CENTER).key(KEYCODE_SOFT_LEFT).key(KEYCODE_DPAD_LEFT).key(KEYCODE_DPAD_CENTER);
		return d.waitFor(() -> d.state() == 7, 5000);
	}

	/** A new best distance of 140.0 m, as a home run saves it. */
	Driver startWithNewBest() {
		d.start().call("saveRecord", 1400, 1);
		return d;
	}

	@Test
	public void aNewBestIsRegisteredAndItsRankShown() {
		startWithNewBest();
		openNetRanking(1);
		assertEquals(1, d.get("netResult"));
		assertEquals(1, d.get("netRank"));
		assertEquals(1, d.get("registeredCount"));
		assertEquals(1400, d.get("topScore1"));
		assertEquals(1400, ((int[]) d.get("bestScores"))[1]);
	}

	@Test
	public void withoutANewBestTheRankingIsOnlyViewed() {
		d.start();
		openNetRanking(0);
		// Type 0 holds no record here, so the ranking is only fetched and nothing is registered.
		assertEquals(0, d.get("netResult"));
		assertEquals(0, d.get("registeredCount"));
		d.key(KEYCODE_DPAD_CENTER);
		assertEquals(5, d.state());
	}

	/** From the result, はい to a comment, and a key opens the text dialog. */
	AlertDialog commentDialog() {
		startWithNewBest();
		openNetRanking(1).key(KEYCODE_DPAD_CENTER);
		assertEquals(50, d.state());
		d.key(KEYCODE_DPAD_CENTER);
		assertEquals(9, d.state());
		d.key(KEYCODE_DPAD_CENTER);
		// Robolectric keeps the last dialog shown, which is the one the third CENTER opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aCommentIsSentThroughTheDialog() {
		AlertDialog dialog = commentDialog();
		((EditText) d.get("inputField")).setText("ナイス|ホームラン");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.waitFor(() -> d.state() == 10, 5000);
		assertEquals("ナイス|ホームラン", d.get("commentText"));
		d.key(KEYCODE_DPAD_CENTER);
		assertEquals(5, d.state());
	}

	@Test
	public void aCancelledCommentIsNotSent() {
		AlertDialog dialog = commentDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		d.waitFor(() -> d.state() == 10, 5000);
		assertEquals("", d.get("commentText"));
	}

	@Test
	public void withTheServerDownTheResultIsAnError() {
		server.stop(0);
		d.start().set("playerId", 42);
		openNetRanking(0);
		assertEquals(-1, d.get("netResult"));
		// the registered id stays for the next try
		assertEquals(42, d.get("playerId"));
	}

	@Test
	public void aTouchDuringASlowRequestIsNotHeldUp() throws Exception {
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Waits 3 s and then answers 404 with no body, keeping a request in flight well past the 1
		// s check below.
		slow.createContext("/", exchange -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		slow.start();
		System.setProperty("homerunm.server", "http://127.0.0.1:" + slow.getAddress().getPort());
		d.start().key(KEYCODE_DPAD_DOWN).key(KEYCODE_DPAD_DOWN).key(KEYCODE_DPAD_CENTER).key(KEYCODE_DPAD_CENTER)
				.key(KEYCODE_SOFT_LEFT).key(KEYCODE_DPAD_LEFT).key(KEYCODE_DPAD_CENTER);
		// Same keys as openNetRanking(0), stopped at state 6 while the reply is still pending.
		assertEquals(6, d.state());
		long start = System.currentTimeMillis();
		// Dispatched directly instead of through tap, which would idle for 310 ms, so the timing
		// covers only the touch handling.
		d.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 100, 0));
		assertTrue(System.currentTimeMillis() - start < 1000);
		d.waitFor(() -> d.state() == 7, 10000);
		slow.stop(0);
	}

	@Test
	public void noticesAreFetchedSavedAndShownOnTheExitScreen() {
		d.start();
		assertEquals("お知らせ1", ((String[]) d.get("notices"))[0]);
		server.stop(0);
		// Restarting with the server down shows the notices come from what was saved, not from a
		// new fetch.
		d = d.restart().key(KEYCODE_SOFT_RIGHT);
		assertEquals(-4, d.state());
		int index = (Integer) d.get("noticeIndex");
		// Notices hold text and link in turn, so an even noticeIndex such as 4 gives 4 / 2 + 1 =
		// 3, the third text, and the link checked below carries the same number.
		assertEquals("お知らせ" + (index / 2 + 1), ((String[]) d.get("notices"))[index]);
		d.key(KEYCODE_SOFT_LEFT);
		Intent intent = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://studio.example/news/" + (index / 2 + 1), intent.getDataString());
	}

	@Test
	public void theMakersButtonOpensItsPage() {
		d.start().tap(191, 261);
		Intent intent = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://maker.example/", intent.getDataString());
	}

	@Test
	public void theScoreCodeCarriesTheScoreAndItsCheckDigits() {
		d.start();
		Matcher code = Pattern.compile("(\\d)DY(\\d+)XU(\\d+)").matcher((String) d.call("makePassword", 1234));
		assertTrue(code.matches());
		String digits = code.group(2);
		int sum = 0;
		for (char c : digits.toCharArray()) {
			sum += c - '0';
		}
		assertEquals(sum % 10, Integer.parseInt(code.group(1)));
		assertEquals(sum / 10, Integer.parseInt(code.group(3)));
		// For digits 137440129: factor 3, offset 12, product 7440, and (7440 / 3 - 12) / 2 = 1234;
		// the digit sum 31 gives 1 before DY and 3 after XU.
		int factor = digits.charAt(1) - '0';
		int offset = Integer.parseInt(digits.substring(digits.length() - 3, digits.length() - 1));
		int product = Integer.parseInt(digits.substring(2, digits.length() - 3));
		assertEquals(1234, (product / factor - offset) / 2);
	}

	@Test
	public void answersSplitAndCommentsEncode() {
		d.start();
		String[] fields = (String[]) d.call("splitLines", '|', "OK|3|");
		assertEquals("3", fields[1]);
		// Index 21 exists though the answer names only three fields, so the result is at least 22
		// long and that entry is empty.
		assertEquals("", fields[21]);
		// Every byte is escaped in lower-case hex, even ASCII a, and あ becomes its three UTF-8
		// bytes.
		assertEquals("%61%e3%81%82", d.call("urlEncode", "aあ"));
	}
}
