// Stand-in for Google Mobile Ads' AdRequest.Builder (com.google.android.gms.ads.e); the built
// request is the builder itself, typed as e.
package com.google.android.gms.ads;

public final class e {
    public e() {
    }

    // build()
    public e a() {
        return this;
    }
}
