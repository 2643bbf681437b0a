/*
 * Opens one fixed URL, given at construction, through BrowserUtil each time it fires;
 * ForumLinkAction and HudTroubleshootingAction extend it with a label and a configured URL.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.util.BrowserUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UrlAction extends AbstractAction {

    private final String url;

    public UrlAction(String name, String url) {
        super(name);
        this.url = url;
    }

    public void actionPerformed(ActionEvent e) {
        BrowserUtil.openUrl(url);
    }
}
