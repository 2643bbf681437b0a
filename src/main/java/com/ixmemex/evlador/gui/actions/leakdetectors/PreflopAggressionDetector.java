/*
 * Shows, for each table position, how often hands played voluntarily were raised preflop, as a
 * sortable table in the leak detector panel. populate starts an asynchronous position-summary
 * query through a DatabaseTask at medium priority and hands it a callback. The callback turns each
 * PositionStatistics row into a PositionWeight whose weight is the preflop-raised count divided by
 * the VPIP count. It then loads these rows into a PreflopAggressionTableModel and places a styled
 * table in the panel.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.PositionSummaryQueries;
import com.ixmemex.evlador.database.PositionWeight;
import com.ixmemex.evlador.database.SamplingSize;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.tables.PercentageRenderer;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.Lists;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SortOrder;

import org.jdesktop.swingx.JXTable;

public class PreflopAggressionDetector extends LeakDetector {

    public PreflopAggressionDetector(Integer sampleSize) {
        super(sampleSize, Messages2.getMessage("leakdetectors.preflopaggression"), Messages2.getMessage("leakdetectors.preflopaggression.description"));
    }

    @Override
    protected void populate(LeakDetectorPanel panel, TableType tableType) {
        FutureTask<List<PositionStatistics>> query = PositionSummaryQueries.queryPositionSummaries(getFilter(), tableType, SamplingSize.ALL, getLimit());
        Function<List<PositionStatistics>, Void> resultSetSetter = list -> {
            PreflopAggressionTableModel tableModel = new PreflopAggressionTableModel();
            // Guava's Lists.transform returns a lazy view, so this lambda runs again each time the
            // table model reads a row; null rows pass through as null.
            List<PositionWeight> weightRows = Lists.transform(list, row -> {
                if (row == null) {
                    return null;
                } else {
                    // The cast to double makes this a floating-point division, so 30 raises over
                    // 60 VPIP hands gives 0.5 rather than 0; zero VPIP yields NaN or Infinity, not
                    // an exception.
                    double rate = (double) (long) row.getFactValue(HandPlayerFact.PREFLOP_RAISED) / (long) row.getFactValue(HandPlayerFact.VPIP);
                    return new PositionWeight(row.getPosition(), rate);
                }
            });
            tableModel.setRows(weightRows);

            JXTable table = new StyledTable(tableModel, 0, SortOrder.ASCENDING);
            // Calling setHighlighters with no arguments leaves the table without highlighters.
            table.setHighlighters();
            table.setShowGrid(false);
            table.getColumnExt(0).setPreferredWidth(100);
            // Column 1 holds the Double ratio, so the percentage renderer shows 0.5 as a
            // percentage.
            table.getColumnExt(1).setCellRenderer(new PercentageRenderer());
            table.getColumnExt(1).setPreferredWidth(160);
            table.getColumnExt(2).setPreferredWidth(400);
            panel.setContent(table);
            return null;
        };
        new DatabaseTask<>(query, resultSetSetter).execute(DatabaseTaskPriority.MEDIUM);
    }

}
