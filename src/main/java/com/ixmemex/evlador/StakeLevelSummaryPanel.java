/*
 * Shows ring-game statistics grouped by stake level, extending TableStatsPanel and passing it
 * titles, a column name, an all-levels filter label and the ring-games table type. fetchStatistics
 * loads summary rows away from the Swing thread and swaps them into the table while keeping the
 * selected stake level selected. refreshDetails narrows the detail view to the selected stake by
 * adding a stake-level filter to the current filter set. refreshData registers onboarding help
 * bubbles under the panel's key.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.StakeLevelQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.ExtendedStakeLevelFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.tables.SummaryTable;
import com.ixmemex.evlador.model.BlindStakes;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComponent;

public class StakeLevelSummaryPanel extends TableStatsPanel<BlindStakes> {
    /**
     * The localized titles are looked up once, when the class is loaded; STAKE_LEVEL_COLUMN is a
     * fixed, untranslated string.
     */
    public static final String SUMMARY_LIST_TITLE = Messages2.getMessage("sourcelist.summaries.stakelevel");
    public static final String SUMMARY_TABLE_TITLE = Messages2.getMessage("summarytable.stakelevel");
    public static final String STAKE_LEVEL_COLUMN = "stake level";
    public static final String ALL_STAKE_LEVELS_FILTER = Messages2.getMessage("filter.stakelevel.allstakelevels");

    public StakeLevelSummaryPanel(MainWindow mainPanel, String key) {
        super(key, SUMMARY_LIST_TITLE, SUMMARY_TABLE_TITLE, STAKE_LEVEL_COLUMN, ALL_STAKE_LEVELS_FILTER, mainPanel, TableType.RING_GAMES);
        // Help bubbles are registered as soon as the panel is built.
        refreshData();
    }

    @Override
    protected void refreshDetails(FilterSet filterSet) {
        SummaryTable table = getTable();
        // Model column 0 holds the stake level; convertColumnIndexToView returns -1 when that
        // column is not displayed, and then the details are left as they are.
        int modelCol = table.convertColumnIndexToView(0);
        if (modelCol == -1)
            return;
        BlindStakes stakes = (BlindStakes) table.getSelectedValue(modelCol);
        // The detail view receives the given filter set plus an ExtendedStakeLevelFilter for the
        // selected stakes.
        super.refreshDetails(filterSet.withFilter(new ExtendedStakeLevelFilter(stakes)));
    }

    @Override
    protected void fetchStatistics(final FilterSet filterSet) {
        getTable().relayoutColumns();
        // Each call creates its own one-thread executor named "Stake Level Updater". Calling
        // shutdown right after execute still lets the queued runnable run, then lets the thread
        // end, so executors do not pile up across calls.
        ExecutorService stakeLevelUpdaterExecutor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "Stake Level Updater"));
        Runnable myRunnable = () -> {
            // DatabaseTask runs this query task at MEDIUM priority, and the function below
            // receives the loaded row list.
            FutureTask task = StakeLevelQueries.loadSummaries(filterSet);
            Function<List, Void> function = rows -> {
                SummaryTable table = getTable();
                // The selection is read before setRows replaces the rows and is restored by value,
                // because row positions can change: a stake at row 2 that moves to row 5 after
                // reloading stays selected. With no selection (-1), null is passed instead.
                int selectedRow = table.getSelectedRow();
                BlindStakes selectedElement;
                if (selectedRow == -1) {
                    selectedElement = null;
                } else {
                    // convertRowIndexToModel is needed because a sorted table's view row can
                    // differ from the model row that holds that stake.
                    int modelRow = table.convertRowIndexToModel(selectedRow);
                    selectedElement = getTableModel().rowAt(modelRow).getSubject();
                }
                setRows(rows);
                table.setSelectedValue(0, selectedElement);
                return null;
            };
            new DatabaseTask<>(task, function).execute(DatabaseTaskPriority.MEDIUM);
        };
        stakeLevelUpdaterExecutor.execute(myRunnable);
        stakeLevelUpdaterExecutor.shutdown();
    }

    @Override
    public void refresh() {
        super.refresh();
        // After the base refresh, the view options action is switched on for this panel.
        ActionRegistry.setActionEnabled(ViewOptionsAction.class, true);
    }

    @Override
    public void setActive(boolean reload) {
        ThemeManager tm = ThemeManager.getInstance();
        // The theme goes on the panel component and then on each of its direct children.
        tm.applyTheme(getComponent());
        Component[] components = getComponent().getComponents();
        for (Component component: components) {
            tm.applyThemeToComponent(component);
        }
    }

    @Override
    public void refreshData() {
        // The three lists are built side by side in matching order, with two entries each.
        List<JComponent> components = new ArrayList<>();
        components.add(getTable());
        components.add(getTable());

        List<String> microCopies = new ArrayList<>();
        microCopies.add(Messages2.getMessage("onboarding.help.text.ring.games.stake.level"));
        // The link text key ends in ".ssd" when AppSettings.SHARKSCOPE_AUTHENTICATED is true and
        // in ".pcp" otherwise.
        microCopies.add(Messages2.getMessage("onboarding.help.text.ring.games.stake.level.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));

        List<HelpBubbleConfig> helpBubbleConfigs = new ArrayList<>();
        // Both bubbles use the same config: centered, offset (0, -100), with the final flag true.
        helpBubbleConfigs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, -100, true));
        helpBubbleConfigs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, -100, true));

        OnboardingHelp.register(getKey(), components, microCopies, helpBubbleConfigs);
    }
}
