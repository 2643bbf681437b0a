/*
 * Swing action that deletes a custom chart after the user confirms. It takes the last
 * dot-separated segment of the source-list item's key and uses it to find and remove the matching
 * custom-chart node from both the ring-games group and the tournaments group. It then drops the
 * chart from the main window's list and saves that list to Preferences.
 */
package com.ixmemex.evlador.gui.charts;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.ui.sourcelist.SourceListGroup;
import com.evlador.ui.sourcelist.SourceListItem;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class DeleteChartAction extends AbstractAction {
    private final SourceListItem customChart;
    private final CustomChart chartInfo;

    public DeleteChartAction(final SourceListItem customChart, final CustomChart chartInfo) {
        super(Translations.getString("customchart.delete"));
        this.customChart = customChart;
        this.chartInfo = chartInfo;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final int result = JOptionPane.showConfirmDialog(null,
                Translations.getString("customchart.deletechart", "'" + chartInfo.getTitle() + "'"), null, JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, leaves everything unchanged.
        if (result != JOptionPane.YES_OPTION) {
            return;
        }

        // For a key such as "customchart.x.abc" the path is "abc", which is then matched against
        // the items in each group.
        final String customNodePath = StringUtils.substringAfterLast(customChart.getKey(), ".");
        final MainWindow mainFrameController = Launcher.getInstance().getMainFrameController();

        SourceListGroup ringGamesRoot = null;
        // Each group is handled in its own try block, so an IllegalArgumentException from the
        // first group is logged and the second group is still searched.
        try {
            ringGamesRoot = mainFrameController.getRingGamesGroup();
            final SourceListItem customNode = findCustomNode(customNodePath, ringGamesRoot);
            if (customNode != null) {
                mainFrameController.getSourceList().getModel().removeItem(customNode, ringGamesRoot);
            }
        } catch (IllegalArgumentException ex) {
            Log.error(ex);
        }

        SourceListGroup tournamentRoot = null;
        try {
            tournamentRoot = mainFrameController.getTournamentsGroup();
            final SourceListItem customNode = findCustomNode(customNodePath, tournamentRoot);
            if (customNode != null) {
                mainFrameController.getSourceList().getModel().removeItem(customNode, tournamentRoot);
            }
        } catch (IllegalArgumentException ex) {
            Log.error(ex);
        }

        // The chart is removed from the list and the list is saved even when no node was found in
        // either group.
        mainFrameController.getCustomCharts().remove(chartInfo);
        Preferences.getInstance().setCustomCharts(mainFrameController.getCustomCharts());
    }

    @Nullable
    private SourceListItem findCustomNode(final String customNodePath, final SourceListGroup gamesRoot) {
        SourceListItem customNode = null;
        for (final SourceListItem current : gamesRoot.getItems()) {
            if (current.getKey().startsWith("customchart.") && current.getKey().endsWith("." + customNodePath)) {
                customNode = current;
            }
        }
        return customNode;
    }
}
