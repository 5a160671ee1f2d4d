/*
 * Sets the owner's ad flags from interstitial load results: noAds becomes true either way, while
 * adsAllowed becomes true on load and false on failure.
 */
package jp.ralrerel.homerunm;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {
	final HomeRunM owner;

	InterstitialListener(HomeRunM _owner) {
		owner = _owner;
	}

	@Override
	public void onAdLoaded() {
		Log.i("MyTrace", "Intastitlal load!");
		owner.noAds = true;
		owner.adsAllowed = true;
		super.onAdLoaded();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.i("MyTrace", "Intastitlal unload!");
		owner.noAds = true;
		owner.adsAllowed = false;

		super.onAdFailedToLoad(errorCode);
	}
}
