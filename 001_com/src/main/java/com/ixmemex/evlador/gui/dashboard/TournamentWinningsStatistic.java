package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CurrencyValueComponent;
import com.ixmemex.evlador.translations.Messages2;

public class TournamentWinningsStatistic extends DashboardStatistic {

    public TournamentWinningsStatistic() {
        super(Messages2.getMessage("dashboard.tournamentwinnings.title"),
            new CurrencyValueComponent(),
            new CurrencyValueComponent(),
            stats -> (double) stats.getSummary().getWinnings(),
            Messages2.getMessage("dashboard.tournamentwinnings.description"));
    }

}
