/*
 * Plain text document that refuses any insertion which would make its text longer than maxLength.
 */
package com.ixmemex.evlador.preferences;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class LengthLimitedDocument
    extends PlainDocument
{
    private final int maxLength;

    public LengthLimitedDocument(int maxLength)
    {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        if (str == null) {
            return;
        }

        // An oversized insert is rejected as a whole, never truncated: with maxLength 5 and 3
        // characters present, pasting "abc" inserts nothing.
        if ((getLength() + str.length()) <= maxLength) {
            super.insertString(offs, str, a);
        }
    }
}
