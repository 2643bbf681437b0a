/*
 * Adds nothing to SharkScopeFilter, so a SavedFilter can be passed wherever a SharkScopeFilter is
 * expected.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableList;

/**
 * The newer callers' name for a {@link SharkScopeFilter} saved on the SharkScope website.
 */
public class SavedFilter extends SharkScopeFilter {

    public SavedFilter(String name, boolean canDelete, String filter, ImmutableList<String> types) {
        super(name, canDelete, filter, types);
    }
}
