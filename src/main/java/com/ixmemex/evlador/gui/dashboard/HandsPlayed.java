/*
 * Dashboard stat showing the row's TIMES_SEEN count as a plain number in two NumberLabel
 * components.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.NumberLabel;
import com.ixmemex.evlador.statistics.HandPlayerFact;

import static com.ixmemex.evlador.translations.Translations.translate;

public class HandsPlayed extends DashboardStat {
    public HandsPlayed() {
        super(translate("dashboard.handsplayed.title"),
                new NumberLabel(),
                new NumberLabel(),
                (row-> (double) row.getValueFor(HandPlayerFact.TIMES_SEEN)),
                translate("dashboard.handsplayed.description"),
                false);
    }
}
