package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.gui.actions.DeveloperTools;
import com.ixmemex.evlador.gui.components.ActionButton;
import com.ixmemex.evlador.gui.layout.ComponentBuilder;
import com.ixmemex.evlador.gui.fonts.FontManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Browser;
import com.ixmemex.evlador.util.Images;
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
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.joda.time.DateTime;

public class LicenseDialog {

    public void show(Window parentWindow) {
        Log.info("License dialog info: "+parentWindow);
        JDialog dialog = createDialog(parentWindow);
        dialog.setLocationRelativeTo(parentWindow);
        // Because the dialog is modal, this call returns only after the close handler hides it.
        dialog.setVisible(true);
    }

    private JDialog createDialog(Window parentWindow) {

        ActionButton siteButton = createSiteButton();
        int year = new DateTime().getYear();
        String versionString;
        // Licensed builds show an empty line. Otherwise, a stored username gives the licensed-to
        // text with that name filled in, and a null username gives the trial text.
        if (AppConstants.IS_LICENSED) {
            versionString = "";
        } else {
            String email = Preferences.getString(UserDefaults.USERNAME);
            if (email == null) {
                versionString = translate("openingdialog.trialversion");
            } else {
                versionString = translate("openingdialog.licensedto", email);
            }
        }

        // An empty border of 15, 65, 30, 65 pixels (top, left, bottom, right) surrounds the
        // entries, with 10-pixel or 5-pixel gaps between them; every entry sets its alignment to
        // center along x.
        JComponent box = ComponentBuilder.create()
                .setBorder(BorderFactory.createEmptyBorder(15, 65, 30, 65))
                .addGap(10, 10)
                .add(createIconLabel())
                .addGap(5, 5)
                .add(createCenteredLabel(AppConstants.APP_NAME, FontManager.getTitleFont()))
                .addGap(10, 10)
                .add(createCenteredLabel("Version " + AppConstants.VERSION + " build " + AppConstants.BUILD_NUMBER, FontManager.getDefaultFont()))
                .addGap(10, 10)
                .add(createCenteredLabel(versionString, FontManager.getDefaultFont()))
                .addGap(10, 10)
                .add(createCenteredLabel("\u00A9 2008-" + year + " Example Corp", FontManager.getDefaultFont()))
                .add(createCenteredLabel(translate("aboutdialog.allrightsreserved"), FontManager.getDefaultFont()))
                .addGap(10, 10)
                .add(siteButton)
                .addGap(10, 10)
                .build();

        final JDialog dialog = new JDialog(parentWindow);
        dialog.setModal(true);
        dialog.setContentPane(box);
        dialog.setResizable(false);
        dialog.pack();
        // Closing from the window frame goes through the listener below, which only hides the
        // dialog; hiding is what ends the modal wait in show.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dialog.setVisible(false);
            }
        });
        ComponentFactory.applyDefaults(dialog);
        return dialog;
    }

    private JLabel createIconLabel() {
        Icon image = Images.loadIcon("icons/icon_128x128.png");
        JLabel iconLabel = new JLabel(image);
        iconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        // A press with Shift and Meta both held opens DeveloperTools; any other press on the icon
        // does nothing.
        iconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                final boolean shiftDown = e.isShiftDown();
                final boolean metaDown = e.isMetaDown();
                if (shiftDown && metaDown) {
                    new DeveloperTools().show();
                }
            }
        });
        return iconLabel;
    }

    private ActionButton createSiteButton() {
        // The site URL is both the button's text and the address that Browser.open opens on click.
        ActionButton siteButton = new ActionButton(new AbstractAction(AppConstants.getSiteUrl()) {
            public void actionPerformed(ActionEvent e) {
                Browser.open(AppConstants.getSiteUrl());
            }
        });
        siteButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        return siteButton;
    }

    /**
     * setHorizontalAlignment centers the text within the label, while setAlignmentX centers the
     * label itself in a layout that honors alignment.
     */
    private JLabel createCenteredLabel(String text, Font font) {
        JLabel label = new JLabel(text);
        label.setFont(font);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        return label;
    }

}
