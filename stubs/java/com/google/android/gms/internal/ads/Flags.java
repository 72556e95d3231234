// Stand-in for Google Mobile Ads (no ads, no network). Flags, all at their defaults.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class Flags {
    public static final Flag<Boolean> INITIALIZATION_ENABLED = new Flag<>(Boolean.FALSE);

    public static void initialize(Context context) {
    }
}
