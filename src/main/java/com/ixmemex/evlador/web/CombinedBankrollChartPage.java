package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.CombinedBankrollPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.chart.ChartDataMerger;
import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.TimeSeriesPoint;
import com.ixmemex.evlador.model.ringgame.PeriodStats;
import com.ixmemex.evlador.model.tournaments.TournamentPeriodStats;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jfree.data.time.RegularTimePeriod;

/**
 * The Combined Bankroll page.
 *
 * <p>The chart data is prepared on a background thread and sent to the page as
 * JSON; the page reports back what the user asked for.</p>
 */
public final class CombinedBankrollChartPage extends WebScreenHost {

    /**
     * The filter the chart is computed against. {@code null} until one has been
     * applied.
     */
    private volatile FilterSet filter;

    /** The JSON last sent to the page, replayed when it asks for a ready. */
    private volatile String cachedJson;

    /**
     * The page is drawn from line-chart.html; the Swing screen stands in for it whenever no
     * browser is attached.
     */
    public CombinedBankrollChartPage(String text, String concreteClassName) {
        super(text, concreteClassName, "line-chart.html");
    }

    /** The Swing screen used when no browser is attached. */
    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new CombinedBankrollPanel();
    }

    /**
     * Records the filter and - if the page is attached - prepares the data.
     * Otherwise the filter goes to the Swing screen.
     */
    @Override
    public void applyFilter(FilterSet filterSet) {
        this.filter = filterSet;
        if (!isBrowserAttached()) {
            // No browser to receive the data, so the Swing screen gets the filter.
            AbstractTabPanel swingScreen = getSwingScreen();
            if (swingScreen != null) {
                swingScreen.applyFilter(filterSet);
            }
            return;
        }

        loadChart();
    }

    /**
     * Prepares the chart data for the current filter and pushes it to the page.
     *
     * <p>The work happens on a background thread and is pushed to the browser
     * only once it is ready.</p>
     */
    private void loadChart() {
        // The filter is read once into a local, so a later applyFilter cannot change it partway
        // through this run. A null filter means nothing has been applied yet, and nothing is
        // pushed.
        final FilterSet current = filter;
        if (current == null) {
            return;
        }

        // The clock starts on the calling thread, so the reported elapsed time includes the wait
        // before the worker runs.
        final long startTime = System.currentTimeMillis();

        new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() throws InterruptedException, ExecutionException {
                // One period for both data sets, so ring game and tournament
                // points plot on the same buckets.
                FilterSet filterSet = current;
                ChartDomain domain;
                // The domain is chosen from both played intervals before either bankroll query
                // runs, because both queries and both groupings are bucketed by it.
                domain = ChartDataMerger.chooseDomain(
                            DatabaseTaskService.getInstance()
                                               .runCallable(() -> HandStatisticsQuery.getInstance()
                                                   .findPlayedInterval(filterSet)),
                            DatabaseTaskService.getInstance()
                                    .runCallable(() -> TournamentQueries.findPlayedInterval(filterSet)));

                // Both futures are submitted before either get is called, so the ring and
                // tournament queries can run at the same time. The blocking get calls happen on
                // the worker thread, not the event thread.
                FutureTask<List<PeriodStats>> ringFuture =
                        HandStatisticsQuery.getInstance()
                                .queryBankrollByDate(filterSet, domain);
                DatabaseTaskService.getInstance()
                        .submitTask(ringFuture, DatabaseTaskPriority.MEDIUM);

                FutureTask<List<TournamentPeriodStats>> tournamentFuture =
                        TournamentQueries.queryBankrollByDate(filterSet, domain);
                DatabaseTaskService.getInstance()
                        .submitTask(tournamentFuture, DatabaseTaskPriority.MEDIUM);

                // If either query fails, get throws here, the worker ends without a result, and
                // done() only logs.
                List<PeriodStats> ringRaw = ringFuture.get();
                List<TournamentPeriodStats> tournamentRaw = tournamentFuture.get();

                // Grouping starts only after both raw lists are complete, and both lists use the
                // same grouping field and period mapping.
                List<PeriodStats> ring =
                        DatabaseTaskService.getInstance().runCallable(() ->
                                HandsQuery
                                        .groupHandsByPeriod(ringRaw, filterSet,
                                                domain.getGroupingField(), domain::fromIdToPeriod));
                List<TournamentPeriodStats> tournament =
                        DatabaseTaskService.getInstance().runCallable(() ->
                                HandsQuery
                                        .groupTournamentsByPeriod(tournamentRaw, filterSet,
                                                domain.getGroupingField(), domain::fromIdToPeriod));
                // Both lists are merged into one list of points; each point supplies all three
                // plotted values.
                List<TimeSeriesPoint> entries = ChartDataMerger.mergeEntries(ring, tournament);

                return buildChartJson(domain, entries,
                        System.currentTimeMillis() - startTime);
            }

            @Override
            protected void done() {
                try {
                    // done() runs on the Swing event thread. The cache is set before sending, so a
                    // ready that arrives afterwards replays the same JSON.
                    String json = get();
                    if (current != filter) {
                        // A newer filter has been applied since this run started; its run sends the chart.
                        return;
                    }
                    cachedJson = json;
                    sendToBrowser(json);
                } catch (Exception e) {
                    // On failure the cache keeps its previous value, so the page goes on showing
                    // the last chart that was built.
                    Log.warning("Combined bankroll chart was not updated: " + e.getMessage());
                }
            }


        }.execute();
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject object = JsonParser.parseString(message).getAsJsonObject();
            // A message with no type is treated as an empty type and gets the unknown reply.
            String type = object.has("type") ? object.get("type").getAsString() : "";
            if ("ready".equals(type)) {
                if (cachedJson == null) {
                    // The first filter has not finished yet; push once it does.
                    SwingUtilities.invokeLater(this::loadChart);
                    return "{\"status\":\"pending\"}";
                }
                return cachedJson;
            }
            if ("export".equals(type)) {
                saveChartPng(object.get("png").getAsString());
                return "{\"status\":\"ok\"}";
            }
            if ("print".equals(type)) {
                SwingUtilities.invokeLater(this::printPage);
                return "{\"status\":\"ok\"}";
            }
        } catch (RuntimeException e) {
            // Malformed JSON or a missing field gets a null reply instead of a status.
            Log.error("Bad request from the combined bankroll page: " + message, e);
            return null;
        }
        return "{\"status\":\"unknown\"}";
    }

    /**
     * The JSON the page draws: one line for the combined bankroll and one for
     * each table type on its own.
     */
    private String buildChartJson(ChartDomain domain, List<TimeSeriesPoint> entries, long elapsedMillis) {
        JsonArray xs = new JsonArray();
        JsonArray ring = new JsonArray();
        JsonArray tournament = new JsonArray();
        JsonArray combined = new JsonArray();
        JsonArray xNames = new JsonArray();
        JsonArray xTicks = new JsonArray();
        // A new formatter is made on each call and used only here, so it is never shared between
        // threads.
        SimpleDateFormat format =
                new SimpleDateFormat(domain.getDatePattern(), Locale.getDefault());
        for (int index = 0; index < entries.size(); index++) {
            TimeSeriesPoint entry = entries.get(index);
            // Each amount is divided by 100 before it is sent. For example, 12345 goes out as
            // 123.45.
            combined.add(entry.getSum() / 100.0);
            ring.add(entry.getMinAmount() / 100.0);
            tournament.add(entry.getCount() / 100.0);
            // x is the point's position, not its time, so every period is spaced evenly whatever
            // its length.
            xs.add(index);

            RegularTimePeriod period = entry.getPeriod();
            // Each label is the start of the period, formatted with the domain's pattern in the
            // default locale.
            String date = format.format(new Date(period.getFirstMillisecond()));
            xNames.add(date);

            JsonObject tick = new JsonObject();
            tick.addProperty("x", index);
            tick.addProperty("label", date);
            xTicks.add(tick);
        }

        JsonObject chart = new JsonObject();
        chart.addProperty("title", getTitle());
        chart.addProperty("currency", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        chart.addProperty("xLabel", domain.toString());
        // 0 for no points, else the index of the last point but at least 1.
        chart.addProperty("count", entries.isEmpty() ? 0 : Math.max(1, entries.size() - 1));
        chart.addProperty("emptyLabel",
                Translations.translate("webscreen.empty.chart"));
        if (!entries.isEmpty()) {
            // The range label is the first and last date labels. It is added only when there are
            // points, because xNames.get(0) would throw on an empty array.
            chart.addProperty("countLabel",
                    xNames.get(0).getAsString() + " – " + xNames.get(xNames.size() - 1).getAsString());
        }
        chart.add("xs", xs);
        chart.add("xTicks", xTicks);
        chart.add("xNames", xNames);
        JsonArray datasets = new JsonArray();
        datasets.add(ChartJson.seriesObject("combined",
                Translations.translate("sourcelist.charts.combinedbankroll"), combined));
        datasets.add(ChartJson.seriesObject("ringgames",
                TableType.RING_GAMES.toString(), ring));
        datasets.add(ChartJson.seriesObject("tournaments",
                TableType.TOURNAMENTS.toString(), tournament));
        chart.add("series", datasets);

        // The combined line is also sent on its own under values and seriesLabel, alongside the
        // full series list.
        chart.add("values", combined);
        chart.addProperty("seriesLabel",
                Translations.translate("sourcelist.charts.combinedbankroll"));
        // The elapsed time is sent in seconds. For example, 1500 ms goes out as 1.5.
        chart.addProperty("elapsed", elapsedMillis / 1000.0);
        chart.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return chart.toString();
    }
}
