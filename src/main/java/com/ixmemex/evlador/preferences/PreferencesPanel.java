/*
 * Assembles the preferences view: the default-rule section from ColorRulesPanel2 on top and the
 * ColorRulesPanel below, inside a borderless scroll pane. The content is built once in the
 * constructor and handed out through getContent rather than added to this component. One restore
 * action, set on the lower panel, resets both sections.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PreferencesPanel extends JComponent {

    private final JComponent content;

    public PreferencesPanel() {
        content = createContent();
    }

    public JComponent getContent() {
        return content;
    }

    private JComponent createContent() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setOpaque(true);
        contentPanel.setBackground(ColorUtils.PANEL_BACKGROUND);

        final ColorRulesPanel2 colorRulesPanel = new ColorRulesPanel2();
        final ColorRulesPanel colorRulesPanel2 = new ColorRulesPanel();
        // The restore action resets the default rule first and then restores the lower panel's
        // defaults.
        colorRulesPanel2.setRestoreAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                colorRulesPanel.resetToDefault();
                colorRulesPanel2.restoreDefaults();
            }
        });

        contentPanel.add(colorRulesPanel.buildPanel(), BorderLayout.NORTH);
        contentPanel.add(colorRulesPanel2.createPanel(), BorderLayout.CENTER);

        // Wrapping the content in a scroll pane lets a long rule list scroll, and the empty border
        // avoids a visible frame.
        final JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        return scrollPane;
    }
}
