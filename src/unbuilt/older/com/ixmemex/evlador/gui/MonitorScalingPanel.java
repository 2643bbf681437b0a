/*
 * Builds a preferences form with one row per screen, each showing the screen's number and
 * resolution, a scaling label and a percentage spinner. createMonitorRows creates three components
 * per device in screen order, and createPanel lays each triple out in a horizontal box followed by
 * a percent sign. Each spinner starts from the stored scale for its device index, clamped to the
 * allowed range, and every change writes the new value back through HudScaling and asks the
 * HudController to update.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.hud.HudScaling;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ColorUtils;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class MonitorScalingPanel {

  /**
   * Bounds of the scaling spinners in percent; stored values outside them are clamped when a
   * spinner is built.
   */
  public static final int MIN_SCALING = 80;
  public static final int MAX_SCALING = 300;
  private static final int STEP = 1;

  public JComponent createPanel() {
    JPanel panel = new JPanel();
    panel.setBackground(ColorUtils.PANEL_BACKGROUND);

    FormLayout layout = new FormLayout(
        "right:pref, 4dlu, fill:pref, 4dlu, fill:pref, 4dlu, left:pref:grow",
        "pref");

    DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
    builder.setDefaultDialogBorder();

    JComponent[][] monitorRow = createMonitorRows();
    for (int i = 0; i < monitorRow.length; i++) {
      // Each row reads its three components at fixed positions: 0 is the monitor label, 1 the
      // scaling label, 2 the spinner.
      Box box = BoxBuilder.createHorizontal()
          .setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0))
          .add(monitorRow[i][0])
          .addRigidArea(30, 5)
          .add(monitorRow[i][1])
          .addRigidArea(5, 5)
          .add(monitorRow[i][2])
          .addRigidArea(5, 5)
          .add(new JLabel("%"))
          .addHorizontalGlue()
          .getBox();
      builder.append("");
      builder.append(box);
      builder.nextLine();
    }

    JScrollPane scrollPane = new JScrollPane(panel);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    return scrollPane;
  }

  private JComponent[][] createMonitorRows() {
    GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] screenDevices = localGraphicsEnvironment.getScreenDevices();

    // One row per screen device; the row index is also the device index passed to the spinner, so
    // HudScaling entries follow the order of getScreenDevices.
    JComponent[][] rows = new JComponent[screenDevices.length][3];
    for (int i = 0; i < screenDevices.length; i++) {
      GraphicsDevice device = screenDevices[i];
      DisplayMode displayMode = device.getDisplayMode();
      // Monitor numbers shown to the user are 1-based, while the device index stays 0-based.
      JLabel monitorLabel = createMonitorLabel(i + 1, displayMode.getWidth(), displayMode.getHeight());
      JLabel scalingLabel = createScalingLabel();
      JSpinner monitorSpinner = createScalingSpinner(i);

      rows[i][0] = monitorLabel;
      rows[i][1] = scalingLabel;
      rows[i][2] = monitorSpinner;
    }
    return rows;
  }

  private JLabel createMonitorLabel(int monitorNum, int width, int height) {
    String text = Messages2.getMessage("preferences.monitors.monitor") + " " + monitorNum + ": " + width + " x " + height;
    JLabel label = new JLabel(text, SwingConstants.CENTER);
    EdtChecker.applyCompactStyle(label);
    return label;
  }

  private JLabel createScalingLabel() {
    String text = Messages2.getMessage("preferences.monitors.scaling") + "   ";
    JLabel label = new JLabel(text, SwingConstants.CENTER);
    label.setToolTipText(Messages2.getMessage("hud.menu.tooltip.usedisplayscaling"));
    return label;
  }

  private JSpinner createScalingSpinner(final int deviceIndex) {
    String[] scaleStrings = HudScaling.getScaleStrings(deviceIndex);
    // Reads the entry at the same device index from the returned array; a non-numeric entry makes
    // parseInt throw NumberFormatException.
    int initialValue = Integer.parseInt(scaleStrings[deviceIndex]);
    // Clamping is needed because SpinnerNumberModel rejects an initial value outside its range: a
    // stored 350 becomes 300 and a stored 50 becomes 80.
    if (initialValue < MIN_SCALING) {
      initialValue = MIN_SCALING;
    } else if (initialValue > MAX_SCALING) {
      initialValue = MAX_SCALING;
    }
    SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(initialValue, MIN_SCALING, MAX_SCALING, STEP);
    final JSpinner spinner = new JSpinner(spinnerNumberModel);
    spinner.setFont(Fonts.defaultFont());
    // Every single step of the spinner stores the value and triggers a HUD update immediately.
    spinner.addChangeListener(e -> {
      HudScaling.setScaleValue(deviceIndex, (Integer) spinner.getValue());
      HudController.getInstance().update();
    });
    return spinner;
  }
}
