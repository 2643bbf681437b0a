package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.BlindStealingLeakDetector;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.StatisticCriterion;
import com.ixmemex.evlador.gui.actions.leakdetectors.BlindStealStats;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The blind stealing leak-detector page.
 *
 * It loads two statistics off-thread: the overall rates, and the rates over
 * hands filtered to blind steal attempts. Once both have arrived it ships the
 * three findings with their advice strings.
 */
public final class BlindStealLeakPage extends LeakDetectorPage {

    /**
     * Creates the blind steal leak-detector page.
     *
     * @param screenType the screen identifier
     * @param windowTitle the window title
     */
    public BlindStealLeakPage(String screenType, String windowTitle) {
        super(screenType, windowTitle);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new BlindStealingLeakDetector(true, null, null, null);
    }

    @Override
    protected String getDescription() {
        return Translations.get("leakdetectors.blindstealing.description");
    }

    @Override
    protected void loadFindings(FilterSet filterSet, TableType tableType) {
        // The two loads finish independently and in either order, so each result is stored where
        // both callbacks can see it.
        AtomicReference<HandStatistics> overall = new AtomicReference<>();
        AtomicReference<HandStatistics> attempts = new AtomicReference<>();
        // The payload is sent only once both results are present. Whichever load finishes second
        // triggers the send.
        Runnable assemble = () -> {
            HandStatistics totals = overall.get();
            HandStatistics attempted = attempts.get();
            if (totals != null && attempted != null) {
                sendResult(findingsJson(BlindStealStats.fromStatistics(totals, attempted)));
            }
        };
        runAsync(TableStatsService.getInstance().loadPlayerStats(filterSet, tableType), result -> {
            overall.set(result);
            assemble.run();
        });
        // Same filter restricted to blind steal attempts.
        runAsync(TableStatsService.getInstance().loadPlayerStats(
                filterSet.withCriterion(criteriaFor(filterSet)), tableType), result -> {
            attempts.set(result);
            assemble.run();
        });
    }

    /**
     * Ships the findings: a label, a value and an advice sentence each.
     *
     * @param stats the resolved blind steal statistics
     * @return the findings payload
     */
    private static JsonObject findingsJson(BlindStealStats stats) {
        JsonArray findings = new JsonArray();
        findings.add(finding(
                Translations.get("leakdetectors.blindstealing.blindstealattemptrate"),
                stats.formatStealRate(),
                stats.getStealAdvice()));
        findings.add(finding(
                Translations.get("leakdetectors.blindstealing.bigblindswon100handsfromblindstealattempts"),
                stats.formatOverallWinRate(),
                stats.getTakeAdvice()));
        findings.add(finding(
                Translations.get("leakdetectors.blindstealing.bigblindswon100handsoverall"),
                stats.formatStealWinRate(),
                stats.getNoTakeAdvice()));
        JsonObject json = new JsonObject();
        json.add("findings", findings);
        return json;
    }

    private static JsonObject finding(String label, String value, String comment) {
        JsonObject entry = new JsonObject();
        entry.addProperty("label", label);
        entry.addProperty("value", value);
        entry.addProperty("comment", comment);
        return entry;
    }

    /**
     * The criterion for the attempt-restricted load: the filter's existing
     * StatisticCriterion, or an empty one when it has none, with the blind
     * steal attempt fact set.
     *
     * @param filterSet the current filter
     * @return the criterion for the attempt-restricted load
     */
    static StatisticCriterion criteriaFor(FilterSet filterSet) {
        // Any criteria already in the filter are kept, and the steal-attempt fact is added on top
        // of them.
        StatisticCriterion base = filterSet.getCriterion(StatisticCriterion.class);
        if (base == null) {
            base = new StatisticCriterion(ImmutableMap.of());
        }
        return base.withFact(HandPlayerFact.BLIND_STEAL_ATTEMPT, true);
    }

}
