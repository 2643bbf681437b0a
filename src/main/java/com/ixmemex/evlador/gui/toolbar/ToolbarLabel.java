/*
 * Factory for empty toolbar labels styled by the theme read at class load: night colours in dark
 * mode, otherwise black with alpha 102 of 255, about 40 percent opacity.
 */
package com.ixmemex.evlador.gui.toolbar;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.apache.commons.lang3.SystemUtils;

public class ToolbarLabel {

    private static final boolean darkMode = ThemeManager.getInstance().isNightViewMode();

    public static JLabel createLabel() {
        JLabel label = new JLabel();
        if (darkMode) {
            label.setBackground(AppConstants.NIGHT_BACKGROUND);
            label.setForeground(AppConstants.NIGHT_FOREGROUND);
        } else {
            label.setForeground(new Color(0, 0, 0, 102));
        }

        if (SystemUtils.IS_OS_MAC) {
            // On macOS a 2-pixel top inset moves the text down.
            label.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        }
        return label;
    }
}
