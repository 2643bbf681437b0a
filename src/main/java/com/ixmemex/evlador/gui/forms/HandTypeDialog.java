/*
 * Asks for a range of hand types in a modal dialog with two combo boxes, each listing every
 * HandType in declared order. OK clears cancelled and disposes the dialog. After the blocking show
 * returns, the caller checks isCancelled and then reads the two getters. The picks are returned as
 * chosen, so "from" may come later in the enum order than "to".
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Modal dialog for a range of hand types: from one hand type to another. Closing it any way but
 * OK counts as cancelled.
 */
public class HandTypeDialog extends JDialog {

    private final JComboBox<HandType> fromCombo = new JComboBox<>(HandType.values());
    private final JComboBox<HandType> toCombo = new JComboBox<>(HandType.values());
    private boolean cancelled = true;

    public HandTypeDialog() {
        // A null owner gives a modal dialog with no parent frame.
        this(null);
    }

    public HandTypeDialog(JFrame owner) {
        super(owner, Translations.get("filter.handtype"), true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // "to" starts on the last value, so by default the range runs from the first hand type to
        // the last and covers every one.
        toCombo.setSelectedIndex(toCombo.getItemCount() - 1);

        JButton okButton = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                dispose();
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
        builder.append(Translations.get("filter.handtype.from"), fromCombo);
        builder.append(Translations.get("filter.handtype.to"), toCombo);
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        builder.append(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), 3);
        setContentPane(builder.getPanel());
        getRootPane().setDefaultButton(okButton);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public HandType getFromHandType() {
        return (HandType) fromCombo.getSelectedItem();
    }

    public HandType getToHandType() {
        return (HandType) toCombo.getSelectedItem();
    }

    /**
     * This and getToHand are aliases with no logic of their own.
     */
    public HandType getFromHand() {
        return getFromHandType();
    }

    public HandType getToHand() {
        return getToHandType();
    }
}
