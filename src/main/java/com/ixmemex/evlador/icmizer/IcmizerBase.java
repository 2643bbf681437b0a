/*
 * Defines what a platform client must provide (status, discovery, and sending one hand or a
 * tournament) and sends every analytics event through track, which tags it with the app's instance
 * id. Event names are built by concatenation, so the strings passed in become part of the event
 * name.
 */
package com.ixmemex.evlador.icmizer;

import com.ixmemex.evlador.util.Analytics;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.evlador.parser.model.PokerNetwork;

import java.io.IOException;

/**
 * A client of the local ICMIZER program: finds out whether it runs and sends it a hand or a whole
 * tournament. Each use is counted as an analytics event.
 */
public abstract class IcmizerBase {

    public abstract ICMIZERStatus getStatus();

    public abstract DiscoveryResult discover() throws IOException;

    /**
     * Sends a single hand's text; the tournament variant loads hands itself from a tournament
     * number.
     */
    public abstract AnalysisResult analyzeHand(String handText, PokerNetwork pokerNetwork);

    public abstract AnalysisResult analyzeTournament(PokerNetwork pokerNetwork, String tournamentNumber) throws IOException;

    /** Counts a click on a Send to ICMIZER menu item, for a "hand" or a "tournament". */
    public static void logClick(String analyzedType) {
        track("icmizer_click_" + analyzedType);
    }

    /** Counts an opening of the ICMIZER web page offered when ICMIZER is missing. */
    public static void logWebLink() {
        track("icmizer_weblink");
    }

    /** Counts the outcome ("sent" or "failed") of sending a hand or tournament. */
    protected static void logEvent(String outcome, String analyzedType) {
        track("icmizer_" + outcome + "_" + analyzedType);
    }

    protected static void logStatus(ICMIZERStatus status) {
        // Lower-cases the enum name, so LOGIN_REQUIRED is tracked as
        // icmizer_status_login_required.
        track("icmizer_status_" + status.name().toLowerCase());
    }

    private static void track(String event) {
        Analytics.trackEvent(AppDiagnostics.getInstanceId(), event);
    }
}
