/*
 * Turns the statistic and fact enums into ReferenceSection and ReferenceEntry records, keeping
 * enum order throughout. HUD statistics are grouped by category, while chart statistics and hand
 * facts each come as one flat list.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.StatisticDefinition;
import com.ixmemex.evlador.statistics.StatisticDefinitions;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Statistics Reference lists: the HUD statistics by category, the chart statistics, and
 * the hand facts they are counted from, each with its definition.
 */
final class ReferenceContent {

    private ReferenceContent() {
    }

    /**
     * The HUD statistics, one section per category. A per-position variant shares its
     * statistic's definition, so only the statistic itself is listed.
     */
    static List<ReferenceSection> hudSections() {
        List<ReferenceSection> sections = new ArrayList<>();
        for (StatisticCategory category : StatisticCategory.values()) {
            List<ReferenceEntry> entries = new ArrayList<>();
            for (HUDStatistic statistic : HUDStatistic.values()) {
                // Skips the NONE constant, per-position variants and any statistic without a
                // definition, so every HUD entry has one.
                if (statistic != HUDStatistic.NONE && statistic.getCategory() == category && !statistic.isPositional()
                        && statistic.definition() != null) {
                    // The key is the enum constant's name; name and abbreviation are the
                    // statistic's display text.
                    entries.add(new ReferenceEntry(statistic.name(), statistic.getText(), statistic.getAbbreviation(),
                            statistic.sinceMajorVersion(), statistic.definition()));
                }
            }
            // A category left with no entries after filtering gets no section at all.
            if (!entries.isEmpty()) {
                sections.add(new ReferenceSection(category.toString(), entries));
            }
        }
        return sections;
    }

    /** The chart statistics. */
    static List<ReferenceEntry> chartEntries() {
        List<ReferenceEntry> entries = new ArrayList<>();
        for (ChartStatistic statistic : ChartStatistic.values()) {
            if (statistic.definition() != null) {
                // Chart entries carry an empty abbreviation, and statistics without a definition
                // are skipped.
                entries.add(new ReferenceEntry(statistic.name(), statistic.toString(), "",
                        statistic.sinceMajorVersion(), statistic.definition()));
            }
        }
        return entries;
    }

    /** The hand facts the statistics are counted from, in one untitled section. */
    static List<ReferenceSection> factSections() {
        List<ReferenceEntry> entries = new ArrayList<>();
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            // Unlike the statistic lists, facts are not filtered: every constant is listed with
            // whatever definition StatisticDefinitions returns.
            entries.add(new ReferenceEntry(fact.name(), fact.toString(), "", fact.sinceMajorVersion(),
                    StatisticDefinitions.getHandPlayerFactDefinition(fact)));
        }
        // The single section has an empty title. List.of makes the returned list unmodifiable,
        // unlike the lists the other two methods return.
        return List.of(new ReferenceSection("", entries));
    }

    /** A titled group of entries. */
    record ReferenceSection(String title, List<ReferenceEntry> entries) {
    }

    /** One statistic or fact: its key, name, abbreviation, first major version and definition. */
    record ReferenceEntry(String key, String name, String abbreviation, int since, StatisticDefinition definition) {
    }
}
