package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.AppIcons;
import com.ixmemex.evlador.gui.components.ImagePanel;
import com.ixmemex.evlador.gui.components.LoadingPanel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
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

  private JPanel contentPanel;
  private JLabel productLabel;
  private JLabel licenseLabel;
  private JLabel copyrightLabel;
  private LoadingPanel splashPanel;

  public SplashDialog(JFrame parent) {
    super(new SplashOwnerFrame(AppSettings.APP_NAME_FULL, AppIcons.getInstance().getIcons()));
    // The labels are created inside buildUi, so it must run before any setText call below, and
    // contentPanel must exist before setContentPane.
    buildUi();
    setContentPane(contentPanel);
    setModal(false);
    setUndecorated(true);

    productLabel.setText(AppSettings.APP_NAME_WITH_VERSION);
    copyrightLabel.setText(getCopyrightText());
    licenseLabel.setText(getLicenseText());

    // pack runs after the texts are set so the preferred sizes include them, and
    // setLocationRelativeTo needs the packed size to center the dialog over parent.
    pack();
    setLocationRelativeTo(parent);
  }

  private static String getCopyrightText() {
    return "© 2008-" + new DateTime().getYear() + " Sample Software Ltd. All rights reserved.";
  }

  /**
   * There are three outcomes: when the authenticated flag in AppSettings is set the license line
   * is blank, with no stored username the trial message is shown, and otherwise the licensed-to
   * message is filled with the stored username.
   */
  private static String getLicenseText() {
    if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
      return "";
    }

    String username = Preferences.getString(UserDefaults.USERNAME);
    if (username == null) {
      return Messages2.getMessage("openingdialog.trialversion");
    }

    return Messages2.getMessage("openingdialog.licensedto", username);
  }

  /**
   * Passes the value straight to the LoadingPanel, so any range or clamping is decided there.
   */
  public void setProgress(float progress) {
    splashPanel.setProgress(progress);
  }

  public void close() {
    setVisible(false);
    dispose();
  }

  /**
   * Hiding also disposes the SplashOwnerFrame owner, whichever path hides the dialog. The cast
   * holds because the constructor always passes a SplashOwnerFrame to super.
   */
  public void setVisible(boolean b) {
    super.setVisible(b);

    if (!b) {
      ((SplashOwnerFrame) getParent()).dispose();
    }
  }

  /**
   * Undecorated frame that is made visible and centered on screen at construction; it owns the
   * splash dialog and supplies the application title and icon images.
   */
  static class SplashOwnerFrame extends JFrame {
    SplashOwnerFrame(String title, List<? extends Image> icons) {
      super(title);
      setUndecorated(true);
      setVisible(true);
      setLocationRelativeTo(null);
      setIconImages(icons);
    }
  }

  private void buildUi() {
    createUIComponents();
    contentPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
    contentPanel.setBackground(new Color(-16247285));
    final Spacer spacer1 = new Spacer();
    contentPanel.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(4, 1, new Insets(15, 15, 15, 15), -1, -1));
    panel1.setOpaque(false);
    contentPanel.add(panel1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
    productLabel = new JLabel();
    Font productLabelFont = this.deriveFont(null, Font.PLAIN, 14, productLabel.getFont());
    if (productLabelFont != null) productLabel.setFont(productLabelFont);
    productLabel.setForeground(new Color(-1));
    productLabel.setText("<Product Name> <version>");
    panel1.add(productLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    licenseLabel = new JLabel();
    Font licenseLabelFont = this.deriveFont(null, Font.PLAIN, 14, licenseLabel.getFont());
    if (licenseLabelFont != null) licenseLabel.setFont(licenseLabelFont);
    licenseLabel.setForeground(new Color(-1));
    licenseLabel.setText("Licensed to <name>");
    panel1.add(licenseLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    copyrightLabel = new JLabel();
    Font copyrightLabelFont = this.deriveFont(null, Font.PLAIN, 11, copyrightLabel.getFont());
    if (copyrightLabelFont != null) copyrightLabel.setFont(copyrightLabelFont);
    copyrightLabel.setForeground(new Color(-1));
    copyrightLabel.setText("Copyright text");
    panel1.add(copyrightLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final Spacer spacer2 = new Spacer();
    panel1.add(spacer2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 15), null, null, 0, false));
    splashPanel = new LoadingPanel();
    contentPanel.add(splashPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
  }

  /**
   * Derives a font from the current one; falls back to the current font's name
   * when the requested font cannot display basic characters.
   */
  private Font deriveFont(String fontName, int style, int size, Font currentFont) {
    // With no current font it returns null, and each caller then leaves the label's font
    // unchanged.
    if (currentFont == null) return null;
    String resultName;
    if (fontName == null) {
      resultName = currentFont.getName();
    } else {
      // Probes the requested font with 'a' and '1'; if either cannot be drawn, the current font's
      // name is used instead.
      Font testFont = new Font(fontName, Font.PLAIN, 10);
      if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
        resultName = fontName;
      } else {
        resultName = currentFont.getName();
      }
    }
    // A negative style or size keeps the current value; for example, PLAIN and 14 applied to a
    // 12-point bold font give a 14-point plain font.
    Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
    // Outside macOS the font comes from StyleContext, which can return a font with fallback glyph
    // support; on macOS a plain Font of the same family, style and size is built.
    Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
    return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
  }

  public JComponent getComponent() {
    return contentPanel;
  }

  /**
   * Must run first in buildUi because contentPanel must exist before its layout is set; pack sizes
   * the dialog from the 420x360 preferred size.
   */
  private void createUIComponents() {
    contentPanel = new ImagePanel(Images.loadToolkitImage("splashscreen"), ImagePanel.Type.PLAIN);
    contentPanel.setPreferredSize(new Dimension(420, 360));
  }

}
