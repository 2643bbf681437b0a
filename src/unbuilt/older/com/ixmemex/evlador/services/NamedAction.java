/*
 * Pairs a display name with an optional Swing action. Equality, hashing and natural order use only
 * the name, so two instances with the same name but different actions are equal and sort together.
 */
package com.ixmemex.evlador.services;

import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class NamedAction implements Comparable {
    /**
     * Empty name and null action.
     */
    public static final NamedAction EMPTY = new NamedAction("", null);
    private final String name;
    private final Action action;

    public NamedAction(String name, AbstractAction action) {
        // A null name fails here with NullPointerException, which lets equals, hashCode and
        // compareName skip null checks.
        this.name = Objects.requireNonNull(name);
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NamedAction that = (NamedAction) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode();
    }

    public int compareName(NamedAction o) {
        return this.name.compareTo(o.name);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a NamedAction; order is
        // case-sensitive String order, so "B" sorts before "a".
        return compareName((NamedAction) o);
    }
}
