/*
 * Builds a preferences panel with instructions and a single check box that stores whether error
 * reporting is allowed. A main method shows the panel alone in a frame.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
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

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class ErrorReportingPanel {
    /**
     * Holds the panel from the latest createPanel call; each call builds a new one.
     */
    private JPanel panel;

    public ErrorReportingPanel() {
    }

    public Component createPanel() {
        panel = new JPanel();
        panel.setBackground(ColorUtils.PANEL_BACKGROUND);
        // The layout has one 300dlu-wide column, and the builder adds a row for each appended
        // item. The empty-string appends give blank spacer rows around the instructions and the
        // check box.
        FormLayout layout = new FormLayout("300dlu", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();
        builder.append("");
        JLabel instructions = new JLabel(getMessage("preferences.error.reporting.instructions"));
        instructions.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
        builder.append(instructions);
        builder.append("");
        builder.appendSeparator("");
        builder.append(createAllowCheckBox());
        builder.append("");
        builder.append("");
        return panel;
    }

    private JComponent createAllowCheckBox() {
        JCheckBox result = new JCheckBox(new AbstractAction() {
            // Each toggle writes the new state straight to Preferences, so no separate save step
            // is needed.
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                Preferences.setBoolean(UserDefaults.ERROR_REPORTING_ALLOWED, source.isSelected());
            }
        });
        result.setText(getMessage("preferences.error.reporting.allowed"));
        // The first tick comes from the stored preference, so the box shows the saved choice each
        // time the panel is built.
        result.setSelected(Preferences.getBoolean(UserDefaults.ERROR_REPORTING_ALLOWED));
        result.setFont(Fonts.getDefaultFont());
        return result;
    }


    public static void main(String[] args) {
        // The standalone run sets two system properties first. It then puts the panel in a scroll
        // pane inside a window at least 400 by 600 pixels, which exits the JVM when closed.
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");
        Component content = new ErrorReportingPanel().createPanel();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(content, BorderLayout.CENTER);
        JFrame frame = new JFrame("");
        frame.setLocation(100, 100);
        frame.setMinimumSize(new Dimension(400, 600));
        frame.setTitle("Error Reporting Panel");
        frame.setContentPane(new JScrollPane(panel));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        WindowUtils.installCloseKeys(frame);
        frame.setVisible(true);
    }
}
