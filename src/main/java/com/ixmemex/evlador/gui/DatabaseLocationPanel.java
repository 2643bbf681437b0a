/*
 * Builds a preferences panel where the user picks which database folder the application uses, adds
 * new folders and removes them. buildPanel lays out the instructions, a restart notice, a folder
 * info label, the add and remove buttons, and a box of radio buttons with one default entry plus
 * one entry per folder. The stored DATABASE_LOCATION preference is the shared state: an empty
 * value means the default entry, and any other value holds a folder path. Radio buttons map back
 * to folders through action commands made by CommandKeys.keyFor. The listeners and both folder
 * actions read radioBox and buttonGroup, so buildPanel must run before any of them fire.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseFolderInfo;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.CommandKeys;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.gui.layout.ComponentBuilder;
import com.ixmemex.evlador.gui.fonts.FontManager;
import com.google.common.collect.Sets;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class DatabaseLocationPanel {

    /**
     * Action command of the default entry. Folder buttons carry a key computed from their path
     * instead, so this value marks the one button that means "use the default folder".
     */
    private static final String DEFAULT_ACTION_COMMAND = "DEFAULT";
    private JPanel panel;
    /**
     * Both are set by createRadioBox during buildPanel and then shared by the selection listener,
     * the add action and the remove action, which keep the two in step as buttons come and go.
     */
    private JComponent radioBox;
    private ButtonGroup buttonGroup;
    /**
     * Built by a field initializer, so it exists before buildPanel places it. It starts hidden and
     * is shown only after a different non-default folder has been stored.
     */
    private JLabel changeNoticeLabel = createNoticeLabel();
    private final JLabel infoLabel = new JLabel();

    public Component buildPanel() {
        panel = new JPanel();
        panel.setBackground(ColorUtils.PANEL_BACKGROUND);

        // Five columns: a fixed 10dlu column, a 5dlu spacer, a left-aligned content column,
        // another spacer and a growing column. Each row below is padded with empty-text appends so
        // its content lands in the intended cell before nextLine.
        FormLayout layout = new FormLayout(
            "10dlu, 5dlu, left:pref, 5dlu, left:pref:grow",
            "pref"
        );

        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        builder.append("");
        builder.append(new JLabel(Translations.translate("preferences.database.instructions")));
        builder.append("");
        builder.append("");
        builder.nextLine();

        builder.append("");
        builder.append(changeNoticeLabel);
        builder.append("");
        builder.append("");
        builder.nextLine();

        builder.append("");
        builder.append(infoLabel);
        builder.append("");
        builder.append("");
        // Refreshes the folder info whenever a hierarchy change finds the panel showing, such as
        // when the page is displayed again, so the text follows folder changes made since it was
        // built. The direct call below fills the label once for the first layout.
        panel.addHierarchyListener(e -> {
            if (panel.isShowing()) {
                refreshInfo();
            }
        });
        refreshInfo();
        builder.nextLine();

        // add/remove buttons
        builder.append("");
        // Hidden until a selection stores a different folder; choosing the default entry never
        // shows it.
        changeNoticeLabel.setVisible(false);

        JButton addButton = new JButton(Translations.translate("button.add"));
        addButton.setFont(FontManager.getDefaultFont());
        addButton.addActionListener(new AddFolderAction());

        RemoveFolderAction removeFolderAction = new RemoveFolderAction();
        JButton removeButton = new JButton(Translations.translate("button.remove"));
        removeButton.setFont(FontManager.getDefaultFont());
        removeButton.addActionListener(removeFolderAction);

        JPanel buttonBar = ButtonBarFactory.buildLeftAlignedBar(addButton, removeButton);
        // Made non-opaque so the panel background set above shows through the bar.
        buttonBar.setOpaque(false);
        // The button bar spans three columns, while the radio box below spans all five.
        builder.append(buttonBar, 3);
        builder.append("");
        builder.append("");

        builder.appendSeparator("");

        // Must be built before any listener runs, because SelectionListener and both folder
        // actions read radioBox and buttonGroup.
        radioBox = createRadioBox();
        builder.append(radioBox, 5);

        return panel;
    }

    /**
     * The text starts with <html>, so Swing renders it as HTML. Each option is escaped first so
     * characters such as < or & in a path show literally, and options are joined with line breaks.
     * For options "A" and "B&C" the text becomes <html>A<br>B&amp;C; an empty list leaves only
     * <html> and a blank label.
     */
    private void refreshInfo() {
        infoLabel.setText("<html>" + DatabaseFolders.listFolderOptions().stream()
                                                    .map(StringEscapeUtils::escapeHtml4)
                                                    .collect(Collectors.joining("<br>")));
    }

    /**
     * Puts the radio buttons back in line with the stored preference after a change is refused. A
     * blank value selects the default entry; any other value selects the button whose text, the
     * folder path, matches it ignoring case.
     */
    private void syncSelection() {
        final String dbFolderLocation = Preferences.getString(UserDefaults.DATABASE_LOCATION);
        for (Component component : radioBox.getComponents()) {
            if (component instanceof JRadioButton) {
                AbstractButton button = (AbstractButton) component;
                button.setSelected(StringUtils.isBlank(dbFolderLocation) ? button.getActionCommand().equals(
                        DEFAULT_ACTION_COMMAND) : button.getText().equalsIgnoreCase(
                        dbFolderLocation));
            }
        }
    }

    /**
     * Handles a click on any radio button. It checks or confirms the change, stores the new
     * DATABASE_LOCATION, then refreshes the info label and reselects the clicked button. When a
     * check or confirmation fails, it calls syncSelection and returns, so the click is undone and
     * the preference stays as it was.
     */
    private class SelectionListener implements ActionListener {

        @Override
        @SuppressWarnings("unchecked")
        public void actionPerformed(ActionEvent e) {
            Set<String> folders = com.ixmemex.evlador.DatabaseFolders.getDatabaseFolders();
            // With no folder set, nothing is stored or refreshed, and the clicked button stays
            // selected.
            if (folders == null) {
                return;
            }
            if (e.getActionCommand().equals(DEFAULT_ACTION_COMMAND)) {
                // Switching to the default requires checkNewerDatabase to pass; an empty
                // preference then stands for the default folder.
                if (!DatabaseFolders.checkNewerDatabase(panel)) {
                    syncSelection();
                    return;
                }
                Preferences.setString(UserDefaults.DATABASE_LOCATION, "");
            } else {
                final String dbFolderLocation = Preferences.getString(UserDefaults.DATABASE_LOCATION);
                // Finds the clicked folder by recomputing each folder's key and comparing it to
                // the action command. A key error is logged and the loop moves on to the next
                // folder.
                for (String folder : folders) {
                    try {
                        if (!CommandKeys.keyFor(folder).equals(e.getActionCommand())) {
                            continue;
                        }
                        // Picking the folder already stored hides the notice, since the preference
                        // already matches.
                        if (folder.equalsIgnoreCase(dbFolderLocation)) {
                            changeNoticeLabel.setVisible(false);
                        } else {
                            // A different folder is stored only after confirmFolder accepts it. A
                            // refusal reverts the radio buttons and skips the refresh below.
                            if (DatabaseFolders.confirmFolder(panel, DatabaseFolderInfo.fromFile(new File(folder)))) {
                                Preferences.setString(UserDefaults.DATABASE_LOCATION, folder);
                                changeNoticeLabel.setVisible(true);
                            } else {
                                syncSelection();
                                return;
                            }
                        }
                        break;
                    } catch (NoSuchAlgorithmException e1) {
                        Log.error(e1.getMessage());
                    }
                }
            }
            refreshInfo();

            Component[] components = radioBox.getComponents();
            // Clearing the group and then selecting the button with the clicked command leaves
            // exactly that button selected.
            buttonGroup.clearSelection();
            for (Component component : components) {
                if (component instanceof JRadioButton) {
                    if (((JRadioButton) component).getActionCommand().equals(e.getActionCommand())) {
                        ((JRadioButton) component).setSelected(true);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Icon-only action that forwards to addDatabaseFolder; buildPanel registers it as the listener
     * of the text Add button.
     */
    private class AddFolderAction extends AbstractAction {

        public AddFolderAction() {
            super(null, Images.ADD_ICON);

        }

        public void actionPerformed(ActionEvent e) {
            addDatabaseFolder();
        }

    }

    /**
     * Asks for a folder, registers it and appends an unselected radio button for it, since the
     * null location never matches its path. The stored DATABASE_LOCATION is not changed here.
     * After a successful add, the user is offered the choice to quit, and System.exit(0) ends the
     * process so the new database is activated on restart.
     */
    private void addDatabaseFolder() {
        File file = DatabaseFolders.chooseDatabaseFolder(panel);
        // A null file means the chooser returned no folder, so nothing is added.
        if (file == null) {
            return;
        }

        String path = file.getPath();
        // The panel gains a button only when the folder set reports the path as added.
        if (com.ixmemex.evlador.DatabaseFolders.addDatabaseFolder(path)) {
            JRadioButton newButton = createRadioButton(path, null);
            radioBox.add(newButton);
            buttonGroup.add(newButton);
            // validate lays out the new button right away.
            panel.validate();

            boolean userWantsToQuit = MessageDialogs.confirm(
                    Launcher.getInstance().getMainFrame().getParent(),
                    Translations.translate("preferences.database.quit"),
                    "",
                    Translations.translate("button.quit")
            );
            if (userWantsToQuit) {
                Log.info("Shutting down application. Restart to activate new database.");
                System.exit(0);
            }
        }
    }

    /**
     * Removes the selected folder entry. The default entry is skipped, so it cannot be removed,
     * and when no folder button is selected nothing happens.
     */
    private class RemoveFolderAction extends AbstractAction {

        public RemoveFolderAction() {
            super(null, Images.REMOVE_ICON);

        }

        public void actionPerformed(ActionEvent e) {
            @SuppressWarnings("unchecked")
            Set<String> folders = com.ixmemex.evlador.DatabaseFolders.getDatabaseFolders();
            Set<String> folderListCopy = Sets.newLinkedHashSet();
            // folderListCopy is the subset of folders that does not
            // include selected one.
            for (Component component : radioBox.getComponents()) {
                if (!(component instanceof JRadioButton)) {
                    continue;
                }
                JRadioButton button = (JRadioButton) component;
                if (button.getActionCommand().equalsIgnoreCase(DEFAULT_ACTION_COMMAND)) {
                    continue;
                }
                // Only the first selected non-default button is handled; the break below ends the
                // scan once it is removed.
                if (button.isSelected()) {
                    String actionCommand = button.getActionCommand();
                    // Rebuilds the folder set without the folder whose key matches the selected
                    // button, keeping the others in their original order in a LinkedHashSet. For
                    // example, folders [A, B, C] with B selected save [A, C].
                    for (String folder : folders) {
                        try {
                            if (actionCommand.equals(CommandKeys.keyFor(folder))) {
                                // Removing the selected folder resets the preference to the
                                // default and selects the group's first button, which
                                // createRadioBox adds as the default entry.
                                Preferences.getInstance().setString(UserDefaults.DATABASE_LOCATION, "");
                                buttonGroup.clearSelection();
                                buttonGroup.getElements().nextElement().setSelected(true);
                            } else {
                                folderListCopy.add(folder);
                            }
                        } catch (NoSuchAlgorithmException e1) {
                            Log.error(e1.getMessage());
                        }
                    }
                    // Saves the remaining folders, then drops the button from both the box and the
                    // group so neither keeps a stale entry.
                    com.ixmemex.evlador.DatabaseFolders.saveDatabaseFolders(folderListCopy);
                    radioBox.remove(component);
                    buttonGroup.remove(button);
                    panel.validate();
                    break;
                }
            }
        }
    }

    private JLabel createNoticeLabel() {
        Icon icon = Images.NOTICE_ICON;
        // Builds the restart notice with the notice icon, passing the app name into the translated
        // text; the shared component defaults are applied next.
        JLabel changeNoticeLabel = new JLabel(
            Translations.translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.APP_NAME),
            icon,
            JLabel.CENTER
        );
        ComponentFactory.applyDefaults(changeNoticeLabel);
        return changeNoticeLabel;
    }

    /**
     * Builds the radio buttons in a fixed order. The default entry comes first and is selected
     * when DATABASE_LOCATION is blank; then one button is added per stored folder, selected when
     * its path matches the preference ignoring case. RemoveFolderAction relies on the default
     * being the group's first element, and addDatabaseFolder only appends after it.
     */
    private JComponent createRadioBox() {
        Set<String> folders = com.ixmemex.evlador.DatabaseFolders.getDatabaseFolders();
        String dbfolderLocation = Preferences.getString(UserDefaults.DATABASE_LOCATION);
        List<JRadioButton> radioButtons = new ArrayList<>();
        JRadioButton defaultDatabaseRadioButton = new JRadioButton(AppConstants.DEFAULT_FOLDER_NAME + " " + "(" + DEFAULT_ACTION_COMMAND + ")",
                StringUtils.isBlank(dbfolderLocation));
        defaultDatabaseRadioButton.setFont(FontManager.getDefaultFont());
        defaultDatabaseRadioButton.setActionCommand(DEFAULT_ACTION_COMMAND);
        defaultDatabaseRadioButton.addActionListener(new SelectionListener());
        radioButtons.add(defaultDatabaseRadioButton);
        for (String folder : folders) {
            // A folder with the default folder's name is skipped, so it does not appear a second
            // time next to the default entry.
            if (folder.equalsIgnoreCase(AppConstants.DEFAULT_FOLDER_NAME)) {
                continue;
            }
            radioButtons.add(createRadioButton(folder, dbfolderLocation));
        }
        ComponentFactory.styleRadioButtons(radioButtons.toArray(new JRadioButton[0]));

        // Each build makes a new group. Every button goes into both the group, which enforces
        // single selection, and the built component.
        buttonGroup = new ButtonGroup();
        ComponentBuilder compBuilder = ComponentBuilder.create();
        for (JRadioButton rb : radioButtons) {
            buttonGroup.add(rb);
            compBuilder.add(rb);
        }
        return compBuilder.build();
    }

    /**
     * Makes a folder button labeled with its path and keyed by CommandKeys.keyFor(path), the same
     * key that SelectionListener and RemoveFolderAction recompute to find the folder. If the key
     * cannot be made, the error is logged and the button keeps no explicit command, so Swing
     * reports its text as the command instead.
     */
    private JRadioButton createRadioButton(String buttonText,
                                           String dbfolderLocation) {
        JRadioButton radioBtn = new JRadioButton(buttonText,
                buttonText.equalsIgnoreCase(dbfolderLocation));
        try {
            radioBtn.setActionCommand(CommandKeys.keyFor(buttonText));
        } catch (NoSuchAlgorithmException e1) {
            Log.error("No such algorithm", e1);
        }
        radioBtn.addActionListener(new SelectionListener());
        radioBtn.setFont(FontManager.getDefaultFont());
        return radioBtn;
    }
}
