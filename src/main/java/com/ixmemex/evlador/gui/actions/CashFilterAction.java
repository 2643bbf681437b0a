/*
 * Icon-only toolbar action that narrows the shared filter to cash games by setting its chip type
 * to CASH. It keeps no state beyond the filter passed in.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class CashFilterAction extends AbstractAction
{
    private final FilterState filter;

    public CashFilterAction(FilterState filter, boolean nightView)
    {
        // The name is null, so only the icon shows. The night-view flag picks the icon variant
        // once, at construction, so a later theme switch does not swap it.
        super(null, Icons.createIcon(nightView ? "dollar_sign_nightview.png" : "dollar_sign.png"));
        this.filter = filter;
        putValue(Action.SHORT_DESCRIPTION, Translations.translate("filter.chiptype.cash.description"));
    }

    public void actionPerformed(ActionEvent e)
    {
        filter.setChipType(ChipType.CASH);
    }
}
