/*
 * Shows a hand loading status strip with a progress icon that stays hidden whenever the status
 * text is blank.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.apache.commons.lang3.StringUtils;

/**
 * Component that displays the status of hand loading progress.
 */
public class HandLoadingMonitorPanel {

    private final JLabel statusLabel;
    private final JComponent panel;
    private final JLabel titleLabel;

    public HandLoadingMonitorPanel() {
        this.titleLabel = new JLabel(Messages2.getMessage("handloadingmonitor.loadinghands"));
        this.titleLabel.setFont(Fonts.getDefaultFont());
        this.statusLabel = new JLabel();
        this.statusLabel.setFont(Fonts.getDefaultFont());
        this.statusLabel.setForeground(Color.GRAY);
        final Border lineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY);
        final Border padding = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        final CompoundBorder border = BorderFactory.createCompoundBorder(lineBorder, padding);

        this.panel = BoxBuilder.createHorizontal()
                .add(this.titleLabel)
                .addHorizontalStrut(10)
                .add(this.statusLabel)
                .addHorizontalGlue()
                .setOpaque(true)
                .setBackground(Color.WHITE)
                .setBorder(border)
                .getBox();
        // Hidden until setProgress receives a non-blank status.
        this.panel.setVisible(false);
    }

    public JComponent getComponent() {
        return this.panel;
    }

    /**
     * Draws the fraction i / max as a progress icon, so 25 of 100 gives 0.25; the division is in
     * double, so max 0 raises no exception. A null or blank status hides the panel.
     */
    public void setProgress(final String statusText, final int i, final int max) {
        this.statusLabel.setText(statusText);
        final ProgressIcon progressIcon = new ProgressIcon(i / (double) max);
        this.titleLabel.setIcon(progressIcon);

        final boolean visible = StringUtils.isNotBlank(statusText);
        this.panel.setVisible(visible);
    }
}
