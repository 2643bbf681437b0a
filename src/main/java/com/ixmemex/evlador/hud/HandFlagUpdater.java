/*
 * Saves a hand's starred flag through a query task submitted to the database server at medium
 * priority, instead of running the query on the caller's thread. When the auto-refresh preference
 * is on, the same task then asks the main frame to refresh its view. The class also acts as a
 * (hand summary, flag) callback: accept forwards straight to setHandFlag, so it can be passed
 * wherever such a BiConsumer is expected.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.summary.HandSummary;

import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.swing.SwingUtilities;

public class HandFlagUpdater implements BiConsumer<HandSummary, Boolean> {
    public void setHandFlag(final HandSummary hand, final Boolean flagValue) {
        // The hand number is read now, on the caller's thread; the network is read later, inside
        // the task.
        final long handNumber = hand.getHand().getHandNumber();
        // Executors.callable wraps the Runnable so it matches the submit signature, which also
        // takes a priority.
        DatabaseServer.getInstance().submit(Executors.callable(() -> {
            HandQueries.setStarred(hand.getPokerNetwork(), handNumber, flagValue);
            // The preference is read when the task runs, not when the flag is set.
            if (Preferences.getBoolean(UserDefaults.AUTO_REFRESH)) {
                // The task need not run on the event thread, so the Swing refresh is posted back
                // to it with invokeLater.
                SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().refreshView());
            }
        }), DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void accept(HandSummary handSummary, Boolean aBoolean) {
        setHandFlag(handSummary, aBoolean);
    }
}
