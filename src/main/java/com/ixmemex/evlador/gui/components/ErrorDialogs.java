/*
 * Shows a modal crash-report dialog built from an ErrorInfo. It holds an icon, the summary and
 * details text, an email field, a free-text description and a checkbox for resetting the database.
 * show builds the dialog on the event dispatch thread and returns only once the dialog is closed.
 * The send button checks and confirms the email, stores preferences, disposes the dialog and hands
 * the report, email and description to CrashReporter. The discard button either resets
 * ErrorReporter or, when the reset box is ticked and the user chooses to quit, ends the process
 * with status 1.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.CrashReporter;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.EmailValidation;
import org.jdesktop.swingx.error.ErrorInfo;
import com.ixmemex.evlador.util.ErrorReporter;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.StringUtils;

public class ErrorDialogs {

    private final ErrorInfo crashReport;

    private ErrorDialogs(final ErrorInfo crashReport) {
        this.crashReport = crashReport;
    }

    /**
     * forceResetDb only pre-ticks the database reset checkbox; the user can still clear it.
     */
    public static void show(final ErrorInfo report, final boolean forceResetDb) {
        final Runnable runnable = () -> {
            final JDialog dialog = new ErrorDialogs(report).buildDialog(forceResetDb);
            dialog.setMinimumSize(new Dimension(600, 300));
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.pack();
            // Repositions the dialog over the main frame when one exists; with null it stays
            // centred on screen.
            dialog.setLocationRelativeTo((Launcher.getInstance().getMainFrame() != null) ? Launcher.getInstance().getMainFrame() : null);
            // Being modal, setVisible blocks until the dialog closes; with invokeAndWait below,
            // callers on other threads also wait until then.
            dialog.setModal(true);
            dialog.setVisible(true);
        };

        // invokeAndWait cannot be called on the dispatch thread itself, so the runnable is run
        // directly there.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InvocationTargetException | InterruptedException e) {
                // On interruption or a failure inside the runnable, the error is only logged and
                // show returns normally.
                Log.error(e);
            }
        } else {
            runnable.run();
        }
    }

    private JDialog buildDialog(boolean forceResetDb) {
        JDialog dialog = new JDialog();
        dialog.setResizable(true);

        // Column 1 holds the icon and email label, and column 3 grows with the window. Of the
        // eighteen rows, the icon spans 1 to 3, the summary takes 1, the details 3 and the email
        // 9. The description block, checkbox and buttons sit in rows 12 to 18. Pref rows left
        // empty take no height.
        FormLayout layout = new FormLayout(
                "128px, 6dlu, left:pref:grow",  // columns
                "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, pref, pref, pref, pref," +
                        "pref, pref, pref");    // rows

        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();

        CellConstraints cc = new CellConstraints();

        JLabel iconLabel = new JLabel(getErrorIcon());
        iconLabel.setVerticalAlignment(JLabel.TOP);
        builder.add(iconLabel, cc.xywh(1, 1, 1, 3));

        JTextPane summaryPane = new JTextPane();
        summaryPane.setEditable(false);
        summaryPane.setText(crashReport.getBasicErrorMessage());
        summaryPane.setOpaque(false);
        // builder.add returns the component it added, so the font is set on the summary pane
        // itself.
        builder.add(summaryPane, cc.xywh(3, 1, 1, 1)).setFont(Fonts.getHeaderFont());

        JTextPane detailsPane = new JTextPane();
        detailsPane.setOpaque(false);
        detailsPane.setEditable(false);
        detailsPane.setText(crashReport.getDetailedErrorMessage());
        builder.add(detailsPane, cc.xywh(3, 3, 1, 1)).setFont(Fonts.getBodyFont());

        final JTextField emailTextField = new JTextField();
        emailTextField.setColumns(24);
        // Prefill order: the stored username first, then the saved reporting email, then the
        // licence description, but only if that is a valid address.
        final String sharkScopeUsername = Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME);
        if (StringUtils.isNotBlank(sharkScopeUsername)) {
            emailTextField.setText(sharkScopeUsername);
            // The username is copied into the reporting email preference as soon as the dialog is
            // built, whether or not a report is sent.
            Preferences.setString(UserDefaults.REPORTING_EMAIL, sharkScopeUsername);
        } else if (StringUtils.isNotBlank(Preferences.getString(UserDefaults.REPORTING_EMAIL))) {
            emailTextField.setText(Preferences.getString(UserDefaults.REPORTING_EMAIL));
        } else {
            final String describeUser = LicenseManager.describeUser();
            if (EmailValidation.isValidEmail(describeUser)) {
                emailTextField.setText(describeUser);
            }
        }

        emailTextField.setFont(Fonts.getBodyFont());
        final JLabel emailLabel = new JLabel(Messages2.getMessage("reportanissue.youremail"));
        emailLabel.setFont(Fonts.getBodyFont());
        builder.add(emailLabel, cc.xy(1, 9));
        builder.add(emailTextField, cc.xy(3, 9));

        final JTextArea textArea = new JTextArea();
        textArea.setColumns(40);
        textArea.setRows(5);
        textArea.setFont(Fonts.getBodyFont());
        JLabel caption = new JLabel(Messages2.getMessage("reportanissue.howthishappened"));
        caption.setFont(Fonts.getBodyFont());

        Box captionBox = BoxBuilder.createHorizontal().add(caption).getBox();
        Box spacer = BoxBuilder.createHorizontal().add(new JLabel("  ")).getBox();
        Box descriptionBox = BoxBuilder.createHorizontal().add(textArea).getBox();

        // The spacer and caption span all three columns, so the description area runs the full
        // width below the email row.
        builder.add(spacer, cc.xywh(1, 12, 3, 1));
        builder.add(captionBox, cc.xywh(1, 13, 3, 1));
        builder.add(descriptionBox, cc.xywh(1, 15, 3, 1));
        builder.add(spacer, cc.xywh(1, 16, 3, 1));

        final JCheckBox databaseResetCheckBox = new JCheckBox(Messages2.getMessage("errorreporter.resetpokercopilotdatabase"));
        databaseResetCheckBox.setFont(Fonts.getBodyFont());
        databaseResetCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
        databaseResetCheckBox.setOpaque(true);
        databaseResetCheckBox.setSelected(forceResetDb);
        builder.add(databaseResetCheckBox, cc.xywh(1, 17, 3, 1));

        JButton discardReportButton = createDiscardButton(dialog, databaseResetCheckBox);
        JButton sendReportButton = createSendButton(dialog, crashReport, databaseResetCheckBox, emailTextField, textArea);

        JPanel buttonPanel = ButtonBarFactory.buildRightAlignedBar(sendReportButton, discardReportButton);

        builder.add(buttonPanel, cc.xywh(1, 18, 3, 1));

        dialog.setResizable(true);
        dialog.add(builder.getPanel());
        dialog.pack();
        // Centred on screen here; show later moves it relative to the main frame when there is
        // one.
        dialog.setLocationRelativeTo(null); // center on screen
        textArea.requestFocus();
        return dialog;
    }

    private static JButton createSendButton(final JDialog dialog, final ErrorInfo report, final JCheckBox databaseResetCheckBox, final JTextField emailTextField, final JTextArea textArea) {
        JButton button = new JButton(new AbstractAction(Messages2.getMessage("errorreporter.sendreport")) {
            public void actionPerformed(final ActionEvent e) {
                // Trimmed, so an address of only spaces counts as blank and is sent as an empty
                // string.
                String emailAddress = emailTextField.getText().trim();
                if (StringUtils.isBlank(emailAddress)) {
                    // If this confirmation returns false, focus goes back to the email field and
                    // nothing is sent; otherwise the report goes out without an address, and
                    // nothing is saved as the reporting email.
                    if (!DialogUtils.showConfirmDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("errorreporter.sendreport.blank.email.confirmation"), "",
                            Messages2.getMessage("errorreporter.sendreport.button.send.without.email"),
                            Messages2.getMessage("errorreporter.sendreport.button.add.email"))) {
                        emailTextField.requestFocus();
                        return;
                    }
                } else if (!EmailValidation.isValidEmail(emailAddress)) {
                    // An invalid address only raises a warning and returns focus to the field; the
                    // user must correct it before anything is sent.
                    DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("errorreporter.sendreport.email.invalid", emailAddress), "",
                            Messages2.getMessage("button.close"));
                    emailTextField.requestFocus();
                    return;
                } else if (!DialogUtils.showConfirmDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("errorreporter.sendreport.email.confirmation", emailAddress), "",
                        Messages2.getMessage("errorreporter.confirm.continue"),
                        Messages2.getMessage("button.cancel"))) {
                    emailTextField.requestFocus();
                    return;
                } else {
                    // A valid address is remembered only after the user confirms it, and becomes
                    // the prefill next time.
                    Preferences.setString(UserDefaults.REPORTING_EMAIL, emailAddress);
                }

                // Every path that reaches this point stores the checkbox state, ticked or not.
                Preferences.setBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP, databaseResetCheckBox.isSelected());

                // The dialog is disposed before the report is handed to CrashReporter.
                dialog.dispose();

                new CrashReporter().sendCrashReport(report, emailAddress, textArea.getText());
            }
        });
        button.setFont(Fonts.getBodyFont());
        return button;
    }

    private static JButton createDiscardButton(final JDialog dialog, final JCheckBox databaseResetCheckBox) {
        JButton button = new JButton(new AbstractAction(Messages2.getMessage("errorreporter.dontsendreport")) {
            public void actionPerformed(final ActionEvent e) {
                if (databaseResetCheckBox.isSelected()) {
                    // The box is ticked here, so this stores true before asking, and the flag is
                    // kept whether the user quits or continues.
                    Preferences.setBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP, databaseResetCheckBox.isSelected());
                    final boolean quit = DialogUtils.showConfirmDialog(Launcher.getInstance().getMainFrame(),
                            Messages2.getMessage("errorreporter.confirm.quitorcontinue", AppSettings.APP_NAME),
                            Messages2.getMessage("errorreporter.confirm.continuewarning"),
                            Messages2.getMessage("errorreporter.confirm.quit"),
                            Messages2.getMessage("errorreporter.confirm.continue")
                    );
                    dialog.dispose();
                    if (!quit) {
                        ErrorReporter.reset();
                    } else {
                        // Quitting ends the process with status 1 right after the dialog is
                        // disposed.
                        System.exit(1);
                    }
                } else {
                    // With the box unticked, the stored reset preference is left as it was.
                    dialog.dispose();
                    ErrorReporter.reset();
                }
            }
        });
        button.setFont(Fonts.getBodyFont());
        return button;
    }

    /**
     * Prefers the SwingX error-pane icon and falls back to the option-pane icon. Any exception
     * yields null, and a label with a null icon shows no image.
     */
    private Icon getErrorIcon() {
        try {
            Icon errorIcon = UIManager.getIcon("JXErrorPane.errorIcon");
            if (errorIcon == null) {
                errorIcon = UIManager.getIcon("OptionPane.errorIcon");
            }
            return errorIcon;

        } catch (Exception e) {
            return null;
        }
    }

    public static void runErrorTest(String[] args) {
        // Builds a sample report with fixed texts, Level.ALL and an empty state map, then shows it
        // with the reset box unticked.
        ErrorInfo report = new ErrorInfo("Application has crashed", "Error test", "Error while opening main frame", "fatal", null, Level.ALL, new HashMap<>());
        show(report, false);
    }
}
