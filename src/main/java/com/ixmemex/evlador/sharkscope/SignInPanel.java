/*
 * Builds the static Swing screen shown during sign-in: a background panel holding a vertical box
 * with a logo, a spinner and a white title, stacked top-down. The spinner starts idle, so callers
 * fetch it through getBusyLabel to start and stop it. The trailing vertical glue pushes the
 * content toward the top of the center area.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.swingx.JXBusyLabel;

public class SignInPanel {

    private final JComponent panel;
    private final JXBusyLabel busyLabel;

    public SignInPanel() {
        JLabel titleLabel = new JLabel(Messages2.getMessage("signin.signingin"));
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGE_LABEL));

        JLabel logoLabel = new JLabel(Images.loadIcon("logo.png"));
        logoLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        busyLabel = createBusyLabel();
        // Created idle; whoever starts the sign-in must switch it on.
        busyLabel.setBusy(false);
        busyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        panel = WindowUtils.createBackgroundPanel();
        panel.setLayout(new BorderLayout());

        // The struts give fixed pixel gaps of 40 above the logo, 10 before the spinner and 30
        // before the title.
        Box box = BoxBuilder.createVertical()
                .addVerticalStrut(40)
                .add(logoLabel)
                .addVerticalStrut(10)
                .add(busyLabel)
                .addVerticalStrut(30)
                .add(titleLabel)
                .addVerticalGlue()
                .getBox();

        panel.add(box, BorderLayout.CENTER);
    }

    private JXBusyLabel createBusyLabel() {
        // A 60 by 60 spinner painted white to match the white title on the background panel.
        Dimension size = new Dimension(60, 60);
        JXBusyLabel label = new JXBusyLabel(size);
        label.getBusyPainter().setBaseColor(Color.WHITE);
        return label;
    }

    public JComponent getPanel() {
        return panel;
    }

    public JXBusyLabel getBusyLabel() {
        return busyLabel;
    }

}
