/*
 * Defines a dashboard stat that divides the tournament's winnings by the row's tournament id,
 * rounds the result and shows it in both cents labels.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import static com.ixmemex.evlador.translations.Translations.translate;

/**
 * Stat for money won per tournament, rounded to a whole number before display.
 */
public class DollarsWonPerTournament extends DashboardStat {
    public DollarsWonPerTournament() {
        // The double cast avoids integer division; Math.round returns a long, cast back to Double,
        // so 1050 / 4 = 262.5 becomes 263.
        super(translate("dashboard.dollarswonpertournament.title", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
                new CentsLabel(),
                new CentsLabel(),
                (row -> (double) Math.round((double) row.getTournament().getWinnings() / row.getTournamentId())),
                translate("dashboard.dollarswonpertournament.description"),
                false);
    }
}
