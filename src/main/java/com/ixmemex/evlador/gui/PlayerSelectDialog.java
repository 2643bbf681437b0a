/*
 * A modal dialog that asks the user to pick one Player from a list of radio buttons. Each radio
 * button's action stores its player in selectedPlayer, and the first player is chosen at the
 * start. OK closes the dialog and keeps that choice. Cancel, the window close button and Escape
 * all go through cancel(), which clears the choice to null first. The caller builds the dialog,
 * shows it, and reads getSelectedPlayer once it is closed.
 */
package com.ixmemex.evlador.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.Player;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

import com.ixmemex.evlador.translations.Translations;

public class PlayerSelectDialog extends JDialog {

    /**
     * Null after closing means the dialog was cancelled; otherwise it holds the last player
     * chosen.
     */
    private Player selectedPlayer = null;

    public PlayerSelectDialog(JFrame frame, List<Player> players) {
        super(frame);
        setModal(true);
        setResizable(false);

        FormLayout fl = new FormLayout("pref:grow", "pref");
        final JPanel panel = new JPanel();
        DefaultFormBuilder builder = new DefaultFormBuilder(fl, panel);
        builder.setDefaultDialogBorder();

        ButtonGroup group = new ButtonGroup();
        // The list must not be empty: get(0) below throws on an empty list.
        final int size = players.size();
        for (int i = 0; i < size; i++) {
            final Player player = players.get(i);
            // The action runs only when the user clicks; setSelected(true) on the first button
            // fires no action, which is why selectedPlayer is set explicitly after the loop.
            final JRadioButton radio = new JRadioButton(new AbstractAction(player.toString()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectedPlayer = player;
                }
            });
            group.add(radio);
            radio.setSelected(i == 0);
            builder.append(radio);
        }
        selectedPlayer = players.get(0);

        JButton okButton = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                confirm();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction(Translations.get("button.cancel")) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                cancel();
            }
        });
        JComponent buttons = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
        builder.append(buttons);

        setResizable(false);

        final JPanel contentPane = builder.getPanel();
        setContentPane(contentPane);
        getRootPane().setDefaultButton(okButton);
        // Closing the window does nothing by itself; the windowClosing listener calls cancel, so
        // closing clears the choice just as Cancel does.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        contentPane.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        pack();
        setLocationRelativeTo(frame);
    }

    /**
     * Leaves selectedPlayer as it is, so the current radio choice is returned.
     */
    private void confirm() {
        dispose();
    }

    private void cancel() {
        selectedPlayer = null;
        dispose();
    }

    public Player getSelectedPlayer() {
        return selectedPlayer;
    }

}
