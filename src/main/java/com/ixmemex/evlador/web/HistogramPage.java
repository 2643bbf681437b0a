/*
 * Draws a histogram of tournament finishes in a browser page, and passes the filter to a Swing
 * screen when no browser is attached. applyFilter stores the filter and starts loadHistogram.
 * loadHistogram runs the finish-position query in the background, sorts the rows into bins, and
 * turns them into JSON with buildHistogramJson. That JSON is cached and pushed to the browser.
 * handleMessage answers a ready request from the cache, or starts a load and replies pending when
 * nothing is cached.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.TournamentFinishesPanel;
import com.ixmemex.evlador.chart.TournamentFinishesHistogram;
import com.ixmemex.evlador.database.HandDatabase;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The tournament finishes page.
 */
public final class HistogramPage extends WebScreenHost {

    /** The filter the next build of the page is made with. */
    private volatile FilterSet filter;

    /** The last model sent to the page, answered again on a ready request. */
    private volatile String cachedResponse;

    public HistogramPage(String id, String title) {
        super(id, title, "histogram.html");
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new TournamentFinishesPanel();
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // The filter is stored before the branch, so a later ready request loads with the latest
        // filter even if it was applied while the Swing screen was showing.
        this.filter = filterSet;

        if (!isBrowserAttached()) {
            AbstractTabPanel panel = getSwingScreen();
            if (panel != null) {
                panel.applyFilter(filterSet);
            }
            return;
        }

        loadHistogram();
    }

    /**
     * Run the histogram query and push the page its model.
     *
     * <p>The result is cached so a ready request can be answered without
     * running the query again.
     */
    private void loadHistogram() {
        // The filter is read once into a local so the query and the callback use the same value;
        // if no filter has been applied yet, nothing is queried.
        FilterSet filterSet = filter;
        if (filterSet == null) {
            return;
        }

        // The start time is taken before the query is queued, so the elapsed value covers waiting,
        // running the query and binning.
        long startTimeInMillis = System.currentTimeMillis();

        FutureTask task = HandDatabase.TournamentQueries.finishPositions(filterSet);

        // Runs after the query: it bins the rows, builds the model with the elapsed time, caches
        // it, then sends it.
        Function<List, Void> callback = rows -> {
            String json = buildHistogramJson(
                    TournamentFinishesHistogram.toBins(rows),
                    System.currentTimeMillis() - startTimeInMillis);
            cachedResponse = json;
            sendToBrowser(json);
            return null;
        };

        new DatabaseQueryRunner<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    protected String handleMessage(String json) {
        try {
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";

            // Only ready is understood; any other type, including a missing one, gets the unknown
            // status.
            if (!"ready".equals(type)) {
                return "{\"status\":\"unknown\"}";
            }

            if (cachedResponse == null) {
                // No result yet: run the query.
                SwingUtilities.invokeLater(this::loadHistogram);
                // The page is only told the result is pending; the model reaches it later through
                // sendToBrowser once the query finishes.
                return "{\"status\":\"pending\"}";
            }
            return cachedResponse;
        } catch (RuntimeException e) {
            Log.error("Bad request from the tournament finishes page: " + json, e);
            return null;
        }
    }

    private String buildHistogramJson(List<TournamentFinishesHistogram.Bin> histogram, long elapsedTimeInMillis) {
        JsonArray bins = new JsonArray();
        int totalCount = 0;
        TournamentFinishesHistogram.Bin bestBin = null;

        String tooltipTemplate = Translations.get("tournamentfinishes.tooltiptemplate");

        for (TournamentFinishesHistogram.Bin bin : histogram) {
            totalCount += bin.getCount();
            // The strict comparison keeps the first of several equally high bins; for example,
            // counts 3, 7, 7 pick the second bin.
            if (bestBin == null || bin.getCount() > bestBin.getCount()) {
                bestBin = bin;
            }

            JsonObject row = new JsonObject();
            row.addProperty("label", bin.getLabel());
            row.addProperty("tournaments", bin.getCount());
            // tournaments carries the raw number for drawing, and count the formatted text.
            row.addProperty("count", NumberFormats.getIntegerDashFormat().format(bin.getCount()));
            row.addProperty("paid", bin.isPaid());
            row.addProperty("tooltip", formatTooltip(tooltipTemplate, bin.getLabel(), NumberFormats.getIntegerDashFormat().format(bin.getCount())));
            bins.add(row);
        }

        JsonObject response = new JsonObject();
        response.addProperty("title", getTitle());
        response.add("bins", bins);

        response.addProperty("totalLabel", Translations.get("bottombar.tournaments", totalCount));

        // When there are no tournaments at all, no bin is named as best and the label is empty.
        response.addProperty("bestLabel", (totalCount > 0 && bestBin != null)
                ? formatTooltip(tooltipTemplate, bestBin.getLabel(), NumberFormats.getIntegerDashFormat().format(bestBin.getCount()))
                : "");

        response.addProperty("empty", Translations.get("webscreen.empty.tournaments"));
        if (!histogram.isEmpty()) {
            // This is the share each bin would get if finishes were spread evenly, rounded to a
            // whole percent; for example, 8 bins give 100/8 = 12.5, which rounds to 13. It is left
            // out when there are no bins.
            response.addProperty("evenLabel", Translations.get("tournamentfinishes.noedge", Math.round(100.0 / histogram.size())));
        }
        response.addProperty("paidLabel", Translations.get("tournamentfinishes.paid"));
        response.addProperty("unpaidLabel", Translations.get("tournamentfinishes.unpaid"));
        // Milliseconds become seconds; for example, 1500 becomes 1.5.
        response.addProperty("elapsed", elapsedTimeInMillis / 1000.0);

        response.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());

        return response.toString();
    }

    /**
     * Fill the tooltip template and strip its HTML. Falls back to the label
     * when the template cannot be formatted.
     */
    private static String formatTooltip(String template, String label, String count) {
        try {
            // The template gets an empty first argument, the bin label second and the formatted
            // count third.
            return stripHtml(MessageFormat.format(template, "", label, count));
        } catch (IllegalArgumentException e) {
            Log.warning("Tournament finishes tooltip template is not usable: " + template);
            return label;
        }
    }

    /** Strip HTML tags and the common entities, and collapse whitespace. */
    static String stripHtml(String html) {
        // Tags are removed before entities are decoded, so a decoded "&lt;" never becomes a tag to
        // strip.
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

}
