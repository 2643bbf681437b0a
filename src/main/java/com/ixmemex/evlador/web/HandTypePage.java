/*
 * Turns the hands matching a filter into per-hand-type rows for the shared statistics-table page,
 * with HandTypeSummary as the Swing screen. fetchRows chains a hand query, a preparation step and
 * the per-type grouping, then passes the rows to the callback. Clicking a row opens a detail view
 * of that type's hands, and the back link returns to all types.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.HandTypeSummary;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.HandTypeFilter;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.function.Consumer;

/**
 * The Hands by Type screen: one group per hand type, with the hands of that type listed beneath.
 */
public final class HandTypePage extends StatsTablePage<HandType> {

    public HandTypePage(MainWindow context, String id, TableType tableType) {
        super(context, id, HandTypeSummary.SOURCE_LIST_TITLE, HandTypeSummary.SUMMARY_TITLE, tableType);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new HandTypeSummary(getMainWindow(), getName(), getTableType());
    }

    @Override
    protected void fetchRows(FilterSet filterSet, Consumer<List<? extends PlayerStatistics<HandType>>> onDone) {
        // The query result is prepared against the same filter and table type before
        // HandTypeSummary.filterHandTypes groups it, and the callback receives only the grouped
        // rows.
        runAsync(
                HandsQuery.then(AnalysisRepository.queryHands(filterSet, getTableType(), null),
                        hands -> HandsQuery.prepare(hands, filterSet, getTableType())),
                hands -> onDone.accept(HandTypeSummary.filterHandTypes(filterSet, getTableType(), hands)));
    }

    @Override
    protected boolean opensDetail() {
        // Returning true makes rows clickable, and withRowFilter then builds the filter for the
        // detail view.
        return true;
    }

    @Override
    protected FilterSet withRowFilter(FilterSet base, HandType value) {
        // The detail filter is the page's base filter with one extra criterion for the clicked
        // hand type, so earlier criteria still apply.
        return base.withCriterion(new HandTypeFilter(value));
    }

    @Override
    protected String getBackLabel() {
        return Translations.translate("filter.handtype.allhandtypes");
    }
}
