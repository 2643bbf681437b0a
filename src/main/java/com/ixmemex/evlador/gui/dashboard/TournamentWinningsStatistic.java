/*
 * Dashboard entry showing summary wins as a cents amount.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;
import com.ixmemex.evlador.translations.Messages2;

public class TournamentWinningsStatistic extends DashboardStatistic {

    public TournamentWinningsStatistic() {
        // The per-tournament winnings entry divides these wins by the summary hand count, and
        // return on investment sets them against the summary sum.
        super(Messages2.getMessage("dashboard.tournamentwinnings.title"),
            new CentsLabel(),
            new CentsLabel(),
            stats -> (double) stats.getSummary().getWins(),
            Messages2.getMessage("dashboard.tournamentwinnings.description"));
    }

}
