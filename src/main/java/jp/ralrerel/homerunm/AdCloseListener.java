package jp.ralrerel.homerunm;

import com.google.android.gms.ads.a_2;

class AdCloseListener extends a_2 {

	final HomeRunM owner;

	AdCloseListener(HomeRunM _owner) {
		owner = _owner;
	}

	@Override
	public void c() {
		owner.gameView.onAdClosed();
	}

}
