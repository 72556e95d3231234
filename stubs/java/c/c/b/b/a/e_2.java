// Stand-in for Google Mobile Ads (no ads, no network). Ad request, built from its builder a_2.
package c.c.b.b.a;

public class e_2 {
    public e_2(a_2 builder) {
    }

    public static class a_2 {
    }
}
