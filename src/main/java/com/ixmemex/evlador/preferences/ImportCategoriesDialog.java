/*
 * Modal dialog where the user ticks which preference categories to import, from seven check boxes
 * that all start selected. buildUi creates the components with placeholder English text; the
 * constructor then swaps in localized strings and fonts and wires the buttons, so buildUi must run
 * first. Only the import button sets confirmed before disposing; cancel, the window close box and
 * Escape only dispose. Callers show the dialog, which blocks because it is modal, then read
 * isConfirmed and, if it is true, call buildCategories to get the check box states.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.export.SelectedImportCategories;
import com.ixmemex.evlador.translations.Messages2;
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
 * GUI Designer generated form.
 */
public class ImportCategoriesDialog
        extends JDialog
{
    /**
     * This is the root panel, built by buildUi and installed as the content pane.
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
     * The flag stays false unless the import button is pressed, so closing the dialog any other
     * way reads as a cancel.
     */
    private boolean confirmed = false;

    public ImportCategoriesDialog()
    {
        buildUi();

        setTitle(Messages2.getMessage("preferences.import.title"));
        setContentPane(contentPanel);
        setModal(true);
        // Pressing Enter in the dialog activates import, which confirms.
        getRootPane().setDefaultButton(importButton);

        WindowUtils.setWindowIcons(this);

        selectLabel.setFont(Fonts.getHeadingFont());
        selectLabel.setText(Messages2.getMessage("preferences.import.selectpreferencestoimport"));
        generalCheckBox.setFont(Fonts.getStandardFont());
        generalCheckBox.setText(Messages2.getMessage("preferences.general"));
        hudGeneralCheckBox.setFont(Fonts.getStandardFont());
        // The "HUD - " prefix is added in code, so the translations hold only the section names.
        hudGeneralCheckBox.setText("HUD - " + Messages2.getMessage("preferences.hud.general"));
        hudLayoutsCheckBox.setFont(Fonts.getStandardFont());
        hudLayoutsCheckBox.setText("HUD - " + Messages2.getMessage("preferences.hud.layouts"));
        hudColoursCheckBox.setFont(Fonts.getStandardFont());
        hudColoursCheckBox.setText("HUD - " + Messages2.getMessage("preferences.hud.colours"));
        hudPlayerIconsCheckBox.setFont(Fonts.getStandardFont());
        hudPlayerIconsCheckBox.setText("HUD - " + Messages2.getMessage("preferences.hud.icons"));
        pokerRoomsCheckBox.setFont(Fonts.getStandardFont());
        pokerRoomsCheckBox.setText(Messages2.getMessage("preferences.pokerrooms"));
        sharkScopeCheckBox.setFont(Fonts.getStandardFont());
        sharkScopeCheckBox.setText("SharkScope");
        importButton.setFont(Fonts.getStandardFont());
        importButton.setText(Messages2.getMessage("button.import"));
        cancelButton.setFont(Fonts.getStandardFont());
        cancelButton.setText(Messages2.getMessage("button.cancel"));

        importButton.addActionListener(e -> confirmImport());
        cancelButton.addActionListener(e -> cancel());

        // Closing through the window frame is routed to cancel instead of the default handling, so
        // every exit path other than import leaves confirmed false.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });

        // Escape pressed anywhere inside the content panel also cancels.
        contentPanel.registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * This is a standalone preview. Because the dialog is modal, setVisible blocks until it is
     * disposed, after which the JVM exits.
     */
    public static void main(String[] args)
    {
        ImportCategoriesDialog dialog = new ImportCategoriesDialog();
        dialog.pack();
        dialog.setVisible(true);
        System.exit(0);
    }

    private void confirmImport()
    {
        // The flag is set before dispose so it is already true when the caller's modal setVisible
        // returns.
        confirmed = true;
        dispose();
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    public SelectedImportCategories buildCategories()
    {
        // Each flag copies its check box's state at call time; chooseCategories calls this after
        // the dialog has closed.
        SelectedImportCategories selectedImportCategories = new SelectedImportCategories();
        selectedImportCategories.setGeneral(generalCheckBox.isSelected());
        selectedImportCategories.setHudGeneral(hudGeneralCheckBox.isSelected());
        selectedImportCategories.setHudLayouts(hudLayoutsCheckBox.isSelected());
        selectedImportCategories.setHudColours(hudColoursCheckBox.isSelected());
        selectedImportCategories.setHudPlayerIcons(hudPlayerIconsCheckBox.isSelected());
        selectedImportCategories.setPokerRooms(pokerRoomsCheckBox.isSelected());
        selectedImportCategories.setSharkScope(sharkScopeCheckBox.isSelected());
        return selectedImportCategories;
    }

    private void cancel()
    {
        dispose();
    }

    private void buildUi()
    {
        contentPanel = new JPanel();
        // The panel has two rows in one column with a 10-pixel margin: row 0 holds the heading and
        // check boxes, and row 1 holds the button bar.
        contentPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        contentPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        // This spacer in column 0 wants to grow, pushing the button panel to the right edge.
        panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        // The true sixth argument gives both columns the same width, so the import and cancel
        // buttons match in size.
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        importButton = new JButton();
        importButton.setText("Import");
        panel2.add(importButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        cancelButton = new JButton();
        // The cancel text comes from the MessagesBundle resource and may carry an '&' mnemonic
        // marker. The constructor later replaces this text with the Messages2 string.
        setButtonText(cancelButton, getBundleString("MessagesBundle", "button.cancel"));
        panel2.add(cancelButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        // There are eight rows: the heading at row 0 and the seven category check boxes at rows 1
        // through 7, all anchored west.
        panel3.setLayout(new GridLayoutManager(8, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPanel.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        selectLabel = new JLabel();
        selectLabel.setText("Select preferences to import:");
        panel3.add(selectLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        generalCheckBox = new JCheckBox();
        // Every category starts ticked, so confirming without changes imports all seven.
        generalCheckBox.setSelected(true);
        generalCheckBox.setText("General");
        panel3.add(generalCheckBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        hudGeneralCheckBox = new JCheckBox();
        hudGeneralCheckBox.setSelected(true);
        hudGeneralCheckBox.setText("HUD - General");
        panel3.add(hudGeneralCheckBox, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        hudLayoutsCheckBox = new JCheckBox();
        hudLayoutsCheckBox.setSelected(true);
        hudLayoutsCheckBox.setText("HUD - Layouts");
        panel3.add(hudLayoutsCheckBox, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        hudColoursCheckBox = new JCheckBox();
        hudColoursCheckBox.setSelected(true);
        hudColoursCheckBox.setText("HUD - Colours");
        panel3.add(hudColoursCheckBox, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        hudPlayerIconsCheckBox = new JCheckBox();
        hudPlayerIconsCheckBox.setSelected(true);
        hudPlayerIconsCheckBox.setText("HUD - PlayerIcons");
        panel3.add(hudPlayerIconsCheckBox, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        pokerRoomsCheckBox = new JCheckBox();
        pokerRoomsCheckBox.setSelected(true);
        pokerRoomsCheckBox.setText("Poker Rooms");
        panel3.add(pokerRoomsCheckBox, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        sharkScopeCheckBox = new JCheckBox();
        sharkScopeCheckBox.setSelected(true);
        sharkScopeCheckBox.setText("SharkScope");
        panel3.add(sharkScopeCheckBox, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * This reflective handle is cached in a static field shared by all instances. It stays null
     * while the lookup fails, so a failing lookup is retried on every call.
     */
    private static Method dynamicBundleMethod = null;

    /**
     * @noinspection ALL
     */
    private String getBundleString(final String key, final String bundleBaseName)
    {
        // The value passed as key is used as the bundle base name, and bundleBaseName is the entry
        // read from it, as in the call with "MessagesBundle" and "button.cancel".
        ResourceBundle bundle;
        try
        {
            Class bundleClass;
            bundleClass = getClass();
            if (dynamicBundleMethod == null) {
                // Through reflection the class is needed only at run time; if it cannot be loaded
                // or invoked, the catch below takes over.
                dynamicBundleMethod = bundleClass.getClassLoader().loadClass("com.intellij.DynamicBundle").getMethod("getBundle", String.class, Class.class);
            }
            bundle = (ResourceBundle) dynamicBundleMethod.invoke(null, key, bundleClass);
        } catch (Exception e) {
            // Any failure, including an absent class, falls back to the standard ResourceBundle
            // lookup for the same base name, which throws MissingResourceException if that bundle
            // is missing.
            bundle = ResourceBundle.getBundle(key);
        }

        // getString throws MissingResourceException when the entry is absent.
        return bundle.getString(bundleBaseName);
    }

    private void setButtonText(final AbstractButton button, final String str)
    {
        // The loop strips '&' markers: the first '&' followed by a character other than '&' marks
        // the mnemonic, '&&' yields a literal '&', and a trailing '&' is dropped.
        StringBuffer buf = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for(int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '&') {
                // For example, "Save && &Exit" becomes "Save & Exit" with mnemonic 'E' at index 7,
                // and "&Cancel" becomes "Cancel" with 'C' at index 0.
                i++;
                if (i == str.length()) {
                    break;
                }
                // Only the first marker counts; a later "&x" loses its '&' but sets no mnemonic.
                if (!haveMnemonic && str.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = str.charAt(i);
                    // The index points into the stripped text, which is where the underline is
                    // drawn.
                    mnemonicIndex = buf.length();
                }
            }
            buf.append(str.charAt(i));
        }
        button.setText(buf.toString());
        // Without a marker, the button's mnemonic settings are left untouched.
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent getContentPanel()
    {
        // Returns the root panel that buildUi created.
        return contentPanel;
    }
}
