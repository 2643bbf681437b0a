/*
 * Dashboard stat for money won per 100 hands: the row's total is scaled by 100, divided by the
 * TIMES_SEEN count, and shown in two CentsLabel components.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;

import static com.ixmemex.evlador.translations.Translations.translate;

public class DollarsWonPer100Hands extends DashboardStat {
    public DollarsWonPer100Hands() {
        // The user's currency symbol is passed as an argument to the title translation. For
        // example, a total of 2500 over 500 hands gives 2500 * 100 / 500 = 500.
        super(translate("dashboard.dollarswonper100hands.title", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
                new CentsLabel(),
                new CentsLabel(),
                (row -> row.getTotal() * 100d / row.getValueFor(HandPlayerFact.TIMES_SEEN)),
                translate("dashboard.dollarswonper100hands.description"),
                false);
    }
}
