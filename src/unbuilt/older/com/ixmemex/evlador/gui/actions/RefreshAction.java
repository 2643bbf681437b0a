/*
 * Action labelled with the localized refresh text that tells the main frame controller to refresh.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class RefreshAction extends AbstractAction {

    public RefreshAction() {
        super(Messages2.getMessage("filter.refresh"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Launcher.getInstance().getMainFrameController().refresh();
    }

}
