/*
 * Immutable one-flag message. FilterState.refresh passes its caller's flag through, while every
 * setter change sends false.
 */
package com.ixmemex.evlador.filter;

/**
 * Sent to the filter's listeners after every change. A refresh is required when the user asked
 * for one; other changes refresh the page only with auto refresh on.
 */
public class FilterChangedEvent {

    private final boolean refreshRequired;

    public FilterChangedEvent(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }
}
