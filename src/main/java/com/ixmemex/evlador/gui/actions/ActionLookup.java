/*
 * Forwards lookups and enable changes, keyed by action class, to ActionRegistry without adding any
 * logic. The registry decides the result and throws for unknown classes.
 */
package com.ixmemex.evlador.gui.actions;

import javax.swing.Action;

/**
 * The action registry under the name the main window uses.
 */
public class ActionLookup {

    /** @throws IllegalArgumentException if no action of this class is registered */
    public static <T extends Action> T get(Class<T> c) {
        return ActionRegistry.getAction(c);
    }

    /** @throws IllegalArgumentException if no action of this class is registered */
    public static void setEnabled(Class<? extends Action> c, boolean enabled) {
        ActionRegistry.setActionEnabled(c, enabled);
    }
}
