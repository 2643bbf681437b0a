/*
 * Icon-only action that re-runs the current filter. It works in one of two modes fixed at
 * construction. With a FilterState it calls refresh(true); with FilterSettings it calls
 * notifyListeners(true) instead.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.filter.FilterSettings;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class RefreshFilterAction extends AbstractAction
{
    private final FilterState filter;
    private FilterSettings settings;

    public RefreshFilterAction(FilterState filter, boolean nightView)
    {
        super(null, Icons.createIcon(nightView?"refresh_nightview.png":"refresh.png"));
        this.filter = filter;
        putValue(Action.SHORT_DESCRIPTION, Translations.translate("filter.refresh.description"));
    }

    /** The refresh button of 001's filter bar, which works on FilterSettings. */
    public RefreshFilterAction(FilterSettings settings)
    {
        // Chaining with a null filter and the day icon leaves filter null in this mode. settings
        // is set afterwards and is the only target used.
        this(null, false);
        this.settings = settings;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The settings check must come first, because in settings mode filter is null.
        if (settings != null)
        {
            settings.notifyListeners(true);
            return;
        }
        filter.refresh(true);
    }

}
