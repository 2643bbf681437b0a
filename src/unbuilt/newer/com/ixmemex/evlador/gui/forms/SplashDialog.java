package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.AppIcons;
import com.ixmemex.evlador.gui.components.ImagePanel;
import com.ixmemex.evlador.gui.components.StatusPanel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.joda.time.DateTime;

public class SplashDialog extends JDialog implements SplashView {
    private JPanel rootPanel;
    private JLabel productLabel;
    private JLabel licenseLabel;
    private JLabel copyrightLabel;
    private StatusPanel progressPanel;

    /**
     * The parent argument only positions the dialog; the owner is the new SplashFrame carrying the
     * app title and icons. The placeholder texts set in setupUI are replaced here. pack sizes the
     * dialog from the root panel's preferred size of 420 by 360 before it is centred.
     */
    public SplashDialog(JFrame parent) {
        super(new SplashFrame(AppConstants.APP_TITLE, AppIcons.getInstance().getIconImages()));
        setupUI();

        setContentPane(rootPanel);
        setModal(false);
        setUndecorated(true);

        productLabel.setText(AppConstants.PRODUCT_NAME + " " + AppConstants.VERSION);
        copyrightLabel.setText(copyrightText());
        licenseLabel.setText(licenseText());

        pack();
        setLocationRelativeTo(parent);
    }

    private static String copyrightText() {
        // The end year comes from the current clock each time a dialog is built.
        return "© 2008-" + new DateTime().getYear() + " Example Software Ltd. All rights reserved.";
    }

    /**
     * Returns empty text when licence info is hidden. With no stored username it returns the trial
     * text; otherwise it returns the translated licensed-to text containing the username.
     */
    private static String licenseText() {
        if (AppConstants.HIDE_LICENSE_INFO) {
            return "";
        } else {
            String registeredUsername = Preferences.getString(UserDefaults.USERNAME);
            if (registeredUsername == null) {
                return Translations.get("openingdialog.trialversion");
            } else {
                return Translations.get("openingdialog.licensedto", registeredUsername);
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        progressPanel.setProgress(progress);
    }

    @Override
    public void close() {
        setVisible(false);
        dispose();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Every hide, including the one from close, disposes the owning SplashFrame; getParent
        // returns the owner passed to the super constructor.
        if (!visible) {
            ((SplashFrame)getParent()).dispose();
        }
    }

    private void createImagePanel() {
        // The root panel is an ImagePanel that draws the splash image; its fixed preferred size
        // sets the dialog size on pack.
        final java.awt.Image image = Icons.loadImage("splashscreen");
        rootPanel = new ImagePanel(image, ImagePanel.Type.PLAIN);
        rootPanel.setPreferredSize(new Dimension(420, 360));
    }

    /** Builds the form's components. */
    private void setupUI() {
        createImagePanel();
        // A root grid of three rows: a growing spacer in row 0 pushes the content down, the
        // progress panel takes row 1 and the text panel row 2.
        rootPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
        rootPanel.setBackground(new Color(-16247285));
        final Spacer spacer1 = new Spacer();
        rootPanel.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(4, 1, new Insets(15, 15, 15, 15), -1, -1));
        panel1.setOpaque(false);
        rootPanel.add(panel1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        productLabel = new JLabel();
        // A null font name keeps the label's own family at size 14; the result is null only if the
        // label has no font, and then the label keeps its default.
        Font productLabelFont = this.resolveFont(null, Font.PLAIN, 14, productLabel.getFont());
        if (productLabelFont != null) {
            productLabel.setFont(productLabelFont);
        }
        productLabel.setForeground(new Color(-1));
        productLabel.setText("<Product Name> <version>");
        panel1.add(productLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        licenseLabel = new JLabel();
        Font licenseLabelFont = this.resolveFont(null, Font.PLAIN, 14, licenseLabel.getFont());
        if (licenseLabelFont != null) {
            licenseLabel.setFont(licenseLabelFont);
        }
        licenseLabel.setForeground(new Color(-1));
        licenseLabel.setText("Licensed to <name>");
        panel1.add(licenseLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        copyrightLabel = new JLabel();
        Font copyrightLabelFont = this.resolveFont(null, Font.PLAIN, 11, copyrightLabel.getFont());
        if (copyrightLabelFont != null) {
            copyrightLabel.setFont(copyrightLabelFont);
        }
        copyrightLabel.setForeground(new Color(-1));
        copyrightLabel.setText("Copyright text");
        panel1.add(copyrightLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 15), null, null, 0, false));
        progressPanel = new StatusPanel();
        rootPanel.add(progressPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * Uses fontName only if it can display 'a' and '1'; otherwise it uses the current font's name.
     * A negative style or size keeps the current value. For example, (null, PLAIN, 14, f) gives
     * f's family, plain, at size 14. On macOS a plain Font is built; elsewhere
     * StyleContext.getFont is used, which may return a composite font with fallback glyphs. The
     * result is wrapped as a FontUIResource unless it already is one.
     */
    private Font resolveFont(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

    public JComponent getContentRoot() {
        return rootPanel;
    }

    static class SplashFrame extends JFrame {
        /**
         * The frame is undecorated and shown at once as the splash dialog's owner; the dialog's
         * setVisible(false) disposes it.
         */
        SplashFrame(String titleParameter, List<? extends Image> iconImagesList) {
            super(titleParameter);
            setUndecorated(true);
            setVisible(true);
            setLocationRelativeTo(null);
            setIconImages(iconImagesList);
        }
    }

}
