/*
 * Shows how often each non-blind position voluntarily enters the pot. Position summaries load
 * asynchronously and LeakRanking.positionalAwareness ranks them. The result is shown in a
 * three-column table of position, rate bar and label, which becomes the panel's content.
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

public class PositionalAwarenessAction extends LeakDetector {

    public PositionalAwarenessAction(Integer limit) {
        super(limit, Translations.get("leakdetectors.positionalawareness"), Translations.get("leakdetectors.positionalawareness.description"));
    }

    @Override
    protected void populate(final LeakDetectorPanel p, TableType tableType) {
        FutureTask future = PositionSummaryQuery.loadPositionSummaries(getFilter(), tableType, getLimit());
        Function<List, Void> f = new Function<List, Void>() {
            @Override
            public Void apply(List rows) {
                LeakRanking ranking = LeakRanking.positionalAwareness(rows);
                PositionalAwarenessTableModel model = new PositionalAwarenessTableModel();
                model.setRows(ranking.getEntries());
                double maxRatio = ranking.getMaxRatio();

                // Rows arrive sorted by position from LeakRanking, and each loose flag is judged
                // against the row sorted just before it.
                StyledTable table = new StyledTable(model);
                table.setHighlighters();
                table.setShowGrid(false);
                table.getColumn(0).setPreferredWidth(100);
                // The renderer gets the ranking's maxRatio: the largest rate among the ranked
                // seats, with NaN rates counted as 0. It stays 0 when no seat is ranked.
                table.getColumn(1).setCellRenderer(new PercentBarRenderer2(maxRatio));
                table.getColumn(1).setPreferredWidth(160);
                table.getColumn(2).setPreferredWidth(500);
                p.setContent(table);
                return null;
            }
        };
        new DatabaseQueryRunner<>(future, f).execute(DatabaseTaskPriority.MEDIUM);
    }

}
