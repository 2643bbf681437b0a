/*
 * Builds a dialog around one BroadcastMessage, with the author as title, the HTML body in a scroll
 * pane, the contact line and two buttons. Both constructors end in the protected one, which only
 * needs a callback taking the message id, so each checker supplies its own mark-read step. Closing
 * the window in any way disposes the dialog.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.update.BroadcastMessage;
import com.ixmemex.evlador.update.BroadcastMessageChecker;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.function.IntConsumer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Shows a message from the vendor with its author and contact. OK marks it read, so it does not
 * show again; Remind Me Later only closes the dialog.
 */
public class BroadcastMessageDialog extends JDialog {

    public BroadcastMessageDialog(BroadcastMessageChecker checker, BroadcastMessage message) {
        this(message, checker::markMessageRead);
    }

    /**
     * The callback runs only from OK, before dispose; Remind Me Later and the window's close
     * button never call it, so the message stays unread.
     */
    protected BroadcastMessageDialog(BroadcastMessage message, IntConsumer markRead) {
        setTitle(message.getAuthor());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // The body is shown as HTML and read-only, so its markup renders but the user cannot edit
        // the text.
        JEditorPane messagePane = new JEditorPane("text/html", message.getMessage());
        messagePane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(messagePane);
        scrollPane.setPreferredSize(new Dimension(420, 220));

        JButton okButton = new JButton(new AbstractAction(Translations.get("broadcast.ok.button")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                markRead.accept(message.getId());
                dispose();
            }
        });
        JButton remindButton = new JButton(new AbstractAction(Translations.get("broadcast.remind.button")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(scrollPane);
        // Appending a string adds it as a label, so the contact shows as plain text below the
        // message.
        builder.append(message.getContact());
        builder.appendUnrelatedComponentsGapRow();
        // Skips the gap row just appended so the button bar lands on the row after it.
        builder.nextLine(2);
        builder.append(ButtonBarFactory.buildRightAlignedBar(remindButton, okButton));
        setContentPane(builder.getPanel());
        // Enter therefore acts as OK and marks the message read.
        getRootPane().setDefaultButton(okButton);
    }
}
