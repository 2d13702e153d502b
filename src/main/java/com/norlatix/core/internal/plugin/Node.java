/*
 * Base of the parsed plugin tree: each node keeps the Registry it belongs to, an optional parent
 * and an ordered list of children. addChild and setParent are separate calls, so the parser sets
 * both sides of every link.
 */
package com.norlatix.core.internal.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Node {
    private Node parent = null;
    private List<Node> children = null;
    protected final Registry registry;

    protected Node(Registry registry) {
        this.registry = registry;
        children = new ArrayList<>();
    }

    void addChild(Node child) {
        // A child equal to one already present is not added again.
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    protected final List<Node> getChildNodes() {
        // Read-only view, so children change only through addChild.
        return Collections.unmodifiableList(children);
    }

    protected final Node getParentNode() {
        return parent;
    }
}
