/*
 * Menu action, bound to the platform menu shortcut plus I, that asks the main frame controller to
 * show info. It starts disabled. bindSelectionState listens to a table so that the action
 * registered under this class in ActionRegistry is enabled only while that table has a selection.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class GetInfoAction extends AbstractAction {

    public GetInfoAction() {
        super(Messages2.getMessage("menu.file.getinfo"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        // The action stays disabled until a bound table reports a non-empty selection.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Launcher.getInstance().getMainFrameController().showInfo();
    }

    public static void bindSelectionState(final JTable table) {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag selection are skipped, so the enabled state is
                // updated once the selection settles.
                if (!e.getValueIsAdjusting()) {
                    ActionRegistry.setActionEnabled(GetInfoAction.class, !table.getSelectionModel().isSelectionEmpty());
                }
            }
        });
    }

}
