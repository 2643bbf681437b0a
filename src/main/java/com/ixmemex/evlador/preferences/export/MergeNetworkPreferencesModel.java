/*
 * Wraps a single String-to-Integer map; the setter keeps the caller's map reference rather than a
 * copy.
 */
package com.ixmemex.evlador.preferences.export;

import java.util.Map;

public class MergeNetworkPreferencesModel {
    private Map<String,Integer> preferredSeats;

    public Map<String, Integer> getPreferredSeats() {
        return preferredSeats;
    }

    public void setPreferredSeats(Map<String, Integer> preferredSeats) {
        this.preferredSeats = preferredSeats;
    }
}
