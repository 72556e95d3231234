// Stand-in for Google Mobile Ads (no ads, no network). Initialization status.
package c.c.b.b.e.a;

import c.c.b.b.a.v.b_2;

public class n1 implements b_2 {
    public n1(p1 manager) {
    }
}
