/*
 * Shared null object offering no actions: getInstance hands out one reused instance whose
 * getActions returns an empty immutable list.
 */
package com.ixmemex.evlador.actions;

import com.google.common.collect.ImmutableList;

import javax.swing.Action;

/**
 * Null object pattern for Actions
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
