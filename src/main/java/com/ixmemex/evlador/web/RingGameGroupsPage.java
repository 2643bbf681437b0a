/*
 * Shows ring-game results grouped by stake level, using the filters the other screens use.
 * fetchRows runs the hands query for the current FilterSet in the background, groups the resulting
 * list by stake with that same filter set, and hands the rows to the consumer. buildColumns turns
 * those rows into the comparison table JSON and adds a bankroll note. When a row opens its detail
 * view, withRowFilter narrows the current filters to that row's stake.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.StakeLevelTable;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.database.customformulas.StakeLevelQueries;
import com.ixmemex.evlador.filter.ExtendedStakeLevelFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.BlindStakes;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The ring game groups page: the results per stake level, filtered like the
 * other screens.
 */
public final class RingGameGroupsPage extends StatsTablePage<BlindStakes> {

    public RingGameGroupsPage(MainWindow mainWindow, String id) {
        super(mainWindow, id, StakeLevelTable.SUMMARY_TITLE,
                StakeLevelTable.SUMMARY_TABLE_TITLE, TableType.RING_GAMES);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new StakeLevelTable(getMainWindow(), getName());
    }

    @Override
    protected void fetchRows(FilterSet filterSet,
            Consumer<List<? extends PlayerStatistics<BlindStakes>>> consumer) {
        // The task's post-processing step receives the raw query result and groups it with the
        // same filterSet the query was built from. The consumer gets the grouped list, not the raw
        // hands.
        runAsync(StakeLevelQueries.createTask(HandsQuery.forFilter(filterSet),
                list -> StakeLevelQueries.groupByStake(list, filterSet)), consumer);
    }

    @Override
    protected JsonObject buildComparison(List<PlayerStatistics<BlindStakes>> data) {
        return buildColumns(data);
    }

    // One row per stake level; the bankroll note uses the highest stake with
    // at least 500 hands seen.
    static JsonObject buildColumns(List<? extends PlayerStatistics<BlindStakes>> data) {
        final List<GroupJson.GroupRow> rows = new ArrayList<>();
        PlayerStatistics<BlindStakes> topSample = null;
        // Invariant across the loop: topSample is the highest stake seen so far among rows with at
        // least 500 hands. For example, a low stake with 800 hands and a higher stake with 300
        // hands leave topSample on the low stake, because the higher stake never qualifies.
        for (final PlayerStatistics<BlindStakes> row : data) {
            final long timesSeen = row.getValue(HandPlayerFact.TIMES_SEEN);
            rows.add(new GroupJson.GroupRow(
                    String.valueOf(row.getKey()), row.getWinRate(), timesSeen));
            // The comparison is strict (> 0), so when two qualifying rows compare as equal stakes,
            // the earlier row is kept.
            if (timesSeen >= 500L
                    && (topSample == null || row.getKey().compareStakes(topSample.getKey()) > 0)) {
                topSample = row;
            }
        }
        final JsonObject columns = GroupJson.buildTable(rows, 90.0);
        // When no row reaches 500 hands, topSample stays null and the table is returned without a
        // "bankroll" property.
        if (topSample != null) {
            // This reuses the same 90.0 that buildTable received. A negative result selects the
            // losing text, which names only the stake; otherwise the text also carries the amount.
            final long profit = GroupJson.bankrollOf(topSample.getWinRate(), 90.0);
            columns.addProperty("bankroll", profit < 0
                    ? Translations.get("groups.bankroll.losing", String.valueOf(topSample.getKey()))
                    : Translations.get("groups.bankroll", String.valueOf(topSample.getKey()), profit));
        }
        return columns;
    }

    @Override
    protected FilterSet withRowFilter(FilterSet filterSet, BlindStakes key) {
        // Adds a stake criterion for the clicked row on top of the filters already in force, so
        // the detail view keeps every other active filter.
        return filterSet.withCriterion(new ExtendedStakeLevelFilter(key));
    }

    @Override
    protected String getBackLabel() {
        return StakeLevelTable.ALL_STAKE_LEVELS_LABEL;
    }

    @Override
    protected boolean opensDetail() {
        return true;
    }
}
