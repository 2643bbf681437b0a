/*
 * Swing action, shown as an icon with a localized tooltip, that switches the given filter settings
 * to cash chips when triggered.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CashChipAction extends AbstractAction {

    private final FilterSettings listener;

    public CashChipAction(FilterSettings listener) {
        // Passing null as the name leaves the button text empty, so only the icon shows.
        super(null, Images.loadIcon("dollar_sign.png"));
        this.listener = listener;
        putValue(SHORT_DESCRIPTION, Messages2.getMessage("filter.chiptype.cash.description"));
    }

    @Override
    public void actionPerformed(ActionEvent unused) {
        listener.setChipType(ChipType.CASH);
    }
}
