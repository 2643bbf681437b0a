/*
 * Dashboard stat showing the row's total, turned into a double, in two CentsLabel components.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;

import static com.ixmemex.evlador.translations.Translations.translate;

public class TotalWinnings extends DashboardStat {

    public TotalWinnings() {
        // Uses the five-argument constructor, which sets hidden to false, so updates are applied.
        super(translate("dashboard.totalwinnings.title"),
                new CentsLabel(),
                new CentsLabel(),
                (row-> (double) row.getTotal()),
                translate("dashboard.totalwinnings.description"));
    }
}
