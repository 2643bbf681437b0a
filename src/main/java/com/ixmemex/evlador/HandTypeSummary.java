/*
 * Lists statistics per hand type in the shared statistics panel. refreshStatistics runs a query
 * and fills the table through filterHandTypes, which adds empty rows so every allowed hand type
 * appears even without data. It keeps the earlier selection when the split pane is showing.
 * loadItems narrows the filter to the selected hand type before delegating, and the rest sets up
 * theming, the view-options action and onboarding bubbles.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.filter.HandTypeFilter;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.StatisticsTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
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

public class HandTypeSummary extends AbstractStatisticsPanel<HandType> {

    public final static String SOURCE_LIST_TITLE = Translations.get("sourcelist.summaries.handtypes");
    public final static String SUMMARY_TITLE = Translations.get("summarytable.hand");
    private final static String HAND_TYPE_NAME = "hand type";
    private final static String ALL_LABEL = Translations.get("filter.handtype.allhandtypes");
    /**
     * Set before showOnboarding runs in the constructor, which reads it to pick the help texts.
     */
    private final TableType tableType2;

    public HandTypeSummary(final MainWindow mainWindow, final String path, final TableType tableType) {
        super(path, SOURCE_LIST_TITLE, SUMMARY_TITLE, HAND_TYPE_NAME, ALL_LABEL, mainWindow, tableType);
        tableType2 = tableType;
        showOnboarding();
    }

    /**
     * Returns one row per allowed hand type. The allowed set is every type, or only the selected
     * categories' types when a category criterion is present. Query rows replace the empty
     * placeholders with the same key, and rows for types outside the set are still added. The list
     * is immutable and follows HashMap order.
     */
    public static List<PlayerStatistics<HandType>> filterHandTypes(final FilterSet filter, final TableType tableType, final List<? extends PlayerStatistics<HandType>> statisticsList) {
        EnumSet<HandType> allowedHandTypes;
        HandTypeCategoryFilter handTypeCategoryFilter = filter.getCriterion(HandTypeCategoryFilter.class);
        if (handTypeCategoryFilter == null) {
            allowedHandTypes = EnumSet.allOf(HandType.class);
        } else {
            allowedHandTypes = EnumSet.noneOf(HandType.class);
            final HandTypeCategory[] selectedHandTypeCategories = handTypeCategoryFilter.getCategories();
            for (final HandTypeCategory handTypeCategory : selectedHandTypeCategories) {
                allowedHandTypes.addAll(handTypeCategory.getHandTypes());
            }
        }

        final Map<HandType, PlayerStatistics<HandType>> resultMap = new HashMap<HandType, PlayerStatistics<HandType>>();
        for (final HandType handType : allowedHandTypes) {
            // Placeholder with empty facts, dated at epoch zero and flagged as tournament data
            // only for tournament tables.
            final PlayerStatistics<HandType> handTypeStats = new HandTypeStatistics(handType, new DateTime(0), tableType.equals(TableType.TOURNAMENTS), HandFacts.create());
            resultMap.put(handType, handTypeStats);
        }
        for (final PlayerStatistics<HandType> statistics : statisticsList) {
            resultMap.put(statistics.getKey(), statistics);
        }
        return ImmutableList.copyOf(resultMap.values());
    }

    @Override
    protected void loadItems(final FilterSet filter) {
        final StatisticsTable statisticsTable = getTable();
        // Model column 0 holds the hand type; -1 means it isn't visible, and then nothing is
        // loaded.
        final int column = statisticsTable.convertColumnIndexToView(0);
        if (column == -1) {
            return;
        }
        final HandType selectedHandType = (HandType) statisticsTable.getSelectedValue(column);
        // The detail list is loaded with the given filter plus a criterion for the selected hand
        // type.
        super.loadItems(filter.withCriterion(new HandTypeFilter(selectedHandType)));
    }

    @Override
    public void refreshStatistics(final FilterSet filter) {
        // Columns are refreshed before the query is started.
        getTable().refreshColumns();
        // The handler closes over this call's filter, so each result is merged with the filter
        // that requested it.
        final FutureTask<List<? extends PlayerStatistics<HandType>>> task = AnalysisRepository.createStatisticsTask(filter, getTableType(), null);
        final Function<List<? extends PlayerStatistics<HandType>>, Void> handler = new Function<List<? extends PlayerStatistics<HandType>>, Void>() {
            @Override
            public Void apply(final List<? extends PlayerStatistics<HandType>> statisticsList) {
                // setItems selects the first row, so the selected value is read before it and its
                // row is selected again, unless setItems opened a pending hand type's card.
                Object selectedValue = getTable().getSelectedValue(0);
                setItems(filterHandTypes(filter, getTableType(), statisticsList));
                // The earlier row is restored only while the split pane is visible.
                if (getSplitPane().isVisible()) {
                    getTable().selectRowWithValue(0, selectedValue);
                }
                return null;
            }
        };
        final DatabaseQueryRunner<List<? extends PlayerStatistics<HandType>>> queryRunner = new DatabaseQueryRunner<List<? extends PlayerStatistics<HandType>>>(task, handler);
        queryRunner.execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The view-options action is enabled whenever this panel is attached.
        ActionRegistry.setActionEnabled(ViewOptionsAction.class, true);
    }

    @Override
    public void setActive(boolean active) {
        // The active flag is ignored; the theme is applied both to the content and to each of its
        // direct children on every call.
        ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyTheme(getContent());

        for (Component comp : getContent().getComponents()) {
            themeManager.applyThemeToComponent(comp);
        }
    }

    // Onboarding:
    @Override
    public void showOnboarding() {
        
        // Three controls, three messages and three centered bubbles are matched by index; the
        // content panel is the target of both the first and third bubble.
        List<JComponent> controls = new ArrayList<JComponent>();
        controls.add(getContent());
        controls.add(getSplitPane());  
        controls.add(getContent());
        
        String prefix = (TableType.RING_GAMES.equals(tableType2)) ? "onboarding.help.text.ring.games." : "onboarding.help.text.tournaments.";
        
        List<String> messages = new ArrayList<String>();
        messages.add(Translations.get(prefix + "hand.types.1"));
        messages.add(Translations.get(prefix + "hand.types.2"));
        // The link text's key suffix depends on the AppConstants.ssdEdition flag.
        messages.add(Translations.get(prefix + "hand.types.link" + (AppConstants.ssdEdition ? ".ssd" : ".pcp")));

        List<HelpBubble> positions = new ArrayList<HelpBubble>();
        positions.add(new HelpBubble(BubblePosition.CENTER, 0,0, true));
        positions.add(new HelpBubble(BubblePosition.CENTER, 0,0, true));
        positions.add(new HelpBubble(BubblePosition.CENTER, 0,0, true));

        HelpBubbles.show(getName(), controls, messages, positions);
    } 

}
