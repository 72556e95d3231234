// Stand-in for Google Mobile Ads (no ads, no network). Adapter creator, does nothing.
package com.google.android.gms.internal.ads;

public class AdapterCreator {
}
