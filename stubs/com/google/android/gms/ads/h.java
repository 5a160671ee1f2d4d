// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.h): it never loads;
// each load request reports "no fill" (error 3) on the main thread to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class h {
    private String adUnitId;
    private a_2 listener;

    public h(Context context) {
    }

    // setAdUnitId(id)
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // setAdListener(listener)
    public void a(a_2 listener) {
        this.listener = listener;
    }

    // loadAd(request)
    public void a(e request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(3);
                }
            }
        });
    }

    // isLoaded()
    public boolean a() {
        return false;
    }

    // show(): nothing to show
    public void b() {
    }
}
