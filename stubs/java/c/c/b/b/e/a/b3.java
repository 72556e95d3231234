// Stand-in for Google Mobile Ads (no ads, no network). Flags, all at their defaults.
package c.c.b.b.e.a;

import android.content.Context;

public class b3 {
    public static final t2<Boolean> Y2 = new t2<>(Boolean.FALSE);

    public static void a(Context context) {
    }
}
