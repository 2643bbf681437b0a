/*
 * Builds a Swing preference panel where the user picks a database folder from radio buttons, adds
 * a folder through a directory chooser, or removes the selected one. createPanel must run first,
 * since it sets panel, radioBar and radioGroup, which every listener and action later reads. Each
 * non-default button carries its folder's MD5 hex as its action command, and listeners map it back
 * by hashing the stored folders. Picking a button writes the location preference. Adding or
 * removing rewrites the folder set through DatabaseFolders and updates the bar and group in place.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.DatabaseFolders;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.FileChooser;
import com.ixmemex.evlador.util.Hashes;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.Sets;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.lang3.StringUtils;

/**
 * Preference panel listing database folders as radio buttons; the built-in folder always comes
 * first and maps to an empty location preference.
 */
public class DatabaseSelectionPanel {

    /**
     * Marks the built-in button, so listeners can tell it apart from buttons whose commands are
     * MD5 hex strings.
     */
    private static final String DEFAULT_ACTION_COMMAND = "DEFAULT";
    private JPanel panel;
    /**
     * Holds the radio buttons in display order; the selection listener and the remove action scan
     * its children.
     */
    private Box radioBar;
    /**
     * Keeps one button selected at a time; the default button is added first, so it is the group's
     * first element.
     */
    private ButtonGroup radioGroup;

    public Component createPanel() {
        panel = new JPanel();
        panel.setBackground(ColorUtils.PANEL_BACKGROUND);

        // Five columns: indent, gap, right-aligned label, gap, and a growing left-aligned column.
        FormLayout layout = new FormLayout("10dlu, 5dlu, right:pref, 5dlu, left:pref:grow", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        builder.append("");
        builder.append(new JLabel(Messages2.get("preferences.database.instructions")));
        builder.append("");
        builder.append("");

        JButton addButton = new JButton(Messages2.get("button.add"));
        addButton.setFont(Fonts.getButtonFont());
        addButton.addActionListener(new AddDatabaseAction());
        RemoveDatabaseAction removeDatabaseAction = new RemoveDatabaseAction();
        JButton removeButton = new JButton(Messages2.get("button.remove"));
        removeButton.setFont(Fonts.getButtonFont());
        removeButton.addActionListener(removeDatabaseAction);

        JPanel buttonBar = ButtonBarFactory.buildLeftAlignedBar(addButton, removeButton);
        buttonBar.setOpaque(false);
        // The add/remove bar spans three columns.
        builder.append(buttonBar, 3);

        builder.append("");
        builder.append("");
        builder.appendSeparator("");

        radioBar = buildRadioBar();
        // The radio list spans all five columns.
        builder.append(radioBar, 5);

        return panel;
    }

    private Box buildRadioBar() {
        // The built-in directory is skipped in the loop because it already has its own DEFAULT
        // button.
        Set<String> databaseFolders = DatabaseFolders.getDatabaseFolders();
        // A blank stored location means the built-in folder is in use.
        String databaseLocation = Preferences.getString(UserDefaults.DATABASE_LOCATION);
        List<JRadioButton> list = new ArrayList<>();
        // The default button starts selected only when the stored location is blank, null
        // included.
        JRadioButton defaultRadioButton = new JRadioButton(AppSettings.DATABASE_DIR + " (DEFAULT)", StringUtils.isBlank(databaseLocation));
        defaultRadioButton.setFont(Fonts.getButtonFont());
        defaultRadioButton.setActionCommand(DEFAULT_ACTION_COMMAND);
        defaultRadioButton.addActionListener(new DatabaseSelectionListener());
        list.add(defaultRadioButton);

        for (String folder : databaseFolders) {
            // Compared case-insensitively, so a stored folder differing from the built-in
            // directory only in case is also skipped.
            if (folder.equalsIgnoreCase(AppSettings.DATABASE_DIR)) {
                continue;
            }
            list.add(createRadioButton(folder, databaseLocation));
        }

        // Called before the ButtonGroup is built below.
        WindowUtils.groupRadioButtons(list.toArray(new JRadioButton[0]));

        radioGroup = new ButtonGroup();
        BoxBuilder boxBuilder = BoxBuilder.createVertical();
        for (JRadioButton btn : list) {
            radioGroup.add(btn);
            boxBuilder.add(btn);
        }
        return boxBuilder.getBox();
    }

    private JRadioButton createRadioButton(String folder, String databaseLocation) {
        // The action command is the folder's MD5 hex, which the listeners match against to recover
        // the folder.
        JRadioButton radioButton = new JRadioButton(folder, folder.equalsIgnoreCase(databaseLocation));
        try {
            // If hashing fails, the command stays unset, and Swing then reports the button's text
            // as its command.
            radioButton.setActionCommand(Hashes.md5Hex(folder));
        } catch (NoSuchAlgorithmException e1) {
            Log.error("Cannot get algorithm", e1);
        }
        radioButton.addActionListener(new DatabaseSelectionListener());
        radioButton.setFont(Fonts.getButtonFont());
        return radioButton;
    }

    /**
     * Saves the chosen folder, or an empty string for DEFAULT, then reselects the button whose
     * command matches the event.
     */
    private class DatabaseSelectionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Set<String> databaseFolders = DatabaseFolders.getDatabaseFolders();
            // With no folder set, nothing is saved and the selection is left as it is.
            if (databaseFolders == null) {
                return;
            }
            if (!e.getActionCommand().equals(DEFAULT_ACTION_COMMAND)) {
                // Each stored folder is hashed until one equals the event's command, and the first
                // match is saved.
                for (String folder : databaseFolders) {
                    try {
                        if (Hashes.md5Hex(folder).equals(e.getActionCommand())) {
                            Preferences.setString(UserDefaults.DATABASE_LOCATION, folder);
                            break;
                        }
                    } catch (NoSuchAlgorithmException e1) {
                        Log.error(e1.getMessage());
                    }
                }
            } else {
                Preferences.setString(UserDefaults.DATABASE_LOCATION, "");
            }
            // Buttons added later by addDatabase are children of radioBar too, so they are found
            // here.
            Component[] components = radioBar.getComponents();

            // Selection is cleared and reapplied by matching action command, so only the button
            // for the saved choice stays selected.
            radioGroup.clearSelection();
            for (Component c : components) {
                if (c instanceof JRadioButton) {
                    // For example, a click on folder X gives command md5Hex(X), which matches only
                    // X's button; DEFAULT matches only the default button.
                    if (((JRadioButton) c).getActionCommand().equals(e.getActionCommand())) {
                        ((JRadioButton) c).setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    private class AddDatabaseAction extends AbstractAction {

        public AddDatabaseAction() {
            // The action has no name, only an icon.
            super(null, Images.ADD_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addDatabase();
        }
    }

    /**
     * Folders are compared case-insensitively; a duplicate pick changes nothing. The new button
     * starts unselected because it is created with a null location.
     */
    private void addDatabase() {
        FileChooser fileChooser = new FileChooser();
        // Null means the chooser was cancelled, and nothing changes.
        String newFolder = fileChooser.chooseDirectory(null);
        if (newFolder == null) {
            return;
        }
        Set<String> oldFolders = DatabaseFolders.getDatabaseFolders();
        boolean found = false;
        // A linked set keeps the existing folder order, with the new folder appended last.
        Set<String> newFolders = Sets.newLinkedHashSet();
        for (String f : oldFolders) {
            // The loop does not stop on a match, because every old folder still has to be copied
            // into newFolders.
            if (f.equalsIgnoreCase(newFolder)) {
                found = true;
            }
            newFolders.add(f);
        }
        if (!found) {
            newFolders.add(newFolder);
            DatabaseFolders.saveDatabaseFolders(newFolders);

            // The button goes into both radioBar and radioGroup, so it can be selected,
            // exclusively, and found by remove.
            JRadioButton radioButton = createRadioButton(newFolder, null);
            radioBar.add(radioButton);
            radioGroup.add(radioButton);

            // Re-lays out the panel so the added button appears.
            panel.validate();
        }
    }

    private class RemoveDatabaseAction extends AbstractAction {

        public RemoveDatabaseAction() {
            super(null, Images.REMOVE_ICON);
        }

        /**
         * Removes only the selected non-default folder; if it was the saved location, the
         * preference is reset and the first button in the group, the default, is selected.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            Set<String> oldFolders = DatabaseFolders.getDatabaseFolders();
            Set<String> newFolders = Sets.newLinkedHashSet();
            Component[] components = radioBar.getComponents();

            for (Component c : components) {
                if (c instanceof JRadioButton) {
                    JRadioButton jRadioButton = (JRadioButton) c;
                    // The default button can never be removed.
                    if (jRadioButton.getActionCommand().equalsIgnoreCase(DEFAULT_ACTION_COMMAND)) {
                        continue;
                    }
                    if (!jRadioButton.isSelected()) {
                        continue;
                    }
                    // This is the MD5 hex, not the folder path; the folder is found by hashing
                    // each stored entry.
                    String oldFolder = jRadioButton.getActionCommand();
                    for (String f : oldFolders) {
                        try {
                            // Every folder whose hash differs is kept, so exactly the matching
                            // entry is dropped.
                            if (!oldFolder.equals(Hashes.md5Hex(f))) {
                                newFolders.add(f);
                            } else {
                                Preferences.setString(UserDefaults.DATABASE_LOCATION, "");
                                radioGroup.clearSelection();
                                // The group's first element is the default button, because
                                // buildRadioBar added it before the others.
                                radioGroup.getElements().nextElement().setSelected(true);
                            }
                        } catch (NoSuchAlgorithmException e1) {
                            Log.error(e1.getMessage());
                        }
                    }
                    // The filtered set, without the matching folder, is written back.
                    DatabaseFolders.saveDatabaseFolders(newFolders); // save changes
                    radioBar.remove(c);
                    radioGroup.remove(jRadioButton);
                    // The button leaves both the bar and the group, then the panel is laid out
                    // again.
                    panel.validate();
                    // Only one button can be selected, so the scan stops after the first removal.
                    break;
                }
            }
        }
    }

}
