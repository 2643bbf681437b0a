/*
 * Builds a Swing preferences panel for choosing, adding and removing database folders, shown as
 * one radio button per stored folder plus a default entry. buildPanel lays out the instructions, a
 * hidden restart notice, add and remove buttons and the radio box, and keeps the box and button
 * group in fields that the listeners later search and edit, so it must run before any listener
 * fires. Each non-default button's action command is the lowercase MD5 hex of its folder path, and
 * listeners map a command back to a folder by hashing every stored folder and comparing. Selecting
 * writes the database location preference, empty for the default; adding may exit the program, and
 * removing rewrites the saved folder set.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.DatabaseFolders;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Digests;
import com.ixmemex.evlador.util.FileChooser;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NightViewColors;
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
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

public class DatabasePreferencesPanel {

    /**
     * Action command of the default button; it is seven uppercase letters, so it never equals a
     * lowercase 32-character MD5 hex command.
     */
    private static final String DEFAULT_COMMAND = "DEFAULT";

    private JPanel panel;
    private Box databaseButtons;
    private ButtonGroup buttonGroup;
    /**
     * Built at construction so the same label is placed in the layout and later toggled by the
     * selection listener.
     */
    private JLabel restartNoticeLabel = createRestartNotice();

    public DatabasePreferencesPanel() {
    }

    public Component buildPanel() {
        panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);
        // Five columns: an indent, a gap, a preferred-width left column, a gap and a growing left
        // column; the builder adds further rows as components are appended.
        FormLayout layout = new FormLayout(
                "10dlu, 5dlu, left:pref, 5dlu, left:pref:grow", // columns
                "pref"); // rows
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        // Empty strings fill the indent column so each real component lands in the column after
        // it.
        builder.append("");
        builder.append(new JLabel(Translations.translate("preferences.database.instructions")));

        builder.append("");
        builder.append("");
        builder.nextLine();

        builder.append("");
        builder.append(restartNoticeLabel);
        builder.append("");
        builder.append("");
        // Hidden at start; only the selection listener shows it, after a different folder is
        // chosen.
        restartNoticeLabel.setVisible(false);

        JButton addFolderButton = new JButton(Translations.translate("button.add"));
        addFolderButton.setFont(FontUtils.getNormalLabelFont());
        addFolderButton.addActionListener(new AddDatabaseAction());

        RemoveDatabaseAction removeDatabaseAction = new RemoveDatabaseAction();
        JButton removeFolderButton = new JButton(Translations.translate("button.remove"));
        removeFolderButton.setFont(FontUtils.getNormalLabelFont());
        removeFolderButton.addActionListener(removeDatabaseAction);
        JPanel sidePanel = ButtonBarFactory.buildLeftAlignedBar(addFolderButton, removeFolderButton);

        sidePanel.setOpaque(false);
        // The button bar spans three columns, the label column plus its gap and the growing
        // column.
        builder.append(sidePanel, 3);
        builder.append("");
        builder.append("");

        builder.appendSeparator("");
        databaseButtons = createDatabaseButtons();
        // The radio box spans all five columns and is kept in a field because the remove and
        // select listeners walk its children.
        builder.append(databaseButtons, 5);

        return panel;
    }

    private JLabel createRestartNotice() {
        Icon icon = Icons.errorIcon;
        JLabel label = new JLabel(
                Translations.translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.APP_NAME),
                icon,
                SwingConstants.CENTER);
        WindowHelper.styleComponent(label);
        return label;
    }

    /**
     * The default button is created first and starts selected when the stored location is blank;
     * every other button starts selected when its label equals the location ignoring case. Stored
     * folders named like the default folder, ignoring case, are skipped, so the default appears
     * once and is the first button added to the group.
     */
    private Box createDatabaseButtons() {
        Set<String> buttonValues = DatabaseFolders.getDatabaseFolders();
        String tmpDbLocation = Preferences.getString(UserDefaults.DATABASE_LOCATION);
        List<JRadioButton> radioButtons = new ArrayList<>();

        JRadioButton defaultButton = new JRadioButton(AppConstants.DEFAULT_FOLDER_NAME + " (DEFAULT)", StringUtils.isBlank(tmpDbLocation));
        defaultButton.setFont(FontUtils.getNormalLabelFont());
        defaultButton.setActionCommand(DEFAULT_COMMAND);
        defaultButton.addActionListener(new DatabaseSelectionListener());
        radioButtons.add(defaultButton);

        for (String label : buttonValues) {
            if (label.equalsIgnoreCase(AppConstants.DEFAULT_FOLDER_NAME)) {
                continue;
            }
            radioButtons.add(createRadioButton(label, tmpDbLocation));
        }

        // The buttons go to WindowHelper and also to a new ButtonGroup; the listeners use only the
        // ButtonGroup kept in the field.
        WindowHelper.groupRadioButtons(radioButtons.toArray(new JRadioButton[0]));
        buttonGroup = new ButtonGroup();
        BoxBuilder boxBuilder = BoxBuilder.create();
        for (JRadioButton radioButton : radioButtons) {
            buttonGroup.add(radioButton);
            boxBuilder.add(radioButton);
        }
        return boxBuilder.build();
    }

    /**
     * If MD5 is unavailable the error is logged and the button keeps Swing's fallback command, its
     * text. A null location, as passed from addDatabase, makes the button start unselected, since
     * equalsIgnoreCase(null) is false.
     */
    private JRadioButton createRadioButton(String label, String tmpDbLocation) {
        JRadioButton button = new JRadioButton(label, label.equalsIgnoreCase(tmpDbLocation));
        try {
            button.setActionCommand(Digests.md5HexLower(label));
        } catch (NoSuchAlgorithmException e) {
            Log.error("No such algorithm", e);
        }
        button.addActionListener(new DatabaseSelectionListener());
        button.setFont(FontUtils.getNormalLabelFont());
        return button;
    }


    /**
     * Stores the chosen folder as the database location and then reselects the button whose
     * command matches the event.
     */
    private class DatabaseSelectionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // set preference
            Set<String> databaseFolders = DatabaseFolders.getDatabaseFolders();
            // With no folder set at all, nothing is written or reselected.
            if (databaseFolders == null) {
                return;
            }

            // For a folder command, folders are hashed in turn until one matches; the preference
            // is written and the notice shown only if that folder differs from the current
            // location ignoring case, while choosing the current one hides the notice.
            if (!ae.getActionCommand().equals(DEFAULT_COMMAND)) {
                String currentDatabase = Preferences.getString(UserDefaults.DATABASE_LOCATION);
                for (String s : databaseFolders) {
                    try {
                        if (Digests.md5HexLower(s).equals(ae.getActionCommand())) {
                            if (!s.equalsIgnoreCase(currentDatabase)) {
                                Preferences.setString(UserDefaults.DATABASE_LOCATION, s);
                                restartNoticeLabel.setVisible(true);
                            } else {
                                restartNoticeLabel.setVisible(false);
                            }
                            break;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        Log.error(e.getMessage());
                    }
                }
            } else {
                // The default choice stores an empty location, which createDatabaseButtons reads
                // as blank and so preselects the default; the notice is left as it was.
                Preferences.setString(UserDefaults.DATABASE_LOCATION, "");
            }

            // visually select JRadioButton
            Component[] components = databaseButtons.getComponents();
            // Selection is rebuilt from the command: the first child whose command equals the
            // event's is selected, and the loop stops there.
            buttonGroup.clearSelection();
            for (Component b : components) {
                if (b instanceof JRadioButton && ((JRadioButton) b).getActionCommand().equals(ae.getActionCommand())) {
                    ((JRadioButton) b).setSelected(true);
                    break;
                }
            }
        }
    }


    /**
     * Only registered as an action listener in buildPanel, so its icon is not shown on the button.
     */
    private class AddDatabaseAction extends AbstractAction {
        public AddDatabaseAction() {
            super(null, Icons.addIcon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addDatabase();
        }
    }

    /**
     * A blank or cancelled choice does nothing, and when DatabaseFolders rejects the folder no
     * button is added. When it accepts, a new unselected button is appended to the box and the
     * group, and a dialog offers to quit; confirming ends the JVM with status 0 so the new
     * database is used on the next start.
     */
    private void addDatabase() {
        FileChooser fileChooser = new FileChooser();
        String databaseFolder = fileChooser.chooseFolder(null);
        if (StringUtils.isBlank(databaseFolder)) {
            return;
        }

        if (DatabaseFolders.addDatabaseFolder(databaseFolder)) {
            // load new radiobutton
            JRadioButton button = createRadioButton(databaseFolder, null);
            databaseButtons.add(button);
            buttonGroup.add(button);
            // Revalidates so the new child gets laid out.
            panel.validate();

            if (MessageDialogs.showInformation(Launcher.getInstance().getMainFrame().getParent(),
                    Translations.translate("preferences.database.quit"),
                    "",
                    Translations.translate("button.quit"))) {

                Log.info("Shutting down application. Restart to activate new database.");
                System.exit(0);
            }
        }
    }

    /**
     * Removes the selected non-default button: it rebuilds the stored folder set without the
     * folder whose hash matches the button's command, saves it, and drops the button from both box
     * and group. When the default is selected, nothing happens.
     */
    private class RemoveDatabaseAction extends AbstractAction {
        public RemoveDatabaseAction() {
            super(null, Icons.removeIcon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Set<String> databaseFolders = DatabaseFolders.getDatabaseFolders();
            // remove JRadioButton from 'panel'
            Component[] components = databaseButtons.getComponents();
            // A linked set keeps the remaining folders in the order they were iterated.
            Set<String> set = Sets.newLinkedHashSet();

            for (Component b : components) {
                if (b instanceof JRadioButton) {
                    JRadioButton radioButton = (JRadioButton) b;
                    if (radioButton.getActionCommand().equalsIgnoreCase(DEFAULT_COMMAND)) {
                        continue;
                    }
                    if (radioButton.isSelected()) {
                        String deleteActionCommand = radioButton.getActionCommand();
                        for (String s : databaseFolders) {
                            try {
                                if (!deleteActionCommand.equals(Digests.md5HexLower(s))) {
                                    set.add(s);
                                } else {
                                    // reset the database location preference
                                    Preferences preferences = Preferences.getInstance();
                                    // Removing the folder currently in use resets the location to
                                    // empty, which means the default.
                                    preferences.setString(UserDefaults.DATABASE_LOCATION, "");

                                    // turn on default radio button
                                    buttonGroup.clearSelection();
                                    Enumeration<AbstractButton> elements = buttonGroup.getElements();
                                    // The first element of the group is the default button, since
                                    // it is added first and later buttons are only appended, so
                                    // this selects the default.
                                    elements.nextElement().setSelected(true);
                                }
                            } catch (NoSuchAlgorithmException e1) {
                                Log.error(e1.getMessage());
                            }
                        }
                        // Saved even if no folder hashed to the command, in which case the set
                        // holds every folder unchanged.
                        DatabaseFolders.saveDatabaseFolders(set);
                        databaseButtons.remove(b);
                        buttonGroup.remove(radioButton);
                        panel.validate();
                        // Only one button in the group can be selected, so the loop stops after
                        // handling it.
                        break;
                    }
                }
            }
        }
    }

}
