/*
 * Shows modal option-pane dialogs whose message is an HTML string: any stylesheet text stored
 * under the UIManager key "OptionPane.css", then the title in bold, then the detail in a
 * paragraph, with each newline turned into a <br>. Each dialog replaces the default buttons with
 * the caller's texts, so after it closes the pane's value is the text that was clicked, or null if
 * the window was closed instead. The boolean methods compare that value with okText, and the
 * option method returns it as is.
 */
package com.ixmemex.evlador.gui;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jetbrains.annotations.Nullable;

public class DialogUtils {
    public static boolean showOkDialog(@Nullable Component comp, String titleText, String detailText, String okText) {

        // A missing stylesheet entry becomes empty text, so the concatenation below never writes
        // the word null.
        Object css = UIManager.get("OptionPane.css");
        if (css == null) css = "";

        JOptionPane optionPane = new JOptionPane(
                "<html>" + css + "<b>" + titleText.replaceAll("\n", "<br>") + "</b>" +
                        "<p>" + detailText.replaceAll("\n", "<br>") + "</p>",
                JOptionPane.INFORMATION_MESSAGE);
        optionPane.setOptions(new Object[] {okText});

        // createDialog yields a modal dialog, so setVisible blocks until a button is pressed or
        // the window is closed.
        JDialog dialog = optionPane.createDialog(comp, null);
        dialog.setVisible(true);

        // Comparing from okText turns a null value, left by closing the window, into a plain
        // false.
        return okText.equals(optionPane.getValue());
    }

    public static boolean showConfirmDialog(@Nullable Component comp, String titleText, String detailText, String okText, String cancelText) {
        Object css = UIManager.get("OptionPane.css");
        if (css == null) css = "";

        JOptionPane optionPane = new JOptionPane(
                "<html>" + css + "<b>" + titleText.replaceAll("\n", "<br>") + "</b>" +
                        "<p>" + detailText.replaceAll("\n", "<br>") + "</p>",
                JOptionPane.QUESTION_MESSAGE);
        optionPane.setOptions(new Object[] {okText, cancelText});

        JDialog dialog = optionPane.createDialog(comp, null);
        dialog.setVisible(true);

        // Picking cancelText and closing the window both give false.
        return okText.equals(optionPane.getValue());
    }

    public static Object showOptionDialog(@Nullable Component comp, String titleText, String detailText,
                                          String[] buttonTexts, String cancelText) {
        JOptionPane optionPane = new JOptionPane(
                "<html>" + Objects.toString(UIManager.get("OptionPane.css"), "") + "<b>" + titleText.replaceAll("\n", "<br>") + "</b>" +
                        "<p>" + detailText.replaceAll("\n", "<br>") + "</p>",
                JOptionPane.QUESTION_MESSAGE);

        // The buttons keep their order and cancelText goes last: buttons {"Merge", "Skip"} with
        // cancel "Cancel" give three buttons, and the result is the clicked text, or null if the
        // window was closed.
        Object[] options = new Object[buttonTexts.length + 1];
        System.arraycopy(buttonTexts, 0, options, 0, buttonTexts.length);
        options[options.length - 1] = cancelText;

        optionPane.setOptions(options);

        JDialog dialog = optionPane.createDialog(comp, null);
        dialog.setVisible(true);

        return optionPane.getValue();
    }

    public static void showInfoDialog(@Nullable Component comp, String titleText, String detailText, String okText) {
        showDialog(comp, titleText, detailText, okText, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showWarningDialog(@Nullable Component comp, String titleText, String detailText, String okText) {
        showDialog(comp, titleText, detailText, okText, JOptionPane.WARNING_MESSAGE);
    }

    private static void showDialog(Component comp, String titleText, String detailText, String okText, int messageType) {
        JOptionPane optionPane = new JOptionPane(
                "<html>" +
                        Objects.toString(UIManager.get("OptionPane.css"), "") +
                        (titleText == null ? "" : "<b>" + titleText.replaceAll("\n", "<br>") + "</b>") +
                        (detailText == null ? "" : "<p>" + detailText.replaceAll("\n", "<br>") + "</p>"),
                messageType);
        optionPane.setOptions(new Object[] {okText});

        JDialog dialog = optionPane.createDialog(comp, null);
        WindowUtils.installCloseKeys(dialog);
        dialog.setVisible(true);
        // Disposing after the blocking show frees the dialog's native resources.
        dialog.dispose();
    }


    public static boolean showMessageDialog(@Nullable Component comp, String titleText, String detailText, String okText) {
        return showOkDialog(comp, titleText, detailText, okText);
    }
}
