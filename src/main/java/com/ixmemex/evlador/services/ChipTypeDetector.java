/*
 * Polls the database every ten seconds for play-money cash tables or tournaments. The first time
 * either exists, it posts a ChipTypeDetectedEvent on the Swing event thread. start creates one
 * check task and a single-threaded scheduler. The task hands the queries to the database server at
 * low priority and keeps a flag that turns later runs into no-ops once play money has been found.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.ChipTypeDetectedEvent;
import com.ixmemex.evlador.database.PokerTableQueries;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.util.ThreadFactories;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class ChipTypeDetector {

    public void start() {
        final ChipTypeCheckTask chipTypeCheckTask = new ChipTypeCheckTask();
        // The first check runs at once, and each later one waits ten seconds after the previous
        // run returns; the scheduler thread is named through the thread factory.
        Executors.newSingleThreadScheduledExecutor(ThreadFactories.create("Chip type detector"))
                .scheduleWithFixedDelay(chipTypeCheckTask, 0, 10, TimeUnit.SECONDS);
    }

    private static class ChipTypeCheckTask implements Runnable {

        /**
         * Written inside the submitted database task and read at the start of each scheduled run,
         * so volatile makes the result visible across those threads.
         */
        private volatile boolean chipTypeFound = false;

        @Override
        public void run() {
            // once play money data has been seen, further checks are skipped
            if (chipTypeFound) {
                return;
            }
            DatabaseServer.getInstance().submit(() -> {
                boolean playType = PokerTableQueries.hasPlayMoneyTables();
                boolean playTournamentType = TournamentQueries.hasPlayMoneyTournaments();
                // Assigned on every check, so it stays false while neither query finds play money.
                chipTypeFound = playType || playTournamentType;
                if (chipTypeFound) {
                    // Posting is deferred to the Swing event thread so subscribers can work with
                    // UI components directly.
                    SwingUtilities.invokeLater(() -> {
                        AppEventBus.getInstance().post(new ChipTypeDetectedEvent());
                    });
                }
            }, DatabaseTaskPriority.LOW);
        }
    }
}
