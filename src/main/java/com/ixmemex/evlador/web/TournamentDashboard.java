/*
 * Builds a tournament dashboard page by handing the dashboard base class the tournament table
 * type, a fixed set of tournament statistics and one chosen statistic class; the subclass keeps no
 * state of its own. Its two overrides supply a Swing panel and a shorter list of statistic
 * classes, and the base class decides how both are used.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.TournamentDashboardPanel;
import com.ixmemex.evlador.gui.dashboard.BigBlindsWon100Hands;
import com.ixmemex.evlador.gui.dashboard.BuyInsWonTournament;
import com.ixmemex.evlador.gui.dashboard.DashboardStat;
import com.ixmemex.evlador.gui.dashboard.DollarsWonPerTournament;
import com.ixmemex.evlador.gui.dashboard.HandsPlayed;
import com.ixmemex.evlador.gui.dashboard.InTheMoney;
import com.ixmemex.evlador.gui.dashboard.PostflopAggressionFrequency;
import com.ixmemex.evlador.gui.dashboard.PreflopRaise;
import com.ixmemex.evlador.gui.dashboard.ReturnOnInvestment;
import com.ixmemex.evlador.gui.dashboard.TournamentRakePaid;
import com.ixmemex.evlador.gui.dashboard.TournamentWinnings;
import com.ixmemex.evlador.gui.dashboard.TournamentsPlayed;
import com.evlador.parser.model.TableType;

import java.util.List;

/** Tournament dashboard, as a page of numbers: the rows of the Swing tournament dashboard. */
public final class TournamentDashboard extends DashboardPage {

    public TournamentDashboard(String id, String title) {
        // Eleven statistics in this order; TournamentWinnings appears both as an instance here and
        // as the class passed last, so a change to one should be checked against the other.
        super(id, title, TableType.TOURNAMENTS, List.of(new TournamentsPlayed(), new HandsPlayed(),
                new BigBlindsWon100Hands(), new BuyInsWonTournament(), new DollarsWonPerTournament(),
                new TournamentWinnings(), new ReturnOnInvestment(), new InTheMoney(), new TournamentRakePaid(),
                new PreflopRaise(), new PostflopAggressionFrequency()), TournamentWinnings.class);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        // A new panel is created on each call; none is cached here.
        return new TournamentDashboardPanel();
    }

    @Override
    protected List<Class<? extends DashboardStat>> getStatClasses() {
        // Four classes, each also in the constructor list, in a different order from it.
        return List.of(TournamentWinnings.class, ReturnOnInvestment.class, TournamentsPlayed.class, InTheMoney.class);
    }
}
