// Stand-in for Firebase components' package-private cycle-detector node (CycleDetector.ComponentNode).
package c.c.d.k;

import com.google.firebase.components.Component;

import java.util.HashSet;
import java.util.Set;

public final class s {
    // The component this node wraps.
    public final Component<?> a;
    // Nodes this node depends on.
    public final Set<s> b = new HashSet<>();
    // Nodes that depend on this node.
    public final Set<s> c = new HashSet<>();

    public s(Component<?> a) {
        this.a = a;
    }

    // True when no node depends on this one any more.
    public boolean a() {
        return c.isEmpty();
    }
}
