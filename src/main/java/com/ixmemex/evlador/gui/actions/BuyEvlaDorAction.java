/*
 * Help-menu action that opens the purchase URL from AppConstants in the browser; its label is a
 * translation with the product name filled in.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;

import java.awt.event.ActionEvent;

public class BuyEvlaDorAction extends UrlAction {

    public BuyEvlaDorAction() {
        super(Translations.translate("menu.help.buypokercopilot", AppConstants.PRODUCT_NAME), AppConstants.getBuyUrl());
    }

    /**
     * Opens the URL through BrowserUtil itself, reading AppConstants.getBuyUrl() again at click
     * time.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        BrowserUtil.openUrl(AppConstants.getBuyUrl());
    }
}
