/*
 * Dashboard entry showing getAverage times 100 divided by the number of hands seen, as decimals.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.DecimalLabel;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;

public class BigBlindsWon100HandsStatistic extends DashboardStatistic {

    public BigBlindsWon100HandsStatistic() {
        // Example: an average of 2.5 over 50 hands gives 250 / 50 = 5.0; zero hands gives Infinity
        // or NaN, not an exception.
        super(Messages2.getMessage("dashboard.bigblindswon100hands.title"),
                new DecimalLabel(),
                new DecimalLabel(),
                stats -> (stats.getAverage() * 100.0) / stats.getFactValue(HandPlayerFact.TIMES_SEEN),
                Messages2.getMessage("dashboard.bigblindswon100hands.description"));
    }

}
