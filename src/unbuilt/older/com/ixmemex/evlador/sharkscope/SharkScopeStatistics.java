/*
 * Serializable value object holding an opt-in flag, a display currency and a map from string keys
 * to string values, compared by value across all three fields.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableMap;

import java.io.Serializable;

public class SharkScopeStatistics implements Serializable {

    private final boolean optedIn;
    private final String displayCurrency;
    private final ImmutableMap<String,String> statistics;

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
        return "SharkScopeStatistics{" +
                "optedIn=" + optedIn +
                ", displayCurrency='" + displayCurrency + '\'' +
                ", statistics=" + statistics +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharkScopeStatistics that = (SharkScopeStatistics) o;

        if (optedIn != that.optedIn) return false;
        // The fields are compared with equals directly, so a null currency or a null map throws
        // NullPointerException.
        if (!displayCurrency.equals(that.displayCurrency)) return false;
        return statistics.equals(that.statistics);

    }

    @Override
    public int hashCode() {
        // Multiplies by 31 across the same three fields equals uses, so equal objects get equal
        // hashes; as in equals, a null field throws.
        int result = (optedIn ? 1 : 0);
        result = 31 * result + displayCurrency.hashCode();
        result = 31 * result + statistics.hashCode();
        return result;
    }
}
