/*
 * Builds a Swing preferences page for hand history folders, a few options, an ignore-before date,
 * a sampling size and a file archive, and writes each change straight to Preferences. The folder
 * list, its model, the change notice and the two text fields are built once in the constructor and
 * laid into a form by createContent. Adding, removing or relocating a folder edits the model on
 * the event thread, then persistFolders copies the model's paths in a background worker that
 * pauses the loader, saves them and rescans. Folder summaries are filled lazily by
 * refreshFolderEntries, which queues one event-thread task per entry.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.HandHistoryFolders;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.model.FolderEntry;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.DateMath;
import com.ixmemex.evlador.util.FileChooser;
import com.ixmemex.evlador.util.FileRevealer;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.NumberUtils2;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.JXDatePicker;
import org.jetbrains.annotations.NotNull;

public class HandHistoryPreferencesPanel {

    /**
     * Backing model for folderList; each FolderEntry holds a path and a summary text, and the
     * paths in it are what persistFolders saves.
     */
    private final DefaultListModel<FolderEntry> historyModel;
    /**
     * Shows historyModel; its selected indices drive the remove button and the popup menu.
     */
    private final JList folderList;
    /**
     * Tells the user a restart is needed; hidden when the form is built and shown by
     * saveIgnoreBeforeDate.
     */
    private final JLabel changeNoticeLabel;
    /**
     * Monitor held only around the list repaint in refreshFolderEntries.
     */
    private final Object listLock;
    private final JTextField samplingSizeField;
    private final JTextField archivePathField;
    /**
     * Not final because buildArchiveBox assigns it during createContent; it stays null until then.
     */
    private Box archiveBox;

    public HandHistoryPreferencesPanel() {
        // Must be assigned before createFolderList runs, because the list wraps this model and
        // fills it.
        this.historyModel = new DefaultListModel<>();
        this.folderList = createFolderList();
        this.changeNoticeLabel = createChangeNotice();
        this.listLock = new Object();
        this.samplingSizeField = createSamplingSizeField();
        this.archivePathField = createArchivePathField();
    }

    /**
     * Wraps historyModel in a list, attaches the popup listener, then replaces the model's
     * contents with one entry per allowed folder whose summary reads pending until
     * refreshFolderEntries fills it in.
     */
    private JList<FolderEntry> createFolderList() {
        final JList<FolderEntry> list = new JList<>(this.historyModel);
        list.addMouseListener(new FolderListPopupListener(list));

        final Set<String> folders = HandHistoryFolders.getAllowedHandHistoryFolders();
        // Clearing first keeps the list from holding each folder twice if this runs on a model
        // that already has entries.
        this.historyModel.clear();
        for (final String folder : folders) {
            final FolderEntry folderEntry = new FolderEntry(folder, Messages2.getMessage("preferences.general.pending"));
            this.historyModel.addElement(folderEntry);
        }
        list.setFont(Fonts.getDefaultFont());
        refreshFolderEntries();

        return list;
    }

    /**
     * Label with the error icon saying changes apply after a restart; its visibility is switched
     * by createContent and saveIgnoreBeforeDate.
     */
    private JLabel createChangeNotice() {
        final Icon icon = Images.ERROR_ICON;
        final JLabel label = new JLabel(Messages2.getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppSettings.APP_NAME), icon, SwingConstants.CENTER);
        WindowUtils.applyCompactStyle(label);
        return label;
    }

    /**
     * appendSeparator returns a component whose JLabel children carry the title, so only those get
     * the header font.
     */
    private void addSectionHeader(final DefaultFormBuilder formBuilder, final String header) {
        final JComponent component = formBuilder.appendSeparator(header);
        for (final Component child : component.getComponents()) {
            if (child instanceof JLabel) {
                child.setFont(Fonts.getHeaderFont());
            }
        }
    }

    /**
     * Lays every section into one form and returns it inside a borderless scroll pane;
     * buildArchiveBox is called here, so the archive box exists only after this method has run.
     */
    public JComponent createContent() {
        final JPanel content = new JPanel();
        content.setBackground(ColorUtils.PANEL_BACKGROUND);

        // Five columns: an indent, a gap, right-aligned labels, a gap, and a growing left-aligned
        // field column, starting with one pref-height row.
        final FormLayout formLayout = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        final DefaultFormBuilder formBuilder = new DefaultFormBuilder(formLayout, content);
        formBuilder.setDefaultDialogBorder();

        addSectionHeader(formBuilder, Messages2.getMessage("preferences.general.handhistories"));
        formBuilder.nextLine();
        final JScrollPane folderListScrollPane = new JScrollPane(this.folderList);
        folderListScrollPane.setPreferredSize(new Dimension(500, 200));
        // The empty label fills the indent cell and the span of 3 stretches the list across the
        // label and field columns.
        formBuilder.append("", folderListScrollPane, 3);

        final AddFolderAction addFolderAction = new AddFolderAction();
        final RemoveFolderAction removeFolderAction = new RemoveFolderAction();
        final JButton refreshButton = new JButton(Messages2.getMessage("button.refresh"));
        refreshButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(final ActionEvent e) {
                refreshFolderEntries();
            }
        });

        final Box box = BoxBuilder.createHorizontal()
                .add(SegmentedButtons.createSegmentedBar(addFolderAction, removeFolderAction))
                .addRigidArea(20, 10)
                .add(refreshButton)
                .getBox();
        formBuilder.append("", box, 3);
        formBuilder.nextLine();
        // The hand tracking option appears only when this flag is true; otherwise that row is left
        // out of the form entirely.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            // Two empty cells push the check box into the field column.
            formBuilder.append("");
            formBuilder.append("");
            formBuilder.append(createOptionCheckBox(UserDefaults.HAND_TRACKING_ENABLED, Messages2.getMessage("preferences.general.handtrackingenabled")));
            formBuilder.nextLine();
        }
        formBuilder.append("");
        formBuilder.append("");
        formBuilder.append(createOptionCheckBox(UserDefaults.AUTO_DETECT, Messages2.getMessage("preferences.general.autodetecthandhistoryfolders")));
        formBuilder.nextLine();

        formBuilder.append("");
        // append with a label returns that label, so the font applies to the caption and not to
        // the picker.
        formBuilder.append(Messages2.getMessage("preferences.general.ignorehandhistoryfilesbefore"), createIgnoreBeforePicker()).setFont(Fonts.getDefaultFont());
        formBuilder.nextLine();

        formBuilder.append("");
        formBuilder.append("");
        formBuilder.append(this.changeNoticeLabel);
        formBuilder.nextLine();
        // Hidden after it is added so it keeps its place in the form but shows only once a date is
        // saved.
        this.changeNoticeLabel.setVisible(false);

        formBuilder.append("");
        final JLabel samplingSizeLabel = new JLabel(Messages2.getMessage("preferences.general.herohands.sampling.size") + ":");
        samplingSizeLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
        samplingSizeLabel.setToolTipText(Messages2.getMessage("preferences.general.herohands.tooltip"));
        formBuilder.append(samplingSizeLabel);
        formBuilder.append(this.samplingSizeField);
        formBuilder.nextLine();
        // A blank label makes a spacer row before the archive section.
        formBuilder.append("", new JLabel(" "), 3);
        formBuilder.nextLine();

        addSectionHeader(formBuilder, Messages2.getMessage("preferences.general.filearchiver"));
        final JLabel archiveInstructionsLabel = new JLabel(Messages2.getMessage("preferences.general.herohands.archive.instructions"));
        archiveInstructionsLabel.setFont(Fonts.getDefaultFont());
        formBuilder.append("", archiveInstructionsLabel, 3);
        formBuilder.nextLine();
        formBuilder.append("", createArchiveCheckBox(), 3);
        // Must run before archiveBox is appended and before setVisible below, or both would use a
        // null field.
        buildArchiveBox();
        formBuilder.nextLine();
        formBuilder.append("", this.archiveBox, 3);
        // Archive controls start visible only when archiving is enabled; the archive check box
        // switches this later.
        this.archiveBox.setVisible(Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_ENABLED));

        final JScrollPane jScrollPane = new JScrollPane(content);
        jScrollPane.setBorder(BorderFactory.createEmptyBorder());

        return jScrollPane;
    }

    /**
     * For each entry, posts a task that computes the summary with AppDiagnostics and repaints the
     * list; the tasks run on the event thread after the current event, in model order. An empty
     * model does nothing.
     */
    private void refreshFolderEntries() {
        if (this.historyModel == null || this.historyModel.isEmpty()) {
            return;
        }

        final Enumeration<FolderEntry> elements = this.historyModel.elements();
        while (elements.hasMoreElements()) {
            final FolderEntry folderEntry = elements.nextElement();
            // Each task captures its own entry, so the entry's summary is still set even if the
            // entry has left the model by the time the task runs.
            SwingUtilities.invokeLater(() -> {
                folderEntry.setSummary(AppDiagnostics.getHandHistorySummary(new File(folderEntry.getPath())));
                synchronized (HandHistoryPreferencesPanel.this.listLock) {
                    folderList.repaint();
                }
            });
        }
    }

    /**
     * The stored value is parsed as an ISO date string, so an unreadable value makes
     * LocalDate.parse throw a DateTimeParseException here.
     */
    private JComponent createIgnoreBeforePicker() {
        final LocalDate ignoreBeforeDate = LocalDate.parse(Preferences.getString(UserDefaults.IGNORE_BEFORE_DATE));
        final Date date = DateMath.toDate(ignoreBeforeDate);

        final JXDatePicker datePicker = new JXDatePicker(date);

        // Both a commit and a change of the date property save; one edit can fire both, and each
        // reads the picker's current date.
        datePicker.addActionListener(e -> {
            if ("datePickerCommit".equals(e.getActionCommand())) {
                saveIgnoreBeforeDate(datePicker);
            }
        });
        datePicker.addPropertyChangeListener(ev -> {
            if ("date".equals(ev.getPropertyName())) {
                saveIgnoreBeforeDate(datePicker);
            }
        });
        // Displays and parses dates in the default locale's date format.
        datePicker.setFormats(DateFormat.getDateInstance());

        return datePicker;
    }

    @NotNull
    private JTextField createSamplingSizeField() {
        final JTextField j = new JTextField();
        j.setFont(Fonts.getDefaultFont());
        j.setMinimumSize(new Dimension(100, 20));
        j.setPreferredSize(new Dimension(100, 20));
        // Turns the stored int into text for the field.
        j.setText(Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE) + "");
        // All three events try to save, so typing 250 saves 2, then 25, then 250.
        final DocumentListener documentListener = new DocumentListener() {

            @Override public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override public void changedUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                saveSamplingSize(j.getText());
            }
        };

        j.getDocument().addDocumentListener(documentListener);
        return j;
    }

    /**
     * Stacks a row of label, read-only path field and choose button above a row of move-files
     * check box and reset button, and keeps the result in archiveBox.
     */
    private void buildArchiveBox() {

        final JButton openFolderChooserButton = createChooseFolderButton();

        final JCheckBox moveFilesEnabledCheckBox = createMoveFilesCheckBox();

        final JButton resetButton = createResetFolderButton();

        final JLabel label = new JLabel(Messages2.getMessage("preferences.general.herohands.archive.folder") + ": ");
        label.setToolTipText(Messages2.getMessage("preferences.general.herohands.archive.tooltip"));
        label.setFont(Fonts.getDefaultFont());
        final Box pathBox = BoxBuilder.createHorizontal()
                .add(label)
                .addHorizontalStrut(10).add(this.archivePathField)
                .addHorizontalStrut(10).add(openFolderChooserButton)
                .getBox();

        final Box moveFilesBox = BoxBuilder.createHorizontal()
                .add(moveFilesEnabledCheckBox)
                .addHorizontalStrut(10)
                .add(resetButton)
                .getBox();

        this.archiveBox = BoxBuilder.createVertical()
                .add(pathBox)
                .addVerticalStrut(10)
                .add(moveFilesBox)
                .getBox();
    }

    /**
     * Saves the archive flag on each click and shows or hides archiveBox to match.
     */
    private JCheckBox createArchiveCheckBox() {
        final JCheckBox checkBox = new JCheckBox(Messages2.getMessage("preferences.general.herohands.archive.enabled"));
        checkBox.setFont(Fonts.getDefaultFont());
        checkBox.setSelected(Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_ENABLED));

        checkBox.addActionListener(new ActionListener() {
            @Override public void actionPerformed(final ActionEvent e) {
                final boolean b = ((JCheckBox) e.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.HH_FILE_ARCHIVE_ENABLED, b);
                HandHistoryPreferencesPanel.this.archiveBox.setVisible(b);
            }
        });
        return checkBox;
    }

    /**
     * Read-only; its text changes only through changeArchiveFolder.
     */
    private JTextField createArchivePathField() {
        final JTextField j = new JTextField();
        j.setFont(Fonts.getDefaultFont());
        j.setMinimumSize(new Dimension(400, 20));
        j.setPreferredSize(new Dimension(500, 20));
        j.setText(Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH));
        j.setEditable(false);
        return j;
    }

    /**
     * Opens a directory chooser and switches folders only when a non-blank path different from the
     * stored one, ignoring case, is picked.
     */
    private JButton createChooseFolderButton() {
        final JButton button = new JButton(Messages2.getMessage("preferences.general.herohands.archive.choose.folder"));
        button.addActionListener(new ActionListener() {
            @Override public void actionPerformed(final ActionEvent e) {
                final FileChooser fileChooser = new FileChooser();
                final String newDir = fileChooser.chooseDirectory(null);
                final String oldDir = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);

                if (!StringUtils.isBlank(newDir) && !newDir.equalsIgnoreCase(oldDir)) {
                    changeArchiveFolder(oldDir, newDir);
                }
            }
        });
        return button;
    }

    /**
     * Creates the new folder if needed and returns without changes when it is not a writable
     * directory; otherwise stores the path, shows it, swaps the old archive path in the folder
     * list for the new one and saves the list.
     */
    private void changeArchiveFolder(final String oldPath, final String newPath) {
        final File f = new File(newPath);
        if (!f.exists()) {
            // The result of mkdirs is not checked; the directory and write test below catches a
            // folder that could not be made.
            f.mkdirs();
        }
        // Returning here leaves the preference, the field and the list untouched.
        if (!f.isDirectory() || !f.canWrite()) {
            return;
        }

        Preferences.setString(UserDefaults.HH_FILE_ARCHIVE_PATH, newPath);
        this.archivePathField.setText(newPath);

        boolean found;
        // The scan restarts after each removal so shifted indices are not skipped; it ends after a
        // pass that removes nothing. For example, with [A, old, OLD] the first pass removes index
        // 1, the second removes the new index 1, and the third finds none.
        do {
            found = false;
            for (int i = 0; i < this.historyModel.size(); i++) {
                final String path = this.historyModel.get(i).getPath();
                if (path.equalsIgnoreCase(oldPath)) {
                    this.historyModel.remove(i);
                    found = true;
                    break;
                }
            }
        } while (found);

        // Added at the end with the summary text archive; if this path was already listed, the set
        // built in persistFolders keeps a single copy.
        this.historyModel.addElement(new FolderEntry(newPath, "archive"));

        persistFolders();
    }

    /**
     * Resets the archive to AppSettings.ARCHIVE_DIR: shows an info dialog if that is already the
     * stored path, ignoring case, otherwise asks for confirmation and then changes folders the
     * same way as the chooser does.
     */
    private JButton createResetFolderButton() {
        final JButton button = new JButton(Messages2.getMessage("preferences.general.herohands.archive.reset.folder"));
        button.addActionListener(new ActionListener() {
            @Override public void actionPerformed(final ActionEvent e) {
                final String newDir = AppSettings.ARCHIVE_DIR;
                final String oldDir = Preferences.getString(UserDefaults.HH_FILE_ARCHIVE_PATH);
                final Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
                if (newDir.equalsIgnoreCase(oldDir)) {
                    DialogUtils.showInfoDialog(parent,
                            Messages2.getMessage("preferences.general.herohands.archive.already.default"),
                            "",
                            Messages2.getMessage("button.ok"));
                    return;
                }

                if (!DialogUtils.showConfirmDialog(parent,
                        Messages2.getMessage("preferences.general.herohands.archive.reset.question"),
                        "",
                        Messages2.getMessage("button.ok"),
                        Messages2.getMessage("button.cancel"))) {
                    return;
                }

                changeArchiveFolder(oldDir, newDir);
            }
        });
        return button;
    }

    @NotNull
    private JCheckBox createMoveFilesCheckBox() {
        final JCheckBox checkBox = new JCheckBox(Messages2.getMessage("preferences.general.herohands.archive.move.files"));
        checkBox.setSelected(Preferences.getBoolean(UserDefaults.HH_FILE_ARCHIVE_MOVE_FILES));
        checkBox.addActionListener(new ActionListener() {
            @Override public void actionPerformed(final ActionEvent e) {
                final boolean b = ((JCheckBox) e.getSource()).isSelected();
                Preferences.setBoolean(UserDefaults.HH_FILE_ARCHIVE_MOVE_FILES, b);
            }
        });
        return checkBox;
    }

    /**
     * Stores the value only when it passes NumberUtils2.isNumber, parses as an int after trimming
     * and lies in 1 to 999,999,999. Text such as 1.5, or a number too big for an int, makes
     * parseInt throw and 0 throws the range exception; both are caught and logged, and the stored
     * value stays as it was.
     */
    private void saveSamplingSize(final String text) {
        if (NumberUtils2.isNumber(text)) {
            try {
                final int i = Integer.parseInt(text.trim());
                if (i > 0 && i < 1000000000) {
                    Preferences.setInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE, i);
                } else {
                    throw new Exception("Number must be positive and below 1000000000");
                }
            } catch (Exception e) {
                Log.error("Error while setting maximum sampling size: " + e.getMessage());
            }
        } else {
            Log.error("Not a number: " + this.samplingSizeField.getText());
        }
        // Runs after every attempt, so the log shows the stored value whether or not it changed.
        Log.info("Current hero hands maximum sampling size: " + Preferences.getInt(UserDefaults.MAXIMUM_HERO_HANDS_SAMPLING_SIZE));
    }

    /**
     * Saves the picker's date as an ISO string and then shows the restart notice.
     */
    private void saveIgnoreBeforeDate(final JXDatePicker datePicker) {
        final Date date = datePicker.getDate();
        final UserDefaults prefValue = UserDefaults.IGNORE_BEFORE_DATE;

        // A cleared picker puts the setting back to its default and shows that date again in the
        // picker.
        if (date == null) {
            Preferences.setString(prefValue, (String) prefValue.getDefaultValue());
            final LocalDate ignoreBeforeDate = LocalDate.parse(Preferences.getString(prefValue));
            final Date defaultDate = DateMath.toDate(ignoreBeforeDate);
            datePicker.setDate(defaultDate);
        }
        else {
            final LocalDate ignoreBeforeDate = DateMath.toLocalDate(date);
            Preferences.setString(prefValue, ignoreBeforeDate.toString());
        }
        this.changeNoticeLabel.setVisible(true);
    }

    /**
     * Check box tied to one boolean setting; each click writes the new state.
     */
    private JCheckBox createOptionCheckBox(final UserDefaults setting, final String label) {
        final Action action = new AbstractAction() {
            @Override public void actionPerformed(final ActionEvent e) {
                final JCheckBox jCheckBox = (JCheckBox) e.getSource();
                final boolean selected = jCheckBox.isSelected();
                Preferences.setBoolean(setting, selected);
            }
        };

        // The action has no name, so the text is set afterwards; setSelected fires no action
        // event, so loading the stored value does not write it back.
        final JCheckBox jCheckBox = new JCheckBox(action);
        jCheckBox.setText(label);
        jCheckBox.setSelected(Preferences.getBoolean(setting));
        jCheckBox.setFont(Fonts.getDefaultFont());
        return jCheckBox;
    }

    /**
     * Runs off the event thread. The loader is paused and its queue cleared while the folder set
     * is written, then the folders are scanned again. Insertion order follows the list, and duplicate paths
     * collapse into one.
     */
    private void persistFolders() {
        final SwingWorker worker = new SwingWorker() {
            @Override protected Object doInBackground() {
                return persistInBackground();
            }

            protected Void persistInBackground() {
                // The loader stays paused while its queue is cleared and the new folder set is
                // saved.
                Services.getInstance().getLoader().getLoader().setPaused(true);
                try {
                    Services.getInstance().getLoader().getLoader().clearQueue();
                    // A linked set keeps the list's order and drops repeated paths.
                    final Set<String> folders = Sets.newLinkedHashSet();
                    final int size = HandHistoryPreferencesPanel.this.historyModel.size();
                    for (int i = 0; i < size; i++) {
                        folders.add(HandHistoryPreferencesPanel.this.historyModel.getElementAt(i).getPath());
                    }
                    Preferences.getInstance().setHandHistoryFolders(folders);
                    Services.getInstance().getLoader().getLoader().scanAllPaths();
                } catch (RuntimeException ex) {
                    Log.error(ex);
                    throw ex;
                } finally {
                    // In finally so the loader resumes even when saving or scanning throws.
                    Services.getInstance().getLoader().getLoader().setPaused(false);
                }
                return null;
            }
        };

        worker.execute();
    }

    /**
     * Icon-only button action that adds a folder.
     */
    private class AddFolderAction extends AbstractAction {

        public AddFolderAction() {
            super(null, Images.ADD_ICON);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            addFolder();
        }
    }

    /**
     * Lets the user pick a directory; a cancelled chooser returns null and ends here, and a folder
     * rejected by isAllowedFolder gets a warning.
     */
    private void addFolder() {
        final FileChooser fileChooser = new FileChooser();
        final String path = fileChooser.chooseDirectory(null);
        if (path == null) {
            return;
        }
        final File chosenFolder = new File(path);
        if (!HandHistoryFolders.isAllowedFolder(chosenFolder)) {
            DialogUtils.showWarningDialog(this.folderList,
                    "This folder can't be used.",
                    "Please use a subfolder.",
                    Messages2.getMessage("button.ok"));
            return;
        }
        // The model holds FolderEntry objects, equal by path, so a folder listed already is not added again.
        if (!this.historyModel.contains(new FolderEntry(path, ""))) {
            // Starts with an empty summary; nothing here refreshes it, so it stays empty until the
            // refresh button runs refreshFolderEntries.
            final FolderEntry folderEntry = new FolderEntry(path, "");
            this.historyModel.addElement(folderEntry);
            persistFolders();
        }
    }

    /**
     * Icon-only button action that removes every selected folder.
     */
    private class RemoveFolderAction extends AbstractAction {

        public RemoveFolderAction() {
            super(null, Images.REMOVE_ICON);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            removeFolders(HandHistoryPreferencesPanel.this.folderList.getSelectedIndices());
        }
    }

    /**
     * Removes from the last index to the first so earlier removals do not shift indices still to
     * be removed; for [1, 3] it removes 3 and then 1. This relies on the indices being ascending,
     * as getSelectedIndices returns them. An empty array changes nothing and saves nothing.
     */
    private void removeFolders(final int[] indexes) {
        if (indexes.length > 0) {
            for (int i = indexes.length - 1; i >= 0; i--) {
                final int index = indexes[i];
                this.historyModel.remove(index);
            }
            persistFolders();
        }
    }

    /**
     * Shows a menu to reveal or remove folders on the list's popup trigger.
     */
    private class FolderListPopupListener extends MouseAdapter {

        private final JList<FolderEntry> l;

        public FolderListPopupListener(final JList<FolderEntry> list) {
            this.l = list;
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            // Checked on both press and release because platforms differ in which mouse event is
            // the popup trigger.
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        private void showPopup(final MouseEvent e) {
            // get the coordinates of the mouse click
            final Point p = e.getPoint();

            // get the row index at this point
            final int rowIndex = this.l.locationToIndex(p);

            // locationToIndex returns -1 for an empty list, and this also stops any index outside
            // the model.
            if (rowIndex < 0 || rowIndex >= this.l.getModel().getSize()) {
                return;
            }

            // get all selected values
            final int[] selectedIndices;

            final boolean matches = Ints.contains(this.l.getSelectedIndices(), rowIndex);
            if (!matches) {
                // the selection does not contain the item under the right click.
                // clear selection and only select the item under the click

                this.l.setSelectedIndex(rowIndex);
                selectedIndices = new int[]{ rowIndex };
            } else {
                // keep current selection
                selectedIndices = this.l.getSelectedIndices();
            }

            // construct the menu
            final JPopupMenu menu = new JPopupMenu();
            // Both menu actions use the indices captured when the menu opened.
            menu.add(new JMenuItem(createShowInFolderAction(selectedIndices)));
            menu.add(new JMenuItem(new AbstractAction(Messages2.getMessage("preferences.remove")) {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    // Remove the selected items
                    removeFolders(selectedIndices);
                }
            }));

            WindowUtils.applyMenuFont(menu, Fonts.getDefaultFont());

            // show the menu
            final Component component = e.getComponent();
            // Showing the menu is skipped when its invoker is not on screen, since JPopupMenu.show
            // needs a showing component.
            if (component.isShowing()) {
                menu.show(component, e.getX(), e.getY());
            }
        }

        /**
         * Labels the item for the Mac Finder or the Windows Explorer and reveals each selected
         * folder in turn; the first failure stops the loop and shows one warning.
         */
        private AbstractAction createShowInFolderAction(final int[] selectedIndices) {
            final String label;
            if (SystemUtils.IS_OS_MAC) {
                label = Messages2.getMessage("preferences.showinfinder");
            } else {
                label = Messages2.getMessage("preferences.showinexplorer");
            }
            return new AbstractAction(label) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    try {
                        for (final int index : selectedIndices) {
                            final FolderEntry data = l.getModel().getElementAt(index);
                            final String folder = data.getPath();
                            FileRevealer.reveal(folder);
                        }
                    } catch (Exception ex) {
                        Log.error(ex);
                        DialogUtils.showWarningDialog(null,
                                Messages2.getMessage("preferences.unabletoopenfolder"),
                                Messages2.getMessage("preferences.unabletoopenfolder.submessage"),
                                Messages2.getMessage("button.ok"));
                    }
                }
            };
        }
    }
}
