/*
 * Statistics panel keyed by Position. A table lists per-position summary rows, and selecting a row
 * narrows the filter to that position before the base panel loads the detail items.
 * refreshStatistics reloads the summaries through a database query runner at medium priority. When
 * model column 0 is visible, it re-selects the previously chosen position after replacing the
 * rows. Onboarding help bubbles are shown during construction, and their texts depend on table
 * type and edition.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.PositionCriterion;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.StatisticsTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.database.customformulas.PositionSummaryQuery;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComponent;

public class PositionSummaryTab extends AbstractStatisticsPanel<Position> {

    public static final String SOURCE_LIST_TITLE = Translations.get("sourcelist.summaries.position");
    public static final String TABLE_TITLE = Translations.get("summarytable.position");
    public static final String FILTER_KEY = "position";
    public static final String ALL_POSITIONS_LABEL = Translations.get("filter.position.allpositions");

    public PositionSummaryTab(MainWindow mainWindow, String name, TableType tableType) {
        super(name, SOURCE_LIST_TITLE, TABLE_TITLE, FILTER_KEY, ALL_POSITIONS_LABEL,
                mainWindow, tableType);
        // Called last, so getSplitPane and getTable in showOnboarding run only after the
        // superclass constructor has returned.
        showOnboarding();
    }

    @Override
    protected void loadItems(FilterSet filterSet) {
        StatisticsTable table = getTable();
        // Model column 0 holds the Position. A view index of -1 means that column is not shown,
        // and then nothing is loaded at all.
        int index = table.convertColumnIndexToView(0);
        if (index == -1) return;
        Position item = (Position) table.getSelectedValue(table.convertColumnIndexToView(0));
        // The selected position is layered on top of the incoming filter as one more criterion, so
        // the base loader sees the caller's criteria plus this position.
        FilterSet subFilterSet = filterSet.withCriterion(new PositionCriterion(item));
        super.loadItems(subFilterSet);
    }

    @Override
    protected void refreshStatistics(FilterSet filterSet) {
        getTable().refreshColumns();
        FutureTask query = PositionSummaryQuery.loadPositionSummaries(filterSet, getTableType(), null);
        // The current selection is read before setItems replaces the rows, then re-selected by
        // value. For example, if the selected row held position P, the table selects the row whose
        // column holds P again after the refresh.
        Function<List, Void> onComplete = (values)-> {
            StatisticsTable table = getTable();
            int index = table.convertColumnIndexToView(0);
            // If column 0 is not in the view, the new values are applied without restoring the selection.
            if (index != -1) {
                Position item = (Position) table.getSelectedValue(index);
                setItems(values);
                table.selectRowWithValue(index, item);
            } else {
                setItems(values);
            }
            return null;
        };
        // The query runs at MEDIUM priority. onComplete receives its result list, which is passed
        // to setItems.
        new DatabaseQueryRunner<>(query, onComplete).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The base attach runs first, then the view options action is enabled while this tab is
        // attached.
        ActionRegistry.setActionEnabled(ViewOptionsAction.class, true);
    }

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(getContent());
        for (final Component component : getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }

    @Override
    public void showOnboarding() {

        // The three lists are built in the same order, three entries each, and passed together to
        // HelpBubbles.show. The components are the split pane, the table, and the split pane
        // again.
        final List<JComponent> components = new ArrayList<JComponent>() {
            {
                add(getSplitPane());
                add(getTable());
                add(getSplitPane());
            }
        };

        final List<String> texts = new ArrayList<String>() {
            {
                // Keys take the form prefix + "position" + suffix. For example, with RING_GAMES
                // and the SSD edition the third key is
                // "onboarding.help.text.ring.games.position.link.ssd". Any other table type uses
                // the tournaments prefix.
                String prefix = TableType.RING_GAMES.equals(getTableType()) ? "onboarding.help.text.ring.games." : "onboarding.help.text.tournaments.";
                prefix += "position";
                add(Translations.get(prefix + ".1"));
                add(Translations.get(prefix + ".2"));
                add(Translations.get(prefix + ".link" + (AppConstants.SSD_EDITION ? ".ssd" : ".pcp")));
            }
        };

        final List<HelpBubble> helpBubbles = new ArrayList<HelpBubble>() {
            {
                add(new HelpBubble(BubblePosition.CENTER, 0, -300, true));
                add(new HelpBubble(BubblePosition.CENTER, 0, -50, true));
                add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
            }
        };

        HelpBubbles.show(getName(), components, texts, helpBubbles);

    }

}
