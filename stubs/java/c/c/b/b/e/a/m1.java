// Stand-in for Google Mobile Ads (no ads, no network). Tells the listener the status.
package c.c.b.b.e.a;

import c.c.b.b.a.v.c_2;

public class m1 implements Runnable {
    private final p1 a;
    private final c_2 b;

    public m1(p1 a, c_2 b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        b.a(a.g);
    }
}
