package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.MainPanel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.ui.sourcelist.ChartPreferenceEntry;
import com.evlador.ui.sourcelist.CustomChartSet;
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
        final int response = JOptionPane.showConfirmDialog(null, Messages2.getMessage("customchart.deletechart", "'" + chart.getTitle2() + "'"), null, JOptionPane.YES_NO_OPTION);
        if (response == JOptionPane.YES_OPTION) {
            // Takes the id after the last dot of the key, so "customchart.x.abc" gives "abc".
            final String lookfor = StringUtils.substringAfterLast(entry.getKey(), ".");

            final MainPanel mainPanel = Launcher.getInstance().getMainFrameController();
            // The ring-game and tournament nodes are handled separately so that a failure in one
            // does not stop removal from the other.
            try {
                final CustomChartSet ringGamesNode = mainPanel.getRingGamesNode();
                final ChartPreferenceEntry found = findEntry(lookfor, ringGamesNode);
                if (found != null) {
                    mainPanel.getSourceList().getModel().removeEntry(found, ringGamesNode);
                }
            }
            catch (IllegalArgumentException e2) {
                Log.error(e2.getMessage());
            }

            try {
                final CustomChartSet tournamentNode = mainPanel.getTournamentsNode();
                final ChartPreferenceEntry found = findEntry(lookfor, tournamentNode);
                if (found != null) {
                    mainPanel.getSourceList().getModel().removeEntry(found, tournamentNode);
                }
            }
            catch (IllegalArgumentException e2) {
                Log.error(e2.getMessage());
            }

            mainPanel.getCustomCharts2().remove(chart);
            // The preferences are saved after the removal so the deleted chart does not return on
            // the next start.
            Preferences.getInstance().setCustomCharts(mainPanel.getCustomCharts2());
        }
    }

    /**
     * Returns null when nothing matches; when several match, the last one wins.
     */
    @Nullable
    private ChartPreferenceEntry findEntry(final String lookfor, final CustomChartSet ringGamesNode) {
        ChartPreferenceEntry found = null;
        for (final ChartPreferenceEntry candidate : ringGamesNode.getEntries()) {
            if (candidate.getKey().startsWith("customchart.") && candidate.getKey().endsWith("." + lookfor)) {
                found = candidate;
            }
        }
        return found;
    }
}
