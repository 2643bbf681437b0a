/*
 * Builds a filter bar of segmented buttons, each opening a popup of check boxes or tristate items
 * that write the user's choices straight into one shared FilterSettings model. The constructor
 * creates every control and registers the optional sections as FilterItem entries. It lays
 * everything out left to right in a wrapping flow panel that ends with a refresh button, and
 * applies each section's stored visibility preference. Most popups come from suppliers passed to
 * UiComponents.createSegmentedButton, so their check boxes are created from the model's state when
 * the supplier runs. In the other direction, a model listener calls refresh() to resync the
 * controls that stay on screen: saved filters, chip type, date range and starred hands. Callers
 * use show() to reveal the chip-type toggles and the enableFor methods to switch sections on or
 * off for tournaments or ring games.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.PlayerSeenQueue;
import com.ixmemex.evlador.database.ringgame.ChipCache;
import com.ixmemex.evlador.database.tournament.ChipListCache;
import com.ixmemex.evlador.database.tournament.ChipSetCache;
import com.ixmemex.evlador.database.tournament.TournamentRefreshQueue;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.actions.RefreshFilterAction;
import com.ixmemex.evlador.gui.actions.WrappingFlowLayout;
import com.ixmemex.evlador.gui.filterbar.FilterItem;
import com.ixmemex.evlador.gui.components.ColumnPopupMenu;
import com.ixmemex.evlador.gui.components.IndentedMenuItem;
import com.ixmemex.evlador.gui.components.LazyMenu;
import com.ixmemex.evlador.gui.components.RowHoverListener;
import com.ixmemex.evlador.gui.components.TristateMenuItem;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeFilter;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableSize;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps as fields only the components that code outside the constructor must update, enable or
 * read back; the other section buttons live only as locals inside their FilterItem entries and the
 * wrap panel.
 */
public class FilterPanel3 {

    /**
     * Serves two purposes: it caps the rows per column in every ColumnPopupMenu built by
     * buildPopupMenu, and it is the threshold and group size for the buy-in and tournament-size
     * lists, which split into numbered submenus of this many entries once they grow longer.
     */
    public static final int MAX_ITEMS_PER_COLUMN = 20;

    /**
     * Shared filter state: every check box and tristate handler writes into it, and the listener
     * registered at the end of the constructor calls refresh() whenever it notifies.
     */
    private final FilterSettings model;
    private final JComponent panel;
    /**
     * Kept so updateDateRangeSelection can walk its child components and tick the one whose text
     * matches the model's current date range.
     */
    private final JComponent dateRangeComponent;
    /**
     * Cash and play-money toggles share one ButtonGroup, so at most one is selected; groupToggles
     * selects cash first, and selectInitialChipType may then move the selection to play money.
     */
    private final JToggleButton cashButton;
    private final JToggleButton starredButton;
    /**
     * Horizontal box holding both chip-type toggles; the constructor hides it and only show()
     * makes it visible.
     */
    private final JComponent chipTypeComponent;
    private final JComponent buyinComponent;
    /**
     * Buy-in, description buy-in, tournament-size and metadata components are fields so that
     * setRingGameFiltersEnabled can enable or disable them together and set or clear their
     * tooltip.
     */
    private final JComponent descriptionBuyinComponent;
    private final JComponent tournamentSizeComponent;
    private final JComponent metadataComponent;
    /**
     * Enabled or disabled on its own by setStakeLevelEnabled, independently of the other section
     * buttons.
     */
    private final JComponent stakeLevelComponent;
    /**
     * Visible only while SavedFilters holds at least one entry; updateSavedFiltersVisibility
     * checks this at construction and on every refresh.
     */
    private final JComponent savedFiltersComponent;
    private final JToggleButton playMoneyButton;

    /**
     * Builds every component before the sections are laid out, because the FilterItem set and
     * the wrap panel both hold references to them. The chip type toggles start hidden and only
     * become visible through show().
     */
    public FilterPanel3(boolean showMetadata, FilterSettings model) {
        // Assigned first because the create methods called below read this.model, both while
        // building and inside the handlers they attach.
        this.model = model;

        this.cashButton = createCashButton();
        this.playMoneyButton = createPlayMoneyButton();
        // groupToggles selects the cash button, so selectInitialChipType has to run after it to
        // move the selection to play money when the model already holds that chip type.
        this.chipTypeComponent = groupToggles(cashButton, playMoneyButton);
        chipTypeComponent.setVisible(false);
        selectInitialChipType(model);

        // construct all the individual components in the filter panel

        this.dateRangeComponent = createDateRangeMenu();
        // These section buttons are locals: after construction they are reached only through their
        // FilterItem entries and the wrap panel.
        LazyMenu tableSizeComponent = createTableSizeMenu();
        LazyMenu gameTypeComponent = createGameTypeMenu();
        LazyMenu positionComponent = createPositionMenu();
        LazyMenu pokerNetworkComponent = createPokerNetworkMenu();
        this.starredButton = createStarredButton();
        LazyMenu fastFoldComponent = createFastFoldMenu();
        this.stakeLevelComponent = createStakeLevelMenu();
        LazyMenu handTypeComponent = createHandTypeMenu();
        LazyMenu heroComponent = createHeroMenu();
        LazyMenu statisticsComponent = createStatisticsMenu();

        this.buyinComponent = createBuyinMenu();
        this.descriptionBuyinComponent = createDescriptionBuyinMenu();
        this.tournamentSizeComponent = createTournamentSizeMenu();
        this.metadataComponent = createMetadataMenu();
        this.savedFiltersComponent = createSavedFiltersMenu();
        // Hides the saved-filters button right away when no saved filter exists; refresh() repeats
        // the same check after every model notification.
        updateSavedFiltersVisibility();

        // A LinkedHashSet keeps insertion order, so the loops below add the sections to the panel
        // and apply their visibility in exactly the order written here.
        Set<FilterItem> filterSections = new LinkedHashSet<>();
        filterSections.add(new FilterItem(Messages2.getMessage("filter.tablesize"), tableSizeComponent, UserDefaults.FILTER_TABLESIZE_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.gametype"), gameTypeComponent, UserDefaults.FILTER_GAMETYPE_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.position"), positionComponent, UserDefaults.FILTER_POSITION_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.pokernetwork"), pokerNetworkComponent, UserDefaults.FILTER_POKERNETWORK_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.starredhands"), starredButton, UserDefaults.FILTER_STARREDHANDS_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.fastfold"), fastFoldComponent, UserDefaults.FILTER_FASTFOLD_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.stakelevel"), stakeLevelComponent, UserDefaults.FILTER_STAKELEVEL_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.handtype"), handTypeComponent, UserDefaults.FILTER_HANDTYPE_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.hero"), heroComponent, UserDefaults.FILTER_HERO_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.statistics"), statisticsComponent, UserDefaults.FILTER_STATISTICS_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.buyin"), buyinComponent, UserDefaults.FILTER_BUYIN_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.description.buyin"), descriptionBuyinComponent, UserDefaults.FILTER_DESCRIPTION_BUYIN_VISIBLE));
        filterSections.add(new FilterItem(Messages2.getMessage("filter.tournamentsize"), tournamentSizeComponent, UserDefaults.FILTER_TOURNAMENTSIZE_VISIBLE));
        // The metadata section is registered only when showMetadata is true; otherwise
        // metadataComponent is still built and still enabled or disabled by
        // setRingGameFiltersEnabled, but it never appears in the panel.
        if (showMetadata) {
            filterSections.add(new FilterItem(Messages2.getMessage("filter.metadata"), metadataComponent, UserDefaults.FILTER_FORMAT_VISIBLE));
        }

        // Built from the same section set, so it covers exactly the sections registered above,
        // including metadata only when it was added.
        JComponent configureFiltersButton = FilterConfigButton.createFilterMenu(filterSections);

        // layout all the filter components left to right using a flow layout

        WrappingFlowLayout layout = new WrappingFlowLayout(FlowLayout.LEFT, 5, 0);
        // WrappingFlowLayout with left alignment, a 5-pixel horizontal gap and no vertical gap
        // lets the buttons flow onto extra rows when the panel is narrow.
        JPanel wrapPanel = new JPanel(layout);
        // On every resize the revalidate is posted with invokeLater rather than run inline, so the
        // layout is recomputed after the current resize event has finished and the wrapped rows
        // follow the new width.
        wrapPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                SwingUtilities.invokeLater(wrapPanel::revalidate);
            }
        });
        // Saved filters, the configure button, chip type and date range come first and are not
        // FilterItems, so the stored section preferences never hide them; the registered sections
        // follow, and the refresh button is always last.
        wrapPanel.add(savedFiltersComponent);
        wrapPanel.add(configureFiltersButton);
        wrapPanel.add(chipTypeComponent);
        wrapPanel.add(dateRangeComponent);
        for (FilterItem section : filterSections) {
            wrapPanel.add(section.getComponent());
        }
        wrapPanel.add(createActionButton(model));
        // Transparent so the background of whatever container holds the bar shows through the gaps
        // between buttons.
        wrapPanel.setOpaque(false);
        panel = wrapPanel;

        // hide or show filters based on user preference

        for (FilterItem section : filterSections) {
            // Runs after all sections were added, so a hidden section keeps its slot in the flow
            // order and shows up in the same place when it is made visible again; the stored
            // boolean for each section's preference key decides.
            section.getComponent().setVisible(Preferences.getBoolean(section.getDefaults()));
        }

        // The notification flag is ignored: every notification runs the same full refresh of the
        // controls that stay on screen.
        model.addListener(flag -> refresh());
    }

    /**
     * Only the play-money case needs work here; any other chip type leaves the cash button that
     * groupToggles selected. Example: a model holding PLAY_MONEY selects the play-money button,
     * and the ButtonGroup deselects cash.
     */
    private void selectInitialChipType(FilterSettings model) {
        if (model.getChipType() == ChipType.PLAY_MONEY) {
            playMoneyButton.setSelected(true);
        }
    }

    /**
     * Resyncs only the controls that stay on screen; the popup check boxes are built from the
     * model by their suppliers and are not touched here.
     */
    private void refresh() {
        updateSavedFiltersVisibility();
        updateChipTypeSelection();
        updateDateRangeSelection();
        updateStarredSelection();
    }

    /**
     * Reads the current list from the SavedFilters singleton each time, so adding or removing a
     * saved filter and then notifying the model is enough to show or hide the button.
     */
    private void updateSavedFiltersVisibility() {
        List<NamedFilter> list = SavedFilters.getInstance().getFilters();
        savedFiltersComponent.setVisible(!list.isEmpty());
    }

    /**
     * Writes to the button only when its state differs from the model's starred-hands flag, which
     * leaves it alone when the user's own click caused the notification.
     */
    private void updateStarredSelection() {
        boolean oldValue = starredButton.isSelected();
        boolean newValue = model.isStarredHandsOnly();
        if (oldValue != newValue) {
            starredButton.setSelected(newValue);
        }
    }

    /**
     * Each child is matched by its display text against the model's date range, and a null range
     * is treated as DateRange.MAX. Example: with a null range, only the child whose text equals
     * DateRange.MAX.getText() ends up ticked. Every child must be a JCheckBox; any other child
     * type makes the cast throw ClassCastException.
     */
    private void updateDateRangeSelection() {
        Component[] components = dateRangeComponent.getComponents();
        DateRange dateRange = model.getDateRange();
        if (dateRange == null) {
            dateRange = DateRange.MAX;
        }
        for (Component component : components) {
            JCheckBox checkBox = (JCheckBox) component;
            String text = checkBox.getText();
            checkBox.setSelected(text.equals(dateRange.getText()));
        }
    }

    /**
     * The comparison is made on the cash button only. Exactly one of the two setSelected calls
     * passes true, and the ButtonGroup deselects the other button; any chip type other than CASH
     * therefore selects play money.
     */
    private void updateChipTypeSelection() {
        boolean oldValue = cashButton.isSelected();
        boolean newValue = model.getChipType() == ChipType.CASH;
        if (oldValue != newValue) {
            cashButton.setSelected(newValue);
            playMoneyButton.setSelected(!newValue);
        }
    }

    @NotNull
    private LazyMenu createMetadataMenu() {
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.metadata"), () -> {
            JPopupMenu menu = new JPopupMenu();
            JCheckBoxMenuItem allFormatsItem = createAllFormatsItem(model);
            menu.add(allFormatsItem);
            menu.addSeparator();
            for (TournamentFormat tournamentFormat : EnumSet.allOf(TournamentFormat.class)) {
                menu.add(createFormatItem(model, tournamentFormat, allFormatsItem));
            }
            WindowUtils.applyMenuFont(menu);
            return menu;
        });
    }

    /**
     * Returns the wrap panel built by the constructor; the caller is expected to place it in its
     * own container.
     */
    public JComponent getPanel() {
        return panel;
    }

    /**
     * Exposes the same FilterSettings instance the controls write into, so callers can read or
     * listen to the user's choices.
     */
    public FilterSettings getModel() {
        return model;
    }

    /**
     * The initial selection comes from the model's starred-hands flag, and the action listener
     * copies the toggle's state back into the model after each click. The selected and unselected
     * star icons swap through setSelectedIcon.
     */
    private JToggleButton createStarredButton() {
        Icon starButton = Images.loadIcon("filter_star_selected.png");
        Icon emptyStarButton = Images.loadIcon("filter_star_unselected.png");
        JToggleButton toggleButton = new JToggleButton(emptyStarButton, model.isStarredHandsOnly());
        toggleButton.setSelectedIcon(starButton);
        toggleButton.addActionListener(actionEvent -> model.setStarredHandsOnly(toggleButton.isSelected()));
        // These client properties are read by the macOS Aqua look and feel to draw a small,
        // single-segment textured button; other look and feels ignore keys they do not know.
        toggleButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        toggleButton.putClientProperty("JButton.segmentPosition", "only");
        toggleButton.putClientProperty("JComponent.sizeVariant", "small");
        toggleButton.setFocusable(false);
        return toggleButton;
    }

    private LazyMenu createFastFoldMenu() {
        // The popup holds one unlabeled TristateMenuItem whose three actions store TRUE, FALSE or
        // ANY through model.setStarred, and whose initial choice comes from model.getStarred.
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.fastfold"), () -> {
            JPopupMenu menu = new JPopupMenu();
            AbstractAction trueAction = new AbstractAction(Messages2.getMessage("filter.advanced.istrue")) {
                @Override
                public void actionPerformed(ActionEvent actionevent) {
                    model.setStarred(Tristate.TRUE);
                }
            };

            AbstractAction falseAction = new AbstractAction(Messages2.getMessage("filter.advanced.isfalse")) {
                @Override
                public void actionPerformed(ActionEvent actionevent) {
                    model.setStarred(Tristate.FALSE);
                }
            };

            AbstractAction anyAction = new AbstractAction(Messages2.getMessage("filter.advanced.isany")) {
                @Override
                public void actionPerformed(ActionEvent actionevent) {
                    model.setStarred(Tristate.ANY);
                }
            };

            Tristate value = model.getStarred();
            // Maps the stored value to the action order passed below: TRUE gives 0, FALSE gives 1,
            // and ANY or any other value gives 2. Example: a stored FALSE opens the item with the
            // second choice selected.
            int selectedIndex = value == Tristate.TRUE ? 0 : (value == Tristate.FALSE ? 1 : 2);
            TristateMenuItem item = new TristateMenuItem("", trueAction, falseAction, anyAction, selectedIndex);
            menu.add(item);
            return menu;
        });
    }

    private LazyMenu createStatisticsMenu() {
        // One "no statistics" item is created first and passed into every submenu, so each fact
        // item can untick it when a fact is set and retick it once no facts remain.
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.statistics"), () -> {
            JPopupMenu menu = new JPopupMenu();
            JCheckBoxMenuItem noStatistics = createNoStatisticsItem(model);
            menu.add(noStatistics);
            menu.addSeparator();
            menu.add(createPreflopMenu(model, noStatistics));
            menu.add(createStealMenu(model, noStatistics));
            menu.add(createSqueezeBetMenu(model, noStatistics));
            menu.add(createContinuationBetMenu(model, noStatistics));
            menu.add(createDonkBetMenu(model, noStatistics));
            menu.add(createCheckRaisedMenu(model, noStatistics));
            menu.add(createShowdownMenu(model, noStatistics));
            WindowUtils.applyMenuFont(menu);
            return menu;
        });
    }

    @NotNull
    private LazyMenu createTableSizeMenu() {
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.tablesize"), () -> {
            Set<TableSize> tableSizes = EnumSet.allOf(TableSize.class);
            // UNKNOWN is left out of the list, so it can never be chosen from this menu.
            tableSizes.remove(TableSize.UNKNOWN);
            List<JCheckBox> checkBoxes = new ArrayList<>();
            JCheckBox allTableSizesCheckBox = new JCheckBox(Messages2.getMessage("filter.tablesize.alltablesizes"), !model.hasTableSizes());
            // Clicking "all" empties the model's table-size set and unticks every value box, which
            // makes the filter unrestricted again.
            allTableSizesCheckBox.addActionListener(actionEvent -> {
                model.clearTableSizes();
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });
            WindowUtils.applyCompactStyle(allTableSizesCheckBox);
            for (TableSize tableSize : tableSizes) {
                JCheckBox checkBox = new JCheckBox(tableSize.toString(), model.containsTableSize(tableSize));
                checkBox.addActionListener(actionEvent -> {
                    if (checkBox.isSelected()) {
                        // A modified click makes the choice exclusive. Example: with sizes A and B
                        // ticked, an Alt+Shift or Meta click on C clears the model, unticks A and
                        // B, and then adds only C.
                        if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                            model.clearTableSizes();
                            for (JCheckBox c : checkBoxes) {
                                if (c != checkBox) {
                                    c.setSelected(false);
                                }
                            }
                        }
                        model.addTableSize(tableSize);
                    } else {
                        model.removeTableSize(tableSize);
                    }
                    // Keeps "all" in step with the set: unticking the last selected size empties
                    // the set and reticks "all", and ticking any size unticks it.
                    allTableSizesCheckBox.setSelected(!model.hasTableSizes());
                });
                WindowUtils.applyCompactStyle(checkBox);
                checkBoxes.add(checkBox);
            }
            return buildPopupMenu(allTableSizesCheckBox, checkBoxes);
        });
    }

    /**
     * Both Alt and Shift must be held; Alt alone or Shift alone returns false.
     */
    private static boolean isAltShiftPressed(ActionEvent actionEvent) {
        boolean isOption = (actionEvent.getModifiers() & ActionEvent.ALT_MASK) != 0;
        boolean isShift = (actionEvent.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
        return isOption && isShift;
    }

    /**
     * True when the Meta modifier, Command on macOS, is held during the click.
     */
    private static boolean isMetaPressed(ActionEvent actionEvent) {
        return (actionEvent.getModifiers() & ActionEvent.META_MASK) != 0;
    }

    @NotNull
    private LazyMenu createGameTypeMenu() {
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.gametype"), () -> {
            Set<GameType> gameTypes = EnumSet.allOf(GameType.class);
            List<JCheckBox> checkBoxes = new ArrayList<>();
            JCheckBox allGameTypesCheckBox = new JCheckBox(Messages2.getMessage("filter.gametype.allgametypes"), !model.hasGameTypes());
            allGameTypesCheckBox.addActionListener(actionEvent -> {
                model.clearGameTypes();
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });
            WindowUtils.applyCompactStyle(allGameTypesCheckBox);
            for (GameType gameType : gameTypes) {
                JCheckBox checkBox = new JCheckBox(gameType.toString(), model.containsGameType(gameType));
                checkBox.addActionListener(actionEvent -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                            model.clearGameTypes();
                            for (JCheckBox c : checkBoxes) {
                                if (c != checkBox) {
                                    c.setSelected(false);
                                }
                            }
                        }
                        model.addGameType(gameType);
                    } else {
                        model.removeGameType(gameType);
                    }
                    allGameTypesCheckBox.setSelected(!model.hasGameTypes());
                });
                WindowUtils.applyCompactStyle(checkBox);
                checkBoxes.add(checkBox);
            }
            return buildPopupMenu(allGameTypesCheckBox, checkBoxes);
        });
    }

    @NotNull
    private LazyMenu createSavedFiltersMenu() {
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.savedfilters"), () -> {
            JPopupMenu menu = new JPopupMenu();
            for (NamedFilter savedFilter : SavedFilters.getInstance().getFilters()) {
                JLabel label = new JLabel(savedFilter.getName());
                JButton cancelButton = WindowUtils.createIconButton(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        // The popup is hidden before removeSavedFilter opens its modal
                        // confirmation.
                        menu.setVisible(false);
                        removeSavedFilter(actionEvent, savedFilter);
                    }
                }, Images.CANCEL_ICON, Images.CANCEL_PRESSED_ICON);
                cancelButton.setRolloverIcon(Images.CANCEL_ROLLOVER_ICON);
                WindowUtils.applyCompactStyle(label);
                Box row = BoxBuilder.createHorizontal()
                        .setOpaque(true)
                        .addHorizontalStrut(10)
                        .add(label)
                        .addHorizontalStrut(10)
                        .addHorizontalGlue()
                        .add(cancelButton)
                        .addHorizontalStrut(10)
                        .setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0))
                        .getBox();
                // Releasing the mouse over the label or the row background loads the saved filter
                // into the model and closes the popup; the cancel button does not get this
                // adapter, so clicking its icon removes the filter instead of loading it.
                MouseAdapter mouseAdapter = new MouseAdapter() {
                    @Override
                    public void mouseReleased(MouseEvent event) {
                        model.loadFromSaved(savedFilter);
                        menu.setVisible(false);
                    }
                };
                label.addMouseListener(mouseAdapter);
                row.addMouseListener(mouseAdapter);
                // One RowHoverListener instance is attached to the row, the label and the cancel
                // button.
                RowHoverListener listener = new RowHoverListener(row, label, cancelButton);
                row.addMouseListener(listener);
                label.addMouseListener(listener);
                cancelButton.addMouseListener(listener);
                menu.add(row);
            }
            return menu;
        });
    }

    /**
     * The cancel button that fired the event provides the parent window for the confirmation
     * dialog. Choosing cancel returns without changes; confirming removes the filter and calls
     * notifyListeners(false), which through the constructor's listener runs refresh() and hides
     * the saved-filters button once the last entry is gone.
     */
    private void removeSavedFilter(ActionEvent actionEvent, NamedFilter savedFilter) {
        JComponent source = (JComponent) actionEvent.getSource();
        Window window = SwingUtilities.getWindowAncestor(source);
        if (!DialogUtils.showConfirmDialog(window,
                Messages2.getMessage("filter.removefilter.message", savedFilter.getName()),
                "",
                Messages2.getMessage("filter.removefilter.remove"),
                Messages2.getMessage("button.cancel"))) {
            return;
        }
        SavedFilters.getInstance().remove(savedFilter);
        model.notifyListeners(false);
    }

    @NotNull
    private LazyMenu createPositionMenu() {
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.position"), () -> {
            EnumSet<Position> positions = EnumSet.allOf(Position.class);
            positions.remove(Position.NULL);
            List<JCheckBox> checkBoxes = new ArrayList<>();
            JCheckBox allPositionsCheckBox = new JCheckBox(Messages2.getMessage("filter.position.allpositions"), !model.hasPositions());
            allPositionsCheckBox.addActionListener(actionEvent -> {
                model.clearPositions();
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });
            WindowUtils.applyCompactStyle(allPositionsCheckBox);
            for (Position position : positions) {
                JCheckBox checkBox = new JCheckBox(position.toString(), model.containsPosition(position));
                checkBox.addActionListener(actionEvent -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                            model.clearPositions();
                            for (JCheckBox c : checkBoxes) {
                                if (c != checkBox) {
                                    c.setSelected(false);
                                }
                            }
                        }
                        model.addPosition(position);
                    } else {
                        model.removePosition(position);
                    }
                    allPositionsCheckBox.setSelected(!model.hasPositions());
                });
                WindowUtils.applyCompactStyle(checkBox);
                checkBoxes.add(checkBox);
            }
            return buildPopupMenu(allPositionsCheckBox, checkBoxes);
        });
    }

    private LazyMenu createPokerNetworkMenu() {
        // Lists only networks present in the registry, split into open networks and then closed
        // ones, each group in the natural order of PokerNetwork. An empty group adds neither a
        // separator nor rows. Example: a registry with no closed networks yields the "all" row,
        // one separator and the open networks only.
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.pokernetwork"), () -> {
            List<PokerNetwork> userPokerNetworks = PokerNetworkRegistry.getInstance().getNetworks();
            Collection<PokerNetwork> openPokerNetworks = intersectNetworks(userPokerNetworks, PokerNetwork.getOpenPokerNetworks());
            Collection<PokerNetwork> closedPokerNetworks = intersectNetworks(userPokerNetworks, PokerNetwork.getClosedPokerNetworks());
            List<JCheckBox> checkBoxes = new ArrayList<>();
            JCheckBox allPokerNetworksCheckBox = new JCheckBox(Messages2.getMessage("filter.pokernetwork.allpokernetworks"), !model.hasPokerNetworks());
            allPokerNetworksCheckBox.addActionListener(actionEvent -> {
                model.clearPokerNetworks();
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });
            WindowUtils.applyCompactStyle(allPokerNetworksCheckBox);
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.add(createMenuItemRow(allPokerNetworksCheckBox));
            if (!openPokerNetworks.isEmpty()) {
                popupMenu.addSeparator();
                for (PokerNetwork pokerNetwork : openPokerNetworks) {
                    JCheckBox checkBox = createNetworkCheckBox(model, allPokerNetworksCheckBox, pokerNetwork, checkBoxes);
                    checkBoxes.add(checkBox);
                    popupMenu.add(createMenuItemRow(checkBox));
                }
            }
            if (!closedPokerNetworks.isEmpty()) {
                popupMenu.addSeparator();
                for (PokerNetwork pokerNetwork : closedPokerNetworks) {
                    JCheckBox checkBox = createNetworkCheckBox(model, allPokerNetworksCheckBox, pokerNetwork, checkBoxes);
                    checkBoxes.add(checkBox);
                    popupMenu.add(createMenuItemRow(checkBox));
                }
            }
            return popupMenu;
        });
    }

    @NotNull
    private Collection<PokerNetwork> intersectNetworks(List<PokerNetwork> userNetworks, List<PokerNetwork> networks) {
        Set<PokerNetwork> intersection = new TreeSet<>();
        for (PokerNetwork network : networks) {
            if (userNetworks.contains(network)) {
                intersection.add(network);
            }
        }
        return intersection;
    }

    @NotNull
    private JCheckBox createNetworkCheckBox(FilterSettings model, JCheckBox allPokerNetworksCheckBox, PokerNetwork pokerNetwork, List<JCheckBox> checkBoxes) {
        String closedWord = Messages2.getMessage("filter.pokerroom.closed");
        String text = pokerNetwork.getText() + (pokerNetwork.isClosed() ? " " + closedWord : "");
        JCheckBox checkBox = new JCheckBox(text, model.containsPokerNetwork(pokerNetwork));
        checkBox.addActionListener(actionEvent -> {
            if (checkBox.isSelected()) {
                if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                    model.clearPokerNetworks();
                    for (JCheckBox c : checkBoxes) {
                        if (c != checkBox) {
                            c.setSelected(false);
                        }
                    }
                }
                model.addPokerNetwork(pokerNetwork);
            } else {
                model.removePokerNetwork(pokerNetwork);
            }
            // Reticks "all" whenever the last selected network is removed, and unticks it as soon
            // as one is added.
            allPokerNetworksCheckBox.setSelected(!model.hasPokerNetworks());
        });
        WindowUtils.applyCompactStyle(checkBox);
        return checkBox;
    }

    @NotNull
    private LazyMenu createStakeLevelMenu() {
        // The stake levels come from ChipCache for the model's chip type at the moment the
        // supplier runs; the choices are stored through the model's table-format methods, so "all"
        // reflects hasTableFormats.
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.stakelevel"), () -> {
            ImmutableList<StakeLevel> stakeLevels = ChipCache.getInstance().getChips(model.getChipType());
            List<JCheckBox> checkBoxes = new ArrayList<>();
            JCheckBox allStakeLevelsCheckBox = new JCheckBox(Messages2.getMessage("filter.stakelevel.allstakelevels"), !model.hasTableFormats());
            allStakeLevelsCheckBox.addActionListener(actionEvent -> {
                model.clearTableFormats();
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });
            WindowUtils.applyCompactStyle(allStakeLevelsCheckBox);
            for (StakeLevel stakeLevel : stakeLevels) {
                String text = stakeLevel.toString();
                // In play-money mode each label gets the PLAY_MONEY name in parentheses, so those
                // stakes are visibly told apart from cash stakes.
                if (model.getChipType() == ChipType.PLAY_MONEY) {
                    text += " (" + ChipType.PLAY_MONEY + ")";
                }
                JCheckBox checkBox = new JCheckBox(text, model.containsTableFormat(stakeLevel));
                checkBox.addActionListener(actionEvent -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                            model.clearTableFormats();
                            for (JCheckBox c : checkBoxes) {
                                if (c != checkBox) {
                                    c.setSelected(false);
                                }
                            }
                        }
                        model.addTableFormat(stakeLevel);
                    } else {
                        model.removeTableFormat(stakeLevel);
                    }
                    allStakeLevelsCheckBox.setSelected((!model.hasTableFormats()));
                });
                WindowUtils.applyCompactStyle(checkBox);
                checkBoxes.add(checkBox);
            }
            return buildPopupMenu(allStakeLevelsCheckBox, checkBoxes);
        });
    }

    @NotNull
    private LazyMenu createHandTypeMenu() {
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.handtype"), () -> {
            Set<HandTypeCategory> handTypeCategories = EnumSet.allOf(HandTypeCategory.class);
            handTypeCategories.remove(HandTypeCategory.ALL_HAND_TYPES);
            List<JCheckBox> checkBoxes = new ArrayList<>();
            JCheckBox allHandTypesCheckBox = new JCheckBox(Messages2.getMessage("filter.handtype.allhandtypes"), !model.hasHandTypeCategories());
            allHandTypesCheckBox.addActionListener(actionEvent -> {
                model.clearHandTypeCategories();
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });
            WindowUtils.applyCompactStyle(allHandTypesCheckBox);
            for (HandTypeCategory handTypeCategory : handTypeCategories) {
                JCheckBox checkBox = new JCheckBox(handTypeCategory.toString(), model.containsHandTypeCategory(handTypeCategory));
                checkBox.addActionListener(actionEvent -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                            model.clearHandTypeCategories();
                            for (JCheckBox c : checkBoxes) {
                                if (c != checkBox) {
                                    c.setSelected(false);
                                }
                            }
                        }
                        model.addHandTypeCategory(handTypeCategory);
                    } else {
                        model.removeHandTypeCategory(handTypeCategory);
                    }
                    allHandTypesCheckBox.setSelected(!model.hasHandTypeCategories());
                });
                checkBoxes.add(checkBox);
            }

            // add a checkbox for a custom hand range

            boolean isSelected = false;
            // The custom box always starts unticked, whatever categories the model holds.
            JCheckBox customCheckBox = new JCheckBox(Messages2.getMessage("filter.range.custom"), isSelected);
            WindowUtils.applyCompactStyle(customCheckBox);
            // Ticking the custom box clears every category, unticks all other boxes and then runs
            // a new HandTypeFilterListener with the same event; unticking it changes nothing in
            // the model.
            customCheckBox.addActionListener(actionEvent -> {
                if (customCheckBox.isSelected()) {
                    model.clearHandTypeCategories();
                    for (JCheckBox c : checkBoxes) {
                        if (c != customCheckBox) {
                            c.setSelected(false);
                        }
                    }
                    new HandTypeFilterListener(model).actionPerformed(actionEvent);
                }
            });
            // Added to checkBoxes so the "all" box and modified clicks on category boxes untick it
            // as well.
            checkBoxes.add(customCheckBox);

            return buildPopupMenu(allHandTypesCheckBox, checkBoxes);
        });
    }

    @NotNull
    private LazyMenu createHeroMenu() {
        // The heroes come from a sorted PlayerSeenQueue snapshot taken when the supplier runs, and
        // each pick is stored as a source in the model.
        JComponent menu = UiComponents.createSegmentedButton(Messages2.getMessage("filter.hero"), () -> {
            List<SeatedPlayer> heroes = getSortedHeroes();
            List<JCheckBox> checkBoxes = new ArrayList<>();
            JCheckBox allHeroesCheckBox = new JCheckBox(Messages2.getMessage("filter.hero.allheroes"), !model.hasSources());
            allHeroesCheckBox.addActionListener(actionEvent -> {
                model.clearSources();
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });
            WindowUtils.applyCompactStyle(allHeroesCheckBox);
            for (SeatedPlayer source : heroes) {
                JCheckBox checkBox = new JCheckBox(source.toString(), model.containsSource(source));
                checkBox.addActionListener(actionEvent -> {
                    if (checkBox.isSelected()) {
                        if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                            model.clearSources();
                            for (JCheckBox c : checkBoxes) {
                                if (c != checkBox) {
                                    c.setSelected(false);
                                }
                            }
                        }
                        model.addSource(source);
                    } else {
                        model.removeSource(source);
                    }
                    // Unticking the last hero empties the source set and reticks "all".
                    allHeroesCheckBox.setSelected(!model.hasSources());
                });
                WindowUtils.applyCompactStyle(checkBox);
                checkBoxes.add(checkBox);
            }
            return buildPopupMenu(allHeroesCheckBox, checkBoxes);
        });

        return (LazyMenu) menu;
    }

    private LazyMenu createSharkScopeMenu() {
        // "None" starts ticked. Ticking a filter unticks "none" and every other filter, so at most
        // one filter is ticked; unticking a filter reticks "none", and clicking "none" unticks all
        // filters. The selection is held only in the check boxes.
        JComponent menu = UiComponents.createSegmentedButton(Messages2.getMessage("sharkscopefilters.title"), () -> {
            List<JCheckBox> checkBoxes = new ArrayList<>();
            // Copies the service's user filters into an array once, so the boxes match the filters
            // known when the supplier runs.
            SharkScopeFilter[] userFilters = Lists.newArrayList(SharkScopeService.getInstance().getUserFilters()).toArray(new SharkScopeFilter[0]);
            JCheckBox noneCheckBox = new JCheckBox(Messages2.getMessage("sharkscopefilter.none"), true);
            noneCheckBox.addActionListener(actionEvent -> {
                for (JCheckBox checkBox : checkBoxes) {
                    checkBox.setSelected(false);
                }
            });
            WindowUtils.applyCompactStyle(noneCheckBox);
            for (SharkScopeFilter filter : userFilters) {
                JCheckBox checkBox = new JCheckBox(filter.getName() + ": " + filter.getDescription(), false);
                checkBox.addActionListener(actionEvent -> {
                    if (checkBox.isSelected()) {
                        noneCheckBox.setSelected(false);
                        for (JCheckBox c : checkBoxes) {
                            if (c != checkBox) {
                                c.setSelected(false);
                            }
                        }
                    } else {
                        noneCheckBox.setSelected(true);
                    }
                });
                WindowUtils.applyCompactStyle(checkBox);
                checkBoxes.add(checkBox);
            }
            return buildPopupMenu(noneCheckBox, checkBoxes);
        });

        return (LazyMenu) menu;
    }

    /**
     * Orders heroes by three keys: open networks before closed ones, because Booleans.compare
     * ranks false before true; then PokerNetwork's natural order; then player name through a
     * Collator for the default locale. Example: two players on the same open network are ordered
     * by their names alone.
     */
    private List<SeatedPlayer> getSortedHeroes() {
        return PlayerSeenQueue.getInstance().snapshot().stream().sorted((l, r) -> {
            PokerNetwork lp = l.getPokerNetwork();
            PokerNetwork rp = r.getPokerNetwork();
            int closedComparison = Booleans.compare(lp.isClosed(), rp.isClosed());
            if (closedComparison != 0) {
                return closedComparison;
            }
            int networkComparison = lp.compareTo(rp);
            if (networkComparison != 0) {
                return networkComparison;
            }
            return Collator.getInstance().compare(l.getName(), r.getName());
        }).collect(Collectors.toList());
    }

    @NotNull
    private JPopupMenu buildPopupMenu(JCheckBox allItemsCheckBox, List<JCheckBox> checkBoxes) {
        ColumnPopupMenu popupMenu = new ColumnPopupMenu();
        popupMenu.setMaxRowsPerColumn(MAX_ITEMS_PER_COLUMN);
        if (allItemsCheckBox != null) {
            popupMenu.add(createMenuItemRow(allItemsCheckBox));
            popupMenu.addSeparator();
        }
        for (JCheckBox checkBox : checkBoxes) {
            popupMenu.add(createMenuItemRow(checkBox));
        }
        return popupMenu;
    }

    private LazyMenu createBuyinMenu() {
        // The layout is "all", separator, "unknown", separator, then the buy-ins from
        // ChipListCache for the current chip type. Lists up to MAX_ITEMS_PER_COLUMN entries go
        // straight into the popup; longer lists are split into numbered submenus.
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.buyin"), () -> {
            List<BuyIn> buyins = ChipListCache.getInstance().getChips(model.getChipType());
            JPopupMenu popupMenu = new JPopupMenu();
            JCheckBox allBuyinsCheckBox = new JCheckBox(Messages2.getMessage("filter.buyin.allbuyins"), !model.hasBuyIns());
            WindowUtils.applyCompactStyle(allBuyinsCheckBox);
            popupMenu.add(createMenuItemRow(allBuyinsCheckBox));
            popupMenu.addSeparator();
            JCheckBox unknownCheckBox = new JCheckBox(Messages2.getMessage("filter.buyin.unknown"), model.containsBuyIn(BuyIn.UNKNOWN));
            WindowUtils.applyCompactStyle(unknownCheckBox);
            popupMenu.add(createMenuItemRow(unknownCheckBox));
            popupMenu.addSeparator();
            List<JCheckBox> checkBoxes = new ArrayList<>();
            if (buyins.size() <= MAX_ITEMS_PER_COLUMN) {
                for (BuyIn buyIn : buyins) {
                    JCheckBox checkBox = createBuyinCheckBox(model, buyIn, model.containsBuyIn(buyIn), allBuyinsCheckBox, unknownCheckBox, checkBoxes);
                    checkBoxes.add(checkBox);
                    WindowUtils.applyCompactStyle(checkBox);
                    popupMenu.add(createMenuItemRow(checkBox));
                }
            } else {
                // Example: 45 buy-ins give 45 / 20 + 1 = 3 groups holding indices 0 to 19, 20 to
                // 39 and 40 to 44; 21 buy-ins give 2 groups, the second holding only index 20.
                int groupCount = (buyins.size() / MAX_ITEMS_PER_COLUMN) + 1;
                for (int groupNumber = 1; groupNumber <= groupCount; groupNumber++) {
                    JMenu submenu = new JMenu(Messages2.getMessage("filter.buyin.group", groupNumber));
                    // Group n starts at index (n - 1) * MAX_ITEMS_PER_COLUMN and stops before n *
                    // MAX_ITEMS_PER_COLUMN or at the end of the list, whichever comes first.
                    for (int i = (groupNumber * MAX_ITEMS_PER_COLUMN) - MAX_ITEMS_PER_COLUMN; i < (groupNumber * MAX_ITEMS_PER_COLUMN) && i < buyins.size(); i++) {
                        BuyIn buyIn = buyins.get(i);
                        JCheckBox checkBox = createBuyinCheckBox(model, buyIn, model.containsBuyIn(buyIn), allBuyinsCheckBox, unknownCheckBox, checkBoxes);
                        checkBoxes.add(checkBox);
                        WindowUtils.applyCompactStyle(checkBox);
                        submenu.add(createMenuItemRow(checkBox));
                    }
                    WindowUtils.applyCompactStyle(submenu);
                    popupMenu.add(submenu);
                }
            }
            // Registered only after every buy-in box exists, because the handler iterates the
            // filled list; besides clearing the model it also unticks "unknown".
            allBuyinsCheckBox.addActionListener(actionEvent -> {
                model.clearBuyIns();
                unknownCheckBox.setSelected(false);
                for (JCheckBox c : checkBoxes) {
                    c.setSelected(false);
                }
            });
            // "Unknown" works exclusively: it replaces every buy-in with BuyIn.UNKNOWN and
            // unchecks "all". Unchecking it removes only BuyIn.UNKNOWN.
            unknownCheckBox.addActionListener(actionEvent -> {
                if (!unknownCheckBox.isSelected()) {
                    model.removeBuyIn(BuyIn.UNKNOWN);
                    allBuyinsCheckBox.setSelected(!model.hasBuyIns());
                    return;
                }
                model.clearBuyIns();
                model.addBuyIn(BuyIn.UNKNOWN);
                allBuyinsCheckBox.setSelected(false);
                for (JCheckBox c : checkBoxes) {
                    c.setSelected(false);
                }
            });
            WindowUtils.applyMenuFont(popupMenu);
            return popupMenu;
        });
    }

    private LazyMenu createDescriptionBuyinMenu() {
        // Mirrors the buy-in menu, but the list comes from ChipSetCache and the choices go into
        // the model's description buy-in set, with "all" tied to hasDescriptionBuyIns.
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.description.buyin"), () -> {
            List<BuyIn> buyins = ChipSetCache.getInstance().getChips(model.getChipType());
            JPopupMenu popupMenu = new JPopupMenu();
            JCheckBox allBuyinsCheckBox = new JCheckBox(Messages2.getMessage("filter.buyin.allbuyins"), !model.hasDescriptionBuyIns());
            WindowUtils.applyCompactStyle(allBuyinsCheckBox);
            popupMenu.add(createMenuItemRow(allBuyinsCheckBox));
            popupMenu.addSeparator();
            JCheckBox unknownCheckBox = new JCheckBox(Messages2.getMessage("filter.buyin.unknown"), model.containsDescriptionBuyIn(BuyIn.UNKNOWN));
            WindowUtils.applyCompactStyle(unknownCheckBox);
            popupMenu.add(createMenuItemRow(unknownCheckBox));
            popupMenu.addSeparator();
            List<JCheckBox> checkBoxes = new ArrayList<>();
            if (buyins.size() <= MAX_ITEMS_PER_COLUMN) {
                for (BuyIn buyIn : buyins) {
                    JCheckBox checkBox = createDescriptionBuyinCheckBox(model, buyIn, model.containsDescriptionBuyIn(buyIn), allBuyinsCheckBox, unknownCheckBox, checkBoxes);
                    checkBoxes.add(checkBox);
                    WindowUtils.applyCompactStyle(checkBox);
                    popupMenu.add(createMenuItemRow(checkBox));
                }
            } else {
                // Same grouping as the buy-in menu: for example, 25 entries give 2 submenus
                // holding 20 and 5 boxes.
                int groupCount = (buyins.size() / MAX_ITEMS_PER_COLUMN) + 1;
                for (int groupNumber = 1; groupNumber <= groupCount; groupNumber++) {
                    JMenu submenu = new JMenu(Messages2.getMessage("filter.buyin.group", groupNumber));
                    for (int i = (groupNumber * MAX_ITEMS_PER_COLUMN) - MAX_ITEMS_PER_COLUMN; i < (groupNumber * MAX_ITEMS_PER_COLUMN) && i < buyins.size(); i++) {
                        BuyIn buyIn = buyins.get(i);
                        JCheckBox checkBox = createDescriptionBuyinCheckBox(model, buyIn, model.containsDescriptionBuyIn(buyIn), allBuyinsCheckBox, unknownCheckBox, checkBoxes);
                        checkBoxes.add(checkBox);
                        WindowUtils.applyCompactStyle(checkBox);
                        submenu.add(createMenuItemRow(checkBox));
                    }
                    WindowUtils.applyCompactStyle(submenu);
                    popupMenu.add(submenu);
                }
            }
            // Registered after the boxes exist for the same reason as in the buy-in menu; it also
            // unticks "unknown".
            allBuyinsCheckBox.addActionListener(actionEvent -> {
                model.clearDescriptionBuyIns();
                unknownCheckBox.setSelected(false);
                for (JCheckBox c : checkBoxes) {
                    c.setSelected(false);
                }
            });
            // Like the buy-in "unknown" box: ticking it replaces the whole description buy-in set
            // with BuyIn.UNKNOWN, and unticking it removes only that entry and reticks "all" if
            // nothing else remains.
            unknownCheckBox.addActionListener(actionEvent -> {
                if (!unknownCheckBox.isSelected()) {
                    model.removeDescriptionBuyIn(BuyIn.UNKNOWN);
                    allBuyinsCheckBox.setSelected(!model.hasDescriptionBuyIns());
                    return;
                }
                model.clearDescriptionBuyIns();
                model.addDescriptionBuyIn(BuyIn.UNKNOWN);
                allBuyinsCheckBox.setSelected(false);
                for (JCheckBox c : checkBoxes) {
                    c.setSelected(false);
                }
            });
            WindowUtils.applyMenuFont(popupMenu);
            return popupMenu;
        });
    }

    private LazyMenu createTournamentSizeMenu() {
        // Tournament sizes come from a TournamentRefreshQueue snapshot and are stored as game
        // variants in the model; layout and grouping match the buy-in menu, using the
        // tournament-size group label for submenus.
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.tournamentsize"), () -> {
            List<TournamentSize> tournamentSizes = TournamentRefreshQueue.getInstance().snapshot();
            JPopupMenu popupMenu = new JPopupMenu();
            JCheckBox allTournamentSizesCheckBox = new JCheckBox(Messages2.getMessage("filter.tournamentsize.allsizes"), !model.hasGameVariants());
            WindowUtils.applyCompactStyle(allTournamentSizesCheckBox);
            popupMenu.add(createMenuItemRow(allTournamentSizesCheckBox));
            popupMenu.addSeparator();
            JCheckBox unknownCheckBox = new JCheckBox(Messages2.getMessage("filter.tournamentsize.unknown"), model.containsGameVariant(TournamentSize.UNKNOWN_SIZE));
            WindowUtils.applyCompactStyle(unknownCheckBox);
            popupMenu.add(createMenuItemRow(unknownCheckBox));
            popupMenu.addSeparator();
            List<JCheckBox> checkBoxes = new ArrayList<>();
            if (tournamentSizes.size() <= MAX_ITEMS_PER_COLUMN) {
                for (TournamentSize tournamentSize : tournamentSizes) {
                    JCheckBox checkBox = createTournamentSizeCheckBox(model, tournamentSize, model.containsGameVariant(tournamentSize), allTournamentSizesCheckBox, unknownCheckBox, checkBoxes);
                    checkBoxes.add(checkBox);
                    WindowUtils.applyCompactStyle(checkBox);
                    popupMenu.add(createMenuItemRow(checkBox));
                }
            } else {
                // Example: 41 sizes give 41 / 20 + 1 = 3 submenus holding 20, 20 and 1 entries.
                int groupCount = (tournamentSizes.size() / MAX_ITEMS_PER_COLUMN) + 1;
                for (int groupNumber = 1; groupNumber <= groupCount; groupNumber++) {
                    JMenu submenu = new JMenu(Messages2.getMessage("filter.tournamentsize.group", groupNumber));
                    for (int i = (groupNumber * MAX_ITEMS_PER_COLUMN) - MAX_ITEMS_PER_COLUMN; i < (groupNumber * MAX_ITEMS_PER_COLUMN) && i < tournamentSizes.size(); i++) {
                        TournamentSize tournamentSize = tournamentSizes.get(i);
                        JCheckBox checkBox = createTournamentSizeCheckBox(model, tournamentSize, model.containsGameVariant(tournamentSize), allTournamentSizesCheckBox, unknownCheckBox, checkBoxes);
                        checkBoxes.add(checkBox);
                        WindowUtils.applyCompactStyle(checkBox);
                        submenu.add(createMenuItemRow(checkBox));
                    }
                    WindowUtils.applyCompactStyle(submenu);
                    popupMenu.add(submenu);
                }
            }
            // Clears every game variant, including UNKNOWN_SIZE, and unticks all boxes, so the
            // filter is unrestricted.
            allTournamentSizesCheckBox.addActionListener(actionEvent -> {
                model.clearGameVariants();
                unknownCheckBox.setSelected(false);
                for (JCheckBox c : checkBoxes) {
                    c.setSelected(false);
                }
            });
            // "Unknown" replaces every selected size with TournamentSize.UNKNOWN_SIZE; unchecking
            // it removes only that size.
            unknownCheckBox.addActionListener(actionEvent -> {
                if (!unknownCheckBox.isSelected()) {
                    model.removeGameVariant(TournamentSize.UNKNOWN_SIZE);
                    allTournamentSizesCheckBox.setSelected(!model.hasGameVariants());
                    return;
                }
                model.clearGameVariants();
                model.addGameVariant(TournamentSize.UNKNOWN_SIZE);
                allTournamentSizesCheckBox.setSelected(false);
                for (JCheckBox c : checkBoxes) {
                    c.setSelected(false);
                }
            });
            WindowUtils.applyMenuFont(popupMenu);
            return popupMenu;
        });
    }

    /**
     * Choosing this item clears every hand-player fact; it starts ticked only when the model holds
     * no facts.
     */
    private JCheckBoxMenuItem createNoStatisticsItem(FilterSettings model) {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(new AbstractAction(Messages2.getMessage("filter.statistics.nostatisticsfilter")) {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                model.clearHandPlayerFacts();
            }
        });
        menuItem.setSelected(!model.hasHandPlayerFacts());
        return menuItem;
    }

    /**
     * Choosing this item clears every tournament format; it starts ticked only when the model
     * holds none.
     */
    private JCheckBoxMenuItem createAllFormatsItem(FilterSettings model) {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(new AbstractAction(Messages2.getMessage("filter.metadata.allformats")) {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                model.clearTournamentFormats();
            }
        });
        menuItem.setSelected(!model.hasTournamentFormats());
        return menuItem;
    }

    /**
     * Preflop facts in four groups split by separators: general raising and calling, three-bet
     * lines, four-bet lines, and limping; each entry is a tristate item from createFactItem.
     */
    private static JMenu createPreflopMenu(FilterSettings model, JCheckBoxMenuItem noStatistics) {
        JMenu menu = new JMenu(StatisticCategory.PREFLOP.toString());
        menu.add(createFactItem(model, HandPlayerFact.VPIP, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.PREFLOP_RAISED, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_PREFLOP_RAISE, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.UNOPENED_PREFLOP_RAISED, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.UNOPENED_PREFLOP_RAISED_OPPORTUNITY, noStatistics));
        menu.add(new JPopupMenu.Separator());
        menu.add(createFactItem(model, HandPlayerFact.THREE_BET_PREFLOP, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_THREE_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_THREE_BET_OUT_OF_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_THREE_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_THREE_BET_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_THREE_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_THREE_BET_IN_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_THREE_BET_OUT_OF_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY, noStatistics));
        menu.add(new JPopupMenu.Separator());
        menu.add(createFactItem(model, HandPlayerFact.FOUR_BET_PREFLOP, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_FOUR_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_FOUR_BET_IN_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_FOUR_BET_OUT_OF_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_FOUR_BET_OUT_OF_POSITION_OPPORTUNITY, noStatistics));
        menu.add(new JPopupMenu.Separator());
        menu.add(createFactItem(model, HandPlayerFact.LIMPED, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.LIMP_FOLDED, noStatistics));
        return menu;
    }

    private static JMenu createStealMenu(FilterSettings model, JCheckBoxMenuItem noStatistics) {
        // Steal facts in three groups: attempting a steal, facing one, and facing a resteal.
        JMenu menu = new JMenu(StatisticCategory.STEAL.toString());
        menu.add(createFactItem(model, HandPlayerFact.BLIND_STEAL_ATTEMPT, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY, noStatistics));
        menu.add(new JPopupMenu.Separator());
        menu.add(createFactItem(model, HandPlayerFact.FACING_STEAL_ATTEMPT, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.RESTEAL_ATTEMPT, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_STEAL_ATTEMPT, noStatistics));
        menu.add(new JPopupMenu.Separator());
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_RESTEAL, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY, noStatistics));
        return menu;
    }

    private static JMenu createSqueezeBetMenu(FilterSettings model, JCheckBoxMenuItem noStatistics) {
        // The submenu title is a localized HUD statistic label rather than a StatisticCategory; it
        // holds squeeze bets with their position variants and folds to a squeeze as raiser or
        // caller.
        JMenu menu = new JMenu(Messages2.getMessage("hud.statistics.squeezebetpreflop"));
        menu.add(createFactItem(model, HandPlayerFact.SQUEEZE_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.SQUEEZE_BET_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.SQUEEZE_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.SQUEEZE_BET_IN_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER_OPPORTUNITY, noStatistics));
        return menu;
    }

    private static JMenu createCheckRaisedMenu(FilterSettings model, JCheckBoxMenuItem noStatistics) {
        // Four check-raise facts: the action, folding to it, and the opportunity for each.
        JMenu menu = new JMenu(Messages2.getMessage("hud.statistics.checkraised"));
        menu.add(createFactItem(model, HandPlayerFact.CHECK_RAISED, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CHECK_RAISED_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CHECK_RAISED, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CHECK_RAISED_OPPORTUNITY, noStatistics));
        return menu;
    }

    private static JMenu createDonkBetMenu(FilterSettings model, JCheckBoxMenuItem noStatistics) {
        // Donk bet facts by street and by position, plus facing, folding to and calling a donk
        // bet.
        JMenu menu = new JMenu(Messages2.getMessage("hud.statistics.donkbet"));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_FLOP, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_FLOP_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_TURN, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_TURN_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_RIVER, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_RIVER_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FACING_DONK_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_DONK_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CALLED_DONK_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_IN_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_OUT_OF_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.DONK_BET_OUT_OF_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_DONK_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_DONK_BET_OUT_OF_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_DONK_BET_OUT_OF_POSITION_OPPORTUNITY, noStatistics));
        return menu;
    }

    private static JMenu createContinuationBetMenu(FilterSettings model, JCheckBoxMenuItem noStatistics) {
        // Uses IndentedMenuItem with an indent of 20 as the submenu, which is returned as a JMenu
        // like the other groups; the continuation bet facts are listed per street, on three-bet
        // pots and by position.
        IndentedMenuItem menu = new IndentedMenuItem(Messages2.getMessage("hud.statistics.continuationbet"), 20);
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FACING_CONTINUATION_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.RAISED_CONTINUATION_BET, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_FLOP, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_FLOP_ON_3BET_POT, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_TURN, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_RIVER, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_RIVER_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_RIVER, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FACING_CONTINUATION_BET_ON_RIVER, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_RAISE, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_IN_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_OUT_OF_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.CONTINUATION_BET_OUT_OF_POSITION_OPPORTUNITY, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FACING_CONTINUATION_BET_IN_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.FACING_CONTINUATION_BET_OUT_OF_POSITION, noStatistics));
        return menu;
    }

    private static JMenu createShowdownMenu(FilterSettings model, JCheckBoxMenuItem noStatistics) {
        // Three showdown facts: went to showdown, won at showdown, and won without showdown.
        JMenu menu = new JMenu(Messages2.getMessage("hud.statistics.showdown"));
        menu.add(createFactItem(model, HandPlayerFact.WENT_TO_SHOWDOWN, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.WON_AT_SHOWDOWN, noStatistics));
        menu.add(createFactItem(model, HandPlayerFact.WON_WITHOUT_SHOWDOWN, noStatistics));
        return menu;
    }

    /**
     * Builds one tristate row for a fact. True and false store the fact with that value and untick
     * "no statistics"; "any" removes the fact and reticks "no statistics" only if the model then
     * holds no facts at all.
     */
    private static JComponent createFactItem(final FilterSettings model, final HandPlayerFact fact, final JCheckBoxMenuItem noStatistics) {
        AbstractAction trueAction = new AbstractAction(Messages2.getMessage("filter.advanced.istrue")) {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                model.putHandPlayerFact(fact, true);
                noStatistics.setSelected(false);
            }
        };

        AbstractAction falseAction = new AbstractAction(Messages2.getMessage("filter.advanced.isfalse")) {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                model.putHandPlayerFact(fact, false);
                noStatistics.setSelected(false);
            }
        };

        AbstractAction anyAction = new AbstractAction(Messages2.getMessage("filter.advanced.isany")) {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                model.removeHandPlayerFact(fact);
                noStatistics.setSelected(!model.hasHandPlayerFacts());
            }
        };

        Boolean value = model.getHandPlayerFacts().get(fact);
        // A missing fact maps to 2 ("any"), true to 0 and false to 1, matching the order of the
        // actions passed below. Example: a fact stored as false opens with the second choice
        // selected.
        int selectedIndex = value == null ? 2 : (value ? 0 : 1);
        return new TristateMenuItem(fact.toString(), trueAction, falseAction, anyAction, selectedIndex);
    }

    /**
     * Same tristate pattern as createFactItem, applied to tournament formats and the "all formats"
     * item.
     */
    private static JComponent createFormatItem(final FilterSettings model, final TournamentFormat tournamentFormat, final JCheckBoxMenuItem tournamentFormatItem) {
        AbstractAction trueAction = new AbstractAction(Messages2.getMessage("filter.advanced.istrue")) {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                model.putTournamentFormat(tournamentFormat, true);
                tournamentFormatItem.setSelected(false);
            }
        };

        AbstractAction falseAction = new AbstractAction(Messages2.getMessage("filter.advanced.isfalse")) {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                model.putTournamentFormat(tournamentFormat, false);
                tournamentFormatItem.setSelected(false);
            }
        };

        AbstractAction anyAction = new AbstractAction(Messages2.getMessage("filter.advanced.isany")) {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                model.removeTournamentFormat(tournamentFormat);
                tournamentFormatItem.setSelected(!model.hasTournamentFormats());
            }
        };

        Boolean value = model.getTournamentFormats().get(tournamentFormat);
        // A missing format maps to 2, true to 0 and false to 1, in the order of the actions given
        // to TristateMenuItem.
        int selectedIndex = value == null ? 2 : (value ? 0 : 1);
        return new TristateMenuItem(tournamentFormat.toString(), trueAction, falseAction, anyAction, selectedIndex);
    }

    @NotNull
    private static JButton createActionButton(FilterSettings model) {
        JButton button = new JButton(new RefreshFilterAction(model));
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "only");
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setFocusable(false);
        return button;
    }

    @NotNull
    private LazyMenu createDateRangeMenu() {
        // Lists every DateRange value with no "all" box, so buildPopupMenu gets null for it; each
        // box carries its own DateRangeListener that shares the box list and the model.
        return UiComponents.createSegmentedButton(Messages2.getMessage("filter.daterange"), () -> {
            DateRange[] dateRanges = DateRange.values();
            List<JCheckBox> checkBoxes = new ArrayList<>();
            for (DateRange dateRange : dateRanges) {
                // A box starts ticked only when its value equals the model's date range; a null
                // range ticks none of them here.
                JCheckBox checkBox = new JCheckBox(dateRange.getText(), dateRange == model.getDateRange());
                checkBox.addActionListener(new DateRangeListener(checkBoxes, model));
                WindowUtils.applyCompactStyle(checkBox);
                checkBoxes.add(checkBox);
            }
            return buildPopupMenu(null, checkBoxes);
        });
    }

    // combine the two given toggle buttons into a group, and select the first one
    private static JComponent groupToggles(JToggleButton cashButton, JToggleButton playMoneyButton) {
        // Putting both toggles in one ButtonGroup makes selecting either button deselect the
        // other.
        ButtonGroup chipButtonGroup = new ButtonGroup();
        chipButtonGroup.add(cashButton);
        chipButtonGroup.add(playMoneyButton);
        cashButton.setSelected(true);
        return BoxBuilder.createHorizontal()
                .add(cashButton)
                .add(playMoneyButton)
                .getBox();
    }

    @NotNull
    private JToggleButton createPlayMoneyButton() {
        // The action comes from PlayMoneyAction on the model. On macOS the button is styled as the
        // last segment of a small textured segmented control and gets its own selected icon;
        // button margins are applied on every platform.
        JToggleButton button = new JToggleButton(new PlayMoneyAction(model));
        button.setFocusable(false);
        if (SystemUtils.IS_OS_MAC) {
            button.putClientProperty("JButton.buttonType", "segmentedTextured");
            button.putClientProperty("JButton.segmentPosition", "last");
            button.putClientProperty("JComponent.sizeVariant", "small");
            button.setSelectedIcon(Images.loadIcon("no_dollar_sign_selected.png"));
        }
        WindowUtils.applyButtonMargins(button);
        return button;
    }

    @NotNull
    private JToggleButton createCashButton() {
        // Styled as the first segment on macOS, so together with the play-money button it draws as
        // one two-part control.
        JToggleButton button = new JToggleButton(new CashChipAction(model));
        button.setFocusable(false);
        if (SystemUtils.IS_OS_MAC) {
            button.putClientProperty("JButton.buttonType", "segmentedTextured");
            button.putClientProperty("JButton.segmentPosition", "first");
            button.putClientProperty("JComponent.sizeVariant", "small");
            button.setSelectedIcon(Images.loadIcon("dollar_sign_selected.png"));
        }
        WindowUtils.applyButtonMargins(button);
        return button;
    }

    /**
     * Wraps a check box in a horizontal row padded by 10 pixels on each side, with glue so the row
     * stretches to the popup width. The row is opaque with the menu item background.
     */
    private static Box createMenuItemRow(JCheckBox checkBox) {
        Box row = BoxBuilder.createHorizontal()
                .add(checkBox)
                .addHorizontalGlue()
                .setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10))
                .getBox();
        row.setOpaque(true);
        row.setBackground(UIManager.getColor("MenuItem.background"));

        // The check box is transparent, so the row's background shows through it; the hover
        // handler still sets both backgrounds so they stay in step.
        checkBox.setOpaque(false);
        checkBox.setBackground(UIManager.getColor("MenuItem.background"));

        // The hover colors are driven only by entering and leaving the check box, not the glue
        // area of the row; leaving restores the normal menu item colors.
        checkBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                row.setBackground(UIManager.getColor("MenuItem.selectionBackground"));
                checkBox.setBackground(UIManager.getColor("MenuItem.selectionBackground"));
                checkBox.setForeground(UIManager.getColor("MenuItem.selectionForeground"));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                row.setBackground(UIManager.getColor("MenuItem.background"));
                checkBox.setBackground(UIManager.getColor("MenuItem.background"));
                checkBox.setForeground(UIManager.getColor("MenuItem.foreground"));
            }
        });
        return row;
    }

    @NotNull
    private static JCheckBox createBuyinCheckBox(FilterSettings model, BuyIn buyIn, boolean selected, JCheckBox allBuyinsCheckBox, JCheckBox unknownCheckBox, List<JCheckBox> checkBoxes) {
        JCheckBox buyinCheckBox = new JCheckBox(buyIn.toString(), selected);
        buyinCheckBox.addActionListener(actionEvent -> {
            if (buyinCheckBox.isSelected()) {
                if (model.getBuyIns().contains(BuyIn.UNKNOWN)) {
                    unknownCheckBox.setSelected(false);
                    model.clearBuyIns();
                }
                // The exclusive-click rule is applied after the unknown check; a modified click
                // still clears all other buy-ins and unticks their boxes before adding this one.
                if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                    model.clearBuyIns();
                    for (JCheckBox c : checkBoxes) {
                        if (c != buyinCheckBox) {
                            c.setSelected(false);
                        }
                    }
                }
                model.addBuyIn(buyIn);
            } else {
                model.removeBuyIn(buyIn);
            }
            // Reticks "all" whenever the buy-in set ends up empty, for example after unticking the
            // only selected buy-in.
            allBuyinsCheckBox.setSelected(!model.hasBuyIns());
        });
        return buyinCheckBox;
    }

    /**
     * The same rules as createBuyinCheckBox, applied to the model's description buy-in set.
     */
    private static JCheckBox createDescriptionBuyinCheckBox(FilterSettings model, BuyIn buyIn, boolean selected, JCheckBox allBuyinsCheckBox, JCheckBox unknownCheckBox, List<JCheckBox> checkBoxes) {
        JCheckBox buyinCheckBox = new JCheckBox(buyIn.toString(), selected);
        buyinCheckBox.addActionListener(actionEvent -> {
            if (buyinCheckBox.isSelected()) {
                if (model.getDescriptionBuyIns().contains(BuyIn.UNKNOWN)) {
                    unknownCheckBox.setSelected(false);
                    model.clearDescriptionBuyIns();
                }
                if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                    model.clearDescriptionBuyIns();
                    for (JCheckBox c : checkBoxes) {
                        if (c != buyinCheckBox) {
                            c.setSelected(false);
                        }
                    }
                }
                model.addDescriptionBuyIn(buyIn);
            } else {
                model.removeDescriptionBuyIn(buyIn);
            }
            allBuyinsCheckBox.setSelected(!model.hasDescriptionBuyIns());
        });
        return buyinCheckBox;
    }

    @NotNull
    private static JCheckBox createTournamentSizeCheckBox(FilterSettings model, TournamentSize tournamentSize, boolean selected, JCheckBox allTournamentSizesCheckBox, JCheckBox unknownCheckBox, List<JCheckBox> checkBoxes) {
        JCheckBox buyinCheckBox = new JCheckBox(tournamentSize.toString(), selected);
        buyinCheckBox.addActionListener(actionEvent -> {
            if (buyinCheckBox.isSelected()) {
                if (model.containsGameVariant(TournamentSize.UNKNOWN_SIZE)) {
                    unknownCheckBox.setSelected(false);
                    model.clearGameVariants();
                }

                if (isAltShiftPressed(actionEvent) || isMetaPressed(actionEvent)) {
                    model.clearGameVariants();
                    for (JCheckBox c : checkBoxes) {
                        if (c != buyinCheckBox) {
                            c.setSelected(false);
                        }
                    }
                }
                model.addGameVariant(tournamentSize);
            } else {
                model.removeGameVariant(tournamentSize);
            }
            // Reticks the "all sizes" box once no game variant is left.
            allTournamentSizesCheckBox.setSelected(!model.hasGameVariants());
        });
        return buyinCheckBox;
    }

    /**
     * Makes the chip-type toggles visible; the constructor hides them and nothing else in this
     * class shows them.
     */
    public void show() {
        chipTypeComponent.setVisible(true);
    }

    /**
     * Disables the buy-in, tournament-size and metadata components with their tooltip and enables
     * the stake level component.
     */
    public void enableForTournaments() {
        setRingGameFiltersEnabled(false);
        setStakeLevelEnabled(true);
    }

    /**
     * The reverse of enableForTournaments: enables buy-in, tournament size and metadata, and
     * disables stake level with its tooltip.
     */
    public void enableForRingGames() {
        setRingGameFiltersEnabled(true);
        setStakeLevelEnabled(false);
    }

    /**
     * Enables all four switchable components and clears their tooltips.
     */
    public void enableAll() {
        setRingGameFiltersEnabled(true);
        setStakeLevelEnabled(true);
    }

    /**
     * A null tooltip removes any tooltip set while the component was disabled.
     */
    private void setStakeLevelEnabled(boolean enabled) {
        stakeLevelComponent.setEnabled(enabled);
        String toolTip = enabled ? null : Messages2.getMessage("filter.notavailablefortournaments");
        stakeLevelComponent.setToolTipText(toolTip);
    }

    /**
     * The three components are always switched together and share one tooltip text, which is
     * cleared when they are enabled.
     */
    private void setRingGameFiltersEnabled(boolean enabled) {
        buyinComponent.setEnabled(enabled);
        tournamentSizeComponent.setEnabled(enabled);
        metadataComponent.setEnabled(enabled);
        String toolTip = enabled ? null : Messages2.getMessage("filter.notavailableforringgames");
        buyinComponent.setToolTipText(toolTip);
        tournamentSizeComponent.setToolTipText(toolTip);
        metadataComponent.setToolTipText(toolTip);
    }

}
