/*
 * Builds a players page: a table of per-player statistics loaded from the database for a chosen
 * date range, with a tabbed detail area above it (statistics summary, editable notes, SharkScope
 * chart, leak detectors) that follows the table's selection. An outer CardLayout switches between
 * this view and a hand list for one player, which is entered through the table's row action and
 * left through the "all players" action. applyFilter is the entry point for filter changes: it
 * either reloads the player rows in a background database task or queries the selected player's
 * recent hands. The range, notes-only and search controls update fields or the row filter and then
 * request a view refresh from the main frame controller. Notes are written to PlayerNotes on every
 * edit.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.PlayerFilter;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanel;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.components.ButtonPanel;
import com.ixmemex.evlador.gui.components.IconTextField;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanelFactory;
import com.ixmemex.evlador.gui.EvlaDorInfoPanel;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.gui.DetailedStatisticsPanel;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.tables.StatisticsTableModel;
import com.ixmemex.evlador.gui.tables.SummaryTable;
import com.ixmemex.evlador.database.GameRecord;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.database.PlayerRef;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.SharkScopeWorker;
import com.ixmemex.evlador.statistics.GameStatistics;
import com.ixmemex.evlador.statistics.StatisticsRecord;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.prompt.PromptSupport;
import org.jdesktop.swingx.sort.TableSortController;
import org.jfree.chart.JFreeChart;

public class PlayersSummary extends SourceListComponent {

    /**
     * Passed with the filter set to the player query; the default is TODAY, which matches the
     * preselected radio button.
     */
    public enum Range {TODAY, LAST_30_DAYS, LAST_90_DAYS, LAST_365_DAYS, ALL_TIME}

    /**
     * The four card names are both the detail CardLayout's card keys and the values of currentTab,
     * which picks the show method in showSelectedPlayer.
     */
    private static final String SUMMARY_CARD = "SUMMARY";
    private static final String NOTES_CARD = "NOTES";
    private static final String SHARKSCOPE_CARD = "SHARKSCOPEINFO";
    private static final String LEAKDETECTORS_CARD = "LEAKDETECTORS";

    private final SummaryTable<GameRecord> playersTable;
    private final StatisticsTableModel<GameRecord> playersTableModel;
    private final ButtonPanel tableFilter;
    /**
     * Holds two cards: "first" is the tabs, details and players table, and "last" is the hand list
     * of a single player.
     */
    private final CardLayout mainCardLayout = new CardLayout();
    private final JPanel mainPanel = new JPanel(mainCardLayout);
    private final TableType tableType;

    private final EvlaDorInfoPanel chartPanel = new EvlaDorInfoPanel();

    private final CardLayout detailCardLayout = new CardLayout();
    private final JTextArea notesArea = new JTextArea();

    private final List<AbstractButton> tabButtons;
    private final JScrollPane summaryScrollPane = createScrollPane();
    private final JScrollPane leakDetectorsScrollPane = createScrollPane();

    /**
     * True while the "last" card is shown; it makes applyFilter query that player's hands instead
     * of reloading all players.
     */
    private boolean playerFilterActive = false;
    private String currentTab = SUMMARY_CARD;
    private Range range = Range.TODAY;
    private boolean notesOnly = false;
    /**
     * Set to summaryScrollPane in the constructor and used by refreshData as an onboarding anchor.
     */
    private JComponent summaryComponent = null;

    public PlayersSummary(final MainPanel mainPanel, final String key, final TableType tableType) {
        super(key, Messages2.getMessage("sourcelist.summaries.players"));
        this.tableType = tableType;

        playersTableModel = new StatisticsTableModel<>(Messages2.getMessage("summarytable.player"));
        // Row action: enters single-player mode, shows the hand-list card and asks for a refresh,
        // so the next applyFilter takes the updatePlayerFilter path.
        playersTable = SummaryTable.createWithKey(playersTableModel, true, "player", e -> {
            playerFilterActive = true;
            mainCardLayout.last(this.mainPanel);
            Launcher.getInstance().getMainFrameController().refreshView();
        });

        final JPanel detailPanel = new JPanel(detailCardLayout);
        summaryComponent = summaryScrollPane;
        detailPanel.add(summaryScrollPane, SUMMARY_CARD);
        notesArea.setMargin(new Insets(10, 10, 10, 10));
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.setCaretPosition(0);
        PromptSupport.setPrompt(Messages2.getMessage("summarytable.notes.prompt"), notesArea);
        // Every edit is saved, including the text replacements done by showNotes when the
        // selection changes.
        notesArea.getDocument().addDocumentListener(new NotesChangeListener());
        detailPanel.add(UiComponents.createScrollPane(notesArea), NOTES_CARD);
        detailPanel.add(chartPanel, SHARKSCOPE_CARD);
        detailPanel.add(leakDetectorsScrollPane, LEAKDETECTORS_CARD);

        // Events fired while the selection is still adjusting are skipped, so details are rebuilt
        // once per final selection.
        playersTable.getSelectionModel().addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) return;
            showSelectedPlayer();
        });
        final JScrollPane tableScroller = new JScrollPane(playersTable);
        tableScroller.setBorder(BorderFactory.createEmptyBorder());

        final JPanel rightSide = new JPanel(new BorderLayout());
        rightSide.add(createFilterBar(), BorderLayout.NORTH);
        rightSide.add(tableScroller);

        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setContinuousLayout(true);
        splitPane.setDividerSize(2);
        // A weight of 0.5 shares any extra height evenly between the detail area and the table;
        // the divider starts 370 pixels down.
        splitPane.setResizeWeight(0.5);

        splitPane.setTopComponent(detailPanel);
        splitPane.setBottomComponent(rightSide);
        splitPane.setDividerLocation(370);

        JPanel leftSide = new JPanel(new BorderLayout());

        tabButtons = createTabButtons(detailPanel);
        // Marks the summary tab as selected, in line with currentTab's starting value of
        // SUMMARY_CARD.
        tabButtons.get(0).setSelected(true);
        final BoxBuilder builder = Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE) ?
                BoxBuilder.createHorizontal().setOpaque(true).setBackground(AppSettings.TEXT_COLOR) :
                BoxBuilder.createHorizontal().setOpaque(true).setBackground(Color.WHITE);
        builder.addHorizontalGlue();
        tabButtons.forEach(builder::add);
        leftSide.add(builder.getBox(), BorderLayout.NORTH);
        leftSide.add(splitPane, BorderLayout.CENTER);
        this.mainPanel.add(leftSide, "first");

        // Inside this action, mainPanel is the constructor's MainPanel parameter, which hides the
        // field; that is why the card panel is reached as PlayersSummary.this.mainPanel.
        tableFilter = new ButtonPanel(playersTable, new AbstractAction(Messages2.getMessage("filter.players.allplayers")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                playerFilterActive = false;
                mainCardLayout.first(PlayersSummary.this.mainPanel);
                mainPanel.refreshView();
            }
        });
        tableFilter.getFilterButton().setOwner(mainPanel);
        this.mainPanel.add(UiComponents.createScrollPane(tableFilter), "last");
        // Opens on the players card, with single-player mode off.
        mainCardLayout.first(this.mainPanel);

        // No row is selected yet, so the tab buttons and notes area start disabled.
        updateControlsEnabled();

        // Registers this page's onboarding help bubbles.
        refreshData();
    }

    @org.jetbrains.annotations.NotNull
    private JScrollPane createScrollPane() {
        final JScrollPane scrollPane = new JScrollPane(new JPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // A 20-pixel unit increment makes each mouse-wheel or arrow step scroll further than the
        // default.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        return scrollPane;
    }

    private JComponent createFilterBar() {
        final ButtonGroup buttonGroup = new ButtonGroup();
        final JRadioButton todayRadioButton = createRangeButton(Messages2.getMessage("playersummary.today"), Range.TODAY);
        final JRadioButton last30DaysRadioButton = createRangeButton(Messages2.getMessage("playersummary.last30days"), Range.LAST_30_DAYS);
        final JRadioButton last3MonthsRadioButton = createRangeButton(Messages2.getMessage("playersummary.last3months"), Range.LAST_90_DAYS);
        final JRadioButton lastYearRadioButton = createRangeButton(Messages2.getMessage("playersummary.lastYear"), Range.LAST_365_DAYS);
        final JRadioButton allTimeRadioButton = createRangeButton(Messages2.getMessage("playersummary.allTime"), Range.ALL_TIME);
        buttonGroup.add(todayRadioButton);
        buttonGroup.add(last30DaysRadioButton);
        buttonGroup.add(last3MonthsRadioButton);
        buttonGroup.add(lastYearRadioButton);
        buttonGroup.add(allTimeRadioButton);
        // Today is preselected to match the range field's default.
        todayRadioButton.setSelected(true);

        final JTextField searchTextField = createSearchField();
        // The search field is fixed at 300 pixels wide and keeps its preferred height, so the box
        // layout cannot stretch it.
        final Dimension searchTextFieldSize = new Dimension(300, searchTextField.getPreferredSize().height);
        searchTextField.setPreferredSize(searchTextFieldSize);
        searchTextField.setMaximumSize(searchTextFieldSize);

        final JRadioButton hasNotesRadioButton = createHasNotesButton();

        final Color barBgColor = Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE) ? AppSettings.TEXT_COLOR : Color.WHITE;

        return BoxBuilder.createHorizontal()
                .setOpaque(true)
                .setBackground(barBgColor)
                .setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(15592941)),
                        BorderFactory.createEmptyBorder(1, 5, 1, 5)))
                .add(todayRadioButton)
                .add(last30DaysRadioButton)
                .add(last3MonthsRadioButton)
                .add(lastYearRadioButton)
                .add(allTimeRadioButton)
                .addHorizontalStrut(50)
                .add(hasNotesRadioButton)
                .addHorizontalStrut(60)
                .add(searchTextField)
                .addHorizontalGlue()
                .getBox();
    }

    @org.jetbrains.annotations.NotNull
    private JTextField createSearchField() {
        final JTextField searchTextField;
        // On macOS the client property gives the native search-field look; on other systems an
        // IconTextField shows a loupe icon.
        if (SystemUtils.IS_OS_MAC) {
            searchTextField = new JTextField();
            searchTextField.putClientProperty("JTextField.variant", "search");
        } else {
            final Icon searchIcon = Images.loadIcon("loupe.png");
            searchTextField = new IconTextField(searchIcon);
        }
        searchTextField.setFont(Fonts.getControlFont());
        searchTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                updateRowFilter();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                updateRowFilter();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                updateRowFilter();
            }

            public void updateRowFilter() {
                @SuppressWarnings("unchecked")
                final TableSortController<TableModel> sorter = (TableSortController<TableModel>) playersTable.getRowSorter();
                try {
                    // Builds a case-insensitive regular expression over model column 0;
                    // regexFilter matches with find, so typing "ab" keeps every row whose first
                    // column contains "ab", "AB" or "Ab".
                    sorter.setRowFilter(RowFilter.regexFilter("(?i)" + searchTextField.getText(), 0));
                } catch (final PatternSyntaxException ignored) {
                    // an incomplete pattern keeps the current filter
                }
            }
        });
        return searchTextField;
    }

    @org.jetbrains.annotations.NotNull
    private JRadioButton createRangeButton(final String text, final Range range) {
        final JRadioButton button = new JRadioButton(new AbstractAction(text) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The new range is read by the next loadPlayers call, which the refresh triggers
                // through applyFilter.
                PlayersSummary.this.range = range;
                Launcher.getInstance().getMainFrameController().refreshView();
            }
        });
        button.setOpaque(true);
        ThemeManager.getInstance().applyTheme(button);
        button.setFont(Fonts.getControlFont());
        return button;
    }

    private JRadioButton createHasNotesButton() {
        final JRadioButton button = new JRadioButton(Messages2.getMessage("playersummary.hasnotes"));
        button.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // This radio button is not in a button group, so it toggles, and its state goes
                // straight into notesOnly for the next load.
                notesOnly = button.isSelected();
                Launcher.getInstance().getMainFrameController().refreshView();
            }
        });
        button.setOpaque(true);
        ThemeManager.getInstance().applyTheme(button);
        button.setFont(Fonts.getControlFont());
        return button;
    }

    private List<AbstractButton> createTabButtons(JPanel detailPanel) {

        final AbstractAction summaryAction = new AbstractAction(Messages2.getMessage("playersummary.summary")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showTab(detailPanel, SUMMARY_CARD);
            }
        };
        final AbstractAction notesAction = new AbstractAction(Messages2.getMessage("playersummary.notes")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showTab(detailPanel, NOTES_CARD);
            }
        };
        final AbstractAction sharkscopeAction = new AbstractAction(Messages2.getMessage("playersummary.sharkscopeinfo")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showTab(detailPanel, SHARKSCOPE_CARD);
            }
        };
        final AbstractAction leakAction = new AbstractAction(Messages2.getMessage("playersummary.leakdetectors")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showTab(detailPanel, LEAKDETECTORS_CARD);
            }
        };

        final List<Action> actions = new ArrayList<>();
        actions.add(summaryAction);
        actions.add(notesAction);
        // The SharkScope tab is added only when authenticated or enabled in preferences, so there
        // are three or four tab buttons.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            actions.add(sharkscopeAction);
        }
        actions.add(leakAction);

        // The toggles share one new ButtonGroup, so exactly one tab is shown as selected.
        return SegmentedButtons.createSegmentedToggles(new ButtonGroup(), actions.toArray(new Action[0]));
    }

    /**
     * Sends the selected row's record, or null when nothing is selected, to the show method of the
     * current tab.
     */
    private void showSelectedPlayer() {
        updateControlsEnabled();

        final int viewRow = playersTable.getSelectedRow();
        if (viewRow == -1) {
            switch (currentTab) {
                case SUMMARY_CARD:
                    showSummary(null);
                    break;
                case NOTES_CARD:
                    showNotes(null);
                    break;
                case SHARKSCOPE_CARD:
                    showSharkScopeInfo(null);
                    break;
                case LEAKDETECTORS_CARD:
                    showLeakDetectors(null);
                    break;
            }
            return;
        }

        // Returns without change when the view row lies beyond the model's rows or the table has
        // no rows, so convertRowIndexToModel never gets an index it cannot map.
        if (viewRow >= playersTableModel.getRowCount()) {
            return;
        }

        if (playersTable.getRowCount() == 0) {
            return;
        }

        // Sorting and the search filter reorder view rows, so the view index must be mapped to the
        // model before fetching the record.
        final int modelRow = playersTable.convertRowIndexToModel(viewRow);
        final StatisticsRecord<GameRecord> statisticsRecord = playersTableModel.getRow(modelRow);

        switch (currentTab) {
            case SUMMARY_CARD:
                showSummary(statisticsRecord);
                break;
            case NOTES_CARD:
                showNotes(statisticsRecord);
                break;
            case SHARKSCOPE_CARD:
                showSharkScopeInfo(statisticsRecord);
                break;
            case LEAKDETECTORS_CARD:
                showLeakDetectors(statisticsRecord);
                break;
        }
    }

    /**
     * Tabs and notes are usable only while at least one row is selected.
     */
    private void updateControlsEnabled() {
        boolean isSelected = playersTable.getSelectedRowCount() != 0;
        for (AbstractButton button : tabButtons) {
            button.setEnabled(isSelected);
        }
        notesArea.setEnabled(isSelected);
    }

    private void showSummary(final StatisticsRecord<GameRecord> statisticsRecord) {
        final JPanel detailsPanel = new DetailedStatisticsPanel().buildPanel(statisticsRecord, true);
        if (statisticsRecord == null) {
            summaryScrollPane.setViewportView(new JLabel());
        } else {
            // The scroll offset is saved and restored, so switching players keeps the same section
            // of the statistics in view.
            final int position = summaryScrollPane.getVerticalScrollBar().getValue();
            summaryScrollPane.setViewportView(detailsPanel);
            summaryScrollPane.getVerticalScrollBar().setValue(position);
        }
    }

    private void showNotes(final StatisticsRecord<GameRecord> statisticsRecord) {
        if (statisticsRecord == null) {
            notesArea.setText("");
            return;
        }
        final PlayerRef playerRef = statisticsRecord.getType().getPlayerRef();
        // Players without a stored note get an empty text area.
        final String notes = PlayerNotes.getInstance().hasNote(playerRef.getPlayer()) ? PlayerNotes.getInstance().getNote(playerRef.getPlayer()) : "";
        notesArea.setText(notes);
    }

    private void showSharkScopeInfo(final StatisticsRecord<GameRecord> statisticsRecord) {
        if (statisticsRecord == null) {
            // With no selection, both charts, the link and the info text are cleared.
            chartPanel.setSmallChart((JFreeChart) null);
            chartPanel.setUrl(null);
            chartPanel.setLargeChart((JFreeChart) null);
            chartPanel.showInfo("");
            return;
        }
        final PlayerRef playerRef = statisticsRecord.getType().getPlayerRef();
        // Shows a progress bar and sets the player reference, then starts a SharkScopeWorker for
        // the player's name to fill the panel.
        chartPanel.showProgressBar();
        chartPanel.setDatabase(playerRef);
        new SharkScopeWorker(chartPanel, playerRef.getPlayer(), null).execute();
    }

    private void showLeakDetectors(final StatisticsRecord<GameRecord> statisticsRecord) {
        Integer heroSeatNumber = null;
        if (statisticsRecord != null && statisticsRecord.getType() != null) {
            heroSeatNumber = statisticsRecord.getType().getPlayerRef().getSeat();
        }
        // With no record the seat stays null, the second argument becomes true, and the won flag
        // and name are null.
        final PlayerLeaksInfoPanel panel = new PlayerLeaksInfoPanelFactory().create(
                heroSeatNumber,
                heroSeatNumber == null,
                statisticsRecord != null ? statisticsRecord.isWon() : null,
                statisticsRecord != null ? statisticsRecord.getType().getPlayerRef().getName() : null
        );
        leakDetectorsScrollPane.setViewportView(panel);
    }

    /**
     * Records the tab before showing its card, so showSelectedPlayer fills the tab that is now
     * visible.
     */
    private void showTab(final JPanel detailPanel, final String tab) {
        currentTab = tab;
        detailCardLayout.show(detailPanel, this.currentTab);
        showSelectedPlayer();
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    @Override
    public void applyFilter(final FilterSet filterSet) {
        // In single-player mode the player filter is added to the filter set; otherwise players
        // are reloaded and the details refreshed.
        if (playerFilterActive) {
            updatePlayerFilter(filterSet);
        } else {
            loadPlayers(filterSet);
            showSelectedPlayer();
        }
    }

    private void loadPlayers(final FilterSet filterSet) {
        this.playersTable.relayoutColumns();
        // The query uses the filter set, this page's table type and the current range;
        // DatabaseTask runs it at medium priority and passes the result list to the callback.
        final FutureTask<List<GameStatistics>> task = PlayerQueries.queryAdversarySummaries(filterSet, tableType, range);
        Function<List<GameStatistics>, Void> callback = statisticsRecords -> {
            // Remembers the first-column value of the current selection before the rows are
            // replaced, so the same player can be reselected afterwards.
            final Object selectedObject = playersTable.getSelectedValue(0);
            // The notes-only option is applied here, after the query, by keeping only players for
            // whom PlayerNotes has a note.
            if (notesOnly) {
                final List<GameStatistics> filtered = new ArrayList<>();
                final PlayerNotes playerNotes = PlayerNotes.getInstance();
                for (GameStatistics statisticsRecord : statisticsRecords) {
                    if (playerNotes.hasNote(statisticsRecord.getRecord().getPlayerRef().getPlayer())) {
                        filtered.add(statisticsRecord);
                    }
                }
                statisticsRecords = filtered;
            }
            playersTableModel.setRows(statisticsRecords);
            if (selectedObject != null) {
                playersTable.selectRowByValue(0, selectedObject);
            } else {
                // With no previous selection, the first row is selected when rows exist; this
                // fires the selection listener and fills the details.
                if (!statisticsRecords.isEmpty()) {
                    playersTable.getSelectionModel().setSelectionInterval(0, 0);
                }
            }
            return null;
        };
        new DatabaseTask<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    private void updatePlayerFilter(final FilterSet filterSet) {
        // Maps model column 0 to its view index; -1 means the column is not shown, and then
        // nothing is updated.
        final int viewColumn = playersTable.convertColumnIndexToView(0);
        if (viewColumn == -1) {
            return;
        }
        final GameRecord gameRecord = (GameRecord) playersTable.getSelectedValue(viewColumn);
        if (gameRecord == null) {
            return;
        }

        final PlayerRef playerRef = gameRecord.getPlayerRef();
        final FilterSet playerFilterSet = filterSet.withFilter(new PlayerFilter(playerRef));

        final int viewRow = playersTable.getSelectedRow();
        // Previous is off on the first row and next is off on the last; with 5 rows and row 4
        // selected, only previous stays enabled.
        tableFilter.setPreviousEnabled(viewRow > 0);
        tableFilter.setNextEnabled(viewRow < playersTable.getRowCount() - 1);
        tableFilter.setTitle(playersTable.getSelectedValue(playersTable.convertColumnIndexToView(0)).toString());

        // Fetches that player's recent hands using the filter set plus a PlayerFilter for the
        // player, then hands the list to the hand-list panel.
        FutureTask<List> task = HandQueries.getRecentPlayerHands(playerFilterSet, tableType);
        Function<List, Void> callback = gameHands -> {
            tableFilter.setItems(gameHands);
            return null;
        };
        new DatabaseTask<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);

    }

    @Override
    public void refresh() {
        // Connects the toolbar's filter button to this page and enables the view-options action.
        FilterToolbar.setFilterButton(tableFilter.getFilterButton());
        ActionRegistry.setActionEnabled(ViewOptionsAction.class, true);
    }

    /**
     * Saves the notes text for the selected player after each insert, removal or attribute change.
     */
    private class NotesChangeListener implements DocumentListener {


        @Override
        public void insertUpdate(final DocumentEvent e) {
            saveNotes();
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            saveNotes();
        }

        @Override
        public void changedUpdate(final DocumentEvent e) {
            saveNotes();
        }

        private void saveNotes() {
            final PlayerRef playerRef = playersTable.getSelectedItem();
            // Without a selected player nothing is stored, so clearing the text area with no
            // selection leaves saved notes untouched.
            if (playerRef != null) {
                PlayerNotes.getInstance().setNote(playerRef.getPlayer(), notesArea.getText());
            }
        }

    }

    @Override
    public void setActive(boolean active) {
        // Applies the theme to the card panel and each of its direct children, whatever the flag.
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(this.getComponent());
        for (Component c : this.getComponent().getComponents()) {
            themeManager.applyTheme(c);
        }
    }

    @Override
    public void refreshData() {
        // The three lists are read by position: component, text and bubble placement with the same
        // index form one help step, and all three components are the summary scroll pane.
        final List<JComponent> components = new ArrayList<>();
        components.add(summaryScrollPane);
        components.add(summaryComponent);
        components.add(summaryScrollPane);

        final List<String> texts = new ArrayList<>();

        // For ring games the first text key becomes "onboarding.help.text.ring.games.players.1";
        // any other table type uses the tournaments prefix.
        final String base = (TableType.RING_GAMES.equals(tableType) ? "onboarding.help.text.ring.games." : "onboarding.help.text.tournaments.") + "players";

        texts.add(Messages2.getMessage(base + ".1"));
        texts.add(Messages2.getMessage(base + ".2"));
        // The link text's key ends in ".ssd" when SharkScope is authenticated and in ".pcp"
        // otherwise.
        texts.add(Messages2.getMessage(base + ".link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));

        final List<HelpBubbleConfig> configs = new ArrayList<>();

        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.LEFT, 1150, -200, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 150, true));

        OnboardingHelp.register(
                this.getKey(),
                components,
                texts,
                configs
        );
    }

}
