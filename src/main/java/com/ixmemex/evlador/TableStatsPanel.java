/*
 * Generic source-list panel that shows a summary table of per-row player statistics, with the
 * detailed statistics of the selected row above it. It can flip to a second card listing recent
 * hands for the selection. A CardLayout holds the split-pane view as "first" and a ButtonPanel as
 * "last", and the showingDetails flag records which card is up, which decides what applyFilter
 * reloads. Subclasses supply fetchStatistics. setRows loads rows into the model and selects the
 * first, which fires the table's selection listener and rebuilds the upper detail view. Sampling
 * radio buttons store the chosen SamplingSize and ask the main frame to refresh.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.SamplingSize;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.DetailedStatisticsPanel;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.components.ButtonPanel;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.tables.FooterBorder;
import com.ixmemex.evlador.gui.tables.StatisticsTableModel;
import com.ixmemex.evlador.gui.tables.SummaryTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.evlador.ui.sourcelist.ChartPreferenceEntry;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.jetbrains.annotations.NotNull;

public abstract class TableStatsPanel<T> extends SourceListComponent {

    private final SummaryTable<T> table;
    private final TableType tableType;
    private final StatisticsTableModel<T> statisticsTableModel;
    private final CardLayout cardLayout;
    private final ButtonPanel actionPanel;
    private final JPanel cardPanel;
    /**
     * True while the hand-list card is shown. The table's detail callback sets it, and the action
     * panel's back action clears it.
     */
    private boolean showingDetails = false;
    private final JScrollPane statsScrollPane;
    /**
     * Changed only by the sampling radio buttons and read through getSamplingSize.
     */
    private SamplingSize samplingSize = SamplingSize.SMALL;
    private final JSplitPane splitPane;

    @NotNull
    private JScrollPane createScrollPane() {
        JScrollPane scrollPane = new JScrollPane(new JPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Scrolls 20 pixels per scroll unit. The empty placeholder panel is replaced by
        // showStatistics.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        return scrollPane;
    }

    public TableStatsPanel(String componentKey, String sourceListName, String tableBuilderLabel, String tableBuilderTitle, String actionPanelTitle, final MainWindow newMainPanel, TableType tableType) {
        super(componentKey, sourceListName);
        this.cardLayout = new CardLayout();
        this.cardPanel = new JPanel(cardLayout);
        this.statisticsTableModel = new StatisticsTableModel<>(tableBuilderLabel);
        // The detail callback flips to the hand-list card before refreshing, so the next
        // applyFilter takes the details branch.
        this.table = SummaryTable.create(statisticsTableModel, false, tableBuilderTitle, e -> {
            showingDetails = true;
            cardLayout.last(cardPanel);
            Launcher.getInstance().getMainFrameController().refreshView();
        });
        this.tableType = tableType;
        JScrollPane tableScrollPane = UiComponents.createScrollPane(table);
        FooterBorder.create(tableScrollPane, table, statisticsTableModel);

        statsScrollPane = createScrollPane();

        final JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(createSamplingPanel(), BorderLayout.NORTH);
        bottomPanel.add(tableScrollPane);

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, statsScrollPane, bottomPanel);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setContinuousLayout(true);
        splitPane.setDividerSize(2);
        // Extra height is shared evenly between the detail view and the table, and the divider
        // starts 250 pixels from the top.
        splitPane.setResizeWeight(0.5d);
        splitPane.setDividerLocation(250);

        table.getSelectionModel().addListSelectionListener(e -> {
            // Intermediate events during a drag are skipped, so the detail panel is rebuilt once
            // per settled selection.
            if (e.getValueIsAdjusting()) return;
            refreshSelection();
        });

        cardPanel.add(splitPane, "first");

        actionPanel = new ButtonPanel(table, new AbstractAction(actionPanelTitle) {
            @Override
            public void actionPerformed(ActionEvent e) {
                showingDetails = false;
                cardLayout.first(cardPanel);
                newMainPanel.refreshView();
            }
        });
        actionPanel.getTable().bindSelectionListeners(newMainPanel);
        cardPanel.add(actionPanel, "last");

        cardLayout.first(cardPanel);
    }

    private JComponent createSamplingPanel() {
        ButtonGroup buttonGroup = new ButtonGroup();
        List<JRadioButton> buttons = new ArrayList<>();

        for (SamplingSize samplingSize : SamplingSize.values()) {
            JRadioButton button = createSamplingButton(samplingSize);
            buttonGroup.add(button);
            buttons.add(button);
        }

        // Marks the button of the first SamplingSize constant as selected. setSelected fires no
        // action, so samplingSize keeps its initial value until the user clicks.
        buttons.get(0).setSelected(true);

        BoxBuilder boxBuilder = BoxBuilder.createHorizontal()
                .setOpaque(true).setBackground(Color.WHITE)
                .setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(0xEDEDED)), BorderFactory.createEmptyBorder(1, 5, 1, 5)));

        for (JRadioButton button : buttons) {
            boxBuilder.add(button);
        }

        return boxBuilder.addVerticalStrut(5).addHorizontalGlue().getBox();
    }

    @NotNull
    private JRadioButton createSamplingButton(final SamplingSize samplingSize) {
        JRadioButton button = new JRadioButton(new AbstractAction(samplingSize.toString()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The qualified this is needed because the parameter shadows the field of the same
                // name.
                TableStatsPanel.this.samplingSize = samplingSize;
                Launcher.getInstance().getMainFrameController().refreshView();
            }
        });
        button.setOpaque(true);
        button.setBackground(Color.WHITE);
        button.setFont(Fonts.getDefaultFont());
        return button;
    }

    public TableType getTableType() {
        return tableType;
    }

    @Override
    public JComponent getComponent() {
        return this.cardPanel;
    }

    @Override
    public void applyFilter(final FilterSet filterSet) {
        // On the hand-list card only the recent hands are reloaded. Otherwise the subclass reloads
        // the table and the detail view is rebuilt from the current selection.
        if (showingDetails) {
            refreshDetails(filterSet);
        } else {
            fetchStatistics(filterSet);
            refreshSelection();
        }
    }

    private void refreshSelection() {
        final int selectedRowIndex = table.getSelectedRow();
        // With no selection the detail view is cleared. A view index at or beyond the model's row
        // count leaves the detail view unchanged. Otherwise the view index is mapped through the
        // sorter to the model row, so under sorting view row 0 can be, for example, model row 3.
        if (selectedRowIndex == -1) {
            showStatistics(null);
        } else if (selectedRowIndex >= statisticsTableModel.getRowCount()) {
            return;
        } else {
            final int selectedModelIndex = table.convertRowIndexToModel(selectedRowIndex);
            showStatistics(statisticsTableModel.rowAt(selectedModelIndex));
        }
    }

    private void showStatistics(PlayerStatistics<T> record) {
        if (record == null) {
            statsScrollPane.setViewportView(new JLabel());
            return;
        }
        DetailedStatisticsPanel panelBuilder = new DetailedStatisticsPanel();
        JPanel panel = panelBuilder.buildPanel(record, true);
        // The scroll offset is saved and restored, so moving between rows keeps the reader's place
        // instead of jumping to the top.
        int position = statsScrollPane.getVerticalScrollBar().getValue();
        statsScrollPane.setViewportView(panel);
        statsScrollPane.getVerticalScrollBar().setValue(position);
    }

    public SummaryTable<T> getTable() {
        return table;
    }

    public StatisticsTableModel<T> getTableModel() {
        return statisticsTableModel;
    }

    public void setRows(List<? extends PlayerStatistics<T>> rows) {
        statisticsTableModel.setRows(rows);
        // Selecting row 0 fires the selection listener, so the detail view follows the new data.
        // An empty list selects nothing.
        if (statisticsTableModel.getRowCount() > 0) {
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    protected abstract void fetchStatistics(FilterSet filterSet);

    protected void refreshDetails(final FilterSet filterSet) {
        int selectedRow = table.getSelectedRow();
        // Navigation buttons follow the selected view row. With 5 rows, row 0 disables previous
        // and row 4 disables next. With no selection (-1), previous is disabled and next is
        // enabled whenever there are at least 2 rows.
        actionPanel.setPreviousEnabled(selectedRow > 0);
        actionPanel.setNextEnabled(selectedRow < table.getRowCount() - 1);

        // The status text is the selected row's value in the column at the view position of model
        // column 0. With nothing selected, the method stops after updating the buttons.
        int columnModelIndex = table.convertColumnIndexToView(0);
        Object selectedItem = table.getSelectedValue(columnModelIndex);
        if (selectedItem == null) {
            return;
        }
        actionPanel.setStatusText(selectedItem.toString());

        // Recent hands load in a database task at medium priority; the handler passes the
        // resulting list to the action panel.
        FutureTask task = AnalysisRepository.loadRecentHands(filterSet, tableType);
        Function<List, Void> handler = handSummaries -> {
            actionPanel.setRecords(handSummaries);
            return null;
        };
        DatabaseTask<List> data = new DatabaseTask<>(task, handler);
        data.execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public JPopupMenu createPopupMenu(ChartPreferenceEntry preferenceEntry) {
        return null;
    }

    @Override
    public void refresh() {
        // Points the shared TableActions at the hand-list table each time the panel refreshes.
        TableActions.setTable(actionPanel.getTable());
    }

    public SamplingSize getSamplingSize() {
        return samplingSize;
    }

    public JComponent getSplitPane() {
        return splitPane;
    }
}
