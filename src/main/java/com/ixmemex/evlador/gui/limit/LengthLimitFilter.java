/*
 * Caps a text document at maxLength characters. Each insertion or replacement is checked first,
 * and any edit that would go past the cap is refused with a beep.
 */
package com.ixmemex.evlador.gui.limit;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class LengthLimitFilter extends DocumentFilter {

    private final int maxLength;

    public LengthLimitFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }

        Document document = fb.getDocument();
        // The check is all-or-nothing: a paste that would overflow is rejected whole, not cut
        // short. For example, with max 10 and length 8, pasting 3 characters beeps.
        if (document.getLength() + str.length() <= maxLength) {
            super.insertString(fb, offset, str, a);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet a) throws BadLocationException {
        // A null replacement only removes the selected text, which can never exceed the limit.
        if (text == null) {
            super.replace(fb, offset, length, null, a);
            return;
        }

        Document document = fb.getDocument();
        // The selected text is removed, so its length is subtracted: with max 10 and length 10,
        // replacing 3 selected characters with 3 new ones gives 10 and passes.
        if (document.getLength() + text.length() - length <= maxLength) {
            super.replace(fb, offset, length, text, a);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
