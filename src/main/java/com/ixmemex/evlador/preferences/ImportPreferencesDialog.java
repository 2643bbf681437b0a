/*
 * Presents a modal dialog with seven check boxes, all ticked at the start, for picking which
 * preference categories to import, along with Import and Cancel buttons. The constructor builds
 * the component tree through $$$setupUI$$$, then replaces fonts and texts with translated ones and
 * wires up the buttons, the window close and Escape. Import sets the confirmed flag and disposes
 * the dialog; every other exit only disposes it, which leaves the flag false. Because the dialog
 * is modal, a caller's setVisible(true) returns once the dialog is disposed, and isConfirmed and
 * buildCategories then read the final choice from the check boxes, which still hold their state.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.export.SelectedImportCategories;
import com.ixmemex.evlador.translations.Translations;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * @noinspection ALL
 */
public class ImportPreferencesDialog extends JDialog {
    /**
     * All components are created and placed in $$$setupUI$$$; they stay null until the constructor
     * has called it.
     */
    private JPanel contentPanel;
    private JButton importButton;
    private JButton cancelButton;
    private JLabel selectLabel;
    private JCheckBox generalCheckBox;
    private JCheckBox hudGeneralCheckBox;
    private JCheckBox hudLayoutsCheckBox;
    private JCheckBox hudColoursCheckBox;
    private JCheckBox hudPlayerIconsCheckBox;
    private JCheckBox pokerRoomsCheckBox;
    private JCheckBox sharkScopeCheckBox;

    /**
     * Set only by the Import button; it stays false for Cancel, Escape and closing the window.
     */
    private boolean confirmed = false;

    public ImportPreferencesDialog() {
        // Must run first: every statement below uses the components it creates, and contentPanel
        // would otherwise be null for setContentPane.
        $$$setupUI$$$();
        setTitle(Translations.getText("preferences.import.title"));
        setContentPane(contentPanel);
        // Modal, so setVisible(true) blocks the caller until dispose; the import flow relies on
        // this before it reads the result.
        setModal(true);
        // Pressing Enter triggers the Import button, which confirms the dialog.
        getRootPane().setDefaultButton(importButton);
        WindowHelper.setWindowIcons(this);

        // Replaces the placeholder texts set in $$$setupUI$$$ with translated ones; the HUD
        // entries get a fixed "HUD - " prefix, and SharkScope keeps its fixed name.
        selectLabel.setFont(FontUtils.getTitleLabelFont());
        selectLabel.setText(Translations.getText("preferences.import.selectpreferencestoimport"));
        generalCheckBox.setFont(FontUtils.getNormalLabelFont());
        generalCheckBox.setText(Translations.getText("preferences.general"));
        hudGeneralCheckBox.setFont(FontUtils.getNormalLabelFont());
        hudGeneralCheckBox.setText("HUD - " + Translations.getText("preferences.hud.general"));
        hudLayoutsCheckBox.setFont(FontUtils.getNormalLabelFont());
        hudLayoutsCheckBox.setText("HUD - " + Translations.getText("preferences.hud.layouts"));
        hudColoursCheckBox.setFont(FontUtils.getNormalLabelFont());
        hudColoursCheckBox.setText("HUD - " + Translations.getText("preferences.hud.colours"));
        hudPlayerIconsCheckBox.setFont(FontUtils.getNormalLabelFont());
        hudPlayerIconsCheckBox.setText("HUD - " + Translations.getText("preferences.hud.icons"));
        pokerRoomsCheckBox.setFont(FontUtils.getNormalLabelFont());
        pokerRoomsCheckBox.setText(Translations.getText("preferences.pokerrooms"));
        sharkScopeCheckBox.setFont(FontUtils.getNormalLabelFont());
        sharkScopeCheckBox.setText("SharkScope");
        importButton.setFont(FontUtils.getNormalLabelFont());
        importButton.setText(Translations.getText("button.import"));
        cancelButton.setFont(FontUtils.getNormalLabelFont());
        cancelButton.setText(Translations.getText("button.cancel"));

        importButton.addActionListener(event -> confirmImport());
        cancelButton.addActionListener(event -> cancelImport());
        // Closing from the title bar does nothing by default and instead goes through
        // cancelImport, so every way of dismissing the dialog behaves the same.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                cancelImport();
            }
        });

        // Escape cancels whenever focus is anywhere inside contentPanel, such as on a check box or
        // a button.
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        contentPanel.registerKeyboardAction(event -> cancelImport(), escapeKeyStroke, condition);
    }

    /**
     * Shows the dialog on its own and exits the JVM after it closes; the result is ignored.
     */
    public static void main(String[] args) {
        ImportPreferencesDialog dialog = new ImportPreferencesDialog();
        dialog.pack();
        dialog.setVisible(true);
        System.exit(0);
    }

    private void confirmImport() {
        // The flag is set before dispose, so it is already true when the caller's blocked
        // setVisible returns.
        this.confirmed = true;
        dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Copies each check box into the matching category flag; if nothing was changed, all seven are
     * true. It is valid after dispose because disposing keeps component state.
     */
    public SelectedImportCategories buildCategories() {
        SelectedImportCategories categories = new SelectedImportCategories();
        categories.setGeneral(generalCheckBox.isSelected());
        categories.setHudGeneral(hudGeneralCheckBox.isSelected());
        categories.setHudLayouts(hudLayoutsCheckBox.isSelected());
        categories.setHudColours(hudColoursCheckBox.isSelected());
        categories.setHudPlayerIcons(hudPlayerIconsCheckBox.isSelected());
        categories.setPokerRooms(pokerRoomsCheckBox.isSelected());
        categories.setSharkScope(sharkScopeCheckBox.isSelected());
        return categories;
    }

    /**
     * Leaves confirmed as it is, so the flag stays false unless Import was pressed.
     */
    private void cancelImport() {
        dispose();
    }

    /**
     * Builds the form's panels, buttons and check boxes.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // contentPanel is a two-row grid with 10-pixel margins: row 0 holds the heading and check
        // boxes, and row 1 holds the button bar.
        contentPanel = new JPanel();
        contentPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
        final JPanel panel1 = new JPanel();
        // The button bar puts a growing spacer in column 0, which pushes the button panel to the
        // right edge.
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        contentPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        // The true flag gives both grid columns the same width, so Import and Cancel are equally
        // wide.
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        importButton = new JButton();
        // These literal texts are placeholders; the constructor replaces them with translations.
        importButton.setText("Import");
        panel2.add(importButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        cancelButton = new JButton();
        // The Cancel text comes from MessagesBundle and may carry an ampersand mnemonic, which
        // setButtonText parses; the constructor later sets this text again.
        this.setButtonText(cancelButton, this.getBundleString("MessagesBundle", "button.cancel"));
        panel2.add(cancelButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        // Eight rows: the heading in row 0 and one check box in each of rows 1 to 7, all anchored
        // to the left.
        panel3.setLayout(new GridLayoutManager(8, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPanel.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        selectLabel = new JLabel();
        selectLabel.setText("Select preferences to import:");
        panel3.add(selectLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        generalCheckBox = new JCheckBox();
        // Every check box starts selected, so confirming without changes imports every category.
        generalCheckBox.setSelected(true);
        generalCheckBox.setText("General");
        panel3.add(generalCheckBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        hudGeneralCheckBox = new JCheckBox();
        hudGeneralCheckBox.setSelected(true);
        hudGeneralCheckBox.setText("HUD - General");
        panel3.add(hudGeneralCheckBox, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        hudLayoutsCheckBox = new JCheckBox();
        hudLayoutsCheckBox.setSelected(true);
        hudLayoutsCheckBox.setText("HUD - Layouts");
        panel3.add(hudLayoutsCheckBox, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        hudColoursCheckBox = new JCheckBox();
        hudColoursCheckBox.setSelected(true);
        hudColoursCheckBox.setText("HUD - Colours");
        panel3.add(hudColoursCheckBox, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        hudPlayerIconsCheckBox = new JCheckBox();
        hudPlayerIconsCheckBox.setSelected(true);
        hudPlayerIconsCheckBox.setText("HUD - PlayerIcons");
        panel3.add(hudPlayerIconsCheckBox, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        pokerRoomsCheckBox = new JCheckBox();
        pokerRoomsCheckBox.setSelected(true);
        pokerRoomsCheckBox.setText("Poker Rooms");
        panel3.add(pokerRoomsCheckBox, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        sharkScopeCheckBox = new JCheckBox();
        sharkScopeCheckBox.setSelected(true);
        sharkScopeCheckBox.setText("SharkScope");
        panel3.add(sharkScopeCheckBox, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    private static Method getBundleMethod = null;

    /**
     * @noinspection ALL
     */
    private String getBundleString(String bundleName, String key) {
        // Looks up the bundle through com.intellij.DynamicBundle.getBundle when that class can be
        // loaded, and otherwise through the standard ResourceBundle lookup; getString throws
        // MissingResourceException for an absent key.
        ResourceBundle bundle;
        try {
            Class<?> thisClass = getClass();
            // The Method is cached in a static field shared by all instances; a failed lookup
            // leaves it null, so the reflective attempt is repeated on every call.
            if (getBundleMethod == null) {
                getBundleMethod = thisClass.getClassLoader().loadClass("com.intellij.DynamicBundle").getMethod("getBundle", String.class, Class.class);
            }
            bundle = (ResourceBundle) getBundleMethod.invoke(null, bundleName, thisClass);
        } catch (Exception exc) {
            // Any exception ends up here, whether from a missing class, a missing method or a
            // failed invoke.
            bundle = ResourceBundle.getBundle(bundleName);
        }
        return bundle.getString(key);
    }

    /**
     * @noinspection ALL
     */
    private void setButtonText(AbstractButton component, String text) {
        // Removes ampersands and uses the character after the first single ampersand as the
        // mnemonic. Traced: &Cancel gives the text Cancel with mnemonic C at index 0; Save && Exit
        // gives Save & Exit with no mnemonic; &A&B gives AB with mnemonic A; a trailing lone
        // ampersand is dropped.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Skips the ampersand itself; a doubled one falls through and appends a single
                // literal ampersand.
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // This is an index into the stripped text, not the original, because it is
                    // taken before the character is appended.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent getRootComponent() {
        // Returns the same panel that the constructor installs as the content pane.
        return contentPanel;
    }
}
