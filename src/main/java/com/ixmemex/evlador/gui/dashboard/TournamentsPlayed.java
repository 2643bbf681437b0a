package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.NumberLabel;

import static com.ixmemex.evlador.translations.Translations.translate;

/**
 * Stat showing the number of tournaments played, which the tournament totals keep as their count.
 */
public class TournamentsPlayed extends DashboardStat {
    public TournamentsPlayed() {
        // Both count components show the same converted value.
        super(translate("dashboard.tournamentsplayed.title"),
                new NumberLabel(),
                new NumberLabel(),
                (row -> (double) row.getTournament().getTotalCount()),
                translate("dashboard.tournamentsplayed.description"),
                false);
    }
}
