/*
 * Asks the user for a game-type filter and a table-size group in a small modal dialog and builds a
 * GameFilter from the two choices. The static show method creates the dialog and blocks in
 * showDialog until OK, Cancel, Escape or closing the window hides and disposes it. Only OK sets
 * the confirmed flag, and a filter is returned only then; every other route yields null. The combo
 * boxes are read after disposal, so their selections must stay valid once the window is gone.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.translations.Messages2;
import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.GameType;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.SystemUtils;

public class SharkScopeFilterDialog2 {

  /**
   * Package-private, unlike the other fields, so other classes in this package can reach the
   * dialog window directly.
   */
  final JDialog dialog;

  private final JComboBox<GameTypeFilter> gameTypeBox;
  private final JComboBox<GroupedTableSize> tableSizeBox;

  private final JButton okButton;

  /**
   * Starts false and only confirm sets it; showDialog reads it once the modal dialog returns.
   */
  private boolean confirmed = false;

  public SharkScopeFilterDialog2(Window owner) {

    // layout components
    JPanel panel = new JPanel();
    // Seven columns: a right-aligned label column, then three more component columns, each
    // separated by a 4dlu gap.
    String columnSpec = "right:pref, 4dlu, pref, 4dlu, pref, 4dlu, pref";
    String rowSpec = "pref";
    FormLayout formLayout = new FormLayout(columnSpec, rowSpec);
    DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel);
    builder.setDefaultDialogBorder();

    // when game is
    gameTypeBox = createGameTypeBox();
    builder.append(Messages2.getMessage("sharkscopefilter.whengametypeis"), gameTypeBox);
    builder.nextLine();

    // and table size is
    tableSizeBox = createTableSizeBox();

    builder.append(Messages2.getMessage("sharkscopefilter.andtablesizeis"), tableSizeBox);
    builder.nextLine();

    // ok/cancel
    okButton = new JButton(Messages2.getMessage("button.ok"));
    okButton.addActionListener(event -> confirm());
    JButton cancelButton = new JButton(Messages2.getMessage("button.cancel"));
    cancelButton.addActionListener(event -> cancel());
    ButtonBarBuilder2 buttonBuilder = new ButtonBarBuilder2();
    buttonBuilder.addGlue();
    buttonBuilder.addButton(okButton);
    buttonBuilder.addRelatedGap();
    buttonBuilder.addButton(cancelButton);
    // The button bar spans all 7 columns, so it stretches across the full width below the two
    // rows.
    builder.append(buttonBuilder.getPanel(), 7);

    // create dialog
    dialog = new JDialog(owner, Messages2.getMessage("preferences.hud.addiconruleset.title"), Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setContentPane(panel);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    dialog.getRootPane().setDefaultButton(okButton);
    // The window's close button does nothing by itself; the listener below routes it through
    // cancel, so the dialog is also disposed.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {
        cancel();
      }

    });

    // escape key closes dialog
    panel.registerKeyboardAction(
        event -> cancel(),
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  /**
   * The order of this list is the order in the dropdown, and the first entry is selected by
   * default.
   */
  private static JComboBox<GameTypeFilter> createGameTypeBox() {
    List<GameTypeFilter> gtfs = new ArrayList<>();
    gtfs.add(GameTypeFilter.ALL_GAME_TYPES);
    gtfs.add(GameTypeFilter.NO_LIMIT_TEXAS_HOLDEM);
    gtfs.add(GameTypeFilter.POT_LIMIT_OMAHA);
    gtfs.add(GameTypeFilter.ALL_OMAHA);
    gtfs.add(GameTypeFilter.LIMIT_TEXAS_HOLDEM);
    gtfs.add(GameTypeFilter.POT_LIMIT_HOLDEM);
    // Unlike the other entries, this one is built from a GameType because no constant is used for
    // it here.
    gtfs.add(new GameTypeFilter(GameType.POT_LIMIT_OMAHA_5));
    gtfs.add(GameTypeFilter.ALL_HOLDEM);

    GameTypeFilter[] items = gtfs.toArray(new GameTypeFilter[]{});

    JComboBox<GameTypeFilter> box = new JComboBox<>(items);
    // Shows every entry at once, so the popup never needs a scrollbar.
    box.setMaximumRowCount(items.length);

    // The custom cell renderer is only installed on Windows; other systems keep the look-and-feel
    // default.
    if (SystemUtils.IS_OS_WINDOWS) {
      box.setRenderer(new ComboCellRenderer());
    }
    return box;
  }

  /**
   * Show this modal dialog. Control does not return until the dialog has been either confirmed or cancelled.
   *
   * @param owner the owner frame
   * @return the Filter which can be null
   */
  public static GameFilter show(Window owner) {
    // Blocks here while the modal dialog is shown, then reads the selections only if the user
    // confirmed.
    SharkScopeFilterDialog2 dialog = new SharkScopeFilterDialog2(owner);
    boolean confirmed = dialog.showDialog();
    return confirmed ? dialog.getFilter() : null;
  }

  /**
   * Lists every GroupedTableSize in declaration order; the first is selected by default.
   */
  private JComboBox<GroupedTableSize> createTableSizeBox() {
    GroupedTableSize[] sizes = GroupedTableSize.values();
    return new JComboBox<>(sizes);
  }

  /**
   * Leaves confirmed false, so show returns null.
   */
  private void cancel() {
    dialog.setVisible(false);
    dialog.dispose();
  }

  private void confirm() {
    confirmed = true;
    dialog.setVisible(false);
    dialog.dispose();
  }

  /**
   * Reads the current selection of both combo boxes; each call builds a new GameFilter.
   */
  public GameFilter getFilter() {
    GroupedTableSize selectedTableSize = (GroupedTableSize) tableSizeBox.getSelectedItem();
    GameTypeFilter selectedGame = (GameTypeFilter) gameTypeBox.getSelectedItem();
    return new GameFilter(selectedGame, selectedTableSize);
  }

  /**
   * For an application-modal dialog, setVisible(true) does not return until the dialog is hidden,
   * so confirmed already reflects the user's choice.
   */
  private boolean showDialog() {
    dialog.setVisible(true);
    return confirmed;
  }

}
