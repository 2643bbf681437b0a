package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.actions.ThrowExceptionAction;
import com.ixmemex.evlador.gui.components.ActionButton;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.Icons;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class AboutDialog {

    /**
     * Because the dialog is modal, this returns only after the dialog is hidden by closing it.
     * Each call builds a new dialog, so the license line and year are read again every time.
     */
    public void showLicenseDialog(Window getWindowAncestor) {
        Log.info("License dialog info: " + getWindowAncestor);
        JDialog dialog = buildDialog(getWindowAncestor);
        dialog.setLocationRelativeTo(getWindowAncestor);
        dialog.setVisible(true);
    }

    /**
     * The license line's text depends on AppConstants.hideLicenseInfo and on the stored username.
     * All other rows come from constants, translations or the clock.
     */
    private JDialog buildDialog(Window owner) {

        final ActionButton copyrightLink = createCopyButton();

        String licenseKey;
        int year = new DateTime().getYear();

        // When the flag is set, the license line is left as an empty label rather than removed, so
        // the layout spacing stays the same.
        if (AppConstants.hideLicenseInfo) {
            licenseKey = "";
        } else {
            String username = Preferences.getString(UserDefaults.USERNAME);
            // A missing username is read as a trial installation.
            if (username == null) {
                licenseKey = Translations.get("openingdialog.trialversion");
            } else {
                licenseKey = Translations.get("openingdialog.licensedto", username);
            }
        }

        Box box = BoxBuilder.vertical().border(BorderFactory.createEmptyBorder(15, 65, 30, 65))
                .space(10, 10).add(createLogo())
                .space(5, 5).add(createCenteredLabel(AppConstants.appName, FontUtils.getTitleLabelFont()))
                .space(10, 10).add(
                        createCenteredLabel("Version " + AppConstants.version + " build " + AppConstants.buildNumber, FontUtils.getNormalLabelFont()))
                .space(10, 10).add(createCenteredLabel(licenseKey, FontUtils.getNormalLabelFont()))
                .space(10, 10).add(createCenteredLabel("© 2008-" + year + " Example Corp", FontUtils.getNormalLabelFont()))
                .add(createCenteredLabel(Translations.get("aboutdialog.allrightsreserved"), FontUtils.getNormalLabelFont()))
                .space(10, 10).add(copyrightLink)
                .space(10, 10).build();
        final JDialog dialog = new JDialog(owner);
        // Modal, so setVisible in showLicenseDialog blocks until the dialog is hidden.
        dialog.setModal(true);
        dialog.setContentPane(box);
        dialog.setResizable(false);
        // pack sizes the window to the box. Since the dialog is not resizable, this packed size is
        // final.
        dialog.pack();
        // Closing the window only hides the dialog, through the listener below. The dialog is
        // never disposed here.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dialog.setVisible(false);
            }
        });
        WindowHelper.bindEscapeKey(dialog);
        return dialog;
    }

    /**
     * Mouse presses without both Shift and Meta held are ignored, so a plain click on the logo
     * does nothing.
     */
    private JLabel createLogo() {
        Icon icon = Icons.createIcon("icons/icon_128x128.png");
        final JLabel label = new JLabel(icon);
        // An alignment of 0.5 centres each component in the vertical box.
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        label.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                boolean shiftDown = e.isShiftDown();
                boolean commandDown = e.isMetaDown();

                // Shift+Meta click on the logo triggers a test exception
                if (shiftDown && commandDown) {
                    ThrowExceptionAction throwExceptionAction = new ThrowExceptionAction();
                    throwExceptionAction.throwException();
                }
            }
        });
        return label;
    }

    /**
     * The URL is read once for the button text and again on each click. Both reads use
     * AppConstants.getWebsiteUrl.
     */
    private ActionButton createCopyButton() {
        // The website address serves as both the button text and the target opened in the browser.
        final Action copyrightAction = new AbstractAction(AppConstants.getWebsiteUrl()) {

            public void actionPerformed(ActionEvent e) {
                BrowserUtil.openUrl(AppConstants.getWebsiteUrl());
            }

        };
        ActionButton copyrightLink = new ActionButton(copyrightAction);
        copyrightLink.setAlignmentX(Component.CENTER_ALIGNMENT);
        return copyrightLink;
    }

    /**
     * Two alignments are set for different jobs. Horizontal alignment centres the text inside the
     * label's own bounds, and the X alignment centres the label within the vertical box.
     */
    private JLabel createCenteredLabel(String text, Font font) {
        JLabel label = new JLabel(text);
        label.setFont(font);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        return label;
    }


}
