/*
 * Adds a right-click menu with a single copy item to a log text area. The listener is attached to
 * the area and builds a fresh menu on each popup trigger, showing it at the mouse position. The
 * copy action reads the area only when it is clicked, so it takes the selection current at that
 * moment.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

public class LogPopupListener extends MouseAdapter {

    final JTextArea textArea;

    public LogPopupListener(JTextArea textArea) {
        this.textArea = textArea;
    }

    /**
     * The popup trigger is checked on both press and release because platforms differ on which of
     * the two events carries it.
     */
    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);
        if (event.isPopupTrigger()) {
            showPopup(event);
        }
    }

    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
        if (event.isPopupTrigger()) {
            showPopup(event);
        }
    }

    private void showPopup(MouseEvent event) {
        final JPopupMenu popup = createPopupMenu(event.getLocationOnScreen());
        final Component component = event.getComponent();
        // JPopupMenu.show needs the invoker on screen, so the menu is skipped for a component that
        // is hidden or not displayable.
        if (component.isDisplayable() && component.isShowing()) {
            popup.show(component, event.getX(), event.getY());
        }
    }

    private JPopupMenu createPopupMenu(final Point locationOnScreen) {
        final JPopupMenu popupMenu = new JPopupMenu();

        popupMenu.add(new JMenuItem(new AbstractAction(Translations.get("handreplayer.copytoclipboard")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                String text;
                boolean fromSelection = false;
                text = textArea.getSelectedText();
                // A null or empty selection falls back to the whole text, so an empty area copies
                // an empty string.
                if (text != null && !text.isEmpty()) {
                    fromSelection = true;
                } else {
                    text = textArea.getText();
                }
                ClipboardUtils.copyText(text);
                Log.info("Log " + (fromSelection ? "selected text" : "content") + " copied to clipboard");
            }
        }));

        WindowHelper.applyMenuFont(popupMenu, FontUtils.getNormalLabelFont());
        popupMenu.setLocation(locationOnScreen);
        return popupMenu;
    }

}
