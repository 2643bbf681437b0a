/*
 * Shows a sortable statistics table with a detail pane for the selected row, and switches to a
 * second view that lists the hands of one selected item. A CardLayout holds two cards: "first" is
 * the split pane with the detail above the table, and "last" is the FilterBar with its navigator.
 * The detailShown flag records which card is showing, and applyFilter uses it to decide what to
 * reload. A caller can queue an item with setPendingItem; the next setItems call selects that row
 * and opens its hands view.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.DetailedStatisticsPanelBuilder;
import com.ixmemex.evlador.gui.components.FilterBar;
import com.ixmemex.evlador.gui.tables.StatisticsTable;
import com.ixmemex.evlador.gui.tables.StatisticsTableModel;
import com.ixmemex.evlador.gui.tables.TableFooterBorder;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.evlador.ui.sourcelist.SourceListItem;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply refreshStatistics, which loads rows and is expected to hand them to setItems.
 */
public abstract class AbstractStatisticsPanel<T> extends AbstractTabPanel
{
  private final StatisticsTable<T> table;
  private final TableType tableType;
  private final StatisticsTableModel<T> tableModel;
  private final FilterBar actionPanel;
  /**
   * The card layout and panel are created with the fields, so the constructor can add both cards
   * to them.
   */
  private final CardLayout cardLayout = new CardLayout();
  private final JPanel cardPanel = new JPanel(cardLayout);
  private final JScrollPane detailScroll;
  /**
   * True while the "last" card (hands of one item) is showing; each switch between cards also sets
   * this flag.
   */
  private boolean detailShown = false;
  private final JSplitPane splitPane;

  /**
   * Builds the detail pane with an empty panel, no border and a 20-pixel scroll step, so the wheel
   * moves faster than the default.
   */
  @NotNull
  private JScrollPane createPlaceholderPane()
  {
    JScrollPane scrollPane = new JScrollPane(new JPanel());
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.getVerticalScrollBar().setUnitIncrement(20);
    return scrollPane;
  }

  public AbstractStatisticsPanel(String tabName, String title, String tableColumn, String tableTitle, String selectButtonTitle, final MainWindow mainFrameController, TableType tableType)
  {
    super(tabName, title);
    tableModel = new StatisticsTableModel<T>(tableColumn);
    // The table's action listener switches to the item card and marks detailShown before
    // navigation is refreshed, so refreshSelectedScreen sees the new state.
    table = StatisticsTable.create(tableModel, false, tableTitle, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        detailShown = true;
        cardLayout.last(cardPanel);
        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
      }
    });
    // Theming is applied only when onboardingEnabled is set; otherwise the table keeps its default
    // look.
    if (onboardingEnabled) {
      ThemeManager.getInstance().applyTheme(table);
    }
    this.tableType = tableType;
    JScrollPane scrollPane = ComponentFactory.createScrollPane(table);
    // The footer border gets both the table and the model so it can draw from the model's rows
    // below the table.
    TableFooterBorder.install(scrollPane, table, tableModel);

    detailScroll = createPlaceholderPane();
    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(scrollPane);
    // The detail pane sits on top and the table below; resize weight 0.5 splits extra height
    // evenly and the divider starts 250 pixels down.
    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, detailScroll, tablePanel);
    splitPane.setBorder(BorderFactory.createEmptyBorder());
    splitPane.setContinuousLayout(true);
    splitPane.setDividerSize(2);
    splitPane.setResizeWeight(0.5);
    splitPane.setDividerLocation(250);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        // Skipping adjusting events means a drag selection rebuilds the detail panel once, when
        // the selection settles.
        if (e.getValueIsAdjusting()) {
          return;
        }
        updateDetail();
      }
    });
    cardPanel.add(splitPane, "first");
    // The FilterBar's button returns to the table card, clears detailShown and refreshes
    // navigation so it reflects the table view again.
    actionPanel = new FilterBar(table, new AbstractAction(selectButtonTitle) {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        detailShown = false;
        cardLayout.first(cardPanel);
        mainFrameController.refreshSelectedScreen();
      }
    });
    actionPanel.getNavigator().setMainWindow(mainFrameController);
    if (onboardingEnabled) {
      ThemeManager.getInstance().applyTheme(scrollPane);
      ThemeManager.getInstance().applyTheme(splitPane);
      ThemeManager.getInstance().applyTheme(actionPanel);
      ThemeManager.getInstance().applyTheme(cardPanel);
    }
    cardPanel.add(actionPanel, "last");
    // Starts on the table card, matching detailShown being false.
    cardLayout.first(cardPanel);
  }

  public TableType getTableType()
  {
    return tableType;
  }

  @Override
  public JComponent getContent()
  {
    return cardPanel;
  }

  @Override
  public void applyFilter(FilterSet filter)
  {
    if (detailShown && pendingItem == null) {
      loadItems(filter);
    } else {
      refreshStatistics(filter);
      updateDetail();
    }
  }

  /**
   * Dropping back to the table card means the next applyFilter takes the refreshStatistics path,
   * whose setItems call then consumes the pending item.
   */
  public void setPendingItem(T pendingItem)
  {
    this.pendingItem = pendingItem;
    detailShown = false;
    cardLayout.first(cardPanel);
  }

  /**
   * Row -1 (no selection) clears the detail pane. The view index is converted to a model index
   * because the table may be sorted; an index at or past the model's row count leaves the pane as
   * it was.
   */
  private void updateDetail()
  {
    int selectedRow = table.getSelectedRow();
    if (selectedRow == -1) {
      showDetail((PlayerStatistics<T>) null);
    } else if (selectedRow < tableModel.getRowCount()) {
      PlayerStatistics<T> ps = tableModel.rowAt(table.convertRowIndexToModel(selectedRow));
      showDetail(ps);
    }
  }

  /**
   * When a row is shown, the scroll offset is read before the viewport is replaced and restored
   * after, so moving between rows keeps the reader at the same depth.
   */
  private void showDetail(PlayerStatistics<T> ps)
  {
    if (ps == null) {
      detailScroll.setViewportView(new JLabel());
    } else {
      List baseClasses = new ArrayList<>();
      JPanel advancedStats = new DetailedStatisticsPanelBuilder(onboardingEnabled).buildPanel(ps, null, true, baseClasses);
      int position = detailScroll.getVerticalScrollBar().getValue();
      detailScroll.setViewportView(advancedStats);
      detailScroll.getVerticalScrollBar().setValue(position);
    }
  }

  public StatisticsTable<T> getTable()
  {
    return table;
  }

  public StatisticsTableModel<T> getTableModel()
  {
    return tableModel;
  }

  /**
   * Any non-empty result selects its first row, which fires the selection listener and fills the
   * detail pane. A pending item is then cleared before its row is looked up in model column 0; if
   * that row ends up selected, the view jumps to the hands card and takes focus.
   */
  public void setItems(List<? extends PlayerStatistics<T>> results)
  {
    tableModel.setRows(results);
    if (tableModel.getRowCount() > 0) {
      table.getSelectionModel().setSelectionInterval(0, 0);
    }
    T thePending = pendingItem;
    if (thePending != null) {
      pendingItem = null;
      int column = table.convertColumnIndexToView(0);
      if (column != -1) {
        table.selectRowWithValue(column, thePending);
      }
      if (thePending.equals(table.getSelectedValue(column))) {
        detailShown = true;
        cardLayout.last(cardPanel);
        table.requestFocusInWindow();
        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
      }
    }
  }

  /**
   * Volatile so a value set on one thread is seen when setItems reads it on another.
   */
  private volatile T pendingItem;

  protected abstract void refreshStatistics(FilterSet filter);

  /**
   * Previous and next are enabled by the selected row's position: with 5 rows, row 0 disables
   * previous and row 4 disables next. With no selected value the method returns before querying.
   */
  protected void loadItems(FilterSet filter)
  {
    int selectedRow = table.getSelectedRow();
    actionPanel.setPreviousEnabled(selectedRow > 0);
    actionPanel.setNextEnabled(selectedRow < table.getRowCount() - 1);
    int column = table.convertColumnIndexToView(0);
    Object selectedObject = table.getSelectedValue(column);
    if (selectedObject == null) {
      return;
    }
    actionPanel.setTitle(selectedObject.toString());

    // The hand query runs through DatabaseQueryRunner at medium priority; its result goes to the
    // FilterBar in onSuccess.
    FutureTask task = AnalysisRepository.loadHands(filter, tableType);
    Function<List, Void> onSuccess = new Function<List, Void>() {
      @Override
      public Void apply(List handRecords)
      {
        actionPanel.setHands(handRecords);
        return null;
      }
    };
    new DatabaseQueryRunner<>(task, onSuccess).execute(DatabaseTaskPriority.MEDIUM);
  }


  @Override
  public JPopupMenu createPopupMenu(SourceListItem identifier)
  {
    // This panel offers no context menu in the source list.
    return null;
  }

  @Override
  public void onAttach()
  {
    // Installed on attach, so the navigator's component group is set up each time the panel is
    // attached.
    TableComponentGroup.installOn(actionPanel.getNavigator());
  }

  public JComponent getSplitPane()
  {
    return splitPane;
  }
}
