package jp.ralrerel.homerunm;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command: mvn -q test -Dtest=Play -Dscript=FILE [-Dsize=240x368] [-Dout=DIR].
 * Script lines: tap X Y, key NAME (a KeyEvent code name such as DPAD_DOWN), wait MS, shot FILE, restart,
 * for an at-bat: pitch, swing (taps the ball as it reaches the batter), next (on past the coach's message),
 * and for the comment dialog: text WORDS (typed, then OK), cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		// The size must be written as WxH; a value without an x fails at size[1].
		String[] size = System.getProperty("size", "240x368").split("x");
		File out = new File(System.getProperty("out", "target/shots"));
		out.mkdirs();
		Driver driver = new Driver(Integer.parseInt(size[0]), Integer.parseInt(size[1])).start();
		try {
			for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath())) {
				// A blank line leaves w[0] empty, and like any unknown command it falls to default
				// and is skipped.
				String[] w = line.trim().split("\\s+");
				switch (w[0]) {
				case "tap":
					driver.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					break;
				case "key":
					// The script gives the name without its KEYCODE_ prefix.
					driver.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]));
					break;
				case "pitch":
					driver.pitch();
					break;
				case "swing":
					// A swing taps only in state 89; in any other state the line does nothing.
					if (driver.state() == 89) {
						driver.tapBall();
					}
					break;
				case "next":
					driver.next();
					break;
				case "text":
				case "cancel":
					// the comment dialog: type the rest of the line and press OK, or press Cancel
					if (w[0].equals("text")) {
						((EditText) driver.get("inputField")).setText(line.trim().substring(4).trim());
					}
					ShadowAlertDialog.getLatestAlertDialog().getButton(w[0].equals("text")
							? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
					// The game runs 500 ms after the click before the next script line.
					driver.idle(500);
					break;
				case "wait":
					driver.idle(Long.parseLong(w[1]));
					break;
				case "shot":
					File file = new File(out, w[1]);
					driver.shot(file);
					System.out.println("shot " + file.getAbsolutePath());
					break;
				case "restart":
					// restart hands back a new Driver, and the variable must hold it so the
					// finally stops the live one.
					driver = driver.restart();
					break;
				default:
					break;
				}
			}
		} finally {
			// Stops the driver even when a script line throws.
			driver.stop();
		}
	}
}
