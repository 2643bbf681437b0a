package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.ActionButton;
import com.ixmemex.evlador.gui.actions.ThrowExceptionAction;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.Images;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class AboutDialog {

    public void show(final Window owner) {
        System.out.println("owner = " + owner);

        JDialog dialog = createDialog(owner);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    private JDialog createDialog(final Window owner) {
        ActionButton donateButton = createDonateButton();
        int currentYear = new DateTime().getYear();

        String userInfo;
        // Three cases fill the licence line. When AppSettings reports authentication, the line is
        // empty. Otherwise a stored username gives the licensed-to message with that name, and no
        // username gives the trial-version message.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            userInfo = "";
        } else {
            String username = Preferences.getString(UserDefaults.USERNAME);
            if (username == null) {
                userInfo = getMessage("openingdialog.trialversion");
            } else {
                userInfo = getMessage("openingdialog.licensedto", username);
            }
        }

        // A vertical box with 65-pixel side margins stacks the parts in display order, with
        // 10-pixel rigid gaps between them (5 pixels after the icon).
        Box contentBox =  BoxBuilder.createVertical()
                .setBorder(BorderFactory.createEmptyBorder(15, 65, 30, 65))
                .addRigidArea(10, 10)
                .add(createIconLabel())
                .addRigidArea(5, 5)
                .add(createLabel(AppSettings.APP_NAME, Fonts.getTitleFont()))
                .addRigidArea(10, 10)
                .add(createLabel("Version " + AppSettings.VERSION + " build " + AppSettings.BUILD_NUMBER, Fonts.getDefaultFont()))
                .addRigidArea(10, 10)
                .add(createLabel(userInfo, Fonts.getDefaultFont()))
                .addRigidArea(10, 10)
                .add(createLabel("\u00A9 2008-" + currentYear + " Example Corp", Fonts.getDefaultFont()))
                .add(createLabel(getMessage("aboutdialog.allrightsreserved"), Fonts.getDefaultFont()))
                .addRigidArea(10, 10)
                .add(donateButton)
                .addRigidArea(10, 10)
                .getBox();

        final JDialog newDialog = new JDialog(owner);
        newDialog.setModal(true);
        newDialog.setContentPane(contentBox);
        newDialog.setResizable(false);
        newDialog.pack();
        // The close button only hides the dialog, through the listener below. Hiding ends the
        // modal block in show but does not dispose the dialog.
        newDialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        newDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                newDialog.setVisible(false);
            }
        });

        WindowUtils.installCloseKeys(newDialog);

        return newDialog;
    }

    private JLabel createIconLabel() {
        Icon icon = Images.loadIcon("icons/icon_128x128.png");
        JLabel label = new JLabel(icon);
        // Alignment 0.5 centres each item horizontally within the vertical box.
        label.setAlignmentX(0.5f);
        label.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                boolean shift = e.isShiftDown();
                boolean command = e.isMetaDown();
                // Pressing on the icon while holding both shift and meta (command) calls
                // ThrowExceptionAction.throwException; any other press does nothing.
                if (shift && command) {
                    ThrowExceptionAction action = new ThrowExceptionAction();
                    action.throwException();
                }
            }
        });
        return label;
    }

    private ActionButton createDonateButton() {
        // The button's label is the same localised URL that it opens.
        ActionButton button = new ActionButton(new AbstractAction(AppSettings.getLocalisedProductUrl()) {
            public void actionPerformed(ActionEvent e) {
                BrowserLauncher.openUrl(AppSettings.getLocalisedProductUrl());
            }
        });
        button.setAlignmentX(0.5f);
        return button;
    }

    private JLabel createLabel(String text, Font font) {
        JLabel label = new JLabel(text);
        label.setFont(font);
        // Centring both the text within the label and the label within the box keeps lines of
        // different widths on one axis.
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setAlignmentX(0.5f);
        return label;
    }

}
