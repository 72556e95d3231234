// Stand-in for Google Mobile Ads (no ads, no network). Initialization status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
