/*
 * Runs a single background worker that drains a queue of invalid hands into error reports and,
 * when auto verify is on, verifies stored hands in batches. analyze is a pure check on a loaded
 * hand, and record logs an invalid result and queues it for reporting. verifyHand loads a hand by
 * game id, analyses it, and writes the outcome to all four hand tables through the database queue.
 * The worker sleeps up to a minute when idle. record, onSettingChanged and stop wake it early by
 * notifying on the singleton's monitor.
 */
package com.ixmemex.evlador.analysis;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.ErrorReportVO;
import com.ixmemex.evlador.database.VerificationSql;
import com.ixmemex.evlador.database.customformulas.ErrorReportDao;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.HandLoader;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.Digests;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Checks hands for consistency: the takes of a hand's players must add up to minus its rake.
 * Hands are checked as they are imported; with auto verify on, a background thread also checks
 * the stored hands not yet verified, and with auto report on, invalid hands are saved as error
 * reports for upload.
 */
public class HandAnalyzer implements Runnable {

    /** The outcome of checking one hand. */
    public record HandAnalysis(boolean isInvalid, String invalidReason) {

        /**
         * Shared result for a valid hand, so a passing check allocates nothing.
         */
        public static final HandAnalysis NONE = new HandAnalysis(false, null);

        /**
         * Returns the same value as the invalidReason component, which is null for a valid hand.
         */
        public String getInvalidReason() {
            return invalidReason;
        }
    }

    /**
     * Every verification write and every unverified-id query runs against each of these tables, in
     * this order.
     */
    private static final String[] HAND_TABLES = {"RingGameHeroHand", "RingGamePlayerHand", "TournamentHeroHand", "TournamentPlayerHand"};
    /**
     * Upper bound on the number of game ids fetched by one verifyBatch call.
     */
    private static final int BATCH_SIZE = 100;
    /**
     * Longest idle sleep, in milliseconds; a notify ends it early.
     */
    private static final long IDLE_WAIT_MILLIS = 60000L;

    private static final HandAnalyzer instance = new HandAnalyzer();

    /**
     * Filled by record on whichever thread reports the hand and drained only by the worker in
     * sendReports, which is why it is a concurrent queue.
     */
    private final Queue<Map.Entry<Hand, HandAnalysis>> reportQueue = new ConcurrentLinkedQueue<>();
    /**
     * Volatile because stop clears it on another thread while the worker loop reads it.
     */
    private volatile boolean running;
    private Thread thread;

    public static HandAnalyzer getInstance() {
        return instance;
    }

    public static HandAnalysis analyze(Hand hand, HandSummary handSummary) {
        // The sum starts from the rake, and any total other than zero fails the check. For
        // example, rake 5 with takes +95, -50 and -50 sums to 0 and passes, while takes +100, -50
        // and -50 give 5 and fail.
        long total = hand.getRake();
        for (HandPlayerSummary playerSummary : handSummary.getPlayerSummaries()) {
            total += playerSummary.getTake();
        }
        if (total != 0) {
            return new HandAnalysis(true, "Chips do not balance: players' takes and rake add up to " + total);
        }
        return HandAnalysis.NONE;
    }

    /** Queues an invalid hand for an error report when auto report is on. */
    public void record(Hand hand, HandAnalysis analysis) {
        // Valid hands are neither logged nor queued.
        if (!analysis.isInvalid()) {
            return;
        }
        Log.warning("Invalid hand " + hand.getHandNumber() + ": " + analysis.invalidReason());
        if (Preferences.getBoolean(UserDefaults.HAND_VERIFICATION_AUTO_REPORT)) {
            reportQueue.add(Map.entry(hand, analysis));
            // Wakes the worker so the report is sent without waiting out the idle sleep.
            wakeUp();
        }
    }

    /**
     * Loads a stored hand, checks it and writes the result to the hand tables. Blocks on the
     * database queue, so it must not run on the database thread.
     */
    public HandAnalysis verifyHand(final int gameId) {
        HandAnalysis analysis;
        try {
            Hand hand = HandLoader.loadHand(gameId);
            analysis = analyze(hand, new HandSummary(hand));
            record(hand, analysis);
        } catch (Exception e) {
            Log.error("Cannot verify hand " + gameId + ": " + e.getMessage());
            analysis = new HandAnalysis(true, "Hand cannot be loaded");
        }
        // Copied into a final local because the lambda below cannot capture the reassigned
        // variable.
        final HandAnalysis result = analysis;
        // Blocks until the writes have run, so when verifyHand returns the hand is already marked
        // in every table.
        DatabaseServer.getInstance().submitAndWait(() -> {
            for (String table : HAND_TABLES) {
                DatabaseServer.getInstance().getJdbcTemplate().executeUpdate(VerificationSql.markVerifiedSql(table),
                        result.isInvalid(), result.invalidReason(), gameId);
            }
            return null;
        });
        return result;
    }

    public synchronized void start() {
        // A second start while the worker is running is ignored, so there is only ever one worker
        // thread.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this, "HandAnalyzer");
        // A daemon thread, so the worker does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        // Only clears the flag and wakes a waiting worker. A worker in the middle of a batch
        // finishes the hand it is on, because verifyBatch checks the flag before each hand.
        running = false;
        notifyAll();
    }

    /** Called after a hand verification setting was saved. */
    public void onSettingChanged(UserDefaults setting) {
        // Only switching auto verify on clears the stored results. Switching it off, or changing
        // auto report, just wakes the worker so it rereads the settings.
        if (setting == UserDefaults.HAND_VERIFICATION_AUTO_VERIFY && Preferences.getBoolean(setting)) {
            // Hands found invalid before are checked again.
            DatabaseServer.getInstance().submitLowPriority(() -> {
                for (String table : HAND_TABLES) {
                    DatabaseServer.getInstance().getJdbcTemplate().executeUpdate(VerificationSql.clearVerificationSql(table));
                }
            });
        }
        wakeUp();
    }

    /**
     * Handles the change exactly as onSettingChanged does, under a second name.
     */
    public void preferenceChanged(UserDefaults setting) {
        onSettingChanged(setting);
    }

    /**
     * Synchronized because notifyAll requires holding the monitor the worker waits on.
     */
    private synchronized void wakeUp() {
        notifyAll();
    }

    @Override
    public void run() {
        while (running) {
            // Stays false when auto verify is off, a batch found nothing, or an exception
            // occurred. Only then does the loop sleep, so a batch that found hands is followed
            // straight away by the next one.
            boolean verified = false;
            try {
                sendReports();
                verified = Preferences.getBoolean(UserDefaults.HAND_VERIFICATION_AUTO_VERIFY) && verifyBatch();
            } catch (Exception e) {
                // Errors are logged and the loop continues, so one failing report or query does
                // not end the worker.
                Log.error("Hand analyzer error: " + e.getMessage());
            }
            if (!verified) {
                synchronized (this) {
                    try {
                        // Both conditions are checked again under the lock, and record's notify
                        // and stop both need that lock. So a report or stop that arrives after
                        // this check cannot slip in before the wait begins.
                        if (running && reportQueue.isEmpty()) {
                            wait(IDLE_WAIT_MILLIS);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker thread.
                        return;
                    }
                }
            }
        }
    }

    /** Verifies one batch of unverified hands; false when none were left. */
    private boolean verifyBatch() {
        // Filled inside the database task and read only after submitAndWait has returned.
        final List<Integer> gameIds = new ArrayList<>();
        DatabaseServer.getInstance().submitAndWait(() -> {
            for (String table : HAND_TABLES) {
                // Tables are tried in order, and the first one with unverified hands supplies the
                // whole batch, so a batch never mixes tables.
                if (gameIds.isEmpty()) {
                    gameIds.addAll(DatabaseServer.getInstance().getJdbcTemplate().queryForList(
                            VerificationSql.selectUnverifiedIdsSql(table, BATCH_SIZE), (rs, rowNum) -> rs.getInt("gameid")));
                }
            }
            return null;
        });
        for (Integer gameId : gameIds) {
            // Checked before every hand, so stop takes effect within one hand rather than after a
            // whole batch.
            if (!running) {
                break;
            }
            verifyHand(gameId);
        }
        // True when work was found, which tells run to look for the next batch without sleeping.
        return !gameIds.isEmpty();
    }

    private void sendReports() throws Exception {
        Map.Entry<Hand, HandAnalysis> entry;
        while ((entry = reportQueue.poll()) != null) {
            Hand hand = entry.getKey();
            String text = hand.getHandHistoryText();
            // The report key is the lowercase SHA-1 hex of the network, hand number and history
            // text joined together, so the same hand always gives the same key.
            String hash = Digests.sha1Hex(String.valueOf(hand.getPokerNetwork()) + hand.getHandNumber() + text).toLowerCase(Locale.ENGLISH);
            FutureTask<Boolean> hasReport = ErrorReportDao.hasReport(hash);
            // The existence check runs as a medium-priority database task, and get below blocks
            // the worker until that task has run.
            DatabaseServer.getInstance().submitCallableWithPriority(Executors.callable(hasReport), DatabaseTaskPriority.MEDIUM);
            // A hand already stored under this hash is not reported again.
            if (!hasReport.get()) {
                ErrorReportDao.insertReport(new ErrorReportVO(hash, hand.getPokerNetwork(), hand.getTableName(),
                        entry.getValue().invalidReason(), text));
            }
        }
    }
}
