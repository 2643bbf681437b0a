/*
 * Holds a two-statistic custom chart, made of a domain and two statistics, with the display title
 * computed once at construction. createChart hands chart building to the domain value.
 * createXYChart and createTimeSeriesChart build through ChartFactory2 from datasets the caller
 * supplies. toJson and fromJson use the keys "domain", "chartStatistic1" and "chartStatistic2".
 * The written "title" is never read back, because fromJson rebuilds the title from the statistics.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.DefaultXYDataset;
import org.json.JSONObject;
import org.jetbrains.annotations.NotNull;

public class CustomChart implements Serializable {

    private final ChartDomain domain;
    private final ChartStatistic statistic1;
    private final ChartStatistic statistic2;
    private final String title;

    public CustomChart(ChartDomain domain, ChartStatistic statistic1, ChartStatistic statistic2) {
        this.domain = Objects.requireNonNull(domain);
        // All three parts are required. An unset second statistic is expressed as NULL_STATISTIC,
        // never as null.
        this.statistic1 = Objects.requireNonNull(statistic1);
        this.statistic2 = Objects.requireNonNull(statistic2);
        // Runs after the fields are assigned because buildTitle reads them through the getters.
        // The translated text is fixed at construction.
        title = buildTitle();
    }

    public String getTitle() {
        return title;
    }

    public ChartStatistic getStatistic1() {
        return statistic1;
    }

    public ChartStatistic getStatistic2() {
        return statistic2;
    }

    public ChartDomain getDomain() {
        return domain;
    }

    public JFreeChart createChart(FilterSet filterSet, TableType tableType, boolean showTrendLines, boolean showHandStrength) {
        Log.info("Entering createChart");
        JFreeChart chart = domain.chart(this, showHandStrength, filterSet, tableType, showTrendLines);
        Log.info("Exiting createChart");
        return chart;
    }

    public JFreeChart createXYChart(boolean showTrendLines, DefaultXYDataset series1, DefaultXYDataset series2, boolean showHandStrength) {
        ChartFactory2 bcf = new ChartFactory2(this, showHandStrength);
        return bcf.createBankrollChart(showTrendLines, series1, series2);
    }

    public JFreeChart createTimeSeriesChart(boolean showTrendLines, TimeSeriesCollection series1, TimeSeriesCollection series2, boolean showHandStrength) {
        ChartFactory2 bcf = new ChartFactory2(this, showHandStrength);
        return bcf.createTimeSeriesChart(showTrendLines, series1, series2);
    }

    @Override
    public String toString() {
        return "CustomChart{" +
                "title='" + title + '\'' +
                ", domain=" + domain +
                ", chartStatistic1=" + statistic1 +
                ", chartStatistic2=" + statistic2 +
                '}';
    }

    public String toJson() {
        JsonObject obj = new JsonObject();
        // Written for readers of the JSON only; fromJson ignores it.
        obj.addProperty("title", getTitle());
        obj.addProperty("domain", getDomain().name());
        obj.addProperty("chartStatistic1", getStatistic1().name());
        obj.addProperty("chartStatistic2", getStatistic2().name());
        return obj.toString();
    }

    public static CustomChart fromJson(String json) {
        // Parsed with org.json while toJson writes with Gson; both use the same plain keys.
        JSONObject obj = new JSONObject(json);
        String domainString = obj.getString("domain");
        ChartDomain domain;
        // A domain of "date", in any letter case, is resolved through the optional "grouping" key
        // to DAY, WEEK or MONTH. Any other grouping, including an absent key, for which optString
        // gives an empty string, falls back to WEEK. Every other domain string must match a
        // ChartDomain constant name exactly, or valueOf throws.
        if (domainString.toLowerCase(Locale.ENGLISH).equals("date")) {
            switch (obj.optString("grouping").toLowerCase(Locale.ENGLISH)) {
                case "day" -> domain = ChartDomain.DAY;
                case "week" -> domain = ChartDomain.WEEK;
                case "month" -> domain = ChartDomain.MONTH;
                default -> domain = ChartDomain.WEEK;
            }
        } else {
            domain = ChartDomain.valueOf(domainString);
        }
        // An unknown statistic name makes valueOf throw IllegalArgumentException.
        final ChartStatistic chartStatistic1 = ChartStatistic.valueOf(obj.getString("chartStatistic1"));
        final ChartStatistic chartStatistic2 = ChartStatistic.valueOf(obj.getString("chartStatistic2"));
        return new CustomChart(domain, chartStatistic1, chartStatistic2);
    }

    @NotNull
    private String buildTitle() {
        // The title reads "Stat1" alone, or "Stat1, Stat2" when a second statistic is set, and is
        // then placed with the domain into the translated template.
        String description = getStatistic1().getTitle();
        if (getStatistic2() != ChartStatistic.NULL_STATISTIC) {
            description += ", " + getStatistic2().getTitle();
        }
        String domain = getDomain().toString();
        return Translations.get("customchart.rangebydomain", description, domain);
    }

}
