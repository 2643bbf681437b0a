/*
 * Renders a FinishPosition as its text over a percent bar filled to one minus its relative
 * placing, leaving layout and painting to PercentBarRenderer.configure. Positions without a
 * ranking also get a help icon placed right of the text and a tooltip picked from three cases by a
 * global flag and the position's site.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.tournament.FinishPosition;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.SystemUtils;

public class TournamentCellRenderer extends PercentBarRenderer {

  @Override
  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {

    // lets get null values out of the way
    if (value == null) {
      // Null cells skip the cast and get the parent renderer's handling of null.
      return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    }

    final FinishPosition inputValue = (FinishPosition) value;

    // A relative placing of 0.25 fills the bar to 0.75.
    double percentComplete = 1.0 - inputValue.getRelativePlacing();

    String stringValue = inputValue.toString();

    if (inputValue.hasRanking()) {
      setIcon(null);
    } else {
      setHorizontalTextPosition(SwingConstants.LEFT);
      setIcon(Icons.helpIcon);

      // The shortcut text is used only in the last tooltip, when neither earlier case applies.
      String keyStrokeDesc;
      if (SystemUtils.IS_OS_WINDOWS) {
        keyStrokeDesc = "Ctrl+I";
      } else {
        keyStrokeDesc = "\u2318I";
      }
      String tooltipText;
      // Checked in order, so the global AppConstants flag wins over the site's result
      // availability.
      if (AppConstants.sharkScopeRankings) {
        tooltipText = Translations.translate("summary.tournament.sharkscopenorankingavailable.tooltip");
      } else if (inputValue.getSite().isTournamentResultsAvailable()) {
        tooltipText = Translations.translate("summary.tournament.summaryfilemissing.tooltip");
      } else {
        tooltipText = Translations.translate("summary.tournament.norankingavailable.tooltip", inputValue.getSite(), keyStrokeDesc);
      }
      setToolTipText(tooltipText);
    }

    // and finally set the cell value
    super.configure(table, stringValue, percentComplete, isSelected, hasFocus, row, column);

    // return the component
    return this;
  }
}
