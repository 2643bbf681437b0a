/*
 * Lets the user pick an H2 database file and migrate it into a new database beside it. The
 * browse-source listener checks the chosen file and derives both paths. It stores them in
 * sourceFilePath and newDatabasePath and shows them shortened in the two read-only fields. The
 * migrate listener reads those same two fields and does nothing until both are set. initComponents
 * must run before the listeners are attached, since it creates every widget they reference, and
 * getComponent hands the built panel to whatever window hosts it.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.DataSourceFactory;
import com.ixmemex.evlador.database.updaters.DerbyMigrator;
import com.ixmemex.evlador.DatabaseFolders;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.FileChooser;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.google.common.collect.ImmutableSet;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Insets;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DatabaseMigrationForm {
    /**
     * Full path of the chosen source file; it is null until a browse succeeds, and the migrate
     * button ignores clicks while it is blank.
     */
    private String sourceFilePath = null;
    /**
     * Full path of the target database, derived from the parent directory of sourceFilePath, so
     * the two are set together.
     */
    private String newDatabasePath = null;
    private JTextField sourceFileField;
    private JButton browseSourceButton;
    private JTextField newFolderField;
    private JButton migrateButton;
    private JButton cancelButton;
    private JButton browseNewFolderButton;
    private JLabel newFolderLabel;
    private JLabel sourceFileLabel;
    private JCheckBox addToDatabasesCheckBox;
    private JPanel panel;

    public DatabaseMigrationForm() {
        initComponents();
        browseSourceButton.addActionListener(event -> {
            FileDialog fileDialog = new FileDialog(Launcher.getInstance().getMainFrame());
            final ImmutableSet<String> accepted = ImmutableSet.of("h2.db", "h2");
            // The match is a case-insensitive substring test: "Data.H2.DB" lowercases to
            // "data.h2.db", which contains "h2.db", so it is listed, and any name containing "h2"
            // passes.
            fileDialog.setFilenameFilter((dir, name) -> {
                for (String test : accepted) {
                    if (name.toLowerCase().contains(test.toLowerCase())) {
                        return true;
                    }
                }
                return false;
            });
            fileDialog.setMode(FileDialog.LOAD);
            fileDialog.setMultipleMode(false);
            FileChooser.showFileDialog(fileDialog, false);
            // If the dialog closes without a choice, both parts are null and concatenation gives
            // the text "nullnull", which is not blank, so the existence check below is what stops
            // an update.
            String chosenPath = fileDialog.getDirectory() + fileDialog.getFile();
            if (StringUtils.isNotBlank(chosenPath)) {
                File sourceFile = new File(chosenPath);
                // Only an existing regular file updates the fields. When this fails,
                // sourceFilePath, the fields and newDatabasePath all keep their old values.
                if (sourceFile.exists() && sourceFile.isFile()) {
                    sourceFilePath = chosenPath;
                    String tempSourceFilePath = sourceFilePath;
                    // Long paths keep only their last 50 characters after "...": a 60-character
                    // path shows "..." plus characters 10 to 59, and the full path goes into a
                    // tooltip.
                    if (sourceFilePath.length() >= 50) {
                        tempSourceFilePath = "..." + sourceFilePath.substring(sourceFilePath.length() - 50);
                    }
                    sourceFileField.setText(tempSourceFilePath);
                    sourceFileLabel.setToolTipText(sourceFilePath);
                    // The new database goes in the same directory as the source file, under the
                    // name from DataSourceFactory.derbyDatabaseName(), replacing any path from an
                    // earlier pick.
                    newDatabasePath = new File(sourceFile.getParentFile(), DataSourceFactory.derbyDatabaseName()).getAbsolutePath();
                    String tempNewFolderPath = newDatabasePath;
                    if (newDatabasePath.length() >= 50) {
                        tempNewFolderPath = "..." + newDatabasePath.substring(newDatabasePath.length() - 50);
                    }
                    newFolderField.setText(tempNewFolderPath);
                    newFolderField.setToolTipText(newDatabasePath);
                }
            }
        });
        migrateButton.addActionListener(event -> {
            // Both paths are set only by a successful browse, so a click before that silently does
            // nothing.
            if (StringUtils.isBlank(newDatabasePath) || StringUtils.isBlank(sourceFilePath)) {
                return;
            }
            final JFrame parent = Launcher.getInstance().getMainFrame();
            // Nothing runs unless the user confirms; the question is the translated migrate label
            // with "?" appended.
            if (MessageDialogs.confirmQuestion(parent,
                    Translations.translate("databasemigration.db.migrate") + "?", "",
                    Translations.translate("button.ok"), Translations.translate("button.cancel"))) {
                DerbyMigrator.showProgressDialog();
                new DatabaseChecker();
                try {
                    // The source path becomes an H2 URL and the target a Derby URL; an exception
                    // here skips the next step, so the new path is added to the database folders
                    // only after migration returns normally.
                    DerbyMigrator.checkDiskSpaceAndMigrate(parent, DataSourceFactory.buildH2Url(sourceFilePath), DataSourceFactory.derbyUrl(newDatabasePath));
                    if (addToDatabasesCheckBox.isSelected()) {
                        DatabaseFolders.addDatabaseFolder(newDatabasePath);
                    }
                } catch (Exception e) {
                    // Failures are only logged; the form shows no message of its own and the
                    // fields keep their values.
                    Log.error(e);
                }
            }
        });
    }

    private void initComponents() {
        // The panel must exist before the layout and children are added to it.
        createPanel();
        // Four rows by three columns: row 0 holds the source label, field and browse button; row 1
        // the new folder label, field and browse button; row 2 the instructions and migrate
        // button; row 3 the checkbox and cancel button.
        panel.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1));
        sourceFileField = new JTextField();
        sourceFileField.setEditable(false);
        panel.add(sourceFileField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 4, GridConstraints.FILL_NONE, null, new Dimension(150, -1), null, 0, false));
        browseSourceButton = new JButton();
        setButtonText(browseSourceButton, getMessage("MessagesBundle", "button.browse"));
        panel.add(browseSourceButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, GridConstraints.FILL_NONE, null, null, null, 0, false));
        newFolderLabel = new JLabel();
        setLabelText(newFolderLabel, getMessage("MessagesBundle", "databasemigration.new.db.folder"));
        panel.add(newFolderLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        sourceFileLabel = new JLabel();
        setLabelText(sourceFileLabel, getMessage("MessagesBundle", "databasemigration.source.h2.db.file"));
        panel.add(sourceFileLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        migrateButton = new JButton();
        setButtonText(migrateButton, getMessage("MessagesBundle", "databasemigration.db.migrate"));
        panel.add(migrateButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, GridConstraints.FILL_NONE, null, null, null, 0, false));
        browseNewFolderButton = new JButton();
        setButtonText(browseNewFolderButton, getMessage("MessagesBundle", "button.browse"));
        panel.add(browseNewFolderButton, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, GridConstraints.FILL_NONE, null, null, null, 0, false));
        newFolderField = new JTextField();
        newFolderField.setEditable(false);
        panel.add(newFolderField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.FILL_NONE, null, new Dimension(150, -1), null, 0, false));
        cancelButton = new JButton();
        setButtonText(cancelButton, getMessage("MessagesBundle", "button.cancel"));
        panel.add(cancelButton, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, GridConstraints.FILL_NONE, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        setLabelText(label1, getMessage("MessagesBundle", "databasemigration.db.migration.instructions"));
        panel.add(label1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        addToDatabasesCheckBox = new JCheckBox();
        // Preselected, so by default a successful migration adds the new path through
        // DatabaseFolders.
        addToDatabasesCheckBox.setSelected(true);
        setButtonText(addToDatabasesCheckBox, getMessage("MessagesBundle", "databasemigration.add.to.databases"));
        panel.add(addToDatabasesCheckBox, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * Shared by all instances and filled on the first successful lookup; while DynamicBundle
     * cannot be loaded it stays null, and each call repeats the lookup and falls back.
     */
    private static Method getBundleMethod = null;

    /**
     * Tries DynamicBundle.getBundle by reflection, passing this class, and falls back to
     * ResourceBundle.getBundle on any exception, including a missing class; getString still throws
     * MissingResourceException when the key is absent from whichever bundle was found.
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
     * Strips '&' markers: the first '&' before another character sets the mnemonic at that
     * character's position in the output, "&&" yields a literal '&', and a trailing '&' is
     * dropped. Example: "Save &As" becomes "Save As" with mnemonic 'A' at index 5.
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
                // Only the first marker counts: "&a&b" shows "ab" with mnemonic 'a' at index 0,
                // and the second '&' is just removed.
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
            label.setDisplayedMnemonic(_mnemonic);
            label.setDisplayedMnemonicIndex(_mnemonicIndex);
        }
    }

    /**
     * Same parsing as setLabelText, but the result goes to a button or checkbox through
     * setMnemonic, so the key also activates it; "R&&D" shows "R&D" with no mnemonic.
     */
    private void setButtonText(AbstractButton button, String text) {
        int i;
        StringBuffer _buffer = new StringBuffer();
        boolean _mnemonicSet = false;
        char _mnemonic = '\0';
        int _mnemonicIndex = -1;
        for (i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!_mnemonicSet && text.charAt(i) != '&') {
                    _mnemonicSet = true;
                    _mnemonic = text.charAt(i);
                    _mnemonicIndex = _buffer.length();
                }
            }
            _buffer.append(text.charAt(i));
        }
        button.setText(_buffer.toString());
        if (_mnemonicSet) {
            button.setMnemonic(_mnemonic);
            button.setDisplayedMnemonicIndex(_mnemonicIndex);
        }
    }

    /**
     * Returns the panel built in the constructor, for embedding in a host window.
     */
    public JComponent getComponent() {
        return panel;
    }

    private void createPanel() {
        panel = new JPanel();
    }

}
