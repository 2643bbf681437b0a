/*
 * Builds the preferences tab that holds the import and export buttons. A form on the night-view
 * panel background gets one row with a blank label and a left-to-right button bar. The panel is
 * then wrapped in a borderless scroll pane so it can scroll.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.ExportPreferencesAction;
import com.ixmemex.evlador.preferences.ImportPreferencesAction;
import com.ixmemex.evlador.util.NightViewColors;
import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ActionsPreferencesPanel {

    public JComponent createPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);
        // The five columns are a 10dlu indent, a gap, a right-aligned label column, a gap and a
        // growing left-aligned column, the same layout the general tab uses.
        FormLayout columnLayout = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(columnLayout, panel);
        formBuilder.setDefaultDialogBorder();
        // buttons
        ButtonBarBuilder2 builder = ButtonBarBuilder2.createLeftToRightBuilder();
        JButton importPrefsButton = new JButton(new ImportPreferencesAction());
        importPrefsButton.setFont(FontUtils.getNormalLabelFont());
        JButton exportPrefsButton = new JButton(new ExportPreferencesAction());
        exportPrefsButton.setFont(FontUtils.getNormalLabelFont());
        builder.addButton(importPrefsButton);
        builder.addButton(exportPrefsButton);

        // The blank label fills the label cell, so the button bar lands in the growing column
        // rather than in the narrow label column.
        formBuilder.append("", builder.getPanel());

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

}
