package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.PositionSummaryQueries;
import com.ixmemex.evlador.database.SamplingSize;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.tables.PercentageRenderer;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import org.jdesktop.swingx.decorator.Highlighter;

public class PositionalAwarenessLeakDetector extends LeakDetector {

    public PositionalAwarenessLeakDetector(Integer sampleSize) {
        super(sampleSize,
                Messages2.getMessage("leakdetectors.positionalawareness"),
                Messages2.getMessage("leakdetectors.positionalawareness.description"));
    }

    @Override
    protected void populate(final LeakDetectorPanel panel, TableType type) {
        FutureTask<List<PositionStatistics>> task = PositionSummaryQueries.queryPositionSummaries(getFilter(), type, SamplingSize.ALL, getLimit());
        Function<List<PositionStatistics>, Void> function = r -> {
            PositionalAwarenessTableModel model = new PositionalAwarenessTableModel();

            // LeakRanking leaves out the blinds, takes each position's VPIP rate, sorts the rows by
            // position order and labels each row against the one before it.
            LeakRanking ranking = LeakRanking.positionalAwareness(r);
            model.setRows(ranking.getEntries());

            // The highest VPIP scales the percentage bars. With no rows the scale is 0.0.
            double maxVPIP = ranking.getMaxRatio();

            StyledTable table = new StyledTable(model);
            // With no highlighters, the table shows no row striping.
            table.setHighlighters(new Highlighter[0]);
            table.setShowGrid(false);

            table.getColumn(0).setPreferredWidth(100);

            table.getColumn(1).setCellRenderer(new PercentageRenderer(maxVPIP));
            table.getColumn(1).setPreferredWidth(160);
            table.getColumn(2).setPreferredWidth(500);

            panel.setContent(table);

            return null;
        };

        DatabaseTask<List<PositionStatistics>> applier = new DatabaseTask<>(task, function);
        applier.execute(DatabaseTaskPriority.MEDIUM);
    }
}
