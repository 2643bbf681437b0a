/*
 * Shows modal message, question and choice dialogs built on JOptionPane with custom button labels.
 * Each method builds an HTML string from the look and feel's OptionPane.css entry, a bold heading
 * and a paragraph, turning newlines into <br>. setVisible(true) on the modal dialog blocks until
 * the dialog closes, and the pane's value then tells which button was pressed. The methods at the
 * end only forward to the ones above under other names.
 */
package com.ixmemex.evlador.gui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jetbrains.annotations.Nullable;

public class MessageDialogs {

    /**
     * Returns true only when the button was pressed; closing the window sets the pane's value to
     * null, which gives false. heading and message must not be null here, because replaceAll is
     * called on both.
     */
    public static boolean showInformation(@Nullable Component parentComponent, String heading, String message, String buttonLabel) {
        final Object style = UIManager.get("OptionPane.css");
        final String msg = "<html>" + (style == null ? "" : style) +
                "<b>" +
                heading.replaceAll("\n", "<br>") +
                "</b><p>" +
                message.replaceAll("\n", "<br>") +
                "</p>";
        final JOptionPane pane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE);
        pane.setOptions(new Object[]{buttonLabel});

        final JDialog dialog = pane.createDialog(parentComponent, null);
        dialog.setVisible(true);
        return buttonLabel.equals(pane.getValue());
    }

    /**
     * Returns true only for the yes button; the no button or closing the window gives false.
     */
    public static boolean confirmQuestion(@Nullable Component parentComponent, String heading, String message, String yesLabel, String noLabel) {
        final Object style = UIManager.get("OptionPane.css");
        final String msg = "<html>" + (style == null ? "" : style) +
                "<b>" +
                heading.replaceAll("\n", "<br>") +
                "</b><p>" +
                message.replaceAll("\n", "<br>") +
                "</p>";
        final JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE);
        pane.setOptions(new Object[]{yesLabel, noLabel});

        final JDialog dialog = pane.createDialog(parentComponent, null);
        dialog.setVisible(true);
        return yesLabel.equals(pane.getValue());
    }

    /**
     * Same as askWithOptionsWidth with width 0, so no width rule is added.
     */
    public static Object askWithOptions(@Nullable Component parentComponent, String heading,
                               String message, String[] options, String cancelButton) {
        return askWithOptionsWidth(parentComponent, heading, message, options, cancelButton, 0);
    }

    /**
     * Returns the chosen option string, the cancel label, or null when the window is closed
     * without a button.
     */
    public static Object askWithOptionsWidth(@Nullable Component parentComponent, String heading,
                               String message, String[] options, String cancelButton, int width) {
        // Like the two methods above, a missing css entry is left out rather than shown as "null".
        final Object style = UIManager.get("OptionPane.css");
        final String msg = "<html>" + (style == null ? "" : style) +
                (width > 0 ? "<body style='width: " + width + "px'>" : "") +
                "<b>" +
                heading.replaceAll("\n", "<br>") +
                "</b><p>" +
                message.replaceAll("\n", "<br>") +
                "</p>";

        final JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE);
        // The cancel label is always the last button, after the given options in their order;
        // options {"A","B"} give the buttons A, B and then cancel.
        Object[] choices = new Object[options.length + 1];
        System.arraycopy(options, 0, choices, 0, options.length);
        choices[choices.length - 1] = cancelButton;
        pane.setOptions(choices);

        final JDialog dialog = pane.createDialog(parentComponent, null);
        dialog.setVisible(true);
        return pane.getValue();
    }

    /**
     * Lets the caller keep the notice above other windows; the dialog returns no result.
     */
    public static void showInformationOnTop(@Nullable Component parentComponent, String heading, String message, String buttonLabel, boolean alwaysOnTop) {
        showDialog(parentComponent, heading, message, buttonLabel, JOptionPane.INFORMATION_MESSAGE, alwaysOnTop);
    }

    public static void showWarning(@Nullable Component parentComponent, String heading, String message, String buttonLabel) {
        showDialog(parentComponent, heading, message, buttonLabel, JOptionPane.INFORMATION_MESSAGE, false);
    }

    public static void showError(@Nullable Component parentComponent, String heading, String message, String buttonLabel) {
        showDialog(parentComponent, heading, message, buttonLabel, JOptionPane.WARNING_MESSAGE, false);
    }

    /**
     * A null heading, message or css entry is left out rather than shown.
     */
    private static void showDialog(Component parentComponent, String heading, String message, String buttonLabel, int type, boolean alwaysOnTop) {
        // Unlike the dialogs above, this one binds Escape and is disposed once it closes.
        final Object style = UIManager.get("OptionPane.css");
        final String msg = "<html>" + (style == null ? "" : style) +
                (heading == null ? "" : ("<b>" +
                        heading.replaceAll("\n", "<br>") +
                        "</b>")) +
                (message == null ? "" : ("<p>" +
                        message.replaceAll("\n", "<br>") +
                        "</p>"));
        final JOptionPane pane = new JOptionPane(msg, type);
        pane.setOptions(new Object[]{buttonLabel});

        final JDialog dialog = pane.createDialog(parentComponent, null);
        WindowHelper.bindEscapeKey(dialog);
        dialog.setAlwaysOnTop(alwaysOnTop);
        dialog.setVisible(true);
        dialog.dispose();
    }

    // The other names the callers use for these dialogs.

    public static boolean confirm(@Nullable Component parentComponent, String heading, String message, String yesLabel, String noLabel) {
        return confirmQuestion(parentComponent, heading, message, yesLabel, noLabel);
    }

    /** A single-button notice; true when the user pressed the button. */
    public static boolean confirm(@Nullable Component parentComponent, String heading, String message, String buttonLabel) {
        return showInformation(parentComponent, heading, message, buttonLabel);
    }

    public static boolean showConfirmDialog(@Nullable Component parentComponent, String heading, String message, String yesLabel, String noLabel) {
        return confirmQuestion(parentComponent, heading, message, yesLabel, noLabel);
    }

    public static Object showOptionDialog(@Nullable Component parentComponent, String heading, String message, String[] options, String cancelButton) {
        return askWithOptions(parentComponent, heading, message, options, cancelButton);
    }

    public static boolean showMessage(@Nullable Component parentComponent, String heading, String message, String buttonLabel) {
        return showInformation(parentComponent, heading, message, buttonLabel);
    }

    /** A null message shows the heading alone. */
    public static boolean showInfoDialog(@Nullable Component parentComponent, String heading, @Nullable String message, String buttonLabel) {
        return showInformation(parentComponent, heading, message == null ? "" : message, buttonLabel);
    }

    public static void showErrorDialog(@Nullable Component parentComponent, String heading, String message, String buttonLabel) {
        showError(parentComponent, heading, message, buttonLabel);
    }

    public static void showWarningDialog(@Nullable Component parentComponent, String heading, String message, String buttonLabel) {
        showWarning(parentComponent, heading, message, buttonLabel);
    }
}
