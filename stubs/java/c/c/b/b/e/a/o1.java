// Stand-in for Google Mobile Ads (no ads, no network). Initialization listener, never called.
package c.c.b.b.e.a;

public class o1 {
    public o1(p1 manager) {
    }
}
