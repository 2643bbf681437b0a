/*
 * Dashboard entry that passes the summary maximum and the summary player count to
 * Percentages.percentOf and shows the result in currency labels.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CurrencyLabel;
import com.ixmemex.evlador.statistics.Percentages;
import com.ixmemex.evlador.translations.Messages2;

public class InTheMoneyStatistic extends DashboardStatistic {

    public InTheMoneyStatistic() {
        // Both value labels run this same function.
        super(Messages2.getMessage("dashboard.inthemoney.title"),
            new CurrencyLabel(),
            new CurrencyLabel(),
            stats -> Percentages.percentOf(stats.getSummaryMax(), stats.getSummaryPlayers()),
            Messages2.getMessage("dashboard.inthemoney.description"));
    }

}
