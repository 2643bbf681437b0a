/*
 * Builds a preferences panel with translated instructions and one checkbox that turns error
 * reporting on or off. A main method shows the panel on its own in a frame. The checkbox starts
 * from the stored ERROR_REPORTING_ALLOWED value and writes it back on every click, so there is no
 * separate save step.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NightViewColors;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ErrorReportingPanel extends Object {

    /**
     * Replaced on each createPanel call; the component that call returns is this panel.
     */
    private JPanel panel;

    public Component createPanel() {

        panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);

        // One column 300 dialog units wide; the builder adds a row for each appended component.
        FormLayout layout = new FormLayout("300dlu", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        // The empty-string appends add blank rows that space out the label, the separator and the
        // checkbox.
        builder.append("");
        JLabel label = new JLabel(Translations.get("preferences.error.reporting.instructions"));
        label.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
        builder.append(label);
        builder.append("");
        builder.appendSeparator("");
        builder.append(createReportingCheckBox());
        builder.append("");
        builder.append("");

        return panel;
    }

    private JComponent createReportingCheckBox() {
        Action action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // The event source is the checkbox built below, because this action is attached to
                // it.
                Preferences.setBoolean(UserDefaults.ERROR_REPORTING_ALLOWED, ((JCheckBox) e.getSource()).isSelected());
            }

        };
        JCheckBox checkBox = new JCheckBox(action);
        checkBox.setText(Translations.get("preferences.error.reporting.allowed"));
        // Setting the selection does not fire the action, so opening the panel does not write the
        // preference.
        checkBox.setSelected(Preferences.getBoolean(UserDefaults.ERROR_REPORTING_ALLOWED));
        checkBox.setFont(FontUtils.getNormalLabelFont());
        return checkBox;
    }

    /**
     * Shows the panel alone in a scrolling frame. Both system properties are set before any panel
     * code runs, and closing the frame ends the process.
     */
    public static void main(String[] args) {
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", Boolean.toString(true));

        Component component = new ErrorReportingPanel().createPanel();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, BorderLayout.CENTER);

        JFrame frame = new JFrame("");
        frame.setLocation(100, 100);
        frame.setMinimumSize(new Dimension(400, 600));
        frame.setTitle("Error Reporting Panel");
        frame.setContentPane(new JScrollPane(panel));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        WindowHelper.bindEscapeKey(frame);
        frame.setVisible(true);
    }
}
