/*
 * Menu action that opens the hand history creator in a modal dialog over the main frame. On
 * Windows the dialog also gets the window icons and its own Edit menu. That menu's Cut, Copy and
 * Paste items reuse the shared text actions held by ActionRegistry, so those classes must be
 * registered before this runs. createMenuBar builds the menu, and createMenuItem wraps each action
 * in an item with a translated label and a platform shortcut.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.handhistory.HandHistoryCreatorPanel;
import com.ixmemex.evlador.translations.Translations;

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

public class CreateHandHistoryFileAction extends AbstractAction
{

    public CreateHandHistoryFileAction()
    {
        super(Translations.translate("menu.tools.pokersites.handhistoryfilecreate"));
    }

    public void actionPerformed(ActionEvent e)
    {
        JFrame mainFrame = Launcher.getInstance().getMainFrame();
        JDialog dialog = new JDialog(mainFrame);
        HandHistoryCreatorPanel form = new HandHistoryCreatorPanel();

        // On other systems the dialog gets no menu bar and no icons here.
        if (SystemUtils.IS_OS_WINDOWS)
        {
            WindowHelper.setWindowIcons(dialog);
            dialog.setJMenuBar(createMenuBar());
        }

        dialog.setTitle(Translations.translate("pokersites.handhistorycreator.title"));
        // Because the dialog is modal, setVisible below blocks until the dialog is closed.
        dialog.setModal(true);
        dialog.setContentPane(form.getPanel());
        // Packing first gives the dialog its real size, so the next call can center it on the main
        // frame.
        dialog.pack();
        dialog.setLocationRelativeTo(mainFrame);
        WindowHelper.bindEscapeKey(dialog);
        dialog.setVisible(true);
    }

    /**
     * Each item reuses the single registered instance of its text action, which acts on whichever
     * text component has focus. getAction throws IllegalArgumentException if a class is missing
     * from the registry.
     */
    @NotNull
    private JMenuBar createMenuBar()
    {
        final JMenu editMenu = new JMenu(Translations.translate("menu.edit"));

        // getMenuShortcutKeyMaskEx gives the platform's menu shortcut modifier, so on Windows this
        // item answers to Ctrl+X.
        editMenu.add(createMenuItem(Translations.translate("menu.edit.cut"),
                                    ActionRegistry.getAction(DefaultEditorKit.CutAction.class),
                                    KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));

        editMenu.add(createMenuItem(Translations.translate("menu.edit.copy"),
                                    ActionRegistry.getAction(DefaultEditorKit.CopyAction.class),
                                    KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));

        editMenu.add(createMenuItem(Translations.translate("menu.edit.paste"),
                                    ActionRegistry.getAction(DefaultEditorKit.PasteAction.class),
                                    KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(editMenu);
        return menuBar;
    }

    @NotNull
    private static JMenuItem createMenuItem(final String text, final Action action, final KeyStroke keyStroke)
    {
        // Building the item from the action takes the action's name and enabled state. Setting the
        // text afterwards replaces that name with the translated label. The accelerator is set on
        // the item, not on the shared action.
        final JMenuItem menuItem = new JMenuItem(action);
        menuItem.setAccelerator(keyStroke);
        menuItem.setText(text);
        return menuItem;
    }

}
