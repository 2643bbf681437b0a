/*
 * Pairs a display name with an optional Swing Action; equality, hashing and ordering all depend on
 * the name alone.
 */
package com.ixmemex.evlador.services;

import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class NamedAction implements Comparable {

    /**
     * Placeholder with an empty name and no action; it equals any other NamedAction whose name is
     * empty.
     */
    public static final NamedAction EMPTY = new NamedAction("", null);

    private final String name;
    private final Action action;

    /**
     * Rejects a null name with NullPointerException, since equals, hashCode and compareByName
     * dereference it; action may be null.
     */
    public NamedAction(String name, AbstractAction action) {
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
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NamedAction that = (NamedAction) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode();
    }

    public int compareByName(NamedAction other) {
        return name.compareTo(other.name);
    }

    @Override
    public int compareTo(Object o) {
        return this.compareByName((NamedAction) o);
    }

}
