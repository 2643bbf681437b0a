/*
 * Shows the ring-game stake-level summary table. refreshStatistics reloads the summary rows
 * through a database query started from a separate thread, then restores the previous row
 * selection by value. loadItems narrows the filter to the BlindStakes selected in model column 0
 * before passing it to the superclass. The constructor also shows two onboarding help bubbles
 * anchored on the table.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.StakeLevelQueries;
import com.ixmemex.evlador.filter.ExtendedStakeLevelFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.StatisticsTable;
import com.ixmemex.evlador.model.BlindStakes;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.DatedModelStatistic;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComponent;

public class StakeLevelTable extends AbstractStatisticsPanel<BlindStakes> {

  public static final String SUMMARY_TITLE = Translations.get("sourcelist.summaries.stakelevel");
  public static final String SUMMARY_TABLE_TITLE = Translations.get("summarytable.stakelevel");
  /**
   * Unlike the other labels, this one is a literal passed as-is rather than looked up through
   * Translations.
   */
  public static final String STAKE_LEVEL_LABEL = "stake level";
  public static final String ALL_STAKE_LEVELS_LABEL = Translations.get("filter.stakelevel.allstakelevels");

  public StakeLevelTable(MainWindow mainWindow, String name) {
    super(name, SUMMARY_TITLE, SUMMARY_TABLE_TITLE, STAKE_LEVEL_LABEL,ALL_STAKE_LEVELS_LABEL, mainWindow, TableType.RING_GAMES);
    // Onboarding is shown on every construction, once the superclass has built the table.
    showOnboarding();
  }

  @Override
  protected void loadItems(FilterSet filterSet) {
    StatisticsTable table = getTable();
    // Model column 0 holds the BlindStakes subject. If that column is hidden from the view,
    // convertColumnIndexToView returns -1 and no items load.
    int modelColumn = 0;
    int viewColumn = table.convertColumnIndexToView(modelColumn);
    if (viewColumn == -1) {
      return;
    }
    BlindStakes dateRange = (BlindStakes) table.getSelectedValue(viewColumn);
    // withCriterion is assigned back, so only the returned FilterSet carries the stake-level
    // criterion.
    filterSet = filterSet.withCriterion(new ExtendedStakeLevelFilter(dateRange));
    super.loadItems(filterSet);
  }

  @Override
  protected void refreshStatistics(FilterSet filterSet) {
    // Columns refresh right away, before the asynchronous query starts.
    getTable().refreshColumns();
    Runnable task = () -> {
      // loadSummaries only builds the FutureTask. DatabaseQueryRunner runs it at MEDIUM priority
      // and passes its result list to the function below.
      FutureTask<List<DatedModelStatistic>> dbQuery = StakeLevelQueries.loadSummaries(filterSet);
      Function<List<DatedModelStatistic>, Void> function = items -> {
        StatisticsTable table = getTable();
        BlindStakes selectedDateRange;
        // The selected view row is converted to a model row because sorting can reorder rows. Its
        // subject is remembered so the selection can survive setItems replacing the data.
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
          selectedDateRange = null;
        } else {
          int modelRow = table.convertRowIndexToModel(selectedRow);
          selectedDateRange = getTableModel().rowAt(modelRow).getSubject();
        }
        setItems(items);
        // The previous selection is restored by matching the value in column 0; the value is null
        // when nothing was selected.
        table.selectRowWithValue(0, selectedDateRange);
        return null;
      };
      new DatabaseQueryRunner<>(dbQuery, function).execute(DatabaseTaskPriority.MEDIUM);
    };
    // Each refresh creates its own single-thread executor whose thread is named "Stake Level
    // Updater".
    ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "Stake Level Updater"));
    executor.execute(task);
  }

  @Override
  public void onAttach() {
    super.onAttach();
    // The View Options action is enabled while this panel is attached.
    ActionRegistry.setActionEnabled(ViewOptionsAction.class, true);
  }

  @Override
  public void setActive(boolean value) {
    // The value argument is ignored. Each call reapplies the current theme to the content and its
    // direct children.
    ThemeManager tm = ThemeManager.getInstance();
    tm.applyTheme(getContent());
    Component[]  components = getContent().getComponents();
    for (Component component : components) {
      tm.applyThemeToComponent(component);
    }
  }

  @Override
  public void showOnboarding() {
    // The three lists are read in parallel: index i of targets, texts and bubbles describes one
    // help bubble, and both bubbles anchor on the table.
    List<JComponent> targets = new ArrayList<>();
    targets.add(getTable());
    targets.add(getTable());

    List<String> texts = new ArrayList<>();
    texts.add(Translations.get("onboarding.help.text.ring.games.stake.level"));
    // The key suffix follows the build. When AppConstants.sharkScopeDesktop is false the key ends
    // in ".link.pcp", otherwise in ".link.ssd".
    texts.add(Translations.get("onboarding.help.text.ring.games.stake.level" + ".link" + (!AppConstants.sharkScopeDesktop ? ".pcp" : ".ssd")));

    List<HelpBubble> bubbles = new ArrayList<>();
    bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, -100, true));
    bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, -100, true));

    HelpBubbles.show(getName(), targets, texts, bubbles);
  }
}
