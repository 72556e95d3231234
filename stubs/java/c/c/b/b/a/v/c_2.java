// Stand-in for Google Mobile Ads (no ads, no network). Listener told when initialization is complete.
package c.c.b.b.a.v;

public interface c_2 {
    void a(b_2 status);
}
