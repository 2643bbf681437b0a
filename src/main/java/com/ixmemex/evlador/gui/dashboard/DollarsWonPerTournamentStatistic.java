/*
 * Dashboard entry showing summary wins per summary hand, rounded to a whole number, with the
 * currency symbol in the title.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

public class DollarsWonPerTournamentStatistic extends DashboardStatistic {

    public DollarsWonPerTournamentStatistic() {
        // Example: 1050 over 4 gives 262.5, which rounds to 263.0; 0 over 0 is NaN, which
        // Math.round turns into 0.
        super(Messages2.getMessage("dashboard.dollarswonpertournament.title", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            new CentsLabel(),
            new CentsLabel(),
            stats -> (double) Math.round(stats.getSummary().getWins() / (double) stats.getSummaryHands()),
            Messages2.getMessage("dashboard.dollarswonpertournament.description"));
    }

}
