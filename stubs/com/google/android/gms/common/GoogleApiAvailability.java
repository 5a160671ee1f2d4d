// Stand-in for Google Play services' GoogleApiAvailability
// (com.google.android.gms.common.GoogleApiAvailability): reports the services as present.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    // 0 = SUCCESS
    public int isGooglePlayServicesAvailable(Context context) {
        // Fixed; real one checks device.
        return 0;
    }
}
