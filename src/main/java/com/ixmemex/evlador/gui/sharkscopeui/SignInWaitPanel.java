/*
 * Builds the waiting screen shown during sign-in. It stacks a logo, a busy spinner and a
 * translated "signing in" label down the centre of a panel from WindowHelper. The spinner starts
 * idle; callers take it from getBusyLabel to start and stop the animation.
 */
package com.ixmemex.evlador.gui.sharkscopeui;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.swingx.JXBusyLabel;

public class SignInWaitPanel {

    private final JComponent panel;
    private final JXBusyLabel busyLabel;

    public SignInWaitPanel() {
        JLabel searchingLabel = new JLabel(Translations.translate("signin.signingin"));
        searchingLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        searchingLabel.setForeground(Color.WHITE);
        searchingLabel.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGE_LABEL));

        JLabel logo = new JLabel(Icons.createIcon("logo.png"));
        logo.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Starts idle so nothing animates until a caller turns it on.
        busyLabel = createBusyLabel();
        busyLabel.setBusy(false);
        busyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        panel = WindowHelper.createDisclaimerPanel();
        panel.setLayout(new BorderLayout());

        // Gaps of 40, 10 and 30 pixels separate the items, and the trailing glue takes up the
        // spare height so the stack stays near the top.
        Box box = BoxBuilder.vertical()
                .strut(40).add(logo)
                .strut(10).add(busyLabel)
                .strut(30).add(searchingLabel).glue().build();
        panel.add(box, BorderLayout.CENTER);
    }

    private JXBusyLabel createBusyLabel() {
        // A 60 by 60 spinner painted white to match the white label text.
        JXBusyLabel busyLabel = new JXBusyLabel(new Dimension(60, 60));
        busyLabel.getBusyPainter().setBaseColor(Color.WHITE);
        return busyLabel;
    }

    public JComponent getPanel() {
        return panel;
    }

    public JXBusyLabel getBusyLabel() {
        return busyLabel;
    }
}
