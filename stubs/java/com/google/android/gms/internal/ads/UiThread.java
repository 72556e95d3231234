// Stand-in for Google Mobile Ads (no ads, no network). Handler on the main looper.
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

public class UiThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
