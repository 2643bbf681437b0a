package com.ixmemex.evlador.web;

import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.statistics.StatisticDefinition;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;

/**
 * The block of text the accordion shows when a statistic has something to say.
 * Null when it has nothing useful, so the view has nothing to draw either.
 */
final class StatisticsReferenceJson {

    private StatisticsReferenceJson() {
    }

    /**
     * The entry in the Statistics Reference for a HUD statistic, or null
     * when the statistic has no entry.
     */
    static JsonObject referenceFor(HUDStatistic statistic) {
        return statistic == null ? null : definitionJson(statistic.name(), statistic.definition());
    }

    /** The entry in the Statistics Reference for a chart statistic, or null when it has none. */
    static JsonObject referenceFor(ChartStatistic statistic) {
        return statistic == null ? null : definitionJson(statistic.name(), statistic.definition());
    }

    /** What the accordion shows for a statistic, or null when it has nothing useful. */
    static JsonObject definitionJson(String name, StatisticDefinition definition) {
        // No definition means no entry, and addHelp then leaves the "help" field out.
        if (definition == null) {
            return null;
        }

        JsonObject json = new JsonObject();
        // Gson stores a null string as JSON null, so missing parts come through as nulls, not
        // empty text.
        json.addProperty("definition", definition.getDefinition());
        json.addProperty("example", definition.getExample());
        json.addProperty("sample", definition.getSample());
        json.addProperty("whyBlank", definition.getWhyBlank());
        // The name given, so for HUD and chart statistics the enum constant name.
        json.addProperty("reference", name);

        return json;
    }

    /** The labels the accordion draws in. */
    static JsonObject labelsJson() {
        JsonObject json = new JsonObject();
        json.addProperty("example", Translations.translate("statisticsreference.example"));
        json.addProperty("sample", Translations.translate("statisticsreference.sample"));
        json.addProperty("blank", Translations.translate("statisticsreference.whyblank"));
        json.addProperty("open", Translations.translate("statisticsreference.title"));

        return json;
    }

    /**
     * The "help" field is only added when there is a reference, so the view can test for its
     * presence.
     */
    static void addHelp(JsonObject json, JsonObject reference) {
        if (reference != null) {
            json.add("help", reference);
        }
    }
}
