// Stand-in for Google Mobile Ads (no ads, no network). Initialization status.
package c.c.b.b.a.v;

public interface b_2 {
}
