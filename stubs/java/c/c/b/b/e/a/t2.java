// Stand-in for Google Mobile Ads (no ads, no network). One flag with its value.
package c.c.b.b.e.a;

public class t2<T> {
    public final T a;

    public t2(T a) {
        this.a = a;
    }
}
