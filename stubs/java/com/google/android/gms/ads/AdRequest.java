// Stand-in for Google Mobile Ads (no ads, no network). Ad request, built from its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    public AdRequest(Builder builder) {
    }

    public static class Builder {
    }
}
