/*
 * The singleton owns one single-thread scheduled executor, which start creates and stop discards,
 * so every pass runs on the same daemon thread, one after another. Each pass runs its database
 * queries through DatabaseServer.runAndWait and then calls
 * CustomFormulaProcessor.calculateAndStore for each player and kind of game. Ring games are always
 * done before tournaments.
 */
package com.ixmemex.evlador.customformulas;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.PlayerTableInfo;
import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background job that keeps the stored custom formula results up to date: every few minutes,
 * and whenever a refresh is requested, it computes the formulas for the players that have no
 * result yet or were seen since their result was stored, in each kind of game they played.
 */
public final class CustomFormulaPlayerFiller {

    private static final CustomFormulaPlayerFiller instance = new CustomFormulaPlayerFiller();

    private static final long INTERVAL_MINUTES = 5;

    /**
     * Null while the job is stopped. The synchronized methods guard every access to it.
     */
    private ScheduledExecutorService executor;

    public static CustomFormulaPlayerFiller getInstance() {
        return instance;
    }

    private CustomFormulaPlayerFiller() {
    }

    public synchronized void start() {
        // A second start while running does nothing, so the schedule is never doubled.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "CustomFormulaPlayerFiller");
                thread.setDaemon(true);
                return thread;
            });
            // The first pass runs one minute after start, and each later pass five minutes after
            // the previous one ends rather than after it began, so a long pass pushes the next one
            // back.
            executor.scheduleWithFixedDelay(this::fillAll, 1, INTERVAL_MINUTES, TimeUnit.MINUTES);
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            // Interrupts a pass in progress, which fill notices at its next player. A later start
            // builds a new executor.
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Runs a pass now, when the job is running. */
    public synchronized void requestRefresh() {
        if (executor != null) {
            // Queues an extra pass on the same thread, so it waits for any running pass and never
            // overlaps it. While the job is stopped, the request is dropped.
            executor.execute(this::fillAll);
        }
    }

    private void fillAll() {
        // Catching here keeps the job alive, because the executor never runs a scheduled task
        // again once it has thrown.
        try {
            fill(TableType.RING_GAMES);
            fill(TableType.TOURNAMENTS);
        } catch (RuntimeException e) {
            Log.error("Custom formula results could not be filled", e);
        }
    }

    void fill(TableType tableType) {
        // With no formulas loaded, no query is made.
        if (!CustomFormulaProcessor.getInstance().hasFormulas()) {
            return;
        }
        boolean tournament = tableType == TableType.TOURNAMENTS;
        // The player list is read in one database job. The formulas are then computed on this
        // thread, outside that job.
        List<Integer> playerIds = DatabaseServer.getInstance().runAndWait(() -> CustomFormulaManager.getPlayersToProcess(tableType));
        for (Integer playerId : playerIds) {
            // Checked once per player, so stop can end a long pass early, but every game of a
            // player already started is still processed.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // Returns one entry per kind of game the player played. Its network, play-money flag,
            // game type, table size and zoom flag decide which results are computed.
            List<PlayerTableInfo> games = DatabaseServer.getInstance().runAndWait(() -> CustomFormulaManager.findHudSummaries(playerId, tournament));
            for (PlayerTableInfo game : games) {
                CustomFormulaProcessor.getInstance().calculateAndStore(game.getNetwork(), game.isPlayMoney(), playerId,
                        tableType, game.getGameType(), game.getTableSize(), tournament, game.isZoomPoker(), null);
            }
        }
    }
}
