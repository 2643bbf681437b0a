/*
 * Tab page showing a detailed statistics report for one table type. When FilterChangeDetector
 * reports a new filter, it starts a last-seen summary query. When DatabaseQueryRunner delivers the
 * report, custom formula results are computed and attached, and a freshly built panel replaces the
 * scroll pane's view. The formula list is read before the query runs, and the results are computed
 * after it. Onboarding requests five centered bubbles, all tied to the outer panel.
 */
package com.ixmemex.evlador;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public class DetailedStatisticsPage extends AbstractTabPanel {
  private final JScrollPane scrollPane;
  private final JPanel panel;
  private final TableType tableType;

  @NotNull
  private JScrollPane createScrollPane()
  {
    // An empty placeholder panel is shown until the first report arrives.
    JScrollPane pane = new JScrollPane(new JPanel());
    pane.setBorder(BorderFactory.createEmptyBorder());
    // Each wheel or arrow step scrolls 20 pixels.
    pane.getVerticalScrollBar().setUnitIncrement(20);
    return pane;
  }

  public DetailedStatisticsPage(final TableType tableType) {
    super("detailedStatistics." + tableType.name(), translate("sourcelist.detailedstatistics"));
    this.tableType = tableType;
    scrollPane = createScrollPane();
    panel = new JPanel(new BorderLayout());
    panel.add(scrollPane);

    showOnboarding();
  }

  @Override
  public JComponent getContent() {
    return panel;
  }

  /**
   * The detector remembers the last filter, so applying an unchanged filter set skips the query.
   */
  private final FilterChangeDetector statisticsFilter = new FilterChangeDetector();

  @Override
  public void applyFilter(FilterSet filterSet) {
    if (!statisticsFilter.filterChanged(filterSet)) {
      return;
    }

    final FutureTask<PlayerStatisticsReport> lastSeenSummary = PlayerQueries.findLastSeenSummary(filterSet, tableType);
    
    // Get custom formulas for processing
    List formulasList = new ArrayList<>();
    // If reading the formulas fails, the error is logged and the page continues with an empty
    // list.
    try {
      formulasList = CustomFormulaManager.getFormulas();
    } catch (Exception e) {
      Log.error("Error getting custom formulas: " + e.getMessage());
    }
    // The copy gives the lambda an effectively final reference, because formulasList is reassigned
    // above.
    final List finalFormulasList = new ArrayList<>(formulasList);

    // The function is typed to Void, so it ends with return null. Its only effect is updating the
    // view.
    Function<PlayerStatisticsReport, Void> summarySetter = statistics -> {
      // Calculate custom formula results
      List formulaResults = new ArrayList<>();
      try {
        // If the calculation fails, an empty result list is attached and the panel is still built.
        formulaResults = CustomFormulaManager.calculateFormulaResults(statistics, filterSet, tableType);
      } catch (Exception e) {
        Log.error("Error processing custom formulas in DetailedStatisticsSummary: " + e.getMessage());
      }

      statistics.setFormulaResults(formulaResults);

      // The formula definitions passed here are the ones fetched before the query started.
      JPanel statisticsPanel = new com.ixmemex.evlador.gui.DetailedStatisticsPanelBuilder(onboardingEnabled)
          .buildPanel(statistics, null, false, finalFormulasList);
      scrollPane.setViewportView(statisticsPanel);
      return null;
    };

    new DatabaseQueryRunner<>(lastSeenSummary, summarySetter).execute(DatabaseTaskPriority.MEDIUM);
  }

  @Override
  public void setActive(boolean active) {
    final ThemeManager themeManager = ThemeManager.getInstance();
    themeManager.applyTheme(scrollPane);
    // Only the viewport's children get the per-component theme, meaning the statistics panel
    // currently shown.
    final Component[] components = scrollPane.getViewport().getComponents();
    for (Component component : components) {
      themeManager.applyThemeToComponent(component);
    }

  }

  @Override
  public void showOnboarding() {
    List<JComponent> assignedComponents = new ArrayList<>();
    assignedComponents.add(panel);
    assignedComponents.add(panel);
    assignedComponents.add(panel);
    assignedComponents.add(panel);
    assignedComponents.add(panel);

    List<String> bubbleText = new ArrayList<>();
    // The prefix ends with a dot, so the numbered keys become, for example,
    // onboarding.help.text.tournaments.detailed.statistics.3.
    String page = "onboarding.help.text." + (tableType.equals(TableType.RING_GAMES) ? "ring.games" : "tournaments") + ".detailed.statistics.";

    bubbleText.add(translate(page + "1"));
    bubbleText.add(translate(page + "2"));
    bubbleText.add(translate(page + "3"));
    bubbleText.add(translate(page + "4"));
    // The fifth text uses the link key with .ssd when sharkScopeBuild is set, .pcp otherwise.
    bubbleText.add(translate(page + "link" + (AppConstants.sharkScopeBuild ? ".ssd" : ".pcp")));

    List<HelpBubble> helpBubbles = new ArrayList<>();
    helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
    helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
    helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
    helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
    helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

    HelpBubbles.show(getName(), assignedComponents, bubbleText, helpBubbles);
  }
}
