package com.ixmemex.evlador.session;

import java.util.function.Consumer;

/**
 * A presentation surface for the current session: session stats, the elapsed clock, the
 * status caption and the play-money switch. {@code SessionMonitor} pushes its state through
 * this view.
 */
public interface SessionView {

    /** Updates the session statistics. */
    void setSessionStats(String handsPlayedText, String tournamentsPlayedText, String handsPerHourText,
                         String dollarsWonText, String dollarsWonPerHourText);

    /** Updates the elapsed session clock; {@code stopped} indicates the session is stopped. */
    void setClock(int hours, int minutes, int seconds, boolean stopped);

    /** Updates the session status caption (e.g. the inactivity-reset timer line). */
    void setStatus(String text);

    /** Registers a handler for the play-money checkbox, receiving its new selected state. */
    void onPlayMoneyToggled(Consumer<Boolean> handler);
}
