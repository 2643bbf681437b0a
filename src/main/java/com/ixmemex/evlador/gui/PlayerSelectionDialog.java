package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.translations.Messages2;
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

public class PlayerSelectionDialog extends JDialog {

  private Player selectedPlayer = null;

  /**
   * The players list must hold at least one element, because the first one is read unconditionally
   * below and an empty list makes List.get throw.
   */
  public PlayerSelectionDialog(JFrame parent, final List<Player> players) {
    super(parent);
    setModal(true);
    setResizable(false);

    FormLayout layout = new FormLayout("pref:grow", "pref");
    JPanel panel1 = new JPanel();
    DefaultFormBuilder defaultFormBuilder = new DefaultFormBuilder(layout, panel1);
    defaultFormBuilder.setDefaultDialogBorder();

    ButtonGroup buttonGroup = new ButtonGroup();
    final int size = players.size();
    for (int i = 0; i < size; i++) {
      final Player player = players.get(i);

      // Each radio button's action captures its own player and stores it as the selection when
      // clicked.
      JRadioButton button = new JRadioButton(new AbstractAction(player.toString()) {
        @Override
        public void actionPerformed(ActionEvent e) {
          selectedPlayer = player;
        }
      });
      buttonGroup.add(button);
      // Pre-selecting the first button keeps what is shown in line with the default selection set
      // after the loop.
      button.setSelected(i == 0);

      defaultFormBuilder.append(button);
    }

    // Without this default, confirming without clicking a button would return null, just as a
    // cancel does.
    selectedPlayer = players.get(0);

    JButton okButton = new JButton(new AbstractAction(Messages2.getMessage("button.ok")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        confirm();
      }
    });
    defaultFormBuilder.append(ButtonBarFactory.buildOKCancelBar(okButton,
        new JButton(new AbstractAction(Messages2.getMessage("button.cancel")) {
          @Override
          public void actionPerformed(ActionEvent e) {
            cancel();
          }
        })));

    setResizable(false);
    JPanel panel = defaultFormBuilder.getPanel();
    setContentPane(panel);
    getRootPane().setDefaultButton(okButton);

    // Closing the window is routed to cancel through the listener below, so closing, Escape and
    // the Cancel button all leave the selection null.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        cancel();
      }
    });

    // The Escape binding is active whenever focus is anywhere inside the content panel.
    panel.registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        cancel();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    pack();
    setLocationRelativeTo(parent);
  }

  /**
   * Keeps the current selection; only disposing is needed.
   */
  private void confirm() {
    dispose();
  }

  private void cancel() {
    selectedPlayer = null;
    dispose();
  }

  /**
   * Returns the chosen player after OK, or null after any cancel path; it is meant to be read once
   * the modal dialog has closed.
   */
  public Player getSelectedPlayer() {
    return selectedPlayer;
  }

}
