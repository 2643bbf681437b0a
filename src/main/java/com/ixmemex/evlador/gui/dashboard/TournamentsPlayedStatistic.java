/*
 * Dashboard entry showing the summary hand count as a plain number.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.NumberLabel;
import com.ixmemex.evlador.translations.Messages2;

public class TournamentsPlayedStatistic extends DashboardStatistic {

    public TournamentsPlayedStatistic() {
        // This count is the divisor in the buy-ins and per-tournament winnings entries.
        super(Messages2.getMessage("dashboard.tournamentsplayed.title"),
            new NumberLabel(),
            new NumberLabel(),
            stats -> (double) stats.getSummaryHands(),
            Messages2.getMessage("dashboard.tournamentsplayed.description"));
    }

}
