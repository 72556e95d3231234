// Stand-in for Google Mobile Ads (no ads, no network). Adapter loader, loads nothing.
package c.c.b.b.e.a;

import android.content.Context;

public class uc {
    public static uc b;

    public void a(Context context, String appId) {
    }
}
