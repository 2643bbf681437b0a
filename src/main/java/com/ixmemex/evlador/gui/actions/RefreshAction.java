/*
 * Menu action labelled by the filter.refresh key that asks the main frame controller to refresh
 * whichever screen is selected; it keeps no state.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RefreshAction extends AbstractAction {

    public RefreshAction(){
        super(Translations.translate("filter.refresh"));
    }

    public void actionPerformed(ActionEvent e) {
        Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
    }
}
