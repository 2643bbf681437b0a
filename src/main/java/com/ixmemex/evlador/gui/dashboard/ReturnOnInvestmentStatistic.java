/*
 * Dashboard entry passing summary wins and summary sum, in that order, to Percentages.percentOf
 * and showing the result in currency labels.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CurrencyLabel;
import com.ixmemex.evlador.statistics.Percentages;
import com.ixmemex.evlador.translations.Messages2;

public class ReturnOnInvestmentStatistic extends DashboardStatistic {

    public ReturnOnInvestmentStatistic() {
        // The same wins feed the tournament winnings and per-tournament entries.
        super(Messages2.getMessage("dashboard.returnoninvestment.title"),
            new CurrencyLabel(),
            new CurrencyLabel(),
            stats -> Percentages.percentOf(stats.getSummary().getWins(), stats.getSummary().getSum()),
            Messages2.getMessage("dashboard.returnoninvestment.description"));
    }

}
