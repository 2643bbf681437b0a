/*
 * Tracks the live session: it reacts to table, hand and refresh events from the app event bus and
 * recomputes session totals and hourly rates. It also drives a once-per-second clock, pushing
 * everything to a SessionView on the Swing event thread. A Stopwatch accrues paused time, which
 * both the clock and the per-hour rates subtract from the session span. Each tick also runs an
 * inactivity timer that stops the session after a set number of idle minutes and revives it when a
 * hand arrives. start must be called to register for events and begin ticking.
 */
package com.ixmemex.evlador.session;

import com.ixmemex.evlador.database.customformulas.SessionTracking;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandParsedEvent;
import com.ixmemex.evlador.event.SessionRefreshEvent;
import com.ixmemex.evlador.event.TableOpenedEvent;
import com.ixmemex.evlador.event.TournamentParsedEvent;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

public class SessionMonitor {
    /**
     * The view that renders the session stats and clock. May be a multicasting wrapper (see
     * {@link BroadcastSessionView}).
     */
    private final SessionView view;


    /**
     * A single thread runs every refresh, so the database queries of successive refreshes never
     * overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.named("Session Monitor Thread"));

    private ChipType chipType = ChipType.CASH;
    private volatile int inactivityResetMinutes = -1;
    /**
     * Set by hand and table events and consumed by tick, where it restarts the idle window and
     * revives a stopped session.
     */
    private volatile boolean handPlayed = false;
    private volatile boolean stopped = false;
    /**
     * The clock reading frozen at the moment the inactivity timer stopped the session; tick shows
     * it while stopped.
     */
    private volatile Period pausedPeriod = null;
    private volatile DateTime lastActivity = DateTime.now();
    private final Stopwatch stopwatch = new Stopwatch(System::currentTimeMillis);

    public SessionMonitor(final SessionView view) {
        this.view = view;

        // load last saved preference
        inactivityResetMinutes = Preferences.getInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES);

        // The toggle switches which chip type the queries filter on and refreshes the totals at
        // once.
        view.onPlayMoneyToggled(playMoney -> {
            chipType = playMoney ? ChipType.PLAY_MONEY : ChipType.CASH;
            refreshView();
        });
    }

    public void start() {
        AppEventBus.getInstance().register(this);
        startClock();
    }

    /**
     * Unlike updateInactivityPeriod, this neither persists the value, restarts the idle window nor
     * updates the caption. Non-positive values are logged and ignored, keeping the old setting.
     */
    public void setInactivityPeriod(final int period) {
        if (period > 0) {
            this.inactivityResetMinutes = period;
        } else {
            Log.error("Inactivity period must be at least one minute.");
        }
    }

    private void startClock() {
        final Runnable clockUpdate = this::tick;
        Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("Session clock thread")).scheduleAtFixedRate(clockUpdate, 0L, 1L, TimeUnit.SECONDS);
    }

    private void reserved() {
    }

    /**
     * Pauses the session: the stopwatch starts accruing paused time, which the elapsed clock excludes.
     *
     * @return false if the session is stopped, true otherwise (also when it was already paused)
     */
    public boolean tryPause() {
        if (stopped) {
            return false;
        }
        // start returns false when the stopwatch is already running, so a second pause logs and
        // refreshes nothing.
        if (stopwatch.start()) {
            Log.info("Session paused.");
            refreshView();
        }
        return true;
    }

    /** Resumes a paused session and restarts the inactivity window. */
    public void resume() {
        if (stopwatch.stop()) {
            // Restarting the window stops the paused stretch from counting as idle time on the
            // next tick.
            lastActivity = DateTime.now();
            Log.info("Session resumed.");
            refreshView();
        }
    }

    /** Whether the pause stopwatch is running, i.e. the session is currently paused. */
    public boolean isTiming() {
        return stopwatch.isRunning();
    }

    public void setChipType(ChipType chipType) {
        this.chipType = chipType;
    }

    @Subscribe
    private void onSessionRefresh(SessionRefreshEvent event) {
        refreshView();
    }

    @Subscribe
    public void onNewSession(TableOpenedEvent event) {
        // A newly opened table zeroes the accrued pause time and stops the stopwatch. handPlayed
        // then lets tick revive a stopped session and restart the idle window.
        stopwatch.reset();
        handPlayed = true;
        refreshView();
    }

    @Subscribe
    public void onTournamentHand(TournamentParsedEvent event) {
        // Hands whose start precedes the current session start neither resume the session nor
        // count as activity.
        if (event.getTournamentSummary().getStartDate().isBefore(SessionManager.getInstance().getSessionStartTime())) {
            return;
        }
        resumeForHand();
        handPlayed = true;
        refreshView();
    }

    @Subscribe
    public void onCashHand(HandParsedEvent event) {
        if (event.getHand().getStartTime().isBefore(SessionManager.getInstance().getSessionStartTime())) {
            return;
        }
        resumeForHand();
        handPlayed = true;
        refreshView();
    }

    /** A played hand resumes a paused session (no-op if it isn't currently paused). */
    private void resumeForHand() {
        // Unlike resume, this leaves lastActivity alone; the handPlayed flag set by the caller
        // refreshes it on the next tick.
        if (stopwatch.stop()) {
            Log.info("Session resumed by a hand played.");
        }
    }

    private void refreshView() {
        final Callable<Object> callable = () -> {
            try {
                // Each query blocks this worker thread until the database server has run it.
                final HandStatistics ringGameStatistics = SessionQueries.queryRingGames(chipType);
                final HandStatistics tournamentStatistics = SessionQueries.queryTournaments(chipType);
                final Snapshot tournamentSummary = SessionQueries.queryTournamentSummary(chipType);
                final long tournamentWinningsInCents = tournamentSummary.getTotalInCents();
                final double hours = getSessionHours();
                final long numTournaments = tournamentSummary.getTotalCount();
                final long handsPlayedRingGames = ringGameStatistics.getFactCount(HandPlayerFact.TIMES_SEEN);
                final long handsPlayedTournaments = tournamentStatistics.getFactCount(HandPlayerFact.TIMES_SEEN);
                // The player statistics row carries the take in cents in its hand-count slot.
                final long totalDollarsWonInCents = ringGameStatistics.getHandCount() + tournamentWinningsInCents;
                final long totalHandsPlayed = handsPlayedRingGames + handsPlayedTournaments;
                // This divides a long by a double, so 120 hands over 1.5 hours gives 80. With zero
                // hours, the cast turns positive, zero and negative totals into Long.MAX_VALUE, 0
                // and Long.MIN_VALUE.
                final long totalHandsPlayedPerHour = (long) (totalHandsPlayed / hours);
                final long totalDollarsWonPerHour = (long) (totalDollarsWonInCents / hours);
                final boolean playMoney = chipType == ChipType.PLAY_MONEY;

                // The view is Swing, so the update is handed to the event thread. Amounts are
                // divided by 100 to show cents as currency, so 12345 becomes 123.45.
                SwingUtilities.invokeLater(() -> {
                    view.setSessionStats(
                            NumberFormats.getIntegerDashFormat().format(totalHandsPlayed),
                            NumberFormats.getIntegerDashFormat().format(numTournaments),
                            NumberFormats.getIntegerDashFormat().format(totalHandsPlayedPerHour),
                            NumberFormats.getSymbolCurrencyFormat(playMoney).format(totalDollarsWonInCents / 100.0),
                            NumberFormats.getSymbolCurrencyFormat(playMoney).format(totalDollarsWonPerHour / 100.0));
                });
            } catch (InterruptedException ignored) {
            } catch (final ExecutionException e) {
                Log.error(e);
            }
            return null;
        };
        executor.submit(callable);
    }

    /** Elapsed session hours, excluding the time accrued on the pause stopwatch. */
    private double getSessionHours() {
        // Example: the session started 10:00, it is now 12:00, and 30 minutes are accrued on the
        // stopwatch. The end moves to 11:30, giving 5400 seconds, so 1.5 hours. Stopwatch time is
        // in milliseconds because it reads System.currentTimeMillis, matching
        // DateTime.minus(long).
        final Seconds seconds = Seconds.secondsBetween(
                SessionManager.getInstance().getSessionStartTime(),
                DateTime.now().minus(stopwatch.getElapsed()));
        return seconds.getSeconds() / 3600.0;
    }

    private void tick() {
        final DateTime sessionStartTime = SessionManager.getInstance().getSessionStartTime();
        // Frozen (pre-pause) duration while stopped; otherwise now minus the accumulated pause time,
        // so paused idle time is excluded from the clock and rate/hour calculations.
        final Period period = (!stopped)
                ? new Period(sessionStartTime, DateTime.now().minus(stopwatch.getElapsed()))
                : pausedPeriod;

        final int hours = period.getHours();
        final int minutes = period.getMinutes();
        final int seconds = period.getSeconds();

        // handle re-join session after inactivity reset
        if (stopped) {
            // A hand or table event while stopped revives the session. Posting TableOpenedEvent
            // lets subscribers such as onNewSession zero the stopwatch, set handPlayed and
            // refresh. The hours, minutes and seconds for this tick were taken before the revival,
            // so the frozen time shows once more.
            if (handPlayed) {
                try {
                    stopped = false;
                    pausedPeriod = null;
                    Log.info("Session clock started after one hand played or after reset session.");

                    AppEventBus.getInstance().post(new TableOpenedEvent());
                } catch (Exception ex) {
                    // don't throw exception
                    lastActivity = DateTime.now();
                    Log.error("Cannot reset, due to inactivity, session: " + ex.getMessage());
                }
            }
        }


        // don't do anything if not enabled
        if (inactivityResetMinutes > 0) {
            // Activity since the last tick restarts the idle window instead of being measured
            // against it.
            if (handPlayed) {
                lastActivity = DateTime.now();
                handPlayed = false;

            } else if (!stopped && !stopwatch.isRunning()) {
                // Idle time is measured only while the session runs and is not paused. Example:
                // with a 30-minute setting, lastActivity 12:00 and now 12:31, totalMinutes is 31.
                // The session then stops and its clock freezes at this tick's period.
                final Period inactivityPeriod = new Period(lastActivity, DateTime.now());
                final int totalMinutes = inactivityPeriod.getHours() * 60 + inactivityPeriod.getMinutes();
                if (totalMinutes >= inactivityResetMinutes) {
                    try {
                        Log.info("Stopping session and creating new one, after " + inactivityResetMinutes + " minutes of inactivity.");
                        handPlayed = false;
                        stopped = true;
                        pausedPeriod = period;

                        SessionTracking.currentSession();
                    } catch (Exception ex) {
                        // don't throw exception
                        lastActivity = DateTime.now();
                        // lastActivity is reset, so a failing stop is retried only after another
                        // full idle period. stopped and pausedPeriod keep what was set before the
                        // failure.
                        Log.error("Cannot stop session due to inactivity, error: " + ex.getMessage());
                    }
                }
            }
        }

        // Copied so the event-thread lambda shows the state as of this tick, not a later one.
        final boolean stoppedFlag = stopped;
        SwingUtilities.invokeLater(() -> view.setClock(hours, minutes, seconds, stoppedFlag));
    }

    /** Applies and stores a new inactivity period; a non-positive value disables the timer. */
    public void updateInactivityPeriod(final int numberOfMinutes) {
        // Zero or negative stores -1 and disables the timer. A positive value also restarts the
        // idle window, so it counts from now. The stored value is persisted either way, and the
        // caption is built from the argument, so a disabled timer reads ---.
        if (numberOfMinutes <= 0) {
            Log.info("Disabling session inactivity timer.");
            this.inactivityResetMinutes = -1;

        } else {
            this.inactivityResetMinutes = numberOfMinutes;
            lastActivity = DateTime.now();
            Log.info("Inactivity timer set to " + this.inactivityResetMinutes + " minutes");
        }

        Preferences.setInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES, this.inactivityResetMinutes);

        view.setStatus(formatInactivityLabel(numberOfMinutes));
    }

    /**
     * Formats the inactivity-status caption. A non-positive period renders as {@code "---"}.
     */
    public static String formatInactivityLabel(int period) {
        String caption;
        if (period > 0) {
            caption = period + " " + Translations.get("periodformatter.minutes");
        } else {
            caption = "---";
        }
        // Example: 15 yields the title, a colon, a line break, then 15 and the translated minutes
        // word. The html wrapper makes Swing render the br.
        return "<html>" + Translations.get("resetsessioninactivity.title") + ":<br>" + caption + "</html>";
    }
}
