// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView, obfuscated
// names as the app calls them). An empty view: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    // loadAd(AdRequest): never loads
    public void a(e request) {
    }

    // resume()
    public void a() {
    }

    // pause()
    public void b() {
    }

    // destroy()
    public void c() {
    }
}
