/*
 * Builds a fixed-size grid that counts by table type (ring games, tournaments) against chip type
 * (play money, cash), with a totals column and a totals row. Every value cell starts as the
 * placeholder "Label", and callers fill it through the getters. The cells in the totals row and
 * column get a bold font from deriveFont. getMessage and setLabelText turn bundle keys into header
 * text, and main shows the form alone in its own window.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.translations.Translations;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

public class DatabaseSummaryForm {
    /**
     * Root panel holding every label; both getMainPanel and getComponent return it.
     */
    private JPanel mainPanel;
    private JLabel ringGamesPlayMoneyValue;
    private JLabel ringGamesCashValue;
    private JLabel ringGamesTotal;
    private JLabel tournamentsPlayMoneyValue;
    private JLabel tournamentsCashValue;
    private JLabel tournamentsTotal;
    private JLabel totalPlayMoneyValue;
    private JLabel totalCashValue;
    private JLabel grandTotal;

    public DatabaseSummaryForm() {
        initComponents();
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * The getters hand out the live value labels so a caller can set their text after
     * construction; the constructor gives none of them real data.
     */
    public JLabel getRingGamesPlayMoneyValue() {
        return ringGamesPlayMoneyValue;
    }
    public JLabel getRingGamesCashValue() {
        return ringGamesCashValue;
    }
    public JLabel getRingGamesTotal() {
        return ringGamesTotal;
    }
    public JLabel getTournamentsPlayMoneyValue() {
        return tournamentsPlayMoneyValue;
    }
    public JLabel getTournamentsCashValue() {
        return tournamentsCashValue;
    }
    public JLabel getTournamentsTotal() {
        return tournamentsTotal;
    }
    public JLabel getTotalPlayMoneyValue() {
        return totalPlayMoneyValue;
    }
    public JLabel getTotalCashValue() {
        return totalCashValue;
    }
    public JLabel getGrandTotal() {
        return grandTotal;
    }

    private void initComponents() {
        mainPanel = new JPanel();
        // Four by four with 10-pixel insets: row 0 and column 0 hold headers, rows 1–2 by columns
        // 1–2 hold values per type, column 3 holds row totals and row 3 holds column totals,
        // ending at grandTotal in the corner.
        mainPanel.setLayout(new GridLayoutManager(4, 4, new Insets(10, 10, 10, 10), -1, -1));
        // Minimum and preferred size are both pinned to 380 by 119, so pack() in main sizes the
        // window around that.
        mainPanel.setMinimumSize(new Dimension(380, 119));
        mainPanel.setPreferredSize(new Dimension(380, 119));
        mainPanel.setRequestFocusEnabled(false);
        final JLabel label1 = new JLabel();
        setLabelText(label1, getMessage("MessagesBundle", "filter.tabletype.ringgames"));
        mainPanel.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        setLabelText(label2, getMessage("MessagesBundle", "filter.tabletype.tournaments"));
        mainPanel.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label3 = new JLabel();
        setLabelText(label3, getMessage("MessagesBundle", "filter.chiptype.playmoney"));
        mainPanel.add(label3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label4 = new JLabel();
        setLabelText(label4, getMessage("MessagesBundle", "filter.chiptype.cash"));
        mainPanel.add(label4, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label5 = new JLabel();
        // Both "Total" headers are set as literal text, unlike the other headers, which come from
        // the bundle.
        label5.setText("Total");
        mainPanel.add(label5, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label6 = new JLabel();
        label6.setText("Total");
        mainPanel.add(label6, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        ringGamesPlayMoneyValue = new JLabel();
        ringGamesPlayMoneyValue.setText("Label");
        mainPanel.add(ringGamesPlayMoneyValue, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        ringGamesCashValue = new JLabel();
        ringGamesCashValue.setText("Label");
        mainPanel.add(ringGamesCashValue, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        ringGamesTotal = new JLabel();
        // A null name, BOLD and size -1 keep the label's font name and size and switch only the
        // style to bold; a null result leaves the default font in place.
        Font ringGamesTotalFont = deriveFont(null, Font.BOLD, -1, ringGamesTotal.getFont());
        if (ringGamesTotalFont != null) ringGamesTotal.setFont(ringGamesTotalFont);
        ringGamesTotal.setText("Label");
        mainPanel.add(ringGamesTotal, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tournamentsPlayMoneyValue = new JLabel();
        tournamentsPlayMoneyValue.setText("Label");
        mainPanel.add(tournamentsPlayMoneyValue, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tournamentsCashValue = new JLabel();
        tournamentsCashValue.setText("Label");
        mainPanel.add(tournamentsCashValue, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tournamentsTotal = new JLabel();
        Font tournamentsTotalFont = deriveFont(null, Font.BOLD, -1, tournamentsTotal.getFont());
        if (tournamentsTotalFont != null) tournamentsTotal.setFont(tournamentsTotalFont);
        tournamentsTotal.setText("Label");
        mainPanel.add(tournamentsTotal, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        totalPlayMoneyValue = new JLabel();
        Font totalPlayMoneyValueFont = deriveFont(null, Font.BOLD, -1, totalPlayMoneyValue.getFont());
        if (totalPlayMoneyValueFont != null) totalPlayMoneyValue.setFont(totalPlayMoneyValueFont);
        totalPlayMoneyValue.setText("Label");
        mainPanel.add(totalPlayMoneyValue, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        totalCashValue = new JLabel();
        Font totalCashValueFont = deriveFont(null, Font.BOLD, -1, totalCashValue.getFont());
        if (totalCashValueFont != null) totalCashValue.setFont(totalCashValueFont);
        totalCashValue.setText("Label");
        mainPanel.add(totalCashValue, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        grandTotal = new JLabel();
        Font grandTotalFont = deriveFont(null, Font.BOLD, -1, grandTotal.getFont());
        if (grandTotalFont != null) grandTotal.setFont(grandTotalFont);
        grandTotal.setText("Label");
        mainPanel.add(grandTotal, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * Builds a font from a base font. A null fontName, or one whose test font cannot display both
     * 'a' and '1', falls back to the base name, and a negative style or size keeps the base's
     * value. Example: (null, BOLD, -1, 12-point base) gives the base name, bold, 12 point. The
     * result is null only when the base is null.
     */
    private Font deriveFont(String fontName, int style, int sizeOrig, Font variableLabelFont) {
        if (variableLabelFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = variableLabelFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = variableLabelFont.getName();
            }
        }
        Font font = new Font(resultName, (style >= 0) ? style : variableLabelFont.getStyle(),
                sizeOrig >= 0 ? sizeOrig : variableLabelFont.getSize());
        // The os.name check is case-insensitive under an English locale; on macOS a plain Font is
        // built, and elsewhere StyleContext.getFont supplies it.
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac
                ? new Font(font.getFamily(), font.getStyle(), font.getSize())
                : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        // Wrapping in FontUIResource marks the font as a look-and-feel default, which a later
        // look-and-feel install may replace.
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

    /**
     * Static cache of the reflected getBundle method, shared by instances; it stays null while
     * DynamicBundle is unavailable, so those calls repeat the lookup.
     */
    private static Method getBundleMethod = null;

    /**
     * Prefers DynamicBundle.getBundle, found by name through this class's loader and passed this
     * class. On any failure it uses ResourceBundle.getBundle with the default locale, and a key
     * missing from the chosen bundle still throws MissingResourceException.
     */
    private String getMessage(String resourceBundle, String bundleKey) {
        ResourceBundle bundle;
        try {
            Class<?> thisClass = getClass();
            if (getBundleMethod == null) {
                Class<?> dynamicBundle = thisClass.getClassLoader().loadClass("com.intellij.DynamicBundle");
                getBundleMethod = dynamicBundle.getMethod("getBundle", String.class, Class.class);
            }
            bundle = (ResourceBundle) getBundleMethod.invoke(null, resourceBundle, thisClass);
        } catch (Exception ignored) {
            bundle = ResourceBundle.getBundle(resourceBundle);
        }
        return bundle.getString(bundleKey);
    }

    /**
     * Removes '&' mnemonic markers and applies the first one: "&Cash" shows "Cash" with displayed
     * mnemonic 'C' at index 0, "A&&B" shows "A&B" without one, and "X&" drops the trailing '&'.
     */
    private void setLabelText(JLabel label, String text) {
        int i;
        StringBuffer _buffer = new StringBuffer();
        boolean _mnemonicSet = false;
        char _mnemonic = '\0';
        int _mnemonicIndex = -1;
        for (i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                // A marker after the first one, or a doubled "&&", only removes the '&' and keeps
                // the next character as plain text.
                if (!_mnemonicSet && text.charAt(i) != '&') {
                    _mnemonicSet = true;
                    _mnemonic = text.charAt(i);
                    _mnemonicIndex = _buffer.length();
                }
            }
            _buffer.append(text.charAt(i));
        }
        label.setText(_buffer.toString());
        if (_mnemonicSet) {
            // The index pins the underline to the marked position rather than to the first
            // matching letter in the text.
            label.setDisplayedMnemonic(_mnemonic);
            label.setDisplayedMnemonicIndex(_mnemonicIndex);
        }
    }

    /**
     * Returns the same panel as getMainPanel.
     */
    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Shows the form alone: the title joins two translated strings, the second in parentheses, and
     * closing the window exits the JVM.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("");
        frame.setTitle(Translations.translate("menu.tools.databasesummary") + "(" + Translations.translate("databasesummary.handsplayed") + ")");
        frame.setContentPane(new DatabaseSummaryForm().mainPanel);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // pack runs before setLocationRelativeTo(null), so the frame's final size is known when it
        // is centered on the screen, and WindowHelper.keepOnScreen is applied before the frame
        // becomes visible.
        frame.pack();
        frame.setLocationRelativeTo(null);
        WindowHelper.keepOnScreen(frame);
        frame.setVisible(true);
    }

}
