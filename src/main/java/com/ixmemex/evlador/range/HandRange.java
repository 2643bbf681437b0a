/*
 * Immutable holder for a set of hand strings that answers size, membership and iteration queries
 * by delegating to its Guava set.
 */
package com.ixmemex.evlador.range;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class HandRange {

    private final ImmutableSet<String> hands;

    public HandRange(Iterable<String> hands) {
        // Copying collapses duplicates and keeps first-seen order, so later changes to the source
        // do not reach this range; a null element makes copyOf throw.
        this.hands = ImmutableSet.copyOf(hands);
    }

    public int size() {
        return hands.size();
    }

    public boolean isEmpty() {
        return hands.isEmpty();
    }

    public boolean contains(String hand) {
        return hands.contains(hand);
    }

    public Iterator<String> iterator() {
        return hands.iterator();
    }

    public Object[] toArray() {
        return hands.toArray();
    }

    public String[] toArray(String[] a) {
        return hands.toArray(a);
    }

    public boolean containsAll(Collection<String> collection) {
        return hands.containsAll(collection);
    }

    public Set<String> asSet() {
        return hands;
    }

}
