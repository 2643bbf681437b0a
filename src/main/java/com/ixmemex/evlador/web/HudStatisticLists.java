/*
 * Lists HUD statistics for the pages, grouped by category, and maps statistics to and from the
 * string ids the pages send back. Categories and statistics keep their enum declaration order.
 * toId and parseStatistic both use the enum constant name, so an id from buildCategories always
 * parses back.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.hud.HUDScale;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The HUD statistics as the pages list them: by category, each with its id, abbreviation and text. */
final class HudStatisticLists {

    private HudStatisticLists() {
    }

    /**
     * The statistics by category, categories without a statistic left out.
     *
     * @param withPositional whether the per-position variants are listed
     * @param scaledOnly whether only the statistics with a colour scale are listed
     */
    static JsonArray buildCategories(boolean withPositional, boolean scaledOnly) {
        JsonArray categories = new JsonArray();
        // Each category scans every statistic and keeps those of its own category, so entries
        // appear in enum order.
        for (StatisticCategory category : StatisticCategory.values()) {
            JsonArray statistics = new JsonArray();
            for (HUDStatistic statistic : HUDStatistic.values()) {
                // NONE never appears. Positional variants appear only with withPositional, and
                // with scaledOnly only the statistics isScaleVisible accepts.
                if (statistic == HUDStatistic.NONE || statistic.getCategory() != category
                        || (!withPositional && statistic.isPositional()) || (scaledOnly && !isScaleVisible(statistic))) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("id", toId(statistic));
                entry.addProperty("abbr", statistic.getAbbreviation());
                entry.addProperty("label", statistic.getText());
                statistics.add(entry);
            }
            // A category the filters leave empty is dropped, so the page never shows a header with
            // no entries.
            if (!statistics.isEmpty()) {
                JsonObject json = new JsonObject();
                json.addProperty("label", category.toString());
                json.add("statistics", statistics);
                categories.add(json);
            }
        }
        return categories;
    }

    /**
     * Whether the statistic is drawn with a colour scale: the percentages, other than custom
     * formulas and SharkScope figures.
     */
    static boolean isScaleVisible(HUDStatistic statistic) {
        return statistic.getScale() == HUDScale.PERCENTAGE
                && statistic.getCategory() != StatisticCategory.CUSTOM_FORMULAS
                && statistic.getCategory() != StatisticCategory.SHARKSCOPE;
    }

    /** The id a page names the statistic by. */
    static String toId(HUDStatistic statistic) {
        return statistic.name();
    }

    /** The statistic a page names, or null for an id no statistic has. */
    static HUDStatistic parseStatistic(String id) {
        // A linear scan by exact, case-sensitive constant name. An unknown or null id matches
        // nothing and gives null, where Enum.valueOf would throw.
        for (HUDStatistic statistic : HUDStatistic.values()) {
            if (statistic.name().equals(id)) {
                return statistic;
            }
        }
        return null;
    }
}
