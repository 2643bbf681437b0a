/*
 * PlayerCountRow for the VPIP stat that passes first the VPIP fact and then the sat-in fact, with
 * a translated title and description.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.PlayerCountRow;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;

import static com.ixmemex.evlador.translations.Translations.translate;

public class Vpip extends PlayerCountRow {
    public Vpip() {
        super(translate("dashboard.vpip.title", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
                HandPlayerFact.VPIP,
                HandPlayerFact.SAT_IN,
                translate("dashboard.vpip.description"));
    }
}
