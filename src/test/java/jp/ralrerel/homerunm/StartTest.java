package jp.ralrerel.homerunm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Driver driver = new Driver(240, 368);

	@After
	public void stopThread() {
		driver.stop();
	}

	@Test
	public void startsAndDrawsTheTitleMenu() {
		driver.start();
		assertEquals(0, driver.state());
		assertNotNull(driver.get("bgmSound"));
		assertTrue(GameView.context.getFileStreamPath("0.dat").exists());
		// a new save shows 最長飛距離 0.0m, not the decoded zeros of the empty file
		assertEquals(0, driver.get("bestDistance"));
		// the title menu's five rows are drawn in white over the dark title picture
		Bitmap screen = driver.screen();
		// Counts pixels with red above 200 in the 70 by 90 box (6300 pixels) where the menu rows
		// sit.
		int white = 0;
		for (int y = 140; y < 230; y++) {
			for (int x = 90; x < 160; x++) {
				if (android.graphics.Color.red(screen.getPixel(x, y)) > 200) {
					white++;
				}
			}
		}
		assertTrue("menu text drawn: " + white, white > 100);
	}
}
