/*
 * Shows a rule's tokens as styled text in a gray-bordered pane, joined by single spaces. Statistic
 * tokens are bold and colored from a five-entry palette in first-seen order, as
 * HighlightedTextPane does for typed text. Other tokens keep the default style.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class TermTextPane extends JTextPane {

  private static final List<Color> PALETTE = Lists.newArrayList(
        Color.decode("0x1365C6"),
        Color.decode("0xE98729"),
        Color.decode("0xBE3CCF"),
        Color.decode("0xDC3026"),
        Color.CYAN
  );

  /**
   * Within one pane a statistic seen again reuses its color, and colors repeat after five distinct
   * statistics.
   */
  public final Map<HUDStatistic, Color> statisticColors = new HashMap<>();

  public TermTextPane(IconRule rule) {
    setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createLineBorder(Color.GRAY),
          BorderFactory.createEmptyBorder(1, 5, 1, 5)));

    StyledDocument styledDocument = getStyledDocument();
    List<FormulaSymbols> terms = rule.getTokens();
    try {
      for (FormulaSymbols term : terms) {
        SimpleAttributeSet as = new SimpleAttributeSet();

        //separate each term with a space
        if (styledDocument.getLength() > 0) {
          styledDocument.insertString(styledDocument.getLength(), " ", as);
        }

        if (term instanceof StatisticToken) {
          StatisticToken statisticTerm = (StatisticToken) term;
          StyleConstants.setBold(as, true);
          Color color;
          if (statisticColors.containsKey(statisticTerm.getStatistic())) {
            color = statisticColors.get(statisticTerm.getStatistic());
          } else {
            int idx = statisticColors.size() % PALETTE.size();
            color = PALETTE.get(idx);
            statisticColors.put(statisticTerm.getStatistic(), color);
          }
          StyleConstants.setForeground(as, color);
        }
        styledDocument.insertString(styledDocument.getLength(), term.toString(), as);
      }
    } catch (BadLocationException e) {
      // Every insert goes at the current document length, so this exception is wrapped unchecked
      // rather than handled.
      throw new RuntimeException(e);
    }
  }
}
