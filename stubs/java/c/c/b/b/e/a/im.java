// Stand-in for Google Mobile Ads (no ads, no network). Handler on the main looper.
package c.c.b.b.e.a;

import android.os.Handler;
import android.os.Looper;

public class im {
    public static final Handler b = new Handler(Looper.getMainLooper());
}
