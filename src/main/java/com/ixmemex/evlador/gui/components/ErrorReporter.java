/*
 * Shows a modal dialog for an ErrorInfo, with its title and detail, a prefilled email field, a
 * free-text description and a reset-database checkbox. showErrorReport builds and shows the dialog
 * on the event dispatch thread and blocks its caller until the dialog closes. Send validates the
 * email, closes the dialog, sends a crash report through CrashReporter and then resets the
 * database if the box is ticked. Don't Send may reset, then either exits the process or resets the
 * util ErrorReporter. Both buttons act on the checkbox and dialog they were created with.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.CrashReporter;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.actions.ResetDatabaseAction;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.EmailValidation;
import org.jdesktop.swingx.error.ErrorInfo;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;

public class ErrorReporter {

    /**
     * The error being reported; it supplies the title and the detailed message shown at the top.
     */
    private final ErrorInfo errorInfo;

    private ErrorReporter(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Off the event dispatch thread, invokeAndWait runs the builder there and, because the dialog
     * is modal, waits until it closes. An interrupt or an exception thrown inside is only logged,
     * so the caller gets no signal of either. On that thread the runnable is called directly, and
     * setVisible blocks in Swing's modal loop instead.
     */
    public static void showErrorReport(final ErrorInfo errorInfo, final boolean resetDatabaseByDefault) {
        Runnable runnable = () -> {
            JDialog d = (new ErrorReporter(errorInfo)).buildDialog(resetDatabaseByDefault);
            d.setMinimumSize(new Dimension(600, 300));
            d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            d.pack();
            // Centres the dialog over the main frame when one exists, otherwise on the screen.
            d.setLocationRelativeTo(Launcher.getInstance().getMainFrame() != null ? Launcher.getInstance().getMainFrame() : null);
            // Modality is set before setVisible, which is what makes the show call block.
            d.setModal(true);
            d.setVisible(true);
        };

        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InvocationTargetException | InterruptedException e) {
                Log.error("ErrorPane error", e);
            }
        } else {
            runnable.run();
        }
    }

    private JDialog buildDialog(boolean resetDatabaseByDefault) {
        JDialog dialog = new JDialog();
        dialog.setResizable(true);

        // Column 1 (128 px) holds the icon and the email label; column 3 grows with the window and
        // holds the text. Rows 1 and 3 carry the title and the message, row 9 the email, and the
        // spanning rows 12 to 18 the description block, the checkbox and the button bar.
        FormLayout layout = new FormLayout("128px, 6dlu, left:pref:grow", "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, pref, pref, pref, pref,pref, pref, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        JLabel iconLabel = new JLabel(getErrorIcon());
        iconLabel.setVerticalAlignment(SwingConstants.TOP);
        // The icon spans rows 1 to 3, beside both the title and the message.
        builder.add(iconLabel, cc.xywh(1,1,1,3));

        // A read-only, transparent text pane looks like a label but wraps long titles and lets the
        // user select the text.
        JTextPane titleLabel = new JTextPane();
        titleLabel.setEditable(false);
        titleLabel.setText(errorInfo.getTitle());
        titleLabel.setOpaque(false);
        // builder.add returns the added component, so the font is set on the title pane itself.
        builder.add(titleLabel, cc.xywh(3,1,1,1)).setFont(FontUtils.getTitleLabelFont());

        JTextPane issueLabel = new JTextPane();
        issueLabel.setOpaque(false);
        issueLabel.setEditable(false);
        issueLabel.setText(errorInfo.getDetailedErrorMessage());
        builder.add(issueLabel, cc.xywh(3,3,1,1)).setFont(FontUtils.getNormalLabelFont());

        final JTextField emailField = new JTextField();
        emailField.setColumns(24);
        // The email is prefilled in this order. First comes the SHARK_SCOPE_USERNAME preference if
        // it is not blank; it is also written to REPORTING_EMAIL right away, even if nothing is
        // sent. Next comes the saved REPORTING_EMAIL. Last comes the licence email, used only when
        // it passes EmailValidation. Otherwise the field starts empty.
        String sharkscopeUsername = Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME);
        if (StringUtils.isNotBlank(sharkscopeUsername)) {
            emailField.setText(sharkscopeUsername);
            Preferences.setString(UserDefaults.REPORTING_EMAIL, sharkscopeUsername);
        } else if (StringUtils.isNotBlank(Preferences.getString(UserDefaults.REPORTING_EMAIL))) {
            emailField.setText(Preferences.getString(UserDefaults.REPORTING_EMAIL));
        } else {
            String email = LicenseManager.getEmail();
            if (EmailValidation.isValidEmail(email)) {
                emailField.setText(email);
            }
        }
        emailField.setFont(FontUtils.getNormalLabelFont());
        JLabel emailLabel = new JLabel(Translations.get("reportanissue.youremail"));
        emailLabel.setFont(FontUtils.getNormalLabelFont());
        builder.add(emailLabel, cc.xy(1,9));
        builder.add(emailField, cc.xy(3,9));

        final JTextArea descriptionArea = new JTextArea();
        descriptionArea.setColumns(40);
        descriptionArea.setRows(5);
        descriptionArea.setFont(FontUtils.getNormalLabelFont());
          JLabel howLabel = new JLabel(Translations.get("reportanissue.howthishappened"));
        howLabel.setFont(FontUtils.getNormalLabelFont());

        Box hBox = BoxBuilder.create().
          add(howLabel).
          build();

        // A label of two spaces serves as a blank spacer line around the description.
        Box hSpaceBox = BoxBuilder.create().
                add(new JLabel("  ")).
                build();

        Box descriptionBox = BoxBuilder.create().
                add(descriptionArea).
                build();

        builder.add(hSpaceBox, cc.xywh(1,12, 3, 1));
        builder.add(hBox, cc.xywh(1,13, 3, 1));
        builder.add(descriptionBox, cc.xywh(1,15, 3, 1));
        builder.add(hSpaceBox, cc.xywh(1,16, 3, 1));

        final JCheckBox resetDatabaseCheckBox =
                new JCheckBox(Translations.get("errorreporter.resetpokercopilotdatabase"));
        resetDatabaseCheckBox.setFont(FontUtils.getNormalLabelFont());
        resetDatabaseCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
        resetDatabaseCheckBox.setOpaque(true);
        // The caller decides whether a reset is ticked by default.
        resetDatabaseCheckBox.setSelected(resetDatabaseByDefault);
        builder.add(resetDatabaseCheckBox, cc.xywh(1, 17, 3, 1));

        JButton dontSendButton = createDontSendButton(dialog, resetDatabaseCheckBox);
        JButton sendButton = createSendButton(dialog, errorInfo, resetDatabaseCheckBox, emailField, descriptionArea);
        // Send comes first in the right-aligned bar, with Don't Send after it.
        builder.add(ButtonBarFactory.buildRightAlignedBar(sendButton, dontSendButton), cc.xywh(1, 18, 3, 1));

        dialog.setResizable(true);
        dialog.add(builder.getPanel());
        dialog.pack();
        dialog.setLocationRelativeTo(null);

        descriptionArea.requestFocus();

        return dialog;
    }

    /**
     * Three email cases decide whether the report goes out. A blank entry asks whether to send
     * without an address. An invalid address shows an error. A valid one asks for confirmation and
     * is then saved as REPORTING_EMAIL. A declined question or the error returns focus to the
     * email field and leaves the dialog open with its input intact.
     */
    private static JButton createSendButton(final JDialog dialog, final ErrorInfo errorInfo, final JCheckBox resetDatabaseCheckBox, final JTextField emailField, final JTextArea descriptionArea) {
        JButton sendButton =  new JButton(new AbstractAction(Translations.get("errorreporter.sendreport")) {
            public void actionPerformed(final ActionEvent event) {
                String email  = emailField.getText().trim();
                if (StringUtils.isBlank(email)) {
                    boolean result = MessageDialogs.confirmQuestion(Launcher.getInstance().getMainFrame(),
                            Translations.get("errorreporter.sendreport.blank.email.confirmation"),
                            "",
                            Translations.get("errorreporter.sendreport.button.send.without.email"),
                            Translations.get("errorreporter.sendreport.button.add.email"));
                    // Sending without an address leaves the saved REPORTING_EMAIL as it was.
                    if (!result) {
                        emailField.requestFocus();
                        return;
                    }
                } else if (!EmailValidation.isValidEmail(email)) {
                    MessageDialogs.showError(
                            Launcher.getInstance().getMainFrame(),
                            Translations.get("errorreporter.sendreport.email.invalid", email),
                            "",
                            Translations.get("button.close"));
                    emailField.requestFocus();
                    return;
                } else {
                  boolean confirmed = MessageDialogs.confirmQuestion(
                          Launcher.getInstance().getMainFrame(),
                          Translations.get("errorreporter.sendreport.email.confirmation", email),
                          "",
                          Translations.get("errorreporter.confirm.continue"),
                          Translations.get("button.cancel"));
                    if (!confirmed) {
                        emailField.requestFocus();
                        return;
                    }
                    Preferences.setString(UserDefaults.REPORTING_EMAIL, email);
                }

                // From here the outcome is final. The dialog closes, and the report goes out with
                // the typed description and an empty list. The reset, if ticked, runs only after
                // the send call returns.
                dialog.dispose();

                CrashReporter crashReporter = new CrashReporter();
                crashReporter.sendCrashReport(errorInfo, email, descriptionArea.getText(), new ArrayList<>());
                if (resetDatabaseCheckBox.isSelected()) {
                    (new ResetDatabaseAction()).reset();
                }
            }
        });
        sendButton.setFont(FontUtils.getNormalLabelFont());
        return sendButton;
    }

    /**
     * Every path closes the dialog. The quit question is asked only when a reset was requested and
     * CrashReporter.isQuitPromptEnabled() is true.
     */
    private static JButton createDontSendButton(final JDialog dialog, final JCheckBox resetDatabaseCheckBox) {
        JButton dontSendButton = new JButton(new AbstractAction(Translations.get("errorreporter.dontsendreport")) {
                 public void actionPerformed(final ActionEvent event) {
                     // Reset runs first. With the quit prompt disabled, the dialog just closes and
                     // the error reporter is not reset.
                     if (resetDatabaseCheckBox.isSelected()) {
                         (new ResetDatabaseAction()).reset();
                         if (!CrashReporter.isQuitPromptEnabled()) {
                             dialog.dispose();
                             return;
                         }

                         // The question text names the application through AppConstants.APP_NAME;
                         // the first button is quit and the second is continue.
                         boolean result = MessageDialogs.confirmQuestion(
                                 Launcher.getInstance().getMainFrame(),
                                 Translations.get("errorreporter.confirm.quitorcontinue", AppConstants.APP_NAME),
                                 Translations.get("errorreporter.confirm.continuewarning"),
                                 Translations.get("errorreporter.confirm.quit"),
                                 Translations.get("errorreporter.confirm.continue"));
                         dialog.dispose();
                         // A false answer keeps the application running after clearing the util
                         // ErrorReporter; a true answer ends the process with status 1.
                         if (!result) {
                             // Fully qualified because this class has the same simple name.
                             com.ixmemex.evlador.util.ErrorReporter.reset();
                         } else {
                             System.exit(1);
                         }
                     } else {
                         dialog.dispose();
                         com.ixmemex.evlador.util.ErrorReporter.reset();
                     }
                 }
             }); 
        dontSendButton.setFont(FontUtils.getNormalLabelFont());
        return dontSendButton;
    }

    /**
     * Takes the JXErrorPane error icon and falls back to the option pane one. Any exception
     * returns null, which leaves the icon label empty.
     */
    private Icon getErrorIcon() {
        try {
            Icon icon = UIManager.getIcon("JXErrorPane.errorIcon");
            return icon == null ? UIManager.getIcon("OptionPane.errorIcon") : icon;
        } catch (Exception ex) {
            return null;
        }
    }



    /**
     * Shows a sample report with the reset box unticked. Called from main, it goes through the
     * invokeAndWait path.
     */
    public static void main(String[] args) {
        ErrorReporter.showErrorReport(new ErrorInfo("Application has crashed", "Error test", "Error while opening main frame", "fatal", null, Level.ALL, new HashMap<>()), false);
    }

}
