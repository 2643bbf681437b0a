/*
 * Help-menu action that builds and shows a new log viewer on every trigger. The latest viewer is
 * kept in a static field shared by all instances of this action.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.forms.LogViewer;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenLogViewerAction extends AbstractAction
{
    private static LogViewer logViewer = null;

    public OpenLogViewerAction()
    {
        super(Translations.translate("menu.help.openlogviewer"));
    }

    public void actionPerformed(ActionEvent e)
    {
        logViewer = new LogViewer();
        logViewer.show();
    }

    public boolean accept(Object sender)
    {
        return false;
    }
}
