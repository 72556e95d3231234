// Stand-in for Firebase components' package-private cycle-detector key (CycleDetector.Dep).
package c.c.d.k;

public final class t {
    // The interface the key stands for.
    public final Class<?> a;
    // Whether the key stands for a set of that interface.
    public final boolean b;

    public t(Class<?> a, boolean b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof t))
            return false;
        t other = (t) o;
        return a.equals(other.a) && b == other.b;
    }

    @Override
    public int hashCode() {
        return a.hashCode() * 31 + (b ? 1 : 0);
    }
}
