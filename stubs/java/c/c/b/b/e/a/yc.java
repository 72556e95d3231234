// Stand-in for Google Mobile Ads (no ads, no network). Adapter creator, does nothing.
package c.c.b.b.e.a;

public class yc {
}
