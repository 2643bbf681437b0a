/*
 * Action with a caller-supplied label that opens a fixed URL in the browser when fired.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.util.BrowserLauncher;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UrlAction extends AbstractAction {

  private final String url;

  public UrlAction(String text, String url) {
    super(text);
    this.url = url;
  }

  public void actionPerformed(ActionEvent e) {
    // The URL given at construction is passed unchanged to BrowserLauncher on each invocation.
    BrowserLauncher.open(url);
  }

}
