/*
 * Builds a table of VPIP share for each non-blind position for the positional awareness check.
 * populate starts a position summary query over the user's filter, and a DatabaseTask hands its
 * records to the callback. The callback turns each record into a PositionValue, sorts the rows by
 * position and installs them in a PositionalAwarenessTableModel. It then shows the model in a
 * StyledTable on the panel, with the highest VPIP setting the scale of the bars in column 1.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.PositionSummaryQueries;
import com.ixmemex.evlador.database.PositionValue;
import com.ixmemex.evlador.database.SamplingSize;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.tables.PercentageRenderer;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.StatisticsRecord;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

public class PositionalAwarenessLeakDetector extends LeakDetector {

    public PositionalAwarenessLeakDetector(Integer sampleSize) {
        super(sampleSize,
                Messages2.getMessage("leakdetectors.positionalawareness"),
                Messages2.getMessage("leakdetectors.positionalawareness.description"));
    }

    @Override
    protected void populate(final LeakDetectorPanel panel, TableType type) {
        // The user's filter and the limit from the base class are passed unchanged, and all
        // sampling rows are requested.
        FutureTask<List<StatisticsRecord>> task = PositionSummaryQueries.queryPositionSummaries(getFilter(), type, SamplingSize.ALL, getLimit());
        Function<List<StatisticsRecord>, Void> function = r -> {
            PositionalAwarenessTableModel model = new PositionalAwarenessTableModel();

            List<PositionValue> rows = new ArrayList<>();
            for (StatisticsRecord record : r) {

                // The record type is cast to Position, so each record from this query must carry a
                // Position, or the cast throws ClassCastException.
                Position position = (Position) record.getType();
                // Blind positions are left out, because the check compares voluntary play across
                // non-blind positions only.
                if (position != Position.BIG_BLIND && position != Position.SMALL_BLIND) {

                    long handCount = record.getHandCount();
                    long vpip = record.getCount(HandPlayerFact.VPIP);

                    // If the hand count is 0, this is NaN.
                    double vpipPercent = (double) vpip / (double) handCount;
                    // The value is a fraction, not a percentage. For example, 45 VPIP hands out of
                    // 300 give 0.15.
                    rows.add(new PositionValue((Position) record.getType(), vpipPercent));
                }
            }
            // The rows are sorted by position order, because the table model compares each row
            // with the one before it.
            Collections.sort(rows, Comparator.comparing(PositionValue::getPosition));
            model.setRows(rows);

            // The highest VPIP scales the percentage bars. With no rows the scale is 0.0.
            double maxVPIP;
            if (rows.isEmpty()) {
                maxVPIP = 0.0;
            } else {
                // Double comparison ranks NaN above every number, so a single position with zero
                // hands makes the scale NaN.
                maxVPIP = Collections.max(rows, Comparator.comparingDouble(PositionValue::getValue)).getValue();
            }

            StyledTable table = new StyledTable(model);
            // With no highlighters, the table shows no row striping.
            table.setHighlighters();
            table.setShowGrid(false);

            table.getColumn(0).setPreferredWidth(100);

            // Column 1 gets the percentage renderer, which draws each VPIP against maxVPIP.
            table.getColumn(1).setCellRenderer(new PercentageRenderer(maxVPIP));
            table.getColumn(1).setPreferredWidth(160);
            table.getColumn(2).setPreferredWidth(500);

            panel.setContent(table);

            return null;
        };

        // MEDIUM priority is the same one used by the other leak detectors in this package.
        DatabaseTask<List<StatisticsRecord>, Void> applier = new DatabaseTask<>(task, function);
        applier.execute(DatabaseTaskPriority.MEDIUM);
    }
}
