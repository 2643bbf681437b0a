/*
 * Wraps an int amount with ordering, equality and hashing all taken from that number alone, so two
 * entries with the same amount are interchangeable.
 */
package com.ixmemex.evlador.model;

import java.util.Objects;

/**
 * A buy-in amount in cents offered in the filter lists. BLANK, an amount of -1, stands for a
 * tournament without one and is never listed.
 */
public class ListEntry implements Comparable<ListEntry> {

    /**
     * At -1, compareTo sorts BLANK before every non-negative amount.
     */
    public static final ListEntry BLANK = new ListEntry(-1);

    private final int amount;

    /**
     * Protected, so instances come from subclasses such as StakeAmount or from BLANK.
     */
    protected ListEntry(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public int compareTo(ListEntry o) {
        return Integer.compare(amount, o.amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListEntry other && amount == other.amount;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(amount);
    }

    @Override
    public String toString() {
        return String.valueOf(amount);
    }
}
