// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.a_2): callbacks that do nothing.
package com.google.android.gms.ads;

public class a_2 {
    public a_2() {
    }

    // onAdLoaded()
    public void a() {
    }

    // onAdFailedToLoad(errorCode)
    public void a(int errorCode) {
    }

    // onAdClosed()
    public void c() {
    }
}
