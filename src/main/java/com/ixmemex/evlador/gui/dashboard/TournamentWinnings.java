/*
 * Dashboard stat that reads winnings from the row's tournament totals, turns them into a double,
 * and shows them in two CentsLabel components updated through DashboardStat.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;

import static com.ixmemex.evlador.translations.Translations.translate;

public class TournamentWinnings extends DashboardStat {
    public TournamentWinnings() {
        super(translate("dashboard.tournamentwinnings.title"),
                new CentsLabel(),
                new CentsLabel(),
                (row-> (double) row.getTournament().getWinnings()),
                translate("dashboard.tournamentwinnings.description"),
                false);
    }
}
