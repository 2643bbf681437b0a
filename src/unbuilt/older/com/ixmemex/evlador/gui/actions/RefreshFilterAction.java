/*
 * An icon-only action with a localized tooltip. When fired, it asks the given filter settings to
 * notify their listeners, so everything listening to that filter runs again with the current
 * settings.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.filter.FilterSettings;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class RefreshFilterAction extends AbstractAction {

    private final FilterSettings filter;

    public RefreshFilterAction(FilterSettings filter) {
        // A null name keeps the button icon-only; the text goes into the tooltip below instead.
        super(null, Images.loadIcon("refresh.png"));
        this.filter = filter;
        putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("filter.refresh.description"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        filter.notifyListeners(true);
    }
}
