/*
 * Recolors its own text as the user types: each keystroke queues a rebuild that splits the text on
 * spaces, lowercases every piece and styles it by kind. Statistic abbreviations from Term's index
 * are bold and take palette colors in first-seen order. Numbers are blue, "and" is bold in a fixed
 * color, and everything else is black. The rebuilt document replaces the current one, and the
 * caret offset is put back.
 */
package com.ixmemex.evlador.eval;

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
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class HighlightedTextPane extends JTextPane {

  /**
   * Keyword colors cycle through these five entries, so the sixth distinct keyword reuses the
   * first.
   */
  private static final List<Color> PALETTE = Lists.newArrayList(
        Color.decode("0x1365C6"),
        Color.decode("0xE98729"),
        Color.decode("0xBE3CCF"),
        Color.decode("0xDC3026"),
        Color.CYAN
  );

  /**
   * This class only adds entries, so a keyword keeps its color across rebuilds. With three
   * keywords already stored, the next one gets index 3 % 5 = 3.
   */
  public final Map<String, Color> keywordColors = new HashMap<>();
  private final Set<String> keywords;

  public HighlightedTextPane() {
    this.keywords = Term.statisticsByAbbreviation.keySet();
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        // Queued on the event thread so the rebuild runs after the typed character has reached the
        // text.
        SwingUtilities.invokeLater(() -> highlight());
      }
    });
  }

  public HighlightedTextPane(String text) {
    this();
    setText(text);
  }

  @Override
  public void setText(String t) {
    super.setText(t);
    highlight();
  }

  private void highlight() {
    DefaultStyledDocument doc = new DefaultStyledDocument();
    // Spaces come back as their own tokens, so they are copied through and the rebuilt text keeps
    // its spacing.
    StringTokenizer st = new StringTokenizer(getText(), " ", true);
    try {
      while (st.hasMoreTokens()) {
        String word = st.nextToken().toLowerCase(Locale.ENGLISH);
        MutableAttributeSet as = attributesFor(word);
        doc.insertString(doc.getLength(), word, as);
      }
    } catch (BadLocationException e) {
      Log.error("Bad location", e);
    }
    // Installing a new document moves the caret, so the old offset is saved first and restored
    // afterwards.
    int caretPosition = getCaretPosition();
    setDocument(doc);
    setCaretPosition(caretPosition);
  }

  private MutableAttributeSet attributesFor(String word) {
    if (keywords.contains(word)) {
      Color color;
      if (keywordColors.containsKey(word)) {
        color = keywordColors.get(word);
      } else {
        int idx = keywordColors.size() % PALETTE.size();
        color = PALETTE.get(idx);
        keywordColors.put(word, color);
      }
      SimpleAttributeSet as = new SimpleAttributeSet();
      StyleConstants.setForeground(as, color);
      StyleConstants.setBold(as, true);
      return as;
    } else if (NumberUtils2.isNumeric(word)) {
      SimpleAttributeSet as = new SimpleAttributeSet();
      StyleConstants.setForeground(as, Color.BLUE);
      return as;
    } else if (word.equals("and")) {
      SimpleAttributeSet as = new SimpleAttributeSet();
      StyleConstants.setForeground(as, new Color(102, 14, 122));
      StyleConstants.setBold(as, true);
      return as;
    }
    SimpleAttributeSet as = new SimpleAttributeSet();
    StyleConstants.setForeground(as, Color.BLACK);
    return as;
  }
}
