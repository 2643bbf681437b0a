/*
 * Dashboard stat that derives a decimal figure from the row's tournament totals and shows it in
 * two DecimalLabel components.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.DecimalLabel;

import static com.ixmemex.evlador.translations.Translations.translate;

public class BuyInsWonTournament extends DashboardStat {
    public BuyInsWonTournament() {
        // Passing false as the last argument keeps the stat visible, so both update methods apply
        // the function.
        super(translate("dashboard.buyinswontournament.title"),
                new DecimalLabel(),
                new DecimalLabel(),
                (row -> row.getTournament().getBuyInsWon() / row.getTournamentId()),
                translate("dashboard.buyinswontournament.description"),
                false);
    }
}
