/*
 * Dashboard figure for money won per 100 hands, computed from the total won and the number of
 * hands seen and shown in CentsLabel components. The title message is formatted with the user's
 * currency symbol.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;

public class DollarsWonPer100HandsStatistic extends DashboardStatistic {

    public DollarsWonPer100HandsStatistic() {
        // The value is total times 100 over hands seen: a total of 50 over 200 hands gives 25.0;
        // zero hands seen gives NaN or Infinity.
        super(Messages2.getMessage("dashboard.dollarswonper100hands.title", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
                new CentsLabel(),
                new CentsLabel(),
                stats -> (stats.getTotal() * 100.0) / stats.getFactValue(HandPlayerFact.TIMES_SEEN),
                Messages2.getMessage("dashboard.dollarswonper100hands.description"));
    }

}
