/*
 * Polls the database for play-money cash tables or tournaments, first at once and then ten seconds
 * after each previous run, and posts a ChipTypeDetectedEvent once either is found. Each run hands
 * both queries to the database server at low priority; after a positive result, later runs return
 * without querying.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.TableQuery;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.ChipTypeDetectedEvent;
import com.ixmemex.evlador.util.ThreadFactories;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ChipTypeDetectorService {

    public void start() {
        ChipTypeCheckTask task = new ChipTypeCheckTask();
        Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("Chip type detector")).
                scheduleWithFixedDelay(task, 0, 10, TimeUnit.SECONDS);
    }

    private static class ChipTypeCheckTask implements Runnable {

        /**
         * Written on the database thread and read on the scheduler thread, hence volatile; nothing
         * resets it once it is true.
         */
        private volatile boolean detected = false;

        @Override
        public void run() {
            if (detected) {
                return;
            }

            DatabaseServer.getInstance().submitRunnable(() -> {
                boolean cashDetected = TableQuery.hasPlayMoneyTables();
                boolean tourneyDetected = TournamentQueries.hasPlayMoneyTournaments();
                detected = cashDetected || tourneyDetected;
                if (detected) {
                    AppEventBus.getInstance().post(new ChipTypeDetectedEvent());
                }
            }, DatabaseTaskPriority.LOW);
        }
    }
}
