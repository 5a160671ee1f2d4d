// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize): only the smart
// banner size `g`, measured from the display like the real SMART_BANNER.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    // SMART_BANNER
    public static final AdSize g = new AdSize();

    private AdSize() {
    }

    // getWidthInPixels(context): the full screen width
    public int b(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // getHeightInPixels(context): 32dp on a short (landscape phone) screen, 50dp on a phone, 90dp on a tablet
    public int a(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = (int) (metrics.heightPixels / metrics.density);
        int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return (int) (bannerDp * metrics.density + 0.5f);
    }
}
