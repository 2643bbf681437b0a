/*
 * Builds the general preferences form: the hour at which a playing day starts, the smart-date and
 * 24-hour checkboxes, and on older macOS a combo choosing what the menu bar status item shows.
 * Each control reads its initial value from Preferences and writes back on every change, and the
 * date checkboxes also update the shared SmartDateFormatter at once. Changing the day start
 * reveals two notices that are added hidden: one that the change applies only to new hands, one
 * that it takes effect after a restart. createPanel must run before the spinner listener fires,
 * because it adds both notices to the form.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.MacStatusBar;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.StatusBarInfo;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.OsInfo;
import com.ixmemex.evlador.util.SmartDateFormatter;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.SystemUtils;

/**
 * General preferences panel: playing day start, date display options and the menu bar status item. The panel contains
 * all components and does all the layouting work.
 */
public class GeneralPreferencesPanel3 {

  /**
   * Kept as a field so that createPanel can place it and the day-start spinner listener can later
   * make it visible.
   */
  private final JLabel restartNotice = createRestartNotice();

  private JLabel createRestartNotice() {
    Icon icon = Images.ERROR_ICON;
    JLabel label = new JLabel(Messages2.getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppSettings.APP_NAME), icon, SwingConstants.CENTER);
    EdtChecker.applyCompactStyle(label);
    return label;
  }

  private JLabel createOnlyNewHandsLabel() {
    Icon icon = Images.ERROR_ICON;
    JLabel label = new JLabel(Messages2.getMessage("preferences.general.onlyappliestonewhands"), icon, SwingConstants.CENTER);
    label.setFont(Fonts.smallFont());
    return label;
  }

  public JComponent createPanel() {
    JPanel panel = new JPanel();
    panel.setBackground(ColorUtils.PANEL_BACKGROUND);

    // Columns: a 10dlu indent, a right-aligned label, and a left-aligned component column that
    // takes all extra width.
    FormLayout layout = new FormLayout(
        "10dlu, 4dlu, right:pref, 4dlu, left:pref:grow",
        "pref");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
    builder.setDefaultDialogBorder();

    JLabel onlyNewHandsLabel = createOnlyNewHandsLabel();
    // The empty append fills the indent column so the label and component land in the label and
    // component columns.
    builder.append("");
    builder.append(Messages2.getMessage("preferences.general.playingdaystartsat"), createDayStartRow(onlyNewHandsLabel)).setFont(Fonts.defaultFont());
    builder.nextLine();

    // Two empty appends skip the indent and label columns, putting the notice under the spinner.
    builder.append("");
    builder.append("");
    builder.append(onlyNewHandsLabel);
    builder.nextLine();

    // Hidden after being added so the form reserves its row; the spinner listener shows it later.
    onlyNewHandsLabel.setVisible(false);

    builder.append("");
    builder.append("", createSmartDatesRow());
    builder.nextLine();

    builder.append("");
    builder.append("", create24HourRow());
    builder.nextLine();

    // The status bar row exists only on macOS older than 13; elsewhere that preference cannot be
    // changed here.
    if (SystemUtils.IS_OS_MAC && !OsInfo.isMacOsAtLeast13()) {
      builder.append("");
      builder.append(Messages2.getMessage("preferences.general.showinmenubar"), createStatusBarCombo()).setFont(Fonts.defaultFont());
      builder.nextLine();
    }

    builder.append("");
    builder.append("");
    builder.append(restartNotice);
    builder.nextLine();

    restartNotice.setVisible(false);

    JScrollPane scrollPane = new JScrollPane(panel);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    return scrollPane;
  }

  private JComponent createSmartDatesRow() {
    JCheckBox checkBox = new JCheckBox(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        boolean selected = ((JCheckBox) e.getSource()).isSelected();
        Preferences.setBoolean(UserDefaults.USE_SMART_DATES, selected);
        SmartDateFormatter.getInstance().setUseSmartDates(selected);
      }
    });
    checkBox.setText(Messages2.getMessage("preferences.general.usesmartdates"));
    checkBox.setSelected(Preferences.getBoolean(UserDefaults.USE_SMART_DATES));
    checkBox.setFont(Fonts.defaultFont());

    JLabel comboSubLabel = new JLabel(Messages2.getMessage("preferences.general.usesmartdates.explanation") + "   ");
    comboSubLabel.setFont(Fonts.smallFont());

    // Indents the explanation by 28 pixels on macOS and 21 elsewhere so it lines up with the
    // checkbox text rather than the box.
    int safetyIndent = SystemUtils.IS_OS_MAC ? 28 : 21;

    return BoxBuilder.createVertical()
     .add(BoxBuilder.createHorizontal().add(checkBox).addHorizontalGlue().getBox())
     .add(BoxBuilder.createHorizontal().addHorizontalStrut(safetyIndent).add(comboSubLabel).addHorizontalGlue().getBox())
     .addVerticalStrut(4)
     .getBox();
  }

  private JComponent create24HourRow() {
    JCheckBox checkBox = new JCheckBox(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        boolean selected = ((JCheckBox) e.getSource()).isSelected();
        Preferences.setBoolean(UserDefaults.USE_24_HOUR_DATES, selected);
        SmartDateFormatter.getInstance().setUse24HourDates(selected);
      }
    });
    checkBox.setText(Messages2.getMessage("preferences.general.use24HourTime"));
    checkBox.setSelected(Preferences.getBoolean(UserDefaults.USE_24_HOUR_DATES));
    checkBox.setFont(Fonts.defaultFont());

    int safetyIndent = SystemUtils.IS_OS_MAC ? 28 : 21;

    return BoxBuilder.createVertical()
     .add(BoxBuilder.createHorizontal().add(checkBox).addHorizontalGlue().getBox())
     .addVerticalStrut(2)
     .getBox();
  }

  private JComboBox<StatusBarInfo> createStatusBarCombo() {
    final JComboBox<StatusBarInfo> combo = new JComboBox<>(StatusBarInfo.values());
    // Enum.valueOf throws IllegalArgumentException if the stored string does not name a
    // StatusBarInfo constant.
    combo.setSelectedItem(StatusBarInfo.valueOf(Preferences.getString(UserDefaults.STATUS_BAR_INFO)));
    combo.addActionListener(e -> {
      StatusBarInfo statusBarInfo = (StatusBarInfo) combo.getSelectedItem();
      if (statusBarInfo != null) {
        Preferences.setString(UserDefaults.STATUS_BAR_INFO, statusBarInfo.name());
        // The status item stays visible for every choice except DONT_SHOW.
        MacStatusBar.getInstance().setStatusItemVisible(statusBarInfo != StatusBarInfo.DONT_SHOW);
      }
    });
    combo.setFont(Fonts.defaultFont());
    return combo;
  }

  private JComponent createDayStartRow(JLabel onlyNewHands) {
    // Converts the stored milliseconds into whole hours, truncating any remainder: 21600000
    // becomes 6, and 5400000 becomes 1. SpinnerNumberModel throws if the result falls outside 0 to
    // 23.
    int days = Preferences.getInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY) / 1000 / 60 / 60;
    SpinnerNumberModel model = new SpinnerNumberModel(days, 0, 23, 1);
    JSpinner spinner = new JSpinner(model);
    spinner.addChangeListener(e -> {
      // Converts hours back to milliseconds, e.g. 6 gives 21600000; the maximum, 23 hours, is
      // 82800000 and fits in an int.
      int ms = model.getNumber().intValue() * 1000 * 60 * 60;
      Preferences.setInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY, ms);
      restartNotice.setVisible(true);
      onlyNewHands.setVisible(true);
    });

    JLabel hoursLabel = new JLabel(Messages2.getMessage("preferences.general.hoursaftermidnight"));
    hoursLabel.setFont(Fonts.defaultFont());
    return BoxBuilder.createHorizontal().add(spinner).addHorizontalStrut(6).add(hoursLabel).addHorizontalGlue().getBox();
  }
}
