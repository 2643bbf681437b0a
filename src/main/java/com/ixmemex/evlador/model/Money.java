/*
 * Immutable amount tagged with a currency type. Instances come from the static factory, which
 * reuses a single zero instance per currency type and builds new ones for every other amount.
 * Equality and hashing use both fields. Ordering groups by currency type first, so amounts in
 * different currencies never compare by size.
 */
package com.ixmemex.evlador.model;

import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class Money implements Comparable {

    private final long amount;
    private final CurrencyType currencyType;

    // Shared zero-amount instances, indexed by currency type ordinal.
    private static final Money[] cache = new Money[CurrencyType.values().length];

    private Money(final long amount, final CurrencyType currencyType) {
        this.amount = amount;
        // A null currency type is rejected here, so later calls to currencyType need no null
        // check.
        this.currencyType = Objects.requireNonNull(currencyType);
    }

    // Zero amounts are cached per currency type; other amounts get a new instance.
    public static Money of(final long amount, final CurrencyType currencyType) {
        // The cache slot is filled the first time a zero is requested, and every later zero in
        // that currency returns the same instance. This is only an optimisation, since equals
        // compares by value.
        if (amount == 0L) {
            final int index = currencyType.ordinal();
            if (cache[index] == null) {
                cache[index] = new Money(amount, currencyType);
            }
            return cache[index];
        } else {
            return new Money(amount, currencyType);
        }
    }

    public long getAmount() {
        return amount;
    }

    public CurrencyType getCurrencyType() {
        return currencyType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Money money = (Money) o;
        return amount == money.amount && currencyType == money.currencyType;
    }

    @Override
    public int hashCode() {
        int result = (int) (amount ^ (amount >>> 32));
        result = 31 * result + currencyType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Money{" +
                "amount=" + amount +
                ", currencyType=" + currencyType +
                '}';
    }

    /**
     * Enum compareTo orders currencies by declaration order; within one currency a smaller amount
     * comes first, for example 5 before 12.
     */
    public int compareMoney(@NotNull final Money that) {
        final int result = currencyType.compareTo(that.currencyType);
        if (result != 0) {
            return result;
        }
        return (amount < that.amount) ? -1 : (amount == that.amount ? 0 : 1);
    }

    @Override
    public int compareTo(@NotNull final Object o) {
        return compareMoney((Money) o);
    }
}
