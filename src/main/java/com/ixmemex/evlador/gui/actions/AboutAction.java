/*
 * Menu action whose label is the translated about title filled in with AppConstants.VERSION; each
 * firing opens the about dialog's license view over the main frame, with a new AboutDialog every
 * time.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.AboutDialog;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class AboutAction extends AbstractAction {

    public AboutAction(){
        super(Translations.translate("about.title", AppConstants.VERSION));
    }

    public void actionPerformed(ActionEvent e) {
        JFrame mainFrame = Launcher.getInstance().getMainFrame();
        new AboutDialog().showLicenseDialog(mainFrame);
    }
}
