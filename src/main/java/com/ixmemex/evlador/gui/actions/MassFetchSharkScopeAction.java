/*
 * Debug-labelled action that calls PlayerQueries.findRecentPlayers(1000) through the database task
 * service and then queries SharkScopeService for each returned player on a background thread. The
 * database query is submitted at high priority, and its result is awaited before the per-player
 * queries are queued.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.sharkscope.PlayerFilter;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.evlador.parser.model.Player;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;

public class MassFetchSharkScopeAction extends AbstractAction {

    /**
     * Each action instance has one worker thread, so repeated clicks queue their query runs one
     * after another instead of running them in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MassFetchSharkScopeAction() {
        super("Mass Fetch SharkScope Stuff");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // get() blocks the calling thread until the database task finishes; an
            // ExecutionException from the query is rethrown as an unchecked exception.
            List<Player> players = DatabaseTaskService.getInstance().submitCallable(() -> PlayerQueries.findRecentPlayers(1000), DatabaseTaskPriority.HIGH).get();
            // Each player is wrapped in a PlayerFilter with a null first argument, and the players
            // are queried in list order.
            executor.execute(() -> {
                for (Player player : players) {
                    SharkScopeService.getInstance().query(new PlayerFilter(null, player));
                }
            });
        } catch (ExecutionException e1) {
            throw new RuntimeException(e1);
        } catch (InterruptedException e1) {

        }

    }
}
