/*
 * Uploads the hero's ring game statistics as a form post. start checks the preference and hands
 * report to a daemon thread. report loads the statistics through TableStatsService, runs that load
 * on the DatabaseServer queue, and flattens the result with the VALUES table into name=value
 * pairs. Only a non-null server response records the day of the report. Every failure ends in a
 * log line and is not retried here.
 */
package com.ixmemex.evlador.comparetoself.report;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.parser.model.TableType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.util.WebRequests;
import com.evlador.parser.logger.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.ToDoubleFunction;

/**
 * Sends the hero's ring game figures for every comparison statistic to {@code statistics_report_url},
 * once the user has allowed statistics reporting. A report that was received is dated in
 * {@link UserDefaults#STATISTICS_REPORT_LAST_TIME} (yyyyMMdd).
 */
public final class StatisticsReportScheduler {

    /**
     * Holds one extractor per comparison statistic. As an EnumMap it iterates in the enum's
     * declaration order, so the form fields always come out in that order whatever the put order.
     */
    private static final Map<CompareToSelfOption, ToDoubleFunction<PlayerStatisticsReport>> VALUES = new EnumMap<>(CompareToSelfOption.class);

    static {
        VALUES.put(CompareToSelfOption.HANDS_PLAYED, s -> s.getCount(HandPlayerFact.TIMES_SEEN));
        VALUES.put(CompareToSelfOption.FLOPS_SEEN_PERCENTAGE, s -> s.getFlopSeenPercent());
        VALUES.put(CompareToSelfOption.VPIP, s -> s.getVpipPercent());
        VALUES.put(CompareToSelfOption.AGGRESSION_FACTOR, s -> s.getAggressionFactor());
        VALUES.put(CompareToSelfOption.AGGRESSION_FREQUENCY, s -> s.getAggressionFrequency());
        VALUES.put(CompareToSelfOption.TAKE_PER_100_HANDS, s -> s.getRawTakePer100Hands());
        VALUES.put(CompareToSelfOption.TAKE_PER_100_BBS, s -> s.getAverageTakePer100BB());
        VALUES.put(CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE, s -> s.getPreflopRaisePercent());
        VALUES.put(CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE, s -> s.getThreeBetPercent());
        VALUES.put(CompareToSelfOption.CHECK_RAISED_PERCENTAGE, s -> s.getCheckRaisedPercent());
        VALUES.put(CompareToSelfOption.CHECK_FOLDED_PERCENTAGE, s -> s.getCheckFoldedPercent());
        VALUES.put(CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE, s -> s.getCalledPreflopRaisePercent());
        VALUES.put(CompareToSelfOption.BLIND_STEAL_PERCENTAGE, s -> s.getBlindStealPercent());
        VALUES.put(CompareToSelfOption.SQUEEZE_BET_PREFLOP, s -> s.getSqueezeBetPercent());
        VALUES.put(CompareToSelfOption.WENT_TO_SHOWDOWN, s -> s.getWentToShowdownPercent());
        VALUES.put(CompareToSelfOption.WON_AT_SHOWDOWN, s -> s.getWonAtShowdownPercent());
        VALUES.put(CompareToSelfOption.WON_WITHOUT_SHOWDOWN, s -> s.getWonWithoutShowdownPercent());
    }

    private StatisticsReportScheduler() {
    }

    /** Sends the report in the background when reporting is allowed. */
    public static void start() {
        // Unless the preference is set, nothing is loaded or sent and no thread is started.
        if (!Preferences.getBoolean(UserDefaults.STATISTICS_REPORTING_ALLOWED)) {
            return;
        }
        Thread thread = new Thread(StatisticsReportScheduler::report, "StatisticsReport");
        // As a daemon, a report still waiting on the database or the network never keeps the
        // application open at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private static void report() {
        try {
            // The task is only built here. It does not run until the DatabaseServer queue picks it
            // up on the next line.
            FutureTask<PlayerStatisticsReport> task = TableStatsService.getInstance().loadTableStats(FilterSet.create(), TableType.RING_GAMES);
            DatabaseServer.getInstance().enqueueFuture(task, DatabaseTaskPriority.LOW);
            // Blocks the report thread, not the caller of start, until the low-priority database
            // work finishes. An exception from the task goes to the catch below.
            PlayerStatisticsReport statistics = task.get();
            // A null result sends no request and leaves the last report day unchanged.
            if (statistics == null) {
                Log.info("No hero statistics to report.");
                return;
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<CompareToSelfOption, ToDoubleFunction<PlayerStatisticsReport>> entry : VALUES.entrySet()) {
                // Puts & between pairs only after the first one, giving for example a=1.0&b=2.5.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Only the column name is URL-encoded. The value is the double's own text from
                // StringBuilder.append, such as 52.0 or 0.35.
                form.append(URLEncoder.encode(entry.getKey().getDatabaseColumn(), StandardCharsets.UTF_8))
                        .append('=').append(entry.getValue().applyAsDouble(statistics));
            }
            String response = WebRequests.postAndReadResponse(AppConfig.getProperty("statistics_report_url"), form.toString());
            if (response != null) {
                // The day is stored as an eight-digit int in yyyyMMdd form, so a later day is
                // always a larger number.
                Preferences.setInt(UserDefaults.STATISTICS_REPORT_LAST_TIME, Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
                Log.info("Statistics reported.");
            } else {
                Log.warning("Statistics report was not received.");
            }
        } catch (Exception e) {
            Log.warning("Unable to report statistics: " + e.getMessage());
        }
    }
}
