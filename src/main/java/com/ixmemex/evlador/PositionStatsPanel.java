/*
 * Shows per-position summary statistics as a TableStatsPanel keyed by Position, for the table type
 * passed in. fetchStatistics runs a position summary query for the current filters as a
 * medium-priority DatabaseTask. Its callback replaces the table rows while keeping the selected
 * position. refreshDetails narrows the filters to the selected position before passing them to the
 * superclass. The constructor registers onboarding help through refreshData once the superclass is
 * built.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.PositionSummaryQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.PositionFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.tables.SummaryTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComponent;

public class PositionStatsPanel
        extends TableStatsPanel<Position>
{
    public static final String SOURCE_LIST_TITLE = Messages2.getMessage("sourcelist.summaries.position");
    public static final String TABLE_TITLE = Messages2.getMessage("summarytable.position");
    public static final String POSITION_KEY = "position";
    public static final String ALL_POSITIONS_LABEL = Messages2.getMessage("filter.position.allpositions");

    public PositionStatsPanel(MainWindow mainPanel, String key, TableType tableType)
    {
        super(key, SOURCE_LIST_TITLE, TABLE_TITLE, POSITION_KEY, ALL_POSITIONS_LABEL, mainPanel, tableType);

        refreshData();
    }

    @Override
    protected void refreshDetails(FilterSet filterSet)
    {
        SummaryTable summaryTable = getTable();
        // The view index of model column 0 is also the index used to read the selection. At -1 the
        // method returns without narrowing the filter or refreshing details.
        int selectedRowIndex = summaryTable.convertColumnIndexToView(0);
        if (selectedRowIndex == -1) {
            return;
        }

        Position position = (Position) summaryTable.getSelectedValue(summaryTable.convertColumnIndexToView(0));
        // The reassigned set adds a PositionFilter for the selected position before the superclass
        // loads the details.
        filterSet = filterSet.withFilter(new PositionFilter(position));
        super.refreshDetails(filterSet);
    }

    @Override
    protected void fetchStatistics(FilterSet filterSet)
    {
        getTable().relayoutColumns();
        FutureTask task = PositionSummaryQueries.queryPositionSummaries(filterSet, getTableType(),
                getSamplingSize(), null);
        // Runs when the query's rows arrive. The selected position is read before setRows replaces
        // the rows and written back at the same index afterwards, so a reload keeps the selection.
        Function<List,Void> callback = rows -> {
            SummaryTable summaryTable = getTable();
            int selectedRowIndex = summaryTable.convertColumnIndexToView(0);
            // When the index is -1, rows are set without restoring the selected position.
            if (selectedRowIndex != -1) {
                Position position = (Position) summaryTable.getSelectedValue(selectedRowIndex);
                setRows(rows);
                summaryTable.setSelectedValue(selectedRowIndex, position);
            }
            else {
                setRows(rows);
            }
            return null;
        };
        new DatabaseTask<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // View options are enabled on every refresh, after the superclass refresh has run.
        ActionRegistry.setActionEnabled(ViewOptionsAction.class, true);
    }

    @Override
    public void setActive(boolean active)
    {
        // Themes the panel's component and each of its direct children; the active flag is not
        // read.
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyTheme(getComponent());
        Arrays.stream(getComponent().getComponents()).forEach(theme::applyThemeToComponent);
    }

    @Override
    public void refreshData()
    {
        // Three lists matched by index: the component to highlight, its help text and its bubble
        // placement. The split pane is highlighted in both the first and third steps.
        List<JComponent> hlcs = new ArrayList<>();
        hlcs.add(getSplitPane());
        hlcs.add(getTable());
        hlcs.add(getSplitPane());
        List<String> hlts = new ArrayList<>();

        String prefix = "onboarding.help.text.";
        if (TableType.RING_GAMES.equals(getTableType())) {
            prefix = prefix + "ring.games.";
        }
        else {
            prefix = prefix + "tournaments.";
        }
        // For ring games the prefix becomes "onboarding.help.text.ring.games.position". That gives
        // keys ending ".1", ".2" and ".link.ssd" or ".link.pcp". Other table types use
        // "tournaments." in place of "ring.games.".
        prefix = prefix + POSITION_KEY;
        hlts.add(Messages2.getMessage(prefix + ".1"));
        hlts.add(Messages2.getMessage(prefix + ".2"));
        hlts.add(Messages2.getMessage(prefix + ".link" +
                (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));

        List<HelpBubbleConfig> bubbles = new ArrayList<>();
        // The three bubbles differ only in their second number: -300, -50 and 0, in step order.
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, -300, true));
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, -50, true));
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));

        OnboardingHelp.register(getKey(), hlcs, hlts, bubbles);
    }
}
