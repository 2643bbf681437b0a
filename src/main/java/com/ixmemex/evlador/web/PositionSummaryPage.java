/*
 * Shows one table row per position: rows are loaded off the calling thread with hand data
 * attached, then handed to the base table's callback. After loading, analyze narrows the rows to
 * position statistics, derives findings, stores them per table type and returns the first as the
 * page's headline finding. Clicking a row opens a detail view filtered to that position.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.PositionSummaryTab;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.database.customformulas.PositionSummaryQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.PositionCriterion;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;

/**
 * The <b>Position</b> summary page: a table where each row is a position, with
 * the first position finding.
 */
public final class PositionSummaryPage extends StatsTablePage<Position> {

    public PositionSummaryPage(MainWindow mainWindow, String pageKey, TableType opponentType) {
        super(mainWindow, pageKey, PositionSummaryTab.SOURCE_LIST_TITLE, PositionSummaryTab.TABLE_TITLE, opponentType);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new PositionSummaryTab(getMainWindow(), getName(), getTableType());
    }

    @Override
    protected void fetchRows(FilterSet filters,
                             java.util.function.Consumer<List<? extends PlayerStatistics<Position>>> callback) {
        // The summaries query is wrapped so each loaded row also gets its hands for the same
        // filters and table type before runAsync passes the list to the callback.
        runAsync(
                HandsQuery.withHands(
                        PositionSummaryQuery.loadPositionSummaries(filters, getTableType(), null),
                        rows -> HandsQuery.enrichPositionsWithHands(rows, filters, getTableType())),
                callback);
    }

    @Override
    protected Findings.Finding analyze(List<PlayerStatistics<Position>> rows) {
        List<PositionStatistics> positions = new ArrayList<>(rows.size());
        for (PlayerStatistics<Position> row : rows) {
            // Findings.from takes position statistics only, so rows of any other subclass are
            // dropped here.
            if (row instanceof PositionStatistics position) {
                positions.add(position);
            }
        }
        List<Findings.Finding> findings = Findings.from(positions).getFindings();
        // Publish the findings for this table type.
        PreflopFindings.store(getTableType(), findings);
        // With no findings the page gets null; otherwise it gets the first in Findings' order, so
        // with three findings only index 0 is shown.
        return findings.isEmpty() ? null : findings.get(0);
    }

    @Override
    protected boolean opensDetail() {
        return true;
    }

    @Override
    protected FilterSet withRowFilter(FilterSet filters, Position position) {
        return filters.withCriterion(new PositionCriterion(position));
    }

    @Override
    protected String getBackLabel() {
        return PositionSummaryTab.ALL_POSITIONS_LABEL;
    }
}
