/*
 * Builds the My Stats JSON from a player's statistics: a summary of hand counts and bb/100, then
 * one entry per layout section. Every block in a section becomes a table whose columns are
 * breakdowns and whose rows are statistics, with one cell for each breakdown. Summary items and
 * rows share one builder that adds value, counts, help, and, for percentage statistics, the raw
 * percent and a certainty estimate.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.statistics.AggregateStatsLayout;
import com.ixmemex.evlador.statistics.Certainty;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PositionGroupLabels;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.model.Street;

/**
 * Serializers for the My Stats page: the summary items and the sections
 * laid out by {@link AggregateStatsLayout}, flattened to JSON for the
 * browser to render.
 */
final class StatsJson {

    private StatsJson() {
    }

    /** The My Stats payload; summary and sections are empty when there
     *  are no statistics. */
    static JsonObject buildStatsPayload(String item,
            PlayerStatistics<?> stats) {
        var o = new JsonObject();
        o.addProperty("part", "stats");
        // A null item is sent as "", and null stats yield empty summary and sections arrays so the
        // browser always receives both keys.
        o.addProperty("item", item == null ? "" : item);
        o.addProperty("findLabel", Translations.get("sharkscopefilter.filter"));
        o.addProperty("allLabel", Translations.get("comparetoself.stats.all"));
        if (stats == null) {
            o.add("summary", new JsonArray());
            o.add("sections", new JsonArray());
        } else {
            o.add("summary", buildSummary(stats));
            o.add("sections", buildSections(stats));
        }
        return o;
    }

    private static JsonArray buildSummary(PlayerStatistics<?> stats) {
        var summary = new JsonArray();
        // When sitting out is tracked, the summary shows two counts, hands seen and hands sat in;
        // otherwise it shows one hands-seen count. The bb/100 item follows in either case.
        if (stats.tracksSittingOut()) {
            summary.add(summaryItem(Translations.get("dashboard.handsplayed.title"),
                    Translations.get("dashboard.handsplayedincludingsittingout.description"),
                    "",
                    NumberFormats.formatCount((long) stats.count(HandPlayerFact.TIMES_SEEN))));
            summary.add(summaryItem(Translations.get("dashboard.handssatin.title"),
                    Translations.get("dashboard.handsplayedexcludingsittingout.description"),
                    HUDStatistic.TIMES_PLAYED.getAbbreviation(),
                    NumberFormats.formatCount((long) stats.count(HandPlayerFact.SAT_IN))));
        } else {
            summary.add(summaryItem(Translations.get("dashboard.handsplayed.title"),
                    Translations.get("dashboard.handsplayed.description"),
                    HUDStatistic.TIMES_PLAYED.getAbbreviation(),
                    NumberFormats.formatCount((long) stats.count(HandPlayerFact.TIMES_SEEN))));
        }
        summary.add(buildSummaryItem(stats, HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS,
                "dashboard.bigblindswon100hands.description"));
        return summary;
    }

    private static JsonArray buildSections(PlayerStatistics<?> stats) {
        var sections = new JsonArray();
        for (var section : AggregateStatsLayout.sections()) {
            var sectionJson = new JsonObject();
            sectionJson.addProperty("title", section.title().toString());
            var blocks = new JsonArray();
            for (var block : section.blocks()) {
                blocks.add(buildRow(stats, block));
            }
            sectionJson.add("blocks", blocks);
            sections.add(sectionJson);
        }
        return sections;
    }

    /**
     * Returns one table for a block: a column per breakdown, and for each row the statistic's
     * summary fields plus a cells object keyed by breakdown name, so the browser can look up each
     * column's cell by its key.
     */
    private static JsonObject buildRow(PlayerStatistics<?> stats, AggregateStatsLayout.Block block) {
        var row = new JsonObject();

        var columns = new JsonArray();
        for (var breakdown : block.breakdowns()) {
            var column = new JsonObject();
            column.addProperty("key", breakdown.name());
            column.addProperty("label", columnLabel(breakdown));
            column.addProperty("title", columnTitle(breakdown));
            columns.add(column);
        }
        row.add("columns", columns);

        var rows = new JsonArray();
        for (var statRow : block.rows()) {
            var rowJson = buildSummaryItem(stats, statRow.statistic(), statRow.descriptionKey());
            var cellMap = new JsonObject();
            for (var cell : statRow.cells()) {
                var cellJson = new JsonObject();
                cellJson.addProperty("stat", cell.statistic().name());
                // Cells give the denominator count alone in "of", while row items give the
                // numerator over the denominator.
                cellJson.addProperty("value", cell.statistic().apply(stats, true, false, false));
                cellJson.addProperty("of", NumberFormats.formatCount(
                        (long) stats.count(cell.statistic().getDenominator())));
                addPercentAndCertainty(cellJson, stats, cell.statistic());
                cellMap.add(cell.breakdown().name(), cellJson);
            }
            rowJson.add("cells", cellMap);
            rows.add(rowJson);
        }
        row.add("rows", rows);
        return row;
    }

    private static JsonObject buildSummaryItem(PlayerStatistics<?> stats, HUDStatistic statistic, String description) {
        var item = new JsonObject();
        item.addProperty("stat", statistic.name());
        item.addProperty("label", statistic.getText());
        item.addProperty("abbr", statistic.getAbbreviation());
        item.addProperty("description", Translations.get(description));
        StatisticsReferenceJson.addHelp(item,
                StatisticsReferenceJson.referenceFor(statistic));
        item.addProperty("value", statistic.apply(stats, true, false, false));
        // For a statistic with a numerator, "of" reads as counts such as 120/400; without a
        // numerator it is the empty string.
        item.addProperty("of", statistic.getNumerator() == null ? "" : (NumberFormats.formatCount((long) stats.count(statistic.getNumerator())) + "/" + NumberFormats.formatCount((long) stats.count(statistic.getDenominator()))));
        addPercentAndCertainty(item, stats, statistic);
        return item;
    }

    /** Percentage stats carry the raw value and how sure the reading is. */
    private static void addPercentAndCertainty(JsonObject json,
            PlayerStatistics<?> stats, HUDStatistic statistic) {
        if (statistic == null
                || statistic.getScale()
                        != com.ixmemex.evlador.hud.HUDScale.PERCENTAGE) {
            return;
        }
        try {
            double value = statistic.getValue(stats, null, null);
            // NaN and infinite values are left out, so "percent" appears only as a finite number.
            if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                json.addProperty("percent", value);
            }
            if (statistic.getNumerator() != null
                    && statistic.getDenominator() != null) {
                // Certainty is estimated from the numerator count, the denominator count and the
                // hands-seen total.
                json.add("sure", CertaintyJson.percentCertainty(Certainty.estimate(
                        stats.count(statistic.getNumerator()),
                        stats.count(statistic.getDenominator()),
                        stats.count(HandPlayerFact.TIMES_SEEN))));
            }
        } catch (RuntimeException e) {
            com.evlador.parser.logger.Log.info(
                    "No numeric value for statistic " + statistic + ": " + e);
        }
    }

    private static JsonObject summaryItem(String label, String description, String abbr, String value) {
        var item = new JsonObject();
        item.addProperty("label", label);
        item.addProperty("abbr", abbr);
        item.addProperty("description", description);
        item.addProperty("value", value);
        item.addProperty("of", "");
        return item;
    }

    private static String columnLabel(AggregateStatsLayout.Breakdown breakdown) {
        // The street breakdowns use the street names, and every other breakdown shows its enum
        // name as the label.
        return switch (breakdown) {
            case FLOP -> Street.FLOP.toString();
            case TURN -> Street.TURN.toString();
            case RIVER -> Street.RIVER.toString();
            default -> breakdown.name();
        };
    }

    private static String columnTitle(AggregateStatsLayout.Breakdown breakdown) {
        // This switch has no default, so it must list every Breakdown constant; adding a constant
        // without a case here stops compilation. The street columns get an empty title.
        return switch (breakdown) {
            case IP -> Translations.get("position.inposition");
            case OOP -> Translations.get("position.outofposition");
            case BB -> PositionGroupLabels.BIG_BLIND_LABEL;
            case SB -> PositionGroupLabels.SMALL_BLIND_LABEL;
            case BTN -> PositionGroupLabels.BUTTON_LABEL;
            case CO -> PositionGroupLabels.CUTOFF_LABEL;
            case MP -> PositionGroupLabels.MIDDLE_POSITION_LABEL;
            case EP -> PositionGroupLabels.EARLY_POSITION_LABEL;
            case FLOP, TURN, RIVER -> "";
        };
    }

}
