/*
 * Modal dialog that wraps a HudRangePanel for a statistic set, with OK and Cancel buttons in a
 * right-aligned bar. Callers show it, then read isCancelled, and if that is false they take the
 * edited settings from getSelectedColors.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.HudRangePanel;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.translations.Messages2;
import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class StatisticColorsDialog extends JDialog {

  /**
   * Starts true, so any close that does not go through OK, such as the window's close button,
   * reads as cancelled.
   */
  private boolean cancelled = true;
  private final HudRangePanel colorChooser;

  public StatisticColorsDialog(final StatisticSet statistics) {
    setTitle(Messages2.getMessage("colorrules.statisticcolors"));
    WindowUtils.setWindowIcons(this);

    // Because the dialog is modal, showing it blocks the caller until it is disposed, and the
    // result can be read after that.
    setModal(true);
    setResizable(false);

    colorChooser = new HudRangePanel(statistics, false);

    final JButton okButton = new JButton(new AbstractAction(Messages2.getMessage("button.ok")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        confirm();
      }
    });
    final JButton cancelButton = new JButton(new AbstractAction(Messages2.getMessage("button.cancel")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });

    final ButtonBarBuilder2 builder = ButtonBarBuilder2.createLeftToRightBuilder();
    // Glue before the buttons pushes OK and Cancel to the right.
    builder.addGlue();
    builder.addButton(okButton, cancelButton);

    final JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(Borders.DIALOG_BORDER);
    panel.add(colorChooser.getPanel(), BorderLayout.CENTER);
    panel.add(builder.getPanel(), BorderLayout.SOUTH);

    setContentPane(panel);

    WindowUtils.installCloseKeys(this);
    pack();
    // A null reference centres the dialog on the screen.
    setLocationRelativeTo(null);
  }

  private void cancel() {
    cancelled = true;
    StatisticColorsDialog.this.dispose();
  }

  private void confirm() {
    // Set before dispose so the flag is already correct when the modal call returns.
    cancelled = false;
    StatisticColorsDialog.this.dispose();
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public StatisticSet getSelectedColors() {
    // Reads from the chooser panel, which this dialog still references after dispose, so it can be
    // called once the dialog has closed.
    return colorChooser.getSettings();
  }

}
