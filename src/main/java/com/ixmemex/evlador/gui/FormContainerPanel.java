/*
 * Wraps a new CustomFormulaEditorForm in a night-view-coloured panel with a 5-pixel empty border,
 * filling the centre of a BorderLayout.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.forms.CustomFormulaEditorForm;
import com.ixmemex.evlador.util.NightViewColors;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class FormContainerPanel {
    private JPanel panel;
    private CustomFormulaEditorForm form;

    /**
     * Each call replaces both fields with new instances, so earlier views no longer share state
     * with this object.
     */
    public Component buildView() {
        panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setBackground(NightViewColors.panelBackgroundColor);
        form = new CustomFormulaEditorForm();
        panel.add(form.getComponent(), BorderLayout.CENTER);
        return panel;
    }
}
