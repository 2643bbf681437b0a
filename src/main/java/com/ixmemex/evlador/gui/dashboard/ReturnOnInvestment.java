/*
 * Dashboard stat that passes tournament winnings and then the buy-in total to
 * Percentages.percentOf; the result fills both CurrencyLabel components, so swapping the arguments
 * changes the figure shown.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CurrencyLabel;
import com.ixmemex.evlador.statistics.Percentages;

import static com.ixmemex.evlador.translations.Translations.translate;

public class ReturnOnInvestment extends DashboardStat {
    public ReturnOnInvestment() {
        super(translate("dashboard.returnoninvestment.title"),
                new CurrencyLabel(),
                new CurrencyLabel(),
                (row -> Percentages.percentOf(row.getTournament().getWinnings(), row.getTournament().getBuyInTotal())),
                translate("dashboard.returnoninvestment.description"),
                false);
    }
}
