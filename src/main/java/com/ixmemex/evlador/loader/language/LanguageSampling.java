/*
 * A non-instantiable holder whose setter writes the user's consent to the
 * LANGUAGE_SAMPLING_ALLOWED preference.
 */
package com.ixmemex.evlador.loader.language;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

/**
 * The user's consent to sending language samples.
 */
public final class LanguageSampling {

    private LanguageSampling() {
    }

    public static void setConsent(boolean allowed) {
        Preferences.setBoolean(UserDefaults.LANGUAGE_SAMPLING_ALLOWED, allowed);
    }
}
