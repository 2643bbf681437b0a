/*
 * Summary panel that lists statistics per hand type, with a details view narrowed to the selected
 * type. fetchStatistics runs a hand type query as a DatabaseTask. Its callback lays the results
 * over empty records for each hand type the filter allows, so every allowed type gets a row.
 * refreshDetails adds a HandTypeFilter for the selected row before delegating to the base class,
 * and refreshData registers onboarding help whose text depends on the table type passed to the
 * constructor.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.filter.HandTypeFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.tables.SummaryTable;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComponent;

import org.joda.time.DateTime;

public class HandTypeSummaryPanel extends TableStatsPanel<HandType> {

    private static final String SOURCE_LIST_TITLE = Messages2.getMessage("sourcelist.summaries.handtypes");
    private static final String TABLE_HEADER = Messages2.getMessage("summarytable.hand");
    private static final String HAND_TYPE_LABEL = "hand type";
    private static final String ALL_HAND_TYPES_LABEL = Messages2.getMessage("filter.handtype.allhandtypes");

    /**
     * Copy of the constructor's table type, read by refreshData. The constructor calls refreshData
     * right after assigning it, so the assignment must come first.
     */
    private final TableType tableType2;


    public HandTypeSummaryPanel(MainWindow mainPanel, String actionConstant, TableType tableType) {
        super(actionConstant, SOURCE_LIST_TITLE, TABLE_HEADER, HAND_TYPE_LABEL, ALL_HAND_TYPES_LABEL,
                mainPanel, tableType);
        tableType2 = tableType;
        refreshData();
    }

    // Creates an empty record for each hand type so that types without hands still show up
    private Map<HandType, PlayerStatistics<HandType>> buildStatisticsMap(EnumSet<HandType> includedHandTypes) {
        Map<HandType, PlayerStatistics<HandType>> recordMap = new HashMap<>();
        for (HandType handType : includedHandTypes) {
            final HandFacts summary = HandFacts.empty();
            // Placeholders are dated at the epoch, and they are flagged as tournament statistics
            // when the panel's table type is TOURNAMENTS.
            recordMap.put(handType, new HandTypeStatistics(handType, new DateTime(0L),
                    getTableType().equals(TableType.TOURNAMENTS), summary));
        }
        return recordMap;
    }


    @Override
    protected void refreshDetails(FilterSet filterSet) {
        // convertColumnIndexToView returns -1 when model column 0 is not shown; in that case no
        // details are loaded.
        int selectedViewIndex = getTable().convertColumnIndexToView(0);
        if (selectedViewIndex == -1) {
            return;
        }
        SummaryTable table = getTable();
        HandType handType = (HandType) table.getSelectedValue(selectedViewIndex);
        // The base class receives the filter set with a HandTypeFilter for the selected hand type
        // added.
        super.refreshDetails(filterSet.withFilter(new HandTypeFilter(handType)));
    }

    @Override
    public void fetchStatistics(final FilterSet filterSet) {
        getTable().relayoutColumns();
        // The query is limited by the panel's sampling size.
        final FutureTask<List<HandTypeStatistics>> handRows = HandQueries.getHandTypeSummaries(filterSet, getTableType(),
                getSamplingSize(), null);

        Function<List<HandTypeStatistics>, Void> function = (statisticsRecords) -> {
            EnumSet<HandType> includedHandTypes;

            final HandTypeCategoryFilter filter = filterSet.getFilter(HandTypeCategoryFilter.class);
            // Without a category filter, every hand type gets a placeholder; otherwise only the
            // union of the selected categories' hand types does. For example, two categories of 3
            // and 4 types with no overlap give 7 placeholders.
            if (filter == null) {
                includedHandTypes = EnumSet.allOf(HandType.class);
            } else {
                includedHandTypes = EnumSet.noneOf(HandType.class);
                final HandTypeCategory[] categories = filter.getCategories();
                for (HandTypeCategory category : categories) {
                    includedHandTypes.addAll(category.getHandTypes());
                }
            }


            Map<HandType, PlayerStatistics<HandType>> recordMap = buildStatisticsMap(includedHandTypes);

            // Query records replace placeholders of the same type, so a type with no hands keeps
            // its empty record. A record whose type has no placeholder is added as an extra row.
            for (PlayerStatistics<HandType> record : statisticsRecords) {
                recordMap.put(record.getType(), record);
            }

            // setRows selects the first row, so the previous selected value is read before it and
            // then set again to keep it.
            Object selectedHandType = getTable().getSelectedValue(0);
            setRows(ImmutableList.copyOf(recordMap.values()));
            getTable().setSelectedValue(0, selectedHandType);
            return null;
        };

        // The query future and the callback above are handed to a DatabaseTask, which is executed
        // at medium priority.
        final DatabaseTask<List<HandTypeStatistics>> task =
                new DatabaseTask<>(handRows, function);
        task.execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void refresh() {
        super.refresh();
        // After the base refresh, the view options action is enabled.
        ActionRegistry.setActionEnabled(ViewOptionsAction.class, true);
    }

    @Override
    public void setActive(boolean active) {
        // Applies the theme to the panel and to each direct child; the active flag is not
        // consulted.
        final ThemeManager tm = ThemeManager.getInstance();
        tm.applyTheme(this.getComponent());

        for (Component c: this.getComponent().getComponents()) {
            tm.applyThemeToComponent(c);
        }
    }

    @Override
    public void refreshData() {
        // Each of the three lists has three entries, in matching order: the panel, the split pane,
        // then the panel again.
        List<JComponent> components = new ArrayList<>();
        components.add(getComponent());
        components.add(getSplitPane());
        components.add(getComponent());

        // Ring games use the ring games help keys; any other table type uses the tournament keys.
        String msgPrefix = TableType.RING_GAMES.equals(tableType2) ?
                "onboarding.help.text.ring.games." : "onboarding.help.text.tournaments.";

        List<String> helpText = new ArrayList<>();
        helpText.add(Messages2.getMessage(msgPrefix + "hand.types.1"));
        helpText.add(Messages2.getMessage(msgPrefix + "hand.types.2"));
        // The link key ends in .ssd or .pcp, depending on AppSettings.SHARKSCOPE_AUTHENTICATED.
        helpText.add(Messages2.getMessage(msgPrefix + "hand.types.link" +
                (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));


        List<HelpBubbleConfig> bubbleConfigs = new ArrayList<>();
        bubbleConfigs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        bubbleConfigs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        bubbleConfigs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));

        OnboardingHelp.register(getKey(), components, helpText, bubbleConfigs);
    }


}
