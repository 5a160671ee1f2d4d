// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common.b):
// reports the services as present.
package com.google.android.gms.common;

import android.content.Context;

public class b {
    private static final b INSTANCE = new b();

    // getInstance()
    public static b a() {
        return INSTANCE;
    }

    // isGooglePlayServicesAvailable(context): 0 = SUCCESS
    public int a(Context context) {
        return 0;
    }
}
