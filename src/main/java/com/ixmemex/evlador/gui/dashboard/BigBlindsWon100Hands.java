/*
 * Dashboard stat that scales the row's average by 100 and divides it by the TIMES_SEEN count, then
 * shows the result in two DecimalLabel components.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.DecimalLabel;
import com.ixmemex.evlador.statistics.HandPlayerFact;

import static com.ixmemex.evlador.translations.Translations.translate;

public class BigBlindsWon100Hands extends DashboardStat {
    public BigBlindsWon100Hands() {
        // For example, average 3.0 with TIMES_SEEN 600 gives 3.0 * 100 / 600 = 0.5; with a zero
        // count, the double division gives Infinity or NaN instead of throwing.
        super(translate("dashboard.bigblindswon100hands.title"),
                new DecimalLabel(),
                new DecimalLabel(),
                (row -> row.getAverage() * 100d / row.getValueFor(HandPlayerFact.TIMES_SEEN)),
                translate("dashboard.bigblindswon100hands.description"),
                false);
    }
}
