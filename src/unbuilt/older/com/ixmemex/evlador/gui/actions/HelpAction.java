/*
 * Icon-only action that opens onboarding help for the tab currently selected in the main frame.
 * createHelpButton wraps a new instance in an icon button with a localized tooltip, aligned top
 * and right for box layouts.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.SourceListComponent;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("serial")
public class HelpAction extends AbstractAction {

    public HelpAction() {
        // The name is empty so that only the help icon is shown.
        super("", Images.loadIcon("help@2x.png"));
    }

    @NotNull
    public static JButton createHelpButton() {
        JButton helpButton = WindowUtils.createIconButton(new HelpAction());
        helpButton.setToolTipText(Messages2.getMessage("onboarding.help.tooltip"));
        helpButton.setAlignmentY(Component.TOP_ALIGNMENT);
        helpButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return helpButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final SourceListComponent tab = Launcher.getInstance().getMainFrameController().getSelectedComponent();
        // When no tab is selected, no help is shown; otherwise the tab's key chooses which help to
        // open.
        if (tab != null) {
            OnboardingHelp.show(tab.getKey());
        }
    }

}
