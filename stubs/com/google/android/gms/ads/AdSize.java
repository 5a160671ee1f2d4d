// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize): only the smart
// banner size, measured from the display.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    // the full screen width
    public int getWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 32dp on a short (landscape phone) screen, 50dp on a phone, 90dp on a tablet
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = (int) (metrics.heightPixels / metrics.density);
        int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return (int) (bannerDp * metrics.density + 0.5f);
    }
}
