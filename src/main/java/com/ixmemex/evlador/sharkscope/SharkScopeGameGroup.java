/*
 * Immutable, serializable holder for a named group of SharkScope data points with an enabled flag;
 * BY_GAME is a shared, disabled "ByGame" group with no items.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

public class SharkScopeGameGroup implements Serializable {

    public static final SharkScopeGameGroup BY_GAME = new SharkScopeGameGroup("ByGame", false, ImmutableList.<SharkScopeDataPoint>of());

    private final String name;
    private final boolean enabled;
    /**
     * The list type is immutable, so callers of getItems cannot add or remove entries through it.
     */
    private final ImmutableList<SharkScopeDataPoint> items;

    public SharkScopeGameGroup(String name, boolean enabled, ImmutableList<SharkScopeDataPoint> items) {
        this.name = name;
        this.enabled = enabled;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ImmutableList<SharkScopeDataPoint> getItems() {
        return items;
    }
}
