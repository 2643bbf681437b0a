/*
 * Hands out one shared instance, whose action list is always an immutable empty list.
 */
package com.ixmemex.evlador.actions;

import com.google.common.collect.ImmutableList;

import javax.swing.Action;

public class DefaultActions {

    private static final DefaultActions instance = new DefaultActions();

    public static DefaultActions getInstance() {
        return instance;
    }

    public ImmutableList<? extends Action> getActions() {
        return ImmutableList.of();
    }
}
