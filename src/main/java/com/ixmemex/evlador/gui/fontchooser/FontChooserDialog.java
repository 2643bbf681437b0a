/*
 * Modal font picker whose controls all feed one sample label: every change calls updateSample,
 * which builds a Font from the current family, size and style through getSelectedFont. OK clears
 * the cancelled flag and hides the dialog, Cancel only hides it and the close button disposes it.
 * Once setVisible(true) returns, the caller checks isCancelled and then reads getSelectedFont.
 */
package com.ixmemex.evlador.gui.fontchooser;

import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Modal dialog for picking a font: a family, a point size and, if offered, bold and italic, with
 * a sample in the chosen font. Closing it any way but OK counts as cancelled.
 */
public class FontChooserDialog extends JDialog {

    /**
     * The family names are read from the system once per dialog, so fonts installed while it is
     * open do not appear.
     */
    private final JList<String> familyList = new JList<>(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    /**
     * Starts at 12 and allows whole sizes from 6 to 72 in steps of 1.
     */
    private final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 6, 72, 1));
    private final JCheckBox boldCheckBox = new JCheckBox(Translations.get("preferences.hud.font.bold"));
    private final JCheckBox italicCheckBox = new JCheckBox(Translations.get("preferences.hud.font.italic"));
    private final JLabel sampleLabel = new JLabel("AaBbCc 0123456789");
    /**
     * Starts true so that every way of closing but OK reports a cancel.
     */
    private boolean cancelled = true;

    /** The dialog starts on the given font; chooseStyle offers bold and italic. */
    public FontChooserDialog(Window owner, Font font, boolean chooseStyle) {
        super(owner, Translations.get("button.font"), ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        familyList.setVisibleRowCount(10);
        // Without a starting font the spinner keeps 12, both boxes stay clear and no family is
        // selected.
        if (font != null) {
            // A family missing from the list selects nothing, and the sample then falls back as
            // getSelectedFont describes.
            familyList.setSelectedValue(font.getFamily(), true);
            sizeSpinner.setValue(font.getSize());
            boldCheckBox.setSelected(font.isBold());
            italicCheckBox.setSelected(font.isItalic());
        }
        // The listeners are added after the starting values are set, so setting those values fires
        // no update; the constructor's last step makes the first one.
        familyList.addListSelectionListener(e -> updateSample());
        sizeSpinner.addChangeListener(e -> updateSample());
        boldCheckBox.addActionListener(e -> updateSample());
        italicCheckBox.addActionListener(e -> updateSample());

        JButton okButton = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                // Hides rather than disposes, returning control to the caller blocked in
                // setVisible while the controls still hold the choice.
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref:grow, 4dlu, pref"));
        builder.setDefaultDialogBorder();
        builder.append(new JScrollPane(familyList), sizeSpinner);
        if (chooseStyle) {
            // Spanning three columns puts each box on a full-width row; without chooseStyle the
            // boxes are not shown but their starting state still counts in getSelectedFont.
            builder.append(boldCheckBox, 3);
            builder.append(italicCheckBox, 3);
        }
        builder.append(sampleLabel, 3);
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        builder.append(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), 3);
        setContentPane(builder.getPanel());
        getRootPane().setDefaultButton(okButton);
        // Gives the sample the starting font before the dialog is first shown.
        updateSample();
    }

    private void updateSample() {
        sampleLabel.setFont(getSelectedFont());
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** The chosen font; with no family picked, the sample's own font family. */
    public Font getSelectedFont() {
        // With nothing selected the sample's own family is reused, so the sample keeps its family
        // while its size and style change.
        String family = familyList.getSelectedValue() != null ? familyList.getSelectedValue() : sampleLabel.getFont().getFamily();
        // The flags combine by OR and Font.PLAIN is 0, so bold and italic together give Font.BOLD
        // | Font.ITALIC.
        int style = (boldCheckBox.isSelected() ? Font.BOLD : Font.PLAIN) | (italicCheckBox.isSelected() ? Font.ITALIC : Font.PLAIN);
        // The number model was created with int values, so its value is an Integer and the cast
        // matches it.
        return new Font(family, style, (Integer) sizeSpinner.getValue());
    }
}
