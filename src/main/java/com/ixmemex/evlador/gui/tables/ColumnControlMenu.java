package com.ixmemex.evlador.gui.tables;

import com.google.common.collect.Lists;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.action.ActionContainerFactory;
import org.jdesktop.swingx.table.ColumnControlPopup;

/**
 * A simple column visibility menu component.
 * <p/>
 * Shows its items in a JPopupMenu.
 *
 */
public class ColumnControlMenu implements ColumnControlPopup {

    /**
     * Created lazily by getPopupMenu. Every method goes through that getter, never through this
     * field directly.
     */
    private JPopupMenu popupMenu;

    public ColumnControlMenu() {
    }

    @Override
    public void updateUI() {
        SwingUtilities.updateComponentTreeUI(getPopupMenu());
    }

//----------------------------------- menu logic

    /**
     * Toggle the menu's displayed state.
     */
    @Override
    public void toggleVisibility(JComponent editor) {
        // A second toggle hides a visible menu. An empty menu is never shown.
        JPopupMenu menu = getPopupMenu();
        if (menu.isVisible()) {
            menu.setVisible(false);
        } else if (menu.getComponentCount() > 0) {
            Dimension size = editor.getSize();
            // In left-to-right layouts the menu's right edge lines up with the editor's right
            // edge. In right-to-left layouts it opens from the left edge, below the editor.
            int x = editor.getComponentOrientation().isLeftToRight() ?
                    size.width - menu.getPreferredSize().width :
                    0;
            menu.show(editor, x, size.height);
        }
    }

    public void applyComponentOrientation(ComponentOrientation orientation) {
        getPopupMenu().applyComponentOrientation(orientation);
    }

    //------------------------ build and manage the pop-up menu

    public void removeAll() {
        getPopupMenu().removeAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addVisibilityActionItems(List<? extends AbstractActionExt> columnActions) {
        // The list is copied before the items are added.
        addActions(Lists.newArrayList(columnActions));
    }

    @Override
    public void addAdditionalActionItems(List<? extends Action> controlActions) {
        // An empty list adds nothing.
        if (controlActions.isEmpty()) {
            return;
        }
        addActions(controlActions);
    }

    /**
     * @param actions to add into control, a List of Action instances.
     */
    protected void addActions(List<? extends Action> actions) {
        // A new factory is made on each call. Each action becomes one menu item, added to the end
        // of the menu in list order.
        ActionContainerFactory factory = new ActionContainerFactory(null);
        for (Action action : actions) {
            addItem(factory.createMenuItem(action));
        }
    }

    /**
     * Adds a separator before the next menu item to be added.
     */
    protected void addSeparator() {
        getPopupMenu().addSeparator();
    }

    /**
     * Adds a menu item to the end of the PopupMenu
     *
     * @param component the menu item to add
     */
    protected void addItem(JMenuItem component) {
        getPopupMenu().add(component);
    }

    /**
     * The default implementation creates a <code>JPopupMenu</code>.
     *
     * @return the <code>JPopupMenu</code> to be placed
     * in the popup.
     */
    protected JPopupMenu getPopupMenu() {
        // Later calls return the same menu, so items added across calls build up until removeAll.
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
        }
        return popupMenu;
    }


}
