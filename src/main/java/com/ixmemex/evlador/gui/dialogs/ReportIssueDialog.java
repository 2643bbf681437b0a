/*
 * Modal form collecting an e-mail, a description, the chosen poker rooms, an old-logs flag and
 * attached files; it sends nothing itself. Send sets the sent flag, remembers the e-mail in the
 * preferences and disposes, which releases the caller blocked in setVisible; the caller then reads
 * the fields through the getters. With autoSend set, setVisible(true) skips the window and does
 * what Send does at once.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.PokerNetwork;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Help > Report an Issue: the user describes what happened, picks the poker rooms involved, may
 * attach files, and sends. Modal; the caller reads the fields once isSent is true.
 */
public class ReportIssueDialog extends JDialog {

    private final JTextField emailField = new JTextField(30);
    private final JTextArea commentsArea = new JTextArea(6, 30);
    /**
     * Offers every PokerNetwork value; several may be picked at once.
     */
    private final JList<PokerNetwork> networkList = new JList<>(PokerNetwork.values());
    private final JCheckBox oldLogsCheckBox = new JCheckBox(Translations.get("reportanissue.includeoldlogs"));
    /**
     * Backs the attachment list on screen and is the source of getFiles.
     */
    private final DefaultListModel<File> files = new DefaultListModel<>();
    /**
     * True only after send; Cancel and closing the window leave it false.
     */
    private boolean sent;
    private boolean autoSend;

    public ReportIssueDialog(JFrame owner) {
        super(owner, Translations.get("menu.help.reportissue"), true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        commentsArea.setLineWrap(true);
        commentsArea.setWrapStyleWord(true);
        networkList.setVisibleRowCount(5);

        JButton addFileButton = new JButton(new AbstractAction(Translations.get("reportanissue.attachfile")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                if (chooser.showOpenDialog(ReportIssueDialog.this) == JFileChooser.APPROVE_OPTION) {
                    // Each chosen file is appended; picking the same file twice lists it twice.
                    Arrays.stream(chooser.getSelectedFiles()).forEach(files::addElement);
                }
            }
        });
        JButton sendButton = new JButton(new AbstractAction(Translations.get("reportanissue.send")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                send();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(Translations.get("reportanissue.youremail"), emailField);
        builder.append(Translations.get("reportanissue.howthishappened"), new JScrollPane(commentsArea));
        builder.append(Translations.get("reportanissue.pokerrooms"), new JScrollPane(networkList));
        // An empty label keeps the check box in the field column, aligned with the inputs.
        builder.append("", oldLogsCheckBox);
        builder.append(Translations.get("reportanissue.attachments"), new JScrollPane(new JList<>(files)));
        builder.append("", ButtonBarFactory.buildLeftAlignedBar(addFileButton));
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        // Spans the label, gap and field columns so the bar runs the full width.
        builder.append(ButtonBarFactory.buildOKCancelBar(sendButton, cancelButton), 3);
        setContentPane(builder.getPanel());
    }

    private void send() {
        // Set before dispose so it is already true when the blocked setVisible returns.
        sent = true;
        // Saves the trimmed e-mail so prefillEmail can offer it next time when no SharkScope user
        // name is set.
        Preferences.setString(UserDefaults.REPORTING_EMAIL, getEmail());
        dispose();
    }

    /** Fills in the comments; with autoSend the report goes without showing the dialog. */
    public void setComments(String comment, boolean autoSend) {
        // A null comment becomes an empty string.
        commentsArea.setText(StringUtils.defaultString(comment));
        this.autoSend = autoSend;
    }

    @Override
    public void setVisible(boolean visible) {
        // The e-mail is filled first because send saves whatever is in the field; the dialog never
        // appears and setVisible returns at once.
        if (visible && autoSend) {
            prefillEmail();
            send();
            return;
        }
        // Hiding, and showing without autoSend, behave as in JDialog.
        super.setVisible(visible);
    }

    /** Unless the user typed one, the SharkScope account name, else the last e-mail used. */
    public void prefillEmail() {
        // A non-blank e-mail already in the field is kept as it is.
        if (StringUtils.isNotBlank(emailField.getText())) {
            return;
        }
        String sharkScopeUsername = Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME);
        // For example, with no SharkScope user name and a saved e-mail, the saved one is shown;
        // with neither, the field becomes empty rather than "null".
        emailField.setText(StringUtils.isNotBlank(sharkScopeUsername) ? sharkScopeUsername
                : StringUtils.defaultString(Preferences.getString(UserDefaults.REPORTING_EMAIL)));
    }

    public boolean isSent() {
        return sent;
    }

    public String getEmail() {
        // Trimmed, matching what send stores in the preferences.
        return emailField.getText().trim();
    }

    public String getComments() {
        return commentsArea.getText();
    }

    /** The names of the picked poker rooms, separated by commas. */
    public String getSelectedNetworks() {
        // Each room appears as its toString text in list order, so two picks give "A, B"; with
        // none picked the result is an empty string.
        return networkList.getSelectedValuesList().stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    public boolean isIncludeOldLogs() {
        return oldLogsCheckBox.isSelected();
    }

    public List<File> getFiles() {
        // A new list on each call, so the caller may change it without touching the dialog.
        return new ArrayList<>(Collections.list(files.elements()));
    }
}
