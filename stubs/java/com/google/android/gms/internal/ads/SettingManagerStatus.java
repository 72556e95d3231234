// Stand-in for Google Mobile Ads (no ads, no network). Initialization status.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;

public class SettingManagerStatus implements InitializationStatus {
    public SettingManagerStatus(MobileAdsSettingManager manager) {
    }
}
