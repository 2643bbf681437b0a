/*
 * Immutable value for one saved filter, built from the user metadata and read through getters;
 * SavedFilter extends it unchanged.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableList;

/**
 * A filter the user saved on the SharkScope website, as the user metadata lists it: its name,
 * whether it may be deleted, the filter text SharkScope applies and the game types it is for.
 */
public class SharkScopeFilter {

    private final String name;
    private final boolean canDelete;
    private final String filter;
    private final ImmutableList<String> types;

    public SharkScopeFilter(String name, boolean canDelete, String filter, ImmutableList<String> types) {
        this.name = name;
        this.canDelete = canDelete;
        this.filter = filter;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public String getFilter() {
        return filter;
    }

    /** The filter text, which describes what the filter selects. */
    public String getDescription() {
        // Returns the same text as getFilter, since no separate description is stored.
        return filter;
    }

    public ImmutableList<String> getTypes() {
        return types;
    }

    /**
     * Lists and combo boxes that render items with toString show the filter's name.
     */
    @Override
    public String toString() {
        return name;
    }
}
