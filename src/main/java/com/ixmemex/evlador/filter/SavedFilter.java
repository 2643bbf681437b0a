/*
 * Immutable pairing of a user-given name with the FilterSet it stands for.
 */
package com.ixmemex.evlador.filter;

public class SavedFilter {

    private final String name;
    private final FilterSet filter;

    public SavedFilter(String name, FilterSet filter) {
        this.name = name;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public FilterSet getFilter() {
        return filter;
    }
}
