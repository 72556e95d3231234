// Stand-in for Google Mobile Ads (no ads, no network). Log lines only.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class AdsLog {
    public static void info(String message) {
        Log.i("Ads", message);
    }

    public static void error(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
