/*
 * Builds a tab that lists opponent players with aggregated statistics in a sortable table, with a
 * detail area above it that shows a summary, notes, a chart or leak information for the selected
 * row. The filter-bar controls (range, notes-only, linked-only, max rows, offset) only store
 * values in fields and ask the main frame controller to refresh the selected screen. applyFilter
 * then either reloads the player list asynchronously through PlayerQueries.findAdversaries, with
 * onRowsLoaded filling the model and restoring the selection, or loads the hands of the selected
 * player for the drill-down card. Selection changes drive refreshDetails, which rebuilds only the
 * detail card that is currently visible. The search box filters the table rows locally by regex,
 * and saved searches persist in preferences as a comma-joined list of Base64 strings.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.database.PlayerSeenQueue;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.PlayerCriterion;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.DetailedStatisticsPanelBuilder;
import com.ixmemex.evlador.gui.PlayerChartPanel;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanel;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanelFactory;
import com.ixmemex.evlador.gui.PlayerLinksDialog;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.components.FilterBar;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.sharkscopeui.SharkScopeQueryWorker;
import com.ixmemex.evlador.gui.tables.StatisticsTable;
import com.ixmemex.evlador.gui.tables.StatisticsTableModel;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.OpponentContext;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.GroupStatistics;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NumberUtils2;
import com.google.common.html.HtmlEscapers;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jdesktop.swingx.prompt.PromptSupport;
import org.jdesktop.swingx.sort.TableSortController;
import org.jfree.chart.JFreeChart;
import org.joda.time.DateTime;

public class PlayersSummary extends AbstractTabPanel {

    /**
     * Time window passed to findAdversaries; each value is bound to one radio button in
     * createFilterPanel, and TODAY matches both the field default and the button selected at
     * start.
     */
    public enum Range {
        TODAY, LAST_7_DAYS, LAST_30_DAYS, LAST_90_DAYS, LAST_365_DAYS, ALL_TIME
    }

    /**
     * Card names in the detail card layout; they are also the values of currentView, and they must
     * stay compile-time constants because refreshDetails uses them as switch case labels.
     */
    private static final String SUMMARY_KEY = "SUMMARY";
    private static final String NOTES_KEY = "NOTES";
    private static final String SHARKSCOPE_KEY = "SHARKSCOPEINFO";
    private static final String LEAKDETECTORS_KEY = "LEAKDETECTORS";
    /**
     * Player rows; its row sorter also carries the search-box regex filter, so view row indices
     * must go through convertRowIndexToModel before model.rowAt.
     */
    final StatisticsTable<OpponentContext> table;
    private final StatisticsTableModel<OpponentContext> model;
    private final FilterBar filterBar;
    /**
     * Outer layout with two cards: "first" holds the view buttons, detail area and player table,
     * and "last" holds the drill-down filter bar for a single player.
     */
    private final CardLayout cardLayout;
    private final JPanel cardPanel;
    private final TableType tableType;
    private final PlayerChartPanel chartPanel = new PlayerChartPanel();
    /**
     * Switches among the four detail cards under their key names; showView is the only place that
     * changes the visible card after construction.
     */
    private final CardLayout detailsCardLayout = new CardLayout();
    private final JTextArea notesArea = new JTextArea();
    private final JLabel notesOtherNamesLabel = new JLabel();
    private final JButton linksButton = new JButton(Translations.get("playerlinks.button"));
    private final List<AbstractButton> viewButtons;
    /**
     * The summary and leaks panes get a fresh viewport component on every refresh instead of
     * updating their content in place.
     */
    private final JScrollPane summaryScrollPane = createScrollPane();
    private final JScrollPane leaksScrollPane = createScrollPane();
    /**
     * Decides what applyFilter loads: true means hands for the selected player, false means the
     * player list. Row activation sets it, and the "all players" action clears it.
     */
    private boolean drillDownActive = false;
    /**
     * Starts at SUMMARY_KEY to match the first view button, which the constructor selects.
     */
    private String currentView = SUMMARY_KEY;
    private Range range = Range.TODAY;
    private boolean hasNotesOnly = false;
    private boolean linkedOnly = false;
    private ChipType chipType = ChipType.CASH;
    /**
     * Set once to the summary pane and read only by showOnboarding as an anchor for a help bubble.
     */
    private JComponent currentPanel = null;
    private JComboBox<String> searchBox;
    /**
     * Kept as a field because the search-box document listener enables it once the typed text is
     * longer than two characters.
     */
    private  JButton saveSearchButton;

    private JTextField offsetField;
    private JTextField maxRowsField;
    /**
     * Paging values for findAdversaries; loadPlayers re-parses both from their text fields on
     * every load, so a typed value takes effect on the next load even without Enter.
     */
    private int maxRows = 50;
    private int offset = 0;

    /**
     * Construction order matters: the table must exist before createFilterPanel, because the
     * search listener reads its row sorter, and viewButtons must exist before updateButtonStates
     * disables them.
     */
    public PlayersSummary(final MainWindow mainWindow, String id, final TableType theTableType) {
        super(id, Translations.get ("sourcelist.summaries.players"));
        this.cardLayout = new CardLayout();
        this.cardPanel = new JPanel(this.cardLayout);
        this.tableType = theTableType;

        this.model = new StatisticsTableModel<>(Translations.get("summarytable.player"));
        // The callback runs when a row is activated: it marks drill-down mode, flips the outer
        // layout to the "last" card and requests a refresh, so applyFilter takes the loadDrillDown
        // branch.
        this.table = StatisticsTable.create(this.model, true, "player", event -> {
            PlayersSummary.this.drillDownActive = true;
            PlayersSummary.this.cardLayout.last(PlayersSummary.this.cardPanel);
            Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
        });
        ThemeManager.getInstance ().applyTheme (table);

        //
        // summary panel
        //

        JPanel panel1 = new JPanel(this.detailsCardLayout);
        this.currentPanel = this.summaryScrollPane;
        panel1.add(this.summaryScrollPane, SUMMARY_KEY);

        //
        // notes panel
        //

        notesArea.setMargin(new Insets(10, 10, 10, 10));
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.setCaretPosition(0);
        PromptSupport.setPrompt(Translations.get("summarytable.notes.prompt"), notesArea);
        // Every edit of the notes text is written back immediately through NotesListener; there is
        // no separate save step.
        notesArea.getDocument().addDocumentListener(new NotesListener());

        JScrollPane scrollPane1 = ComponentFactory.createScrollPane(notesArea);
        JPanel jPanel1 = new JPanel(new BorderLayout());
        this.notesOtherNamesLabel.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        // Hidden until updateNotesPanel finds related notes for the selected player.
        this.notesOtherNamesLabel.setVisible(false);
        jPanel1.add(this.notesOtherNamesLabel, BorderLayout.NORTH);
        jPanel1.add(scrollPane1, BorderLayout.CENTER);
        panel1.add(jPanel1, NOTES_KEY);

        //
        // sharkscope panel
        //

        panel1.add(this.chartPanel, SHARKSCOPE_KEY);

        //
        // Leaks panel
        //

        panel1.add(this.leaksScrollPane, LEAKDETECTORS_KEY);

        ThemeManager.getInstance().applyTheme(panel1);

        //
        // detail panel
        //

        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        attachMouseListener();
        // Adjusting events are skipped, so a mouse-drag selection rebuilds the details once when
        // the drag ends instead of at every step.
        this.table.getSelectionModel().addListSelectionListener(e -> { if (! e.getValueIsAdjusting()) refreshDetails(); });
        final JScrollPane scrollPane = new JScrollPane(this.table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        ThemeManager.getInstance().applyTheme(scrollPane);

        //
        // middle panel
        //

        JPanel middlePanel = new JPanel(new BorderLayout());
        JComponent filterPanel = createFilterPanel();
        middlePanel.add(filterPanel, BorderLayout.NORTH);
        middlePanel.add(scrollPane);
        ThemeManager.getInstance().applyTheme(middlePanel);

        //
        // split panel
        //

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel1, middlePanel);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setContinuousLayout(true);
        splitPane.setDividerSize(2);
        splitPane.setResizeWeight(0.5);
        splitPane.setDividerLocation(370);
        JPanel splitPanel = new JPanel(new BorderLayout());
        this.viewButtons = createViewButtons(panel1);
        // Index 0 is the summary button, because createViewButtons always adds the summary action
        // first.
        this.viewButtons.get(0).setSelected(true);
        BoxBuilder buttonBarBox;
        if (Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE)) {
            buttonBarBox = BoxBuilder.create().opaque(true).background(AppConstants.NIGHT_BACKGROUND_COLOR);
        } else {
            buttonBarBox = BoxBuilder.create().opaque(true).background(Color.WHITE);
        }
        buttonBarBox.addGlue();
        this.viewButtons.forEach(buttonBarBox::add);
        splitPanel.add(buttonBarBox.build(), BorderLayout.NORTH);
        splitPanel.add(splitPane, BorderLayout.CENTER);
        this.cardPanel.add(splitPanel, "first");

        //
        // filter panel
        //

        this.filterBar = new FilterBar(this.table, new AbstractAction( Translations.get("filter.players.allplayers")) {
            @Override
            public void actionPerformed (ActionEvent e) {
                PlayersSummary.this.drillDownActive = false;
                PlayersSummary.this.cardLayout.first (PlayersSummary.this.cardPanel);
                mainWindow.refreshSelectedScreen();
            }
        });
        this.filterBar.getTable().setMainWindow(mainWindow);
        this.cardPanel.add(ComponentFactory.createScrollPane(this.filterBar), "last");

        //
        // final touctches
        //

        this.cardLayout.first(this.cardPanel);
        updateButtonStates();

        showOnboarding();
    }

    @NotNull
    private JScrollPane createScrollPane() {
        final JScrollPane scrollPane = new JScrollPane(new JPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        return scrollPane;
    }

    /**
     * Builds the toolbar row and, as a side effect, assigns the searchBox, offsetField,
     * maxRowsField and saveSearchButton fields that the listeners read later.
     */
    private JComponent createFilterPanel() {

        ButtonGroup buttonGroup = new ButtonGroup();
        JRadioButton button1 = createRangeButton(Translations.get("playersummary.today"), Range.TODAY);
        JRadioButton button2 = createRangeButton(Translations.get("playersummary.last7days"), Range.LAST_7_DAYS);
        JRadioButton button3 = createRangeButton(Translations.get("playersummary.last30days"), Range.LAST_30_DAYS);
        JRadioButton button4 = createRangeButton(Translations.get("playersummary.last3months"), Range.LAST_90_DAYS);
        JRadioButton button5 = createRangeButton(Translations.get("playersummary.lastYear"), Range.LAST_365_DAYS);
        JRadioButton button6 = createRangeButton(Translations.get("playersummary.allTime"), Range.ALL_TIME);
        buttonGroup.add(button1);
        buttonGroup.add(button2);
        buttonGroup.add(button3);
        buttonGroup.add(button4);
        buttonGroup.add(button5);
        buttonGroup.add(button6);
        // Only the range buttons share this ButtonGroup; the notes-only and linked-only buttons
        // stay independent toggles.
        button1.setSelected(true);

        this.searchBox = createSearchBox();
        JLabel offsetLabel = new JLabel(Translations.get("playersummary.search.offset"));
        this.offsetField = createOffsetField();
        JLabel maxRowsLabel = new JLabel(Translations.get("playersummary.search.max.rows"));
        this.maxRowsField = createMaxRowsField();
        saveSearchButton = createSaveSearchButton();
        JButton removeSearchButton = createRemoveSearchButton();
        // A fixed width of 300 keeps the editable combo from stretching across the box, while its
        // height keeps the combo's own preferred height.
        Dimension dimension = new Dimension(300, searchBox.getPreferredSize().height);
        searchBox.setPreferredSize(dimension);
        searchBox.setMaximumSize(dimension);

        JRadioButton hasNotesButton = createHasNotesButton();

        JRadioButton linkedButton = createLinkedOnlyButton();
        linksButton.setToolTipText(Translations.get("playerlinks.button.tooltip"));
        linksButton.addActionListener(event -> openSelectedPlayers());

        Color panelColor = Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE) ? AppConstants.NIGHT_BACKGROUND_COLOR : Color.WHITE;
        BoxBuilder buttonBarBox = BoxBuilder.create().opaque(true).background(panelColor);
        // Draws a light one-pixel line above and below the bar, with 5 pixels of horizontal
        // padding.
        buttonBarBox.border(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(0xEDEDED)), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        buttonBarBox.add(button1);
        buttonBarBox.add(button2);
        buttonBarBox.add(button3);
        buttonBarBox.add(button4);
        buttonBarBox.add(button5);
        buttonBarBox.add(button6);
        buttonBarBox.addGap(50);
        buttonBarBox.add(hasNotesButton);
        buttonBarBox.addGap(10);
        buttonBarBox.add(linkedButton);
        buttonBarBox.addGap(10);
        buttonBarBox.add(linksButton);
        buttonBarBox.addGap(50);
        buttonBarBox.add(this.searchBox);
        buttonBarBox.addGap(5);
        buttonBarBox.add(this.saveSearchButton);
        buttonBarBox.addGap(5);
        buttonBarBox.add(removeSearchButton);
        buttonBarBox.addGap(10);
        buttonBarBox.add(maxRowsLabel);
        buttonBarBox.addGap(5);
        buttonBarBox.add(this.maxRowsField);
        buttonBarBox.addGap(5);
        buttonBarBox.add(offsetLabel);
        buttonBarBox.addGap(5);
        buttonBarBox.add(this.offsetField);
        buttonBarBox.addGlue();
        return buttonBarBox.build();
    }

    /**
     * The field starts at maxRows; Enter parses the trimmed text and refreshes. A non-integer such
     * as "abc" reverts the field to the last good value, for example 50. Negative numbers are not
     * rejected here.
     */
    private JTextField createMaxRowsField() {
        this.maxRowsField = new JTextField(Integer.toString(this.maxRows));
        this.maxRowsField.setMinimumSize(new Dimension(40, 20));
        this.maxRowsField.setPreferredSize(new Dimension(40, 20));
        this.maxRowsField.setMaximumSize(new Dimension(40, 20));
        this.maxRowsField.setText("" + this.maxRows);
        this.maxRowsField.setToolTipText(Translations.get("playersummary.search.max.rows.tooltip"));

        this.maxRowsField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed (KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        maxRows = Integer.parseInt(maxRowsField.getText().trim());
                        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
                    } catch (NumberFormatException ex) {
                        maxRowsField.setText(String.valueOf(maxRows));
                    }
                }
            }
        });

        return this.maxRowsField;
    }

    /**
     * Same pattern as the max-rows field: Enter stores a parsed offset and refreshes, and
     * unparseable text reverts the field to the last accepted offset.
     */
    private JTextField createOffsetField() {
        this.offsetField = new JTextField(Integer.toString(this.offset));
        this.offsetField.setMinimumSize(new Dimension(40, 20));
        this.offsetField.setPreferredSize(new Dimension(40, 20));
        this.offsetField.setMaximumSize(new Dimension(40, 20));
        this.offsetField.setText("" + this.offset);
        this.offsetField.setToolTipText(Translations.get("playersummary.search.offset.tooltip"));

        this.offsetField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed (KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        offset = Integer.parseInt(offsetField.getText().trim());
                        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
                    } catch (NumberFormatException ex) {
                        offsetField.setText(String.valueOf(offset));
                    }
                }
            }
        });

        return this.offsetField;
    }

    @NotNull
    private JComboBox<String> createSearchBox() {
        JComboBox<String> comboBox;
        String historyString = Preferences.getString(UserDefaults.PLAYER_SEARCH_HISTORY);
        if (historyString != null && !historyString.isEmpty()) {
            // Splitting on commas is unambiguous because Base64 output never contains a comma,
            // even when a saved search itself does.
            String[] history = historyString.split(",");
            List<String> decodedHistory = new ArrayList<>();
            for (String item : history) {
                String decodedItem = new String(Base64.getDecoder().decode(item.getBytes(StandardCharsets.UTF_8)));
                decodedHistory.add(decodedItem);
            }
            comboBox = new JComboBox<>(decodedHistory.toArray(new String[0]));

        } else {
            comboBox = new JComboBox<>();
        }

        // Editable so the user can type free search text; index -1 leaves no saved search
        // preselected, so the table starts unfiltered.
        comboBox.setEditable(true);
        comboBox.setFont(FontUtils.getNormalLabelFont());
        comboBox.setPrototypeDisplayValue (Translations.get("playersummary.search.placeholder"));
        comboBox.setSelectedIndex(-1);

        // On macOS the editor gets the "search" text field variant through a client property.
        if (SystemUtils.IS_OS_MAC) {
            Component component = comboBox.getEditor().getEditorComponent();
            if (component instanceof JTextField) {
                JTextField textField = (JTextField) component;
                textField.putClientProperty("JTextField.variant", "search");
            }
        }

        Component component = comboBox.getEditor().getEditorComponent();
        if (component instanceof JTextField) {
            JTextField textField = (JTextField) component;

            textField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    refreshFilter();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    refreshFilter();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    refreshFilter();
                }

                // Applies a case-insensitive regex to model column 0, matched anywhere in the
                // value, so "jo" keeps "John" and "Majo". Empty text becomes "(?i)", which keeps
                // every row. An incomplete pattern such as "[a" throws, and the catch leaves the
                // previous filter in place. The save button state is updated before the pattern is
                // compiled, so it tracks the text length even when the pattern is invalid.
                public void refreshFilter() {
                    TableSortController rowSorter = (TableSortController) table.getRowSorter();
                    try {
                        String searchText = textField.getText();
                        saveSearchButton.setEnabled(searchText.length() > 2);


                        rowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + searchText, 0));
                    } catch (PatternSyntaxException e) {
                        // ignore
                    }
                }
            });
        }

        return comboBox;
    }

    /**
     * Saves the editor text as a search. If an existing entry matches it ignoring case, that entry
     * is selected and nothing is written; saving "Bob" when "bob" exists only selects "bob".
     * Otherwise the Base64 form is appended to the comma list in preferences, and the text is
     * added to the combo.
     */
    private JButton createSaveSearchButton() {
        JButton saveSearchButton = new JButton(Translations.get("playersummary.save.search"));

        saveSearchButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed (ActionEvent e) {
                String newSearchText = (String) searchBox.getEditor().getItem();
                if (newSearchText != null && !newSearchText.isEmpty()) {
                    int itemCount = searchBox.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        if (searchBox.getItemAt(i).equalsIgnoreCase(newSearchText)) {
                            searchBox.setSelectedIndex(i);
                            return;
                        }
                    }

                    String base64EncodedText = Base64.getEncoder().encodeToString(newSearchText.getBytes(StandardCharsets.UTF_8));
                    String history = Preferences.getString(UserDefaults.PLAYER_SEARCH_HISTORY);
                    if (history != null && !history.isEmpty()) {
                        history += "," + base64EncodedText;
                        Preferences.setString(UserDefaults.PLAYER_SEARCH_HISTORY, history);
                    } else {
                        Preferences.setString(UserDefaults.PLAYER_SEARCH_HISTORY, base64EncodedText);
                    }
                    Log.info("New saved player search: " + newSearchText);
                    searchBox.addItem(newSearchText);
                }
            }
        });

        saveSearchButton.setEnabled(false);
        return saveSearchButton;
    }

    /**
     * Removes the selected saved search. Every stored item that decodes to the selected text,
     * ignoring case, is dropped, while the kept items are re-joined in their encoded form, and the
     * combo model is rebuilt from the kept decoded texts. When nothing is left, the preference
     * becomes empty, which createSearchBox treats as having no history, and the combo stays empty
     * after removeAllItems.
     */
    private JButton createRemoveSearchButton() {
        JButton removeSearchButton = new JButton(Translations.get("playersummary.remove.search"));

        removeSearchButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed (ActionEvent e) {
                String selectedSearchText = (String) searchBox.getSelectedItem();
                if (selectedSearchText != null && !selectedSearchText.isEmpty()) {
                    String history = Preferences.getString(UserDefaults.PLAYER_SEARCH_HISTORY);
                    if (history != null && !history.isEmpty()) {
                        String[] historyArray = history.split(",");
                        List<String> newHistory = new ArrayList<>();
                        List<String> newModel = new ArrayList<>();
                        for (int i = 0; i < historyArray.length; i++) {
                            String historyItem = historyArray[i];
                            String decodedItem = new String(Base64.getDecoder().decode(historyItem.getBytes(StandardCharsets.UTF_8)));
                            if (!decodedItem.equalsIgnoreCase(selectedSearchText)) {
                                newHistory.add(historyItem);
                                newModel.add(decodedItem);
                            } else {
                                Log.info("Removed saved player search: " + decodedItem);
                            }
                        }
                        String updatedHistory = String.join(",", newHistory);
                        Preferences.setString(UserDefaults.PLAYER_SEARCH_HISTORY, updatedHistory);
                        searchBox.removeAllItems();
                        if (!newModel.isEmpty()) {
                            searchBox.setModel(new DefaultComboBoxModel<>(newModel.toArray(new String[0])));
                        }
                        searchBox.setSelectedIndex(-1);
                    }
                }
            }
        });

        return removeSearchButton;
    }

    @NotNull
    private JRadioButton createRangeButton(String title, final Range theRange) {
        AbstractAction action = new AbstractAction(title) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayersSummary.this.range = theRange;
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }
        };
        JRadioButton radioButton = new JRadioButton(action);
        radioButton.setOpaque(true);
        ThemeManager.getInstance().applyTheme(radioButton);
        radioButton.setFont(FontUtils.getNormalLabelFont());
        return radioButton;
    }

    /**
     * Not part of any ButtonGroup, so it toggles on and off. The notes filter is applied locally
     * in onRowsLoaded after the query, not in the database query.
     */
    private JRadioButton createHasNotesButton() {
        final JRadioButton hasNotesButton = new JRadioButton(Translations.get("playersummary.hasnotes"));
        hasNotesButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayersSummary.this.hasNotesOnly = hasNotesButton.isSelected();
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }
        });
        hasNotesButton.setOpaque(true);
        ThemeManager.getInstance().applyTheme(hasNotesButton);
        hasNotesButton.setFont(FontUtils.getNormalLabelFont());
        return hasNotesButton;
    }

    /**
     * Also an independent toggle; unlike the notes filter, linkedOnly is passed into the
     * findAdversaries query.
     */
    private JRadioButton createLinkedOnlyButton() {
        final JRadioButton linkedOnlyButton = new JRadioButton(Translations.get("playerlinks.filter.linkedonly"));
        linkedOnlyButton.setToolTipText(Translations.get("playerlinks.filter.linkedonly.tooltip"));
        linkedOnlyButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayersSummary.this.linkedOnly = linkedOnlyButton.isSelected();
                Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
            }
        });
        linkedOnlyButton.setOpaque(true);
        ThemeManager.getInstance().applyTheme(linkedOnlyButton);
        linkedOnlyButton.setFont(FontUtils.getNormalLabelFont());
        return linkedOnlyButton;
    }

    /**
     * Builds segmented buttons in their own ButtonGroup, in list order. The SHARKSCOPE_KEY view is
     * included only when AppConstants.SSD_EDITION or the matching preference is true, and that is
     * checked once here at construction.
     */
    private List<AbstractButton> createViewButtons(final JPanel detailPanel) {
        final AbstractAction summaryAction = new AbstractAction(Translations.get("playersummary.summary")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayersSummary.this.showView(detailPanel, SUMMARY_KEY);
            }
        };
        final AbstractAction notesAction = new AbstractAction(Translations.get("playersummary.notes")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayersSummary.this.showView(detailPanel, NOTES_KEY);
            }
        };
        final AbstractAction sharkScopeAction = new AbstractAction(Translations.get("playersummary.sharkscopeinfo")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayersSummary.this.showView(detailPanel, SHARKSCOPE_KEY);
            }
        };
        final AbstractAction leakDetectorsAction = new AbstractAction(Translations.get("playersummary.leakdetectors")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayersSummary.this.showView(detailPanel, LEAKDETECTORS_KEY);
            }
        };

        final List<Action> actions = new ArrayList<>();

        // always add the summary
        actions.add(summaryAction);

        // always add notes
        actions.add(notesAction);

        // add SharkScope info in the SSD edition or when SharkScope is enabled
        if (AppConstants.SSD_EDITION || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            actions.add(sharkScopeAction);
        }

        // always add leak detectors
        actions.add(leakDetectorsAction);

        return SegmentedButtons.createSegmentedButtons(new ButtonGroup(), actions.toArray(new Action[0]));
    }

    /**
     * The lead selected row chooses the statistics, and only the current view's updater runs; the
     * other cards catch up when showView switches to them. With no selection, the updater gets
     * null so it can clear its card. A selected row beyond the model's row count, or an empty
     * table, returns early and leaves the card as it was.
     */
    private void refreshDetails() {
        updateButtonStates();

        final int row = this.table.getSelectedRow();
        if (row == -1) {
            switch (this.currentView) {
                case SUMMARY_KEY:
                    updateSummaryPanel((PlayerStatistics<OpponentContext>) null);
                    break;
                case NOTES_KEY:
                    updateNotesPanel((PlayerStatistics<OpponentContext>) null);
                    break;
                case SHARKSCOPE_KEY:
                    updateChartPanel((PlayerStatistics<OpponentContext>) null);
                    break;
                case LEAKDETECTORS_KEY:
                    updateLeaksPanel(null);
                    break;
            }
            return;
        }

        if (row >= this.model.getRowCount()) {
            return;
        }

        if (this.table.getRowCount() == 0) {
            return;
        }

        // View-to-model conversion is needed because sorting and the search filter reorder and
        // hide rows.
        final int modelRow = this.table.convertRowIndexToModel(row);
        PlayerStatistics<OpponentContext> statistics = this.model.rowAt(modelRow);
        switch (this.currentView) {
            case SUMMARY_KEY:
                updateSummaryPanel(statistics);
                break;
            case NOTES_KEY:
                updateNotesPanel(statistics);
                break;
            case SHARKSCOPE_KEY:
                updateChartPanel(statistics);
                break;
            case LEAKDETECTORS_KEY:
                updateLeaksPanel(statistics);
                break;
        }
    }

    /**
     * View buttons and the links button need at least one selected row, while the notes area needs
     * exactly one, because NotesListener can save for a single player only.
     */
    private void updateButtonStates() {
        boolean selected = (this.table.getSelectedRowCount() != 0);
        for (AbstractButton button : this.viewButtons) {
            button.setEnabled(selected);
        }
        this.notesArea.setEnabled(this.table.getSelectedRowCount() == 1);
        this.linksButton.setEnabled(selected);
    }

    /**
     * Collects the seated player of every selected row in view order, skipping rows whose
     * statistics, subject or seated player is null; the result is empty when nothing usable is
     * selected.
     */
    private List<SeatedPlayer> getSelectedPlayers() {
        final List<SeatedPlayer> result = new ArrayList<>();
        for (int viewRow : this.table.getSelectedRows()) {
            PlayerStatistics<OpponentContext> statistics = this.model.rowAt(this.table.convertRowIndexToModel(viewRow));
            if (statistics != null && statistics.getSubject() != null && statistics.getSubject().getSeatedPlayer() != null) {
                result.add(statistics.getSubject().getSeatedPlayer());
            }
        }
        return result;
    }

    private void attachMouseListener() {
        this.table.addMouseListener(new PlayersSummaryTableMouseListener(this));
    }

    /**
     * With no usable selection nothing opens; otherwise the dialog is parented to the table's
     * window.
     */
    final void openSelectedPlayers() {
        final List<SeatedPlayer> players = getSelectedPlayers();
        if (!players.isEmpty()) {
            PlayerLinksDialog.show(SwingUtilities.getWindowAncestor(this.table), players);
        }
    }

    /**
     * Queues the unlink at HIGH priority on the database server and returns without waiting.
     * Executors.callable wraps the runnable, and an SQLException is only logged, so the caller
     * gets no failure signal and the table is not reloaded here.
     */
    void unlinkScreenNames(final int playerId) {
        DatabaseServer.getInstance().submitCallableWithPriority(Executors.callable(() -> {
            try {
                HeroGroupResolver.unlink(playerId);
            } catch (SQLException e) {
                Log.error("Unlinking screen names failed", e);
            }
        }), DatabaseTaskPriority.HIGH);
    }

    /**
     * A comparison report is built only when the subject has a seated player: the first player in
     * the PlayerSeenQueue snapshot on the same poker network is chosen, and if its seat value
     * differs from the subject's, hand facts are loaded for the subject's seat to build a report
     * for that player. When the two seat values are equal, or no player on that network is found,
     * the comparison stays null.
     */
    private void updateSummaryPanel(final PlayerStatistics<OpponentContext> statistics) {
        PlayerStatisticsReport comparisonReport = null;

        Integer subjectSeat = statistics != null && statistics.getSubject().getSeatedPlayer() != null ? statistics.getSubject().getSeatedPlayer().getSeat() : null;

        if (subjectSeat != null) {
            PokerNetwork pokerNetwork = statistics.getSubject().getSeatedPlayer().getPokerNetwork();
            List<SeatedPlayer> players = PlayerSeenQueue.getInstance().snapshot();
            SeatedPlayer bestPlayer = null;
            for (SeatedPlayer player : players) {
                if (player.getPokerNetwork() == pokerNetwork) {
                    bestPlayer = player;
                    break;
                }
            }
            if (bestPlayer != null) {
                if (bestPlayer.getSeat() != subjectSeat) {

                    final boolean tournament = statistics.isTournament();
                    final FilterSet filter = FilterSet.empty();
                    final HandFacts handFacts = PlayerQueries.loadHandFacts(statistics.getSubject().getSeatedPlayer().getSeat(), 0L, false, false, this.tableType, null, null, false, null, this.chipType, true, filter);
                    comparisonReport = new PlayerStatisticsReport(bestPlayer, DateTime.now(), tournament, handFacts);

                }
            }
        }


        // Formula definitions go to the panel builder, while the computed values are stored on the
        // statistics object; a failure in either step is logged and leaves an empty list instead
        // of aborting the refresh.
        List customFormulas  = new ArrayList<>();
        try {
            customFormulas = CustomFormulaManager.getFormulas();
        } catch (Exception e) {
            Log.error("Error getting custom formulas in PlayerSummary: " + e.getMessage());
        }

        ArrayList result = new ArrayList<>();
        result.addAll(customFormulas);

        if (statistics != null) {
            List processedFormulas = new ArrayList<>();
            try {
                processedFormulas = CustomFormulaManager.calculateFormulaResults(statistics, FilterSet.empty(), tableType);
            } catch (Exception e) {
                Log.error("Error processing custom formulas in PlayerSummary: " + e.getMessage());
            }

            statistics.setCustomFormulas(processedFormulas);
        }

        // The panel is built even for null statistics, but in that case it is discarded below in
        // favour of an empty label.
        JComponent newContent = new DetailedStatisticsPanelBuilder(onboardingEnabled).buildPanel(statistics, comparisonReport, true, result);

        if (statistics == null) {
            this.summaryScrollPane.setViewportView(new JLabel());
        } else {
            // The vertical scroll position is carried over, so switching players keeps the reader
            // at the same part of the summary.
            int scrollPos = this.summaryScrollPane.getVerticalScrollBar().getValue();
            this.summaryScrollPane.setViewportView(newContent);
            this.summaryScrollPane.getVerticalScrollBar().setValue(scrollPos);
        }
    }


    /**
     * Setting the text fires NotesListener, which writes the same text back for the player when
     * exactly one row is selected; with no selection the cleared text is not saved anywhere.
     * Related notes appear in the header label, HTML-escaped, with newlines turned into breaks.
     */
    private void updateNotesPanel(final PlayerStatistics<OpponentContext> statistics) {
        if (statistics == null) {
            notesArea.setText("");
            this.notesOtherNamesLabel.setVisible(false);
        } else {
            SeatedPlayer player = statistics.getSubject().getSeatedPlayer();
            final String note = PlayerNotes.getInstance().hasNote(player.getPlayer()) ? PlayerNotes.getInstance().getNote(player.getPlayer()) : "";
            notesArea.setText(note);
            String otherNames = PlayerNotes.getInstance().getRelatedNotes(player.getPlayer());
            this.notesOtherNamesLabel.setVisible(!otherNames.isEmpty());
            this.notesOtherNamesLabel.setText(otherNames.isEmpty() ? "" : "<html><b>" + HtmlEscapers.htmlEscaper().escape(Translations.get("playerlinks.notes.othernames")) + "</b><br>" + HtmlEscapers.htmlEscaper().escape(otherNames).replace("\n", "<br>") + "</html>");
        }
    }

    /**
     * Null clears both charts, the statistics and the status text. Otherwise the panel shows a
     * loading state and a background query worker is started with execute(), filling the panel
     * later.
     */
    private void updateChartPanel(final PlayerStatistics<OpponentContext> statistics) {
        if (statistics == null) {
            this.chartPanel.setChart((JFreeChart) null);
            this.chartPanel.setStatistics(null);
            this.chartPanel.setSecondaryChart((JFreeChart) null);
            this.chartPanel.setStatusText("");
        } else {
            SeatedPlayer player = statistics.getSubject().getSeatedPlayer();
            this.chartPanel.showLoading();
            this.chartPanel.setPlayer(player);
            new SharkScopeQueryWorker(this.chartPanel, player.getPlayer(), null).execute();
        }
    }

    /**
     * A new leaks panel replaces the viewport on every call. For null statistics the factory gets
     * a null seat, the flag true, a null tournament flag and a null name.
     */
    private void updateLeaksPanel(final PlayerStatistics<OpponentContext> statistics) {
        Integer subjectSeat = statistics != null && statistics.getSubject() != null ? statistics.getSubject().getSeatedPlayer().getSeat() : null;
        PlayerLeaksInfoPanelFactory factory = new PlayerLeaksInfoPanelFactory();
        PlayerLeaksInfoPanel panel = factory.create(subjectSeat, subjectSeat == null, statistics != null ? statistics.isTournament() : null, statistics != null ? statistics.getSubject().getSeatedPlayer().getName() : null);
        this.leaksScrollPane.setViewportView(panel);
    }

    /**
     * Records the view before calling refreshDetails, because refreshDetails dispatches on
     * currentView.
     */
    private void showView(final JPanel detailPanel, final String cardLabel) {
        this.currentView = cardLabel;
        this.detailsCardLayout.show(detailPanel, this.currentView);
        refreshDetails();
    }

    @Override
    public JComponent getContent() {
        return this.cardPanel;
    }

    /**
     * A non-null filter sets chipType from its play-money flag, while a null filter keeps the
     * previous chip type. The drill-down flag then picks which loader runs.
     */
    @Override
    public void applyFilter(final FilterSet filter) {
        if (filter != null) {
            this.chipType = filter.isPlayMoney() ? ChipType.PLAY_MONEY : ChipType.CASH;
        }
        if (this.drillDownActive) {
            loadDrillDown(filter);
        } else {
            loadPlayers(filter);
            // This runs right away, so it still shows the old rows; the new details come through
            // the selection listener when onRowsLoaded changes the selection.
            refreshDetails();
        }
    }

    /**
     * Text that cannot be parsed falls back to defaults and is written back normalized, so ""
     * gives 50 rows and "x" gives offset 0. The query runs asynchronously at MEDIUM priority, and
     * its callback calls onRowsLoaded.
     */
    private void loadPlayers(FilterSet filterSet) {
        table.refreshColumns();

        this.maxRows = NumberUtils2.parseIntOrDefault(this.maxRowsField.getText(), 50);
        this.maxRowsField.setText(String.valueOf(this.maxRows));

        this.offset = NumberUtils2.parseIntOrDefault(this.offsetField.getText(), 0);
        this.offsetField.setText(String.valueOf(this.offset));

        FutureTask<List<GroupStatistics>> future = PlayerQueries.findAdversaries(filterSet, this.tableType, this.range, this.offset, this.maxRows, this.linkedOnly);
        new DatabaseQueryRunner<>(future, (rows) -> {
            onRowsLoaded(rows);
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Remembers the column-0 value of the selection before replacing the rows, so the same player
     * can be selected again after the reload.
     */
    private void onRowsLoaded(List<GroupStatistics> rows) {
        // save the selected item (player selected from list), if any
        Object selectedItem = this.table.getSelectedValue(0);

        Log.info("Player summaries loaded, " + rows.size() + " rows, offset: " + offset);

        // Applied after paging, so a page can hold fewer than maxRows; with maxRows 50 and 12 of
        // those players having related notes, only 12 rows are shown.
        if (this.hasNotesOnly) {
            final List<GroupStatistics> statistics = new ArrayList<>();
            final PlayerNotes playerNotes = PlayerNotes.getInstance();
            for (GroupStatistics stats : rows) {
                SeatedPlayer seatedPlayer = stats.getSubject().getSeatedPlayer();
                if (playerNotes.hasRelatedNote(seatedPlayer.getPlayer())) {
                    statistics.add(stats);
                }
            }
            rows = statistics;
        }
        this.model.setRows(rows);

        // try to restore the selected item
        if (selectedItem != null) {
            this.table.selectRowWithValue(0, selectedItem);
        } else if (!rows.isEmpty()){
            this.table.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * Column 0 holds the OpponentContext; convertColumnIndexToView returns -1 when that column is
     * hidden, and then nothing loads. The hands are loaded asynchronously with a PlayerCriterion
     * added to the filter, and the result is passed to the filter bar.
     */
    private void loadDrillDown(final FilterSet filter) {
        int column = this.table.convertColumnIndexToView(0);
        if (column != -1) {
            OpponentContext opponentContext = (OpponentContext) this.table.getSelectedValue(column);
            if (opponentContext != null) {
                SeatedPlayer player = opponentContext.getSeatedPlayer();
                FilterSet newFilter = filter.withCriterion(new PlayerCriterion(player));
                int row = this.table.getSelectedRow();
                // Previous and next follow the row position: in a table of 10 rows, row 0 disables
                // previous, and row 9 disables next.
                this.filterBar.setPreviousEnabled(row > 0);
                this.filterBar.setNextEnabled(row < this.table.getRowCount() - 1);
                this.filterBar.setTitle(this.table.getSelectedValue(this.table.convertColumnIndexToView(0)).toString());
                FutureTask future = AnalysisRepository.loadHands(newFilter, this.tableType);
                new DatabaseQueryRunner<>(future, (Function<List, Void>) rows -> {
                    this.filterBar.setHands(rows);
                    return null;
                }).execute(DatabaseTaskPriority.MEDIUM);
            }
        }
    }

    /**
     * On attach, the drill-down table is installed into TableComponentGroup and the view-options
     * action is enabled.
     */
    @Override
    public void onAttach() {
        TableComponentGroup.installOn(this.filterBar.getTable());
        ActionRegistry.setActionEnabled(ViewOptionsAction.class, true);
    }

    /**
     * Saves on every document change, including the change caused by updateNotesPanel setting the
     * text, and writes the whole text each time.
     */
    private class NotesListener implements DocumentListener {
        @Override
        public void insertUpdate(final DocumentEvent e) {
            saveNote();
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            saveNote();
        }

        @Override
        public void changedUpdate(final DocumentEvent e) {
            saveNote();
        }

        private void saveNote() {
            // Saving only with exactly one selected row keeps text shown for a multi-row selection
            // from being written to a single player.
            SeatedPlayer player = PlayersSummary.this.table.getSelectedRowCount() == 1 ? PlayersSummary.this.table.getSelectedItem() : null;
            if (player != null) {
                PlayerNotes.getInstance().setNote(player.getPlayer(), PlayersSummary.this.notesArea.getText());
            }
        }
    }

    /**
     * Ignores the active flag: the theme is reapplied to the content and to each of its direct
     * children every time.
     */
    @Override
    public void setActive(boolean active) {
        ThemeManager themeManager = ThemeManager.getInstance ();
        themeManager.applyTheme (getContent ());
        for (Component component : getContent ().getComponents ()) {
            themeManager.applyThemeToComponent (component);
        }
    }

    /**
     * Components, texts and bubbles are paired by list index, so all three lists must keep the
     * same length and order. The text keys depend on whether the table type is ring games and on
     * AppConstants.SSD_EDITION.
     */
    @Override
    public void showOnboarding() {
        List<JComponent> components = new ArrayList<>();
        components.add(this.summaryScrollPane);
        components.add(this.currentPanel);
        components.add(this.summaryScrollPane);

        List<String> texts = new ArrayList<>();
        final String subKey = (TableType.RING_GAMES.equals(tableType) ? "onboarding.help.text.ring.games." : "onboarding.help.text.tournaments.") + "players";
        texts.add(Translations.get(subKey + ".1"));
        texts.add(Translations.get(subKey + ".2"));
        texts.add(Translations.get(subKey + ".link" + (AppConstants.SSD_EDITION ? ".ssd" : ".pcp")));

        List<HelpBubble> bubbles = new ArrayList<>();
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        bubbles.add(new HelpBubble(BubblePosition.LEFT, 1150, -200, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 150, true));
        HelpBubbles.show(getName(), components, texts, bubbles);
    }
}
