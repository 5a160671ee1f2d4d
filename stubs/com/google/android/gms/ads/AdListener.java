// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener): callbacks that do nothing.
package com.google.android.gms.ads;

public class AdListener {
    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
