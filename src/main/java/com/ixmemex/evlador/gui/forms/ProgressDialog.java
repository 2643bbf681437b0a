/*
 * Builds a fixed-size dialog with a message, a progress bar and a Cancel button, either modeless
 * or application-modal. Callers drive it through setters, several of which are aliases that
 * forward to setMessage, setValue, setIndeterminate or setCancelListener. They attach cancel
 * handling to the button. The window's close box is routed to that same button, so closing and
 * Cancel run the same listeners.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A message above a progress bar and a Cancel button. Cancel, or closing the window, calls the
 * cancel listeners; the dialog itself stays open until its owner disposes of it.
 */
public class ProgressDialog extends JDialog {

    /** Progress mode in which the bar shows activity, not an amount. */
    public static final int MODE_INDETERMINATE = 1;

    /**
     * A single space gives the label its height before any message is set, so the layout does not
     * jump when the first one arrives.
     */
    private final JLabel messageLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();
    private final JButton cancelButton = new JButton(Translations.get("button.cancel"));

    /** A dialog that does not block its owner. */
    public ProgressDialog(Window owner) {
        this(owner, false, null);
    }

    public ProgressDialog(Window owner, boolean modal, String title) {
        // APPLICATION_MODAL blocks input to every other window of the application while the dialog
        // is visible, and MODELESS blocks none.
        super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        progressBar.setStringPainted(false);
        // Closing reaches only the listener below, and the window stays until its owner disposes
        // of it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // doClick fires the button's action listeners just as a user click would, so
                // closing the window is handled exactly like Cancel.
                cancelButton.doClick();
            }
        });

        PanelBuilder builder = new PanelBuilder(new FormLayout("250dlu", "p, 3dlu, p, 7dlu, p"));
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        builder.add(messageLabel, cc.xy(1, 1));
        builder.add(progressBar, cc.xy(1, 3));
        builder.add(ButtonBarFactory.buildRightAlignedBar(cancelButton), cc.xy(1, 5));
        setContentPane(builder.getPanel());
        setResizable(false);
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public void setStatusText(String text) {
        setMessage(text);
    }

    /**
     * The bar's model keeps the value within minimum and maximum, which default to 0 and 100.
     */
    public void setValue(int value) {
        progressBar.setValue(value);
    }

    public void setProgress(int value) {
        setValue(value);
    }

    public void setProgressValue(int value) {
        setValue(value);
    }

    public void setMinimum(int minimum) {
        progressBar.setMinimum(minimum);
    }

    public void setMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    /** MODE_INDETERMINATE for a bar without an amount; any other mode shows the amount. */
    public void setProgressMode(int mode) {
        // Only 1 turns indeterminate mode on. Any other value, such as 0, turns it off.
        setIndeterminate(mode == MODE_INDETERMINATE);
    }

    public void addCancelListener(ActionListener listener) {
        cancelButton.addActionListener(listener);
    }

    /** Replaces the cancel listeners with this one. */
    public void setCancelListener(ActionListener listener) {
        // Removes every current listener, including those added through addCancelListener. The
        // close-box path keeps working, because it clicks the button rather than holding a
        // listener of its own.
        for (ActionListener old : cancelButton.getActionListeners()) {
            cancelButton.removeActionListener(old);
        }
        cancelButton.addActionListener(listener);
    }

    public void setCancelAction(ActionListener listener) {
        setCancelListener(listener);
    }
}
