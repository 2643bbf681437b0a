/*
 * A Swing action that shows an icon and a tooltip from the message bundle and, when fired, sets
 * the filter settings' chip type to PLAY_MONEY.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PlayMoneyAction extends AbstractAction {

    private final FilterSettings filter;

    public PlayMoneyAction(FilterSettings filter) {
        // Passing null as the name leaves the action with only an icon, so buttons built from it
        // show no label text, and SHORT_DESCRIPTION becomes their tooltip.
        super(null, Images.loadIcon("no_dollar_sign.png"));
        this.filter = filter;
        putValue(Action.SHORT_DESCRIPTION,
                Messages2.getMessage("filter.chiptype.playmoney.description"));
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        filter.setChipType(ChipType.PLAY_MONEY);
    }

}
