/*
 * Icon-only action that shows help bubbles for the page the main frame controller reports as
 * selected, keyed by that page's key. createHelpButton wraps a new instance in a flat button with
 * a translated tooltip, aligned to the top right for box layouts.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.PageComponent;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import org.jetbrains.annotations.NotNull;

public class HelpAction extends AbstractAction {
    public HelpAction() {
        // The empty name leaves the help icon as the only content.
        super("", Icons.createIcon("help@2x.png"));
    }

    @NotNull
    public static JButton createHelpButton() {
        final JButton helpButton = WindowHelper.createFlatButton(new HelpAction());

        helpButton.setToolTipText(Translations.translate("onboarding.help.tooltip"));
        helpButton.setAlignmentY(Component.TOP_ALIGNMENT);
        helpButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return helpButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final PageComponent panel = Launcher.getInstance().getMainFrameController().getSelectedScreen();
        // When no screen is selected the click does nothing.
        if (panel != null) {
            HelpBubbles.showHelp(panel.getKey());
        }
    }
}
