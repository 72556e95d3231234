// Stand-in for Google Mobile Ads (no ads, no network). Settings manager; its manager c_4 is local and does nothing.
package c.c.b.b.e.a;

import android.content.Context;
import android.os.RemoteException;

import c.c.b.b.a.v.c_2;

import java.util.ArrayList;

public class p1 {
    private static final p1 h = new p1();

    public final ArrayList<c_2> a = new ArrayList<>();
    public final Object b = new Object();
    public a_2 c_4;
    public boolean d;
    public boolean e;
    public final Object f = new Object();
    public n1 g;

    public static p1 a() {
        return h;
    }

    public String b() {
        return "0.0.1";
    }

    public n1 c() {
        return g;
    }

    public void d(Context context) {
        if (c_4 == null) {
            c_4 = new a_2();
        }
    }

    public static class a_2 {
        public void E0(o1 listener) throws RemoteException {
        }

        public void Y1(yc creator) throws RemoteException {
        }

        public void b() throws RemoteException {
        }

        public void m0(String appId, c.c.b.b.c.b_2<?> wrapper) throws RemoteException {
        }
    }
}
