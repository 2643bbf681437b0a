/*
 * Renders a rule's parsed tokens as styled text, with a single space between tokens. Statistic
 * tokens are bold and coloured from a five-entry palette, and each distinct token text keeps the
 * colour it got first; all other tokens use empty attributes.
 */
package com.ixmemex.evlador.gui.iconrule;

import com.ixmemex.evlador.eval.FormulaSymbols;
import com.ixmemex.evlador.eval.IconRule;
import com.ixmemex.evlador.eval.StatisticToken;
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

public class RuleDescriptionPane extends JTextPane {

    private final static List<Color> highlightColors = Lists.newArrayList(
            Color.decode("0x1365C6"), Color.decode("0xE98729"), Color.decode("0xBE3CCF"), Color.decode("0xDC3026"), Color.CYAN);

    public final Map<String, Color> keywordColors = new HashMap<>();

    public RuleDescriptionPane(IconRule rule) {
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));

        StyledDocument doc = getStyledDocument();
        List<FormulaSymbols> tokens = rule.getTokens();

        try {
            for (FormulaSymbols token : tokens) {
                SimpleAttributeSet attr = new SimpleAttributeSet();
                // A space goes before every token except the first, so the text has no leading
                // space.
                if (doc.getLength() > 0) {
                    doc.insertString(doc.getLength(), " ", attr); // space between
                }
                if (token instanceof StatisticToken) {
                    StatisticToken st = (StatisticToken)token;
                    StyleConstants.setBold(attr, true);
                    Color color;
                    if (keywordColors.containsKey(st.toString())) {
                        color = keywordColors.get(st.toString());
                    } else {
                        // The n-th distinct statistic text gets palette entry n modulo 5, so the
                        // sixth distinct one reuses the first colour.
                        color = highlightColors.get(keywordColors.size() % highlightColors.size());
                        keywordColors.put(st.toString(), color);
                    }
                    StyleConstants.setForeground(attr, color);
                }
                doc.insertString(doc.getLength(), token.toString(), attr);
            }
        } catch (BadLocationException e) {
            // Insertions are made only at the document end, but the checked exception still has to
            // be handled, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
