/*
 * Dashboard stat showing rake paid from the row's tournament totals in two CentsLabel components;
 * it reuses the rakepaid translation keys, so editing those strings also changes RakePaid.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;

import static com.ixmemex.evlador.translations.Translations.translate;

public class TournamentRakePaid extends DashboardStat {
    public TournamentRakePaid() {
        super(translate("dashboard.rakepaid.title"),
                new CentsLabel(),
                new CentsLabel(),
                (row -> (double) row.getTournament().getRakePaid()),
                translate("dashboard.rakepaid.description"),
                false);
    }
}
