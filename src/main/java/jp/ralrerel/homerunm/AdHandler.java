/*
 * Runs an ad check each time message 0 arrives on this handler's queue. While ads are suppressed
 * it hides the banner; when an interstitial is pending it shows or loads it; otherwise it sets
 * banner visibility from play state and the pause and always-ad flags. It then asks
 * owner.tickTimer to schedule its next run in 500 ms.
 */
package jp.ralrerel.homerunm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;

public class AdHandler extends Handler {

	final HomeRunM owner;
	// 広告を表示してからのチェック回数（5 回でプレイ中は隠す）
	int shownChecks;

	public AdHandler(HomeRunM m) {
		owner = m;
	}

	/**
	 * Removing any queued message 0 first keeps at most one check pending.
	 */
	public void scheduleNext(long delay) {
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delay);
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.adsSuppressed) {
			if (owner.adsPaused || HomeRunM.isAlwaysAd) {
				owner.adsPaused = false;
				HomeRunM.isAlwaysAd = false;
			}

			if (owner.adView != null) {
				owner.adView.setVisibility(View.GONE);
			}
		} else if (owner.interstitialShown) {
			if (owner.interstitial.isLoaded()) {
				Log.i("MyTrace", "interstitial now isLoaded! adInterCnt=" + owner.interstitialCount
						+ ",ANDROID_ADMOB_INTER=1");
				// Shows only on odd counts such as 1, 3 or 5; counts 2 and 4 clear the in-progress
				// flag instead.
				if (owner.interstitialCount == 1
						|| (owner.interstitialCount - 1) % 2 == 0) {
					owner.gameView.pauseSounds();
					owner.wasStopped = true;
					owner.interstitial.show();
				} else {
					HomeRunM.isAdInterNow = false;
				}
			} else {
				Log.i("MyTrace", "interstitial.loadAd");
				owner.interstitial
						.loadAd(new AdRequest.Builder().build());
				// 広告リクエストしたので、状態を更新
				HomeRunM.isAdInterNow = false;
			}

			owner.interstitialShown = false;
		} else if (owner.adView != null) {
			// Once five visible checks are reached, the banner hides during play unless ads are
			// paused; the counter is capped at 5 below.
			if (owner.gameView.isPlaying()
					&& shownChecks == 5
					&& !owner.adsPaused) {
				owner.adView.setVisibility(View.GONE);
			} else if (owner.adsPaused || HomeRunM.isAlwaysAd) {
				owner.adView.setVisibility(View.VISIBLE);

				if (shownChecks < 5) {
					++shownChecks;
				}
			} else {
				owner.adView.setVisibility(View.GONE);
			}
		}

		if (owner.tickTimer != null) {
			owner.tickTimer.scheduleNext(500);
		}
	}
}
