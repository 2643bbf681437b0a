/*
 * Shows each position's preflop raise share of its voluntary pot entries. Position summaries load
 * asynchronously and LeakRanking.preflopAggression turns them into entries. The callback shows the
 * entries in a three-column table of position, ratio bar and label, built with column 0 and
 * ascending sort order, as the panel's content.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.customformulas.PositionSummaryQuery;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.tables.PercentBarRenderer2;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SortOrder;

import org.jdesktop.swingx.JXTable;

/**
 * Preflop aggression broken down by table position: each position's
 * PFR/VPIP ratio, labelled against a 0.5 threshold.
 */
public class PreflopAggressionAction extends LeakDetector {

    public PreflopAggressionAction(Integer limit) {
        super(limit, Translations.get("leakdetectors.preflopaggression"), Translations.get("leakdetectors.preflopaggression.description"));
    }

    @Override
    protected void populate(final LeakDetectorPanel p, TableType tableType) {
        FutureTask future = PositionSummaryQuery.loadPositionSummaries(getFilter(), tableType, getLimit());
        Function<List, Void> f = new Function<List, Void>() {
            @Override
            public Void apply(List rows) {
                // A position with zero raises and zero VPIP hands gets a NaN ratio and an empty
                // label, and it is never flagged. For example, 12 raises over 30 VPIP hands gives
                // 0.4, which is below 0.5, so that row is labelled too passive.
                LeakRanking ranking = LeakRanking.preflopAggression(rows);
                PreflopAggressionTableModel model = new PreflopAggressionTableModel();
                model.setRows(ranking.getEntries());

                JXTable table = new StyledTable(model, 0, SortOrder.ASCENDING);
                table.setHighlighters();
                table.setShowGrid(false);
                table.getColumnExt(0).setPreferredWidth(100);
                // This renderer is given no maximum, and the ranking's maxRatio, fixed at 1 for
                // this ranking, is not read here.
                table.getColumnExt(1).setCellRenderer(new PercentBarRenderer2());
                table.getColumnExt(1).setPreferredWidth(160);
                table.getColumnExt(2).setPreferredWidth(400);
                p.setContent(table);
                return null;
            }
        };
        new DatabaseQueryRunner<>(future, f).execute(DatabaseTaskPriority.MEDIUM);
    }

}
