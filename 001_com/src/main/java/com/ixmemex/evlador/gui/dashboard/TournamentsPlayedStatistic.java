package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CountValueComponent;
import com.ixmemex.evlador.translations.Messages2;

public class TournamentsPlayedStatistic extends DashboardStatistic {

    public TournamentsPlayedStatistic() {
        super(Messages2.getMessage("dashboard.tournamentsplayed.title"),
            new CountValueComponent(),
            new CountValueComponent(),
            stats -> (double) stats.getSummaryHands(),
            Messages2.getMessage("dashboard.tournamentsplayed.description"));
    }

}
