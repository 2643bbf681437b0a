package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.DecimalValueComponent;
import com.ixmemex.evlador.translations.Messages2;

public class BuyInsWonTournamentStatistic extends DashboardStatistic {

    public BuyInsWonTournamentStatistic() {
        super(Messages2.getMessage("dashboard.buyinswontournament.title"),
            new DecimalValueComponent(),
            new DecimalValueComponent(),
            stats -> stats.getSummary().getBuyIns() / stats.getSummaryHands(),
            Messages2.getMessage("dashboard.buyinswontournament.description"));
    }

}
