/*
 * A ring game dashboard page: it passes the dashboard base the ring-game sections and
 * TotalWinnings, supplies RingGameDashboard as the Swing screen, and names four stat classes to
 * show.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.RingGameDashboard;
import com.ixmemex.evlador.gui.DashboardPanel;
import com.ixmemex.evlador.gui.dashboard.BigBlindsWon100Hands;
import com.ixmemex.evlador.gui.dashboard.DashboardStat;
import com.ixmemex.evlador.gui.dashboard.HandsPlayed;
import com.ixmemex.evlador.gui.dashboard.RakePaid;
import com.ixmemex.evlador.gui.dashboard.TotalWinnings;
import com.evlador.parser.model.TableType;

import java.util.List;

/** Ring game dashboard, as a page of numbers. */
public final class RingGameDetectorsPage extends DashboardPage {

    public RingGameDetectorsPage(String id, String title) {
        // TotalWinnings goes to the base constructor here and also heads the stat list below.
        super(id, title, TableType.RING_GAMES, DashboardPanel.ringGameSections(),
                TotalWinnings.class);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new RingGameDashboard();
    }

    @Override
    protected List<Class<? extends DashboardStat>> getStatClasses() {
        // List.of gives an unmodifiable list kept in this order.
        return List.of(TotalWinnings.class, BigBlindsWon100Hands.class,
                HandsPlayed.class, RakePaid.class);
    }
}
