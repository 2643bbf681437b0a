/*
 * Caps a text document at maxLength characters. An insert or replace that would push it past the
 * cap is refused as a whole with a beep, never truncated to fit.
 */
package com.ixmemex.evlador.gui.textfield;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class MaxLengthFilter extends DocumentFilter {
	private final int maxLength;

	public MaxLengthFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException {
		// A null string changes nothing and makes no beep.
		if (str == null) {
			return;
		}
		if ((fb.getDocument().getLength() + str.length()) <= maxLength) {
			super.insertString(fb, offset, str, attr);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}
		// The length after the edit is the current length plus the new text minus the removed
		// text. With maxLength 10 and length 8, replacing 3 characters with 5 gives 10, which is
		// allowed.
		if ((fb.getDocument().getLength() + str.length() - length) <= maxLength) {
			super.replace(fb, offset, length, str, attr);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
