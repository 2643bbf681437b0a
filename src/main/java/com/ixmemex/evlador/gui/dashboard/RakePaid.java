/*
 * Dashboard stat that turns a count from the statistics row into a double and shows it in two
 * CentsLabel components; TournamentRakePaid uses the same title and description keys.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;

import static com.ixmemex.evlador.translations.Translations.translate;

public class RakePaid extends DashboardStat {
    public RakePaid() {
        super(translate("dashboard.rakepaid.title"),
                new CentsLabel(),
                new CentsLabel(),
                (row -> (double) row.getCount()),
                translate("dashboard.rakepaid.description"),
                false);
    }
}
