/*
 * Builds a preferences panel with an instruction label and a checkbox for allowing statistics
 * reporting. The checkbox starts from the stored preference and writes the new value on every
 * click, so there is no separate save step. showInFrame sets two system properties and shows the
 * panel alone in a scrollable frame.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ColorUtils;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class StatisticReportPanel {

  /**
   * Assigned anew on each createPanel call; nothing else reads it.
   */
  private JPanel panel;

  public Component createPanel() {
    panel = new JPanel();
    panel.setBackground(ColorUtils.PANEL_BACKGROUND);
    // Single 300dlu column, so each append fills one row and the builder adds rows as needed.
    FormLayout layout = new FormLayout("300dlu", "pref");
    DefaultFormBuilder formBuilder = new DefaultFormBuilder(layout, panel);
    formBuilder.setDefaultDialogBorder();

    // Empty-text appends act as blank spacer rows between the parts of the form.
    formBuilder.append("");
    JLabel instructionsLabel = new JLabel(Messages2.getMessage("preferences.statistics.reporting.instructions"));
    instructionsLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
    formBuilder.append(instructionsLabel);

    formBuilder.append("");
    formBuilder.appendSeparator("");
    formBuilder.append(createReportingCheckBox());
    formBuilder.append("");
    formBuilder.append("");
    return panel;
  }

  private JComponent createReportingCheckBox() {
    // Reads the checkbox state from the event source when the user clicks, and stores it
    // immediately.
    JCheckBox checkBox = new JCheckBox(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Preferences.setBoolean(UserDefaults.STATISTICS_REPORTING_ALLOWED, ((JCheckBox) e.getSource()).isSelected());
      }
    });
    checkBox.setText(Messages2.getMessage("preferences.statistics.reporting.allowed"));
    // Setting the initial state this way fires no action event, so loading the stored value does
    // not write it back.
    checkBox.setSelected(Preferences.getBoolean(UserDefaults.STATISTICS_REPORTING_ALLOWED));
    checkBox.setFont(Fonts.getCheckBoxFont());
    return checkBox;
  }

  public static void showInFrame(String[] args) {

    // The properties are set before the panel is built so that code which reads them, such as
    // fonts and messages, can see them.
    System.setProperty("appName", "sharkscopedesktop");
    System.setProperty("sharkscope", "true");

    StatisticReportPanel statisticReportPanel = new StatisticReportPanel();
    Component panel = statisticReportPanel.createPanel();

    JPanel rootPanel = new JPanel(new BorderLayout());
    rootPanel.add(panel, BorderLayout.CENTER);

    JFrame frame = new JFrame("");
    frame.setLocation(100, 100);
    frame.setMinimumSize(new Dimension(400, 600));
    frame.setTitle("Statistic Report Panel");
    frame.setContentPane(new JScrollPane(rootPanel));
    // Closing this frame ends the whole JVM.
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.pack();
    // Centers the frame on the screen after packing, which replaces the position set above.
    frame.setLocationRelativeTo(null);
    WindowUtils.installCloseKeys(frame);
    frame.setVisible(true);
  }
}
