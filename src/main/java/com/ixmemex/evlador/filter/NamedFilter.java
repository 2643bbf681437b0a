/*
 * Pairs a name with a FilterSet definition; both are fixed at construction and only read through
 * getters.
 */
package com.ixmemex.evlador.filter;

public class NamedFilter {

    private final String name;
    private final FilterSet definition;

    public NamedFilter(String name, FilterSet definition) {
        this.name = name;
        this.definition = definition;
    }

    public String getName() {
        return name;
    }

    public FilterSet getDefinition() {
        return definition;
    }

}
