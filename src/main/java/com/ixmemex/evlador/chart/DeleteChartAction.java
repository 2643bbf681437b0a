/*
 * Swing action that, after a yes/no confirmation naming the chart's title, removes the chart's
 * entries from the ring games and tournaments groups of the main window's source list. It then
 * removes the chart from the main window's chart list and writes that list to preferences. Entries
 * are matched by the last dot-separated part of the preference entry's key.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.ui.sourcelist.ChartPreferenceEntry;
import com.evlador.ui.sourcelist.SourceListGroup;
import com.evlador.ui.sourcelist.SourceListItem;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class DeleteChartAction extends AbstractAction {

    private final ChartPreferenceEntry entry;
    private final CustomChart chart;

    public DeleteChartAction(ChartPreferenceEntry preferenceEntry, CustomChart chart) {
        super(Messages2.getMessage("customchart.delete"));
        this.entry = preferenceEntry;
        this.chart = chart;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no parent component and no title; only YES_OPTION goes on, so No or closing the
        // dialog leaves everything as it was.
        final int response = JOptionPane.showConfirmDialog(null, Messages2.getMessage("customchart.deletechart", "'" + chart.getTitle() + "'"), null, JOptionPane.YES_NO_OPTION);
        if (response == JOptionPane.YES_OPTION) {
            // For example, a key "customchart.ring.7" gives "7"; commons-lang returns an empty
            // string when the key has no dot.
            final String lookfor = StringUtils.substringAfterLast(entry.getKey(), ".");

            final MainWindow mainPanel = Launcher.getInstance().getMainFrameController();
            // Each group is handled in its own try, so an IllegalArgumentException from one group
            // is logged and the other group and the preference save still run.
            try {
                final SourceListGroup ringGamesNode = mainPanel.getRingGamesGroup();
                final SourceListItem found = findEntry(lookfor, ringGamesNode);
                if (found != null) {
                    mainPanel.getSourceList().getModel().removeItem(found, ringGamesNode);
                }
            }
            catch (IllegalArgumentException e2) {
                Log.error(e2.getMessage());
            }

            try {
                final SourceListGroup tournamentNode = mainPanel.getTournamentsGroup();
                final SourceListItem found = findEntry(lookfor, tournamentNode);
                if (found != null) {
                    mainPanel.getSourceList().getModel().removeItem(found, tournamentNode);
                }
            }
            catch (IllegalArgumentException e2) {
                Log.error(e2.getMessage());
            }

            mainPanel.getCustomCharts().remove(chart);
            Preferences.getInstance().setCustomCharts(mainPanel.getCustomCharts());
        }
    }

    /**
     * Checks every item in the given group and keeps the last match, so with several matching keys
     * the last one in group order is returned. Keys need the "customchart." prefix and a "." plus
     * lookfor suffix, so "7" matches "customchart.ring.7" but not "customchart.ring.17". Returns
     * null when nothing matches, and the caller then skips removal.
     */
    @Nullable
    private SourceListItem findEntry(final String lookfor, final SourceListGroup ringGamesNode) {
        SourceListItem found = null;
        for (final SourceListItem candidate : ringGamesNode.getItems()) {
            if (candidate.getKey().startsWith("customchart.") && candidate.getKey().endsWith("." + lookfor)) {
                found = candidate;
            }
        }
        return found;
    }
}
