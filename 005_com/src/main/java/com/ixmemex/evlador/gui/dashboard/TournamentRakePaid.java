package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.MoneyComponent;

import static com.ixmemex.evlador.translations.Translations.translate;

/**
 * Stat for the tournament's rake paid, sharing its title and description keys with RakePaid.
 */
public class TournamentRakePaid extends DashboardStat {
    public TournamentRakePaid() {
        // Both money components read getRakePaid from the row's tournament.
        super(translate("dashboard.rakepaid.title"),
                new MoneyComponent(),
                new MoneyComponent(),
                (row -> (double) row.getTournament().getRakePaid()),
                translate("dashboard.rakepaid.description"),
                false);
    }
}
