// Stand-in for Google Mobile Ads (no ads, no network). Log lines only.
package c.c.b.b.b;

import android.util.Log;

public class k {
    public static void d3(String message) {
        Log.i("Ads", message);
    }

    public static void x3(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
