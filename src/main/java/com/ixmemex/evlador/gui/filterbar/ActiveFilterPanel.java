/*
 * Builds the strip that lists the active criteria of a shared FilterState as removable chips. The
 * constructor registers a change listener on the filter, so every change to the state calls
 * refresh. Refresh clears the panel and adds back, in order: a title label, one chip per
 * criterion, the save and reset links, any extra components and the help button. Each chip's close
 * action changes the FilterState directly, which fires the listener again and rebuilds the panel
 * without that chip. The save link takes a FilterSet snapshot of the state, asks for a name and
 * stores it in SavedFilters.
 */
package com.ixmemex.evlador.gui.filterbar;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.filter.FilterUtils;
import com.ixmemex.evlador.filter.NamedFilter;
import com.ixmemex.evlador.filter.SavedFilters;
import com.ixmemex.evlador.filter.StatisticCriterion;
import com.ixmemex.evlador.filter.TournamentFormat;
import com.ixmemex.evlador.filter.Tristate;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.actions.HelpAction;
import com.ixmemex.evlador.gui.actions.WrapFlowLayout;
import com.ixmemex.evlador.gui.dialogs.TextInputDialog;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.CustomDateRanges;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableSize;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.JXHyperlink;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jetbrains.annotations.NotNull;

/**
 * Shows each active filter criterion as a removable chip, followed by save and reset links when
 * the filter differs from the default.
 */
public class ActiveFilterPanel {
    /**
     * Read once when the class is loaded, so every panel and chip created afterwards uses the
     * theme that was active at that moment.
     */
    private static final boolean nightView = ThemeManager.getInstance().isNightViewMode();
    /**
     * Upper bound for saved filter names, both the suggested default and the user's input.
     */
    public static final int MAX_LABEL_LENGTH = 60;

    /**
     * Shared with the other filter controls; this panel reads it in refresh and writes to it from
     * the chip actions, the reset link and the save link.
     */
    private final FilterState filter;

    private final JPanel panel;
    /**
     * Kept here because refresh removes every child from the panel and must add these back on each
     * rebuild.
     */
    private final List<JComponent> extraComponents = new ArrayList<JComponent>();

    /**
     * The links and the help button are created once and re-added on every refresh, so they keep
     * their identity across rebuilds.
     */
    private final JComponent resetLink;
    private final JXHyperlink saveLink;
    private final JButton actionButton;

    /**
     * The help button and both links are assigned before the final refresh call, because refresh
     * adds them to the panel.
     */
    public ActiveFilterPanel(FilterState filter) {
        actionButton = HelpAction.createHelpButton();
        this.filter = filter;
        this.resetLink = createResetLink(filter);
        saveLink = createSaveLink();
        // Any change rebuilds the panel, including changes made by this panel's own chips, reset
        // link and save link.
        filter.addChangeListener(o -> refresh());
        panel = new JPanel(new WrapFlowLayout());
        // Deferred revalidate so WrapFlowLayout can rewrap the chips after the width changes.
        panel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                SwingUtilities.invokeLater(panel::revalidate);
            }
        });
        // In the day theme the panel is transparent, so the background of its container shows
        // through, such as the play money tint set by FilterSection.
        if (nightView) {
            panel.setBackground(AppConstants.NIGHT_VIEW_BACKGROUND);
        } else {
            panel.setOpaque(false);
        }
        ThemeManager.getInstance().applyTheme(panel);
        refresh();
    }

    @NotNull
    private JXHyperlink createSaveLink() {
        JXHyperlink saveLink = new JXHyperlink(new AbstractAction(Translations.get("filter.save")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveFilter(e);
            }
        });
        // Not focusable, so clicking the link does not take keyboard focus; the same settings and
        // 2 px side padding are used for the reset link.
        saveLink.setFocusable(false);
        saveLink.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return saveLink;
    }

    /**
     * Saving is refused while the saved filter store is full; an empty or blank name falls back to
     * the translated unnamed label.
     */
    private void saveFilter(ActionEvent e) {

        // The owner of the dialogs is the window that contains the clicked link.
        Window parentWindow = SwingUtilities.getWindowAncestor((JComponent) e.getSource());
        // Checked before anything is built, so a full store only shows the warning and never opens
        // the name dialog.
        if (SavedFilters.getInstance().isFull()) {
            MessageDialogs.showWarning(parentWindow, Translations.get("filter.savefilter.maxreached.mainmessage"), Translations.get("filter.savefilter.maxreached.submessage"), Translations.get("button.ok"));
            return;
        }

        // The same snapshot is used for the suggested name and for the stored filter, so the
        // default name describes exactly what gets saved.
        FilterSet filterSet = FilterUtils.buildFilter(filter);
        // StringUtils.left cuts a 75-character description to its first 60 characters and returns
        // shorter text unchanged.
        String defaultName = StringUtils.left(FilterUtils.describe(filterSet, true), MAX_LABEL_LENGTH);
        String name = TextInputDialog.showInputDialog(parentWindow, Translations.get("filter.savefilter.name"), Translations.get("filter.savefilter.title"), defaultName, new String[]{Translations.get("button.save"), Translations.get("button.cancel")});
        // Null means the dialog was cancelled, so nothing is saved.
        if (name == null) {
            return;
        } else {
            // Trimming happens first, so input made only of spaces counts as blank, and the length
            // cap applies after trimming and to the fallback label as well.
            name = name.trim();
            if (StringUtils.isBlank(name)) {
                name = Translations.get("filter.savefilter.unnamed");
            }
            name = StringUtils.left(name, MAX_LABEL_LENGTH);
        }

        // The stored name is never null or blank and never longer than MAX_LABEL_LENGTH.
        SavedFilters.getInstance().add(new NamedFilter(name, filterSet));
        // After saving, the current filter counts as unmodified.
        filter.setModified(false);
    }


    /**
     * Reset only changes the shared state; the change event it fires is what rebuilds this panel.
     */
    private JXHyperlink createResetLink(final FilterState filter) {
        JXHyperlink resetLink = new JXHyperlink(new AbstractAction(Translations.get("filter.reset")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                filter.reset();
            }
        });
        resetLink.setFocusable(false);
        resetLink.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return resetLink;
    }

    /**
     * The component is added after the save and reset links and before the help button, and it
     * stays there through later rebuilds; the immediate refresh shows it at once.
     */
    public void addComponent(JComponent component) {
        extraComponents.add(component);
        refresh();
    }

    /**
     * Rebuilds the whole panel on every filter change, so each chip's action captures the current
     * value.
     */
    private void refresh() {
        // Everything is cleared first, so no chip from an earlier state can remain; the links and
        // buttons held in fields are added back later in this method.
        panel.removeAll();
        // The title label appears only when at least one criterion differs from the default.
        if (!filter.isDefault()) {
            JLabel filtersLabel = new JLabel(Translations.get("filter.title"));
            panel.add(filtersLabel);
        }

        ChipType chipType = filter.getChipType();
        // Only play money gets a chip; removing it switches the filter to cash, a value that shows
        // no chip.
        if (chipType == ChipType.PLAY_MONEY) {
            panel.add(createChip(new AbstractAction(chipType.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.setChipType(ChipType.CASH);
                }
            }));
        }

        DateRange dateRange = filter.getDateRange();
        // MAX is the no-limit range and shows no chip, so removing a date chip sets the range back
        // to MAX.
        if (dateRange != DateRange.MAX) {
            String dateDescription;
            // A custom range with no interval falls back to the default interval and writes it
            // back to the range and to CustomDateRanges, so rendering the panel can change that
            // state.
            if (dateRange == DateRange.CUSTOM) {
                DateTimeFormatter formatter = DateTimeFormat.shortDate();
                Interval customInterval = dateRange.getInterval();
                if (customInterval == null) {
                    Log.info("No custom interval, setting custom date interval to cover last month.");
                    customInterval = CustomDateRanges.getPreviousMonthInterval();
                }
                dateRange.setCustomInterval(customInterval);
                CustomDateRanges.getInstance().setCurrentSession(customInterval);
                // Both ends use the locale's short date format.
                dateDescription = formatter.print(dateRange.getInterval().getStart()) + " - " + formatter.print(dateRange.getInterval().getEnd());
            } else {
                dateDescription = dateRange.getText();
            }
            panel.add(createChip(new AbstractAction(dateDescription) {
                public void actionPerformed(ActionEvent e) {
                    filter.setDateRange(DateRange.MAX);
                }
            }));
        }
        // Each selected value gets its own chip, and the final loop variable lets that chip's
        // action remove exactly this one value; the loops for the other multi-value criteria below
        // work the same way.
        for (final TableSize tableSize : filter.getTableSizes()) {
            panel.add(createChip(new AbstractAction(tableSize.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeTableSize(tableSize);
                }
            }));
        }
        for (final GameType gameType : filter.getGameTypes()) {
            panel.add(createChip(new AbstractAction(gameType.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeGameType(gameType);
                }
            }));
        }
        for (final Position position : filter.getPositions()) {
            panel.add(createChip(new AbstractAction(position.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removePosition(position);
                }
            }));
        }
        for (final PokerNetwork pokerNetwork : filter.getPokerNetworks()) {
            panel.add(createChip(new AbstractAction(pokerNetwork.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removePokerNetwork(pokerNetwork);
                }
            }));
        }
        if (filter.isStarredOnly()) {
            panel.add(createChip(new AbstractAction(Translations.get("filter.starredhands")) {
                public void actionPerformed(ActionEvent e) {
                    filter.setStarredOnly(false);
                }
            }));
        }
        // ANY shows no chip. TRUE gives "+" and FALSE gives "-" in front of the translated label,
        // and removing either chip sets the value back to ANY.
        if (filter.getFastFold() != Tristate.ANY) {
            String text = filter.getFastFold() == Tristate.TRUE ? "+" : "-";
            text += Translations.get("filter.fastfold");
            panel.add(createChip(new AbstractAction(text) {
                public void actionPerformed(ActionEvent e) {
                    filter.setFastFold(Tristate.ANY);
                }
            }));
        }
        for (final StakeLevel stakes : filter.getStakeLevels()) {
            panel.add(createChip(new AbstractAction(stakes.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeStakeLevel(stakes);
                }
            }));
        }
        for (final HandTypeCategory handTypeCategory : filter.getHandTypeCategories()) {
            panel.add(createChip(new AbstractAction(handTypeCategory.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeHandTypeCategory(handTypeCategory);
                }
            }));
        }
        // The whole range gets a single chip, and removing it clears the range.
        final Set<HandType[]> handTypes = filter.getHandTypeRange();
        // The range is shown only when its first element is non-null, so a range with a null first
        // bound gets no chip.
        if (handTypes != null && !handTypes.isEmpty() && handTypes.iterator().next() != null) {
            String text = FilterUtils.describeHandTypes(handTypes);
            // Turns the comma-separated description into a readable range and drops the HAND_
            // prefix and underscores from the names.
            text = text.replace(",", " - ");
            // The prefix has to be removed before underscores become hyphens, or it would read
            // HAND- and not match. For example, the text HAND_AB_C,HAND_D becomes HAND_AB_C -
            // HAND_D, then AB_C - D, then AB-C - D.
            text = text.replace("HAND_", "");
            text = text.replace("_", "-");
            panel.add(createChip(new AbstractAction(Translations.get("filter.handtyperange") + ": " + text) {
                public void actionPerformed(ActionEvent e) {
                    // The cast picks the array overload of setHandTypeRange, and a null array
                    // clears the range.
                    filter.setHandTypeRange((HandType[]) null);
                }
            }));
        }
        // Individual hand types are grouped so each group gets one chip, and removing the chip
        // removes every type in it.
        for (final List<HandType> handTypeGroup : FilterPanel.groupHandTypes(new ArrayList<HandType>(filter.getHandTypes()))) {
            // FilterPanel provides both the grouping and the chip label, so the chips use the same
            // grouping as the filter controls.
            panel.add(createChip(new AbstractAction(FilterPanel.describeHandTypeGroup(handTypeGroup)) {
                public void actionPerformed(ActionEvent e) {
                    for (HandType handType : handTypeGroup) {
                        filter.removeHandType(handType);
                    }
                }
            }));
        }

        // The any-of label only means something with two or more statistics.
        if (filter.getStatisticCombination() == StatisticCriterion.Combination.ANY && filter.getStatistics().size() > 1) {
            JLabel anyOfLabel = new JLabel(Translations.get("filter.statistics.anyof"));
            panel.add(anyOfLabel);
        }
        // Each statistic is removed entirely, whichever sign it had.
        for (final HandPlayerFact handPlayerFact : filter.getStatistics().keySet()) {
            // The sign shows whether the statistic must hold or must not.
            String text = filter.getStatistics().get(handPlayerFact) ? "+" : "-";
            text += handPlayerFact.toString();
            panel.add(createChip(new AbstractAction(text) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeStatistic(handPlayerFact);
                }
            }));
        }

        // Buy-ins and buy-in fees are separate lists of BuyIn values, and each list has its own
        // remove method.
        for (final BuyIn buyIn : filter.getBuyIns()) {
            panel.add(createChip(new AbstractAction(buyIn.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeBuyIn(buyIn);
                }
            }));
        }

        for (final BuyIn buyfee : filter.getBuyInFees()) {
            panel.add(createChip(new AbstractAction(buyfee.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeBuyInFee(buyfee);
                }
            }));
        }

        for (final TournamentSize tournamentSize : filter.getTournamentSizes()) {
            panel.add(createChip(new AbstractAction(tournamentSize.toString()) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeTournamentSize(tournamentSize);
                }
            }));
        }

        // Tournament formats use the same +/- sign as statistics, taken from the boolean stored
        // for each format.
        for (final TournamentFormat tournamentFormat : filter.getTournamentFormats().keySet()) {
            String text = filter.getTournamentFormats().get(tournamentFormat) ? "+" : "-";
            text += tournamentFormat.toString();
            panel.add(createChip(new AbstractAction(text) {
                public void actionPerformed(ActionEvent e) {
                    filter.removeTournamentFormat(tournamentFormat);
                }
            }));
        }

        // Save and reset appear only for a non-default filter; the extra components and help
        // button are always shown, last.
        if (!filter.isDefault()) {
            // The same two link instances are added again on every rebuild.
            panel.add(saveLink);
            panel.add(resetLink);
        }

        for (JComponent component : extraComponents) {
            panel.add(component);
        }
        // The help button is always the last child.
        panel.add(actionButton);
        // Revalidate makes WrapFlowLayout lay out the new children.
        panel.revalidate();
    }

    /**
     * The same panel instance is returned for the whole life of this object; only its children are
     * replaced.
     */
    public JComponent getPanel() {
        return panel;
    }

    /**
     * A chip is a bordered label next to a flat close button that runs the given action, which
     * removes that criterion.
     */
    private JComponent createChip(Action action) {
        // The label text is the action's name, the same text used as the chip's description.
        JLabel label = new JLabel((String) action.getValue(Action.NAME));

        // A light grey line with 2 px of inner padding on each side.
        CompoundBorder border = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(new Color(204, 204, 204)),
            BorderFactory.createEmptyBorder(0, 2, 0, 2)
        );

        JButton closeButton = WindowHelper.createFlatButton(action);
        closeButton.setIcon(Icons.cancelIcon);
        closeButton.setRolloverIcon(Icons.cancelRolloverIcon);
        closeButton.setPressedIcon(Icons.cancelPressedIcon);
        // Clearing any text the action put on the button leaves only the icon, so the description
        // appears once, in the label.
        closeButton.setText(null);
        closeButton.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 0));
        ThemeManager.getInstance().applyTheme(label);
        ThemeManager.getInstance().applyTheme(closeButton);
        closeButton.setToolTipText(Translations.get("filter.remove"));

        // The chip is opaque with its own background, so it stands out against the transparent
        // day-theme panel.
        return BoxBuilder.horizontal()
            .opaque(true)
            .background(nightView ? AppConstants.NIGHT_VIEW_BACKGROUND : Color.WHITE)
            .border(border)
            .add(label)
            .gap(2)
            .add(closeButton)
            .build();
    }

}
