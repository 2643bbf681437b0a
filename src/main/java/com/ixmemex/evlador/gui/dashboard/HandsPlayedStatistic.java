/*
 * Dashboard entry showing the number of hands seen as a plain number in both value labels.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.NumberLabel;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;

public class HandsPlayedStatistic extends DashboardStatistic {

    public HandsPlayedStatistic() {
        // The cast is needed so the lambda yields a Double for the value components.
        super(Messages2.getMessage("dashboard.handsplayed.title"),
            new NumberLabel(),
            new NumberLabel(),
            stats -> (double) stats.getFactValue(HandPlayerFact.TIMES_SEEN),
            Messages2.getMessage("dashboard.handsplayed.description"));
    }

}
