/*
 * Provides one shared, stateless instance whose action list is always empty and cannot be modified
 * by callers.
 */
package com.ixmemex.evlador.menu;

import com.google.common.collect.ImmutableList;

import javax.swing.Action;

/**
 * An empty menu-actions provider.
 */
public class NoActions {

    private static final NoActions instance = new NoActions();

    public static NoActions getInstance() {
        return instance;
    }

    public ImmutableList<? extends Action> getActions() {
        return ImmutableList.of();
    }
}
