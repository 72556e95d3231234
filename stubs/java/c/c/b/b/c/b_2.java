// Stand-in for Google Mobile Ads (no ads, no network). Wrapper around one value.
package c.c.b.b.c;

public class b_2<T> {
    private final T a;

    public b_2(T a) {
        this.a = a;
    }
}
