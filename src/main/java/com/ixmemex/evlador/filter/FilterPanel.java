/*
 * Shows the active filter criteria as a wrapping row of removable chips, with save and reset links
 * while the filter differs from the default. The panel listens to the shared FilterSettings and
 * rebuilds the whole row from their current state on every notification. Each chip's delete button
 * calls one setter or remover on the settings. Saving prompts for a name and stores a snapshot of
 * the criteria in SavedFilters.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.actions.HelpAction;
import com.ixmemex.evlador.gui.actions.WrappingFlowLayout;
import com.ixmemex.evlador.gui.dialogs.TextInputDialog;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.CustomDateRangeFilter;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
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

public class FilterPanel {

  /**
   * Shared filter state, read by rebuild and changed by every chip, link and save action.
   */
  private final FilterSettings filter;
  private final JPanel panel;
  /**
   * Caller-supplied components, kept here so each rebuild can re-add them after removeAll.
   */
  private final List<JComponent> extraComponents = new ArrayList<>();
  private final JComponent resetLink;
  private final JXHyperlink saveLink;
  private final JButton sharkScopeButton = HelpAction.createHelpButton();

  /**
   * Upper bound, in characters, for saved filter names; both the suggested name and the entered
   * name are cut to it.
   */
  public static final int MAX_NAME_LENGTH = 60;

  public FilterPanel(FilterSettings filter) {
    this.filter = filter;
    this.resetLink = createResetLink(filter);
    this.saveLink = createSaveLink();
    // Any notification from the settings rebuilds the chips; the boolean argument is ignored.
    filter.addListener(aBoolean -> rebuild());
    panel = new JPanel(new WrappingFlowLayout());
    // A resize can change how many chips fit on each row, so the panel is revalidated; invokeLater
    // defers this until the current resize event has been handled.
    panel.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        SwingUtilities.invokeLater(panel::revalidate);
      }
    });
    panel.setOpaque(false);
    rebuild();
  }

  @NotNull
  private JXHyperlink createSaveLink() {
    JXHyperlink saveLink = new JXHyperlink(new AbstractAction(Messages2.getMessage("filter.save")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        onSave(e);
      }
    });
    saveLink.setFocusable(false);
    saveLink.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    return saveLink;
  }

  /**
   * Refuses to save when the store is full. Otherwise it snapshots the current criteria, offers
   * their description as the name, and stores the named copy.
   */
  private void onSave(ActionEvent e) {
    Window window = SwingUtilities.getWindowAncestor((JComponent) e.getSource());
    if (SavedFilters.getInstance().isFull()) {
      DialogUtils.showInfoDialog(window,
              Messages2.getMessage("filter.savefilter.maxreached.mainmessage"),
              Messages2.getMessage("filter.savefilter.maxreached.submessage"),
              Messages2.getMessage("button.ok"));
    }
    else {
      FilterSet filters = FilterFactory.fromCriteria(filter);
      // The description becomes the default name, cut to MAX_NAME_LENGTH; a 75-character
      // description is offered as its first 60 characters.
      String defaultName = FilterFactory.describe(filters, true);
      defaultName = StringUtils.left(defaultName, MAX_NAME_LENGTH);
      String s = TextInputDialog.showInputDialog(window, Messages2.getMessage("filter.savefilter.name"),
              Messages2.getMessage("filter.savefilter.title"),
              defaultName, new String[]{Messages2.getMessage("button.save"), Messages2.getMessage("button.cancel")});
      if (s == null) {
        // cancelled
        return;
      }
      // Surrounding spaces are dropped, and an empty or blank entry falls back to the localized
      // unnamed label. The result is cut to 60 characters again, because the user may have typed a
      // longer name.
      s = s.trim();
      if (StringUtils.isBlank(s)) {
        s = Messages2.getMessage("filter.savefilter.unnamed");
      }
      s = StringUtils.left(s, MAX_NAME_LENGTH);
      SavedFilters.getInstance().add(new NamedFilter(s, filters));
      // Listeners, including this panel's own rebuild, are told about the new saved entry even
      // though the criteria did not change.
      filter.notifyListeners(false);
    }
  }

  private JXHyperlink createResetLink(final FilterSettings filter) {
    JXHyperlink resetLink = new JXHyperlink(new AbstractAction(Messages2.getMessage("filter.reset")) {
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
   * Components added here survive later rebuilds, because rebuild re-adds the whole list each
   * time.
   */
  public void addComponent(JComponent component) {
    extraComponents.add(component);
    rebuild();
  }

  private void rebuild() {
    // Everything is removed and re-added in a fixed order: title, chips by criterion, save and
    // reset links, extra components, then the help button.
    panel.removeAll();
    // The title label appears only when some criterion differs from the default.
    if (!filter.isDefault()) {
      JLabel filterLabel = new JLabel(Messages2.getMessage("filter.title"));
      panel.add(filterLabel);
    }
    ChipType chipType = filter.getChipType();
    // Only play money gets a chip; deleting it switches the filter back to CASH rather than
    // clearing the chip type.
    if (chipType == ChipType.PLAY_MONEY) {
      panel.add(createChip(new AbstractAction(chipType.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.setChipType(ChipType.CASH);
        }
      }));
    }
    DateRange dateRange = filter.getDateRange();
    // MAX is the unrestricted range, so it shows no chip, and deleting a date chip sets the range
    // back to MAX.
    if (dateRange != DateRange.MAX) {
      String text;
      if (dateRange == DateRange.CUSTOM) {
        DateTimeFormatter shortDate = DateTimeFormat.shortDate();
        Interval interval = dateRange.getInterval();
        // A custom range without an interval gets last month's range. That range is written into
        // both the DateRange value and CustomDateRangeFilter, so the two agree before the text is
        // formatted.
        if (interval == null) {
          Log.info("No custom interval, setting custom date interval to cover last month.");
          interval = CustomDateRangeFilter.getLastMonthRange();
        }
        dateRange.setCustomInterval(interval);
        CustomDateRangeFilter.getInstance().setCurrentRange(interval);
        // Shown as start and end in the locale's short date style, joined by " - ".
        text = shortDate.print(dateRange.getInterval().getStart()) + " - " + shortDate.print(dateRange.getInterval().getEnd());
      }
      else {
        text = dateRange.getText();
      }
      panel.add(createChip(new AbstractAction(text) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.setDateRange(DateRange.MAX);
        }
      }));
    }
    // Each selected table size, game type, position and network below gets its own chip, which
    // removes just that one value.
    for (final TableSize tableSize : filter.getTableSizes()) {
      panel.add(createChip(new AbstractAction(tableSize.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeTableSize(tableSize);
        }
      }));
    }
    for (final GameType gameType : filter.getGameTypes()) {
      panel.add(createChip(new AbstractAction(gameType.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeGameType(gameType);
        }
      }));
    }
    for (final Position position : filter.getPositions()) {
      panel.add(createChip(new AbstractAction(position.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removePosition(position);
        }
      }));
    }
    for (final PokerNetwork pokerNetwork : filter.getPokerNetworks()) {
      panel.add(createChip(new AbstractAction(pokerNetwork.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removePokerNetwork(pokerNetwork);
        }
      }));
    }
    if (filter.isStarredHandsOnly()) {
      panel.add(createChip(new AbstractAction(Messages2.getMessage("filter.starredhands")) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.setStarredHandsOnly(false);
        }
      }));
    }
    if (filter.getStarred() != Tristate.ANY) {
      // TRUE is shown as "+" and FALSE as "-" before the label; deleting resets the setting to
      // ANY, so no chip remains.
      String criteria = filter.getStarred() == Tristate.TRUE ? "+" : "-";
      criteria += Messages2.getMessage("filter.fastfold");
      panel.add(createChip(new AbstractAction(criteria) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.setStarred(Tristate.ANY);
        }
      }));
    }
    for (final StakeLevel tableFormat : filter.getTableFormats()) {
      panel.add(createChip(new AbstractAction(tableFormat.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeTableFormat(tableFormat);
        }
      }));
    }
    for (final HandTypeCategory handTypeCategory : filter.getHandTypeCategories()) {
      panel.add(createChip(new AbstractAction(handTypeCategory.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeHandTypeCategory(handTypeCategory);
        }
      }));
    }
    Set handTypes = filter.getHandTypeRanges();
    // The range is shown only when the set exists, is non-empty and its first element is non-null.
    if (handTypes != null && !handTypes.isEmpty() && handTypes.iterator().next() != null) {
      String name = FilterFactory.handTypeRangeName(handTypes);
      // The name is shortened for display. For example, "HAND_A_2,HAND_K_Q" becomes "HAND_A_2 -
      // HAND_K_Q", then "A_2 - K_Q", then "A-2 - K-Q".
      name = name.replace(",", " - ").replace("HAND_", "").replace("_", "-");
      panel.add(createChip(new AbstractAction(Messages2.getMessage("filter.handtyperange") + ": " + name) {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The cast selects the HandType[] form for the null argument.
          filter.setHandTypeRange((HandType[]) null);
        }
      }));
    }
    for (final SeatedPlayer playerRef : filter.getSources()) {
      panel.add(createChip(new AbstractAction(playerRef.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeSource(playerRef);
        }
      }));
    }
    // Each fact is shown with "+" when its map value is true and "-" when it is false; deleting
    // calls removeHandPlayerFact for that fact.
    for (final HandPlayerFact handPlayerFact : filter.getHandPlayerFacts().keySet()) {
      Boolean expected = filter.getHandPlayerFacts().get(handPlayerFact);
      String criteria = expected ? "+" : "-";
      criteria += handPlayerFact.toString();
      panel.add(createChip(new AbstractAction(criteria) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeHandPlayerFact(handPlayerFact);
        }
      }));
    }
    for (final BuyIn buyIn : filter.getBuyIns()) {
      panel.add(createChip(new AbstractAction(buyIn.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeBuyIn(buyIn);
        }
      }));
    }
    for (final BuyIn descriptionBuyIn : filter.getDescriptionBuyIns()) {
      panel.add(createChip(new AbstractAction(descriptionBuyIn.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeDescriptionBuyIn(descriptionBuyIn);
        }
      }));
    }
    for (final TournamentSize gameVariant : filter.getGameVariants()) {
      panel.add(createChip(new AbstractAction(gameVariant.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeGameVariant(gameVariant);
        }
      }));
    }
    // Tournament formats use the same "+"/"-" prefix scheme as the hand player facts.
    for (final TournamentFormat format : filter.getTournamentFormats().keySet()) {
      Boolean expected = filter.getTournamentFormats().get(format);
      String criteria = expected ? "+" : "-";
      criteria += format.toString();
      panel.add(createChip(new AbstractAction(criteria) {
        @Override
        public void actionPerformed(ActionEvent e) {
          filter.removeTournamentFormat(format);
        }
      }));
    }
    // Save and reset links are only useful when there is something to save or reset.
    if (!filter.isDefault()) {
      panel.add(saveLink);
      panel.add(resetLink);
    }
    for (JComponent extraComponent : extraComponents) {
      panel.add(extraComponent);
    }
    // The help button is added when AppSettings.SHARKSCOPE_AUTHENTICATED is set or the
    // SHARK_SCOPE_ENABLED preference is true.
    if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
      panel.add(sharkScopeButton);
    }
    // Revalidation makes the layout place the new set of children; without it the old arrangement
    // would stay until the next layout pass.
    panel.revalidate();
  }

  public JComponent getComponent() {
    return panel;
  }

  /**
   * Builds one chip: the action's name as a label beside an icon-only delete button that runs the
   * action. Both sit in a white box with a light gray line border and 2-pixel side padding.
   */
  private JComponent createChip(Action action) {
    JLabel label = new JLabel((String) action.getValue(Action.NAME));
    CompoundBorder chipBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)), BorderFactory.createEmptyBorder(0, 2, 0, 2));
    JButton deleteButton = WindowUtils.createIconButton(action);
    deleteButton.setIcon(Images.CANCEL_ICON);
    deleteButton.setRolloverIcon(Images.CANCEL_ROLLOVER_ICON);
    deleteButton.setPressedIcon(Images.CANCEL_PRESSED_ICON);
    // Clears any text the button took from the action, since the label already shows the name and
    // the button should show only the cancel icon.
    deleteButton.setText(null);
    deleteButton.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 0));
    deleteButton.setToolTipText(Messages2.getMessage("filter.remove"));
    return BoxBuilder.createHorizontal()
             .setOpaque(true)
             .setBackground(Color.WHITE)
             .setBorder(chipBorder)
             .add(label)
             .addHorizontalStrut(2)
             .add(deleteButton)
             .getBox();
  }

}
