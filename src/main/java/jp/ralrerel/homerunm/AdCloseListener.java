/*
 * Relays the ads library's ad-closed callback to the owner's gameView through its onAdClosed
 * method.
 */
package jp.ralrerel.homerunm;

import com.google.android.gms.ads.AdListener;

class AdCloseListener extends AdListener {

	final HomeRunM owner;

	AdCloseListener(HomeRunM _owner) {
		owner = _owner;
	}

	@Override
	public void onAdClosed() {
		owner.gameView.onAdClosed();
	}

}
