// Stand-in for Firebase components' package-private cycle-detector node (CycleDetector.ComponentNode).
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

public final class ComponentNode {
    // The component this node wraps.
    public final Component<?> component;
    // Nodes this node depends on.
    public final Set<ComponentNode> dependencies = new HashSet<>();
    // Nodes that depend on this node.
    public final Set<ComponentNode> dependents = new HashSet<>();

    public ComponentNode(Component<?> component) {
        this.component = component;
    }

    // True when no node depends on this one any more.
    public boolean isRoot() {
        return dependents.isEmpty();
    }
}
