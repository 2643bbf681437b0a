/*
 * Builds the preferences pane for SharkScope player lookups, and each control writes its setting
 * to Preferences as soon as it changes. A CardLayout switches between a sign-up card and a
 * settings card. Adding an account through AddAccountDialog, or removing it, flips the card and
 * tells the main frame controller to show or hide its categories. The settings card holds the
 * search, cache and Zoom controls and an ordered filter table whose last row is the default
 * filter. The filter actions keep that row last, reselect the affected row after each full model
 * refresh, and save the whole list after every change. createContent must run before any filter
 * action, because it is what creates filterTable.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.forms.AddAccountDialog;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.model.HeroNameMode;
import com.ixmemex.evlador.model.SearchMode;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SharkScopeFilterSettings;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTable;

import static com.ixmemex.evlador.gui.WindowUtils.applyCompactStyle;
import static com.ixmemex.evlador.gui.DialogUtils.showConfirmDialog;
import static com.ixmemex.evlador.gui.layout.BoxBuilder.createHorizontal;
import static com.ixmemex.evlador.gui.layout.BoxBuilder.createVertical;
import static com.ixmemex.evlador.preferences.UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARKSCOPE_CACHE_DURATION_HOURS;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARKSCOPE_CACHE_HERO_STATS;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARKSCOPE_ENABLED_FOR_ZOOM;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARKSCOPE_MIN_HANDS;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARKSCOPE_SEARCH_MODE;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARK_SCOPE_ENABLED;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARK_SCOPE_PASSWORD;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARK_SCOPE_USERNAME;
import static com.ixmemex.evlador.sharkscope.SharkScopeFilters.loadFilters;
import static com.ixmemex.evlador.sharkscope.SharkScopeFilters.saveFilters;
import static com.ixmemex.evlador.util.AppSettings.APP_NAME;
import static com.ixmemex.evlador.util.AppSettings.SHARKSCOPE_AUTHENTICATED;
import static com.ixmemex.evlador.util.ColorUtils.PANEL_BACKGROUND;
import static com.ixmemex.evlador.util.Images.ADD_ICON;
import static com.ixmemex.evlador.util.Images.DOWN_ICON;
import static com.ixmemex.evlador.util.Images.EDIT_ICON;
import static com.ixmemex.evlador.util.Images.ERROR_ICON;
import static com.ixmemex.evlador.util.Images.REMOVE_ICON;
import static com.ixmemex.evlador.util.Images.UP_ICON;

/**
 * Not a component itself: it holds the state that createContent wires into the Swing tree, so one
 * instance backs one displayed pane.
 */
public class SharkScopePreferencesPanel {

    /**
     * These values are stored under SHARKSCOPE_CACHE_HERO_STATS; the radio button actions write
     * them.
     */
    public static final int CACHE_HERO_STATS_DONT_CACHE = 2;
    public static final int CACHE_HERO_STATS_DONT_SHOW = 3;
    /**
     * Value stored when hero stats are shown and cached. Together with 2 and 3 it covers the three
     * hero-stats radio buttons, and a stored value matching none of them leaves every button in
     * that group unselected.
     */
    private static final int CACHE_HERO_STATS_CACHE = 1;
    /**
     * Keys for the two cards in cardPanel; the same string is used when a card is added and when
     * it is shown.
     */
    private static final String CARD_DISABLED = "Disabled";
    private static final String CARD_ENABLED = "Enabled";
    /**
     * Shared with cardPanel; the account add and remove paths call show on it to switch cards
     * after the stored account changes.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    /**
     * Kept as a field because the add-account dialog callback updates its text after the account
     * is saved.
     */
    private final JLabel usernameLabel = new JLabel();
    /**
     * Holds the filters in display order; the last entry is treated as the default filter by the
     * table and by every button-state rule.
     */
    private final FilterTableModel filterTableModel = new FilterTableModel();
    /**
     * Field initialisers run in declaration order, so this box is built before minHandsSpinner
     * exists. Its setSelectedItem fires the action listener at once, which reaches
     * updateMinHandsEnabled while the spinner is still null.
     */
    private final JComboBox searchModeBox = createSearchModeBox();
    private final JComboBox heroNameModeBox = createHeroNameModeBox();
    /**
     * At creation the label and spinner are enabled unless the stored search mode is ON_DEMAND;
     * later the search-mode listener enables them only for ALL_TABLES.
     */
    private final JLabel minHandsLabel = createMinHandsLabel();
    private final JSpinner minHandsSpinner = createMinHandsSpinner();
    /**
     * Assigned in createSearchPanel, so it stays null until createContent has run; the filter
     * actions and updateButtonStates all read it.
     */
    private JXTable filterTable;

    /**
     * Builds both cards and wraps them in a borderless scroll pane. CardLayout shows the first
     * card added, so the account card is visible unless the stored enabled flag selects the
     * settings card. Filters are appended to the shared model on each call, so a second call would
     * list them twice.
     */
    public JComponent createContent() {
        JPanel accountPanel = createAccountPanel();
        JPanel searchPanel = createSearchPanel();

        cardPanel.add(accountPanel, CARD_DISABLED);
        cardPanel.add(searchPanel, CARD_ENABLED);

        if (Preferences.getBoolean(SHARK_SCOPE_ENABLED)) {
            cardLayout.show(cardPanel, CARD_ENABLED);
        }

        // Each time the settings panel is added to a displayed hierarchy the spinner is enabled
        // again; only ancestorAdded does anything.
        searchPanel.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                minHandsSpinner.setEnabled(true);
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });

        JScrollPane scrollPane = new JScrollPane(cardPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * Builds the sign-up card: a notice with a link to the site, an add-account button and an
     * advertisement text. The columns are a 10dlu indent, a 4dlu gap and a growing left-aligned
     * column. Each row starts with append("") to fill the indent, so the real content lands in the
     * third column.
     */
    private JPanel createAccountPanel() {
        final JPanel panel = new JPanel();
        panel.setBackground(PANEL_BACKGROUND);
        panel.setOpaque(true);
        FormLayout formLayout = new FormLayout(
                "10dlu, 4dlu, left:pref:grow",
                "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel);
        builder.setDefaultDialogBorder();

        JLabel needAccountLabel = new JLabel(Messages2.getMessage("preferences.sharkscope.needaccount"));
        JLabel advertisementLabel = new JLabel(String.format(Messages2.getMessage("preferences.sharkscope.advertisement")));
        needAccountLabel.setFont(Fonts.getNoticeFont());
        JXHyperlink linkLabel = new JXHyperlink(new OpenSiteAction(Messages2.getMessage("preferences.sharkscope.signuphere")));
        linkLabel.setFont(Fonts.getNoticeFont());

        Box column4 = createHorizontal()
                .add(applyCompactStyle(needAccountLabel))
                .addRigidArea(5, 0)
                .add(applyCompactStyle(linkLabel))
                .getBox();

        // Adds a titled separator row styled with the section font; the settings card uses the
        // same helper for its sections.
        appendSectionHeader(builder, Messages2.getMessage("preferences.sharkscope.account"));
        builder.append("");
        builder.append(column4);
        builder.nextLine();

        builder.append("");
        JButton addButton = new JButton(new AddAccountAction());
        addButton.setFont(Fonts.getDefaultFont());
        builder.append(addButton);

        Box column5 = createHorizontal()
                .add(advertisementLabel)
                .getBox();

        builder.append("");
        builder.append(column5);
        builder.nextLine();

        return panel;
    }

    /**
     * Builds the settings card. Its five columns are indent, gap, label column, gap and a 400px
     * field column. append(label, field) puts the pair in columns three and five, and a span of 3
     * stretches a component across columns three to five, gap included. The filter table and its
     * actions are wired here.
     */
    private JPanel createSearchPanel() {
        final JPanel panel = new JPanel();
        panel.setBackground(PANEL_BACKGROUND);
        panel.setOpaque(true);
        FormLayout formLayout = new FormLayout(
                "10dlu, 4dlu, left:pref, 4dlu, left:400px",
                "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel);
        builder.setDefaultDialogBorder();

        JButton detailsButton = createDetailsButton();
        JButton removeButton = createRemoveButton();
        detailsButton.setFont(Fonts.getDefaultFont());
        removeButton.setFont(Fonts.getDefaultFont());
        usernameLabel.setFont(Fonts.getDefaultFont());

        // The account row, with its details and remove buttons, is only built when
        // SHARKSCOPE_AUTHENTICATED is false; otherwise usernameLabel is never placed or filled
        // here.
        if (!SHARKSCOPE_AUTHENTICATED) {
            usernameLabel.setText(Preferences.getString(SHARK_SCOPE_USERNAME));
            JLabel label = new JLabel(Messages2.getMessage("preferences.sharkscope.email"));
            label.setFont(Fonts.getDefaultFont());
            Box column = BoxBuilder.createHorizontal().add(label).addHorizontalStrut(5).add(usernameLabel).add(detailsButton).add(removeButton).addHorizontalGlue().getBox();

            appendSectionHeader(builder, Messages2.getMessage("preferences.sharkscope.account"));
            builder.append("");
            builder.append(column, 3);
            builder.nextLine();

            // Checked once at build time: the restart notice appears when a username is stored
            // (any non-null value, an empty string included) but the feature is not marked
            // enabled. It does not change if those preferences change later.
            if (!Preferences.getBoolean(SHARK_SCOPE_ENABLED) && (Preferences.getString(SHARK_SCOPE_USERNAME) != null)) {
                builder.append("");
                builder.append(new JLabel(Messages2.getMessage("preferences.sharkscopewillshowafterrestart")));
                builder.nextLine();
            }
        }

        // One hidden label is shared by both cache panels. Selecting any cache radio button
        // reveals it, and nothing hides it again.
        JLabel restartLabel = createRestartLabel();

        appendSectionHeader(builder, Messages2.getMessage("preferences.sharkscope.searchoptions"));
        builder.append("");
        builder.append(Messages2.getMessage("preferences.sharkscope.search.mode"), searchModeBox).setFont(Fonts.getDefaultFont());
        builder.nextLine();

        builder.append("");
        builder.append(Messages2.getMessage("preferences.sharkscope.heroname.mode.label"), heroNameModeBox).setFont(Fonts.getDefaultFont());
        builder.nextLine();

        builder.append("");
        builder.append(minHandsLabel, minHandsSpinner);
        builder.nextLine();

        builder.append("");
        builder.append(createCacheDurationPanel(restartLabel), 3);
        builder.nextLine();

        builder.append("");
        builder.append(createHeroStatsCachePanel(restartLabel), 3);
        builder.nextLine();

        builder.append("");
        builder.append(createZoomCheckBox(), 3);
        builder.nextLine();

        builder.append("");
        builder.append(restartLabel, 3);
        builder.nextLine();

        appendSectionHeader(builder, Messages2.getMessage("preferences.sharkscope.hudstatisticsfilter"));

        // Runs before the table and the first updateButtonStates call, so the initial button
        // states reflect the loaded rows.
        loadSharkScopeFilters();

        // Sorting is off because row order is the saved filter order, and the code below uses view
        // row indices directly as model indices.
        filterTable = new StyledTable(filterTableModel);
        filterTable.setSortable(false);
        JScrollPane scrollPane = new JScrollPane(filterTable);
        scrollPane.setPreferredSize(new Dimension(400, 140));

        builder.append("");
        builder.append(scrollPane, 3);
        builder.nextLine();

        // The add, edit and remove actions keep the panel so they can find the owning window for
        // their dialogs; the move actions need no dialog.
        AddFilterAction addFilterAction = new AddFilterAction(panel);
        RemoveFilterAction removeFilterAction = new RemoveFilterAction(panel);
        EditFilterAction editFilterAction = new EditFilterAction(panel);
        MoveUpAction moveUpAction = new MoveUpAction();
        MoveDownAction moveDownAction = new MoveDownAction();

        JComponent buttonbar = SegmentedButtons.createSegmentedBar(addFilterAction, removeFilterAction, editFilterAction, moveUpAction, moveDownAction);
        builder.append("");
        builder.append(BoxBuilder.createHorizontal().add(buttonbar).getBox(), 3);
        builder.nextLine();

        // Every selection change recomputes which buttons are enabled, including the reselection
        // each mutation performs after its full model refresh.
        filterTable.getSelectionModel().addListSelectionListener(e -> updateButtonStates(editFilterAction, removeFilterAction, moveUpAction, moveDownAction));

        // A left double click on a selected row opens the same edit path as the edit button, and
        // this also works on the default row.
        filterTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() != 2) {
                    return;
                }
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                if (filterTable.getSelectionModel().isSelectionEmpty()) {
                    return;
                }

                editFilter(panel);
            }
        });

        // Delete and Backspace reach removeFilter through the focused table's key bindings, which
        // ignore whether the remove button is enabled. For that reason removeFilter repeats the
        // selection and default-row checks itself.
        InputMap inputMap = filterTable.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = filterTable.getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete");

        actionMap.put("delete", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeFilter(panel);
            }
        });

        // Sets the initial enabled states, because no selection event has fired yet.
        updateButtonStates(editFilterAction, removeFilterAction, moveUpAction, moveDownAction);

        return panel;
    }

    private JLabel createMinHandsLabel() {
        final JLabel label = new JLabel(Messages2.getMessage("preferences.sharkscope.minimumhandsbeforefetchinginfo"));
        label.setFont(Fonts.getDefaultFont());
        label.setEnabled(Preferences.getInt(SHARKSCOPE_SEARCH_MODE) != SearchMode.ON_DEMAND.getValue());
        return label;
    }

    /**
     * The model allows 1 to 100 in steps of 1. SpinnerNumberModel throws IllegalArgumentException
     * when the starting value lies outside that range, so the stored minimum must be within it.
     * Each change is written to preferences immediately.
     */
    private JSpinner createMinHandsSpinner() {
        int minHands = Preferences.getInt(SHARKSCOPE_MIN_HANDS);
        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(minHands, 1, 100, 1));
        spinner.addChangeListener(e -> Preferences.setInt(SHARKSCOPE_MIN_HANDS, ((SpinnerNumberModel) spinner.getModel()).getNumber().intValue()));
        spinner.setEnabled(Preferences.getInt(SHARKSCOPE_SEARCH_MODE) != SearchMode.ON_DEMAND.getValue());
        return spinner;
    }

    /**
     * Lists every SearchMode and, on each action, stores the chosen mode's int code, updates the
     * min-hands controls and refreshes diagnostics. If fromValue maps the stored code to null,
     * ALL_TABLES is selected instead. Because setSelectedItem fires the action listener, that
     * fallback is also written back to preferences while the field is initialised.
     */
    private JComboBox createSearchModeBox() {
        final SearchMode[] items = SearchMode.values();
        final JComboBox combobox = new JComboBox(items);
        combobox.setMaximumRowCount(items.length);
        combobox.addActionListener(e -> {
            SearchMode filter = (SearchMode) ((JComboBox) e.getSource()).getSelectedItem();
            if (filter != null) {
                Preferences.setInt(SHARKSCOPE_SEARCH_MODE, filter.getValue());
                updateMinHandsEnabled(filter);
                Services.getInstance().getDiagnostics().refresh();
            }
        });
        SearchMode searchMode = SearchMode.fromValue(Preferences.getInt(SHARKSCOPE_SEARCH_MODE));
        if (searchMode == null) {
            searchMode = SearchMode.ALL_TABLES;
        }
        combobox.setSelectedItem(searchMode);
        combobox.setFont(Fonts.getDefaultFont());
        return combobox;
    }

    /**
     * The mode is stored by its enum name() and read back through fromValue. A null result selects
     * MOST_USED_NAME, which the initial setSelectedItem then writes back through the listener.
     */
    private JComboBox createHeroNameModeBox() {
        final HeroNameMode[] items = HeroNameMode.values();
        final JComboBox combobox = new JComboBox(items);
        combobox.setMaximumRowCount(items.length);
        combobox.addActionListener(e -> {
            HeroNameMode filter = (HeroNameMode) ((JComboBox) e.getSource()).getSelectedItem();
            if (filter != null) {
                Preferences.setString(SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE, filter.name());
            }
        });
        HeroNameMode heroNameMode = HeroNameMode.fromValue(Preferences.getString(SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE));
        if (heroNameMode == null) {
            heroNameMode = HeroNameMode.MOST_USED_NAME;
        }
        combobox.setSelectedItem(heroNameMode);
        combobox.setFont(Fonts.getDefaultFont());
        return combobox;
    }

    /**
     * The null check covers the first call, which comes from the search-mode box's initial
     * setSelectedItem before minHandsSpinner is assigned. The label copies the spinner's state, so
     * after this runs the two always match.
     */
    private void updateMinHandsEnabled(SearchMode filter) {
        if (minHandsSpinner == null) {
            return;
        }
        minHandsSpinner.setEnabled(filter == SearchMode.ALL_TABLES);
        minHandsLabel.setEnabled(minHandsSpinner.isEnabled());
    }

    /**
     * Starts hidden; the cache radio buttons reveal it to signal that their change applies only
     * after a restart.
     */
    private JLabel createRestartLabel() {
        final String text = Messages2.getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", APP_NAME);
        final Icon icon = ERROR_ICON;
        final int horizontalAlignment = SwingConstants.LEFT;
        final JLabel label = new JLabel(text, icon, horizontalAlignment);
        label.setVisible(false);
        label.setFont(Fonts.getNoticeFont());
        return label;
    }

    /**
     * Writes the checkbox state straight to the preference on each click. Unlike the cache
     * options, it does not reveal the restart notice.
     */
    private JComponent createZoomCheckBox() {
        final String text = Messages2.getMessage("preferences.sharkscope.enabledforzoom");
        final JCheckBox checkBox = new JCheckBox(new AbstractAction(text) {
            @Override
            public void actionPerformed(ActionEvent ev) {
                boolean isEnabled = ((JCheckBox) ev.getSource()).isSelected();
                Preferences.setBoolean(SHARKSCOPE_ENABLED_FOR_ZOOM, isEnabled);
            }
        });
        checkBox.setSelected(Preferences.getBoolean(SHARKSCOPE_ENABLED_FOR_ZOOM));
        checkBox.setFont(Fonts.getDefaultFont());
        return checkBox;
    }

    /**
     * Offers two exclusive choices, 24 hours or 1 hour. A stored value other than 24 or 1 leaves
     * both buttons unselected until the user picks one. Each action checks isSelected before
     * writing the hours, then shows the shared restart label.
     */
    private JComponent createCacheDurationPanel(final JLabel label) {
        final int hours = Preferences.getInt(SHARKSCOPE_CACHE_DURATION_HOURS);

        final String dayLabel = Messages2.getMessage("preferences.sharkscope.cacheplayerinfofor24hours");
        final JRadioButton dayRadioButton = new JRadioButton(new AbstractAction(dayLabel) {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (((JRadioButton) ev.getSource()).isSelected()) {
                    Preferences.setInt(SHARKSCOPE_CACHE_DURATION_HOURS, 24);
                    label.setVisible(true);
                }
            }
        });
        dayRadioButton.setSelected(hours == 24);
        dayRadioButton.setFont(Fonts.getDefaultFont());

        final String hourLabel = Messages2.getMessage("preferences.sharkscope.cacheplayerinfofor1hour");
        final JRadioButton hourRadioButton = new JRadioButton(new AbstractAction(hourLabel) {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (((JRadioButton) ev.getSource()).isSelected()) {
                    Preferences.setInt(SHARKSCOPE_CACHE_DURATION_HOURS, 1);
                    label.setVisible(true);
                }
            }
        });
        hourRadioButton.setSelected(hours == 1);
        hourRadioButton.setFont(Fonts.getDefaultFont());

        // The group only keeps the buttons exclusive; the preference itself is written by the
        // actions above.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(dayRadioButton);
        buttonGroup.add(hourRadioButton);
        return createVertical().add(dayRadioButton).add(hourRadioButton).getBox();
    }

    /**
     * Offers three exclusive choices stored as CACHE_HERO_STATS_CACHE (1),
     * CACHE_HERO_STATS_DONT_CACHE (2) and CACHE_HERO_STATS_DONT_SHOW (3). Each selection writes
     * its value and reveals the shared restart label.
     */
    private JComponent createHeroStatsCachePanel(final JLabel label) {
        final int mode = Preferences.getInt(SHARKSCOPE_CACHE_HERO_STATS);

        final String dayLabel = Messages2.getMessage("preferences.sharkscope.showheroinfoandkeepincache");
        final JRadioButton cacheRadioButton = new JRadioButton(new AbstractAction(dayLabel) {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (((JRadioButton) ev.getSource()).isSelected()) {
                    Preferences.setInt(SHARKSCOPE_CACHE_HERO_STATS, CACHE_HERO_STATS_CACHE);
                    label.setVisible(true);
                }
            }
        });
        cacheRadioButton.setSelected(mode == CACHE_HERO_STATS_CACHE);
        cacheRadioButton.setFont(Fonts.getDefaultFont());

        final String hourLabel = Messages2.getMessage("preferences.sharkscope.showheroinfoanddontcache");
        final JRadioButton dontCacheRadioButton = new JRadioButton(new AbstractAction(hourLabel) {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (((JRadioButton) ev.getSource()).isSelected()) {
                    Preferences.setInt(SHARKSCOPE_CACHE_HERO_STATS, CACHE_HERO_STATS_DONT_CACHE);
                    label.setVisible(true);
                }
            }
        });
        dontCacheRadioButton.setSelected(mode == CACHE_HERO_STATS_DONT_CACHE);
        dontCacheRadioButton.setFont(Fonts.getDefaultFont());

        final String hideLabel = Messages2.getMessage("preferences.sharkscope.dontshowheroinfo");
        final JRadioButton dontShowRadioButton = new JRadioButton(new AbstractAction(hideLabel) {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (((JRadioButton) ev.getSource()).isSelected()) {
                    Preferences.setInt(SHARKSCOPE_CACHE_HERO_STATS, CACHE_HERO_STATS_DONT_SHOW);
                    label.setVisible(true);
                }
            }
        });
        dontShowRadioButton.setSelected(mode == CACHE_HERO_STATS_DONT_SHOW);
        dontShowRadioButton.setFont(Fonts.getDefaultFont());

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(cacheRadioButton);
        buttonGroup.add(dontCacheRadioButton);
        buttonGroup.add(dontShowRadioButton);
        return createVertical().add(cacheRadioButton).add(dontCacheRadioButton).add(dontShowRadioButton).getBox();
    }

    /**
     * Appends the filters in the order they were loaded, and each addFilter fires its own refresh.
     * Nothing is cleared first, so the model is expected to be empty when this runs.
     */
    private void loadSharkScopeFilters() {
        List<SharkScopeFilterSettings> filters = loadFilters();
        filters.forEach(filterTableModel::addFilter);
    }

    /**
     * With n rows, the last of which (n-1) is the default filter: edit is allowed on any row,
     * remove on rows 0..n-2, move up on 1..n-2 and move down on 0..n-3. For n = 4 (three filters
     * plus the default): row 3 can only be edited, row 2 can move up but not down, and row 0 can
     * move down but not up. No selection (-1) disables all four actions.
     */
    private void updateButtonStates(Action editFilterAction, Action removeFilterAction, Action moveUpAction, Action moveDownAction) {
        int selectedRow = filterTable.getSelectedRow();
        editFilterAction.setEnabled((selectedRow >= 0) && (selectedRow < filterTableModel.getRowCount()));
        removeFilterAction.setEnabled((selectedRow >= 0) && (selectedRow < filterTableModel.getRowCount() - 1));
        moveUpAction.setEnabled((selectedRow > 0) && (selectedRow < (filterTableModel.getRowCount() - 1)));
        moveDownAction.setEnabled((selectedRow >= 0) && (selectedRow < (filterTableModel.getRowCount() - 2)));
    }

    /**
     * Opens the same account dialog as the sign-up button, prefilled with the stored email and
     * password.
     */
    private JButton createDetailsButton() {
        return new JButton(new AbstractAction(Messages2.getMessage("preferences.sharkscope.details")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                showAddAccountDialog(e);
            }
        });
    }

    /**
     * After the user confirms, clears the stored username and password to empty strings, turns off
     * the feature and the automatic leak detector calculations, then switches back to the sign-up
     * card. Cancelling leaves every setting unchanged.
     */
    private JButton createRemoveButton() {
        return new JButton(new AbstractAction(Messages2.getMessage("preferences.sharkscope.remove")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                String username = Preferences.getString(SHARK_SCOPE_USERNAME);
                String message = Messages2.getMessage("preferences.sharkscope.confirmdelete", username);
                String title = "";
                String yesButton = Messages2.getMessage("button.ok");
                String noButton = Messages2.getMessage("button.cancel");
                if (!showConfirmDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()), message, title, yesButton, noButton)) {
                    return;
                }
                Preferences.setString(SHARK_SCOPE_USERNAME, "");
                Preferences.setString(SHARK_SCOPE_PASSWORD, "");
                Preferences.setBoolean(SHARK_SCOPE_ENABLED, false);
                Preferences.setBoolean(HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS, false);

                cardLayout.show(cardPanel, CARD_DISABLED);
                //noinspection ConstantConditions
                Launcher.getInstance().getMainFrameController().setSharkScopeCategoriesVisible(false, true);
            }
        });
    }

    /**
     * Casts the window ancestor to JFrame, so the pane must be hosted in a JFrame; a null ancestor
     * still passes the cast. On cancel the listener just hides the dialog. Otherwise it saves the
     * email, password and enabled flag, refreshes the label, shows the main frame's categories and
     * switches to the settings card.
     */
    private void showAddAccountDialog(ActionEvent actionEvent) {
        Window window = SwingUtilities.getWindowAncestor((Component) actionEvent.getSource());
        final AddAccountDialog addAccountDialog = new AddAccountDialog((JFrame) window);
        addAccountDialog.setEmail(Preferences.getString(SHARK_SCOPE_USERNAME));
        addAccountDialog.setPassword(Preferences.getString(SHARK_SCOPE_PASSWORD));
        addAccountDialog.setActionListener(e -> {
            if (addAccountDialog.isCancelled()) {
                addAccountDialog.setVisible(false);
                return;
            }
            Preferences.setString(SHARK_SCOPE_USERNAME, addAccountDialog.getEmail());
            // The field was filled with the stored value, which is already hashed, so that is kept
            // as it is. A newly typed password is passed through SharkScopeService.hashKey first.
            String password = new String(addAccountDialog.getPassword());
            Preferences.setString(SHARK_SCOPE_PASSWORD, password.equals(Preferences.getString(SHARK_SCOPE_PASSWORD)) ? password : SharkScopeService.hashKey(password));
            Preferences.setBoolean(SHARK_SCOPE_ENABLED, true);
            usernameLabel.setText(Preferences.getString(SHARK_SCOPE_USERNAME));
            Launcher.getInstance().getMainFrameController().setSharkScopeCategoriesVisible(true, true);
            cardLayout.show(cardPanel, CARD_ENABLED);
        });
        // The dialog is packed first so that centring on the parent uses its final size.
        addAccountDialog.pack();
        addAccountDialog.setLocationRelativeTo(addAccountDialog.getParent());
        addAccountDialog.setVisible(true);
    }

    /**
     * Needs a selected row, which both callers ensure. lastRow tells the dialog that the default
     * filter is being edited. An empty Optional means the dialog was cancelled and nothing
     * changes; otherwise the row is replaced in place, reselected and the full list saved.
     */
    private void editFilter(Component panel) {
        int selectedRow = filterTable.getSelectedRow();
        boolean lastRow = (selectedRow == (filterTable.getRowCount() - 1));
        SharkScopeFilterSettings filter = filterTableModel.getFilter(selectedRow);
        Optional<SharkScopeFilterSettings> result = SharkScopeFilterDialog.editFilter(SwingUtilities.getWindowAncestor(panel), filter, lastRow);
        if (result.isEmpty()) {
            return;
        }
        filterTableModel.setFilter(selectedRow, result.get());
        filterTable.setRowSelectionInterval(selectedRow, selectedRow);
        saveFilters(filterTableModel.getFilters());
    }

    /**
     * Refuses when nothing is selected or the default row is selected, so the default filter is
     * never removed and always stays last.
     */
    private void removeFilter(Component panel) {
        int selectedRow = filterTable.getSelectedRow();
        if (selectedRow < 0 || selectedRow >= filterTable.getRowCount() - 1) {
            return;
        }
        SharkScopeFilterSettings filter = filterTableModel.getFilter(selectedRow);
        if (!DialogUtils.showConfirmDialog(SwingUtilities.getWindowAncestor(panel),
                Messages2.getMessage("sharkscopefilter.removefilter.title"),
                Messages2.getMessage("sharkscopefilter.removefilter.description", filter.getDescription()),
                Messages2.getMessage("button.yes"),
                Messages2.getMessage("button.no"))) {
            return;
        }
        filterTableModel.removeFilter(selectedRow);
        // Keeps the selection on the filter that moves into the removed slot, or on the one above
        // it. With n = 4, removing row 2 leaves three rows; 2 < 2 fails, so row 1 is selected.
        // Removing row 0 instead selects the new row 0. With n = 2, removing row 0 leaves only the
        // default row and nothing is selected.
        if (selectedRow < (filterTableModel.getRowCount() - 1)) {
            filterTable.setRowSelectionInterval(selectedRow, selectedRow);
        } else if (selectedRow > 0) {
            filterTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
        }
        saveFilters(filterTableModel.getFilters());
    }

    /**
     * Takes the separator component returned by appendSeparator and restyles only its JLabel
     * children, so the title text gets the section font while the line keeps its look.
     */
    private JComponent appendSectionHeader(DefaultFormBuilder builder, String s) {
        final JComponent component = builder.appendSeparator(s);
        for (Component child : component.getComponents()) {
            if (child instanceof JLabel) {
                JLabel label = (JLabel) child;
                label.setFont(Fonts.getSectionFont());
            }
        }
        return component;
    }

    /**
     * Opens the service's site in the system browser through BrowserLauncher. The class is static
     * because it needs no panel state.
     */
    private static class OpenSiteAction extends AbstractAction {
        public OpenSiteAction(String text) {
            super(text);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            BrowserLauncher.openUrl("https://sharkscope.com/");
        }
    }

    /**
     * Shares showAddAccountDialog with the details button; with no stored account the dialog
     * fields are filled from whatever the preferences return.
     */
    private class AddAccountAction extends AbstractAction {
        public AddAccountAction() {
            super(Messages2.getMessage("preferences.sharkscope.addaccount"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            showAddAccountDialog(e);
        }
    }

    /**
     * Backs the filter table with a list in display order. Each mutator fires a full data-changed
     * event rather than a row-level one, and row indices go straight to the list, so an
     * out-of-range row throws IndexOutOfBoundsException.
     */
    private class FilterTableModel extends AbstractTableModel {

        private final List<SharkScopeFilterSettings> filters = new ArrayList<>();

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return Messages2.getMessage("sharkscopefilter.settings");
                case 1:
                    return Messages2.getMessage("sharkscopefilter.filter");
            }
            return "";
        }

        @Override
        public int getRowCount() {
            return filters.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        /**
         * Column 0 shows the description, except on the last row, which shows the default label
         * whatever its stored description is. Column 1 shows the saved filter name, or the "none"
         * text when the name is null.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            SharkScopeFilterSettings filterSettings = filters.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // the last row holds the default filter
                    if (rowIndex == (getRowCount() - 1)) {
                        return Messages2.getMessage("sharkscopefilter.default");
                    } else {
                        return filterSettings.getDescription();
                    }
                case 1:
                    String name = filterSettings.getSavedFilterName();
                    if (name == null) {
                        return Messages2.getMessage("sharkscopefilter.none");
                    }
                    return name;
            }
            return null;
        }

        public void addFilter(SharkScopeFilterSettings filter) {
            filters.add(filter);
            fireTableDataChanged();
        }

        public SharkScopeFilterSettings getFilter(int row) {
            return filters.get(row);
        }

        public void setFilter(int row, SharkScopeFilterSettings filter) {
            filters.set(row, filter);
            fireTableDataChanged();
        }

        public void removeFilter(int row) {
            filters.remove(row);
            fireTableDataChanged();
        }

        public void insertFilter(int row, SharkScopeFilterSettings filter) {
            filters.add(row, filter);
            fireTableDataChanged();
        }

        /**
         * Returns a snapshot, so the list passed to saveFilters cannot change with later edits.
         * Guava's ImmutableList rejects null elements with NullPointerException, so the model must
         * never hold a null filter.
         */
        public List<SharkScopeFilterSettings> getFilters() {
            return ImmutableList.copyOf(filters);
        }

    }

    /**
     * Inserts the new filter after the selected one, or just above the default row when nothing is
     * selected or the default row itself is selected. In both cases the default filter stays last.
     */
    private class AddFilterAction extends AbstractAction {
        private final JPanel panel;

        public AddFilterAction(JPanel panel) {
            super(null, ADD_ICON);
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.add"));
            this.panel = panel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SharkScopeFilterSettings filter = SharkScopeFilterDialog.showFilterDialog(SwingUtilities.getWindowAncestor(panel));
            // A null result means the dialog was cancelled.
            if (filter == null) {
                return;
            }
            int selectedRow = filterTable.getSelectedRow();
            int newRow;
            // With rows 0 and 1 as filters and row 2 as the default: selecting row 0 gives newRow
            // 1, while no selection or row 2 gives newRow 2, which pushes the default down to row
            // 3. The table must already hold the default row; with an empty model newRow would be
            // -1.
            if ((selectedRow == -1) || (selectedRow == (filterTable.getRowCount() - 1))) {
                newRow = (filterTableModel.getRowCount() - 1);
            } else {
                newRow = (selectedRow + 1);
            }
            filterTableModel.insertFilter(newRow, filter);
            filterTable.setRowSelectionInterval(newRow, newRow);
            saveFilters(filterTableModel.getFilters());
            filterTable.scrollRowToVisible(newRow);
        }
    }

    private class EditFilterAction extends AbstractAction {
        private final JPanel panel;

        public EditFilterAction(JPanel panel) {
            super(null, EDIT_ICON);
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.edit"));
            this.panel = panel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editFilter(panel);
        }
    }

    private class RemoveFilterAction extends AbstractAction {
        private final JPanel panel;

        public RemoveFilterAction(JPanel panel) {
            super(null, REMOVE_ICON);
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.remove"));
            this.panel = panel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeFilter(panel);
        }
    }

    /**
     * Enabled only for rows 1..n-2, so a filter never swaps places with the default row. Removing
     * the row and reinserting it at selectedRow - 1 swaps it with the row above: in [A,B,C,D],
     * moving row 2 gives [A,C,B,D], and row 1 is then selected.
     */
    private class MoveUpAction extends AbstractAction {
        public MoveUpAction() {
            super(null, UP_ICON);
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.up"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int selectedRow = filterTable.getSelectedRow();
            SharkScopeFilterSettings filter = filterTableModel.getFilter(selectedRow);
            filterTableModel.removeFilter(selectedRow);
            filterTableModel.insertFilter(selectedRow - 1, filter);
            filterTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
            filterTable.scrollRowToVisible(selectedRow - 1);
            saveFilters(filterTableModel.getFilters());
        }
    }

    /**
     * Enabled only for rows 0..n-3, so the target index is at most n-2 and the default row stays
     * last. In [A,B,C,D], moving row 1 removes B to give [A,C,D], then inserting at index 2 gives
     * [A,C,B,D], and row 2 is then selected.
     */
    private class MoveDownAction extends AbstractAction {
        public MoveDownAction() {
            super(null, DOWN_ICON);
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("button.down"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int selectedRow = filterTable.getSelectedRow();
            SharkScopeFilterSettings filter = filterTableModel.getFilter(selectedRow);
            filterTableModel.removeFilter(selectedRow);
            filterTableModel.insertFilter(selectedRow + 1, filter);
            filterTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
            filterTable.scrollRowToVisible(selectedRow + 1);
            saveFilters(filterTableModel.getFilters());
        }
    }

}
