/*
 * Eager singleton with no state; the private constructor leaves getInstance as the only way to
 * reach it.
 */
package com.ixmemex.evlador.preferences;

public class PreferencesRegistry {

    private static final PreferencesRegistry INSTANCE = new PreferencesRegistry();

    public static PreferencesRegistry getInstance() {
        return INSTANCE;
    }

    private PreferencesRegistry() {}

}
