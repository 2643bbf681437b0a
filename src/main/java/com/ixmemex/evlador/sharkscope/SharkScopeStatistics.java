/*
 * Immutable, serializable value holding a SharkScope opt-in flag, a display currency and a
 * string-to-string statistics map, with equals, hashCode and toString all based on those three
 * fields.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableMap;

import java.io.Serializable;

public class SharkScopeStatistics implements Serializable {

    private final boolean optedIn;
    private final String displayCurrency;
    private final ImmutableMap<String, String> statistics;

    public SharkScopeStatistics(boolean optedIn, String displayCurrency, ImmutableMap<String, String> statistics) {
        this.optedIn = optedIn;
        this.displayCurrency = displayCurrency;
        this.statistics = statistics;
    }

    public boolean isOptedIn() {
        return optedIn;
    }

    public String getDisplayCurrency() {
        return displayCurrency;
    }

    public ImmutableMap<String, String> getStatistics() {
        return statistics;
    }

    @Override
    public String toString() {
        return ("SharkScopeStatistics{"
                + "optedIn=" + optedIn
                + ", displayCurrency='" + displayCurrency + '\''
                + ", statistics=" + statistics
                + '}');
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharkScopeStatistics that = (SharkScopeStatistics) o;
        if (optedIn != that.optedIn) return false;
        // equals and hashCode call methods on displayCurrency and statistics directly, so both
        // must be non-null; a null field throws NullPointerException when comparing or hashing.
        if (!displayCurrency.equals(that.displayCurrency)) return false;
        if (!statistics.equals(that.statistics)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, so equal objects
        // hash equally; the flag seeds the result with 1 for true and 0 for false.
        int result = (optedIn ? 1 : 0);
        result = 31 * result + displayCurrency.hashCode();
        result = 31 * result + statistics.hashCode();
        return result;
    }
}
