/*
 * Renders FinishPosition cells as a bar whose filled fraction is one minus the percentile, with
 * the position's text. When a position has no ranking, the cell also shows a help icon and a
 * tooltip chosen by authentication state and network. A null value goes to the superclass
 * unchanged; any other value must be a FinishPosition, or the cast throws.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.tournament.FinishPosition;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.SystemUtils;

public class TournamentCellRenderer extends BarCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
        if (object == null) {
            return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        }
        FinishPosition value = (FinishPosition) object;
        // For example, a percentile of 0.25 gives a bar fraction of 0.75.
        double fraction = 1.0 - value.getPercentile();
        String text = value.toString();
        if (value.hasRanking()) {
            // The renderer instance is reused across cells, so the icon must be cleared here or an
            // unranked cell's icon would carry over.
            setIcon(null);
        } else {
            setHorizontalTextPosition(SwingConstants.LEFT);
            setIcon(Images.HELP_ICON);
            String tooltip;
            String shortcut;
            if (SystemUtils.IS_OS_WINDOWS) {
                shortcut = "Ctrl+I";
            } else {
                shortcut = "\u2318I";
            }
            // The shortcut text only appears in the last branch, which is reached when not
            // authenticated and the network has no tournament results.
            if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
                tooltip = Messages2.getMessage("summary.tournament.sharkscopenorankingavailable.tooltip");
            } else if (value.getNetwork().isTournamentResultsAvailable()) {
                tooltip = Messages2.getMessage("summary.tournament.summaryfilemissing.tooltip");
            } else {
                tooltip = Messages2.getMessage("summary.tournament.norankingavailable.tooltip",
                        value.getNetwork(), shortcut);
            }
            setToolTipText(tooltip);
        }
        super.setBarValue(table, text, fraction, isSelected, hasFocus, row, column);
        return this;
    }
}
