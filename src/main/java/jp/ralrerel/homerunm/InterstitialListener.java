package jp.ralrerel.homerunm;

import android.util.Log;

import com.google.android.gms.ads.a_2;

class InterstitialListener extends a_2 {
	final HomeRunM owner;

	InterstitialListener(HomeRunM _owner) {
		owner = _owner;
	}

	@Override
	public void a() {
		Log.i("MyTrace", "Intastitlal load!");
		owner.noAds = true;
		owner.adsAllowed = true;
		super.a();
	}

	@Override
	public void a(int errorCode) {
		Log.i("MyTrace", "Intastitlal unload!");
		owner.noAds = true;
		owner.adsAllowed = false;

		super.a(errorCode);
	}
}
