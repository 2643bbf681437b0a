/*
 * Builds the look-and-feel preferences page: a row holding import and export preference buttons in
 * small font, laid out in a form and wrapped in a borderless scroll pane.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.ExportPreferencesAction;
import com.ixmemex.evlador.preferences.ImportPreferencesAction;
import com.ixmemex.evlador.util.ColorUtils;
import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LookAndFeelPreferencesPanel {

    public JComponent createContent() {
        JPanel panel = new JPanel();
        panel.setBackground(ColorUtils.PANEL_BACKGROUND);
        // Five columns: a 10dlu indent, a right-aligned label column and a growing left-aligned
        // field column, separated by 4dlu gaps.
        FormLayout layout = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        ButtonBarBuilder2 buttonBar = ButtonBarBuilder2.createLeftToRightBuilder();
        JButton importPreferencesButton = new JButton(new ImportPreferencesAction());
        importPreferencesButton.setFont(Fonts.getSmallFont());

        JButton exportPreferencesButton = new JButton(new ExportPreferencesAction());
        exportPreferencesButton.setFont(Fonts.getSmallFont());

        buttonBar.addButton(importPreferencesButton);
        buttonBar.addButton(exportPreferencesButton);
        // The empty label keeps the builder's label-then-component pairing without showing any
        // text, so the button bar takes the component slot.
        builder.append("", buttonBar.getPanel());

        // The scroll pane lets the page scroll when its window is smaller than the form, and its
        // border is removed so no frame shows around the page.
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

}
