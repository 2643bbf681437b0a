/*
 * Immutable description of a user chart: a domain plus two statistics, with the title derived once
 * in the constructor. createChart hands the work to the domain, while the two dataset methods
 * build a new CustomChartBuilder on each call. toJson writes a flat object of enum names with
 * Gson, and fromJson reads it back with org.json. fromJson also accepts a "date" domain with a
 * separate "grouping" field.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.translations.Messages2;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import org.nullness.annotations.NotNull;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.DefaultXYDataset;
import org.json.JSONObject;

public class CustomChart implements Serializable {

    private final String title;
    private final ChartDomain chartDomain;
    private final ChartStatistic chartStatistic1;
    private final ChartStatistic chartStatistic2;

    /**
     * All three arguments must be non-null; a chart with one statistic uses NULL_STATISTIC as the
     * second rather than null.
     */
    public CustomChart(ChartDomain chartDomain_, ChartStatistic ChartStatistic1, ChartStatistic ChartStatistic2) {
        this.chartDomain = Objects.requireNonNull(chartDomain_);
        this.chartStatistic1 = Objects.requireNonNull(ChartStatistic1);
        this.chartStatistic2 = Objects.requireNonNull(ChartStatistic2);
        // buildTitle reads the getters, so it must run after all three fields are set.
        title = buildTitle();
    }

    public String getTitle2() {
        return title;
    }

    public ChartStatistic getStatistic1() {
        return chartStatistic1;
    }

    public ChartStatistic getStatistic2() {
        return chartStatistic2;
    }

    public ChartDomain getDomain() {
        return chartDomain;
    }

    public JFreeChart createChart(FilterSet filterSet, TableType tableType, boolean showLegend, boolean useCurrencyFormat) {
        Log.info("Entering createChart");
        // The domain chooses how the data is gathered and which builder path is used.
        final JFreeChart chart = chartDomain.chart(this, useCurrencyFormat, filterSet, tableType, showLegend);
        Log.info("Exiting createChart");
        return chart;
    }

    public JFreeChart createDatasetChart(boolean showLegend, final DefaultXYDataset dataset, final DefaultXYDataset dataset2, boolean useCurrencyFormat) {
        return new CustomChartBuilder(this, useCurrencyFormat).createDatasetChart(showLegend, dataset, dataset2);
    }

    public JFreeChart createTimeSeriesChart(boolean showLegend, final TimeSeriesCollection dataset, final TimeSeriesCollection dataset2, boolean useCurrencyFormat) {
        return new CustomChartBuilder(this, useCurrencyFormat).createTimeSeriesChart(showLegend, dataset, dataset2);
    }

    @Override
    public String toString() {
        return "CustomChart{" +
                "title='" + title + '\'' +
                ", domain=" + chartDomain +
                ", chartStatistic1=" + chartStatistic1 +
                ", chartStatistic2=" + chartStatistic2 +
                '}';
    }

    /**
     * The title is written but fromJson ignores it; the constructor rebuilds it from the domain
     * and statistics.
     */
    public String toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("title", getTitle2());
        obj.addProperty("domain", getDomain().name());
        obj.addProperty("chartStatistic1", getStatistic1().name());
        obj.addProperty("chartStatistic2", getStatistic2().name());
        return obj.toString();
    }

    public static CustomChart fromJson(String json) {
        final JSONObject obj = new JSONObject(json);
        final String domain = obj.getString("domain");
        final ChartDomain d;
        // "date" matches in any case and defers to "grouping":
        // {"domain":"Date","grouping":"Month"} gives MONTH. A missing grouping makes optString
        // return "", and that case or any unknown value falls back to WEEK.
        if (domain.toLowerCase(Locale.ENGLISH).equals("date")) {
            final String grouping = obj.optString("grouping").toLowerCase(Locale.ENGLISH);
            switch (grouping) {
                case "day":
                    d = ChartDomain.DAY;
                    break;
                case "week":
                    d = ChartDomain.WEEK;
                    break;
                case "month":
                    d = ChartDomain.MONTH;
                    break;
                default:
                    d = ChartDomain.WEEK;
                    break;
            }
        }
        else {
            // Any other domain must be an exact enum name; valueOf throws IllegalArgumentException
            // for an unknown name, and getString throws JSONException for a missing key.
            d = ChartDomain.valueOf(domain);
        }
        final ChartStatistic chartStatistic1 = ChartStatistic.valueOf(obj.getString("chartStatistic1"));
        final ChartStatistic chartStatistic2 = ChartStatistic.valueOf(obj.getString("chartStatistic2"));
        return new CustomChart(d, chartStatistic1, chartStatistic2);
    }

    @NotNull
    private String buildTitle() {
        String result = getStatistic1().getTitle();
        if (getStatistic2() != ChartStatistic.NULL_STATISTIC) {
            result += ", " + getStatistic2().getTitle();
        }
        final String domain = getDomain().toString();
        return Messages2.getMessage("customchart.rangebydomain", result, domain);
    }

}
