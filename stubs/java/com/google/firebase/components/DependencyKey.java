// Stand-in for Firebase components' package-private cycle-detector key (CycleDetector.Dep).
package com.google.firebase.components;

public final class DependencyKey {
    // The interface the key stands for.
    public final Class<?> anInterface;
    // Whether the key stands for a set of that interface.
    public final boolean set;

    public DependencyKey(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DependencyKey))
            return false;
        DependencyKey other = (DependencyKey) o;
        return anInterface.equals(other.anInterface) && set == other.set;
    }

    @Override
    public int hashCode() {
        return anInterface.hashCode() * 31 + (set ? 1 : 0);
    }
}
