/*
 * Link action that opens the address from AppSettings.getBuyUrl in the browser. The label includes
 * AppSettings.APP_NAME.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.BrowserLauncher;

import java.awt.event.ActionEvent;

public class BuyEvlaDorAction extends UrlAction {

    public BuyEvlaDorAction() {
        super(Messages2.getMessage("menu.help.buypokercopilot", AppSettings.APP_NAME), AppSettings.getBuyUrl());
    }

    /**
     * Calls getBuyUrl again when fired, so the browser gets the value current at that moment, not
     * necessarily the one passed to the superclass.
     */
    public void actionPerformed(ActionEvent e) {
        BrowserLauncher.openUrl(AppSettings.getBuyUrl());
    }
}
