/*
 * Text pane for rule expressions that recolours its whole content after each typed key and on
 * every setText. refreshHighlighting splits the text at spaces, lower-cases each token, styles it
 * through attributesFor and swaps in a freshly built document while keeping the caret position.
 * Keyword colours are remembered in keywordColors for the life of the pane, so a keyword keeps the
 * colour it first received.
 */
package com.ixmemex.evlador.gui.iconrule;

import com.ixmemex.evlador.eval.FormulaSymbols;
import com.ixmemex.evlador.util.NumberUtils2;
import com.google.common.collect.Lists;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class KeywordTextPane extends JTextPane {

    /**
     * Palette cycled through as new keywords appear; the sixth distinct keyword wraps back to the
     * first entry.
     */
    private static final List<Color> highlightColors = Lists.newArrayList(
            Color.decode("0x1365C6"),
            Color.decode("0xE98729"),
            Color.decode("0xBE3CCF"),
            Color.decode("0xDC3026"),
            Color.CYAN);

    public final Map<String, Color> keywordColors = new HashMap<>();
    private final Set<String> keywords = FormulaSymbols.symbols;

    public KeywordTextPane() {
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // Deferred with invokeLater so the rebuild sees the text after the typed character
                // has been inserted.
                SwingUtilities.invokeLater(() -> refreshHighlighting());
            }
        });
    }

    public KeywordTextPane(String initialText) {
        this();
        setText(initialText);
    }

    // override JTextPane methods

    public void setText(String t) {
        super.setText(t);
        refreshHighlighting();
    }

    // private methods

    private void refreshHighlighting() {
        Document newDoc = new DefaultStyledDocument();
        // Spaces come back as tokens too, so the rebuilt text keeps its spacing and only its
        // letter case changes.
        StringTokenizer strTok = new StringTokenizer(getText(), " ", true);
        try {
            while (strTok.hasMoreTokens()) {
                String tempStr = strTok.nextToken().toLowerCase(Locale.ENGLISH);
                MutableAttributeSet attrSet = attributesFor(tempStr);
                newDoc.insertString(newDoc.getLength(), tempStr, attrSet);
            }
        } catch (BadLocationException e) {
            Log.error("Repaint text failed", e);
        }
        // Replacing the document loses the caret, so its position is read first and set again on
        // the new document.
        int caretPos = getCaretPosition();
        setDocument(newDoc);
        setCaretPosition(caretPos);
    }

    private MutableAttributeSet attributesFor(String tempStr) {
        if (keywords.contains(tempStr)) {
            Color color;
            if (keywordColors.containsKey(tempStr)) {
                color = keywordColors.get(tempStr);
            } else {
                // The colour index is the number of keywords coloured so far modulo the palette
                // size: the first new keyword gets index 0 and the third gets index 2.
                color = highlightColors.get(keywordColors.size() % highlightColors.size());
                keywordColors.put(tempStr, color);
            }
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            StyleConstants.setForeground(attrSet, color);
            StyleConstants.setBold(attrSet, true);
            return attrSet;
        } else if (NumberUtils2.isNumber(tempStr)) {
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            StyleConstants.setForeground(attrSet, Color.BLUE);
            return attrSet;
        } else if (tempStr.equals("and")) {
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            StyleConstants.setForeground(attrSet, new Color(102, 14, 122));
            StyleConstants.setBold(attrSet, true);
            return attrSet;
        } else {
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            StyleConstants.setForeground(attrSet, Color.BLACK);
            return attrSet;
        }
    }
}
