/*
 * Checks that a KeywordTextPane holds an expression ExpressionParser accepts; when it does not, it
 * beeps and refuses to give up focus.
 */
package com.ixmemex.evlador.gui.iconrule;

import com.ixmemex.evlador.eval.ExpressionParser;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

public class RuleInputVerifier extends InputVerifier {
    public boolean shouldYieldFocus(JComponent input) {
        boolean valid = verify(input);
        if (valid) {
            return true;
        } else {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
    }

    public boolean verify(JComponent input) {
        String text = ((KeywordTextPane) input).getText();
        try {
            ExpressionParser.parse(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
