/*
 * Holds a custom chart as a domain plus an immutable list of lines under a string identifier, and
 * converts it to and from the two-statistic CustomChart and a JSON form. The constructor drops
 * empty lines, so every conversion works only on lines that carry something. isStorable decides
 * whether toCustomChart can project the definition, and fromCustomChartWithId goes the other way.
 * toJson and fromJson round-trip the identifier, the domain and each line, as either a formula
 * expression or a statistic name.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * A custom chart definition: an identifier, a domain and its lines, each either a plain statistic or a
 * formula. Empty lines are dropped.
 */
public final class ChartDefinition {

    private final String id;
    private final ChartDomain domain;
    private final List<ChartLine> lines;

    /** Creates a definition with a fresh identifier. */
    public ChartDefinition(ChartDomain domain, List<ChartLine> lines) {
        this(UUID.randomUUID().toString(), domain, lines);
    }

    private ChartDefinition(String id, ChartDomain domain, List<ChartLine> lines) {
        this.id = id;
        this.domain = domain;
        // This filter removes the NULL_STATISTIC padding that fromCustomChartWithId adds. For
        // example, a CustomChart whose second statistic is unset becomes a one-line definition.
        this.lines = Collections.unmodifiableList(lines.stream()
                .filter(line -> !line.isEmpty()).toList());
    }

    public String getId() {
        return id;
    }

    public ChartDomain getDomain() {
        return domain;
    }

    public List<ChartLine> getLines() {
        return lines;
    }

    /** The description used as the chart's title. */
    public String describe() {
        // Labels are joined with ", ", giving "A, B" for two lines and an empty description when
        // there are no lines.
        String description = lines.stream().map(ChartLine::getLabel).collect(Collectors.joining(", "));
        return Translations.get("customchart.rangebydomain", description, domain.toString());
    }

    /**
     * Whether the definition fits the two-statistic {@link CustomChart} shape: at most two lines and
     * no formula.
     */
    public boolean isStorable() {
        // A definition with no lines counts as storable.
        return lines.size() <= 2 && lines.stream().noneMatch(ChartLine::hasFormula);
    }

    /** Projects the definition to the two-line shape; throws when it does not fit. */
    public CustomChart toCustomChart() {
        if (!isStorable()) {
            throw new IllegalStateException("This chart has a formula or a third line, which the shared store cannot hold: " + describe());
        }
        // Missing lines are padded back with NULL_STATISTIC, so a one-line definition becomes
        // (statistic, NULL_STATISTIC). Reading it back through fromCustomChart filters that
        // padding out again and yields the same lines.
        ChartStatistic statistic1 = lines.isEmpty() ? ChartStatistic.NULL_STATISTIC : lines.get(0).getStatistic();
        ChartStatistic statistic2 = lines.size() < 2 ? ChartStatistic.NULL_STATISTIC : lines.get(1).getStatistic();
        return new CustomChart(domain, statistic1, statistic2);
    }

    public static ChartDefinition fromCustomChart(CustomChart customChart) {
        return fromCustomChartWithId(customChart, UUID.randomUUID().toString());
    }

    public static ChartDefinition fromCustomChartWithId(CustomChart customChart, String id) {
        List<ChartLine> lines = new ArrayList<>();
        // Both statistics are added unconditionally; the constructor drops an unset second one.
        lines.add(ChartLine.forStatistic(customChart.getStatistic1()));
        lines.add(ChartLine.forStatistic(customChart.getStatistic2()));
        return new ChartDefinition(id, customChart.getDomain(), lines);
    }

    /** The JSON form used by the v9 store. */
    public String toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("domain", domain.name());
        JsonArray array = new JsonArray();
        // Each line object gets exactly one key: "formula" for formula lines, "statistic" for
        // plain ones.
        for (ChartLine line : lines) {
            JsonObject lineObject = new JsonObject();
            if (line.hasFormula()) {
                lineObject.addProperty("formula", line.getFormula().getExpression());
            } else {
                lineObject.addProperty("statistic", line.getStatistic().name());
            }
            array.add(lineObject);
        }
        object.add("lines", array);
        return object.toString();
    }

    public static ChartDefinition fromJson(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        List<ChartLine> lines = new ArrayList<>();
        // A line with a "formula" key is parsed as a formula. Any other line must name a statistic
        // constant. A missing or unknown name, or an expression that fails to parse, makes the
        // whole call throw rather than skip that line.
        for (JsonElement element : object.getAsJsonArray("lines")) {
            JsonObject lineObject = element.getAsJsonObject();
            if (lineObject.has("formula")) {
                lines.add(ChartLine.forFormula(ChartStatisticFormula.parse(lineObject.get("formula").getAsString())));
            } else {
                lines.add(ChartLine.forStatistic(ChartStatistic.valueOf(lineObject.get("statistic").getAsString())));
            }
        }
        // The stored identifier is reused instead of a fresh UUID, so an entry keeps its identity
        // across save and load.
        return new ChartDefinition(object.get("id").getAsString(),
                ChartDomain.valueOf(object.get("domain").getAsString()), lines);
    }

    @Override
    public String toString() {
        return describe();
    }

}
