/*
 * Dashboard stat that passes the row's tournament entries and tournament players, in that order,
 * to Percentages.percentOf and shows the result in two CurrencyLabel components.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CurrencyLabel;
import com.ixmemex.evlador.statistics.Percentages;

import static com.ixmemex.evlador.translations.Translations.translate;

public class InTheMoney extends DashboardStat {
    public InTheMoney() {
        super(translate("dashboard.inthemoney.title"),
                new CurrencyLabel(),
                new CurrencyLabel(),
                (row -> Percentages.percentOf(row.getTournamentEntries(), row.getTournamentPlayers())),
                translate("dashboard.inthemoney.description"),
                false);
    }
}
