/*
 * Reads the display currency symbol from the user preferences on each call, so a changed
 * preference shows at the next read.
 */
package com.ixmemex.evlador.settings;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

/** The currency amounts are shown in. */
public final class CurrencySettings {

    private CurrencySettings() {
    }

    /** The symbol amounts are written with, as the user chose it in the preferences. */
    public static String getDisplayCurrency() {
        return Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
    }
}
