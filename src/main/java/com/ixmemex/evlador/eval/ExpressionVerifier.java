/*
 * Keeps focus in a rule expression field until ExpressionParser accepts its text, and beeps on
 * each refusal.
 */
package com.ixmemex.evlador.eval;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

public class ExpressionVerifier extends InputVerifier {

  @Override
  public boolean shouldYieldFocus(JComponent input) {
    if (verify(input)) {
      return true;
    }
    Toolkit.getDefaultToolkit().beep();
    return false;
  }

  @Override
  public boolean verify(JComponent input) {
    HighlightedTextPane field = (HighlightedTextPane) input;
    String expressionText = field.getText();
    try {
      // Any exception from parsing marks the text invalid, not only a syntax error.
      ExpressionParser.parse(expressionText);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

}
