/*
 * Keeps the session overview panel current. Event bus handlers for table switches, table moves,
 * tournament summaries and parsed hands each queue a statistics refresh on a single worker thread;
 * the refresh runs three blocking database queries and posts the formatted numbers to the panel's
 * labels on the Swing thread. A separate scheduler calls tickClock once a second to draw the
 * elapsed time and enforce inactivity. When no activity has been seen for the configured minutes,
 * it freezes the shown period, marks the session inactive and creates a new session. The next
 * activity flag resumes the clock. start() must be called before any events are received or the
 * clock runs.
 */
package com.ixmemex.evlador.session;

import com.ixmemex.evlador.database.PlayerStats;
import com.ixmemex.evlador.database.SessionFactory;
import com.ixmemex.evlador.database.StatsRecord;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandParsedEvent;
import com.ixmemex.evlador.event.TableMovedEvent;
import com.ixmemex.evlador.event.TableSwitchedEvent;
import com.ixmemex.evlador.event.TournamentParsedEvent;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.Seconds;

/**
 * Updates the session overview panel's statistics and clock. Monitors for table moves, tournaments and hands in
 * order to start the session clock.
 */
public class SessionMonitor {

    private final SessionOverviewPanel overview;
    private final ExecutorService executor;
    /**
     * Chip type that filters every statistics query; it is changed by the play money check box or
     * by setChipType.
     */
    private ChipType chipType = ChipType.CASH;
    /**
     * Minutes without activity before the session is reset; -1 disables the check. It is read on
     * the clock thread and written by the setters.
     */
    private volatile int inactivityResetMinutes = -1;
    /**
     * Set by the event handlers and consumed by tickClock, which clears it after recording the
     * activity time.
     */
    private volatile boolean hasNewHands = false;
    /**
     * While true, the clock shows pausedPeriod instead of live elapsed time, and the inactivity
     * check is skipped.
     */
    private volatile boolean sessionInactive = false;
    private volatile Period pausedPeriod = null;
    /**
     * Inactivity is measured from this instant; a failed reset also restarts it here so a reset is
     * not retried every second.
     */
    private DateTime lastActivity = DateTime.now();

    public SessionMonitor(SessionOverviewPanel overview) {
        // A single thread runs refreshes one at a time in submit order, so their label updates
        // never interleave.
        this.executor = Executors.newSingleThreadExecutor(ThreadFactories.create("Session Monitor Thread"));
        this.overview = overview;
        this.inactivityResetMinutes = Preferences.getInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES);
        // The listener runs on the Swing thread and only queues the refresh, so the UI does not
        // wait for the database.
        overview.getPlayMoneyCheckBox().addActionListener(e -> {
            chipType = overview.getPlayMoneyCheckBox().isSelected() ? ChipType.PLAY_MONEY : ChipType.CASH;
            updateStatistics();
        });
    }

    public void start() {
        AppEventBus.getInstance().register(this);
        startClock();
    }

    /**
     * Unlike setInactivityTimeout, a non-positive value leaves the setting unchanged, and nothing
     * is persisted or shown.
     */
    public void setInactivityMinutes(int minutes) {
        if (minutes > 0) {
            this.inactivityResetMinutes = minutes;
        } else {
            Log.error("Inactivity period must be at least one minute.");
        }
    }

    private void startClock() {
        Runnable runnable = this::tickClock;
        // This local shadows the executor field. Keeping the clock on its own thread means slow
        // statistics queries never delay ticks.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(ThreadFactories.create(
                "Session clock thread"));
        // The first tick runs immediately, then once per second. With scheduleAtFixedRate, an
        // exception escaping tickClock cancels all later ticks.
        executor.scheduleAtFixedRate(runnable, 0, 1, TimeUnit.SECONDS);
    }

    private void onReset() {
    }

    public void setChipType(ChipType chipType) {
        this.chipType = chipType;
    }

    @Subscribe private void onGameEvent(TableSwitchedEvent gameEvent) {
        updateStatistics();
    }

    /**
     * This event is also posted by tickClock when it resumes a stopped clock, so it marks activity
     * again and refreshes.
     */
    @Subscribe public void onNewSession(TableMovedEvent newSessionEvent) {
        // Starts session clock when move to table
        hasNewHands = true;
        updateStatistics();
    }

    @Subscribe public void onHandPlayed(TournamentParsedEvent tournamentEvent) {
        // Do not start session clock when import old tournaments.
        if (tournamentEvent.getTournamentSummary().getStartDate().isBefore(SessionManager.getInstance().getSessionStartTime())) {
            return;
        }

        hasNewHands = true;
        updateStatistics();
    }

    @Subscribe public void onTournamentHand(HandParsedEvent handEvent) {
        // Do not start clock when importing old tournament hands
        if (handEvent.getHand().getStartTime().isBefore(SessionManager.getInstance().getSessionStartTime())) {
            return;
        }
        hasNewHands = true;
        updateStatistics();
    }

    /**
     * The three query calls block this worker thread until the database server has run each task.
     * The derived values are then handed to the Swing thread.
     */
    private void updateStatistics() {
        Callable callable = () -> {
            try {
                PlayerStats ringStats = SessionQueries.ringGameStats(chipType);
                PlayerStats tournamentStats = SessionQueries.tournamentStats(chipType);
                StatsRecord tournaments = SessionQueries.moneyStats(chipType);

                final long tournamentWinnings = tournaments.getWins();
                final double hours = sessionHours();
                final long tournamentsPlayed = tournaments.getTotal();
                final long ringGameHands = ringStats.getFactCount(HandPlayerFact.TIMES_SEEN);
                final long tournamentHands = tournamentStats.getFactCount(HandPlayerFact.TIMES_SEEN);

                // Amounts are in hundredths of the currency unit and are divided by 100 only when
                // displayed.
                final long dollarsWon = ringStats.getMinId() + tournamentWinnings;
                final long totalHandsPlayed = ringGameHands + tournamentHands;
                // Example: 90 hands over 1.5 hours gives 60 per hour, and 4500 won gives 3000 per
                // hour, which is displayed as 30.00. If hours is 0, the double division yields
                // Infinity, or NaN for zero, which the cast turns into Long.MAX_VALUE or 0.
                final long handsPerHour = (long) (totalHandsPlayed / hours);
                final long dollarsWonPerHour = (long) (dollarsWon / hours);
                final boolean playMoneySelected = chipType == ChipType.PLAY_MONEY;

                // Each value label sits above the caption added after it in SessionOverviewPanel.
                // For example, tournamentsPlayed goes to handsPlayedAltLabel, which is shown over
                // the tournaments-played caption.
                SwingUtilities.invokeLater(() -> {
                    overview.getHandsPlayedLabel().setText(NumberFormats.dashIntegerFormat().format(totalHandsPlayed));
                    overview.getHandsPlayedAltLabel().setText(NumberFormats.dashIntegerFormat().format(tournamentsPlayed));
                    overview.getTournamentsPlayedLabel().setText(NumberFormats.dashIntegerFormat().format(handsPerHour));
                    overview.getHandsPerHourLabel().setText(NumberFormats.currencyFormat(playMoneySelected).format(dollarsWon / 100d));
                    overview.getDollarsWonLabel().setText(NumberFormats.currencyFormat(playMoneySelected).format(dollarsWonPerHour / 100d));
                });
            } catch (InterruptedException ignored) {
            } catch (ExecutionException e) {
                Log.error(e);
            }
            return null;
        };
        executor.submit(callable);
    }

    private double sessionHours() {
        DateTime sessionStartTime = SessionManager.getInstance().getSessionStartTime();
        Seconds seconds = Seconds.secondsBetween(sessionStartTime, DateTime.now());
        // Uses whole seconds, so 5400 seconds gives 1.5 hours.
        return (double) seconds.getSeconds() / 3600d;
    }

    private void tickClock() {
        final JLabel label = this.overview.getElapsedTimeLabel();
        DateTime sessionStartTime = SessionManager.getInstance().getSessionStartTime();

        // A Period with the standard type puts full days in its days field, so getHours only
        // covers the remainder: a 26-hour session shows 02:00:00.
        Period period = !sessionInactive ? new Period(sessionStartTime, DateTime.now()) : pausedPeriod;
        final int hour = period.getHours();
        final int minutes = period.getMinutes();
        final int seconds = period.getSeconds();

        // A stopped clock resumes on the first tick after activity. Because hasNewHands is still
        // true here, the block below records the activity time in the same tick.
        if (sessionInactive && hasNewHands) {
            try {
                sessionInactive = false;
                pausedPeriod = null;
                Log.info("Session clock started after one hand played or after reset session.");
                AppEventBus.getInstance().post(new TableMovedEvent());
            } catch (Exception e) {
                lastActivity = DateTime.now();
                Log.error("Cannot reset, due to inactivity, session: " + e.getMessage());
            }
        }

        if (inactivityResetMinutes > 0) {
            if (hasNewHands) {
                lastActivity = DateTime.now();
                hasNewHands = false;
            } else if (!sessionInactive) {
                final int delta = inactivityResetMinutes;
                final Period inactivePeriod = new Period(lastActivity, DateTime.now());
                // Days are ignored, so a gap of 1 hour 5 minutes counts as 65, while a gap longer
                // than a day counts only its leftover hours and minutes.
                final int inactiveMinutes = inactivePeriod.getHours() * 60 + inactivePeriod.getMinutes();
                // Example: with a threshold of 30, a 65-minute gap stops the session, while 29
                // minutes does nothing.
                if (inactiveMinutes >= delta) {
                    try {
                        Log.info("Stopping session and creating new one, after " + delta + " minutes of inactivity.");
                        hasNewHands = false;
                        sessionInactive = true;
                        // Freezes the clock at the current reading until activity resumes it.
                        pausedPeriod = period;
                        SessionFactory.createSession();
                    } catch (Exception e) {
                        lastActivity = DateTime.now();
                        Log.error("Cannot stop session due to inactivity, error: " + e.getMessage());
                    }
                }
            }
        }

        // Leading non-breaking spaces indent the clock text
        String text = "<html>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + String.format("%02d:%02d:%02d\n", hour, minutes, seconds);

        if (sessionInactive) {
            String m = Messages2.getMessage("sessionoverview.stopped");
            StringBuilder symbols = new StringBuilder();
            // Pads the message with non-breaking spaces up to 18 characters so it lines up under
            // the clock. A 7-character message gets 11 spaces, and one of 18 or more gets none.
            int length = 18 - m.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    symbols.append("&nbsp;");
                }
            }
            text += "<br>" + symbols + m;
        }
        text += "</html>";
        String finalText = text;
        // The text is built on the clock thread, but only the Swing thread touches the label.
        SwingUtilities.invokeLater(() -> label.setText(finalText));
    }

    /**
     * A non-positive value disables the timer and persists -1. A positive value restarts the wait
     * from now, so earlier idle time does not count.
     */
    public void setInactivityTimeout(int minutes) {
        if (minutes <= 0) {
            Log.info("Disabling session inactivity timer.");
            minutes = -1;
            this.inactivityResetMinutes = minutes;
        } else {
            this.inactivityResetMinutes = minutes;
            this.lastActivity = DateTime.now();
            Log.info("Inactivity timer set to " + inactivityResetMinutes + " minutes");
        }
        Preferences.setInt(UserDefaults.SESSION_INACTIVITY_RESET_IN_MINUTES, minutes);
        overview.setResetText(inactivityText(minutes));
    }

    /**
     * Example: 15 gives the title followed by "15" and the localized minutes word on a second
     * line; 0 or less shows "---".
     */
    public static String inactivityText(int minutes) {
        String caption = "---";
        if (minutes > 0) {
            caption = minutes + " " + Messages2.getMessage("periodformatter.minutes");
        }

        return "<html>" +
                Messages2.getMessage("resetsessioninactivity.title") +
                ":<br>" +
                caption +
                "</html>";
    }


}
