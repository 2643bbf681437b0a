/*
 * Modal dialog with one text field. OK copies the field into layoutName and closes, while Cancel
 * or the window's close button only closes and leaves it null, so the caller tells the two apart
 * by null once setVisible(true) returns. setLayoutName is called before showing to prefill the
 * field.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog for a new name of a HUD layout. The name is null unless the user pressed OK.
 */
public class RenameLayoutDialog extends JDialog {

    private final JTextField nameField = new JTextField(25);
    /**
     * Null until OK is pressed and never reset, so reusing one dialog keeps the earlier answer.
     */
    private String layoutName;

    public RenameLayoutDialog() {
        setTitle(Translations.get("preferences.hud.renamelayout"));
        // Modal, so setVisible(true) blocks until dispose and the caller can read the name right
        // after.
        setModal(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JButton okButton = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stored as typed and untrimmed; an empty field gives an empty string, not null.
                layoutName = nameField.getText();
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
        builder.append(Translations.get("preferences.hud.layoutname"), nameField);
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        // Spans the three columns so the buttons sit under both label and field.
        builder.append(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), 3);
        setContentPane(builder.getPanel());
        // Enter in the field presses OK.
        getRootPane().setDefaultButton(okButton);
    }

    /** The name the field starts with. */
    public void setLayoutName(String name) {
        nameField.setText(name);
        // Selecting everything lets the first keystroke replace the old name.
        nameField.selectAll();
    }

    public String getLayoutName() {
        return layoutName;
    }
}
