package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class GetInfoAction extends AbstractAction {

  public GetInfoAction() {
    super(Translations.translate("menu.file.getinfo"));
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    Launcher.getInstance().getMainFrameController().reloadSelectedScreen();
  }

  public static void bindToTable(final JTable table) {
    table.getSelectionModel().addListSelectionListener(e -> {
      // Adjusting events are skipped so the enabled state is updated once, after a drag-selection
      // settles.
      if (!e.getValueIsAdjusting()) {
        ActionRegistry.setActionEnabled(GetInfoAction.class, !table.getSelectionModel().isSelectionEmpty());
      }
    });
  }

}
