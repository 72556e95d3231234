// Stand-in for Google Mobile Ads (no ads, no network). Holder of the flag reader.
package com.google.android.gms.internal.ads;

public class ClientSingletons {
    public static final ClientSingletons instance = new ClientSingletons();

    public final FlagReader flagReader = new FlagReader();

    public static class FlagReader {
        public <T> T read(Flag<T> flag) {
            return flag.value;
        }
    }
}
