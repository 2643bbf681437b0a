/*
 * Dashboard entry dividing the summary ratio by the summary hand count, shown as decimals.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.DecimalLabel;
import com.ixmemex.evlador.translations.Messages2;

public class BuyInsWonTournamentStatistic extends DashboardStatistic {

    public BuyInsWonTournamentStatistic() {
        // Example: a ratio of 6.0 over 3 summary hands gives 2.0.
        super(Messages2.getMessage("dashboard.buyinswontournament.title"),
            new DecimalLabel(),
            new DecimalLabel(),
            stats -> stats.getSummary().getRatio() / stats.getSummaryHands(),
            Messages2.getMessage("dashboard.buyinswontournament.description"));
    }

}
