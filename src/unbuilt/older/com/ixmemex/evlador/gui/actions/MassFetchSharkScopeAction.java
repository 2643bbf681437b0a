/*
 * Queues SharkScope lookups for the 1000 most recently seen players. The player list is read
 * synchronously through the database server, then handed to a single background thread that
 * queries SharkScopeService2 one player at a time.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.FilterKey;
import com.ixmemex.evlador.sharkscope.SharkScopeService2;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;

public class MassFetchSharkScopeAction extends AbstractAction {

    /**
     * A single-thread executor runs the lookups in list order, and a second click queues its batch
     * behind the first instead of running alongside it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MassFetchSharkScopeAction() {
        super("Mass Fetch SharkScope Stuff");
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // submitAndWait blocks the calling thread until the query finishes. Ordering by
            // LASTSEEN descending with TOP 1000 picks the newest players first.
            final List<Player> list = DatabaseServer.getInstance().submitAndWait(() -> Services.getInstance().getDatabase().getQueryRunner().query("SELECT TOP 1000 casinoid, name FROM PLAYER ORDER BY LASTSEEN DESC", (resultSet, i) -> {
                String name = resultSet.getString("name");
                // Each row becomes a Player tied to the PokerNetwork found for its casinoId
                // column.
                PokerNetwork pokerNetwork = PokerNetwork.findById(resultSet.getInt("casinoId"));
                return new Player(pokerNetwork, name);
            }));
            executor.execute(() -> {
                for (Player player : list) {
                    SharkScopeService2.getInstance().query(new FilterKey(null, player));
                }
            });
        } catch (ExecutionException e1) {
            // A failed query is rethrown unchecked, while an interruption simply skips the fetch
            // without queuing anything.
            throw new RuntimeException(e1);
        } catch (InterruptedException e2) {
            // ignore
        }
    }
}
