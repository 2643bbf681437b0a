/*
 * Immutable amount paired with a currency type, used as a table cell value. Instances come from
 * of(), which hands out one shared instance per currency for zero amounts and a new one otherwise.
 * Equality and hashing use both fields. Ordering sorts by currency type first and by amount only
 * within the same currency.
 */
package com.ixmemex.evlador.gui.tables;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Money implements Comparable  {
    private final long amount;
    private final CurrencyType currencyType;
    /**
     * One slot per currency constant, indexed by ordinal and filled the first time a zero of that
     * currency is requested.
     */
    private static final Money[] zeroCache = new Money[CurrencyType.values().length];

    private Money(long amount, CurrencyType currencyType) {
        this.amount = amount;
        this.currencyType = Objects.requireNonNull(currencyType);
    }

    /**
     * Clients must obtain instances by calling this static factory method,
     * for efficiency zero amounts are cached per currency type.
     */
    public static Money of(long amount, CurrencyType currencyType) {
        // Example: of(0, X) called twice returns the same object, while any non-zero amount gets a
        // fresh instance on every call.
        if (amount == 0) {
            final int ordinal = currencyType.ordinal();
            if (zeroCache[ordinal] == null) {
                zeroCache[ordinal] = new Money(amount, currencyType);
            }
            return zeroCache[ordinal];
        }
        return new Money(amount, currencyType);
    }

    public long getAmount() {
        return amount;
    }

    public CurrencyType getCurrencyType() {
        return currencyType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Money money = (Money) o;

        if (amount != money.amount) return false;
        if (currencyType != money.currencyType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit amount into 32 bits by XORing its high and low halves.
        int result = (int) (amount ^ (amount >>> 32));
        result = 31 * result + currencyType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Money{" + "amount=" + amount + ", currencyType=" + currencyType + '}';
    }

    public int compareAmounts(@NotNull Money that) {
        // Enum comparison follows declaration order, so a sorted column groups all amounts of one
        // currency together.
        int compare = this.currencyType.compareTo(that.currencyType);
        if (compare != 0)
            return compare;

        // Compares explicitly rather than subtracting, which could overflow for far-apart long
        // values.
        return this.amount < that.amount ? -1 : (this.amount == that.amount ? 0 : 1);
    }

    @Override
    public int compareTo(@NotNull Object that) {
        // Throws ClassCastException for anything other than Money.
        return this.compareAmounts((Money) that);
    }
}
