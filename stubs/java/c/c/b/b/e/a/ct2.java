// Stand-in for Google Mobile Ads (no ads, no network). Holder of the flag reader f.
package c.c.b.b.e.a;

public class ct2 {
    public static final ct2 j = new ct2();

    public final a_2 f = new a_2();

    public static class a_2 {
        public <T> T a(t2<T> flag) {
            return flag.a;
        }
    }
}
