/*
 * Asks the user to confirm saving a custom chart, then stores its definition and, when the web
 * chart screen is off, registers it with the main frame; the return value says whether the user
 * agreed.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.ChartDefinition;
import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.chart.CustomChartStore;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.web.WebScreen;
import com.ixmemex.evlador.web.WebScreenFlags;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class CustomChartSaver {

    private CustomChartSaver() {
    }

    /**
     * Converts the chart to a definition and delegates, so both entry points share one
     * confirmation flow.
     */
    public static boolean confirmSave(Component parent, CustomChart customChart) {
        return saveCustomChart(parent, ChartDefinition.fromCustomChart(customChart));
    }

    @SuppressWarnings("SameReturnValue")
    public static boolean saveCustomChart(Component parent, ChartDefinition chartDefinition) {
        // Any answer other than Yes, including closing the dialog, skips saving and returns false.
        if (JOptionPane.showConfirmDialog(parent, Translations.translate("customchart.confirmsave"),
                Translations.translate("save.custom.chart"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            CustomChartStore.save(chartDefinition);
            // The definition is stored either way; it is added to the main frame only when the web
            // custom chart screen is disabled and the definition reports itself storable.
            if (!WebScreenFlags.isEnabled(WebScreen.CUSTOM_CHART)) {
                if (chartDefinition.isStorable()) {
                    Launcher.getInstance().getMainFrameController().addCustomChart(chartDefinition.toCustomChart());
                }
            }
            JOptionPane.showMessageDialog(parent, Translations.translate("customchart.chartsaved"),
                    Translations.translate("save.custom.chart"), JOptionPane.INFORMATION_MESSAGE);
            return true;
        } else {
            return false;
        }
    }
}
