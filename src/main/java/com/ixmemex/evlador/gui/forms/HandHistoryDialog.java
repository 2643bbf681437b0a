/*
 * Reports a wrongly read hand. The caller puts its history in the read-only area with
 * setHandHistoryText before showing the dialog. The user adds comments and an e-mail address,
 * which starts as the stored reporting address. Send disposes the dialog, copies the three texts
 * on the event thread, and sends them from a new thread so the window never waits for the report.
 * A failed send is only logged, and the user is not told.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.reporting.HandHistoryReporter;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Reports a hand the program read wrongly: the user sees its hand history, says what is wrong,
 * and sends both with the hand history reporter.
 */
public class HandHistoryDialog extends JDialog {

    private final JTextArea handHistoryArea = new JTextArea(15, 60);
    private final JTextArea commentsArea = new JTextArea(4, 60);
    private final JTextField emailField = new JTextField(30);

    public HandHistoryDialog() {
        setTitle(Translations.get("action.reporthand"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        handHistoryArea.setEditable(false);
        commentsArea.setLineWrap(true);
        // defaultString turns a missing stored address into an empty field. The address typed here
        // is sent but not stored back.
        emailField.setText(StringUtils.defaultString(Preferences.getString(UserDefaults.REPORTING_EMAIL)));

        JButton sendButton = new JButton(new AbstractAction(Translations.get("reportanissue.send")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disposing frees the window but leaves the text components' contents, so the
                // reads after it still get what the user typed.
                dispose();
                // The texts are copied into final locals on the event thread, so the worker thread
                // never touches Swing components.
                final String comments = commentsArea.getText();
                final String handText = handHistoryArea.getText();
                final String email = emailField.getText().trim();
                new Thread(() -> {
                    try {
                        HandHistoryReporter.sendReport(comments, handText, email);
                    } catch (Exception ex) {
                        Log.error("Unable to send the hand report", ex);
                    }
                }).start();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(new JScrollPane(handHistoryArea));
        builder.appendSeparator(Translations.get("reportanissue.howthishappened"));
        builder.append(new JScrollPane(commentsArea));
        builder.appendSeparator(Translations.get("reportanissue.youremail"));
        builder.append(emailField);
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        builder.append(ButtonBarFactory.buildOKCancelBar(sendButton, cancelButton));
        setContentPane(builder.getPanel());
        // pack sizes the dialog from the text areas' row and column counts, because the history
        // text is only set later.
        pack();
    }

    public void setHandHistoryText(String text) {
        handHistoryArea.setText(text);
        // setText leaves the caret at the end of the text. Moving it back to 0 makes the scroll
        // pane show the first line of the hand.
        handHistoryArea.setCaretPosition(0);
    }
}
