/*
 * A form of four labelled rows for one ring game hand: its network and game number as text, then
 * its corrected take, rake and description in text fields. The constructor lays the form out once;
 * showHand fills it and can be called again for another hand.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.model.ringgame.RingGameHand;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Shows a ring game hand's corrected result, rake and comments for editing.
 */
public class HandEditDialog extends JDialog {

    private final JLabel handLabel = new JLabel();
    private final JTextField takenField = new JTextField(12);
    private final JTextField rakeField = new JTextField(12);
    private final JTextField commentsField = new JTextField(25);

    /**
     * Labels sit in a right-aligned column and the fields in a column that takes the spare width.
     */
    public HandEditDialog() {
        setTitle(Translations.get("handeditor.title"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(Translations.get("handeditor.hand"), handLabel);
        builder.append(Translations.get("handeditor.taken"), takenField);
        builder.append(Translations.get("handeditor.rake"), rakeField);
        builder.append(Translations.get("handeditor.comments"), commentsField);
        setContentPane(builder.getPanel());
    }

    public void showHand(RingGameHand hand) {
        // Reads as the network's text form, then " #", then the game number.
        handLabel.setText(hand.getPokerNetwork() + " #" + hand.getGameNumber());
        // The numbers go in as plain decimal text without formatting, so a take of 1250 shows as
        // "1250".
        takenField.setText(String.valueOf(hand.getTakeInCentsCorrected()));
        rakeField.setText(String.valueOf(hand.getRakePaidCorrected()));
        commentsField.setText(hand.getDescription());
    }
}
