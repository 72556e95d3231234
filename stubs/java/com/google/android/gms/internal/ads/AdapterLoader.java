// Stand-in for Google Mobile Ads (no ads, no network). Adapter loader, loads nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class AdapterLoader {
    public static AdapterLoader instance;

    public void load(Context context, String appId) {
    }
}
