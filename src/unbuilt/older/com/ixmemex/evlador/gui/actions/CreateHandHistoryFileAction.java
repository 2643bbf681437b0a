/*
 * Menu action that opens a modal dialog around a HandHistoryPanel for creating PokerStars hand
 * history files. On Windows only, the dialog also gets the application icons and its own Edit menu
 * with cut, copy and paste. Those menu items reuse the shared text actions from ActionRegistry,
 * keyed by DefaultEditorKit action classes. The dialog is sized, centered on the main frame, given
 * close keys and then shown.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.tools2.HandHistoryPanel;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class CreateHandHistoryFileAction extends AbstractAction {

  public CreateHandHistoryFileAction() {
    super(Messages2.getMessage("menu.tools.pokerstarshandhistoryfilecreate"));
  }

  public void actionPerformed(ActionEvent e) {
    JFrame mainFrame = Launcher.getInstance().getMainFrame();
    JDialog dialog = new JDialog(mainFrame);
    HandHistoryPanel handHistoryPanel = new HandHistoryPanel();
    // On macOS and Linux, the dialog gets neither window icons nor a menu bar.
    if (SystemUtils.IS_OS_WINDOWS) {
      WindowUtils.setWindowIcons(dialog);
      dialog.setJMenuBar(createMenuBar());
    }
    dialog.setTitle(Messages2.getMessage("pokerstarshandhistorycreator.title"));
    // Because the dialog is modal, setVisible(true) blocks until the dialog is closed.
    dialog.setModal(true);
    dialog.setContentPane(handHistoryPanel.getPanel());
    // pack must run before setLocationRelativeTo so that the dialog's final size is known when it
    // is centered on the main frame.
    dialog.pack();
    dialog.setLocationRelativeTo(mainFrame);
    WindowUtils.installCloseKeys(dialog);
    dialog.setVisible(true);
  }

  @NotNull
  private JMenuBar createMenuBar() {
    JMenu menu = new JMenu(Messages2.getMessage("menu.edit"));
    menu.add(createMenuItem(Messages2.getMessage("menu.edit.cut"), ActionRegistry.getAction(DefaultEditorKit.CutAction.class),
            KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
    menu.add(createMenuItem(Messages2.getMessage("menu.edit.copy"), ActionRegistry.getAction(DefaultEditorKit.CopyAction.class),
            KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
    menu.add(createMenuItem(Messages2.getMessage("menu.edit.paste"), ActionRegistry.getAction(DefaultEditorKit.PasteAction.class),
            KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));

    JMenuBar menuBar = new JMenuBar();
    menuBar.add(menu);
    return menuBar;
  }

  @NotNull
  private static JMenuItem createMenuItem(String label, Action action, KeyStroke keyStroke) {
    // setText after construction replaces the name the action would supply with the translated
    // label. setAccelerator both binds the shortcut and shows it in the menu.
    JMenuItem menuItem = new JMenuItem(action);
    menuItem.setAccelerator(keyStroke);
    menuItem.setText(label);
    return menuItem;
  }

}
