/*
 * Shows read-only HTML with an empty 10-pixel margin and anti-aliased painting. Activated
 * hyperlinks are passed to BrowserLauncher to open in a browser.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.util.BrowserLauncher;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

public final class HtmlEditorPane extends JEditorPane
{
  public HtmlEditorPane(String content) {
    super("text/html", content);
    setEditable(false);
    // Resets the caret to the start so the pane opens scrolled to the top of the content.
    setCaretPosition(0);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    addHyperlinkListener(event -> {
      if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
        BrowserLauncher.openUrl(event.getURL());
      }
    });
  }

  @Override
  public void paint(Graphics g) {
    // Works on a copy of the Graphics so the anti-aliasing hint does not leak into the caller's
    // context; the copy is disposed after painting.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    super.paint(g2);
    g2.dispose();
  }
}
