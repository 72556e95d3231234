// Stand-in for Google Mobile Ads (no ads, no network). Initialization listener, never called.
package com.google.android.gms.internal.ads;

public class InitializationListener {
    public InitializationListener(MobileAdsSettingManager manager) {
    }
}
